/*
 * Shows a fixed explanatory message in a full-screen translucent dialog whose confirm button
 * closes it.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.obnovo.R;

/**
 * Dialog explaining intimacy (tv_title, tv_content); its button closes it.
 */
public class IntimacyMessageDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set in onCreate, before the dialog exists, for the theme to take effect.
		setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.intimacy_message_dialog, container);
		view.findViewById(R.id.text_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses only while the dialog is showing and the fragment is resumed, so a
				// click that arrives after pausing is ignored.
				if (getDialog() != null && getDialog().isShowing() && isResumed()) {
			dismiss();
		}
			}
		});
		return view;
	}
}
