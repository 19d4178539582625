/*
 * Backs a ListView of Region rows, each inflated from region_item and showing only the region's
 * area text. The caller's list is held by reference, so changes to it appear only after
 * notifyDataSetChanged. Each inflated row keeps its TextView in a holder stored as the view tag,
 * so findViewById runs once per row view rather than on every bind.
 */
package cc.obnovo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.datacenter.model.Region;

import java.util.ArrayList;
import java.util.List;

public class RegionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private BaseActivity baseActivity;
    /**
     * The constructor replaces this empty list with the caller's list, which must be non-null
     * because getCount reads its size.
     */
    private List<Region> mData = new ArrayList<Region>();


    public RegionAdapter(BaseActivity baseActivity, List<Region> mData) {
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
    public Region getItem(int position) {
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
        Region item = getItem(position);
        if(convertView==null){
            convertView = inflater.inflate(R.layout.region_item,parent,false);
            lvItem = new ListViewItem();
            lvItem.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(lvItem);
        }else {

            lvItem = (ListViewItem) convertView.getTag();
        }

        lvItem.name .setText(item.getArea());

        return convertView;
    }

    private class ListViewItem {
        public TextView name;
    }

}
