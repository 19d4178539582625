/*
 * Lists topic labels in two row kinds. Labels with a positive id get a recycled row showing the
 * title plus either join and post counts or a school region. Any other entry is drawn as a section
 * tab that is inflated fresh each time. numFormat shortens the counts.
 */
package cc.obnovo.adapter;

import android.text.TextUtils;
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

public class TopicLabelFragmentAdapter extends BaseAdapter {

    private BaseActivity context;
    private LayoutInflater inflater;
    private List<TopicLabel> data;

    public TopicLabelFragmentAdapter(BaseActivity context, List<TopicLabel> data) {
        this.context = context;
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
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Exceptions are swallowed, and the view is returned as far as it was filled.
        try {
            ListItemView listItemView = null;
            TopicLabel label = getItem(i);
            if (label.getId() > 0) {
                // Tab rows carry no tag, so a recycled tab view is inflated over instead of being
                // cast to a holder.
                if (view == null || view.getTag() == null) {
                    listItemView = new ListItemView();
                    view = inflater.inflate(R.layout.topic_label_item, viewGroup, false);
                    listItemView.label_name = (TextView) view.findViewById(R.id.label_name);
                    listItemView.join_num = (TextView) view.findViewById(R.id.join_num);
                    listItemView.topic_num = (TextView) view.findViewById(R.id.topic_num);
                    view.setTag(listItemView);
                } else {
                    listItemView = (ListItemView) view.getTag();
                }
                listItemView.label_name.setText(label.getTopic_poly_multi().getTopic_poly_title());
                // Without a school region, the row shows the formatted join and post counts.
                if (TextUtils.isEmpty(label.getTopic_poly_multi().getSchool_region())) {
                    listItemView.join_num.setText(context.getString(R.string.join_num, numFormat(label.getJoin_num())));
                    listItemView.topic_num.setText(context.getString(R.string.topic_num, numFormat(label.getTotal_post_num())));
                } else {
                    // The region is split on '|' and the second half of the parts is joined with
                    // spaces. "a|b|c|d" gives "c d ". With five parts the loop starts at 5 / 2 = 2
                    // and takes the last three.
                    String[] str = label.getTopic_poly_multi().getSchool_region().split("\\|");
                    String name = "";
                    // In this branch topic_num is rebound too, so a recycled row does not keep its
                    // previous text.
                    for (int j = str.length / 2; j < str.length; j++) {
                        name += str[j] + " ";
                    }
                    listItemView.join_num.setText(name);
                    listItemView.topic_num.setText(context.getString(R.string.topic_num, numFormat(label.getTotal_post_num())));
                }
            } else {
                view = inflater.inflate(R.layout.topic_label_item_tab, viewGroup, false);
                // The first row hides its divider line; later tab rows show it.
                if (i == 0) {
                    view.findViewById(R.id.line).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.line).setVisibility(View.VISIBLE);
                }
                ((TextView) view.findViewById(R.id.tab_name)).setText(label.getTopic_poly_multi().getTopic_poly_title());
            }
        } catch (Exception e) {

        }
        return view;
    }

    /**
     * Holder for the three text fields of a label row.
     */
    class ListItemView {
        public TextView label_name;
        public TextView join_num;
        public TextView topic_num;
    }

    /**
     * Below 1000 the number is shown as is. Below 10000 it is divided by 1000 with suffix K, and
     * otherwise divided by 10000 with suffix W, each quotient passed through roundToTwoDecimals.
     * Example: 2500 uses 2.5 with K, and 35000 uses 3.5 with W. Negative values take the first
     * branch.
     */
    private String numFormat(int num) {
        if (num < 1000) {
            return num + "";
        } else if (num < 10000) {
            return ToolsUtils.roundToTwoDecimals(num / 1000.0) + "K";
        } else {
            return ToolsUtils.roundToTwoDecimals(num / 10000.0) + "W";
        }
    }

}
