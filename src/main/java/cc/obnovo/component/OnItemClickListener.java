package cc.obnovo.component;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click of a CustomListView; parent is null there, as the list is not an AdapterView.
 */
public interface OnItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
