/*
 * Fills the language list of a TopicLangDialog. Each row shows a language's full name and a check
 * mark that is on when the dialog's current selection contains that language. The selection is
 * read from the dialog on every bind, so calling notifyDataSetChanged after it changes redraws the
 * marks.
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
import cc.obnovo.component.TopicLangDialog;
import cc.obnovo.datacenter.model.LanguageInfo;

import java.util.ArrayList;
import java.util.List;

public class TopicLangAdapter extends BaseAdapter {

    public class ListViewItem {
        public TextView name;
        public ImageView icon;
    }

    private BaseActivity activity;
    private LayoutInflater inflater;
    private List<LanguageInfo> data = new ArrayList<>();
    private TopicLangDialog dialog;

    /**
     * Copies the given entries into the adapter's own list, so later additions or removals in the
     * caller's list are not seen here.
     */
    public TopicLangAdapter(List<LanguageInfo> data, BaseActivity activity, TopicLangDialog dialog) {
        this.data.addAll(data);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public LanguageInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ListViewItem listItemView = null;
        // A recycled view without a holder tag is replaced by a fresh inflation.
        if ((view == null) || (view.getTag() == null)) {
            view = inflater.inflate(R.layout.topic_lang_item, null);
            listItemView = new ListViewItem();
            listItemView.name = (TextView) view.findViewById(R.id.lang_name);
            listItemView.icon = (ImageView) view.findViewById(R.id.icon);
            view.setTag(listItemView);
        } else {
            listItemView = (ListViewItem) view.getTag();
        }

        LanguageInfo info = data.get(position);
        // Membership goes through the selection's contains, so it depends on how LanguageInfo
        // defines equality.
        if (dialog.getSelect().contains(info)) {
            listItemView.icon.setImageResource(R.mipmap.check1);
        } else {
            listItemView.icon.setImageResource(R.mipmap.check0);
        }
        listItemView.name.setText(info.getFull_name());

        return view;
    }

}
