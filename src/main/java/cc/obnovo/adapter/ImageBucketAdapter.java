package cc.obnovo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.BitmapCache;
import cc.obnovo.datacenter.model.ImageBucket;
import cc.obnovo.datacenter.model.PhotoItem;

import java.util.List;

/**
 * Grid of the device's photo albums: the first photo as cover, the album name and its count.
 */
public class ImageBucketAdapter extends BaseAdapter {
    Activity act;
    List<ImageBucket> dataList;
    BitmapCache cache;

    /**
     * Same check as in ImageGridAdapter: the cover is applied only if the view still waits for it.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };

    public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
        this.act = act;
        dataList = list;
        cache = new BitmapCache();
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public ImageBucket getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(act, R.layout.item_image_bucket, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImageBucket item = dataList.get(position);
        holder.count.setText("" + item.count);
        holder.name.setText(item.bucketName);
        if (item.imageList != null && item.imageList.size() > 0) {
            PhotoItem cover = item.imageList.get(0);
            holder.iv.setTag(cover.getImageUri());
            cache.loadBitmap(holder.iv, cover.thumbnailPath, cover.getImageUri(), callback);
        } else {
            holder.iv.setTag(null);
            holder.iv.setImageBitmap(null);
        }
        return convertView;
    }

    class Holder {
        private ImageView iv;
        private TextView name;
        private TextView count;
    }
}
