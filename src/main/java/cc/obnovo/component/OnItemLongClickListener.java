package cc.obnovo.component;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item long click of a CustomListView; parent is null there, as the list is not an AdapterView.
 */
public interface OnItemLongClickListener {
    boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
}
