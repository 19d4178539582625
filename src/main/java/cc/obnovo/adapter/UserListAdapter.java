/*
 * Renders a list of users as rows that show an avatar, a name, an intro line, a gender icon and,
 * when enabled, an auth badge and a country flag. An entry whose user id is "-1" is not a user
 * row: it inflates a separate tab layout with no holder. Other rows keep their views in a
 * ListItemView stored as the row's tag. Any exception during binding is caught, and the row is
 * returned as far as it was built.
 */
package cc.obnovo.adapter;

import android.content.res.AssetManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {

	private List<User> data = new ArrayList<User>();
	private LayoutInflater inflater;
	private boolean showCountry = true;
	private BaseActivity activity;
	private AssetManager assetManager = null;
	private boolean paddingBottom=false;

	public UserListAdapter(BaseActivity activity, List<User> dataList) {
		this.activity = activity;
		// Keeps the caller's list itself instead of a copy, so changes the caller makes to that
		// list show on the next redraw.
		data = dataList;
		inflater = LayoutInflater.from(activity);
		assetManager = activity.getAssets();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public User getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User item;
		try {
			item = getItem(position);
			// A tab row is inflated fresh on every call and gets no tag.
			if ("-1".equals(item.getUser_id())) {
				return inflater.inflate(R.layout.user_list_item_tab, null);
			}
			ListItemView vh;

			// The null-tag check catches a tab row handed back as convertView and inflates a user
			// row instead of casting a missing holder.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.user_list_item, null);
				vh = new ListItemView();
				vh.country_pic = (CircleImageView) convertView
						.findViewById(R.id.country_icon);
				vh.head_pic = (CircleImageView) convertView
						    .findViewById(R.id.user_head_pic);
				vh.auth_identity = (CircleImageView) convertView
								.findViewById(R.id.auth_identity);
				vh.name = (TextView) convertView.findViewById(R.id.name);
				vh.auth_name = (TextView) convertView
						.findViewById(R.id.auth_name);
				vh.lang = (RecyclerView) convertView
						.findViewById(R.id.user_languages);
				vh.gender = (ImageView) convertView.findViewById(R.id.gender);
				convertView.setTag(vh);
			} else {
				vh = (ListItemView) convertView.getTag();
			}

			// The auth badge is set only when countries are shown; otherwise the flag is hidden
			// and the badge view is left unchanged.
			if (showCountry) {
				vh.country_pic.setVisibility(View.VISIBLE);
				UserUtil.setAuthBadge(activity.getApplicationContext(), item, vh.auth_identity);
				UserUtil.loadCountryFlag(activity.getApplicationContext(), item, vh.country_pic);
			} else {
				vh.country_pic.setVisibility(View.GONE);
			}
			// Gender 0 hides the icon, 1 shows the male icon, and any other value shows the female
			// icon.
			if (item.getGender() != 0) {
				vh.gender.setVisibility(View.VISIBLE);
				if (1 == item.getGender()) {
					vh.gender.setImageResource(R.mipmap.male_icon);
				} else {
					vh.gender.setImageResource(R.mipmap.female_icon);
				}
			} else {
				vh.gender.setVisibility(View.GONE);
			}

			final String img = item.getAvatar_original();
			// Loads the full-size avatar and shows default_head if loading fails.
			Glide.with(activity.getApplicationContext())
					.load(img)
					.error(R.mipmap.default_head).into(vh.head_pic);

			vh.name.setText(item.getFull_name());
			vh.auth_name.setVisibility(View.VISIBLE);
			// The languages list is always hidden in these rows.
			vh.lang.setVisibility(View.GONE);
			// An empty or null intro falls back to the default introduction text.
			if (TextUtils.isEmpty(item.getIntro())) {
				vh.auth_name.setText(activity
						.getString(R.string.user_introduce_def));
			} else {
				vh.auth_name.setText(item.getIntro());
			}
			convertView.setTag(vh);
		} catch (Exception e) {
			// return the row as far as it was built
		}
		return convertView;
	}

	public class ListItemView { // 自定义控件集合
		public CircleImageView country_pic;
		public CircleImageView head_pic, auth_identity;
		public TextView name;
		public TextView auth_name;
		public RecyclerView lang;
		public ImageView gender;
	}

	/**
	 * Takes effect only for rows bound after the call.
	 */
	public void setShowCountry(boolean showCountry) {
		this.showCountry = showCountry;
	}

	public void setPaddingBottom(boolean paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

}
