/*
 * Shows a grid of PhotoItem thumbnails, each loaded through a BitmapCache owned by the adapter,
 * and in mode 0 lets taps toggle selection. The selected state lives on each PhotoItem.
 * selectTotal counts the picks, and map holds each picked URI as both key and value. Every change
 * reports the new count to the TextCallback. At the limit, a tap on an unpicked photo instead
 * sends message 0 to the handler given to the constructor.
 */
package cc.obnovo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.BitmapCache;
import cc.obnovo.datacenter.model.PhotoItem;
import cc.obnovo.utils.Bimp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Grid of photos where tapping toggles selection. The total allowed is 8, counting both this
 * adapter's picks and the bitmaps already in Bimp.bitmaps.
 */
public class ImageGridAdapter extends BaseAdapter {

    /**
     * Optional; every notification site checks it for null.
     */
    private TextCallback textcallback = null;
    final String TAG = getClass().getSimpleName();
    Activity act;

    /**
     * 选中的图片
     */
    public Map<String, String> map = new HashMap<String, String>();
    List<PhotoItem> dataList;
    BitmapCache cache;
    private Handler mHandler;
    private int selectTotal = 0;
    private int mode;

    /**
     * Runs when the cache delivers a bitmap, which is drawn only when params[0] equals the URI
     * stored as the ImageView tag. A recycled cell now showing another item therefore does not get
     * a stale image.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap,
                              Object... params) {
            if (imageView == null || bitmap == null) {
                Timber.e(TAG, "callback, bmp null");
            } else {
                String uri = (String) params[0];
                if (uri == null || !uri.equals((String) imageView.getTag())) {
                    Timber.e(TAG, "callback, bmp not match");
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

    };

    public ImageGridAdapter(Activity act, List<PhotoItem> list, Handler mHandler) {
        this.act = act;
        dataList = list;
        cache = new BitmapCache();
        this.mHandler = mHandler;
    }

    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
    }

    public int getCount() {

        // A null list is shown as an empty grid.
        return dataList != null ? dataList.size() : 0;
    }

    public Object getItem(int arg0) {

        return null;
    }

    public long getItemId(int arg0) {

        return arg0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;

        // Child views are looked up once and kept in a Holder tag; a recycled view reuses them.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(act, R.layout.item_image_grid,
                    null);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.image);
            holder.selectedImage = (ImageView) convertView
                    .findViewById(R.id.isselected);
            holder.text = (TextView) convertView
                    .findViewById(R.id.item_image_grid_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final PhotoItem item = dataList.get(position);
        // The tag must be set before loadBitmap, because the callback compares it with the
        // delivered URI.
        holder.imageView.setTag(item.getImageUri());
        cache.loadBitmap(holder.imageView, item.thumbnailPath,
                item.getImageUri(), callback);

        // 是否是选中状态
        if (item.isSelected) {
            // The look is set from item.isSelected on each bind, in both branches, since a
            // recycled cell may carry another item's state.
            holder.selectedImage.setVisibility(View.VISIBLE);
            holder.selectedImage.setImageResource(R.mipmap.icon_data_select);
            holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
        } else {
            holder.selectedImage.setVisibility(View.GONE);
            holder.text.setBackgroundColor(Color.TRANSPARENT);
        }

        if (mode == 0) {
            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String imgPath = dataList.get(position).getImageUri();

                    // The sum counts this adapter's picks plus the size of Bimp.bitmaps. With 5
                    // there and selectTotal 2, the sum 7 is below 8, so a tap toggles freely, and
                    // a new pick makes selectTotal 3.
                    if (Bimp.bitmaps.size() + selectTotal < 8) {
                        item.isSelected = !item.isSelected;
                        if (item.isSelected) {
                            holder.selectedImage.setVisibility(View.VISIBLE);
                            holder.selectedImage
                                    .setImageResource(R.mipmap.icon_data_select);
                            holder.text
                                    .setBackgroundResource(R.drawable.bgd_relatly_line);
                            selectTotal++;
                            if (textcallback != null)
                                textcallback.onListen(selectTotal);
                            map.put(imgPath, imgPath);

                        } else if (!item.isSelected) {
                            holder.selectedImage.setVisibility(View.GONE);
                            holder.text.setBackgroundColor(Color.TRANSPARENT);
                            selectTotal--;
                            if (textcallback != null)
                                textcallback.onListen(selectTotal);
                            map.remove(imgPath);

                        }
                    } else if ((Bimp.bitmaps.size() + selectTotal) >= 8) {
                        // At the limit, with 5 there and selectTotal 3, a photo already picked can
                        // still be unpicked, which drops selectTotal to 2. An unpicked photo stays
                        // unpicked, and the handler gets message 0.
                        if (item.isSelected) {
                            item.isSelected = !item.isSelected;
                            holder.selectedImage.setVisibility(View.GONE);
                            holder.text.setBackgroundColor(Color.TRANSPARENT);
                            selectTotal--;
                            if (textcallback != null)
                                textcallback.onListen(selectTotal);
                            map.remove(imgPath);

                        } else {
                            Message.obtain(mHandler, 0).sendToTarget();
                        }

                    }

                }

            });
        }

        return convertView;
    }

    class Holder {
        private ImageView imageView;
        private ImageView selectedImage;
        private TextView text;
    }

    public interface TextCallback {
        public void onListen(int count);
    }

    /**
     * The tap listener is installed in getView only when mode is 0.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

}
