/*
 * Shows a non-cyclic wheel of prices, each prefixed with the current user's currency symbol, and
 * hands the chosen float to a listener when submit is tapped. The price field follows the wheel:
 * it is set to the first entry when the view is built and replaced on every wheel change, so
 * submit reports the last settled entry. To show a custom table, call setPrices before the view is
 * created.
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
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.datepickwheel.OnWheelChangedListener;
import cc.obnovo.component.datepickwheel.WheelView;
import cc.obnovo.component.datepickwheel.adapters.ArrayWheelAdapter;
import cc.obnovo.utils.UserUtil;

public class SelectPriceDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Wheel index i maps to prices[i], so labels and values stay aligned only if this array is not
     * replaced after the view is built.
     */
    private float[] prices = new float[]{0, 6, 6.5f, 7, 7.5f, 8, 8.5f, 9, 9.5f, 10, 15};

    private WheelView timeWheel;
    /**
     * Set to the first entry of the table when the wheel is built, then updated by wheel changes.
     */
    private float price = 0;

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
        TextView labelView = (TextView) view.findViewById(R.id.label_name);
        labelView.setText(getString(R.string.price_label));

        timeWheel.setCyclic(false);
        String[] priceLabels = new String[prices.length];
        for (int i = 0; i < priceLabels.length; i++) {
            // A float concatenated to a string keeps its decimal part, so 6 shows as the symbol
            // plus "6.0" and 6.5f as the symbol plus "6.5"; LangLandApp.instance must hold a
            // current user at this point.
            priceLabels[i] = UserUtil.getCurrencySymbol(LangLandApp.instance.getCurrentUser().getCurrency()) + prices[i];
        }
        timeWheel.setAdapter(new ArrayWheelAdapter<>(priceLabels, prices.length));
        // The change listener is added below, so this first selection fires no event; the
        // assignment that follows sets price to match it.
        timeWheel.setCurrentItem(0);
        // Guards against an empty table passed to setPrices, in which case price stays 0.
        if (prices.length > 0) {
            price = prices[0];
        }
        timeWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is the wheel index and goes straight into prices.
                price = prices[newValue];
            }
        });
    }

    public interface SelectPriceListener {
        void OnSelectPrice(float price);
    }

    private SelectPriceListener selectPriceListener;

    public void setSelectPriceListener(SelectPriceListener selectPriceListener) {
        this.selectPriceListener = selectPriceListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only submit reports a price; cancel and any other click skip the listener and just
        // dismiss.
        switch (id) {
            case R.id.submit:
                if (selectPriceListener != null) {
                    selectPriceListener.OnSelectPrice(price);
                }
                break;
        }
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        }
    }

    public void setPrices(float[] prices) {
        this.prices = prices;
    }
}
