/*
 * Lists ReceiverType choices for a ReceiverTypeDialog, with one row per choice showing its name
 * and a check icon. The icon is check1 for the item equal to the dialog's current selection and
 * check0 for every other item. The selection is read from the dialog each time a row is bound, so
 * the marks follow whatever the dialog holds at that moment. Rows reuse their views through a
 * holder stored in the tag.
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
import cc.obnovo.component.ReceiverTypeDialog;
import cc.obnovo.datacenter.model.ReceiverType;

import java.util.ArrayList;
import java.util.List;

public class ReceiverTypeAdapter extends BaseAdapter {
    private ReceiverTypeDialog dialog;
    private BaseActivity activity;
    private List<ReceiverType> data = new ArrayList<ReceiverType>();
    private LayoutInflater inflater;

    public ReceiverTypeAdapter(List<ReceiverType> data, BaseActivity activity, ReceiverTypeDialog dialog){
        // The items are copied into the adapter's own list, so later additions or removals in the
        // caller's list do not change what is shown.
        this.data.addAll(data);
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ReceiverType getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ListViewItem {
        public ImageView icon;

        public TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewItem listViewItem = null;

        // A view with no tag is treated like no view at all and is replaced by a fresh inflation.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.topic_lang_item, null);
            listViewItem = new ListViewItem();

            listViewItem.name = (TextView) convertView.findViewById(R.id.lang_name);
            listViewItem.icon = (ImageView) convertView
                    .findViewById(R.id.icon);

            convertView.setTag(listViewItem);
        } else {
            listViewItem = (ListViewItem) convertView.getTag();
        }

        ReceiverType rt = data.get(position);
        // With no selection, every row gets check0. Otherwise ReceiverType.equals decides the
        // match, so a distinct object that compares equal to the selection is also marked as
        // checked.
        if(null != dialog.getSelect() && rt.equals(dialog.getSelect())){
            listViewItem.icon.setImageResource(R.mipmap.check1);
        }else{
            listViewItem.icon.setImageResource(R.mipmap.check0);
        }
        listViewItem.name.setText(rt.getName());
        return convertView;
    }
}
