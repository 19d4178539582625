/*
 * Binds a list of topic-like notifications to rows of the topic_like_notification layout, keeping
 * each row's views in a ViewHolder stored as the row's tag so recycled rows skip the lookups. Each
 * row shows the liker's avatar, auth badge and country flag, a topic image, a formatted time and a
 * localized "liked" sentence. Tapping the avatar opens that liker's user page through the context
 * given to the constructor.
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
import cc.obnovo.activity.UserInfoActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.datacenter.model.TopicLike;
import cc.obnovo.utils.DateUtil;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;

import java.util.List;

public class TopicLikeAdapter extends BaseAdapter {
	private Context context;
	private List<TopicLike> data;
	private LayoutInflater inflater;

	public TopicLikeAdapter(Context context, List<TopicLike> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public TopicLike getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// Views are looked up only when a new row is inflated; a recycled row brings its holder
		// back through the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.topic_like_notification,
					viewGroup, false);
			holder = new ViewHolder();
			holder.user_avatar = (CircleImageView) convertView
					.findViewById(R.id.user_avatar);
			holder.auth_identity = (CircleImageView) convertView
					.findViewById(R.id.auth_identity);
			holder.country_icon = (CircleImageView) convertView
					.findViewById(R.id.country_icon);
			holder.topic_avatar = (ImageView) convertView
					.findViewById(R.id.topic_avatar);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.topic_like = (TextView) convertView
					.findViewById(R.id.topic_like);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the avatar's click listener below can capture this row's entry.
		final TopicLike entity = getItem(position);
		Glide.with(viewGroup.getContext())
				.load(entity.getProfile().getAvatar_small()).dontAnimate()
				.placeholder(R.mipmap.default_head).into(holder.user_avatar);
		UserUtil.setAuthBadge(LangLandApp.instance,
				entity.getProfile(), holder.auth_identity);
		UserUtil.loadCountryFlag(LangLandApp.instance,
				entity.getProfile(), holder.country_icon);
		// Show type 1 takes the topic's image URL and any other type its cover URL; a topic with
		// show type 2, for example, shows its cover.
		Glide.with(LangLandApp.instance).load(entity.getTopic()
				.getShow_type() == 1 ? entity.getTopic().getImage_url() : entity
				.getTopic().getCover_url())
				.placeholder(R.mipmap.default_head).into(holder.topic_avatar);
		// Any failure while parsing or formatting the server date sets the text to empty, so a
		// recycled row never keeps the previous row's time.
		try {
			holder.time.setText(DateUtil.formatTimestamp(DateUtil.parseServerDate(
					entity.getCreated_at()).getTime()));
		} catch (Exception e) {
			holder.time.setText("");
		}
		holder.topic_like.setText(LangLandApp.instance.getString(
				R.string.topic_like, entity.getProfile().getFull_name()));
		// A new listener is attached on every bind, so a recycled avatar opens the user of the row
		// now shown and not of the row it first held.
		holder.user_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInfoActivity
						.launch(TopicLikeAdapter.this.context, entity.getProfile().getUser_id());
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public CircleImageView user_avatar;
		public CircleImageView auth_identity;
		public CircleImageView country_icon;
		public ImageView topic_avatar;
		public TextView time;
		public TextView topic_like;
	}
}
