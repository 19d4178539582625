/*
 * Backs a ListView of School rows using the region_item layout, filling its name TextView with
 * each school's name. The caller's list is held by reference, so changes show only after
 * notifyDataSetChanged. Each inflated row keeps its TextView in a holder stored as the view tag,
 * which avoids repeated lookups.
 */
package cc.obnovo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.datacenter.model.School;

import java.util.ArrayList;
import java.util.List;

public class SchoolAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private BaseActivity baseActivity;
    private List<School> mData = new ArrayList<School>();



    public SchoolAdapter(BaseActivity baseActivity, List<School> mData) {
        super();
        this.baseActivity = baseActivity;
        this.mData = mData;
        this.inflater = LayoutInflater.from(baseActivity);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public School getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewItem lvItem=null;
        School item = getItem(position);
        // The else branch casts getTag back to the holder, so any convertView passed in must have
        // been inflated and tagged by this method.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.region_item,parent,false);
            lvItem = new ListViewItem();
            lvItem.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(lvItem);
        }else {

            lvItem = (ListViewItem) convertView.getTag();
        }
        lvItem.name .setText(item.getSchool());

        return convertView;
    }



    private class ListViewItem {

        public TextView name;
    }


}
