/*
 * Lists hot groups as rows of avatar, name and introduction, loading the avatar from the group's
 * original icon URL with a default drawable on error.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.datacenter.model.Group;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门群组adapter
 */
public class HotGroupsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Group> mHotGroups = new ArrayList<>();
    private Context mContext;

    public HotGroupsAdapter(Context context, List<Group> list) {
        mContext = context;
        mHotGroups = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Held on the adapter rather than per row, so they only ever point at the views of the most
     * recently bound row.
     */
    private CircleImageView group_avatar;
    private TextView group_name;
    private TextView group_introduction;

    @Override
    public int getCount() {
        return mHotGroups.size();
    }

    @Override
    public Group getItem(int position) {
        return mHotGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row and ignores convertView, so views are never recycled and
        // the lookups below run every time.
        convertView = mInflater.inflate(R.layout.hot_group_list_item, parent, false);
        group_avatar = (CircleImageView) convertView.findViewById(R.id.group_avatar);
        group_name = (TextView) convertView.findViewById(R.id.group_name);
        group_introduction = (TextView) convertView.findViewById(R.id.group_introduction);

        Group group = mHotGroups.get(position);
        // A null name or introduction is shown as empty text.
        group_name.setText(group.getGroup_name() == null ? "" : group.getGroup_name());
        group_introduction.setText(group.getGroup_intro() == null ? "" : group.getGroup_intro());
        String icon_original = group.getIcon_original();

        Glide.with(mContext)
                .load(icon_original)
                .error(R.drawable.group_default_avatar)
                .into(group_avatar);

        return convertView;
    }
}
