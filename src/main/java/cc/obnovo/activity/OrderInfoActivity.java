/*
 * Shows one course order passed in as the "order" extra: the other party's name and avatar, the
 * topic image, order number and times, topic languages and price, the total paid, a status label,
 * and the buyer's and seller's evaluations. initData reads the order, and initView2 binds the
 * views, starts loading evaluations through OrderInfoPresenter and fills every other field from
 * the order at once. showEvaluates fills the two comment sections from a list of evaluations it is
 * given. Clicking the party row opens a one-to-one conversation with that user, and clicking the
 * topic image opens the topic.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.datacenter.model.Evaluate;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.presenter.OrderInfoPresenter;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.DateUtil;
import cc.obnovo.utils.FileReadUtil;
import cc.obnovo.utils.ProfileManager;
import cc.obnovo.utils.StringUtil;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 订单详情
 */
public class OrderInfoActivity extends BaseActivity {
    private CircleImageView user_head_pic;
    private TextView mName;
    private TextView mLanguage;
    private TextView mTime;
    /**
     * Profile of the other party in the order, taken from the cache; null when it was not cached
     * yet.
     */
    private User user;
    /**
     * Set in initData; initView2, onClick and showEvaluates all read it, so it must be non-null by
     * then.
     */
    private OrderChat orderChat;

    private TextView orderNumText, createTimeText, startTimeText, endTimeText;
    private TextView statusLabel, amountText, unitText;
    private TextView totalPriceText;
    private ImageView topicImage;

    private LinearLayout buyerCommentLayout;
    private CircleImageView buyerHeadPic;
    private TextView buyerName, buyerCommentText, buyerLevelText, buyerLanguageText, buyerTimeText;

    private LinearLayout sellerCommentLayout;
    private CircleImageView sellerHeadPic;
    private TextView sellerName, sellerCommentText, sellerLevelText, sellerLanguageText, sellerTimeText;

    /**
     * Id of the other party as a string; used to look up the profile and as the conversation peer.
     */
    private String userId;
    private OrderInfoPresenter orderPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_info);
    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    public void initData() {
        orderChat = getIntent().getParcelableExtra("order");
    }

    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.order_info));

        sellerTimeText = (TextView) this.findViewById(R.id.seller_time);
        sellerLanguageText = (TextView) this.findViewById(R.id.seller_language);
        sellerLevelText = (TextView) this.findViewById(R.id.seller_level);
        sellerCommentText = (TextView) this.findViewById(R.id.seller_no_comment);
        sellerName = (TextView) this.findViewById(R.id.seller_name);
        sellerHeadPic = (CircleImageView) this.findViewById(R.id.seller_head_pic);
        sellerCommentLayout = (LinearLayout) this.findViewById(R.id.seller_comment);

        buyerTimeText = (TextView) this.findViewById(R.id.buyer_time);
        buyerLanguageText = (TextView) this.findViewById(R.id.buyer_language);
        buyerLevelText = (TextView) this.findViewById(R.id.buyer_level);
        buyerCommentText = (TextView) this.findViewById(R.id.no_comment);
        buyerName = (TextView) this.findViewById(R.id.buyer_name);
        buyerHeadPic = (CircleImageView) this.findViewById(R.id.buyer_head_pic);
        buyerCommentLayout = (LinearLayout) this.findViewById(R.id.buyer_comment);

        topicImage = (ImageView) this.findViewById(R.id.topic_image);

        // showEvaluates uses only orderChat and the comment views bound above, so those must be
        // bound before the load starts.
        orderPresenter = new OrderInfoPresenter(this);
        orderPresenter.loadEvaluates(orderChat.getOrder_sn());

        totalPriceText = (TextView) this.findViewById(R.id.total_price);
        unitText = (TextView) this.findViewById(R.id.unit);
        amountText = (TextView) this.findViewById(R.id.amount);
        statusLabel = (TextView) this.findViewById(R.id.status_label);
        mName = (TextView) this.findViewById(R.id.name);
        orderNumText = (TextView) this.findViewById(R.id.order_num);
        createTimeText = (TextView) this.findViewById(R.id.create_time);
        startTimeText = (TextView) this.findViewById(R.id.start_time);
        endTimeText = (TextView) this.findViewById(R.id.end_time);
        user_head_pic = (CircleImageView) findViewById(R.id.user_head_pic);
        mLanguage = (TextView) findViewById(R.id.language);
        mTime = (TextView) findViewById(R.id.time);
        findViewById(R.id.linearLayout).setOnClickListener(this);
        topicImage.setOnClickListener(this);
        // User ids are compared as strings, so the numeric buyer id is joined with "". Example:
        // current user "42" and buyer 42 make the seller the other party; any other current user
        // is paired with the buyer.
        if (app.getCurrentUser().getUser_id().equals(orderChat.getBuyer_user_id() + "")) {
            userId = orderChat.getSeller_user_id() + "";
        } else {
            userId = orderChat.getBuyer_user_id() + "";
        }
        // The cache is tried first; on a miss the profile is fetched and the callback fills name
        // and avatar, while a failed fetch leaves them as the layout set them. Glide shows the
        // default head if an avatar fails to load.
        user = ProfileManager.getInstance().getCachedUser(userId);
        if (user != null) {
            mName.setText(user.getFull_name());
            Glide.with(getApplicationContext()).load(user.getAvatar_small())
                    .error(R.mipmap.default_head).into(user_head_pic);
        } else if (user == null) {
            ProfileManager.getInstance().loadUserOrFetch(userId, new DataCallBack<User>() {
                @Override
                public void onError(String message) {

                }

                @Override
                public void onSuccess(User data) {
                    mName.setText(data.getFull_name());
                    Glide.with(getApplicationContext()).load(data.getAvatar_small())
                            .error(R.mipmap.default_head).into(user_head_pic);
                }
            });
        }
        // Show type 1 uses the topic's image and 2 its cover; any other type leaves the image view
        // as laid out.
        if (1 == orderChat.getTopic().getShow_type()) {
            Glide.with(getApplicationContext()).load(orderChat.getTopic().getImage_url())
                    .error(R.mipmap.default_head).into(topicImage);
        } else if (2 == orderChat.getTopic().getShow_type()) {
            Glide.with(getApplicationContext()).load(orderChat.getTopic().getCover_url())
                    .error(R.mipmap.default_head).into(topicImage);
        }
        orderNumText.setText(String.format(getString(R.string.order_num), orderChat.getOrder_sn()));
        createTimeText.setText(String.format(getString(R.string.create_time), orderChat.getCreated_at()));
        // A missing accept or end time prints as an empty value in the formatted line.
        startTimeText.setText(String.format(getString(R.string.start_time), orderChat.getAccept_time() == null ? "" : orderChat.getAccept_time()));
        endTimeText.setText(String.format(getString(R.string.end_time), orderChat.getEnd_time() == null ? "" : orderChat.getEnd_time()));
        String language = "";
        // Language ids are comma separated and their names are joined with " / ". The separator is
        // added before the lookup, so ids "a,b,c" with b unknown give "A /  / C".
        if (!StringUtil.isEmpty(orderChat.getTopic().getLanguage_id())) {
            String[] strings = orderChat.getTopic().getLanguage_id().split(",");
            for (int i = 0; i < strings.length; i++) {
                String id = strings[i];
                if (i > 0) {
                    language += " / ";
                }
                // As in showEvaluates, an id with no entry adds no name.
                LanguageInfo allotLanguage = FileReadUtil.findLanguageById(this, id);
                if (allotLanguage != null) {
                    language += allotLanguage.getFull_name();
                }
            }
        }
        mLanguage.setText(language);
        String moneyStr = "";
        // Pay types 1 and 2 show the topic's currency symbol and amount, type 3 shows the fixed
        // "$0.00", and any other type shows nothing.
        switch (orderChat.getTopic().getPay_type()) {
            case 1:
                moneyStr = UserUtil.getCurrencySymbol(orderChat.getTopic().getCurrency()) + orderChat.getTopic().getAmount();
                break;
            case 2:
                moneyStr = UserUtil.getCurrencySymbol(orderChat.getTopic().getCurrency()) + orderChat.getTopic().getAmount();
                break;
            case 3:
                moneyStr = "$0.00";
                break;
        }
        amountText.setText(moneyStr);
        // The topic's chat time follows the topic price as "/" plus the formatted time, while
        // mTime shows this order's own chat time.
        String unit = DateUtil.formatChatTime(orderChat.getTopic().getChat_time());
        unitText.setText("/" + unit);
        String time = DateUtil.formatChatTime(orderChat.getChat_time());
        mTime.setText(time);
        // Same buyer test as above: the buyer sees the initiative amount and currency, anyone else
        // the passive ones.
        if (LangLandApp.instance.getCurrentUser().getUser_id().equals(orderChat.getBuyer_user_id() + "")) {
            totalPriceText.setText(UserUtil.getCurrencySymbol(orderChat.getCurrency_initative()) + " " + orderChat.getAmount_initative());
        } else {
            totalPriceText.setText(UserUtil.getCurrencySymbol(orderChat.getCurrency_passive()) + " " + orderChat.getAmount_passive());
        }
        // For a finished order, success means pay status 3, or pay type 3 (shown as $0.00 above)
        // with pay status 0 and order status 3; otherwise order status 4, 5 or 6, or pay status 6,
        // shows closed, and any other mix leaves the label as laid out.
        if (1 == orderChat.getFinish_status()) {
            if (3 == orderChat.getPay_status() || ((0 == orderChat.getPay_status()) && (3 == orderChat.getTopic().getPay_type()) && (3 == orderChat.getOrder_status()))) {
                statusLabel.setTextColor(getResources().getColor(R.color.order_success));
                statusLabel.setText(getString(R.string.order_success));
            } else if (4 == orderChat.getOrder_status() || 5 == orderChat.getOrder_status() || (6 == orderChat.getOrder_status()) || 6 == orderChat.getPay_status()) {
                statusLabel.setTextColor(getResources().getColor(R.color.text_80));
                statusLabel.setText(getString(R.string.order_close));
            }
        } else {
            // The next check is a separate if, so order status 1 keeps wait_class because none of
            // the later branches match it.
            if (1 == orderChat.getOrder_status()) {
                statusLabel.setTextColor(getResources().getColor(R.color.text_blue));
                statusLabel.setText(getString(R.string.wait_class));
            }
            // Order status 2 waits for acceptance; status 3 is split by pay status 1, 4 or 5;
            // status 4 or 5 shows wait_class only for pay type 2. Any other mix leaves the label
            // as laid out.
            if (2 == orderChat.getOrder_status()) {
                statusLabel.setTextColor(getResources().getColor(R.color.text_blue));
                statusLabel.setText(getString(R.string.wait_accept));
            } else if (3 == orderChat.getOrder_status() && 1 == orderChat.getPay_status()) {
                statusLabel.setTextColor(getResources().getColor(R.color.text_blue));
                statusLabel.setText(getString(R.string.settlementing));
            } else if (3 == orderChat.getOrder_status() && 4 == orderChat.getPay_status()) {
                statusLabel.setTextColor(getResources().getColor(R.color.text_color4));
                statusLabel.setText(getString(R.string.refunding));
            } else if (3 == orderChat.getOrder_status() && 5 == orderChat.getPay_status()) {
                statusLabel.setTextColor(getResources().getColor(R.color.text_color4));
                statusLabel.setText(getString(R.string.no_refund));
            } else if ((4 == orderChat.getOrder_status() || 5 == orderChat.getOrder_status()) && 2 == orderChat.getTopic().getPay_type()) {
                statusLabel.setTextColor(getResources().getColor(R.color.text_blue));
                statusLabel.setText(getString(R.string.wait_class));
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Only the two registered ids open a screen, both with the slide-right transition; the
        // conversation is one-to-one with userId as peer, and the topic screen gets the order's
        // topic id.
        switch (v.getId()) {
            case R.id.linearLayout:
                intent = new Intent(this, ConversationActivity.class);
                intent.putExtra("conversation_type", "C2C");
                intent.putExtra("peer", userId);
                startIntentSlideRight(intent);
                break;
            case R.id.topic_image:
                intent = new Intent(this, TopicInfoActivity.class);
                intent.putExtra("topic_id", orderChat.getTopic_id());
                startIntentSlideRight(intent);
                break;
        }
    }

    public void showEvaluates(List<Evaluate> evaluates) {
        // A null or empty list changes nothing. Each evaluation whose appraiser id equals the
        // order's buyer id fills the buyer section and every other one fills the seller section,
        // so with two evaluations from the same side the later one wins. Ids go through
        // String.valueOf so values of different types still compare by text.
        if (evaluates != null) {
            if (evaluates.size() > 0) {
                for (int i = 0; i < evaluates.size(); i++) {
                    Evaluate evaluate = evaluates.get(i);
                    if (String.valueOf(evaluate.getAppraiser_user_id()).equals(String.valueOf(orderChat.getBuyer_user_id()))) {
                        buyerCommentLayout.setVisibility(View.VISIBLE);
                        Glide.with(getApplicationContext()).load(evaluate.getAppraiser_profile().getAvatar_original())
                                .error(R.mipmap.default_head).into(buyerHeadPic);
                        buyerName.setText(evaluate.getAppraiser_profile().getFull_name());
                        buyerCommentText.setText(evaluate.getComment());
                        // The buyer's score is shown as a satisfaction word, while the seller's
                        // below is shown as stars.
                        setSatisfactionText(evaluate.getScore(), buyerLevelText);
                        // An unknown language id leaves the language text as it was.
                        LanguageInfo languageInfo = FileReadUtil.findLanguageById(this, evaluate.getLanguage_id());
                        if (languageInfo != null) {
                            buyerLanguageText.setText(languageInfo.getFull_name());
                        }
                        buyerTimeText.setText(evaluate.getCreated_at());
                    } else {
                        sellerCommentLayout.setVisibility(View.VISIBLE);
                        Glide.with(getApplicationContext()).load(evaluate.getAppraiser_profile().getAvatar_original())
                                .error(R.mipmap.default_head).into(sellerHeadPic);
                        sellerName.setText(evaluate.getAppraiser_profile().getFull_name());
                        sellerCommentText.setText(evaluate.getComment());
                        setStarText(evaluate.getScore(), sellerLevelText);
                        LanguageInfo languageInfo = FileReadUtil.findLanguageById(this, evaluate.getLanguage_id());
                        if (languageInfo != null) {
                            sellerLanguageText.setText(languageInfo.getFull_name());
                        }
                        sellerTimeText.setText(evaluate.getCreated_at());
                    }
                }
            }
        }
    }

    /**
     * 设置满意程度
     */
    public void setSatisfactionText(int level, TextView levelText) {
        // Scores 1 to 5 each pick a word from very dissatisfied to very satisfied; any other
        // score, such as 0, leaves the text unchanged.
        switch (level) {
            case 1:
                levelText.setText(R.string.verydissatisfied);
                break;
            case 2:
                levelText.setText(R.string.notsatisfied);
                break;
            case 3:
                levelText.setText(R.string.general);
                break;
            case 4:
                levelText.setText(R.string.satisfaction);
                break;
            case 5:
                levelText.setText(R.string.verysatisfied);
                break;
        }
    }

    /**
     * 设置星星
     */
    public void setStarText(int level, TextView levelText) {
        // Scores 1 to 5 pick the strings star1 to star5; any other score leaves the text
        // unchanged.
        switch (level) {
            case 1:
                levelText.setText(R.string.star1);
                break;
            case 2:
                levelText.setText(R.string.star2);
                break;
            case 3:
                levelText.setText(R.string.star3);
                break;
            case 4:
                levelText.setText(R.string.star4);
                break;
            case 5:
                levelText.setText(R.string.star5);
                break;
        }
    }
}
