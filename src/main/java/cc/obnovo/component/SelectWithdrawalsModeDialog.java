/*
 * Shows a dialog with a scrolling wheel of payment modes and reports the chosen one when the user
 * submits. The wheel rows are built from the mode array, and the wheel's change listener copies
 * the row's mode into selectMode. Submit passes selectMode to the listener registered through the
 * setter. Cancel skips the callback. Either button then closes the dialog.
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
import cc.obnovo.common.Constants;
import cc.obnovo.component.datepickwheel.OnWheelChangedListener;
import cc.obnovo.component.datepickwheel.WheelView;
import cc.obnovo.component.datepickwheel.adapters.ArrayWheelAdapter;

public class SelectWithdrawalsModeDialog extends DialogFragment implements View.OnClickListener {

    private WheelView timeWheel;
    private SelectPayModeListener selectPayModeListener;
    /**
     * Wheel row i maps to mode[i], so the order here is the order shown and returned.
     */
    private Constants.PayMode[] mode = new Constants.PayMode[]{Constants.PayMode.PAYPAL, Constants.PayMode.ALIPAY};
    /**
     * Starts as PAYPAL to match row 0, which onViewCreated selects, because the change listener
     * fires only when the wheel moves; submitting without scrolling returns this value.
     */
    private Constants.PayMode selectMode = Constants.PayMode.PAYPAL;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    /**
     * Kept only in a field, so a dialog recreated by the framework has no listener until this is
     * called again, and submit then reports nothing.
     */
    public void setSelectPayModeListener(SelectPayModeListener selectPayModeListener) {
        this.selectPayModeListener = selectPayModeListener;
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
        // label text
        final TextView labelTV = (TextView) view.findViewById(R.id.label_name);
        // The inflated layout's label is replaced with the collection-mode text.
        labelTV.setText(getString(R.string.collection_mode));
        timeWheel = (WheelView) view.findViewById(R.id.time);
        timeWheel.setCyclic(false);
        if (mode != null) {
            // Labels run parallel to mode; for {PAYPAL, ALIPAY} index 0 gets the PayPal string and
            // index 1 the Alipay string.
            String[] str = new String[mode.length];
            for (int i = 0; i < mode.length; i++) {
                if (mode[i] == Constants.PayMode.ALIPAY) {
                    str[i] = getActivity().getString(R.string.alipay);
                }
                if (mode[i] == Constants.PayMode.WINXINPAY) {
                    str[i] = getActivity().getString(R.string.wechatpay);
                }
                if (mode[i] == Constants.PayMode.PAYPAL){
                    str[i] = getActivity().getString(R.string.paypal);
                }
            }
            timeWheel.setAdapter(new ArrayWheelAdapter<>(str, str.length));
            timeWheel.setCurrentItem(0);
            timeWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // newValue is the wheel row index and is used directly as an index into mode.
                    selectMode = mode[newValue];
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (selectPayModeListener != null) {
                    selectPayModeListener.onSelectPayMode(selectMode);
                }
                break;
            case R.id.cancel:
                break;
        }
        // dismiss() commits a fragment transaction, so it runs only while the dialog is showing
        // and the fragment is resumed, which avoids committing after state has been saved.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        }
    }

    public interface SelectPayModeListener {
        void onSelectPayMode(Constants.PayMode payMode);
    }
}
