/*
 * Shows who sent a present and their optional message, taking a User and a text from the host
 * activity's intent extras "user" and "msg" once that activity exists. The sender's avatar is
 * loaded with Glide. The name is followed by a fixed string resource, and only that suffix is
 * colored black.
 */
package cc.obnovo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.component.CoordinatedImageView;
import cc.obnovo.datacenter.model.User;

import com.bumptech.glide.Glide;

public class PresentTopFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_present_top, container,false);

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads the activity's intent, so the screen shows data only when the activity was started
		// with these extras.
		User user = getActivity().getIntent().getParcelableExtra("user");
		String msg = getActivity().getIntent().getStringExtra("msg");
		showPresentInfo(user, msg);

	}
	/**
	 * Needs the fragment's view to exist; does nothing when user is null.
	 */
	public void showPresentInfo(User user, String msg) {
		if (user != null) {
			CoordinatedImageView headView = (CoordinatedImageView)getView(). findViewById(R.id.iv_user_head);
			TextView nameFrom = (TextView)getView().  findViewById(R.id.nameFrom);
			TextView tvMsg = (TextView) getView().findViewById(R.id.tv_msg_content);
			String name = user.getFull_name();
			String head = user.getAvatar_small();
			// Tied to this fragment's lifecycle; default_head is shown when loading the avatar
			// fails.
			Glide.with(this).load(head).dontAnimate().error(R.mipmap.default_head).into(headView);
			String other = getContext().getResources().getString(R.string.reward_message_3);
			String sName=name+other;
			nameFrom.setText(sName);
			SpannableStringBuilder style= new SpannableStringBuilder(nameFrom.getText().toString());
			// The span runs from the name's end to the text's end: a 3-character name with a
			// 6-character suffix colors indices 3 to 9, leaving the name in the view's own color.
			int l = name.length();
			int lo =sName.length();
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), l, lo, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置的文字颜色
			nameFrom.setText(style);

			// A null message leaves the text from the layout as it is.
			if (msg != null) {
				tvMsg.setText(msg);
			}

		}
	}
}
