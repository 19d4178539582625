/*
 * Collects a consumption code and checks it with the server. Confirm trims the input and rejects
 * an empty one with a toast. Otherwise it starts NetworkManager.verifyCode on the host activity:
 * success opens CourseOrderDetailActivity with the returned order, and failure shows the server's
 * message. A tap on confirm or cancel closes the dialog, except a confirm with an empty code,
 * which returns before dismissing so the user can type again. setBaseActivity must be called
 * before confirm is pressed.
 */
package cc.obnovo.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cc.obnovo.R;
import cc.obnovo.activity.CourseOrderDetailActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.datacenter.model.OrderCourse;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.StringUtil;

/**
 * Dialog where a teacher types a student's consumption code; confirm verifies it with the server
 * and opens the order it belongs to.
 */
public class InputCodeDialog extends DialogFragment implements View.OnClickListener {
    private BaseActivity baseActivity;
    private EditText codeInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog is built so that the full-screen translucent theme applies.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.input_code_dialog, container);
        codeInput = (EditText) view.findViewById(R.id.input);
        view.findViewById(R.id.text_confirm).setOnClickListener(this);
        view.findViewById(R.id.text_cancle).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_confirm) {
            String code = codeInput.getText().toString().trim();
            if (StringUtil.isEmpty(code)) {
                baseActivity.showToast(getString(R.string.input_code_empty));
                return;
            }
            // The callbacks run after this dialog has been dismissed, so they work through the
            // activity, and the subscription is added to the activity's own subscriptions.
            final BaseActivity activity = baseActivity;
            activity.subscriptions.add(NetworkManager.getInstance()
                    .verifyCode(code, activity.showLoadingAction, activity.dismissLoadingAction)
                    .subscribe(new HttpResponseSubscriber<OrderCourse>() {
                        @Override
                        public void onSuccess(OrderCourse orderCourse) {
                            Intent intent = new Intent(activity, CourseOrderDetailActivity.class);
                            // The order reaches the detail screen under the key "order_model", so
                            // OrderCourse must be a type an Intent extra can hold.
                            intent.putExtra("order_model", orderCourse);
                            activity.startIntentSlideRight(intent);
                        }

                        @Override
                        public void onFailure(ApiException error) {
                            activity.showMessageDialog(activity.getString(R.string.tip), error.getMessage(), null);
                        }
                    }));
        }
        // Reached after the request starts or after cancel; the checks skip dismiss when the
        // dialog is not up or the fragment is not resumed.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        }
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }
}
