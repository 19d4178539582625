/*
 * Supplies ad pages to a pager, each showing an advertisement image and intro text and opening its
 * link in a web screen when tapped. Each page view is built once and later rebound through a
 * holder kept in the view tag. Every pager position passes through getPosition before the list is
 * read, which lets the infinite-loop mode report a huge count while only real entries are shown.
 * The loop flag starts false, and setInfiniteLoop returns the adapter so the call can be chained
 * after the constructor.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.WebActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.datacenter.model.Advertisement;
import cc.obnovo.presenter.StatisticsPresenter;

import com.bumptech.glide.Glide;

import java.util.List;

import timber.log.Timber;

public class AdvertisementPagerAdapter extends RecyclingPagerAdapter {
    private List<Advertisement> advs;
    private BaseActivity context;
    private boolean isInfiniteLoop;
    private int size;
    private LayoutInflater mInflater;

    public AdvertisementPagerAdapter(BaseActivity context, List<Advertisement> advs) {
        this.context = context;
        this.advs = advs;
        this.size = advs.size();
        isInfiniteLoop = false;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * In loop mode the pager sees Integer.MAX_VALUE pages, so positions far past the list size
     * reach getView and must be wrapped.
     */
    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : advs.size();
    }

    /**
     * Maps a pager position to an index in the advertisement list.
     */
    private int getPosition(int position) {
        // An empty list maps every position to 0. In loop mode with 3 ads, pager position 7
        // becomes 7 % 3 = 1; without the loop the position is used unchanged.
        if(advs.size()==0){
            position = 0;
        }else {
            position = isInfiniteLoop ? position % advs.size() : position;
        }
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        try {
            Advertisement adv = advs.get(getPosition(position));
            ViewHolder holder;
            if(view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.dvertisement_item, container, false);
                holder.imageView = (ImageView) view.findViewById(R.id.adv_img);
                // Height is three eighths of the screen width, with integer division done first: a
                // width of 1080 gives 1080 / 8 * 3 = 405.
                holder.imageView.getLayoutParams().height = context.getLangLandApp().getScreenWidth() / 8 * 3;
                holder.title= (TextView) view.findViewById(R.id.title);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            Glide.with(context)
                    .load(adv.getAdvertisement_original())
                    .centerCrop()
                    .into(holder.imageView);
            // A new listener is set on every bind, so a recycled page opens the ad it now shows
            // rather than the one it was built for.
            view.setOnClickListener(new MyOnClickListener(adv));
            holder.title.setText(adv.getIntro());
        } catch (Exception e) {
            // Any failure while binding is logged, and the view is still returned as it stands.
            Timber.e(e,"Advertisement");
        }
        return view;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView title;
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public AdvertisementPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private class MyOnClickListener implements View.OnClickListener {
        private Advertisement adv;

        public MyOnClickListener(Advertisement adv) {
            this.adv = adv;
        }

        @Override
        public void onClick(View v) {
            // The click is reported first, then the web screen opens with the ad's link under the
            // "url" extra.
            StatisticsPresenter.postAdClick(adv.getId());
            Intent it=new Intent(context, WebActivity.class);
            it.putExtra("url",adv.getLink_url());
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            context.startActivity(it);
        }
    }
}
