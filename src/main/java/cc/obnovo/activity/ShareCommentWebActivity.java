/*
 * Hosts a web page in a WebView, keeps link taps inside it, titles the toolbar from the page, and
 * lets the user share a screenshot of the page. When a page loads whose address, ignoring the
 * query, matches the recharge or withdraw page, a history menu item appears; it opens the matching
 * history page with the cached access token. Payment results arrive as WebEvent posts on EventBus,
 * which is registered in onCreate and unregistered in onDestroy. Closing, or backing out past the
 * first page, posts an UpdateEvaluationEvent for OrderRecordFragment listeners.
 */
package cc.obnovo.activity;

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
import android.widget.Button;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.ShareDialog;
import cc.obnovo.datacenter.model.Share;
import cc.obnovo.event.WebEvent;
import cc.obnovo.fragment.OrderRecordFragment;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.ImageUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class ShareCommentWebActivity extends BaseActivity {

    private WebView webView;
    private String url = "";
    /**
     * Set in onPageStarted from the page being loaded; onOptionsItemSelected reads these flags to
     * choose which history page to open.
     */
    private boolean rechargePage = false;
    private boolean withdrawPage = false;
    /**
     * Cleared after a successful payment, so back leaves the screen instead of stepping through
     * web history.
     */
    private boolean webGoBackEnabled = true;
    private Button closeButton;
    private Button shareButton;
    private MenuItem historyMenuItem;
    /**
     * Path of the last screenshot written by captureWebView, handed to the share dialog.
     */
    private String sharePicPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_comment_web);

        EventBus.getDefault().register(this);
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void initViewState() {

    }

    @Override
    public void initData() {
        url = getIntent().getStringExtra("url");
    }

    @Override
    public void initView2() {
        closeButton = (Button) findViewById(R.id.close);
        shareButton = (Button) findViewById(R.id.sharebtn);
        webView = (WebView) findViewById(R.id.webview);
        // Before KitKat the platform registers a JavaScript interface under this name; it is
        // removed here so loaded pages cannot reach it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Skipped until onCreateOptionsMenu has created the menu item, so a page that
                // starts earlier leaves both flags and the item unchanged.
                if (historyMenuItem != null) {
                    rechargePage = false;
                    withdrawPage = false;
                    // Matching ignores the query string. For "page?x=1", indexOf returns 4 and
                    // urlStr becomes "page"; without a '?', the whole URL is compared.
                    int queryIndex = url.indexOf("?");
                    String urlStr = queryIndex >= 0 ? url.substring(0, queryIndex) : url;
                    if (HttpConstants.RECHARGE_ALT_URL.equals(urlStr)) {
                        rechargePage = true;
                        historyMenuItem.setTitle(getString(R.string.recharge_history));
                        historyMenuItem.setVisible(true);
                    } else if (HttpConstants.WITHDRAW_CASH_ALT_URL.equals(urlStr)) {
                        withdrawPage = true;
                        historyMenuItem.setTitle(getString(R.string.withdraw_cash_history));
                        historyMenuItem.setVisible(true);
                    } else {
                        historyMenuItem.setVisible(false);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //重写此方法，表明点击网页里面的链接还是在当前的webView里跳转，否则系统会单独启用一个引擎来加载新的url
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                setToolbarTitle(title);
            }
        });
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the loaded pages. The drawing cache turned on below is what
        // captureWebView reads.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setDrawingCacheEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                EventBus.getDefault().post(new OrderRecordFragment.UpdateEvaluationEvent());
                finish();
                break;
            case R.id.sharebtn: {
                // The screenshot is written first, so sharePicPath already holds the new file's
                // path when the dialog is built; the path is null if saving fails.
                captureWebView(webView);
                showShareDialog(sharePicPath);
                break;
            }
        }
    }

    @Override
    protected boolean navigateUp() {
        // Back walks web history while possible, unless a payment has disabled it. Otherwise the
        // refresh event is posted before the base class handles the press.
        if (webView.canGoBack() && webGoBackEnabled) {
            webView.goBack();
            return true;
        } else {
            EventBus.getDefault().post(new OrderRecordFragment.UpdateEvaluationEvent());
            return super.navigateUp();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result of navigateUp is ignored and the key is always consumed, so every
            // back press goes through the web history logic.
            navigateUp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
        // The menu's action_submit entry is reused as the history button; it starts hidden until
        // onPageStarted finds a matching page.
        historyMenuItem = menu.findItem(R.id.action_submit);
        historyMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            // If neither flag is set, the tap does nothing.
            if (rechargePage) {
                webView.loadUrl(HttpConstants.RECHARGE_HISTORY_URL + "?access_token=" + getLangLandApp().getCacheData().getAccessToken());
            } else if (withdrawPage) {
                webView.loadUrl(HttpConstants.WITHDRAW_HISTORY_URL + "?access_token=" + getLangLandApp().getCacheData().getAccessToken());
            }
        } else {
            // Any other menu item, such as the toolbar home button, acts like back.
            navigateUp();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(WebEvent event) {
        if (event != null) {
            // Types -2 and -1 show a payment failure toast. Type 0 shows success, loads the wallet
            // page with the access token, scrolls to the top and turns off web back navigation.
            // Other types are ignored.
            switch (event.getType()) {
                case -2:
                case -1:
                    Toast.makeText(this, getString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
                    break;

                case 0:
                    Toast.makeText(this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
                    webView.loadUrl(HttpConstants.WALLET_URL + "?access_token=" + getLangLandApp().getCacheData().getAccessToken());
                    webView.scrollTo(0, 0);
                    webGoBackEnabled = false;
                    break;
            }
        }
    }

    /**
     * Reads the WebView's drawing cache, enabled in initView2, and saves it in the directory of a
     * fresh image path under the fixed name sharecomment.jpg. For "/d/IMG_1.jpg", lastIndexOf("/")
     * is 2 and the result is "/d/sharecomment.jpg". A save failure is printed and clears the path.
     */
    private Bitmap captureWebView(WebView webView) {
        Bitmap bitmap = webView.getDrawingCache();
        String filePath = AndroidUtilities.createImageFile().getAbsolutePath();
        sharePicPath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + "sharecomment.jpg";
        try {
            ImageUtils.saveImage(sharePicPath, false, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            sharePicPath = null;
        }
        return bitmap;
    }

    /**
     * Builds a Share of type 2 with the current page URL, the app name as content and the comment
     * string as title. A file path is attached only when one exists.
     */
    private void showShareDialog(String picturePath) {
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.setShowLangland(false);
        Share share = new Share();
        if (picturePath != null) {
            share.setFilePath(picturePath);
        }
        share.setShare_url(url);
        share.setContent(getString(R.string.app_name));
        share.setTitle(getString(R.string.comment));
        share.setShareType(2);
        shareDialog.setShare(share);
        shareDialog.show(getSupportFragmentManager(), "ShareDialog");
    }
}
