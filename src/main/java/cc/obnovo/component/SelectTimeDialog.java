/*
 * Builds a wheel of practice durations and reports the chosen number of minutes as a long when
 * submit is tapped. onViewCreated fills twenty entries: the first eight go up in 15-minute steps
 * and the rest in 30-minute steps, with data holding the minutes and dataTime the labels at
 * matching indexes. practiceTime starts at 30 to match the preselected item 1 and follows later
 * wheel changes.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.obnovo.R;
import cc.obnovo.component.datepickwheel.OnWheelChangedListener;
import cc.obnovo.component.datepickwheel.WheelView;
import cc.obnovo.component.datepickwheel.adapters.ArrayWheelAdapter;

public class SelectTimeDialog extends DialogFragment implements View.OnClickListener {
    private int[] data;// 计时选择

    private WheelView timeWheel;
    /**
     * Equals data[1] (30 minutes), the item selected at start, because that selection fires no
     * change event; keep the two in step if either one changes.
     */
    private long practiceTime = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_practice_time, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.submit).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        timeWheel = (WheelView) view.findViewById(R.id.time);
        String minutesStr = getString(R.string.minute);
        String hoursStr = getString(R.string.hour);
        String[] dataTime = new String[20];
        data = new int[20];
        int minutes = 15;
        // For i from 0 to 7 this gives 15, 30, 45 and so on up to 120 minutes.
        for (int i = 0; i < 8; i++) {
            String time = "";
            int hours = minutes / 60;
            int remainder = minutes % 60;
            // The hour and minute parts are joined with no separator: 60 gives "1 " plus the hour
            // string, 90 gives "1 " plus the hour string followed by "30 " plus the minute string,
            // and 15 gives only "15 " plus the minute string.
            if (hours > 0) {
                time += hours + " " + hoursStr;
            }
            if (remainder > 0) {
                time += remainder + " " + minutesStr;
            }
            dataTime[i] = time;
            data[i] = minutes;
            minutes += 15;
        }
        // After the first loop minutes is 135, and this extra step skips that value, so index 8
        // starts at 150.
        minutes += 15;
        // For i from 8 to 19 this gives 150, 180 and so on up to 480 minutes.
        for (int i = 8; i < 20; i++) {
            String time = "";
            int hours = minutes / 60;
            int remainder = minutes % 60;
            if (hours > 0) {
                time += hours + " " + hoursStr;
            }
            if (remainder > 0) {
                time += remainder + " " + minutesStr;
            }
            dataTime[i] = time;
            data[i] = minutes;
            minutes += 30;
        }
        timeWheel.setAdapter(new ArrayWheelAdapter<>(dataTime, dataTime.length));
        // Index 1 is 30 minutes; the listener is added after this, so practiceTime's default
        // covers the first selection.
        timeWheel.setCurrentItem(1);
        timeWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                practiceTime = data[newValue];
            }
        });
    }

    public interface SelectTimeListener {
        void OnSelectTime(long time);
    }

    private SelectTimeListener selectTimeListener;

    public void setSelectTimeListener(SelectTimeListener selectTimeListener) {
        this.selectTimeListener = selectTimeListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only submit reports a time; cancel just dismisses.
        switch (id) {
            case R.id.submit:
                if (selectTimeListener != null) {
                    selectTimeListener.OnSelectTime(practiceTime);
                }
                break;
        }
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        }
    }
}
