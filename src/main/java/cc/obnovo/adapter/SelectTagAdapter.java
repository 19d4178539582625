/*
 * Shows tags in a RecyclerView, each row a checkbox and a name, and tracks which tags the user
 * selects. setcheck keeps two records of the selection in step. The position-keyed isSelect map
 * drives checkbox state on bind, and the mselectData and mselectCategoryData lists hold the chosen
 * Tag objects. Rows appear only after setmData supplies the list. A checkbox click goes to
 * setcheck, while a click elsewhere on the row goes to the OnItemClickListener.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.Tag;
import cc.obnovo.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择喜好标签适配器
 */
public class SelectTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private List<Tag> mData;

    private OnItemClickListener mOnItemClickListener;

    /**
     * This map is static, so every instance shares it and each new adapter resets it. Its keys are
     * row positions, not tag ids.
     */
    private static Map<Integer, Boolean> isSelect;

    /**
     * Also static; besides the constructor, it is only read and replaced through getSelectTag and
     * setSelectTag.
     */
    private static Map<Integer, Boolean> selectTag;//选中的标签

    /**
     * This is the caller's list, kept by reference, so the caller sees every add and remove. Its
     * size is what the 50-tag limit counts, including tags the caller already placed in it.
     */
    private List<Tag> mselectData;//选中的标签

    private List<Tag> mselectCategoryData;//选中的标签

    public Map<Integer, Boolean> getSelectTag() {
        return selectTag;
    }

    public List<Tag> getMselectData() {
        return mselectData;
    }

    public List<Tag> getMselectCategoryDataData() {
        return mselectCategoryData;
    }


    public void setSelectTag(Map<Integer, Boolean> selectTag) {
        this.selectTag = selectTag;
    }

    /**
     * 构造函数  初始化
     *
     * @param mContext 上下文对象
     */
    public SelectTagAdapter(Context mContext, ArrayList<Tag> mselectData) {
        this.mContext = mContext;
        isSelect = new HashMap<>();
        selectTag = new HashMap<>();
        this.mselectData = mselectData;
        mselectCategoryData = new ArrayList<>();
    }


    /**
     * 创建ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_tag, parent, false);
        return new ItemViewHolder(view);
    }


    /**
     * 绑定ViewHolder,根据不同的位置
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {

            final Tag tag = mData.get(position);
            // The listener set here replaces the one ItemViewHolder put on the checkbox, so
            // checkbox clicks reach setcheck and not OnItemClickListener.
            if (tag != null) {
                ((ItemViewHolder) holder).mselectcb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The CheckBox has already toggled itself when onClick runs, so a refused
                        // selection (setcheck returning 0) is undone by unchecking it.
                        if (setcheck(position) == 0) {
                            ((ItemViewHolder) holder).mselectcb.setChecked(false);
                        }

                    }
                });


                // A position never toggled has no map entry and reads as unchecked.
                boolean isSelectBoolean = isSelect.get(position) == null ? false : isSelect.get
                    (position);

                if (isSelectBoolean) {
                    ((ItemViewHolder) holder).mselectcb.setChecked(true);

                } else {
                    ((ItemViewHolder) holder).mselectcb.setChecked(false);
                }
                ((ItemViewHolder) holder).mtagName.setText(tag.getTag_name());


            }

        }
    }


    /**
     * 得到ItemCount
     */
    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public Tag getItem(int pos) {
        return mData == null ? null : mData.get(pos);
    }

    public void setOnItemClickListener(
        OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setmData(List<Tag> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    public List<Tag> getmData() {
        return mData;
    }


    public Map<Integer, Boolean> getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(Map<Integer, Boolean> isSelect) {
        this.isSelect = isSelect;
        notifyDataSetChanged();
    }

    /**
     * Toggles the tag at position and returns 1, or returns 0 when the limit refuses a new
     * selection. Selecting needs fewer than 50 entries in mselectData. With 49 entries the tag is
     * added and the count becomes 50. With 50 entries a toast is shown and nothing changes.
     */
    public int setcheck(int position) {
        boolean isselect = isSelect.get(position) == null ? false : isSelect.get(position);
        int length = mselectData.size();
        if (!isselect) {
            if (length < 50) {
                Tag tag = getItem(position);
                // A tag without a user id gets the current user's id before it is stored.
                if (StringUtil.isEmpty(tag.getUser_id())) {
                    tag.setUser_id(LangLandApp.instance.getCurrentUser().getUser_id());
                }
                mselectData.add(tag);
                mselectCategoryData.add(getItem(position));
                isSelect.put(position, !isselect);
                notifyItemChanged(position);
                return 1;
            } else {
                Toast.makeText(mContext, R.string.selectTagMaxNum, Toast.LENGTH_SHORT).show();
                return 0;
            }
        } else {
            // Deselection removes every entry with the same id from both lists, so duplicates of
            // one tag all go.
            Iterator<Tag> it = mselectData.iterator();
            while (it.hasNext()) {
                Tag x = it.next();
                if (x.getId() == getItem(position).getId()) {
                    it.remove();
                }
            }
            Iterator<Tag> it1 = mselectCategoryData.iterator();
            while (it1.hasNext()) {
                Tag y = it1.next();
                if (y.getId() == getItem(position).getId()) {
                    it1.remove();
                }
            }
            // The map is flipped after the lists are updated, then the row is rebound so its
            // checkbox matches the map.
            isSelect.put(position, !isselect);
            notifyItemChanged(position);
            return 1;
        }
    }

    /**
     * 内部类  继承自      RecyclerView.ViewHolder
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CheckBox mselectcb;
        public TextView mtagName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mselectcb = (CheckBox) itemView.findViewById(R.id.selectcb);
            mtagName = (TextView) itemView.findViewById(R.id.tagName);

            itemView.setOnClickListener(this);
            mselectcb.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // Passes the position at click time. Because the checkbox listener is replaced on
                // bind, this fires for clicks on the row itself.
                mOnItemClickListener.onItemClick(v, getPosition());
            }
        }
    }


    // 对外提供方法   建立 基于itemView   的监听
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


}
