/*
 * Binds a list of tag categories to RecyclerView rows, each showing the category name and a
 * collected-over-total count, and forwards row taps to an optional listener. Data arrives through
 * setmData, which swaps the list and refreshes the rows; until then the adapter reports zero rows.
 * The view holder registers itself as the click handler of its row and reads the adapter's
 * listener field only at tap time, so a listener set after binding still receives clicks.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.datacenter.model.TagCategory;

import java.util.List;

public class SelectTagCategoryAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<TagCategory> mData;
    private OnItemClickListener mOnItemClickListener;

    public SelectTagCategoryAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(
                        R.layout.item_tag_category,
                        parent,
                        false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
            final int position) {
        if (holder instanceof ItemViewHolder) {
            TagCategory tag_category = mData.get(position);
            // Null entries are skipped, which leaves a recycled row showing its previous text; the
            // count reads collected/total, so 3 collected of 10 shows "3/10".
            if (tag_category != null) {
                ((ItemViewHolder) holder).mtagName.setText(tag_category
                        .getTag_sort());
                ((ItemViewHolder) holder).mtagnums.setText(tag_category
                        .getGot_tag_num() + "/" + tag_category.getTag_num());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public TagCategory getItem(final int position) {
        // Returns null when no list has been set; otherwise position must be inside the list.
        return mData == null ? null : mData.get(position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public TextView mtagnums;
        public TextView mtagName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mtagName = (TextView) itemView.findViewById(R.id.tagName);
            mtagnums = (TextView) itemView.findViewById(R.id.tagnums);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The position comes from the holder at tap time, not from the earlier bind call.
                mOnItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    public void setOnItemClickListener(
            OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * The given list is kept by reference, so later changes to it only show after another notify
     * call.
     */
    public void setmData(List<TagCategory> tag_categories) {
        this.mData = tag_categories;
        notifyDataSetChanged();
    }
}
