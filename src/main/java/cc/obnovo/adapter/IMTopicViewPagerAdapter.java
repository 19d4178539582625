/*
 * Builds one pager page per Topic from the list passed to the constructor, which is held by
 * reference, so setTopics and the caller share one list. instantiateItem inflates a page, picks
 * the avatar source from show_type and the price line and button label from pay_type, and wires
 * the button to the delegate. The page view itself is the pager key: isViewFromObject compares by
 * identity and destroyItem removes that view. Every page reports the same indicator icon.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.im.model.ConversationDelegate;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.DateUtil;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class IMTopicViewPagerAdapter extends PagerAdapter implements IconPagerAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ConversationDelegate mDelegate;
    private List<Topic> mTopics;

    public IMTopicViewPagerAdapter(Context context, List<Topic> topics, ConversationDelegate delegate) {
        mContext = context;
        mTopics = topics;
        mLayoutInflater = LayoutInflater.from(mContext);
        mDelegate = delegate;
    }

    /**
     * Clears and refills the held list in place, so the held list itself must not be passed in, or
     * clear empties it before addAll. A null argument leaves zero pages. getItemPosition is not
     * overridden, so the pager's default treats pages it has already built as unchanged, and this
     * call mainly changes the count.
     */
    public void setTopics(List<Topic> topics) {
        mTopics.clear();
        if (topics != null) {
            mTopics.addAll(topics);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.icon_page_indicator;
    }

    @Override
    public int getCount() {
        return mTopics.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final Topic topic = mTopics.get(position);
        String language_id = topic.getLanguage_id();
        int show_type = topic.getShow_type();
        int pay_type = topic.getPay_type();
        String chatTime = DateUtil.formatChatTime(topic.getChat_time());
        String currency_symbol;
        View view = mLayoutInflater.inflate(R.layout.im_topic_page_item, container, false);
        ImageView topic_avatar = (ImageView)view.findViewById(R.id.topic_avatar);
        // show_type 1 loads image_url and 2 loads cover_url through Glide, with default_head shown
        // until the load ends; any other value shows only default_head.
        switch (show_type) {
            case 1:
                Glide.with(mContext).load(topic.getImage_url()).placeholder(R.mipmap.default_head).into(topic_avatar);
                break;
            case 2:
                Glide.with(mContext).load(topic.getCover_url()).placeholder(R.mipmap.default_head).into(topic_avatar);
                break;
            default:
                topic_avatar.setImageResource(R.mipmap.default_head);
                break;
        }
        TextView topic_language = (TextView)view.findViewById(R.id.topic_language);
        topic_language.setText(AndroidUtilities.getFullNameList(language_id));
        TextView topic_price = (TextView)view.findViewById(R.id.topic_price);
        Button topic_buy = (Button)view.findViewById(R.id.topic_buy);
        // The price text is the currency symbol, the amount, a slash and the formatted chat time,
        // passed into a format string: symbol "$", amount 5 and time T give "$5/T". Values other
        // than 1, 2 or 3 leave the price and button texts as inflated.
        switch (pay_type) {
            case 1:
                currency_symbol = UserUtil.getCurrencySymbol(topic.getCurrency());
                topic_price.setText(mContext.getString(R.string.im_topic_get, new StringBuilder(currency_symbol).append(topic.getAmount()).append("/").append(chatTime).toString()));
                topic_buy.setText(mContext.getString(R.string.apply_reward));
                break;
            case 2:
                currency_symbol = UserUtil.getCurrencySymbol(topic.getCurrency());
                topic_price.setText(mContext.getString(R.string.im_topic_pay, new StringBuilder(currency_symbol).append(topic.getAmount()).append("/").append(chatTime).toString()));
                topic_buy.setText(mContext.getString(R.string.pay));
                break;
            case 3:
                topic_price.setText(R.string.im_topic_free);
                topic_buy.setText(mContext.getString(R.string.topic_invitation));
                break;
        }
        // The button opens the invitation for this topic whatever pay_type is; topic is captured
        // final so each page keeps its own.
        topic_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.openInvitation(3, "topic", topic);
            }
        });
        // The pager expects instantiateItem to attach the view it returns, so the page is added
        // here.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
