/*
 * Abstract BaseAdapter that only stores one click listener and one long-click listener for the
 * owning list to read back; it never calls them itself.
 */
package cc.obnovo.component;

import android.widget.BaseAdapter;

/**
 * Adapter of a CustomListView, holding the item click listeners the list hands its rows.
 */
public abstract class CustomAdapter extends BaseAdapter {
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }
}
