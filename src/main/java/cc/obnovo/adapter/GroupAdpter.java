/*
 * Lists Group objects as rows of an icon and a group name in the group_list_item layout, reusing
 * row views through a tag holder. Icons are loaded with Glide. Any exception during binding is
 * caught, so the row is returned filled as far as binding got. removeItemByGroupId drops a group
 * by its id and redraws the list only if one was removed.
 */
package cc.obnovo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.utils.StringUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组列表适配器
 */
public class GroupAdpter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<Group> data = new ArrayList<Group>();  // 实例化一个新的ArrayList

    private BaseActivity context;

    public GroupAdpter(BaseActivity context, List<Group> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Group getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Group item = getItem(position);

            ListItemView listItemView = null;

            // A recycled view without a holder tag is replaced by a freshly inflated row.
            if (convertView != null) {
                listItemView = (ListItemView) convertView.getTag();
            }
            if (convertView == null || listItemView == null) {
                convertView = inflater.inflate(R.layout.group_list_item, null);

                listItemView = new ListItemView();
                listItemView.groupPic = (ImageView) convertView.findViewById(R.id.group_pic);
                listItemView.groupName = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(listItemView);
            }

            listItemView.groupName.setText(item.getGroup_name());

            String icon_original = item.getIcon_original();
            String icon_small = item.getIcon_small();

            try {
                // Small icon first, original as fallback; with neither, the default avatar is shown.
                if (!StringUtil.isEmpty(icon_small)) {
                    Glide.with(context).load(icon_small).error(R.mipmap.default_group_avatar).into(listItemView.groupPic);
                } else {
                    if (!StringUtil.isEmpty(icon_original)) {
                        Glide.with(context).load(icon_original).error(R.mipmap.default_group_avatar).into(listItemView.groupPic);
                    } else {
                        Glide.with(context).load(R.mipmap.default_group_avatar).into(listItemView.groupPic);
                    }
                }
            } catch (Exception e) {
            }

        } catch (Exception e) {
        }
        return convertView;
    }

    private class ListItemView {
        public ImageView groupPic;
        public TextView groupName;
    }

    /**
     * Matches by comparing groupId with the group's id turned into a string, so an id of 12
     * matches "12". Only the first match is removed, and the loop breaks right after the removal
     * because iterating on over the modified list would throw a ConcurrentModificationException. A
     * null or empty list is left untouched, and a null groupId throws once the list is non-empty.
     */
    public void removeItemByGroupId(String groupId) {
        if (data != null && data.size() > 0) {
            boolean isFound = false;
            for (Group group : data) {
                if (groupId.equals(group.getId() + "")) {
                    data.remove(group);
                    isFound = true;
                    break;
                }
            }

            if (isFound) {
                notifyDataSetChanged();
            }
        }
    }

}
