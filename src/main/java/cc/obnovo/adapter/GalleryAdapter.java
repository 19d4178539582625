/*
 * Pages a ViewPager through an array of image URLs, inflating an item_pager view per page and
 * loading the image into its TouchImageView with Glide. The progress bar is hidden once the bitmap
 * arrives or the load fails, and a failure shows blank_image. Pages are added to and removed from
 * the container directly, and instantiateItem returns the view itself, so each page is its own
 * key.
 */
package cc.obnovo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cc.obnovo.R;
import cc.obnovo.component.TouchImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class GalleryAdapter extends PagerAdapter {
    public static int TYPE_GIF = 0;
    public static int TYPE_JPG = 1;
    public static int TYPE_PNG = 2;

    private String[] imageUrls;
    private Activity aty;

    public GalleryAdapter(Activity aty, String[] imageUrls) {
        this.aty = aty;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.length;

    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(aty, R.layout.item_pager, null);
        final TouchImageView photoView = (TouchImageView) view.findViewById(R.id.images);
        // Held in a one-element final array so the anonymous Glide target can reach it.
        final ProgressBar[] mProgressBar = {(ProgressBar) view.findViewById(R.id.progress)};

        Glide.with(aty)
                .load(imageUrls[position])
                .asBitmap()
                .placeholder(R.drawable.blank_image)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mProgressBar[0].setVisibility(View.GONE);
                        photoView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        mProgressBar[0].setVisibility(View.GONE);
                        photoView.setImageDrawable(aty.getResources().getDrawable(R.drawable.blank_image));
                    }
                });
        // The page must be attached here; destroyItem removes the same view when the pager drops
        // the page.
        container.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Compares bytes at fixed offsets with constants. Bytes 1 to 3 are tested first, then bytes 0
     * to 2, then bytes 6 to 9, so the array needs at least 4 bytes, and up to 10 when the earlier
     * tests fail. Input that matches nothing also yields TYPE_JPG.
     */
    public int getType(byte[] bytes) {
        if (bytes[1] == 80 && bytes[2] == 78 && bytes[3] == 71) {
            return TYPE_PNG;
        } else if (bytes[0] == 71 && bytes[1] == 73 && bytes[2] == 70) {
            return TYPE_GIF;
        } else if (bytes[6] == 74 && bytes[7] == 70 && bytes[8] == 73 && bytes[9] == 70) {
            return TYPE_JPG;
        }
        return TYPE_JPG;
    }

}
