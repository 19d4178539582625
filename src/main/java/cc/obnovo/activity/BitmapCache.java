/*
 * Caches bitmaps in memory by file path or URL, holding them through soft references so the
 * garbage collector can reclaim them when memory is short. loadBitmap serves a cached hit at once;
 * otherwise it clears the view, decodes on a new thread and falls back to
 * PicActivity.addPhotoBitmap when decoding fails. The result is cached and handed to the callback
 * through handler. decodeSampledFile shrinks the image by powers of two until both sides are at
 * most 256 pixels.
 */
package cc.obnovo.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * The bitmap's cache activity provides a cache for bitmap.
 */
public class BitmapCache extends Activity {
    /**
     * new Handler() binds to the looper of the thread that creates this object, so posted
     * callbacks run on that thread.
     */
    public Handler handler = new Handler();
    public final String TAG = this.getClass().getSimpleName();

    /**
     * Loader threads write to this map, so every access synchronizes on it.
     */
    private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();


    /**
     * Cache a bitmap.
     */
    public void cacheBitmap(String path, Bitmap bitmap) {
        // Empty paths and null bitmaps are not cached.
        if (TextUtils.isEmpty(path) || bitmap == null) {
            return;
        }
        synchronized (bitmapCache) {
            bitmapCache.put(path, new SoftReference<Bitmap>(bitmap));
        }
    }

    /**
     * Load a bitmap into imageView.
     */
    public void loadBitmap(final ImageView imageView, final String filePath, final String url,
                           final ImageCallback callback) {
        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(url)) {
            return;
        }

        String key;
        boolean useFilePath;
        // The file path wins over the URL as the key when both are given.
        if (!TextUtils.isEmpty(filePath)) {
            useFilePath = true;
            key = filePath;
        } else if (!TextUtils.isEmpty(url)) {
            useFilePath = false;
            key = url;
        } else {
            return;
        }

        SoftReference<Bitmap> softReference;
        synchronized (bitmapCache) {
            softReference = bitmapCache.get(key);
        }
        // A reference whose bitmap was reclaimed counts as a miss and falls through to a reload.
        if (softReference != null) {
            Bitmap bitmap = softReference.get();
            if (bitmap != null) {
                if (callback != null) {
                    callback.imageLoad(imageView, bitmap, url);
                }
                imageView.setImageBitmap(bitmap);
                return;
            }
        }

        // Clear the image while the bitmap is loading.
        imageView.setImageBitmap(null);

        // Final copies so the anonymous thread can read them.
        final String cacheKey = key;
        final boolean capturedUseFilePath = useFilePath;
        new Thread() {


            @Override
            public void run() {
                Bitmap bitmap = null;

                try {
                    if (capturedUseFilePath) {
                        // decodeFile returns null on failure; the URL is then decoded as a local
                        // file path.
                        bitmap = BitmapFactory.decodeFile(filePath);
                        if (bitmap == null) {
                            bitmap = decodeSampledFile(url);
                        }
                    } else {
                        bitmap = decodeSampledFile(url);
                    }
                } catch (Exception e) {
                }


                if (bitmap == null) {
                    // The fallback is cached under the key, so later loads of that key get it
                    // without decoding again while the reference lives.
                    bitmap = PicActivity.addPhotoBitmap;
                }

                cacheBitmap(cacheKey, bitmap);
                // On a miss the view is filled only through the callback; with a null callback it
                // stays cleared.
                if (callback != null) {

                    final Bitmap finalBitmap = bitmap;
                    // Posting moves the callback onto the handler's thread.
                    handler.post(new Runnable() {
                        public void run() {
                            callback.imageLoad(imageView, finalBitmap, url);
                        }
                    });
                }
            }
        }.start();

    }


    /**
     * Decodes and subsamples a file.
     */
    public Bitmap decodeSampledFile(String url) throws IOException {
        // The first pass only reads the image size.
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(new File(url)));
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bufferedInputStream, null, options);
        bufferedInputStream.close();

        // Calculate inSampleSize
        int scale = 0;
        // For 1000x600: shifting by 1 gives 500x300, by 2 gives 250x150, both at most 256, so
        // scale is 2 and inSampleSize is 4. An unreadable file reports -1 sizes, so the loop ends
        // at scale 0.
        while ((options.outWidth >> scale >
                256) || (options.outHeight >> scale >
                256)) {
            scale++;
        }

        // Decode bitmap with inSampleSize set
        bufferedInputStream = new BufferedInputStream(new FileInputStream(new File(url)));
        options.inSampleSize = (int) Math.pow(2.0, scale);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeStream(bufferedInputStream, null, options);
        } finally {
            bufferedInputStream.close();
        }
    }


    public interface ImageCallback {

        /**
         * loadBitmap passes the URL as the single extra parameter.
         */
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);

    }

}
