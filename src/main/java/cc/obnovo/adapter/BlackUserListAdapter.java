/*
 * Lists users as rows with a round avatar and full name, backed by the list passed in or later
 * given to setData. Row views are reused through a ListItemView holder stored in each view's tag.
 */
package cc.obnovo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.datacenter.model.User;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BlackUserListAdapter extends BaseAdapter {
	private List<User> data = new ArrayList<User>();
	private BaseActivity activity;
	private LayoutInflater inflater;
	private boolean showCountry = true;
	private boolean paddingBottom = false;

	public BlackUserListAdapter(BaseActivity activity, List<User> data) {
		this.activity = activity;
		this.data = data;
		inflater = LayoutInflater.from(activity);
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
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ListItemView listItemView = null;
		// A fresh row gets a new holder, while a reused row takes back the holder set in its tag
		// on an earlier bind.
		if (view == null) {
			view = inflater.inflate(R.layout.black_user_list_item, null);
			listItemView = new ListItemView();
		} else {
			listItemView = (ListItemView) view.getTag();
		}

		try {
			// The views are looked up again on every bind, so the holder's fields always point
			// into the row being filled.
			listItemView.head_pic = (CircleImageView) view.findViewById(R.id.user_head_pic);
			listItemView.name = (TextView) view.findViewById(R.id.name);
			User user = getItem(position);
			String user_portrait = user.getAvatar_original();
			// An avatar that fails to load is replaced by the default head image.
			Glide.with(activity)
					.load(user_portrait)
					.error(R.mipmap.default_head)
					.into(listItemView.head_pic);
			listItemView.name.setText(user.getFull_name());

			view.setTag(listItemView);
		}catch (Exception e){
		}

		return view;
	}

	public void setData(List<User> data) {
		// Replaces the backing list and asks the list view to redraw.
		this.data = data;
		notifyDataSetChanged();
	}

	public void setPaddingBottom(boolean paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public class ListItemView {
		public CircleImageView head_pic;
		public TextView name;
	}

}
