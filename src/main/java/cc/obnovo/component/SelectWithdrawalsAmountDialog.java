/*
 * Shows a wheel of whole amounts given by the caller and reports the chosen int when submit is
 * tapped. Call setAmounts before showing the dialog. The array is saved to instance state and read
 * back in onCreate when the fragment is recreated without one. select starts at the first amount
 * and is updated on each wheel change.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.component.datepickwheel.OnWheelChangedListener;
import cc.obnovo.component.datepickwheel.WheelView;
import cc.obnovo.component.datepickwheel.adapters.ArrayWheelAdapter;

public class SelectWithdrawalsAmountDialog extends DialogFragment implements View.OnClickListener {
    private WheelView timeWheel;
    /**
     * Replaced by amounts[0] in onViewCreated, so this 100 never reaches the listener.
     */
    private int select = 100;
    private Integer[] amounts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when this instance has no array yet, so an array passed to setAmounts
        // takes priority over the saved one.
        if (amounts == null && savedInstanceState != null) {
            amounts = (Integer[]) savedInstanceState.getSerializable("amounts");
        }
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
        TextView labelView = (TextView) view.findViewById(R.id.label_name);
        labelView.setText(getString(R.string.amount_of_money));
        timeWheel = (WheelView) view.findViewById(R.id.time);
        // amounts must be non-null and non-empty here: null throws at amounts.length and an empty
        // array throws at amounts[0].
        timeWheel.setAdapter(new ArrayWheelAdapter<>(amounts, amounts.length));
        timeWheel.setCurrentItem(0);
        // The Integer is unboxed here, so a null element throws NullPointerException.
        select = amounts[0];
        timeWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                select = amounts[newValue];
            }
        });
    }

    public void setAmounts(Integer[] amounts) {
        this.amounts = amounts;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An Integer array is Serializable; it is stored under the same "amounts" key that
        // onCreate reads.
        outState.putSerializable("amounts", amounts);
    }

    public interface SelectAmountListener {
        void onSelectAmount(int amount);
    }

    private SelectAmountListener selectAmountListener;

    public void setSelectAmountListener(SelectAmountListener selectAmountListener) {
        this.selectAmountListener = selectAmountListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only submit reports an amount; cancel just dismisses.
        switch (id) {
            case R.id.submit:
                if (selectAmountListener != null) {
                    selectAmountListener.onSelectAmount(select);
                }
                break;
        }
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        }
    }


}
