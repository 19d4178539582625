/*
 * Lists suggested users with avatar, name, certification text, badge, country flag and a follow
 * button whose icon follows each user's followship. Tapping the follow area either calls the
 * server through asynFollow or, when asyAtten is set, only toggles the user's followship in memory
 * and updates the row in place. asynFollow marks the followship as pending and redraws, then sets
 * or clears it when the response arrives and redraws again. Tapping the head area opens the user's
 * profile. Both tappable areas carry the user as their tag, and the click handlers read it back
 * from there.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.UserInfoActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.datacenter.model.FollowShip;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class DiscoverFriendAdapter extends ArrayAdapter<User> implements View.OnClickListener {
    /**
     * When true, taps change only the in-memory followship and the tip text; when false, each tap
     * sends a request.
     */
    private boolean asyAtten = false;

    public DiscoverFriendAdapter(Context context, List<User> objects) {
        super(context, 0, objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(getContext(), convertView, parent, R.layout.item_discover_friend, position);
        try {
            User user = getItem(position);
            FollowShip followShip = user.getFollowship();
            // Visibilities are reset first on every bind, so a reused row does not keep the
            // pending indicator or tip of the user it showed before.
            holder.getView(R.id.layout_add_attention).setVisibility(View.VISIBLE);
            holder.getView(R.id.message_send_status).setVisibility(View.GONE);
            holder.getView(R.id.tv_attention_tip).setVisibility(View.GONE);

            if (followShip != null) {
                // While a follow or unfollow request is pending, the send-status view replaces the
                // follow button and its failure icon is hidden.
                if (followShip.getState() == FollowShip.IS_ATTENTIONING || followShip.getState() == FollowShip.IS_CANCEL_ATTENTIONING) {
                    holder.getView(R.id.message_send_status).setVisibility(View.VISIBLE);
                    holder.getView(R.id.message_sending_failed_icon).setVisibility(View.GONE);
                    holder.getView(R.id.layout_add_attention).setVisibility(View.GONE);
                } else {
                    // Followship 1 shows the followed icon; 0 shows the following icon with the
                    // followed tip in local mode; any other value shows the follow icon with the
                    // add-follow tip.
                    if (followShip.getFollowship() == 1) {
                        holder.setImageResource(R.id.iv_add_attention, R.drawable.followed_icon1);
                    } else if (followShip.getFollowship() == 0) {
                        holder.setImageResource(R.id.iv_add_attention, R.drawable.following_icon1);
                        if (asyAtten) {
                            holder.setText(R.id.tv_attention_tip, getContext().getResources().getString(R.string.followed));
                            holder.getView(R.id.tv_attention_tip).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.tv_attention_tip).setVisibility(View.GONE);
                        }
                    } else {
                        holder.setImageResource(R.id.iv_add_attention, R.drawable.follow_icon1);
                        if (asyAtten) {
                            holder.setText(R.id.tv_attention_tip, getContext().getResources().getString(R.string.user_add_follow));
                            holder.getView(R.id.tv_attention_tip).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.tv_attention_tip).setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // No followship means not yet followed; the tip was set gone above and is shown
                // only in local mode.
                holder.setImageResource(R.id.iv_add_attention, R.drawable.follow_icon1);
                if (asyAtten) {
                    holder.setText(R.id.tv_attention_tip, getContext().getResources().getString(R.string.user_add_follow));
                    holder.getView(R.id.tv_attention_tip).setVisibility(View.VISIBLE);
                }
            }
            // These tags let onClick and clickListener find the user behind the tapped view.
            holder.getView(R.id.layout_add_attention).setTag(user);
            holder.getView(R.id.layout_head).setTag(user);
            holder.setText(R.id.name, user.getFull_name());
            holder.setText(R.id.tv_certify_info, user.getAuth_name());

            // 加载国旗
            UserUtil.loadCountryFlag(getContext(), user, (ImageView) holder.getView(R.id.country_icon));
            UserUtil.setAuthBadge(getContext(), user, (ImageView) holder.getView(R.id.auth_identity));
            holder.getView(R.id.layout_head).setOnClickListener(clickListener);
            holder.getView(R.id.layout_add_attention).setOnClickListener(this);
            Glide.with(getContext())
                    .load(user.getAvatar_small())
                    .dontAnimate()
                    .error(R.mipmap.default_head)
                    .into((ImageView) holder.getView(R.id.user_head_pic));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The row view is returned even if binding threw, so a partly filled row can appear.
        return holder.getConvertView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // v is the follow area itself, so the icon and tip below are found among its children.
            case R.id.layout_add_attention:
                User user = (User) v.getTag();
                // With no followship, a tap follows: network mode starts a request, and local mode
                // stores followship 0 and shows the following icon with the followed tip.
                if (user.getFollowship() == null) {
                    if (!asyAtten) {
                        asynFollow(user, true);
                    } else {
                        FollowShip followShip = new FollowShip();
                        followShip.setFollowship(0);
                        user.setFollowShip(followShip);
                        ImageView ivAddAttention = (ImageView) v.findViewById(R.id.iv_add_attention);
                        ivAddAttention.setImageResource(R.drawable.following_icon1);
                        TextView tvAttentionTip = (TextView) v.findViewById(R.id.tv_attention_tip);
                        tvAttentionTip.setText(getContext().getResources().getString(R.string.followed));
                    }
                } else {
                    // With any followship, a tap unfollows: local mode drops the followship, and
                    // network mode sends an unfollow request.
                    if (asyAtten) {
                        user.setFollowShip(null);
                        ImageView ivAddAttention = (ImageView) v.findViewById(R.id.iv_add_attention);
                        ivAddAttention.setImageResource(R.drawable.follow_icon1);
                        TextView tvAttentionTip = (TextView) v.findViewById(R.id.tv_attention_tip);
                        tvAttentionTip.setText(getContext().getResources().getString(R.string.user_add_follow));

                    } else {
                        asynFollow(user, false);
                    }
                }
                break;
        }

    }

    public void asynFollow(final User u, final boolean followFlag) {
        // A null user does nothing.
        if (u != null) {
            FollowShip followShip = u.getFollowship();
            // Captured before a placeholder is created, so the failure handler knows whether a
            // followship existed before this call.
            final boolean placeholder = followShip == null;
            if (followShip == null) {
                followShip = new FollowShip();
                u.setFollowShip(followShip);
            }
            // The pending state makes getView show the sending indicator instead of the button
            // until the response arrives.
            if (followFlag) {
                followShip.setState(FollowShip.IS_ATTENTIONING);
            } else {
                followShip.setState(FollowShip.IS_CANCEL_ATTENTIONING);
            }
            List<User> partners = new ArrayList<User>();
            partners.add(u);
            // The request carries only this one user, and the other two arguments are passed as
            // null.
            Subscription s = NetworkManager.getInstance().followWithAsy(partners, null, null)
                    .subscribe(new HttpResponseSubscriber<JsonElement>() {
                        @Override
                        public void onSuccess(JsonElement entity) {
                            // Success resets the state to 0. A follow then stores followship 0 and
                            // an unfollow removes the followship, the same result local mode
                            // gives.
                            u.getFollowship().setState(0);
                            if (followFlag) {
                                u.getFollowship().setFollowship(0);
                            } else {
                                u.setFollowShip(null);
                            }

                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(ApiException entity) {
                            // Failure restores the previous follow value: a placeholder followship
                            // is removed, otherwise only the pending state is cleared.
                            if (placeholder) {
                                u.setFollowShip(null);
                            } else {
                                u.getFollowship().setState(0);
                            }
                            notifyDataSetChanged();
                        }
                    });
            ((BaseActivity) getContext()).subscriptions.add(s);
            // Redraws at once so the pending indicator is visible while the request runs.
            notifyDataSetChanged();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logs the profile-open event, then starts the profile screen with the user's id under
            // "userid".
            MobclickAgentEvent.onEvent(getContext(), "10");
            Intent it = new Intent(getContext(), UserInfoActivity.class);
            it.putExtra("userid", ((User) v.getTag()).getUser_id());
            getContext().startActivity(it);
        }
    };

    /**
     * Takes effect on the next bind or tap; rows already shown are not redrawn here.
     */
    public void setAsyAtten(boolean asyAtten) {
        this.asyAtten = asyAtten;
    }

}
