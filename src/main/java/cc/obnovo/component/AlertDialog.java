/*
 * A two-button dialog fragment that runs in one of two modes, chosen by which listener is set.
 * With an AlertDialogListener, confirm and cancel are forwarded and the dialog is dismissed.
 * Otherwise, with an AlertDialogInputListener and showInput set, the message is replaced by an
 * editable amount prefilled from recharg. On confirm, that amount is cut to two decimals, parsed,
 * and passed on only if positive; otherwise a toast is shown through activity. All setters must
 * run before onViewCreated copies their values into the views.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.utils.StringUtil;

public class AlertDialog extends DialogFragment implements View.OnClickListener {

	private AlertDialogListener alertDialogListener;

	private TextView titleView;
	private TextView text_cancle;
	private TextView text_confirm;
	private TextView contentView;
	private EditText input;
	private String title;
	private String content;
	private String confirm;
	private String cancel;
	private BaseActivity activity;
	private boolean showInput=false;
	private  float recharg=30;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
	}

	public void setAlertDialogListener(AlertDialogListener listener) {
		alertDialogListener = listener;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.alert_dialog,container);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		titleView=(TextView)view.findViewById(R.id.text_title);
		text_cancle=(TextView)view.findViewById(R.id.text_cancle);
		text_confirm=(TextView)view.findViewById(R.id.text_confirm);
		// The title is also clickable, but its id matches no case in onClick, so a tap on it only
		// reaches the dismiss steps.
		titleView.setOnClickListener(this);
		contentView=(TextView)view.findViewById(R.id.text_content);
		contentView.setText(content);
		input=(EditText) view.findViewById(R.id.input);
		// Input mode hides the message and prefills the amount; the default 30 shows as "30.0"
		// because a float is concatenated to a string.
		if(showInput){
			contentView.setVisibility(View.GONE);
			input.setVisibility(View.VISIBLE);
			input.setText(""+recharg);
		}
		titleView.setText(title);
		// Custom button labels replace the layout's text only when non-empty.
		if(!StringUtil.isEmpty(cancel)){
			text_cancle.setText(cancel);
		}
		if(!StringUtil.isEmpty(confirm)){
			text_confirm.setText(confirm);
		}
		view.findViewById(R.id.text_confirm).setOnClickListener(this);
		view.findViewById(R.id.text_cancle).setOnClickListener(this);
	}
	public void setTitle(String title) {
		this.title=title;
	}
	public void setContent(String content) {
	   this.content=content;
	}
	public void setShowInput(boolean showInput){
		this.showInput=showInput;
	}
	public void setRecharg(float recharg){
		this.recharg=recharg;
	}
	public void setActivity(BaseActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		// AlertDialogListener takes precedence, so when both listeners are set the input listener
		// is never called.
		if (alertDialogListener != null) {

			switch(v.getId()){
				case R.id.text_confirm:
					alertDialogListener.confirm();
					break;
				case R.id.text_cancle:
					alertDialogListener.cancel();
					break;
			}
			dismiss();
		}else if(alertDialogInputListener!=null){
			switch (v.getId())
			{
				case R.id.text_confirm:

					String input_str= input.getText().toString();
					// Example: for "12.3456", idx is 2 and the length of 7 exceeds 5, giving
					// "12.34". A leading dot (idx 0) or a missing dot (idx -1) skips truncation.
					int idx=input_str.indexOf(".");
					int double_len=2;
					// keep at most two decimal places
					if(idx>0&& input_str.length()>idx+double_len+1){
						input_str= input_str.substring(0,idx+double_len+1);
					}
					try {
						// A failed parse is treated as an invalid amount and rejected below.
						recharg =Float.parseFloat(input_str);
					}catch (Exception e){
						recharg=0;
					}
					// Zero, negative and unparseable amounts show the toast, which requires
					// setActivity to have been called. The break skips confirm, but the dismiss
					// check below still runs.
					if(recharg<=0){
						activity.showToast(getString(R.string.recharge_fail_tip));
						break;
					}
					alertDialogInputListener.confirm(recharg);
					break;
				case R.id.text_cancle:
					alertDialogInputListener.cancle();
					break;
			}

		}
		// Runs after every click; it dismisses only while the dialog is showing and the fragment
		// is resumed, including after a rejected amount.
		if(this.getDialog()!=null&&this.getDialog().isShowing()&&isResumed()) {
			dismiss();
		}
	}




	private AlertDialogInputListener alertDialogInputListener;
	
	/**
	 * confirm receives the parsed amount, which is always greater than zero.
	 */
	public interface AlertDialogInputListener {
		public void confirm(float recharg);

		public void cancle();
	}
	public void setAlertDialogInputListener(AlertDialogInputListener listener) {
		alertDialogInputListener = listener;
	}

	public String getCancel() {
		return cancel;
	}

	public void setCancel(String cancel) {
		this.cancel = cancel;
	}

	public String getConfirm() {
		return confirm;
	}

	public void setConfirm(String confirm) {
		this.confirm = confirm;
	}

	public interface AlertDialogListener {
		public void confirm();

		public void cancel();
	}
}
