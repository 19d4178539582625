/*
 * Reuses the member list, inflater and count rules of GroupMemberGridAdapter, but draws each
 * member with the group_info_member_list_item layout, which holds only the avatar. The avatar
 * comes from the member's original avatar URL. default_head is shown on error or when the URL is
 * empty, and reg_male_hand if the Glide call throws.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cc.obnovo.R;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.datacenter.model.GroupMember;

import com.bumptech.glide.Glide;

import java.util.List;

public class GroupInfoGroupMemberAdapter extends GroupMemberGridAdapter {

    Context context;
    public GroupInfoGroupMemberAdapter(Context context, List<GroupMember> groupMemberArrayList) {
        super(context, groupMemberArrayList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_info_member_list_item, null);

            holder = new ViewHolder();
            holder.user_avatar = (CircleImageView) convertView.findViewById(R.id.group_member_avatar);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Indexes the inherited list directly. The inherited getCount decides which positions are
        // ever requested, so a row limit set on the parent also caps this grid.
        final GroupMember groupMember = mGroupMemberArrayList.get(position);
        holder.user_id = groupMember.getUser_id();

        String avatar_url = groupMember.getAvatar_original();
        try {
            // With no avatar URL the default head is shown in place of any earlier image.
            if (!TextUtils.isEmpty(avatar_url)) {
                Glide.with(context).load(avatar_url).error(R.mipmap.default_head).into(holder.user_avatar);
            } else {
                Glide.with(context).load(R.mipmap.default_head).into(holder.user_avatar);
            }
        } catch (Exception e) {
            holder.user_avatar.setImageResource(R.mipmap.reg_male_hand);
        }

        return convertView;
    }

    private static class ViewHolder {
        CircleImageView user_avatar;
        String user_id;
    }
}
