/*
 * Flattens a mixed list of topics, index-mode entries and advertisements into ListView rows. Each
 * topic, stored bare or wrapped in a TopicRecommand, spans three rows (user info, topic body,
 * other info), index-mode and advertisement entries take one row each, and any other element takes
 * none. getCount and getItem walk the list with the same counting rules, and getItem leaves the
 * matched element's end row in the shared index field, which getItemViewType reads straight
 * afterwards to tell which of a topic's three rows is wanted. Topic rows are bound through
 * TopicView holders that call back into this adapter, which tracks nowPlayTopic, the topic last
 * operated on for sharing, and removals, while onScroll calls stop() once nowPlayTopic leaves the
 * visible rows.
 */
package cc.obnovo.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.WebActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.TopicView;
import cc.obnovo.datacenter.model.Advertisement;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.IndexMode;
import cc.obnovo.datacenter.model.Share;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.TopicRecommand;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.fragment.ChannelFragment;
import cc.obnovo.im.model.TopicMessageElement;
import cc.obnovo.utils.MessageManager;
import cc.obnovo.utils.SharedPreferencesUtil;
import cc.obnovo.utils.StringUtil;

import com.bumptech.glide.Glide;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 每个话题占三行：TYPE_USER_INFO, TYPE_TOPIC_INFO, TYPE_OTHER_INFO
 */
public class TopicAdapter extends BaseAdapter implements TopicView.TopicViewOperListener {
    /**
     * Row view types; the values must stay distinct and within 0 to getViewTypeCount() - 1,
     * because ListView uses them as indexes into its recycling buckets.
     */
    private static final int TYPE_USER_INFO = 0;
    private static final int TYPE_TOPIC_INFO = 1;
    private static final int TYPE_OTHER_INFO = 2;
    private static final int TYPE_ADV = 3;
    private static final int TYPE_INDEX_MODE = 4;
    private static final int TYPE_EMPTY = 5;

    private BaseActivity context;
    private LayoutInflater inflater;
    /**
     * The constructors assign the caller's list to this field, so the initial empty list is
     * replaced and hideIndex and removeData change the caller's list itself.
     */
    private List<Parcelable> data = new ArrayList<>();
    private ChannelFragment fragment;
    /**
     * Optional view shown for the empty-state row in place of a freshly inflated blank page; it is
     * only used when that row is first built, not when a recycled view is handed back.
     */
    private View empView;

    /**
     * The topic last reported through player() and the TopicView that reported it; stop() clears
     * both together.
     */
    private Topic nowPlayTopic;
    /**
     * Topic recorded by nowOperView and read by sendTopicMessage; it stays set until another call
     * replaces it.
     */
    private Topic operTopic;
    private TopicView topicView;

    /**
     * Handed to every topic row holder on each bind, so a change through setCancelCollect reaches
     * each row the next time it is bound.
     */
    private boolean cancelCollect = false;

    public void setEmpView(View empView) {
        this.empView = empView;
    }

    /**
     * Leaves fragment null, and that null is passed to every TopicView this adapter creates.
     */
    public TopicAdapter(BaseActivity context, List<Parcelable> data) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public TopicAdapter(ChannelFragment fragment, BaseActivity context, List<Parcelable> data) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // Uses the same weights as getItem: three rows per topic, one per index mode or
        // advertisement, none otherwise. The two must stay in step or getItem returns null for
        // counted rows. Example: [Topic, Advertisement, TopicRecommand] gives 3 + 1 + 3 = 7 rows.
        int count = 0;

        if (data.size() > 0) {
            for (Parcelable p : data) {
                if (p instanceof TopicRecommand) {
                    // A recommendation counts as the topic it wraps.
                    p = ((TopicRecommand) p).getTopic();
                }
                if (p instanceof Topic) {
                    count += 3;
                } else if (p instanceof IndexMode) {
                    count++;
                } else if (p instanceof Advertisement) {
                    count++;
                }
            }
        }
        return count;
    }

    // 行号上界，由getItem更新，getItemViewType据此计算行类型
    int index = 0;

    /**
     * Adds each element's row count to index until position falls below it, so index ends as the
     * first row after the matched element. Example: for [Advertisement, Topic] and position 2, the
     * advertisement makes index 1, the topic makes it 4, and 2 < 4 returns the topic with index 4.
     * A TopicRecommand entry comes back as its inner Topic, because the loop variable has been
     * replaced by then. Out-of-range positions return null, and with an empty list index keeps its
     * old value.
     */
    @Override
    public Parcelable getItem(int position) {
        if (data.size() > 0) {
            // Reset on every call, because getItemViewType reads the value this call leaves
            // behind.
            index = 0;

            for (Parcelable p : data) {
                if (p instanceof TopicRecommand) {
                    p = ((TopicRecommand) p).getTopic();
                }

                if (p instanceof Topic) {
                    index += 3;
                } else if (p instanceof IndexMode) {
                    index++;
                } else if (p instanceof Advertisement) {
                    index++;
                }

                if (position < index) {
                    return p;
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Six types, one for each constant from TYPE_USER_INFO to TYPE_EMPTY.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Must run just before index is read, since this call sets index to the end row of the
        // element at position.
        Parcelable p = getItem(position);
        if (p instanceof TopicRecommand) {
            p = ((TopicRecommand) p).getTopic();
        }
        if (p instanceof Topic) {
            // index - position is 3, 2 or 1 for a topic's first, second and third row. With the
            // earlier example, position 2 gives 4 - 2 = 2, which is the topic body row.
            switch (index - position) {
                case 3:
                    return TYPE_USER_INFO;
                case 2:
                    return TYPE_TOPIC_INFO;
                case 1:
                    return TYPE_OTHER_INFO;
            }
        }else if (p instanceof IndexMode) {
            // An index-mode entry whose info type is "no_data" is drawn as the empty-state row
            // instead.
            return "no_data".equals(((IndexMode) p).getInfoType()) ? TYPE_EMPTY : TYPE_INDEX_MODE;
        }else if (p instanceof Advertisement) {
            return TYPE_ADV;
        }
        // Fallback for positions getItem cannot resolve, where it returns null.
        return TYPE_USER_INFO;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            TopicView topicViewHolder = null;
            AdvViewHolder advViewHolder = null;
            final Parcelable p = getItem(position);
            TopicRecommand topicRecommand = null;
            // Shadows the data field; it holds the element this row shows.
            Object data = null;
            if (p instanceof TopicRecommand) {
                topicRecommand = (TopicRecommand) p;
                data = topicRecommand.getTopic();
            } else {
                data = p;
            }
            int type = getItemViewType(position);

            // A new row is inflated for its type and its holder is stored as the tag. Later,
            // ListView hands back only views of the same type for a position, so the tag can be
            // cast below.
            if (convertView == null) {
                switch (type) {
                    case TYPE_USER_INFO:
                        convertView = inflater.inflate(R.layout.user_info, null);
                        // Each topic row gets its own TopicView holder, with this adapter as its
                        // listener for the operate, player, remove and refresh callbacks.
                        topicViewHolder = new TopicView(context, fragment);
                        topicViewHolder.initUserInfo(convertView);
                        topicViewHolder.setTopicViewOperListener(this);
                        convertView.setTag(topicViewHolder);
                        break;
                    case TYPE_TOPIC_INFO:
                        convertView = inflater.inflate(R.layout.topic_info, null);
                        topicViewHolder = new TopicView(context, fragment);
                        topicViewHolder.initTopicInfo(convertView);
                        topicViewHolder.setTopicViewOperListener(this);
                        convertView.setTag(topicViewHolder);
                        break;
                    case TYPE_OTHER_INFO:
                        convertView = inflater.inflate(R.layout.other_info, null);
                        topicViewHolder = new TopicView(context, fragment);
                        topicViewHolder.initOtherInfo(convertView);
                        topicViewHolder.setTopicViewOperListener(this);
                        convertView.setTag(topicViewHolder);
                        break;
                    case TYPE_ADV:
                        convertView = inflater.inflate(R.layout.dvertisement_item, null);
                        advViewHolder = new AdvViewHolder();
                        advViewHolder.iv = (ImageView) convertView.findViewById(R.id.adv_img);
                        // Makes the image half as tall as the screen is wide, a 2:1 box; on a
                        // 1080-pixel-wide screen the height is 540.
                        advViewHolder.iv.getLayoutParams().height = context.getLangLandApp().getScreenWidth() / 2;
                        convertView.setTag(advViewHolder);
                        break;
                    case TYPE_INDEX_MODE:
                        // Index-mode rows keep no holder. Their two click handlers are attached
                        // once here: one hides the index and one opens the feedback page in
                        // WebActivity.
                        convertView = inflater.inflate(R.layout.first_index, null);
                        convertView.findViewById(R.id.hide_index).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideIndex();
                            }
                        });
                        convertView.findViewById(R.id.langland).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, WebActivity.class);
                                intent.putExtra("url", HttpConstants.FEEDBACK_INDEX_URL);
                                context.startIntentSlideRight(intent);
                            }
                        });
                        break;
                    case TYPE_EMPTY:
                        // Uses empView when one was supplied, otherwise inflates the blank page
                        // layout.
                        if (empView == null) {
                            convertView = inflater.inflate(R.layout.list_blank_page, null);
                        } else {
                            convertView = empView;
                        }
                        break;
                }
            } else {
                // Recycled rows only need their holder back. Index-mode and empty rows have no tag
                // and keep the content and listeners set when they were inflated.
                switch (type) {
                    case TYPE_USER_INFO:
                        topicViewHolder = (TopicView) convertView.getTag();
                        break;
                    case TYPE_TOPIC_INFO:
                        topicViewHolder = (TopicView) convertView.getTag();
                        break;
                    case TYPE_OTHER_INFO:
                        topicViewHolder = (TopicView) convertView.getTag();
                        break;
                    case TYPE_ADV:
                        advViewHolder = (AdvViewHolder) convertView.getTag();
                        break;
                    case TYPE_INDEX_MODE:
                        break;
                }
            }

            // Binding runs for both new and recycled rows, so every reused holder is given this
            // row's topic or advertisement.
            switch (type) {
                case TYPE_USER_INFO:
                    final Topic topic0 = (Topic) data;
                    topicViewHolder.setCancelCollect(cancelCollect);
                    topicViewHolder.setT(topic0);
                    topicViewHolder.setTopicRecommand(topicRecommand);
                    topicViewHolder.updateUserInfo();
                    break;
                case TYPE_TOPIC_INFO:
                    final Topic topic1 = (Topic) data;
                    topicViewHolder.setCancelCollect(cancelCollect);
                    // The recycled holder is stopped before it is given the new topic.
                    topicViewHolder.stop();
                    topicViewHolder.setT(topic1);
                    topicViewHolder.setTopicRecommand(topicRecommand);
                    topicViewHolder.updateTopicInfo();
                    break;
                case TYPE_OTHER_INFO:
                    final Topic topic2 = (Topic) data;
                    topicViewHolder.setCancelCollect(cancelCollect);
                    topicViewHolder.setT(topic2);
                    topicViewHolder.setTopicRecommand(topicRecommand);
                    topicViewHolder.updateOtherInfo();
                    break;
                case TYPE_ADV:
                    final Advertisement advertisement = (Advertisement) data;
                    // Resets to the placeholder first, so a recycled row does not show the
                    // previous advertisement while Glide loads the new image.
                    advViewHolder.iv.setImageResource(R.drawable.black_bg);
                    Glide.with(context).load(advertisement.getAdvertisement_original()).centerCrop().into(advViewHolder.iv);
                    // The listener is replaced on every bind, so a click opens this row's
                    // advertisement and not the one the view showed before.
                    advViewHolder.iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, WebActivity.class);
                            // Share data for the web page: data type 6, the link as share URL, the
                            // advertisement image, and the intro as text, or a default prompt when
                            // the intro is empty.
                            Share share = new Share();
                            share.setTitle("");
                            share.setData_type(6);
                            share.setShare_url(advertisement.getLink_url());
                            share.setImagePath(advertisement.getAdvertisement_original());
                            if(StringUtil.isEmpty(advertisement.getIntro())){
                                share.setContent(context.getString(R.string.click_me));
                            }else{
                                share.setContent(advertisement.getIntro());
                            }
                            intent.putExtra("url", advertisement.getLink_url());
                            intent.putExtra("share_data", share);
                            intent.putExtra("url_share",true);
                            context.startIntentSlideRight(intent);
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            // The exception is logged and convertView is returned as it stands, which may be a
            // partly bound row.
            Timber.e(e, "TopicAdapter");
        }
        return convertView;
    }

    /**
     * Records in shared preferences that the index was dismissed, then removes the list element at
     * position 1, which is expected to be the index-mode entry, and refreshes the list.
     */
    private void hideIndex() {
        SharedPreferencesUtil.putString(context, "index_show", "1");
        data.remove(1);
        notifyDataSetChanged();
    }

    /**
     * Holder for the single image of an advertisement row.
     */
    public class AdvViewHolder {
        public ImageView iv;
    }

    /**
     * marginTop is the header count, so subtracting it turns list positions into adapter rows.
     * Example: firstVisibleItem 5, visibleItemCount 4 and marginTop 1 scan rows 4 through 8. Rows
     * outside the data come back from getItem as null. If no scanned row resolves to nowPlayTopic,
     * stop() is called.
     */
    public void onScroll(int firstVisibleItem, int visibleItemCount, int marginTop) {
        Log.i("onScroll", "firstVisibleItem = " + firstVisibleItem + " visibleItemCount= " + visibleItemCount
                + " =headSize " + marginTop);
        if (nowPlayTopic != null) {
            boolean isOut = true;
            Parcelable p = null;
            for (int i = firstVisibleItem - marginTop; i <= firstVisibleItem + visibleItemCount - marginTop; i++) {
                p = getItem(i);
                if (p instanceof TopicRecommand) {
                    TopicRecommand topicRecommand = (TopicRecommand) p;
                    if (nowPlayTopic.equals(topicRecommand.getTopic())) {
                        isOut = false;
                        break;
                    }
                } else {
                    if (nowPlayTopic.equals(p)) {
                        isOut = false;
                        break;
                    }
                }
                // Reset after each row that does not match; only a break leaves isOut false.
                isOut = true;
            }
            if (isOut) {
                stop();
            }
        }
    }

    /**
     * Does nothing unless a TopicView has been registered through player(). Otherwise it stops
     * that view and forgets both the view and its topic.
     */
    public void stop() {
        if (topicView != null) {
            topicView.stop();
            nowPlayTopic = null;
            topicView = null;
        }
    }

    /**
     * Sends the topic recorded by nowOperView as a custom message. For shareType "group", p must
     * be a Group and the conversation is keyed by its id as a string. For "friend", p must be a
     * User and a one-to-one conversation uses its user id. Nothing happens when no topic has been
     * recorded.
     */
    public void sendTopicMessage(String shareType, Parcelable p) {
        if (operTopic != null) {
            String content = operTopic.getContent();
            int id = operTopic.getId();
            int type = operTopic.getShow_type();
            String imageResource = operTopic.getImage_url();
            String cover_url = operTopic.getCover_url();
            TIMConversation timConversation = null;
            if ("group".equals(shareType)) {
                Group group = (Group) p;
                timConversation = TIMManager
                        .getInstance().
                                getConversation(TIMConversationType.Group, group.getId() + "");
            } else if ("friend".equals(shareType)) {
                User user = (User) p;
                timConversation = TIMManager
                        .getInstance().
                                getConversation(TIMConversationType.C2C, user.getUser_id());
            }
            MessageManager.getInstance().sendMessage
                    (
                            timConversation,
                            TopicMessageElement
                                    .buildCustomElem(id, type, content, imageResource, cover_url),
                            null
                    );
            // The success toast is shown as soon as the sendMessage call returns.
            Toast.makeText(context, context.getString(R.string.share_success), Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void nowOperView(Topic t) {
        this.operTopic = t;
    }

    /**
     * Keeps one registered view at a time: any earlier view is stopped before the new topic and
     * view are recorded.
     */
    @Override
    public void player(Topic topic, TopicView topicView) {
        if (this.topicView != null) {
            stop();
        }
        this.nowPlayTopic = topic;
        this.topicView = topicView;
    }

    /**
     * Calls stop() first when the removed topic is nowPlayTopic, so its view does not stay
     * registered after the row is gone.
     */
    @Override
    public void removeData(Topic t) {
        if (nowPlayTopic != null && nowPlayTopic.equals(t)) {
            stop();
        }
        data.remove(t);
        notifyDataSetChanged();
    }

    @Override
    public void updateView() {
        notifyDataSetChanged();
    }

    public void setCancelCollect(boolean cancelCollect) {
        this.cancelCollect = cancelCollect;
    }
}
