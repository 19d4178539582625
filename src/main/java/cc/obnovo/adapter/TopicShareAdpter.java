/*
 * Lists share targets for a TopicShareDialog and lets the user switch each one on or off. The data
 * list holds the offered modes, and the constructor adds only WechatMoments. The selectData list
 * holds the modes switched on. Tapping a row toggles its mode in selectData and calls
 * notifyDataSetChanged, which redraws every row so that setLogo can choose the icon for the new
 * state. The dialog reads the result through getSelectMode.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.common.Constants;
import cc.obnovo.component.TopicShareDialog;

import java.util.ArrayList;
import java.util.List;

public class TopicShareAdpter extends BaseAdapter {
	private Context context;
	private TopicShareDialog dialog;
	private List<Constants.ShareMode> data = new ArrayList<Constants.ShareMode>();
	private List<Constants.ShareMode> selectData = new ArrayList<Constants.ShareMode>();
	private LayoutInflater inflater;

	public TopicShareAdpter(Context context, TopicShareDialog dialog,
			boolean isSelf) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.dialog = dialog;
		data.add(Constants.ShareMode.WechatMoments);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Constants.ShareMode getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ListView holder;
		holder = new ListView();
		// Each call inflates a new row and ignores convertView, so every redraw after a toggle
		// rebuilds the holder and the click listener.
		convertView = inflater.inflate(R.layout.share_mode_item, null);
		holder.logo = (ImageView) convertView.findViewById(R.id.logo);
		holder.label = (TextView) convertView.findViewById(R.id.label);
		// The listener captures the mode of this position, not the position, so it toggles the
		// right mode even after the list is redrawn.
		convertView.setOnClickListener(new MyOnClick(getItem(position)));
		setLogo(holder, data.get(position));
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Chooses the icon and label from the mode's numeric value. For values 0, 2, 4, 10, 11 and 12
	 * the icon depends on whether the mode is in selectData. Values 1, 3, 5, 7, 8 and 9 always get
	 * the same icon. Value 6 sets an icon only when the mode is selected, and its label is always
	 * set. A value outside 0 to 12 leaves the row's logo and label as they were inflated.
	 */
	private void setLogo(ListView holder, Constants.ShareMode mode) {
		switch (mode.getValue()) {
		case 0:
			if (selectData.contains(mode)) {
				holder.logo.setImageResource(R.mipmap.logo_sinaweibo);
			} else {
				holder.logo.setImageResource(R.mipmap.share_sina_logo1);
			}
			holder.label.setText(context.getString(R.string.sinaweibo));
			break;
		case 1:
			holder.logo.setImageResource(R.mipmap.logo_wechat);
			holder.label.setText(context.getString(R.string.wechatf));
			break;
		case 2:
			if (selectData.contains(mode)) {
				holder.logo.setImageResource(R.mipmap.logo_wechatmoments);
			} else {
				holder.logo.setImageResource(R.mipmap.share_moments_logo1);
			}
			holder.label.setText(context.getString(R.string.wechatmoments));
			break;
		case 3:
			holder.logo.setImageResource(R.mipmap.logo_qq);
			holder.label.setText(context.getString(R.string.qq));
			break;
		case 4:
			if (selectData.contains(mode)) {
				holder.logo.setImageResource(R.mipmap.logo_facebook);
			} else {
				holder.logo.setImageResource(R.mipmap.share_facebook_logo1);
			}
			holder.label.setText(context.getString(R.string.facebook));
			break;
		case 5:
			holder.logo.setImageResource(R.mipmap.logo_twitter);
			holder.label.setText(context.getString(R.string.twitter));
			break;
		case 6:
			if (selectData.contains(mode)) {
				holder.logo.setImageResource(R.drawable.logo_email);
			}
			holder.label.setText(context.getString(R.string.email));
			break;
		case 7:
			holder.logo.setImageResource(R.drawable.logo_shortmessage);
			holder.label.setText(context.getString(R.string.shortmessage));
			break;
		case 8:
			holder.logo.setImageResource(R.mipmap.logo_langlandmoments);
			holder.label.setText(context.getString(R.string.app_name));
			break;
		case 9:
			holder.logo.setImageResource(R.mipmap.logo_relay);
			holder.label.setText(context.getString(R.string.relay));
			break;
		case 10:
			if (selectData.contains(mode)) {
				holder.logo.setImageResource(R.mipmap.logo_instagram);
			} else {
				holder.logo.setImageResource(R.mipmap.share_instagram_logo1);
			}
			holder.label.setText(context.getString(R.string.instagram));
			break;
		case 11:
			if (selectData.contains(mode)) {
				holder.logo.setImageResource(R.mipmap.logo_qqzone);
			} else {
				holder.logo.setImageResource(R.mipmap.share_qqzone_logo1);
			}
			holder.label.setText(context.getString(R.string.qzone));
			break;
		case 12:
			if (selectData.contains(mode)) {
				holder.logo.setImageResource(R.mipmap.share_meipai_logo);
			} else {
				holder.logo.setImageResource(R.mipmap.share_meipai_logo1);
			}
			holder.label.setText(context.getString(R.string.meipai));
			break;
		}
	}

	/**
	 * A private holder class; its name hides any ListView widget type inside this adapter.
	 */
	private class ListView {
		public ImageView logo;
		public TextView label;
	}

	class MyOnClick implements View.OnClickListener {
		private Constants.ShareMode mode;

		public MyOnClick(Constants.ShareMode mode) {
			this.mode = mode;
		}

		@Override
		public void onClick(View v) {
			// Membership uses equals, and a mode is added only when it is absent, so each mode is
			// in selectData at most once; a second tap removes it again.
			if (selectData.contains(mode)) {
				selectData.remove(mode);
			} else {
				selectData.add(mode);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the adapter's own list, so any later toggle also changes the list the caller holds.
	 */
	public List<Constants.ShareMode> getSelectMode() {
		return selectData;
	}
}
