/*
 * Shows tags as text chips for the custom adapter base. Each tag gets an inflated row whose holder
 * is kept in the view tag. Tags whose isset value is 0 get a distinct background and text colour.
 * The listener setters hand only non-null listeners to the base class.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.component.CustomAdapter;
import cc.obnovo.component.OnItemClickListener;
import cc.obnovo.component.OnItemLongClickListener;
import cc.obnovo.datacenter.model.Tag;

import java.util.List;

public class CharmAdapter extends CustomAdapter {
    private Context con;
    private LayoutInflater inflater;
    private List<Tag> list;
    private static final String TAG = CharmAdapter.class.getSimpleName();


    public CharmAdapter(Context con, List<Tag> list) {
        this.con = con;
        this.list = list;
        inflater = LayoutInflater.from(this.con);
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // New rows are inflated and tagged with their holder; reused rows take the holder back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.user_charm_item, null);
            holder.tv = (TextView) convertView.findViewById(R.id.adapter_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Tag t = list.get(position);

        holder.tv.setText(t.getTag_name());
        // Only isset 0 changes styling here; any other value leaves the background and text colour
        // as the view already has them.
        if(t.getIsset()== 0){
            holder.tv.setBackgroundResource(R.drawable.corners_bg15);
            holder.tv.setTextColor(con.getResources().getColor(R.color.text_color));
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView tv;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener){
        // A null listener is ignored, so passing null does not clear one set earlier.
        if(listener != null){
            super.setOnItemClickListener(listener);
        }
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener){
        // As with the click setter, null is ignored and any earlier long-click listener stays in
        // place.
        if(listener != null){
            super.setOnItemLongClickListener(listener);
        }
    }

}
