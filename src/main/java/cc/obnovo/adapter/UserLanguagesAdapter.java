/*
 * Shows a user's languages in a RecyclerView, each item giving the language name and an icon for
 * its level. The constructor copies the given list and sorts the copy so that entries of type 0
 * come first. At bind time the entry's English name is looked up through FileReadUtil, and that
 * result's full name is preferred for display.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.utils.FileReadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserLanguagesAdapter extends RecyclerView.Adapter<UserLanguagesAdapter.ViewHolder> {
	private List<LanguageInfo> mLanguageInfos = new ArrayList<LanguageInfo>();
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	public UserLanguagesAdapter(Context context,List<LanguageInfo> languageInfoList) {
		mContext = context;
		// A null list leaves the adapter empty. Copying the entries means later changes to the
		// caller's list do not reach this adapter.
		if(languageInfoList != null){
			mLanguageInfos.addAll(languageInfoList);
			// Collections.sort is stable, so equal results keep the input order; types 1, 0, 2, 0
			// in entries A, B, C, D become B, D, A, C.
			Collections.sort(mLanguageInfos, new Comparator<LanguageInfo>() {
				@Override
				public int compare(LanguageInfo lhs, LanguageInfo rhs) {
					// Moves type 0 entries ahead of the others, keeping the order within each group.
					boolean lhsFirst = lhs.getType()==0;
					boolean rhsFirst = rhs.getType()==0;
					return (lhsFirst == rhsFirst) ? 0 : (lhsFirst ? -1 : 1);
				}
			});
		}
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public UserLanguagesAdapter.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		View rootView = mLayoutInflater.inflate(R.layout.horizontal_user_language_item, parent, false);
		return new UserLanguagesAdapter.ViewHolder(rootView);
	}

	@Override
	public void onBindViewHolder(
			UserLanguagesAdapter.ViewHolder holder, int position) {
		LanguageInfo languageinfo = mLanguageInfos.get(position);
		// The lookup is by English name only; the level still comes from the user's own entry.
		LanguageInfo tempInfo = FileReadUtil.findLanguageByEnglishName(mContext,languageinfo.getEn_name());
		String full_name = tempInfo.getFull_name();
		// When the looked-up full name is empty, the user's own entry's full name is shown
		// instead.
		holder.user_language_name.setText(TextUtils.isEmpty(full_name) ? languageinfo.getFull_name() : full_name);
		holder.user_language_name.setTextColor(mContext.getResources().getColor(R.color.text_hint));
		setLanguageLevel(holder.user_language_level,languageinfo.getLevel());
	}

	@Override
	public int getItemCount() {
		return mLanguageInfos.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView user_language_name;
		ImageView user_language_level;
		public ViewHolder(View v) {
			super(v);
			user_language_name = (TextView) v.findViewById(R.id.user_language_name);
			user_language_level = (ImageView) v.findViewById(R.id.user_language_level);
		}
	}

	/**
	 * Levels 1 to 5 map to their own icons; any other level sets no image and leaves whatever the
	 * view already shows.
	 */
	private void setLanguageLevel(ImageView imageView,int level){
		switch (level){
			case 1:{
				imageView.setImageResource(R.mipmap.language_level1);
				break;
			}
			case 2:{
				imageView.setImageResource(R.mipmap.language_level2);
				break;
			}
			case 3:{
				imageView.setImageResource(R.mipmap.language_level3);
				break;
			}
			case 4:{
				imageView.setImageResource(R.mipmap.language_level4);
				break;
			}
			case 5:{
				imageView.setImageResource(R.mipmap.language_level5);
				break;
			}
		}
	}
}
