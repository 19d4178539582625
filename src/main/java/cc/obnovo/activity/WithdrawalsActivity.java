/*
 * Lets the user withdraw balance to PayPal, Alipay or WeChat. On creation it fetches the balance,
 * the remaining withdrawal count and the amount options from the server, then renders the selected
 * payout mode. The mode and amount dialogs call back into the listener methods to change the mode
 * or fill in the amount. The submit button runs submitWithdrawal, which reads the fields, checks
 * them against the cached balance and count, and posts the request. The response then goes to
 * applyWithdrawalResult, which refreshes the shared balance, count and amount list.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.Constants;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.SelectWithdrawalsAmountDialog;
import cc.obnovo.component.SelectWithdrawalsModeDialog;
import cc.obnovo.component.WithdrawalsAmountDialog;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WithdrawalsActivity extends BaseActivity implements
		SelectWithdrawalsAmountDialog.SelectAmountListener,
		SelectWithdrawalsModeDialog.SelectPayModeListener,WithdrawalsAmountDialog.AlertDialogInputListener{
	private TextView modeNameLabel;
	private TextView balanceLabel;
	private TextView countLabel;
	private ImageView modeLogo;
	private EditText moneyInput;
	private EditText accountInput;
	private EditText accountNameInput;
	private String receiverName;
	private String account;
	/**
	 * Starts as PayPal and is changed only through onSelectPayMode, which re-renders the mode row.
	 */
	private Constants.PayMode payMode= Constants.PayMode.PAYPAL;
	/**
	 * Overwritten from the money field on each submit, so a value set by a dialog only matters
	 * through the text it writes into that field.
	 */
	private float amount=0;
	/**
	 * Remaining withdrawals the server allows; it stays 0 until the balance response arrives, and
	 * 0 blocks submission.
	 */
	private int count=0;
	/**
	 * Cached balance used both for display and for the local balance-versus-amount check before
	 * posting.
	 */
	private double balance=0.00;
	private View alipayLine;
	private RelativeLayout alipayLayout;
	/**
	 * Numeric code sent as the type parameter: 1 for PayPal, 2 for Alipay, 3 for WeChat, set in
	 * initView from payMode.
	 */
	private int type=1;
	/**
	 * Replaced as a whole by each server response that contains amount_list.
	 */
	private Integer[] amountList={0};//可提现的金额
	@Override
	protected boolean shouldUseScrollView() {
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals);
		modeNameLabel=(TextView)this.findViewById(R.id.mode_name);
		balanceLabel=(TextView)this.findViewById(R.id.balance_label);
		countLabel=(TextView)this.findViewById(R.id.count_label);
		modeLogo=(ImageView)this.findViewById(R.id.mode_logo);
		moneyInput=(EditText)this.findViewById(R.id.money);
		accountInput=(EditText)this.findViewById(R.id.account);
		accountNameInput = (EditText)this.findViewById(R.id.account_name);
		alipayLine = findViewById(R.id.alipay_line);
		alipayLayout = (RelativeLayout)this.findViewById(R.id.alipay_relative);
		
		this.findViewById(R.id.button).setOnClickListener(this);
		// Normalises the amount as the user types. Each setText here fires this watcher again; the
		// rewritten text passes every check, so the recursion stops after one extra call.
		moneyInput.addTextChangedListener(new TextWatcher() {


			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				//判断小数点后只能输入两位
                if (s.toString().contains(".")) {
                    // Digits after the dot = length - 1 - index of the dot; for 12.345 that is 6 -
                    // 1 - 2 = 3, so the text is cut to 12.34 and the cursor moves to the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        moneyInput.setText(s);
                        moneyInput.setSelection(s.length());
                    }
                }
                //判断第一位为.自动补零
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    moneyInput.setText(s);
                    moneyInput.setSelection(2);
                }
                //判断如果第一位为0而且长度大于1，而且第二位不为点
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // A leading zero followed by a digit, as in 05, is cut back to 0, while 0.5 is
                    // kept.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        moneyInput.setText(s.subSequence(0, 1));
                        moneyInput.setSelection(1);
                        return;
                    }
                }
		
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// The request is asynchronous, so initView below first shows the zero defaults, and the
		// response later overwrites the labels.
		loadBalanceInfo();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		setToolbarTitle(getString(R.string.withdrawals_title));
	}
	@Override
	public void initData() {

	}
	@Override
	public void initView2() {

	}

	/**
     * 从服务器端得到可提现的额度和提现上限
     */
	private void loadBalanceInfo(){
		// The access token is passed in the query string, the same way as in the submit URL.
		String url = HttpConstants.WITHDRAW_CASH_ALT_URL+"?access_token="+app.getCacheData().getAccessToken();
		NetworkManager.getInstance().compatAsyncHttpGetText(url, new HttpCallBack() {
			
			@Override
			public void onSuccess(String content) {
				try{
					JSONObject res = new JSONObject(content);
					// Each key is optional; a missing key keeps the previous value of its field.
					if(res.has("balance")){
						balance=res.getDouble("balance");
					}
					if(res.has("limit_count")){
						count=res.getInt("limit_count");
					}
					if(res.has("amount_list")){
						// Each element is read as an object with an amount field; an element
						// without that field throws, and the catch below logs the error and skips
						// the label update.
						JSONArray jsonArray=res.getJSONArray("amount_list");
						amountList=new Integer[jsonArray.length()];
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							amountList[i]=jsonObject.getInt("amount");
						}
						
					}
					// The balance is concatenated as a double, so 12.5 is shown as $12.5.
					balanceLabel.setText(getString(R.string.transferable_balance)+" $"+balance);
					countLabel.setText(String.format(getString(R.string.can_turn_out), count));
				}catch(Exception ee){
					Timber.e(ee,"WithdrawalsActivity");
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content) {
				try{
					// An error body that is not JSON, or has no "message", shows a generic
					// failure message.
					JSONObject json = new JSONObject(content);
					showMessageDialog(getString(R.string.fail_msg), json.getString("message"), null);
				}catch(Exception eee){
					showToast(getString(R.string.fail_msg));
				}
			}
			
		});
	}
	/**
	 * 设置数据
	 */
	private void initView(){
		// Hides the Alipay receiver-name row first, so switching away from Alipay leaves it
		// hidden; only the ALIPAY branch shows it again.
		alipayLine.setVisibility(View.GONE);
		alipayLayout.setVisibility(View.GONE);
		String modeName = "";
		int modeIcon=0;
		if(payMode == Constants.PayMode.PAYPAL){
			modeName = getString(R.string.paypal);
			modeIcon = R.mipmap.icon_paypal;
			// The PayPal account hint reuses the email-check message, matching the email rule
			// enforced in submitWithdrawal.
			type=1;
			accountInput.setHint(R.string.out_account_check_fail);
		}else if(payMode == Constants.PayMode.ALIPAY){
			modeName = getString(R.string.alipay);
			modeIcon = R.mipmap.icon_alipay;
			alipayLine.setVisibility(View.VISIBLE);
			alipayLayout.setVisibility(View.VISIBLE);
			type=2;
			accountInput.setHint(R.string.your_account_number);
		}else if(payMode == Constants.PayMode.WINXINPAY){
			modeName = getString(R.string.wechat);
			modeIcon = R.mipmap.icon_winxinpay;
			type=3;
			accountInput.setHint(R.string.your_account_number);
		}
		modeNameLabel.setText(modeName);
		modeLogo.setImageResource(modeIcon);
		// Repainting here means a mode change also refreshes the balance and count labels.
		balanceLabel.setText(getString(R.string.transferable_balance)+" $"+balance);
		countLabel.setText(String.format(getString(R.string.can_turn_out), count));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the mode picker; the choice comes back through onSelectPayMode.
		case R.id.model://选着提现方式
			SelectWithdrawalsModeDialog f = new SelectWithdrawalsModeDialog();
			f.setSelectPayModeListener(this);
			f.show(getSupportFragmentManager(),"SelectWithdrawalsModeDialog");
			break;
		case R.id.button:
			submitWithdrawal();
			break;
		default:
			break;
		}

	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing one message: positive
	 * amount, non-empty account, remaining count above zero, receiver name for Alipay, email
	 * format for PayPal, then a balance of at least the amount. Only after all of them pass is the
	 * request posted.
	 */
	private void submitWithdrawal(){

		account = accountInput.getText().toString();
		receiverName = accountNameInput.getText().toString();
		// If the field is empty, amount is reset to 0 so no earlier value is sent.
		if(!StringUtil.isTextEmpty(moneyInput)){
			// A lone 0. parses to 0.0 and is rejected by the amount check below.
			amount = Float.parseFloat(moneyInput.getText().toString());
		}else{
			amount = 0;
		}
		if(amount<=0){
			showToast(getString(R.string.withdrawals_label));
			return;
		}
		if(StringUtil.isEmpty(account)){
			showToast(getString(R.string.out_account_fail));
			return;
		}
		if(count<=0){
			//当提现次数大于0时才可以提现

			showToast(getString(R.string.can_turn_out_f));
			return;
		}
		if(type==2&&StringUtil.isEmpty(receiverName)){
			showToast(getString(R.string.out_account_name_fail));
			return;
		}
		//PayPal 提现账号只能是邮箱
		if(type==1&&!StringUtil.isEmail(account)){
			showToast(getString(R.string.out_account_check_fail));
			return;
		}
		if(balance<amount){
			//当余额小于要提现金额时不可以提现

			showMessageDialog(getString(R.string.fail_msg), getString(R.string.balance_fail), null);
			return;
		}
		// The receiver name is sent for every mode, even when the field is blank. The currency is
		// always USD, and the amount is the float's string form, e.g. 12.5.
		Map<String,String> params = new HashMap<String,String>();
		params.put("receiver_account", account);
		params.put("amount", String.valueOf(amount));
		params.put("currency", "USD");
		params.put("receiver_name", receiverName);
		params.put("type", String.valueOf(type));

		String url = HttpConstants.WITHDRAW_CASH_URL+"?access_token="+app.getCacheData().getAccessToken();
		// The loading indicator is dismissed in both callbacks.
		showLoading(getString(R.string.waiting_msg));
		NetworkManager.getInstance().compatAsyncHttpPostText(url, params, new HttpCallBack() {
			@Override
			public void onSuccess(String content) {
				try{
					dismissLoading();
					JSONObject json = new JSONObject(content);
					applyWithdrawalResult(json);
				}catch(JSONException e){}
			}
			@Override
			public void onFailure(int statusCode, String content) {
				// On failure the dialog is dismissed and a failure message is shown.
				dismissLoading();
				try{
					JSONObject json = new JSONObject(content);
					showMessageDialog(getString(R.string.fail_msg), json.getString("message"), null);
				}catch(Exception e){
					showToast(getString(R.string.fail_msg));
				}
			}
		});
	}

	/**
	 * 显示提现结果
	 */
	public void applyWithdrawalResult(JSONObject json){
		try{
			showMessageDialog(getString(R.string.alert_dialog_title), getString(R.string.out_success), null);
			if(json.has("balance")){
				balance=json.getDouble("balance");
			}
			if(json.has("limit_count")){
				count=json.getInt("limit_count");
			}
			if(json.has("amount_list")){
				JSONArray jsonArray=json.getJSONArray("amount_list");
				amountList=new Integer[jsonArray.length()];
				for(int i=0;i<jsonArray.length();i++){
					// Here the elements are read as plain integers.
					amountList[i]=jsonArray.getInt(i);
				}

			}
			balanceLabel.setText(getString(R.string.transferable_balance)+" $"+balance);
			countLabel.setText(String.format(getString(R.string.can_turn_out), count));
		}catch(Exception ee){}
	}
	@Override
	public void onSelectPayMode(Constants.PayMode mode) {
		//选着了支付方式
		payMode = mode;
		// Re-rendering updates the type code, the hint, the icon and the Alipay row for the new
		// mode.
		initView();
	}
	
	@Override
	public void onSelectAmount(int amount) {
		this.amount=amount;
		// Setting the text runs the amount watcher. submitWithdrawal reads this text back, so the
		// text, not the field, decides the amount that is sent.
		moneyInput.setText(""+amount);
	}
	@Override
	public void cancle() {
	}
	@Override
	public void confirm(float amount) {
		this.amount=amount;
		// A float such as 10 becomes the text 10.0, which passes the two-decimal watcher
		// unchanged.
		moneyInput.setText(""+amount);
	}

}
