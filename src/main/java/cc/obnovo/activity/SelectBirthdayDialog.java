/*
 * Full-screen dialog with three wheels for picking a date, which it passes as year, month and day
 * numbers to a BirthDaySelectedListener. The wheels start on today, and the year wheel spans a
 * hundred years on either side of the current year. Changing the year or month rebuilds the day
 * wheel through updateDays, so it holds that month's length. OK converts wheel indices to calendar
 * numbers and calls the listener if one is set; cancel only dismisses.
 */
package cc.obnovo.activity;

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
import cc.obnovo.component.datepickwheel.adapters.NumericWheelAdapter;

import java.util.Calendar;

public class SelectBirthdayDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Current year at creation; year index i stands for baseYear - 100 + i.
     */
    private int baseYear;
    private WheelView dayWheel;
    private WheelView monthWheel;
    private WheelView yearWheel;
    private BirthDaySelectedListener listener;

    public interface BirthDaySelectedListener {
        void onBirthdaySelected(int year, int month, int day);
    }

    public SelectBirthdayDialog() {
        this.listener = null;
    }

    public void setOnBirthdaySelectedListener(BirthDaySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_select_birthday, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.out_side_area).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        Calendar calendar = Calendar.getInstance();
        this.monthWheel = (WheelView) view.findViewById(R.id.month);
        this.yearWheel = (WheelView) view.findViewById(R.id.year);
        this.dayWheel = (WheelView) view.findViewById(R.id.day);
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(yearWheel, monthWheel, dayWheel);
            }
        };
        String[] months = getString(R.string.month).split(",");
        int curMonth = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is 0-based, so it is used directly as the month wheel's index.
        this.monthWheel.setAdapter(new ArrayWheelAdapter(months, curMonth));
        this.monthWheel.setCurrentItem(curMonth);
        this.monthWheel.addChangingListener(listener);
        this.baseYear = calendar.get(Calendar.YEAR);
        // 201 entries, from baseYear - 100 to baseYear + 100; index 100 is the current year.
        this.yearWheel.setAdapter(new NumericWheelAdapter(this.baseYear - 100, this.baseYear + 100));
        this.yearWheel.setCurrentItem(100);
        this.yearWheel.addChangingListener(listener);
        // The day wheel gets the current month's length before today's day is selected; it has no
        // change listener, since its value does not affect the other wheels.
        updateDays(this.yearWheel, this.monthWheel, this.dayWheel);
        // DAY_OF_MONTH is 1-based while the wheel index is 0-based.
        this.dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Index to numbers: with baseYear Y, year index 90 gives Y - 10, month index 0
                // gives 1, and day index 14 gives 15.
                int year = (this.baseYear - 100) + this.yearWheel.getCurrentItem();
                int day = this.dayWheel.getCurrentItem() + 1;
                int month = this.monthWheel.getCurrentItem() + 1;
                // With no listener set the choice is dropped, but the dialog still closes.
                if (this.listener != null) {
                    this.listener.onBirthdaySelected(year, month, day);
                }
                dismiss();
                return;
            case R.id.btn_cancel:
                dismiss();
                return;
            default:
                return;
        }
    }

    void updateDays(WheelView year, WheelView month, WheelView day) {
        // Skipped while the fragment is not attached to an activity.
        if (getActivity() != null) {
            Calendar calendar = Calendar.getInstance();
            // Start from the first day so that switching months does not roll over
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, (this.baseYear - 100) + year.getCurrentItem());
            calendar.set(Calendar.MONTH, month.getCurrentItem());
            // Length of the chosen month, so February of a leap year gives 29.
            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            day.setAdapter(new NumericWheelAdapter(1, maxDays));
            // Keeps the chosen day, clamped to the new length: day index 30 (the 31st) moving to a
            // 30-day month gives min(30, 31) - 1 = 29, the 30th.
            day.setCurrentItem(Math.min(maxDays, day.getCurrentItem() + 1) - 1, true);
        }
    }
}
