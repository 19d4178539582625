/*
 * Shows TopicChannel items as rows with an icon and a name. An item with id -1 is a fixed entry
 * named by the hot string, with a bundled image. Every other item shows its own title and loads
 * its icon from its URL through Glide, center-cropped. Rows reuse their views through a holder
 * kept in the tag.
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
import cc.obnovo.datacenter.model.TopicChannel;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class RecommendChannelAdapter extends BaseAdapter {
    private List<TopicChannel> mData = new ArrayList<TopicChannel>();
    private LayoutInflater inflater;
    private BaseActivity baseActivity;

    public RecommendChannelAdapter(BaseActivity baseActivity, List<TopicChannel> data) {
        this.baseActivity = baseActivity;
        // The caller's list replaces the empty default and is read directly, so changes to it show
        // after the adapter is notified.
        this.mData = data;
        inflater = LayoutInflater.from(baseActivity);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public TopicChannel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicChannel data = getItem(position);
        ListItemView listItemView = null;

        // Only a null view triggers inflation; any recycled view is taken to carry the holder tag
        // set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recommend_channel_item, parent, false);
            listItemView = new ListItemView();
            listItemView.icon = (ImageView) convertView.findViewById(R.id.channel_icon);
            listItemView.name = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // Id -1 marks the hot entry. Its name comes from resources instead of the model's title.
        if (data.getId() == -1) {
            listItemView.name.setText(baseActivity.getString(R.string.hot));
            Glide.clear(listItemView.icon);
            listItemView.icon.setImageResource(R.mipmap.channel_image_hot);
        } else {
            listItemView.name.setText(data.getTitle());
            // Images load from the parent's context. The hot branch clears any pending load and sets
            // its icon directly, which replaces whatever a recycled row showed.
            Glide.with(parent.getContext()).load(data.getIcon_url()).centerCrop().into(listItemView.icon);
        }

        return convertView;
    }

    /**
     * Private holder for the icon and name of one row, attached as the row's tag.
     */
    private class ListItemView {
        public ImageView icon;
        public TextView name;
    }
}
