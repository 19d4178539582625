package cc.obnovo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.MessageDialog;
import cc.obnovo.component.ShareDialog;
import cc.obnovo.datacenter.model.Course;
import cc.obnovo.datacenter.model.Introduce;
import cc.obnovo.datacenter.model.Share;
import cc.obnovo.event.WebEvent;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.WebActivityPresenter;
import cc.obnovo.utils.StringUtil;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class WebActivity extends BaseActivity {

    private WebView webView;

    private String url = "";
    /**
     * Set by onPageStarted only when the page URL equals the recharge or withdraw URL exactly;
     * reset on every page start.
     */
    private boolean isRechargeHistory = false;
    private boolean isWithdrawHistory = false;

    /**
     * True while the current page is a course details page; the menu item then fetches that course
     * and shares it.
     */
    private boolean isCourseShare = false;
    /**
     * Comes from the "url_share" extra and is cleared for good by the first page that is neither a
     * course page nor a history page.
     */
    private boolean isUrlShare = false;
    /**
     * When false, back and navigateUp skip the WebView history and leave the page.
     */
    private boolean isBackEnabled = true;
    /**
     * Last path segment of a course URL; onOptionsItemSelected passes it to Integer.parseInt, so
     * it has to be numeric.
     */
    private String courseId = "";
    /**
     * Null until onCreateOptionsMenu runs; onPageStarted leaves the menu alone while it is null.
     */
    private MenuItem shareMenuItem;
    private Share share;
    private IWXAPI wxApi;
    
    /**
     * Sent with every in-page navigation from shouldOverrideUrlLoading; getExtraHeaders returns
     * this same map.
     */
    private Map<String, String> extraHeaders = new HashMap<>();
    
    private WebActivityPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new WebActivityPresenter(this);
        setContentView(R.layout.activity_web);
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Registering makes onEventMainThread receive WebEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);

    }

    @Override
    public void prepareInBackground() {

    }

    @Override
    protected void onInitialized() {
    }


    @Override
    public void initData() {
        url = getIntent().getStringExtra("url");
        // May be null; onReceivedTitle and the share dialog take it as it is.
        share = getIntent().getParcelableExtra("share_data");
        isUrlShare = getIntent().getBooleanExtra("url_share", false);

    }

    @Override
    public void initView2() {

        webView = (WebView) findViewById(R.id.webview);


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Drops the JavaScript interface of this name that WebView builds before KitKat expose
            // to page scripts.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (shareMenuItem != null) {
                    // With URL sharing still on, every page shows the share icon and the course
                    // and history checks are skipped.
                    if (isUrlShare) {
                        shareMenuItem.setVisible(true);
                        shareMenuItem.setTitle("");
                        shareMenuItem.setIcon(R.mipmap.share_icon2);

                    } else {
                        // Cleared on each page so that the history link appears only on the exact
                        // recharge or withdraw page.
                        isRechargeHistory = false;
                        isWithdrawHistory = false;
                        // Only URLs with a query that is not at index 0 are checked for a course
                        // page. For example, "<base>/course/42?x=1" gives shareUrl
                        // "<base>/course/42", parentUrl "<base>/course" and courseId "42".
                        if (url.indexOf("?") > 0) {
                            String shareUrl = url.substring(0, url.indexOf("?"));
                            String parentUrl = shareUrl.substring(0, shareUrl.lastIndexOf("/"));

                            if (HttpConstants.COURSE_DETAILS_URL.equals(parentUrl)) {
                                courseId = shareUrl.substring(shareUrl.lastIndexOf("/") + 1, shareUrl.length());
                                isCourseShare = true;
                                shareMenuItem.setTitle("");
                                shareMenuItem.setIcon(R.mipmap.share_icon2);
                                shareMenuItem.setVisible(true);

                            } else {
                                // A page with a query that is not a course page switches the item
                                // to a close button; visibility is left as it was.
                                isUrlShare = false;
                                isCourseShare = false;
                                shareMenuItem.setTitle(getString(R.string.close));
                                shareMenuItem.setIcon(null);
                            }
                        } else {
                            // Exact string match, so a query or fragment on these URLs makes them
                            // fall through to the close button.
                            if (HttpConstants.RECHARGE_ALT_URL.equals(url)) {
                                isRechargeHistory = true;
                                shareMenuItem.setTitle(getString(R.string.recharge_history));
                                shareMenuItem.setIcon(null);
                                shareMenuItem.setVisible(true);
                            } else if (HttpConstants.WITHDRAW_CASH_ALT_URL.equals(url)) {
                                isWithdrawHistory = true;
                                shareMenuItem.setTitle(getString(R.string.withdraw_cash_history));
                                shareMenuItem.setIcon(null);
                                shareMenuItem.setVisible(true);
                            } else {
                                isUrlShare = false;
                                isCourseShare = false;
                                shareMenuItem.setTitle(getString(R.string.close));
                                shareMenuItem.setIcon(null);
                            }
                        }
                    }
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matches the scheme anywhere in the URL, not only as a prefix.
                if (url.contains("langland://")) {
                    presenter.handleUrl(url);
                } else {
                    view.loadUrl(url, extraHeaders);
                }

                // Always true, so the WebView never navigates on its own; ordinary links are
                // loaded again with extraHeaders attached.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title also becomes the share title, so a URL share uses the title of
                // the page now shown.
                setToolbarTitle(title);
                if (share != null) {
                    share.setTitle(title);
                }
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Every load goes to the network and skips the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);


        if (!StringUtil.isEmpty(url)) {
            // The first load goes through the presenter rather than directly to the WebView; a
            // custom-scheme URL closes the activity right after it is handled.
            presenter.handleUrl(url);
            if (url.contains("langland://")) {
                finish();
            }
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean navigateUp() {
        // Back walks the WebView history unless it was disabled, such as after a successful
        // payment.
        if (webView.canGoBack() && isBackEnabled) {
            webView.goBack();

            return true;
        }
        return super.navigateUp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is read only for 101; codes 1, 7 and 2 act on any result, and other codes are
        // ignored.
        switch (requestCode) {
            case 1:
                webView.reload();
                break;
            case 7:
                if (data != null) {
                    String path = data.getStringExtra("pic_path");
                    if (path != null) {
                        presenter.uploadPhoto(path);
                    }
                }
                break;
            case 2:
                if (data != null) {
                    int type = data.getIntExtra("type",0);
                    String account = data.getStringExtra("account");
                    // escape the account so it stays a single JavaScript string literal
                    if (account != null) {
                        account = account.replace("\\", "\\\\").replace("'", "\\'");
                    }
                    // Passes the type and account to the page's getInfo function; for example type
                    // 2 and account a'b give javascript:getInfo(2,'a\'b'). A null account is
                    // concatenated as the text null.
                    webView.loadUrl("javascript:getInfo(" + type + ",'" + account + "')");
                }
                break;
            case 101:
                if (Activity.RESULT_OK == resultCode) {
                    presenter.openWithdrawCash();
                }
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 在当前的webview跳转到上一页面

            navigateUp();
            // The back key is always consumed, whether navigateUp walked the history or left the
            // page.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
        // The submit item from this menu resource serves as the share, history or close button.
        shareMenuItem = menu.findItem(R.id.action_submit);
        shareMenuItem.setVisible(true);
        // Before any page has started, isCourseShare is still false, so only the "url_share" extra
        // gives the share icon here.
        if (isUrlShare || isCourseShare) {
            shareMenuItem.setTitle("");
            shareMenuItem.setIcon(R.mipmap.share_icon2);
        } else {
            shareMenuItem.setTitle(getString(R.string.close));
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_submit) {
            // Checked in this order: recharge history, withdraw history, URL share, course share,
            // otherwise confirm closing the page.
            if (isRechargeHistory) {
                // The access token travels as a query parameter, so these pages load without
                // extraHeaders.
                webView.loadUrl(HttpConstants.RECHARGE_HISTORY_URL + "?access_token=" + getLangLandApp().getCacheData().getAccessToken());

            } else if (isWithdrawHistory) {
                webView.loadUrl(HttpConstants.WITHDRAW_HISTORY_URL + "?access_token=" + getLangLandApp().getCacheData().getAccessToken());
            } else if (isUrlShare) {
                ShareDialog shareDialog = new ShareDialog();
                shareDialog.setShowLangland(false);
                shareDialog.setShare(share);
                shareDialog.show(getSupportFragmentManager(), "ShareDialog");
            } else if (isCourseShare) {
                // Loads the course by id while showing the loading indicator; the subscription is
                // added to the activity's subscriptions.
                Subscription subscribe = NetworkManager.getInstance().getCourseFromId(Integer.parseInt(courseId), showLoadingAction, dismissLoadingAction).subscribe(new HttpResponseSubscriber() {
                    @Override
                    public void onSuccess(Object object) {
                        shareCourse((Course) object);
                    }

                    public void shareCourse(Course course) {


                        Share share = new Share();
                        // The share text is the content of the first "text" intro that is not
                        // null, or an empty string when there is none.
                        List<Introduce> introduceList = course.getIntroduce();
                        String content = "";
                        if (introduceList != null) {
                            for (Introduce introduce : introduceList) {
                                if ("text".equals(introduce.getIntro_type()) && introduce.getIntro_content() != null) {
                                    content = introduce.getIntro_content();
                                    break;
                                }

                            }
                        }
                        share.setContent(content);
                        share.setTitle(course.getTitle());
                        // The share link is rebuilt from the course details URL and the id,
                        // without the original query.
                        share.setShare_url(HttpConstants.COURSE_DETAILS_URL + "/" + courseId);
                        share.setImagePath(course.getCover_url());
                        shareContent(share);
                    }

                });

                subscriptions.add(subscribe);
            } else {
                showConfirmDialog(getString(R.string.tip), getString(R.string.close_page), new MessageDialog.MessageDialogListener() {
                    @Override
                    public void confirm() {
                        finish();
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }

        } else {
            // Any other item, such as the home button, behaves like back.
            navigateUp();
        }


        return true;
    }

    private void shareContent(Share shareData) {
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.setShowLangland(false);
        shareDialog.setShare(shareData);
        shareDialog.show(getSupportFragmentManager(), "ShareDialog");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wxApi.unregisterApp();
        webView.destroy();
        EventBus.getDefault().unregister(this);

    }


    public void onEventMainThread(WebEvent event) {
        if (event != null) {

            // Type 0 loads the wallet page, scrolls to the top and disables back, so back leaves
            // the activity rather than returning to payment pages; -1 and -2 only show a failure
            // toast; other types are ignored.
            switch (event.getType()) {
                case 0: //支付成功
                    Toast.makeText(this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
                    webView.loadUrl(HttpConstants.WALLET_URL + "?access_token=" + getLangLandApp().getCacheData().getAccessToken());
                    webView.scrollTo(0, 0);
                    isBackEnabled = false;
                    break;
                case -1: //支付失败
                case -2:
                    Toast.makeText(this, getString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    public WebView getWebView() {
        return webView;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * Lets other code turn WebView history navigation on back on or off.
     */
    public void setBackEnabled(boolean backEnabled) {
        isBackEnabled = backEnabled;
    }

    public Map<String, String> getExtraHeaders() {
        return extraHeaders;
    }

}
