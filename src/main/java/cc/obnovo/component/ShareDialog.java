/*
 * Shows a full-screen translucent dialog that shares a Share item to social platforms through
 * ShareSDK, with optional report, blacklist and unfollow actions. The caller sets the item with
 * setShare and sets the flags and listeners before the dialog is shown, because onCreateView reads
 * the flags only once. Tapping a grid cell runs share. It fills Platform.ShareParams with common
 * fields, then a per-platform helper rewrites the title and text according to the item's data
 * type, and then the share starts and the dialog closes. ShareSDK result callbacks are turned into
 * messages for the handler, which shows a toast and, for a shared Topic, reports the success to
 * the server.
 */
package cc.obnovo.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.adapter.ShareAdpter;
import cc.obnovo.app.CrashData;
import cc.obnovo.common.Constants;
import cc.obnovo.datacenter.model.Share;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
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

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShareDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PlatformActionListener {
    /**
     * Told the chosen ShareMode value right after each share attempt starts, before the platform
     * reports any result.
     */
    private SelectShareModeListener selectShareModeListener;
    /**
     * Assigned in onStart from the host activity; every text helper and the handler resolve
     * strings through it, so they need the dialog to have started first.
     */
    private Context context;
    /**
     * Must be set with setShare before share runs; title, content, URL, image sources, data type
     * and payload are all read from it.
     */
    private Share share;
    private boolean showLangland = true;
    private boolean showRelay = false;
    /**
     * When true, onCreateView reveals the profile row and wires its report and blacklist buttons.
     */
    private boolean showProfile = false;
    /**
     * Has effect only together with showProfile, because the unfollow button is revealed inside
     * that branch.
     */
    private boolean showCancelFollow = false;
    /**
     * Read in two places: onCreateView swaps the blacklist icon and label, and onClick sends code
     * 2 instead of 1.
     */
    private boolean removeBlackList = false;
    /**
     * Receives the numeric codes from the profile buttons: 0 for report, 1 or 2 for blacklist, and
     * 9 for unfollow.
     */
    private SelectReportDialog.SelectReportDialogListener selectReportDialogListener;

    @Override
    public void onStart() {
        super.onStart();
        // The context is taken here rather than in onCreate, so it is null until the fragment has
        // started.
        context = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen translucent theme must be set in onCreate, because the dialog's window
        // is built from it afterwards.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid holds the platform cells; the cancel text and the profile buttons all route to
        // onClick.
        View view = inflater.inflate(R.layout.share_popupwindow, container);
        MyGridView gridView = (MyGridView) view.findViewById(R.id.shareGridView);
        view.findViewById(R.id.text_cancel).setOnClickListener(this);// 给"取消"设置监听器
        ShareAdpter adapter = new ShareAdpter(getActivity(), this);
        // Setting the column count to the adapter's item count lays every platform out in one row;
        // with five items there are five columns.
        gridView.setNumColumns(adapter.getCount());
        gridView.setAdapter(adapter);// 绑定数据适配器
        gridView.setOnItemClickListener(this);// 条目点击监听器
        // The flags are read once here, so setter calls made after the view exists do not change
        // what is shown.
        if (showProfile) {
            view.findViewById(R.id.profile).setVisibility(View.VISIBLE);
            view.findViewById(R.id.addBlackList).setOnClickListener(this);
            view.findViewById(R.id.report).setOnClickListener(this);
            if (showCancelFollow) {
                view.findViewById(R.id.cancel_follow).setVisibility(View.VISIBLE);
                view.findViewById(R.id.cancel_follow).setOnClickListener(this);
            }
        }
        // Shows the remove-from-blacklist icon and text; onClick keys off the same flag so that it
        // sends code 2.
        if (removeBlackList) {
            ((ImageView) view.findViewById(R.id.blacklist_icon)).setImageResource(R.mipmap.add_to_blacklist_icon2);
            ((TextView) view.findViewById(R.id.blacklist_text)).setText(getString(R.string.remove_blacklist));
        }
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Maps the button id to a listener code. The cancel text falls to the default branch and
        // only closes the dialog.
        switch (v.getId()) {
            case R.id.report:
                if (selectReportDialogListener != null)
                    selectReportDialogListener.OnSelectModer(0);
                break;
            case R.id.addBlackList:// 添加黑名单
                if (selectReportDialogListener != null) {
                    // The removeBlackList flag picks the code: false sends 1 (add to blacklist),
                    // true sends 2 (remove from blacklist).
                    if (!removeBlackList)
                        selectReportDialogListener.OnSelectModer(1);
                    else
                        selectReportDialogListener.OnSelectModer(2);
                }
                break;
            case R.id.cancel_follow:// 取消关注
                if (selectReportDialogListener != null)
                    selectReportDialogListener.OnSelectModer(9);
                break;
            default:
                break;
        }
        // Every click ends here. The dialog is dismissed only while it is showing and the fragment
        // is resumed, so the removal transaction is not committed after the host's state may have
        // been saved.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();// 关闭掉
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are Constants.ShareMode values, so the clicked cell's item goes
        // straight to share.
        share((Constants.ShareMode) parent.getAdapter().getItem(position));
    }

    /**
     * 分享功能
     *
     * @param shareMode 各个平台的选择
     */
    public void share(Constants.ShareMode shareMode) {
        // The order matters: the common fields are set first, then the platform branch, whose
        // helper overwrites title and text. Putting the helpers first would let the generic values
        // win. Exceptions thrown anywhere in this block are caught, so the dismiss below is still
        // reached.
        try {
            Platform plat = null;

            Platform.ShareParams sp = new Platform.ShareParams();
            // Every share starts as a web page; only the two WeChat branches may switch the type
            // to an image.
            sp.setShareType(Platform.SHARE_WEBPAGE);
            //设置标题、内容、图标、链接
            sp.setTitle(share.getTitle());
            // A null or empty item title is replaced with a fixed literal, and the content gets
            // the same treatment below, so the params never start out blank.
            if (StringUtil.isEmpty(sp.getTitle())) {
                sp.setTitle("SAMPLEAPP");
            }
            if (StringUtil.isEmpty(share.getContent()))
                sp.setText("SAMPLEAPP");
            else
                sp.setText(share.getContent());
            sp.setUrl(share.getShare_url());
            // Image source precedence: the image array first, then the local file path, then the
            // remote image URL, and last an icon file in the CrashData.crashLogFile directory. For
            // example, an item with no array but a non-empty file path uses that path, and its
            // image URL is ignored.
            if (null != share.getImagePaths()) {
                sp.setImageArray(share.getImagePaths());
            } else if (!StringUtil.isEmpty(share.getFilePath())) {
                sp.setImagePath(share.getFilePath());
            } else if (!StringUtil.isEmpty(share.getImagePath())) {
                sp.setImageUrl(share.getImagePath());
            } else {
                sp.setImagePath(new File(CrashData.crashLogFile + "/langland_icon.png").getPath());
            }

            // ShareMode values map to platforms: 0 Sina Weibo, 1 WeChat, 2 WeChat Moments, 3 QQ, 4
            // Facebook, 5 Twitter, 10 Instagram and 11 QZone.
            switch (shareMode.getValue()) {
                case 4: {
                    facebook(sp);
                    plat = ShareSDK.getPlatform(Facebook.NAME);
                }
                break;
                case 1: {
                    // Any nonzero item share type switches WeChat to an image share; 0 keeps the
                    // web page type.
                    if (share.getShareType() != 0)
                        sp.setShareType(Platform.SHARE_IMAGE);
                    plat = ShareSDK.getPlatform(Wechat.NAME);
                    wechat(sp);
                }
                break;
                case 2: {
                    if (share.getShareType() != 0)
                        sp.setShareType(Platform.SHARE_IMAGE);
                    wechatMoments(sp);
                    plat = ShareSDK.getPlatform(WechatMoments.NAME);

                }
                break;
                case 3: {
                    // QQ takes the link as the title's hyperlink, in addition to the URL set
                    // earlier.
                    sp.setTitleUrl(share.getShare_url());
                    qq(sp);
                    plat = ShareSDK.getPlatform(QQ.NAME);

                }
                break;
                case 0: {
                    // The Weibo URL field is cleared because sinaWeibo appends the link to the
                    // text itself.
                    sp.setUrl("");
                    plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                    sinaWeibo(sp);
                }
                break;
                case 5:

                    twitter(sp);
                    plat = ShareSDK.getPlatform(Twitter.NAME);
                    break;
                case 10: {

                    // Instagram has no text helper, so it sends the common title, text and image
                    // unchanged.
                    plat = ShareSDK.getPlatform(Instagram.NAME);

                }
                break;
                case 11: {
                    // QZone takes the link only through the title hyperlink. The plain URL is
                    // nulled, and the site name comes from the app name resource.
                    sp.setTitleUrl(share.getShare_url()); // 标题的超链接
                    sp.setUrl(null);
                    sp.setSite(context.getString(R.string.app_name));
                    sp.setSiteUrl("http://www.sample-site.example");
                    qZone(sp);
                    plat = ShareSDK.getPlatform(QZone.NAME);
                }
                break;
            }
            // plat stays null for any mode value outside the switch. Nothing is shared then, but
            // the mode listener is still called and the dialog still closes.
            if (plat != null) {
                plat.setPlatformActionListener(this);
                // The action listener must be attached before share(sp), because results arrive
                // only through onComplete, onError and onCancel.
                plat.share(sp);// 执行分享, 有回调, 不然不知道分享的结果
            }
            if (selectShareModeListener != null) {
                selectShareModeListener.selectMode(shareMode.getValue());
            }


        } catch (Exception e) {
        }

        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();// 关闭掉
        }


    }

    /**
     * 新浪微博分享title
     */
    private void sinaWeibo(Platform.ShareParams sp) {
        // Builds one Weibo text line, choosing the template by the item's data type. Types 1 to 4
        // and 6 end with the share URL; type 5 uses the label's join count and title. Each branch
        // casts getShareData, so the payload must match the type: User for 1, Topic for 2 to 4,
        // and TopicLabel for 5.
        String title = "";
        switch (share.getData_type()) {
            case 1:
                User user = (User) share.getShareData();
                title = context.getString(R.string.user_share_xinlang, user.getFull_name()) + share.getShare_url();
                break;
            case 2:
                Topic topic = (Topic) share.getShareData();
                // For example, data type 2 with show_type 1 fills the moments template with the
                // topic content, its labels such as "#a##b#", the details string and the URL. Any
                // other show_type puts the click_paly string in that slot.
                if (1 == topic.getShow_type()) {
                    title = context.getString(R.string.moments_share_xinlang, topic.getContent(), getTopicLabel(topic), context.getString(R.string.details), share.getShare_url());
                } else {
                    title = context.getString(R.string.moments_share_xinlang, topic.getContent(), getTopicLabel(topic), context.getString(R.string.click_paly), share.getShare_url());
                }
                break;
            case 3:
                Topic topic3 = (Topic) share.getShareData();
                if (1 == topic3.getShow_type()) {
                    title = context.getString(R.string.service_share_xinlang, topic3.getContent(), getTopicLabel(topic3), context.getString(R.string.details), share.getShare_url());
                } else {
                    title = context.getString(R.string.service_share_xinlang, topic3.getContent(), getTopicLabel(topic3), context.getString(R.string.click_paly), share.getShare_url());
                }
                break;
            case 4:
                Topic topic1 = (Topic) share.getShareData();
                if (1 == topic1.getShow_type()) {
                    title = context.getString(R.string.offer_share_xinlang, topic1.getContent(), getTopicLabel(topic1), context.getString(R.string.details), share.getShare_url());
                } else {
                    title = context.getString(R.string.offer_share_xinlang, topic1.getContent(), getTopicLabel(topic1), context.getString(R.string.click_paly), share.getShare_url());
                }
                break;
            case 5:
                TopicLabel label = (TopicLabel) share.getShareData();
                // The join count is turned into a String by concatenating it with an empty string,
                // so it fills a string slot in the template.
                title = context.getString(R.string.topic_share_xinlang, label.getJoin_num() + "", label.getTopic_poly_multi().getTopic_poly_title());
                break;
            case 6:
                title = context.getString(R.string.adv_share_xinlang, share.getTitle(), share.getShare_url());
                break;
            default:
                // An unknown data type sends the raw content and the URL separated by one space.
                title = share.getContent() + " " + share.getShare_url();
                break;

        }
        sp.setText(title);
    }

    /**
     * twitter分享title
     */
    private void twitter(Platform.ShareParams sp) {
        // Same data-type dispatch as sinaWeibo, but with the Twitter templates and no show_type
        // split; the payload casts carry the same requirements.
        String title = "";
        switch (share.getData_type()) {
            case 1:
                User user = (User) share.getShareData();
                title = context.getString(R.string.user_share_twitter, user.getFull_name()) + share.getShare_url();
                break;
            case 2:
                Topic topic = (Topic) share.getShareData();
                title = context.getString(R.string.moments_share_twitter, topic.getContent(), getTopicLabel(topic), share.getShare_url());
                break;
            case 3:
                Topic topic3 = (Topic) share.getShareData();
                title = context.getString(R.string.service_share_twitter, topic3.getContent(), getTopicLabel(topic3), share.getShare_url());
                break;
            case 4:
                Topic topic1 = (Topic) share.getShareData();
                title = context.getString(R.string.offer_share_twitter, topic1.getContent(), getTopicLabel(topic1), share.getShare_url());
                break;
            case 5:
                TopicLabel label = (TopicLabel) share.getShareData();
                title = context.getString(R.string.topic_share_twitter, label.getJoin_num() + "", label.getTopic_poly_multi().getTopic_poly_title());
                break;
            case 6:
                title = context.getString(R.string.adv_share_twitter, share.getTitle(), share.getShare_url());
                break;
            default:
                title = share.getContent() + " " + share.getShare_url();
                break;

        }
        sp.setText(title);
    }

    /**
     * facebook分享title
     */
    private void facebook(Platform.ShareParams sp) {
        // Same dispatch as twitter, using the Facebook templates; the result replaces the common
        // text set in share.
        String title = "";
        switch (share.getData_type()) {
            case 1:
                User user = (User) share.getShareData();
                title = context.getString(R.string.user_share_facebook, user.getFull_name()) + share.getShare_url();
                break;
            case 2:
                Topic topic = (Topic) share.getShareData();
                title = context.getString(R.string.moments_share_facebook, topic.getContent(), getTopicLabel(topic), share.getShare_url());
                break;
            case 3:
                Topic topic3 = (Topic) share.getShareData();
                title = context.getString(R.string.service_share_facebook, topic3.getContent(), getTopicLabel(topic3), share.getShare_url());
                break;
            case 4:
                Topic topic1 = (Topic) share.getShareData();
                title = context.getString(R.string.offer_share_facebook, topic1.getContent(), getTopicLabel(topic1), share.getShare_url());
                break;
            case 5:
                TopicLabel label = (TopicLabel) share.getShareData();
                title = context.getString(R.string.topic_share_facebook, label.getJoin_num() + "", label.getTopic_poly_multi().getTopic_poly_title());
                break;
            case 6:
                title = context.getString(R.string.adv_share_facebook, share.getTitle(), share.getShare_url());
                break;
            default:
                title = share.getContent() + " " + share.getShare_url();
                break;

        }
        sp.setText(title);
    }

    /**
     * 微信分享标题
     */
    @SuppressLint("StringFormatInvalid")
    private void wechat(Platform.ShareParams sp) {
        // WeChat gets both a title and a description, and both replace the common values set in
        // share. For data type 6 the description stays empty, so the shared text becomes "".
        String title = "";
        String description = "";
        switch (share.getData_type()) {
            case 1:
                User user = (User) share.getShareData();
                title = context.getString(R.string.user_share_tencet_title, user.getFull_name());
                description = context.getString(R.string.user_share_tencet, user.getFull_name());
                break;
            case 2:
                Topic topic = (Topic) share.getShareData();
                title = topic.getContent();
                // Empty topic content falls back to the fixed moments title string.
                if (StringUtil.isEmpty(title))
                    title = context.getString(R.string.moments_share_tencet_title);
                description = context.getString(R.string.moments_share_tencet_text);
                break;
            case 3:
                Topic topic3 = (Topic) share.getShareData();
                // When CrashData.languageCode is "zh", the topic content becomes the title and a
                // fixed string becomes the description; for any other language the two roles swap.
                if ("zh".equals(CrashData.languageCode)) {
                    title = topic3.getContent();
                    if (StringUtil.isEmpty(title))
                        title = context.getString(R.string.topic_info_def);
                    description = context.getString(R.string.moments_share_tencet_title);
                } else {
                    description = topic3.getContent();
                    title = context.getString(R.string.moments_share_tencet_title);
                }
                break;
            case 4:
                Topic topic1 = (Topic) share.getShareData();
                if ("zh".equals(CrashData.languageCode)) {
                    title = topic1.getContent();
                    if (StringUtil.isEmpty(title))
                        title = context.getString(R.string.topic_info_def);
                    description = context.getString(R.string.moments_share_tencet_title);
                } else {
                    description = topic1.getContent();
                    title = context.getString(R.string.moments_share_tencet_title);
                }
                break;
            case 5:
                TopicLabel label = (TopicLabel) share.getShareData();
                title = context.getString(R.string.topic_share_tencet_title, label.getTopic_poly_multi().getTopic_poly_title());
                description = context.getString(R.string.topic_share_tencet);
                break;
            case 6:
                title = context.getString(R.string.adv_share_tencet_title, share.getTitle());
                break;
            default:
                // Unknown data types use the item's own title and content.
                title = share.getTitle();
                description = share.getContent();
                break;

        }
        sp.setTitle(title);
        sp.setText(description);
    }

    /**
     * 微信朋友圈分享title
     */
    @SuppressLint("StringFormatInvalid")
    private void wechatMoments(Platform.ShareParams sp) {
        // Only the Moments title is rewritten here; the text keeps whatever share set, meaning the
        // item content or the fixed literal.
        String title = "";
        switch (share.getData_type()) {
            case 1:
                User user = (User) share.getShareData();
                context.getString(R.string.user_share_tencet_title, user.getFull_name());
                title = context.getString(R.string.user_share_tencet, user.getFull_name());
                break;
            case 2:
                Topic topic = (Topic) share.getShareData();
                // The topic content is used as the title, and empty content falls back to the
                // fixed moments title.
                title = topic.getContent();
                if (StringUtil.isEmpty(title))
                    title = context.getString(R.string.moments_share_tencet_title);
                break;
            case 3:
                Topic topic3 = (Topic) share.getShareData();
                context.getString(R.string.service_share_tencet_title);
                title = topic3.getContent();
                if (StringUtil.isEmpty(title))
                    title = context.getString(R.string.topic_info_def);
                break;
            case 4:
                Topic topic1 = (Topic) share.getShareData();
                context.getString(R.string.offer_share_tencet_title);
                title = topic1.getContent();
                if (StringUtil.isEmpty(title))
                    title = context.getString(R.string.topic_info_def);
                break;
            case 5:
                TopicLabel label = (TopicLabel) share.getShareData();
                title = context.getString(R.string.topic_share_tencet_title, label.getTopic_poly_multi().getTopic_poly_title());
                break;
            case 6:
                title = context.getString(R.string.adv_share_tencet_title, share.getTitle());
                break;
            default:
                // An unknown data type uses the content as the title.
                title = share.getContent();
                break;

        }
        sp.setTitle(title);
    }

    /**
     * QQ分享文案
     */
    private void qq(Platform.ShareParams sp) {
        // Sets a QQ title and description. For a user share (type 1) the title stays "", which
        // replaces the common title.
        String title = "";
        String description = "";
        switch (share.getData_type()) {
            case 1:
                User user = (User) share.getShareData();
                description = context.getString(R.string.user_share_tencet, user.getFull_name());
                break;
            case 2:
                Topic topic = (Topic) share.getShareData();
                title = context.getString(R.string.moments_share_tencet_title);
                description = topic.getContent();
                break;
            case 3:
                Topic topic3 = (Topic) share.getShareData();
                title = context.getString(R.string.service_share_tencet_title);
                description = topic3.getContent();
                break;
            case 4:
                Topic topic1 = (Topic) share.getShareData();
                title = context.getString(R.string.offer_share_tencet_title);
                description = topic1.getContent();
                break;
            case 5:
                TopicLabel label = (TopicLabel) share.getShareData();
                title = context.getString(R.string.topic_share_tencet_title);
                // The description for a topic label reuses the Weibo topic template, filled with
                // the join count and the label title.
                description = context.getString(R.string.topic_share_xinlang, label.getJoin_num() + "", label.getTopic_poly_multi().getTopic_poly_title());
                break;
            case 6:
                title = context.getString(R.string.adv_share_tencet_title, share.getTitle());
                break;
            default:
                title = share.getTitle();
                description = share.getContent();
                break;

        }
        sp.setTitle(title);
        sp.setText(description);
    }

    /**
     * qq空间分享信息设置
     */
    private void qZone(Platform.ShareParams sp) {
        // Same mapping as qq, except that data type 6 has no case here and takes the default
        // branch: the item's title and content.
        String title = "";
        String description = "";
        switch (share.getData_type()) {
            case 1:
                User user = (User) share.getShareData();
                description = context.getString(R.string.user_share_tencet, user.getFull_name());
                break;
            case 2:
                Topic topic = (Topic) share.getShareData();
                title = context.getString(R.string.moments_share_tencet_title);
                description = topic.getContent();
                break;
            case 3:
                Topic topic3 = (Topic) share.getShareData();
                title = context.getString(R.string.service_share_tencet_title);
                description = topic3.getContent();
                break;
            case 4:
                Topic topic1 = (Topic) share.getShareData();
                title = context.getString(R.string.offer_share_tencet_title);
                description = topic1.getContent();
                break;
            case 5:
                TopicLabel label = (TopicLabel) share.getShareData();
                title = context.getString(R.string.topic_share_tencet_title);
                description = context.getString(R.string.topic_share_xinlang, label.getJoin_num() + "", label.getTopic_poly_multi().getTopic_poly_title());
                break;
            default:
                title = share.getTitle();
                description = share.getContent();
                break;

        }
        sp.setTitle(title);
        sp.setText(description);
    }

    /**
     * 获取topic下的标签, 每个标签以#包围
     */
    private String getTopicLabel(Topic topic) {
        // Each label title is wrapped in # on both sides and appended. Labels "a" and "b" give
        // "#a##b#", and a null or empty list gives "".
        String topic_label = "";
        if (topic.getTopic_poly() != null && topic.getTopic_poly().size() > 0) {
            for (TopicLabel topicPolyEntity : topic.getTopic_poly()) {
                topic_label = topic_label + "#" + topicPolyEntity.getTopic_poly_multi().getTopic_poly_title() + "#";
            }
        }
        return topic_label;
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this fragment. Toasts and server calls therefore run there, whatever thread ShareSDK
     * calls back on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String text = "";
                String actionName = actionToString(msg.arg2);
                // arg1 carries the outcome code set by the callbacks: 1 for complete, 2 for error,
                // 3 for cancel. arg2 carries the SDK action constant.
                switch (msg.arg1) {
                    case 1: {
                        //成功
                        text = ((Platform) msg.obj).getName() + " completed at " + actionName;
                        Toast.makeText(context, context.getString(R.string.share_success), Toast.LENGTH_LONG).show();
                        // Only Topic payloads are reported, with the topic id sent as a string;
                        // both response callbacks are empty, so the outcome does not affect the
                        // UI.
                        if (share != null && share.getShareData() instanceof Topic) {
                            NetworkManager.getInstance().shareTopicSucceedStat(String.valueOf(((Topic) share.getShareData()).getId())).subscribe(new HttpResponseSubscriber<Map<String, Integer>>() {
                                @Override
                                public void onSuccess(Map<String, Integer> stringIntegerMap) {

                                }

                                @Override
                                public void onFailure(ApiException exception) {

                                }
                            });
                        }

                    }
                    break;
                    case 2: {
                        String errorText = "";
                        // Here obj is the Throwable from onError. Matching on its simple class
                        // name string needs no compile-time reference to the SDK's exception
                        // types.
                        String ext = msg.obj.getClass().getSimpleName();
                        if ("WechatClientNotExistException".equals(ext)
                                || "WechatTimelineNotSupportedException".equals(ext)
                                || "WechatFavoriteNotSupportedException".equals(ext)) {
                            errorText = context.getString(R.string.wechat_client_inavailable);
                        } else if ("GooglePlusClientNotExistException".equals(ext)) {
                            errorText = context.getString(R.string.google_plus_client_inavailable);
                        } else if ("QQClientNotExistException".equals(ext)) {
                            errorText = context.getString(R.string.qq_client_inavailable);
                        } else if ("YixinClientNotExistException".equals(ext)
                                || "YixinTimelineNotSupportedException".equals(ext)) {
                            errorText = context.getString(R.string.yixin_client_inavailable);
                        } else if ("KakaoTalkClientNotExistException".equals(ext)) {
                            errorText = context.getString(R.string.kakaotalk_client_inavailable);
                        } else if ("KakaoStoryClientNotExistException".equals(ext)) {
                            errorText = context.getString(R.string.kakaostory_client_inavailable);
                        } else if ("WhatsAppClientNotExistException".equals(ext)) {
                            errorText = context.getString(R.string.whatsapp_client_inavailable);
                        } else {
                            // Any throwable not named above gets the generic share-failed text.
                            errorText = context.getString(R.string.share_failed);
                        }
                        Toast.makeText(context, errorText, Toast.LENGTH_LONG).show();
                    }
                    break;
                    case 3: {
                        //取消
                        text = ((Platform) msg.obj).getName() + " canceled at " + actionName;
                    }
                    break;
                }
            } catch (Exception e) {

            }
        }
    };


    @Override
    public void onComplete(Platform platform, int i, final HashMap<String, Object> stringObjectHashMap) {
        // A success is passed to the handler as code 1, with the action in arg2 and the platform
        // in obj, which case 1 casts back to Platform.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = i;
        msg.obj = platform;
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // A cancellation is code 3; the platform is carried in obj as it is for success.
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = i;
        msg.obj = platform;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // For errors obj is the Throwable, not the platform, which is why handler case 2 reads its
        // class name instead of casting it to Platform.
        throwable.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = i;
        msg.obj = throwable;
        handler.sendMessage(msg);
    }

    public String actionToString(int action) {
        // Turns a Platform action constant into its name for the result text; any other value
        // gives "UNKNOWN".
        switch (action) {
            case Platform.ACTION_AUTHORIZING:
                return "ACTION_AUTHORIZING";
            case Platform.ACTION_GETTING_FRIEND_LIST:
                return "ACTION_GETTING_FRIEND_LIST";
            case Platform.ACTION_FOLLOWING_USER:
                return "ACTION_FOLLOWING_USER";
            case Platform.ACTION_SENDING_DIRECT_MESSAGE:
                return "ACTION_SENDING_DIRECT_MESSAGE";
            case Platform.ACTION_SHARE:
                return "ACTION_SHARE";
            case Platform.ACTION_TIMELINE:
                return "ACTION_TIMELINE";
            case Platform.ACTION_USER_INFOR:
                return "ACTION_USER_INFOR";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Implemented by callers that want the chosen ShareMode value; share calls it after starting
     * the platform share.
     */
    public interface SelectShareModeListener {
        void selectMode(int shareMode);
    }

    public void setShare(Share share) {
        // Must be called before the dialog can share, because share and every text helper read
        // this field without a null check.
        this.share = share;
    }

    public void setSelectShareModeListener(SelectShareModeListener selectShareModeListener) {
        this.selectShareModeListener = selectShareModeListener;
    }

    public boolean isShowLangland() {
        return showLangland;
    }

    public void setShowLangland(boolean showLangland) {
        this.showLangland = showLangland;
    }

    public boolean isShowRelay() {
        return showRelay;
    }

    public void setShowRelay(boolean showRelay) {
        this.showRelay = showRelay;
    }

    public boolean isShowProfile() {
        return showProfile;
    }

    public void setShowProfile(boolean showProfile) {
        // Takes effect only if called before the view is created, because onCreateView reads the
        // flag once.
        this.showProfile = showProfile;
    }

    public SelectReportDialog.SelectReportDialogListener getSelectReportDialogListener() {
        return selectReportDialogListener;
    }

    public void setSelectReportDialogListener(SelectReportDialog.SelectReportDialogListener selectReportDialogListener) {
        this.selectReportDialogListener = selectReportDialogListener;
    }

    public boolean isRemoveBlackList() {
        return removeBlackList;
    }

    public void setRemoveBlackList(boolean removeBlackList) {
        // Changes both the blacklist button's look, applied when the view is created, and the code
        // that onClick sends.
        this.removeBlackList = removeBlackList;
    }

    public void setShowCancelFollow(boolean showCancelFollow) {
        // Matters only when showProfile is also true, and like that flag it must be set before the
        // view is created.
        this.showCancelFollow = showCancelFollow;
    }
}
