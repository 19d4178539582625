/*
 * Requests a payment link for the "amount" intent extra and opens it in a WebView, returning
 * result code 1 to the caller. The request posts amount and is_return_url to
 * HttpConstants.FQLPAY_PAYMENT_URL with the cached access token. The response's order_sn and
 * link_url are stored, and the link is loaded. The activity finishes when a finished page's URL
 * contains "fqlpay/payment_return/success". Both that success path and up navigation put order_sn
 * under "order". A subclass that sets skipInit to true before onCreate runs skips all of this
 * setup.
 */
package cc.obnovo.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FenQiLeActivity extends BaseActivity {

    private WebView     webView;
    /**
     * Defaults to 0 when the extra is missing. It is sent as String.valueOf(float), so 100f
     * becomes "100.0".
     */
    private float amount;
    /**
     * Stays empty until the link request succeeds.
     */
    private String order_sn = "";
    private String linkUrl = "";
    protected boolean skipInit    = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!skipInit) {
            setContentView(R.layout.activity_web);
            amount = getIntent().getFloatExtra("amount", 0);
            webView = (WebView)findViewById(R.id.webview);
            // Below API 19, the interface named "searchBoxJavaBridge_" is removed from the WebView
            // before any page loads.
            if (Build.VERSION.SDK_INT < 19) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
            }
            // The loading indicator stays up until the link request's callback dismisses it.
            showLoading("");
            init();
            requestPayLink();
        }
    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.recharge));
        MobclickAgent.onPageStart("Alipay");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("Alipay");
        super.onPause();
    }

    @Override
    public void initData() {
    }



    @Override
    public void initView2() {
    }

    @Override
    public void onClick(View v) {

    }

    private void init() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads inside this WebView, so redirects stay here, where
                // onPageFinished can check them for the success URL.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                // A substring match, so the success URL is recognised even with a query string
                // attached.
                if(url.contains("fqlpay/payment_return/success")){
                    FenQiLeActivity.this.onPaymentSuccess();
                }

            }

        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

    }



    private void requestPayLink()  {
        String fqlPaymentUrl = HttpConstants.FQLPAY_PAYMENT_URL + "?access_token=" + app.getCacheData().getAccessToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("amount", String.valueOf(amount));
        params.put("is_return_url", "1");
        NetworkManager.getInstance().compatAsyncHttpPostText(fqlPaymentUrl, params, new HttpCallBack() {
            @Override
            public void onSuccess(String responseString) {
                dismissLoading();
                try {
                    // A non-JSON body or a missing key shows the generic failure dialog and loads
                    // no page.
                    JSONObject object = new JSONObject(responseString);
                    order_sn = object.getString("order_sn");
                    linkUrl = object.getString("link_url");
                    loadPaymentUrl();
                } catch (Exception ex) {
                    showMessageDialog(getString(R.string.fail_msg), "", null);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                try {
                    dismissLoading();
                    // The server's "message" is shown when the failure body is JSON; otherwise the
                    // dialog has an empty message.
                    JSONObject object = new JSONObject(responseString);
                    showMessageDialog(getString(R.string.fail_msg), object.getString("message"), null);
                } catch (Exception ex) {
                    showMessageDialog(getString(R.string.fail_msg), "", null);
                }
            }
        });
    }

    private void onPaymentSuccess() {
        // The order number is put on the activity's own launching intent, which is then returned
        // with result code 1.
        getIntent().putExtra("order", order_sn);
        setResult(1, getIntent());
        finish();
    }

    private void loadPaymentUrl() {
        webView.loadUrl(linkUrl);
    }

    /**
     * Up navigation returns the same code 1 and "order" extra as a successful payment. order_sn is
     * still empty if the link request has not succeeded.
     */
    @Override
    protected boolean navigateUp() {
        getIntent().putExtra("order", order_sn);
        setResult(1, getIntent());
        return super.navigateUp();
    }
}
