/*
 * Tops up a balance through a PayPal page in a WebView. onCreate reads the amount, sets up the
 * WebView and posts a payment-order request. The reply supplies an order number and a link URL,
 * and the link is then loaded. When a finished page URL signals success, or the user navigates up,
 * the activity returns result code 1 with the order number in the "order" extra.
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
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayActivity extends BaseActivity {
	private WebView webView;
	private String order_sn = "";
	private String linkUrl = "";
	/**
	 * When true, onCreate does only the base setup: no layout, no WebView and no request.
	 */
	protected boolean skipSetup = false;
	private float amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!skipSetup) {
			setContentView(R.layout.activity_web);
			// Defaults to 0 when the intent has no "amount" extra.
			amount = getIntent().getFloatExtra("amount", 0);
	        webView = (WebView) findViewById(R.id.webview);
	        // On versions below API 19, this removes the WebView's "searchBoxJavaBridge_"
	        // JavaScript interface.
	        if(Build.VERSION.SDK_INT < 19){
	            webView.removeJavascriptInterface("searchBoxJavaBridge_");
	        }
	        // The loading indicator stays up until the request returns; each callback dismisses
	        // it.
	        showLoading("");
	        init();
	        requestPayOrder();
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
		MobclickAgent.onPageStart("Paypal");
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("Paypal");
		super.onPause();
	}
	@Override
	public void initData() {
		
	}
	@Override
	public void initView2() {
	}
	private void init() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Success is detected by substring only, on any finished page whose URL contains
				// this text.
				if(url.contains("payment_return?success=true")){
					onPaymentSuccess();
				}
			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	private void requestPayOrder() {
		// The access token travels as a query parameter, and the other fields go in the POST body.
		String url = HttpConstants.PAYPAL_PAYMENT_URL + "?access_token=" + LangLandApp.instance.getCacheData().getAccessToken();
		Map<String, String> params = new HashMap<>();
		// The float is sent as text; for example, 10.5f becomes "10.5".
		params.put("amount", String.valueOf(amount));
		params.put("is_return_url", "1");
		params.put("order_type", String.valueOf(2));
		NetworkManager.getInstance().compatAsyncHttpPostText(url, params, new HttpCallBack() {
			@Override
			public void onSuccess(String json) {
				dismissLoading();
				try {
					JSONObject jsonObject = new JSONObject(json);
					// If either key is missing, getString throws. The catch then shows a generic
					// failure dialog, and no page is loaded.
					order_sn = jsonObject.getString("order_sn");
					linkUrl = jsonObject.getString("link_url");
					loadPayUrl();
				} catch (Exception e) {
					showMessageDialog(getString(R.string.fail_msg), getString(R.string.fail_msg), null);
				}
			}
			@Override
			public void onFailure(int errorCode, String json) {
				// A body that is not JSON or has no "message" key falls back to the generic
				// failure text.
				try {
					dismissLoading();
					JSONObject jsonObject = new JSONObject(json);
					showMessageDialog(getString(R.string.fail_msg), jsonObject.getString("message"), null);
				} catch (Exception e) {
					showMessageDialog(getString(R.string.fail_msg), getString(R.string.fail_msg), null);
				}
			}
		});
	}
	private void onPaymentSuccess() {
		// Returns the same Intent that started this activity, with the order number added.
		getIntent().putExtra("order", order_sn);
		setResult(1, getIntent());
		PayActivity.this.finish();
	}
	private void loadPayUrl(){
		webView.loadUrl(linkUrl);
	}
	@Override
	protected boolean navigateUp() {
		// Sends back the same result code and extra as a successful payment. order_sn is still ""
		// if the order request never succeeded.
		getIntent().putExtra("order", order_sn);
		setResult(1, getIntent());
		return super.navigateUp();
	}
	@Override
	public void onClick(View view) {

	}
}
