/*
 * Builds a title-and-message dialog from values stored by setters and shows it full screen.
 * onViewCreated copies the stored strings into the layout once, so every setter must run before
 * the view is created. Empty button labels keep the layout's defaults, and cancel is visible only
 * for type 1. A click on either button calls the listener, if one is set, and then closes the
 * dialog.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.utils.StringUtil;

/**
 * Message dialog: type 0 shows only the confirm button, type 1 shows cancel and confirm. The button
 * pressed is reported to the MessageDialogListener and the dialog closes.
 */
public class MessageDialog extends DialogFragment implements View.OnClickListener {

	private MessageDialogListener messageDialogListener;
	private String title;
	private String content;
	private String textCancel;
	private String textConfirm;
	/**
	 * 0 shows confirm alone and 1 adds cancel; any other value behaves like 0.
	 */
	private int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.message_dialog, container);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		((TextView) view.findViewById(R.id.text_title)).setText(title);
		((TextView) view.findViewById(R.id.text_content)).setText(content);
		TextView cancelView = (TextView) view.findViewById(R.id.text_cancle);
		TextView confirmView = (TextView) view.findViewById(R.id.text_confirm);
		// A label that StringUtil.isEmpty counts as empty leaves the layout's own text on the
		// button.
		if (!StringUtil.isEmpty(textCancel)) {
			cancelView.setText(textCancel);
		}
		if (!StringUtil.isEmpty(textConfirm)) {
			confirmView.setText(textConfirm);
		}
		cancelView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (messageDialogListener != null) {
			// Only cancel and confirm carry this listener, so any id other than confirm here is
			// the cancel button.
			if (v.getId() == R.id.text_confirm) {
				messageDialogListener.confirm();
			} else {
				messageDialogListener.cancel();
			}
		}
		// Runs even when no listener is set, so either button closes the dialog whenever it is up
		// and the fragment is resumed.
		if (getDialog() != null && getDialog().isShowing() && isResumed()) {
			dismiss();
		}
	}

	public void setMessageDialogListener(MessageDialogListener listener) {
		messageDialogListener = listener;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTextCancel(String textCancel) {
		this.textCancel = textCancel;
	}

	public void setTextConfirm(String textConfirm) {
		this.textConfirm = textConfirm;
	}

	public interface MessageDialogListener {
		void confirm();

		void cancel();
	}
}
