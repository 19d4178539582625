/*
 * Shows a full-screen translucent dialog for a present that has not been received and, on "open",
 * asks the server to open it and then starts PresentListActivity. The arguments Bundle given to
 * newInstance is read twice. onCreateView fills the sender's name, avatar and message from it.
 * onClick forwards the whole Bundle as the new activity's extras, adding the server's
 * PresentModule when one arrives. The request runs through the host BaseActivity's subscriptions
 * and loading actions, so the host must be a BaseActivity. Any click that reaches onClick ends by
 * dismissing the dialog.
 */
package cc.obnovo.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cc.obnovo.R;
import cc.obnovo.activity.PresentListActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.datacenter.model.PresentModule;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;

/**
 * Red-packet dialog for a present not yet received: shows the sender and message; "open" receives
 * the present and goes on to the present list. Its arguments are those of PresentListActivity
 * (present_id, msg, user, PresentModule).
 */
public class OpenPresentDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "OpenPresentDialog";

    /**
     * Use this instead of the constructor so the Bundle is kept as the fragment's arguments. It
     * should hold present_id for onClick and may hold user and msg.
     */
    public static OpenPresentDialog newInstance(Bundle args) {
        OpenPresentDialog dialog = new OpenPresentDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must be called before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.open_present_dialog, container);
        // The user is optional. Without it, the name and avatar views keep their layout defaults.
        User user = getArguments().getParcelable("user");
        if (user != null) {
            ((TextView) view.findViewById(R.id.user_name)).setText(user.getFull_name());
            // The default head image shows while the avatar loads.
            Glide.with(getActivity()).load(user.getAvatar_original()).dontAnimate()
                    .placeholder(R.mipmap.default_head).into((CircleImageView) view.findViewById(R.id.user_avatar));
        }
        ((TextView) view.findViewById(R.id.present_msg)).setText(getArguments().getString("msg"));
        view.findViewById(R.id.open_present).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.open_present) {
            final BaseActivity activity = (BaseActivity) getActivity();
            final Bundle args = getArguments();
            // The subscription is kept by the activity, not the dialog, because the dialog is
            // dismissed right after this call. The callback therefore uses the activity and args
            // captured above instead of getActivity and getArguments.
            activity.subscriptions.add(NetworkManager.getInstance()
                    .openPresentMoney(args.getString("present_id"), activity.showLoadingAction, activity.dismissLoadingAction)
                    .subscribe(new HttpResponseSubscriber<PresentModule>() {
                        @Override
                        public void onSuccess(PresentModule module) {
                            Intent intent = new Intent(activity, PresentListActivity.class);
                            intent.putExtras(args);
                            // A null module still opens the list, and the activity then gets only
                            // the original arguments.
                            if (module != null) {
                                intent.putExtra("PresentModule", module);
                            }
                            activity.startActivity(intent);
                        }
                    }));
        }
        // This is reached for both buttons. The checks keep dismiss from running on a dialog
        // already gone or a fragment that is not resumed, where a fragment transaction after state
        // is saved can throw.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        }
    }
}
