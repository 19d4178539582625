/*
 * Binds TopicLabel items to rows of two kinds: an item with a positive id becomes a label row
 * showing its title after a "#" plus its formatted join and post counts, and any other item
 * becomes a header row showing only the title. Label rows keep their text views in a ListItemView
 * holder stored as the row's tag. Header rows are inflated fresh on every call and carry no tag.
 * numFormat shortens each count before it is placed into the join_num and topic_num string
 * resources.
 */
package cc.obnovo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.utils.ToolsUtils;

import java.util.List;

public class MyConcernedTopicAdapter extends BaseAdapter {

    private BaseActivity context;
    private List<TopicLabel> data;
    private LayoutInflater inflater;

    public MyConcernedTopicAdapter(BaseActivity context, List<TopicLabel> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public TopicLabel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            TopicLabel data = getItem(position);
            ListItemView listItemView=null;
            // The id decides the row kind. An id of zero or below marks a header, which takes the
            // else branch and returns before the label-filling block.
            if (data.getId() > 0) {
                // A recycled view without a tag came from a header row and cannot be read as a
                // holder, so a new label row is inflated in its place.
                if (convertView == null || convertView.getTag() == null) {
                    listItemView = new ListItemView();
                    convertView = inflater.inflate(R.layout.topic_label_item, parent, false);
                    listItemView.label_name = (TextView) convertView.findViewById(R.id.label_name);
                    listItemView.join_num = (TextView) convertView.findViewById(R.id.join_num);
                    listItemView.topic_num = (TextView) convertView.findViewById(R.id.topic_num);
                    // The label name is drawn with fake bold on its paint rather than a bold
                    // typeface.
                    listItemView.label_name.getPaint().setFakeBoldText(true);
                    convertView.setTag(listItemView);
                }else {
                    listItemView = (ListItemView) convertView.getTag();
                }
            } else {
                convertView = inflater.inflate(R.layout.topic_label_item_tab, parent, false);
                // Only the header at position 0 hides the view with id line; every later header
                // shows it.
                if (position == 0) {
                    convertView.findViewById(R.id.line).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                }
                TextView tab_name = (TextView) convertView.findViewById(R.id.tab_name);
                tab_name.setText(data.getTopic_poly_multi().getTopic_poly_title());
                return convertView;
            }
            try {
                listItemView.label_name.setText("#" + data.getTopic_poly_multi().getTopic_poly_title());
                listItemView.join_num.setText(context.getString(R.string.join_num, numFormat(data.getJoin_num())));
                listItemView.topic_num.setText(context.getString(R.string.topic_num, numFormat(data.getTotal_post_num())));
            } catch (Exception e) {
            }
            return convertView;
        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * Holder for the three text views of a label row, kept as the row's tag so a reused row skips
     * the findViewById lookups.
     */
    class ListItemView {
        public TextView label_name;
        public TextView join_num;
        public TextView topic_num;
    }

    /**
     * Counts below 1000 stay as plain digits, including zero and negatives. From 1000 to 9999 the
     * count is divided by 1000 and suffixed K, so 1500 becomes 1.5. From 10000 up it is divided by
     * 10000 and suffixed W, so 12345 becomes 1.2345. In both cases the quotient passes through
     * ToolsUtils.roundToTwoDecimals before the suffix is added.
     */
    private String numFormat(int num) {
        String result = "";
        if (num < 1000) {
            result = num + "";
        } else if (num < 10000) {
            result = ToolsUtils.roundToTwoDecimals(num / 1000.0) + "K";
        } else {
            result = ToolsUtils.roundToTwoDecimals(num / 10000.0) + "W";
        }
        return result;
    }
}
