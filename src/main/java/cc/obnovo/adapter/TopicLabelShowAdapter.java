package cc.obnovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.datacenter.model.TopicLabel;

import java.util.List;

/**
 * Shows the topic labels attached to a topic as "#title" rows.
 */
public class TopicLabelShowAdapter extends BaseAdapter {

    private List<TopicLabel> data;
    private LayoutInflater inflater;

    public TopicLabelShowAdapter(Context context, List<TopicLabel> data) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public TopicLabel getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.topic_label_show_item, viewGroup, false);
        }
        TextView label = (TextView) view.findViewById(R.id.label);
        TopicLabel topicLabel = data.get(i);
        label.setText(topicLabel.getTopic_poly_multi() != null ? "#" + topicLabel.getTopic_poly_multi().getTopic_poly_title() : "");
        return view;
    }
}
