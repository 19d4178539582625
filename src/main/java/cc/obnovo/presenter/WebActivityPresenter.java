package cc.obnovo.presenter;

import android.content.Intent;
import android.net.Uri;

import cc.obnovo.R;
import cc.obnovo.activity.BuyCourseConfirmActivity;
import cc.obnovo.activity.GalleryActivity;
import cc.obnovo.activity.GroupInfoActivity;
import cc.obnovo.activity.PasswordCheckActivity;
import cc.obnovo.activity.PaymentActivity;
import cc.obnovo.activity.PicActivity;
import cc.obnovo.activity.TopicChannelActivity;
import cc.obnovo.activity.TopicLabelListActivity;
import cc.obnovo.activity.UserInfoActivity;
import cc.obnovo.activity.WebActivity;
import cc.obnovo.activity.WithdrawCashActivity;
import cc.obnovo.activity.WithdrawalsActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.TopicChannel;
import cc.obnovo.upload.FileUploadCallBack;
import cc.obnovo.upload.FileUploadManager;

import java.io.File;

/**
 * Loads pages into WebActivity and acts on the {@code langland://} links the pages open: app
 * screens, top-up, withdrawal, receiver account and photo upload. Request codes are the ones
 * WebActivity.onActivityResult reads: 1 reload, 2 receiver account, 7 photo, 101 password checked.
 */
public class WebActivityPresenter {
    /**
     * Matched anywhere in the URL, not only at its start, through contains and indexOf in
     * handleUrl.
     */
    private static final String SCHEME = "langland://";

    private WebActivity activity;

    public WebActivityPresenter(WebActivity activity) {
        this.activity = activity;
    }

    /**
     * Dispatches on the host of the scheme part and reads query parameters as extras; a missing or
     * malformed number becomes 0 through parseInt or parseDouble rather than throwing.
     */
    public void handleUrl(String url) {
        if (!url.contains(SCHEME)) {
            activity.getWebView().loadUrl(url, activity.getExtraHeaders());
            return;
        }
        Uri uri = Uri.parse(url.substring(url.indexOf(SCHEME)));
        // A URL without a host maps to the empty string, which falls to default, because switching
        // on a null String would throw NullPointerException.
        String host = uri.getHost() == null ? "" : uri.getHost();
        Intent intent;
        switch (host) {
            case "profile":
                intent = new Intent(activity, UserInfoActivity.class);
                intent.putExtra("userid", uri.getQueryParameter("uid"));
                activity.startIntentSlideRight(intent);
                break;
            case "group_info":
                intent = new Intent(activity, GroupInfoActivity.class);
                intent.putExtra("group_id", uri.getQueryParameter("gid"));
                activity.startIntentSlideRight(intent);
                break;
            case "topic_poly":
                intent = new Intent(activity, TopicLabelListActivity.class);
                intent.putExtra("topic_label_id", parseInt(uri.getQueryParameter("id")));
                activity.startIntentSlideRight(intent);
                break;
            case "topic_channel":
                // The channel is looked up by id in the app's cached list; when no channel
                // matches, nothing opens.
                for (TopicChannel channel : LangLandApp.topicChannels) {
                    if (channel.getId() == parseInt(uri.getQueryParameter("id"))) {
                        intent = new Intent(activity, TopicChannelActivity.class);
                        intent.putExtra("topic_channel", channel);
                        activity.startIntentSlideRight(intent);
                    }
                }
                break;
            case "gallery":
                intent = new Intent(activity, GalleryActivity.class);
                // Every repeated url parameter is kept in the order it appears, so index selects
                // among them.
                intent.putExtra(GalleryActivity.EXTRA_URLS, uri.getQueryParameters("url").toArray(new String[0]));
                intent.putExtra(GalleryActivity.EXTRA_INDEX, parseInt(uri.getQueryParameter("index")));
                activity.startIntentSlideRight(intent);
                break;
            case "recharge":
                intent = new Intent(activity, PaymentActivity.class);
                // The same amount goes into both extras; a missing or unparsable amount gives 0.0.
                intent.putExtra("cost", parseDouble(uri.getQueryParameter("amount")));
                intent.putExtra("order_amount", parseDouble(uri.getQueryParameter("amount")));
                // PaymentActivity shows this name, having no topic to take one from
                intent.putExtra("name", activity.getLangLandApp().getCurrentUser().getFull_name());
                activity.startActivityForResult(intent, 1);
                break;
            case "buy_course":
                intent = new Intent(activity, BuyCourseConfirmActivity.class);
                intent.putExtra("course_id", uri.getQueryParameter("id"));
                // Price and currency are passed on as the raw query text, unparsed.
                intent.putExtra("toal", uri.getQueryParameter("price"));
                intent.putExtra("currency", uri.getQueryParameter("currency"));
                activity.startActivityForResult(intent, 1);
                break;
            case "withdraw":
                // The payment password is checked first; 101 comes back to openWithdrawCash
                activity.startActivityForResult(new Intent(activity, PasswordCheckActivity.class), 101);
                break;
            case "receiver_account":
                intent = new Intent(activity, WithdrawCashActivity.class);
                // Only the exact value 1 turns a flag on; an absent value or any other value gives
                // false.
                intent.putExtra("auth_account", "1".equals(uri.getQueryParameter("auth")));
                intent.putExtra("change", "1".equals(uri.getQueryParameter("change")));
                activity.startActivityForResult(intent, 2);
                break;
            case "upload_photo":
                intent = new Intent(activity, PicActivity.class);
                intent.putExtra("mode", 1);
                activity.startActivityForResult(intent, 7);
                break;
            case "close":
                activity.finish();
                break;
            // Unknown hosts are ignored, so the page stays as it is.
            default:
                break;
        }
    }

    /**
     * Uses request code 1, the reload code, so the page is refreshed after the withdrawal screen
     * returns.
     */
    public void openWithdrawCash() {
        activity.startActivityForResult(new Intent(activity, WithdrawalsActivity.class), 1);
    }

    /**
     * Uploads the picked photo and gives its key to the page's uploadPhotoResult.
     */
    public void uploadPhoto(String path) {
        // The loading indicator is dismissed in both onSuccess and onFail, so every upload outcome
        // clears it.
        activity.showLoading("");
        FileUploadManager.uploadPublic(new File(path), "image", new FileUploadCallBack() {
            @Override
            public void onSuccess(final String key) {
                // Upload callbacks are moved to the UI thread because the WebView and the loading
                // view must be touched there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissLoading();
                        // The upload key is passed to the page as a single-quoted JavaScript
                        // string argument.
                        activity.getWebView().loadUrl("javascript:uploadPhotoResult('" + key + "')");
                    }
                });
            }

            @Override
            public void onFail(String tip, String key) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissLoading();
                        activity.showToast(activity.getString(R.string.upload_fail));
                    }
                });
            }

            // Progress is not shown; only the final outcome reaches the page or a toast.
            @Override
            public void upProgress(double progress, String key) {
            }
        });
    }

    /**
     * Any exception yields 0, including NumberFormatException for null or for text such as 12a, so
     * a bad query never crashes handleUrl.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Uses the same fallback as parseInt: null makes Double.parseDouble throw
     * NullPointerException, which is caught and gives 0; 9.90 gives 9.9.
     */
    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
