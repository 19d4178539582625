/*
 * Shows topic labels as search result rows, styling each row by the label's type and inflating a
 * new row for every position rather than reusing the recycled view.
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
import cc.obnovo.datacenter.model.TopicLabel;

import java.util.List;

public class TopicLabelAdapter extends BaseAdapter {

    private List<TopicLabel> data;
    private LayoutInflater inflater;
    private BaseActivity activity;


    public TopicLabelAdapter(BaseActivity activity, List<TopicLabel> data) {
        this.data = data;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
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
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The passed-in view is ignored, so each call inflates a new row and no text or visibility
        // carries over from another label.
        view = inflater.inflate(R.layout.topic_label_search_item, viewGroup, false);

        TextView label_name = (TextView) view.findViewById(R.id.label);
        TextView total_post_num = (TextView) view.findViewById(R.id.total_post_num);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        // The icon starts hidden and only type 1 shows it, along with the post count.
        icon.setVisibility(View.GONE);
        TopicLabel label = data.get(i);
        // Any exception, for example from a null getTopic_poly_multi(), is swallowed, and the row
        // is returned with whatever was set before it.
        try {
            // Type 1 is an existing label shown with its post count, and types 2 and 3 show only
            // the title. Type 0 offers to create the label as the prompt text plus " #" and the
            // title in blue. Other types keep the layout's defaults.
            switch (label.getType()) {
                case 1:
                    label_name.setText(label.getTopic_poly_multi().getTopic_poly_title());
                    label_name.setTextColor(activity.getResources().getColor(R.color.text_color));
                    total_post_num.setText(label.getTotal_post_num() + this.activity.getString(R.string.topic));
                    icon.setVisibility(View.VISIBLE);
                    total_post_num.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 3:
                    label_name.setText(label.getTopic_poly_multi().getTopic_poly_title());
                    label_name.setTextColor(activity.getResources().getColor(R.color.text_color));
                    break;
                case 0:
                    label_name.setText(activity.getString(R.string.add_new_topic_label) + " #" + label.getTopic_poly_multi()
                            .getTopic_poly_title());
                    label_name.setTextColor(activity.getResources().getColor(R.color.text_bluec9));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
        return view;
    }

}
