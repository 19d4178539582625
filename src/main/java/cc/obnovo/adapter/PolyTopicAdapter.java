/*
 * Shows TopicChannel items as single-text rows, each displaying the channel title after a "#".
 * Each new row stores a holder for its TextView in its tag, and a recycled row has the holder read
 * back from the tag instead of being looked up again.
 */
package cc.obnovo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.datacenter.model.TopicChannel;

import java.util.ArrayList;
import java.util.List;

public class PolyTopicAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private BaseActivity activity;
    private List<TopicChannel> data = new ArrayList<TopicChannel>();

    public PolyTopicAdapter(BaseActivity activity, List<TopicChannel> data){
        this.activity = activity;
        // The caller's list is kept by reference, so getCount and getItem always follow its
        // current contents. The caller must notify the adapter after changing the list.
        this.data = data;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public TopicChannel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ListItemView{
        public TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;

        // Any recycled view was created by this method and therefore carries a holder tag. Only a
        // null view triggers inflation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.poly_topic_item, parent, false);
            listItemView = new ListItemView();
            listItemView.name = (TextView) convertView.findViewById(R.id.topic_name);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        TopicChannel model = getItem(position);
        // The "#" is added at bind time, so a title such as "music" appears as "#music".
        listItemView.name.setText("#"+model.getTitle());
        return convertView;
    }
}
