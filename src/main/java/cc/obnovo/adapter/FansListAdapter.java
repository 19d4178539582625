/*
 * Binds a list of UIContact entries to rows of the fans_item layout. Each row shows two images, a
 * name, a gender icon, a horizontal language strip and a follow-state button, and rows are
 * recycled through a ViewHolder kept in the view's tag. Tapping the follow button opens a
 * SelectionDialog through the supplied FragmentManager, with the user id in its arguments. Once
 * the follow state changes, updateFollowShip writes the new FollowShip into the matching contact
 * and redraws the list, so rebound rows pick up the new icon and the new click choice.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.component.LanguagerManager;
import cc.obnovo.component.SelectionDialog;
import cc.obnovo.datacenter.model.FollowShip;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.im.model.UIContact;

import com.bumptech.glide.Glide;

import java.util.List;

public class FansListAdapter extends BaseAdapter {
    private List<UIContact> data;
    private LayoutInflater inflater;

    /**
     * Replaced on every getView call together with userLanguagesAdapter, so both fields only hold
     * the objects created for the most recently bound row.
     */
    private LanguagerManager manager;
    private UserLanguagesAdapter userLanguagesAdapter;
    private FragmentManager fragmentManager;

    private class ViewHolder {
        public CircleImageView follow_country;
        public CircleImageView follow_avatar;
        public TextView follow_name;
        public ImageView follow_gender;
        public RecyclerView follow_languages;
        public ImageView followship_operation;
        public View follow_divider;
    }

    public FansListAdapter(Context context, FragmentManager fragmentManager, List<UIContact> data) {
        inflater = LayoutInflater.from(context);
        this.fragmentManager = fragmentManager;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public UIContact getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fans_item, parent, false);
            holder = new ViewHolder();
            holder.follow_name = (TextView) convertView.findViewById(R.id.follow_name);
            holder.follow_avatar = (CircleImageView) convertView.findViewById(R.id.follow_avatar);
            holder.follow_country = (CircleImageView) convertView.findViewById(R.id.follow_country);
            holder.follow_gender = (ImageView) convertView.findViewById(R.id.follow_gender);
            holder.follow_languages = (RecyclerView) convertView.findViewById(R.id.follow_languages);
            holder.followship_operation = (ImageView) convertView.findViewById(R.id.followship_operation);
            holder.follow_divider = convertView.findViewById(R.id.friend_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the last row hides its divider; the else branch is needed because a recycled
        // last-row view can reappear in the middle of the list.
        if (position == getCount() - 1) {
            holder.follow_divider.setVisibility(View.GONE);
        } else {
            holder.follow_divider.setVisibility(View.VISIBLE);
        }

        UIContact friend = getItem(position);
        // The circular avatar is loaded from the contact's subtitle value, with the default head
        // shown while loading.
        Glide.with(parent.getContext())
                .load(friend.getSubtitle())
                .dontAnimate()
                .placeholder(R.mipmap.default_head)
                .into(holder.follow_avatar);

        final User user = friend.getUser();

        // Read once per bind and captured by the click listener below, so a tap acts on the state
        // from the row's last bind.
        final FollowShip followship = friend.getUser().getFollowship();

        holder.follow_country.setVisibility(View.VISIBLE);
        holder.followship_operation.setVisibility(View.VISIBLE);
        holder.follow_languages.setVisibility(View.VISIBLE);

        // A new language adapter and layout manager are built on each bind, so a recycled row does
        // not keep the previous user's languages.
        userLanguagesAdapter = new UserLanguagesAdapter(parent.getContext(), user.getUser_language());
        manager = new LanguagerManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false);

        holder.follow_languages.setAdapter(userLanguagesAdapter);
        holder.follow_languages.setLayoutManager(manager);
        holder.follow_languages.setItemAnimator(null);

        // Gender 0 hides the icon; 1 shows the male drawable and any other value shows the female
        // one.
        holder.follow_gender.setVisibility(user.getGender() == 0 ? View.GONE : View.VISIBLE);
        holder.follow_gender.setImageResource(user.getGender() == 1 ? R.drawable.male : R.drawable.female);

        // A null FollowShip shows follow_icon1; a FollowShip whose getFollowship() is 0 shows
        // following_icon1, and any other value shows followed_icon1.
        holder.followship_operation.setImageResource(followship == null ? R.drawable.follow_icon1 : followship.getFollowship() == 0 ? R.drawable.following_icon1 : R.drawable.followed_icon1);
        holder.followship_operation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean notFollowed = followship == null;

                Bundle options = new Bundle();
                options.putString("follow_user_id", user.getUser_id());
                // The dialog gets a single choice: adding a follow when there is no FollowShip,
                // otherwise deleting it. The second argument is 0 in the first case and 1 in the
                // second, and the options bundle carries the target user id.
                SelectionDialog fragment = SelectionDialog.newInstance(
                        notFollowed ? new int[]{R.string.user_add_follow} : new int[]{R.string.delete_follow},
                        notFollowed ? 0 : 1,
                        options,
                        false);

                fragment.show(fragmentManager, SelectionDialog.TAG);
            }
        });

        // The small circular country image is filled as a bitmap from the contact's avatar URI.
        Glide.with(parent.getContext())
                .load(friend.getAvatarUri())
                .asBitmap()
                .into(holder.follow_country);

        holder.follow_name.setText(friend.getSortSource());
        return convertView;
    }

    /**
     * Finds the first contact whose display name equals userId (TextUtils.equals treats two nulls
     * as equal), stores the FollowShip on its user and refreshes. With no match, nothing is
     * redrawn.
     */
    public void updateFollowShip(String userId, FollowShip followShip) {
        for (UIContact contact : data) {
            if (TextUtils.equals(userId, contact.getDisplayName())) {
                contact.getUser().setFollowShip(followShip);
                notifyDataSetChanged();
                break;
            }
        }
    }
}
