/*
 * Renders a reward message as a card and, when tapped, asks the server for the reward's state
 * before deciding where to go. createView inflates the order card layout with a fixed title and
 * label and attaches one click listener. bindView sets the text and background and stores the
 * message as the view's tag, which the listener reads back, so bindView must run before a tap.
 * Depending on the server reply, the tap opens the not-yet-received screen, the open dialog, the
 * received list or the expired screen.
 */
package cc.obnovo.im.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.PresentListActivity;
import cc.obnovo.activity.PresentNotGotActivity;
import cc.obnovo.activity.PresentOutOfTimeActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.OpenPresentDialog;
import cc.obnovo.datacenter.model.PresentModule;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.ProfileManager;

import rx.Subscription;

@MessageElementProviderLayoutRule
public class PresentMessageElementProvider implements MessageElementProvider {
    public static final String SHOW_TIP_ACTION =
            PresentMessageElementProvider.class.getName() + " show tip";

    private TextView languageView;

    private TextView costView;

    private TextView titleView;

    private View itemView;

    @Override
    public View createView(LayoutInflater inflater, final Context context, ViewGroup parent) {
        // Reuses the order operation card layout. The title and label are set once here because
        // they are the same for every reward message.
        itemView = inflater.inflate(R.layout.order_operation_item, parent, false);
        languageView = (TextView) itemView.findViewById(R.id.topic_language_name);
        languageView.setText(R.string.reward_message_1);
        costView = (TextView) itemView.findViewById(R.id.topic_cost_info);
        titleView = (TextView) itemView.findViewById(R.id.order_operation_title);
        titleView.setText(R.string.present);
        // The listener is attached once per view and reads its message from the tag at click time,
        // so it always acts on whatever bindView bound last.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                 // Taps do nothing unless the context is a BaseActivity, which supplies the
                 // loading actions, the fragment manager and the subscription list.
                 if(context instanceof BaseActivity){
                     final BaseActivity activity = (BaseActivity) context;
                     // Assumes the tag holds a PresentMesageElement; any other element type would
                     // fail the cast.
                     final MessageElement element = (MessageElement) v.getTag();
                     final String presentId = ((PresentMesageElement) element).getRewardId();
                     // The request shows and dismisses the activity's loading indicator through
                     // the two actions passed in.
                     Subscription subscription = NetworkManager.getInstance()
                             .checkOpenPresent(presentId, activity.showLoadingAction,
                                     activity.dismissLoadingAction)
                             .subscribe(new HttpResponseSubscriber<PresentModule>() {
                                 @Override
                                 public void onSuccess(PresentModule module) {
                                    try {
                                        int percentVersion = module.getVersion();
                                        Bundle b = new Bundle();
                                        b.putParcelable("PresentModule", module);
                                        b.putLong("present percent tip verion", percentVersion);
                                        b.putString("msg", ((PresentMesageElement) element).getMsg());
                                        b.putString("present_id", presentId);
                                        boolean isSelfPresent;
                                        String user_id = LangLandApp.instance.getCurrentUser().getUser_id();
                                        // The reward counts as the current user's own when the
                                        // module's user id equals the current user id parsed as an
                                        // integer. In that case the current user goes into the
                                        // bundle; otherwise the cached profile of the message
                                        // sender does.
                                        isSelfPresent = module.getUser_id() == Integer.valueOf(user_id);
                                        if (isSelfPresent) {
                                            b.putParcelable("user", activity.getLangLandApp().getCurrentUser());
                                        } else {
                                            String senderId =  element.getSender();
                                            b.putParcelable("user", ProfileManager.getInstance().getCachedUser(senderId));
                                        }
                                        // When the reward is neither received nor expired, its
                                        // owner sees the not-yet-received screen and anyone else
                                        // gets the dialog to open it. For example, is_receive 0
                                        // and is_expired 0 on another user's reward shows
                                        // OpenPresentDialog.
                                        if (module.getIs_receive() == 0 && module.getIs_expired() == 0) {
                                            if (isSelfPresent) {
                                                context.startActivity(new Intent(context, PresentNotGotActivity.class).putExtras(b));
                                            } else {
                                                OpenPresentDialog present = OpenPresentDialog.newInstance(b);
                                                present.show(activity.getSupportFragmentManager(), OpenPresentDialog.TAG);
                                            }
                                        } else {
                                            // Among the remaining states, is_receive 1 shows the
                                            // receiver list, and every other combination goes to
                                            // the expired screen.
                                            if (module.getIs_receive() == 1) {
                                                Intent intent = new Intent(activity, PresentListActivity.class);
                                                intent.putExtras(b);
                                                activity.startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(activity,
                                                        PresentOutOfTimeActivity.class);
                                                intent.putExtras(b);
                                                activity.startActivity(intent);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Errors while building the bundle or starting the screen,
                                        // such as a non-numeric current user id, are only printed.
                                        e.printStackTrace();
                                    }
                                 }
                             });
                     // Added to the activity's subscriptions, so the activity keeps a reference to
                     // the running request.
                     activity.subscriptions.add(subscription);
                 }
            }
        });

        return itemView;
    }

    @Override
    public void bindView(MessageElement msg, ConversationDelegate delegate) {
        if (msg instanceof PresentMesageElement) {
            PresentMesageElement presentMessage = (PresentMesageElement) msg;
            // A blank reward text is replaced with a default string and written back into the
            // message, so the element keeps that text from then on.
            if(TextUtils.isEmpty(presentMessage.getMsg())){
                presentMessage.setMsg(itemView.getContext().getString(R.string.good_to_hurry_up));
            }
            costView.setText(presentMessage.getMsg());
        }
        if (msg.isSelf()) {
            itemView.setBackgroundResource(R.mipmap.open_invitation_me);
        } else {
            itemView.setBackgroundResource(R.mipmap.open_invitation_ta);
        }
        // The click listener reads this tag, which links the shared listener to the message just
        // bound.
        itemView.setTag(msg);
    }
}
