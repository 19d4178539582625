/*
 * Dialog asking for a withdrawal amount; it reuses the forget_dialog layout with the plain input
 * hidden and the amount field shown. A text watcher keeps the amount in decimal form. Confirm
 * passes a positive amount as a float to AlertDialogInputListener, cancel notifies it, and both
 * then dismiss. Title and content are set before the dialog is shown, and they replace the
 * layout's text only when non-empty.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.utils.StringUtil;

public class WithdrawalsAmountDialog extends DialogFragment implements View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    private String title;
    private String content;
    /**
     * Used only to load the error text, so it must be set before a confirm with an empty or
     * non-positive amount.
     */
    private BaseActivity activity;
    private AlertDialogInputListener alertDialogInputListener;
    private EditText input,inputAmount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forget_dialog, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        titleView = (TextView) view.findViewById(R.id.text_title);
        titleView.setOnClickListener(this);
        contentView = (TextView) view.findViewById(R.id.text_content);
        input = (EditText) view.findViewById(R.id.input);
        inputAmount = (EditText) view.findViewById(R.id.inputAmount);
        input.setVisibility(View.GONE);
        inputAmount.setVisibility(View.VISIBLE);

        inputAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // keep at most two digits after the decimal point
                if (s.toString().contains(".")) {
                    // Cuts the input to two places after the point. For "12.345" the point is at
                    // index 2 and 6 - 1 - 2 = 3 digits follow, so the text becomes "12.34" with
                    // the cursor at the end. Each setText here runs this watcher again with the
                    // corrected text, which then passes the check.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        inputAmount.setText(s);
                        inputAmount.setSelection(s.length());
                    }
                }
                // A lone point becomes "0.", with the cursor after it.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    inputAmount.setText(s);
                    inputAmount.setSelection(2);
                }

                // A leading zero may only be followed by a point, so "05" becomes "0" while "0.5"
                // is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1,2).equals(".")) {
                        inputAmount.setText(s.subSequence(0, 1));
                        inputAmount.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Applied here because the setters run before the views exist.
        if (!StringUtil.isEmpty(content)) {
            contentView.setText(content);
        }

        if (!StringUtil.isEmpty(title)) {
            titleView.setText(title);
        }

        view.findViewById(R.id.text_confirm).setOnClickListener(this);
        view.findViewById(R.id.text_cancle).setOnClickListener(this);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Without a listener no button responds and the dialog stays open. A tap on the title also
        // lands here but matches no case.
        if (alertDialogInputListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.text_confirm:
                // An empty field or an amount of 0 or less, such as "0.", puts an error on the
                // field and leaves the dialog open.
                if (StringUtil.isTextEmpty(inputAmount) || (Float.parseFloat(inputAmount.getText().toString()) <= 0) ){
                    inputAmount.setError(activity.getString(R.string.withdrawals_tip));
                } else {
                    alertDialogInputListener.confirm(Float.parseFloat(inputAmount.getText().toString()));
                    // Dismisses only while the dialog is showing and the fragment is resumed, so
                    // no dismiss is committed after its state has been saved.
                    if (getDialog() != null && getDialog().isShowing() && isResumed()) {
                        dismiss();
                    }
                }
                break;
            case R.id.text_cancle:
                alertDialogInputListener.cancle();
                if (getDialog() != null && getDialog().isShowing() && isResumed()) {
                    dismiss();
                }
                break;
        }
    }

    public void setAlertDialogInputListener(AlertDialogInputListener alertDialogInputListener) {
        this.alertDialogInputListener = alertDialogInputListener;
    }


    /**
     * Callbacks for the two buttons; confirm receives the parsed amount, which is always above
     * zero.
     */
    public interface AlertDialogInputListener{
        void confirm(float input);

        void cancle();
    }

}
