/*
 * Shows LanguageInfo entries as rows of a name and an on/off image, where a level above zero
 * counts as selected. Tapping the image toggles the level between 5 and -1. The entries with id
 * "all" and "other" are each kept exclusive of every other choice. After each tap the list is
 * redrawn and setCloseIcon is called on the owning FilterLanguageActivity.
 */
package cc.obnovo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.FilterLanguageActivity;
import cc.obnovo.datacenter.model.LanguageInfo;

import java.util.ArrayList;
import java.util.List;

public class FilterLanguageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<LanguageInfo> data = new ArrayList<>();
    private FilterLanguageActivity baseActivity;

    public FilterLanguageAdapter(FilterLanguageActivity baseActivity, List<LanguageInfo> data) {
        this.data = data;
        this.baseActivity = baseActivity;
        inflater = LayoutInflater.from(baseActivity);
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
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemView listItemView = null;
        LanguageInfo item = data.get(position);

        // A recycled view is reused only when it carries a holder tag; otherwise a fresh row is
        // inflated without a parent.
        if (convertView != null && convertView.getTag() != null) {
            listItemView = (ListItemView) convertView.getTag();
        } else {
            listItemView = new ListItemView();
            convertView = inflater.inflate(R.layout.filter_language_item, null);
            listItemView.fullName = (TextView) convertView.findViewById(R.id.full_name);
            listItemView.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
            convertView.setTag(listItemView);
        }

        listItemView.fullName.setText(item.getFull_name());
        if (item.getLevel() > 0) {
            listItemView.checkbox.setImageResource(R.mipmap.on);
        } else {
            listItemView.checkbox.setImageResource(R.mipmap.switch_);
        }
        // A new listener is attached on each bind, so each tap acts on the item now shown in this
        // row.
        listItemView.checkbox.setOnClickListener(new MyOnclick(item));
        return convertView;
    }

    class ListItemView {  // 自定义控件集合
        public TextView fullName;
        public ImageView checkbox;
    }


    class MyOnclick implements View.OnClickListener {
        private LanguageInfo languageInfo;

        public MyOnclick(LanguageInfo languageInfo) {
            this.languageInfo = languageInfo;
        }

        @Override
        public void onClick(View v) {
            ImageView iv = (ImageView) v;
            if (languageInfo.getLevel() > 0) {
                // Toggle: selected items go to -1, and unselected ones (level 0 or below) go to 5.
                languageInfo.setLevel(-1);
            } else {
                languageInfo.setLevel(5);
            }
            // The tapped image is updated at once; notifyDataSetChanged below repaints the other
            // rows whose levels the rules below may clear.
            if (languageInfo.getLevel() > 0) {
                iv.setImageResource(R.mipmap.on);
            } else {
                iv.setImageResource(R.mipmap.switch_);
            }
            // Inside these loops the name languageInfo refers to each list element, not the tapped
            // item. Example: with "en" at 5, selecting "all" sets "all" to 5 and "en" to -1;
            // selecting "en" again then clears "all". Deselecting clears nothing.
            if ("all".equals(languageInfo.getLanguage_id())) {
                if (languageInfo.getLevel() > 0) {
                    for (LanguageInfo languageInfo : data) {
                        if (!"all".equals(languageInfo.getLanguage_id())) {
                            languageInfo.setLevel(-1);
                        }
                    }
                }
            } else if ("other".equals(languageInfo.getLanguage_id())) {
                // Selecting "other" clears every other entry, "all" included.
                if (languageInfo.getLevel() > 0) {
                    for (LanguageInfo languageInfo : data) {
                        if (!"other".equals(languageInfo.getLanguage_id())) {
                            languageInfo.setLevel(-1);
                        }
                    }
                }
            } else {
                // Selecting a plain language clears only "all" and "other", so several plain
                // languages can be on together.
                if (languageInfo.getLevel() > 0) {
                    for (LanguageInfo languageInfo : data) {
                        if ("all".equals(languageInfo.getLanguage_id()) || "other".equals(languageInfo.getLanguage_id())) {
                            languageInfo.setLevel(-1);
                        }
                    }
                }
            }
            notifyDataSetChanged();
            baseActivity.setCloseIcon();
        }
    }
}
