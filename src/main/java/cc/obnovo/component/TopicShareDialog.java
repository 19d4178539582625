/*
 * Shows a full-screen panel of share channels and, after a topic is published, shares it to each
 * chosen channel in turn through ShareSDK or the MeiPai helper. publishSuccess builds a Share from
 * the Topic, reorders the chosen channel list and deletes local media files, then parses the
 * channel codes into shareList and starts share() after 200 ms. share() always works on the head
 * of shareList: it fills ShareParams, lets a per-platform method write the title and text, and
 * starts the SDK share. The SDK callbacks post to the handler, which removes that code and calls
 * share() again. Once the list is empty, the host activity set through setActivity is closed.
 */
package cc.obnovo.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cc.obnovo.R;
import cc.obnovo.activity.ReleaseModeActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.TopicShareAdpter;
import cc.obnovo.app.CrashData;
import cc.obnovo.common.Constants;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.Share;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.upload.UploadModel;
import cc.obnovo.utils.FileUtils;
import cc.obnovo.utils.MeiPaiShare;
import cc.obnovo.utils.StringUtil;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renvozo.meipaimv.sdk.openapi.IMeipaiAPIEventHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Topic分享 弹出框
 */
@SuppressLint("ValidFragment")
public class TopicShareDialog extends DialogFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, PlatformActionListener {
    /**
     * Supplies the strings and the MeiPai setup. onStart sets it to the host activity, and
     * publishSuccess replaces it with the activity passed in.
     */
    private Activity context;
    /**
     * Created in onCreateView, so getSelectModes works only after the view exists.
     */
    private TopicShareAdpter adpter;
    private MeiPaiShare meipaiShare;
    private IMeipaiAPIEventHandler meipaiAPIEventHandler;

    /**
     * Content of the current share. The per-platform text methods switch on its data type and cast
     * its share data to match.
     */
    private Share share;
    /**
     * Channel codes still to share, head first. share() works on the head, and the handler removes
     * it when that channel reports back.
     */
    private List<Integer> shareList;
    /**
     * Gives the chosen channel codes, the MeiPai image or video path, and the media files that
     * formatSelectMd deletes.
     */
    private UploadModel uploadModel;

    /**
     * Code of the channel being shared now. It is boxed, so the handler's remove call matches by
     * value rather than by index.
     */
    private Integer mode;
    /**
     * Host screen. When set, it receives publishTopic from the publish button and closeActivity
     * once the queue is empty.
     */
    private ReleaseModeActivity activity;

    public TopicShareDialog() {
        super();
    }

    @Override
    public void onStart() {
        super.onStart();
        context = getActivity();
    }

    // 获取选中的分享模式
    public List<Constants.ShareMode> getSelectModes() {
        // Delegates to the adapter from onCreateView, so calling this before the view is created
        // fails on a null adapter.
        return adpter.getSelectMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style must be set here, before the dialog is built, to take effect.
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
        // Set up here so that onCreateView can query it. share() re-creates it only if it is null.
        meipaiShare = new MeiPaiShare(getActivity());
        meipaiShare.init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Queried before inflation and passed to the adapter, which builds the grid entries with
        // it.
        boolean supportedType = meipaiShare.isSupportedType(true);

        View view = inflater.inflate(R.layout.topic_share_popupwindow,
                container);

        MyGridView gridView = (MyGridView) view.findViewById(R.id.shareGridView);
        View publishView = view.findViewById(R.id.publish);
        publishView.setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        adpter = new TopicShareAdpter(getActivity(), this, supportedType);
        gridView.setAdapter(adpter);
        gridView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Publish reaches the host only if setActivity was called. Either button then dismisses
        // the dialog.
        switch (v.getId()) {
            case R.id.publish:
                if (activity != null) {
                    activity.publishTopic();
                }
                break;
            case R.id.cancel: // 取消
                break;
            default:
                break;
        }

        // Dismissing is skipped unless the dialog is showing and resumed, because dismiss() after
        // the fragment state is saved throws.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            this.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }


    /**
     * 发布成功
     */
    public void publishSuccess(final BaseActivity context, final Topic topic, UploadModel uploadModel) {
        // Called after publishing succeeds. The context given here replaces the one from onStart,
        // so the share texts take their strings from this activity.
        this.context = context;
        // 分享到微信\微博\第三方\Faceboook\Twitter
        Share share = new Share();
        // Show type 1 shares the topic image; any other show type shares its cover.
        if (1 == topic.getShow_type()) {
            share.setImagePath(topic.getImage_url());
        } else {
            share.setImagePath(topic.getCover_url());
        }
        share.setShare_url(HttpConstants.WEB_TOPIC_URL + "/" + topic.getId());

        share.setTitle(context.getResources().getString(R.string.topic));
        share.setContent(context.getResources().getString(R.string.topic_share));

        // Maps pay type to the data type that the text methods switch on: 1 gives 4, 2 gives 3, 3
        // gives 2. Any other pay type leaves the data type as Share sets it.
        if (1 == topic.getPay_type()) {
            share.setData_type(4);
        } else if (2 == topic.getPay_type()) {
            share.setData_type(3);
        } else if (3 == topic.getPay_type()) {
            share.setData_type(2);
        }

        // Text branches 2 to 4 cast this back to Topic.
        share.setShareData(topic);
        setShare(share);
        setUploadModel(uploadModel);
        // 格式化选择的分享渠道
        formatSelectMd();

        shareList = new ArrayList<Integer>();
        // The chosen channel codes as strings. Each is trimmed and parsed. A non-numeric entry
        // throws NumberFormatException out of publishSuccess, and a null list throws before any
        // sharing starts.
        for (String tmMode : uploadModel.getShare_modes()) {
            shareList.add(Integer.valueOf(tmMode.trim()));
        }

        // share() runs on the handler's looper after 200 ms instead of inline. The same handler
        // later drives the rest of the chain.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                share();
            }
        }, 200L);
    }


    /**
     * Deletes f recursively, sparing the file whose absolute path equals filter and any directory
     * whose path occurs inside filter. For example, with filter /a/b/c/v.mp4 and f = /a/b: the
     * file v.mp4 stays, other files go, /a/b/c and /a/b stay because their paths are substrings of
     * filter, and a sibling /a/b/d is emptied and removed. Exceptions, including a null f, are
     * printed and swallowed.
     */
    public void delete(File f, String filter) {
        try {
            if (f.isFile() && !filter.equals(f.getAbsolutePath())) {
                f.delete();
                return;
            } else if (f.isDirectory()) {
                File[] files = f.listFiles();
                // An empty directory, or one that cannot be listed (null), is deleted at once.
                if (files == null || files.length == 0) {
                    f.delete();
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    delete(files[i], filter);
                }

                // File.delete removes only empty directories, so this runs after the children are
                // gone. The contains check keeps every ancestor of the filter path.
                if (!filter.contains(f.getAbsolutePath())) {
                    f.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 分享的handler：当前渠道结束后继续下一个
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Because mode is an Integer, this calls List.remove(Object): it removes the first
                // entry equal to the code, not the entry at that index.
                shareList.remove(TopicShareDialog.this.mode);
                share();
            } catch (Exception e) {

            }
        }
    };

    /**
     * 分享
     */
    private void share() {
        try {
            // 美拍初始化
            if (meipaiShare == null) {
                if (shareList != null
                        && shareList
                        .contains(Constants.ShareMode.MeiPai.getValue())) {
                    meipaiShare = new MeiPaiShare(context);
                    meipaiShare.init();
                }
            }

            // 还有待分享的渠道
            if (shareList != null && shareList.size() > 0) {
                Platform platform = null;
                // The head is read, not removed. It stays queued until the handler removes it
                // after the platform reports back.
                mode = shareList.get(0);
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                // 设置分享标题
                sp.setTitle(share.getTitle());
                // Falls back to a fixed title when the Share has none.
                if (StringUtil.isEmpty(sp.getTitle())) {
                    sp.setTitle("SHAREAPP");
                }
                // 设置分享的描述信息
                sp.setText(share.getContent());
                // 分享网络链接
                sp.setUrl(share.getShare_url());
                // 设置待分享的图片
                if (share.getImagePaths() != null) {
                    sp.setImageArray(share.getImagePaths());
                } else if (!StringUtil.isEmpty(share.getFilePath())) {
                    sp.setImagePath(share.getFilePath());
                } else if (!StringUtil.isEmpty(share.getImagePath())) {
                    sp.setImageUrl(share.getImagePath());
                } else {// 如果未包含图片，则分享圖標
                    sp.setImagePath(new File(CrashData.crashLogFile + "/langland_icon.png").getPath());
                }
                // For codes 6 to 9 and unlisted codes, no platform is chosen and no message is
                // posted here.
                switch (mode) {
                    case 0:// 微博
                        // Weibo gets an empty URL; sinaWeibo puts the link into the text instead.
                        sp.setUrl("");
                        platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                        sinaWeibo(sp);
                        break;
                    case 1:// 朋友
                        // A non-zero share type switches WeChat from a web-page card to an image
                        // share; WeChat Moments below does the same.
                        if (share.getShareType() != 0) {
                            sp.setShareType(Platform.SHARE_IMAGE);
                        }
                        platform = ShareSDK.getPlatform(Wechat.NAME);
                        wechat(sp);
                        break;
                    case 2:// 朋友圈
                        if (share.getShareType() != 0) {
                            sp.setShareType(Platform.SHARE_IMAGE);
                        }
                        wechatMoments(sp);
                        platform = ShareSDK.getPlatform(WechatMoments.NAME);
                        break;
                    case 3:// QQ
                        // QQ receives the link as the title URL as well as the plain URL.
                        sp.setTitleUrl(share.getShare_url());
                        qq(sp);
                        platform = ShareSDK.getPlatform(QQ.NAME);
                        break;
                    case 4:// Facebook
                        facebook(sp);
                        platform = ShareSDK.getPlatform(Facebook.NAME);
                        break;
                    case 5:// Twitter
                        twitter(sp);
                        platform = ShareSDK.getPlatform(Twitter.NAME);
                        break;
                    case 6:
                        break;
                    case 7:
                        break;
                    case 8:
                        break;
                    case 9:
                        break;
                    case 10:// Instagram
                        // Instagram gets only the common params, with no text builder.
                        platform = ShareSDK.getPlatform(Instagram.NAME);
                        break;
                    case 11: // QZone
                        sp.setTitleUrl(share.getShare_url());
                        // QZone uses the title URL and site fields; the plain URL is cleared.
                        sp.setUrl(null);
                        sp.setSite(context.getString(R.string.app_name));
                        sp.setSiteUrl("http://www.shareapp.example");
                        qZone(sp);
                        platform = ShareSDK.getPlatform(QZone.NAME);
                        break;
                    case 12: // 分享至美拍
                        // MeiPai shares the upload's video when there is one, and otherwise its
                        // image.
                        if (uploadModel.getVideo_url() == null) {
                            meipaiShare.shareImage(uploadModel.getImage_url());
                        } else {
                            meipaiShare.shareVideo(uploadModel.getVideo_url());
                        }

                        // 继续下一个渠道的分享
                        Message msg = new Message();
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                        break;
                }

                // With this listener, onComplete, onCancel and onError post to the handler, which
                // continues the chain.
                if (platform != null) {
                    platform.setPlatformActionListener(this); // 设置分享事件回调
                    // 执行图文分享
                    platform.share(sp);
                }
            } else {
                // The queue is empty or was never built, so the host activity is closed.
                if (activity != null) {
                    activity.closeActivity();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 出错时跳过当前渠道，继续下一个
            if (shareList != null && shareList.size() > 0) {
                mode = shareList.get(0);
                handler.sendEmptyMessage(1);
            }
        }

        // Runs after every step, so the dialog is hidden as soon as sharing starts.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            this.dismiss();
        }
    }

    /**
     * 新浪微博
     */
    private void sinaWeibo(Platform.ShareParams sp) {
        // Builds the Weibo text by data type. Type 1 uses a User's full name plus the link. Types
        // 2 to 4 use a Topic's content, its #labels#, a details word for show type 1 or a play
        // word otherwise, and the link. Type 5 uses a TopicLabel's join count and title. Any other
        // type uses the content, a space and the link.
        String text = "";

        switch (share.getData_type()) {
            case 1:
                User user = (User) share.getShareData();
                text = context.getString(R.string.user_share_xinlang,
                        user.getFull_name()) + share.getShare_url();
                break;
            case 2:
                Topic featureTopic2 = (Topic) share.getShareData();
                text = context.getString(R.string.moments_share_xinlang,
                        featureTopic2.getContent(),
                        getTopicLabel(featureTopic2),
                        1 == featureTopic2.getShow_type() ? context.getString(R.string.details) : context.getString(R.string.click_paly),
                        share.getShare_url());
                break;
            case 3:
                Topic topic = (Topic) share.getShareData();
                text = context.getString(R.string.service_share_xinlang,
                        topic.getContent(),
                        getTopicLabel(topic),
                        1 == topic.getShow_type() ? context.getString(R.string.details) : context.getString(R.string.click_paly),
                        share.getShare_url());
                break;
            case 4:
                Topic featureTopic1 = (Topic) share.getShareData();
                text = context.getString(R.string.offer_share_xinlang,
                        featureTopic1.getContent(),
                        getTopicLabel(featureTopic1),
                        1 == featureTopic1.getShow_type() ? context.getString(R.string.details) : context.getString(R.string.click_paly),
                        share.getShare_url());
                break;
            case 5:
                TopicLabel topicDetailsItem = (TopicLabel) share.getShareData();
                Object[] objects2 = new Object[2];
                objects2[0] = topicDetailsItem.getJoin_num() + "";
                objects2[1] = topicDetailsItem.getTopic_poly_multi().getTopic_poly_title();
                text = context.getString(R.string.topic_share_xinlang, objects2);
                break;
            default:
                text = share.getContent() + " " + share.getShare_url();
                break;
        }
        sp.setText(text);
    }

    /**
     * twitter分享
     */
    private void twitter(Platform.ShareParams sp) {
        // Same data-type switch as sinaWeibo, but without the details-or-play word. The result
        // replaces the text that share() set, and the URL stays in the params.
        String text = "";

        switch (share.getData_type()) {
            case 1:
                User user = (User) share.getShareData();
                text = context.getString(R.string.user_share_twitter,
                        user.getFull_name()) + share.getShare_url();
                break;
            case 2:
                Topic featureTopic2 = (Topic) share.getShareData();
                text = context.getString(R.string.moments_share_twitter,
                        featureTopic2.getContent(),
                        getTopicLabel(featureTopic2),
                        share.getShare_url());
                break;
            case 3:
                Topic topic = (Topic) share.getShareData();
                text = context.getString(R.string.service_share_twitter,
                        topic.getContent(),
                        getTopicLabel(topic),
                        share.getShare_url());
                break;
            case 4:
                Topic featureTopic1 = (Topic) share.getShareData();
                text = context.getString(R.string.offer_share_twitter,
                        featureTopic1.getContent(),
                        getTopicLabel(featureTopic1),
                        share.getShare_url());
                break;
            case 5:
                TopicLabel topicDetailsItem = (TopicLabel) share.getShareData();
                Object[] objects2 = new Object[2];
                objects2[0] = topicDetailsItem.getJoin_num() + "";
                objects2[1] = topicDetailsItem.getTopic_poly_multi().getTopic_poly_title();
                text = context.getString(R.string.topic_share_twitter, objects2);
                break;
            default:
                text = share.getContent() + " " + share.getShare_url();
                break;
        }
        sp.setText(text);
    }

    /**
     * Facebook
     */
    private void facebook(Platform.ShareParams sp) {
        // Same switch and arguments as twitter, with the Facebook strings.
        String text = "";

        switch (share.getData_type()) {
            case 1:
                User user = (User) share.getShareData();
                text = context.getString(R.string.user_share_facebook,
                        user.getFull_name()) + share.getShare_url();
                break;
            case 2:
                Topic featureTopic2 = (Topic) share.getShareData();
                text = context.getString(R.string.moments_share_facebook,
                        featureTopic2.getContent(),
                        getTopicLabel(featureTopic2),
                        share.getShare_url());
                break;
            case 3:
                Topic topic = (Topic) share.getShareData();
                text = context.getString(R.string.service_share_facebook,
                        topic.getContent(),
                        getTopicLabel(topic),
                        share.getShare_url());
                break;
            case 4:
                Topic featureTopic1 = (Topic) share.getShareData();
                text = context.getString(R.string.offer_share_facebook,
                        featureTopic1.getContent(),
                        getTopicLabel(featureTopic1),
                        share.getShare_url());
                break;
            case 5:
                TopicLabel topicDetailsItem = (TopicLabel) share.getShareData();
                Object[] objects2 = new Object[2];
                objects2[0] = topicDetailsItem.getJoin_num() + "";
                objects2[1] = topicDetailsItem.getTopic_poly_multi().getTopic_poly_title();
                text = context.getString(R.string.topic_share_facebook, objects2);
                break;
            default:
                text = share.getContent() + " " + share.getShare_url();
                break;
        }
        sp.setText(text);
    }

    /**
     * 微信
     */
    private void wechat(Platform.ShareParams sp) {
        // Sets both title and text. Type 1 formats both from the user's full name. Types 2 to 4
        // use a fixed title per type with the topic content as text. Type 5 reuses the Weibo topic
        // string for the text. Any other type keeps the Share's own title and content.
        String title = "";
        String text = "";
        switch (share.getData_type()) {
            case 1:
                User user = (User) share.getShareData();
                title = context.getString(R.string.user_share_tencet_title,
                        user.getFull_name());
                text = context.getString(R.string.user_share_tencet,
                        user.getFull_name());
                break;
            case 2:
                Topic featureTopic2 = (Topic) share.getShareData();
                title = context.getString(R.string.moments_share_tencet_title);
                text = featureTopic2.getContent();
                break;
            case 3:
                Topic topic = (Topic) share.getShareData();
                title = context.getString(R.string.service_share_tencet_title);
                text = topic.getContent();
                break;
            case 4:
                Topic featureTopic1 = (Topic) share.getShareData();
                title = context.getString(R.string.offer_share_tencet_title);
                text = featureTopic1.getContent();
                break;
            case 5:
                TopicLabel topicDetailsItem = (TopicLabel) share.getShareData();
                Object[] objects2 = new Object[2];
                objects2[0] = topicDetailsItem.getJoin_num() + "";
                objects2[1] = topicDetailsItem.getTopic_poly_multi().getTopic_poly_title();
                title = context.getString(R.string.topic_share_tencet_title);
                text = context.getString(R.string.topic_share_xinlang, objects2);
                break;
            default:
                title = share.getTitle();
                text = share.getContent();
                break;
        }
        sp.setTitle(title);
        sp.setText(text);
    }

    /**
     * 微信朋友圈（只显示标题，因此标题使用正文内容）
     */
    private void wechatMoments(Platform.ShareParams sp) {
        // Chooses values as wechat does, but only the text value reaches sp, and it goes in as the
        // title. The text in sp stays as share() set it. In the default branch, the content
        // becomes the title.
        String title = "";
        String text = "";
        switch (share.getData_type()) {
            case 1:
                User user = (User) share.getShareData();
                title = context.getString(R.string.user_share_tencet_title,
                        user.getFull_name());
                text = context.getString(R.string.user_share_tencet,
                        user.getFull_name());
                break;
            case 2:
                Topic featureTopic2 = (Topic) share.getShareData();
                title = context.getString(R.string.moments_share_tencet_title);
                text = featureTopic2.getContent();
                break;
            case 3:
                Topic topic = (Topic) share.getShareData();
                title = context.getString(R.string.service_share_tencet_title);
                text = topic.getContent();
                break;
            case 4:
                Topic featureTopic1 = (Topic) share.getShareData();
                title = context.getString(R.string.offer_share_tencet_title);
                text = featureTopic1.getContent();
                break;
            case 5:
                TopicLabel topicDetailsItem = (TopicLabel) share.getShareData();
                Object[] objects2 = new Object[2];
                objects2[0] = topicDetailsItem.getJoin_num() + "";
                objects2[1] = topicDetailsItem.getTopic_poly_multi().getTopic_poly_title();
                title = context.getString(R.string.topic_share_tencet_title);
                text = context.getString(R.string.topic_share_xinlang, objects2);
                break;
            default:
                text = share.getContent();
                break;
        }
        // Type 2 with topic content "hello" gives the title "hello".
        sp.setTitle(text);
    }

    /**
     * qq
     */
    private void qq(Platform.ShareParams sp) {
        // Same title and text choice as wechat, with the link already set as the title URL.
        String title = "";
        String text = "";
        switch (share.getData_type()) {
            case 1:
                User user = (User) share.getShareData();
                title = context.getString(R.string.user_share_tencet_title,
                        user.getFull_name());
                text = context.getString(R.string.user_share_tencet,
                        user.getFull_name());
                break;
            case 2:
                Topic featureTopic2 = (Topic) share.getShareData();
                title = context.getString(R.string.moments_share_tencet_title);
                text = featureTopic2.getContent();
                break;
            case 3:
                Topic topic = (Topic) share.getShareData();
                title = context.getString(R.string.service_share_tencet_title);
                text = topic.getContent();
                break;
            case 4:
                Topic featureTopic1 = (Topic) share.getShareData();
                title = context.getString(R.string.offer_share_tencet_title);
                text = featureTopic1.getContent();
                break;
            case 5:
                TopicLabel topicDetailsItem = (TopicLabel) share.getShareData();
                Object[] objects2 = new Object[2];
                objects2[0] = topicDetailsItem.getJoin_num() + "";
                objects2[1] = topicDetailsItem.getTopic_poly_multi().getTopic_poly_title();
                title = context.getString(R.string.topic_share_tencet_title);
                text = context.getString(R.string.topic_share_xinlang, objects2);
                break;
            default:
                title = share.getTitle();
                text = share.getContent();
                break;
        }
        sp.setTitle(title);
        sp.setText(text);
    }

    /**
     * QQ空间
     */
    private void qZone(Platform.ShareParams sp) {
        // Same title and text choice as qq; site and link fields are set in share().
        String title = "";
        String text = "";
        switch (share.getData_type()) {
            case 1:
                User user = (User) share.getShareData();
                title = context.getString(R.string.user_share_tencet_title,
                        user.getFull_name());
                text = context.getString(R.string.user_share_tencet,
                        user.getFull_name());
                break;
            case 2:
                Topic featureTopic2 = (Topic) share.getShareData();
                title = context.getString(R.string.moments_share_tencet_title);
                text = featureTopic2.getContent();
                break;
            case 3:
                Topic topic = (Topic) share.getShareData();
                title = context.getString(R.string.service_share_tencet_title);
                text = topic.getContent();
                break;
            case 4:
                Topic featureTopic1 = (Topic) share.getShareData();
                title = context.getString(R.string.offer_share_tencet_title);
                text = featureTopic1.getContent();
                break;
            case 5:
                TopicLabel topicDetailsItem = (TopicLabel) share.getShareData();
                Object[] objects2 = new Object[2];
                objects2[0] = topicDetailsItem.getJoin_num() + "";
                objects2[1] = topicDetailsItem.getTopic_poly_multi().getTopic_poly_title();
                title = context.getString(R.string.topic_share_tencet_title);
                text = context.getString(R.string.topic_share_xinlang, objects2);
                break;
            default:
                title = share.getTitle();
                text = share.getContent();
                break;
        }
        sp.setTitle(title);
        sp.setText(text);
    }

    /**
     * 获取话题标签
     */
    private String getTopicLabel(Topic topic) {
        // Wraps each label title in # and joins them with no separator, so labels A and B give
        // "#A##B#". A null or empty list gives "".
        String topicLabel = "";
        if (topic.getTopic_poly() != null
                && topic.getTopic_poly().size() > 0) {
            for (TopicLabel topicLabels : topic.getTopic_poly()) {
                topicLabel += "#"
                        + topicLabels.getTopic_poly_multi().getTopic_poly_title() + "#";
            }
        }
        return topicLabel;
    }

    /**
     * Each SDK callback posts a message instead of acting directly, so the next share() runs on
     * the handler's looper. arg1 is 1 here, and arg2 carries the action.
     */
    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        handler.sendMessage(msg);
    }

    /**
     * arg1 3 marks a cancel; the handler still moves on to the next code.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        handler.sendMessage(msg);
    }

    /**
     * arg1 2 marks an error, and obj holds the throwable instead of the platform.
     */
    @Override
    public void onError(Platform platform, int action, Throwable t) {
        t.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = t;
        handler.sendMessage(msg);
    }

    /**
     * @return action字符串
     */
    public String actionToString(int action) {
        // Maps a Platform action constant to its name; any other value gives "UNKNOWN".
        switch (action) {
            case Platform.ACTION_AUTHORIZING:
                return "ACTION_AUTHORIZING";
            case Platform.ACTION_GETTING_FRIEND_LIST:
                return "ACTION_GETTING_FRIEND_LIST";
            case Platform.ACTION_FOLLOWING_USER:
                return "ACTION_FOLLOWING_USER";
            case Platform.ACTION_SENDING_DIRECT_MESSAGE:
                return "ACTION_SENDING_DIRECT_MESSAGE";
            case Platform.ACTION_TIMELINE:
                return "ACTION_TIMELINE";
            case Platform.ACTION_USER_INFOR:
                return "ACTION_USER_INFOR";
            case Platform.ACTION_SHARE:
                return "ACTION_SHARE";
            default: {
                return "UNKNOWN";
            }
        }
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public void setUploadModel(UploadModel uploadModel) {
        this.uploadModel = uploadModel;
    }

    public void formatSelectMd() {
        // List.remove(Object) returns true only when the code was present, so each present code is
        // re-added at the end. MeiPai moves first and QQZone second, so QQZone ends up last: [M,
        // W, Q] becomes [W, Q, M] and then [W, M, Q]. Only the first match of each code moves.
        List<String> list = uploadModel.getShare_modes();
        if (list != null) {
            if (list.remove(Constants.ShareMode.MeiPai.getValue() + "")) {
                list.add(Constants.ShareMode.MeiPai.getValue() + "");
            }
            if (list.remove(Constants.ShareMode.QQZone.getValue() + "")) {
                list.add(Constants.ShareMode.QQZone.getValue() + "");
            }
        }
        // 删除视频文件夹
        if (uploadModel.getVideo_url() != null) {
            delete(new File(uploadModel.getVideo_url()).getParentFile().getParentFile(), uploadModel.getVideo_url());
        } else if (uploadModel.getVoice_url() != null) {
            FileUtils.getInstance().deleteFile(new File(uploadModel.getVoice_url()));
        }
    }

    /**
     * Publishing and closing reach the host only after this is called.
     */
    public void setActivity(ReleaseModeActivity activity) {
        this.activity = activity;
    }
}
