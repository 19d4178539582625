/*
 * Rebuilds every child view from the adapter whenever the adapter reports a change, and lays them
 * out with FlowLayout's shared row measuring and placement. Each child gets its own click
 * listener, which reports its position and item id.
 */
package cc.obnovo.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows the views of its adapter in rows that wrap at the right edge (a tag list); a tap on a
 * view reports its position to the OnItemClickListener.
 */
public class CustomListView extends ViewGroup {
    private BaseAdapter adapter;
    private OnItemClickListener onItemClickListener;
    /**
     * Both change and invalidation rebuild everything, because no views are recycled here.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindViews();
        }

        @Override
        public void onInvalidated() {
            bindViews();
        }
    };

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Unregistering the previous adapter stops its later changes from rebuilding this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The adapter must be non-null, since registration is called on it directly.
        adapter.registerDataSetObserver(observer);
        bindViews();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void bindViews() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No convertView is passed, so every rebuild creates fresh views.
            final View view = adapter.getView(i, null, this);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The parent argument is null, so listeners must not rely on the
                        // AdapterView parameter.
                        onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                    }
                }
            });
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                FlowLayout.measureRows(this, widthMeasureSpec, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        FlowLayout.layoutRows(this, r - l);
    }
}
