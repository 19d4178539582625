/*
 * Shows group members in a grid, each cell holding an avatar and a name, optionally capped at a
 * number of cells set from rows times columns. The member list passed in is used and changed in
 * place by the refresh, add and remove methods, each of which redraws the grid. getShowMore tells
 * the caller whether members exist beyond the cap.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.datacenter.model.GroupMember;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 群组成员列表适配器
 */
public class GroupMemberGridAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<GroupMember> mGroupMemberArrayList;

    private Context mContext;
    /**
     * Zero or below means no cap.
     */
    private int mCountLimit = 0;

    public GroupMemberGridAdapter(Context context, List<GroupMember> groupMemberArrayList) {
        this.mGroupMemberArrayList = groupMemberArrayList;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Example: 2 rows of 4 columns give a cap of 8. With 10 members getCount returns 8 and
     * getShowMore returns true; with 6 members they report 6 and false.
     */
    public void setRowCountLimit(int row, int column) {
        mCountLimit = row * column;
    }

    public boolean getShowMore() {
        if (mCountLimit > 0) {
            if (mGroupMemberArrayList.size() > mCountLimit) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        if (mCountLimit > 0) {
            if (mGroupMemberArrayList.size() > mCountLimit) {
                return mCountLimit;
            } else {
                return mGroupMemberArrayList.size();
            }
        } else {
            return mGroupMemberArrayList.size();
        }
    }

    @Override
    public GroupMember getItem(int i) {
        return mGroupMemberArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_member_list_item, null);

            holder = new ViewHolder();
            holder.user_avatar = (CircleImageView) convertView.findViewById(R.id.group_member_avatar);
            holder.user_name = (TextView) convertView.findViewById(R.id.group_member_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GroupMember groupMember = mGroupMemberArrayList.get(position);
        holder.user_name.setText(groupMember.getUser_name());
        holder.user_id = groupMember.getUser_id();

        // An empty or null URL loads default_head directly. A failed URL load shows default_head,
        // and a Glide call that throws leaves reg_male_hand.
        String avatar_url = groupMember.getAvatar_original();
        try {
            if (!TextUtils.isEmpty(avatar_url)) {
                Glide.with(mContext).load(avatar_url).error(R.mipmap.default_head).into(holder.user_avatar);
            } else {
                Glide.with(mContext).load(R.mipmap.default_head).into(holder.user_avatar);
            }
        } catch (Exception e) {
            holder.user_avatar.setImageResource(R.mipmap.reg_male_hand);
        }

        return convertView;
    }

    /**
     * Copies into the existing list object rather than replacing it, so the list given to the
     * constructor is the one emptied and refilled.
     */
    public void refreshGroupMemberList(List<GroupMember> groupMemberArrayList) {
        mGroupMemberArrayList.clear();
        mGroupMemberArrayList.addAll(groupMemberArrayList);
        notifyDataSetChanged();
    }

    public void addGroupMember(GroupMember groupMember) {
        mGroupMemberArrayList.add(groupMember);
        notifyDataSetChanged();
    }

    /**
     * Both the group id and the user id must match. Only the first match is removed, and the loop
     * stops right after removal because iterating on would throw a
     * ConcurrentModificationException. A member with a null group id, or with a matching group id
     * and a null user id, throws here.
     */
    public void removeGroupMember(String groupId, String userId) {
        boolean isFound = false;
        for (GroupMember groupMember : mGroupMemberArrayList) {
            if (groupMember.getGroup_id().equals(groupId) && groupMember.getUser_id().equals(userId)) {
                mGroupMemberArrayList.remove(groupMember);
                isFound = true;
                break;
            }
        }

        if (isFound) {
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        CircleImageView user_avatar;
        TextView user_name;
        String user_id;
    }
}
