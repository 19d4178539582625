/*
 * Feeds a RecyclerView with evaluation rows showing avatar, name, comment, language, score text
 * and time, plus an optional footer row after them. getItemCount and getItemViewType agree that
 * the footer, when shown, takes the last position, and onCreateViewHolder builds the holder that
 * matches the type. Row taps reach the listener set through setOnItemClickListener, along with the
 * tapped position. setmData swaps the list and redraws, while setShowFooter only changes the flag.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.datacenter.model.Evaluate;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.utils.DateUtil;
import cc.obnovo.utils.FileReadUtil;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EveluateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Evaluate> mData;
    /**
     * Null until set; taps are ignored while it stays null.
     */
    private OnItemClickListener mOnItemClickListener;

    //最底部viewr的type值
    private static final int TYPE_FOOTER = 1;
    //普通item的Type
    private static final int TYPE_ITEM = 0;
    //是否显示Footer
    private boolean mShowFooter = true;

    /**
     * item点击
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);

        }

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //头像
        public CircleImageView mAvatar;
        //姓名
        public TextView mName;
        //评论内容
        public TextView mContent;
        //课程评分
        public TextView mScore;
        //学习language
        public TextView mLanguage;
        //create_time
        public TextView mTime;


        public ItemViewHolder(View itemView) {
            super(itemView);
            mAvatar = (CircleImageView) itemView.findViewById(R.id.avatar);
            mName = (TextView) itemView.findViewById(R.id.name);
            mScore = (TextView) itemView.findViewById(R.id.score);
            mLanguage = (TextView) itemView.findViewById(R.id.language);
            mTime = (TextView) itemView.findViewById(R.id.time);
            mContent = (TextView) itemView.findViewById(R.id.content);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getPosition gives this holder's adapter position at the moment of the tap.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    public EveluateAdapter(Context context) {
        mContext = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any view type other than TYPE_ITEM gets a footer holder.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluate, parent, false);
            holder = new ItemViewHolder(v);

        } else {
            // The footer is inflated without a parent, so it is given full-width layout params
            // here.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, null);
            //设置footerview占满一行
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new FooterViewHolder(v);
        }
        return holder;

    }


    @Override
    public int getItemViewType(int position) {
        // With 10 evaluations and the footer shown, the count is 11, so position 10 is the footer
        // and positions 0 to 9 are items.
        if (!mShowFooter) {
            return TYPE_ITEM;
        }
        //最后一个item设置为footerView
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Footer holders stay as inflated; only item holders are bound.
        if (holder instanceof ItemViewHolder) {
            Evaluate  info = mData.get(position);
            if(info != null){
                User user = info.getAppraiser_profile();
                // 加载人物头像
                Glide.with(mContext)
                        .load(user.getAvatar_original())
                        .error(R.mipmap.default_head)
                        .into(((ItemViewHolder) holder).mAvatar);
                ((ItemViewHolder) holder).mName.setText(user.getFull_name());
                ((ItemViewHolder) holder).mContent.setText(info.getComment());
                // 查看该评论所对应的language是哪个
                LanguageInfo languageInfo = FileReadUtil.findLanguageById(mContext,
                        info.getLanguage_id());
                // Unknown language ids clear the text in a recycled view.
                if(languageInfo != null){
                    ((ItemViewHolder) holder).mLanguage.setText(languageInfo.getFull_name());
                } else {
                    ((ItemViewHolder) holder).mLanguage.setText("");
                }
                // 设置评论分数
                int score = info.getScore();
                // Scores 1 to 5 map to five rating strings; any other score leaves the text the
                // view already had.
                switch (score){
                    case 1:
                        ((ItemViewHolder) holder).mScore.setText(R.string.verydissatisfied);
                        break;
                    case 2:
                        ((ItemViewHolder) holder).mScore.setText(R.string.notsatisfied);
                        break;
                    case 3:
                        ((ItemViewHolder) holder).mScore.setText(R.string.general);
                        break;
                    case 4:
                        ((ItemViewHolder) holder).mScore.setText(R.string.satisfaction);
                        break;
                    case 5:
                        ((ItemViewHolder) holder).mScore.setText(R.string.verysatisfied);
                        break;
                }
                // 设置评论时间
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // created_at must match yyyy-MM-dd HH:mm:ss; a value that fails to parse is
                // printed, and the time text is left unchanged.
                Date date;
                try {
                    date = sdf.parse(info.getCreated_at());
                    ((ItemViewHolder) holder).mTime.setText(DateUtil
                            .formatTimestamp(date.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        // The footer adds one to the count, so a null list with the footer on still yields one
        // row.
        int begin = mShowFooter ? 1 : 0;
        if (mData != null) {
            return begin + mData.size();
        }
        return begin;
    }

    public Evaluate getItem(int position){
        // The footer position has no entry in the list.
        return  mData == null ? null : mData.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    public void setShowFooter(boolean showFooter) {
        // Only the flag changes here; the caller must refresh the adapter for the footer to appear
        // or disappear.
        this.mShowFooter = showFooter;
    }

    public boolean isShowFooter() {
        return this.mShowFooter;
    }

    public void setmData(List<Evaluate> mData) {
        // Replaces the list reference and redraws every row.
        this.mData = mData;
        notifyDataSetChanged();
    }


    public List<Evaluate> getmData() {
        return mData;
    }
}
