/*
 * Renders an image message into one ImageView, taking the picture from the element's stored
 * bitmap, from a thumbnail file in the app cache directory, or from a thumbnail fetched through
 * the SDK and written to that file. createView must run before bindView, because bindView writes
 * into the ImageView field that createView sets, so one provider instance serves one inflated
 * view. When a download is written, the decoded bitmap is stored on the element through a soft
 * reference and a refresh event is posted on the default EventBus, so a later bind takes the
 * stored-bitmap path.
 */
package cc.obnovo.im.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.obnovo.R;
import cc.obnovo.asynctask.FileTaskCallBack;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.MessageManager;

import com.tencent.TIMImage;
import com.tencent.TIMImageType;
import com.tencent.TIMValueCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

@MessageElementProviderLayoutRule
public class ImageMessageElementProvider implements MessageElementProvider {
    /**
     * Set by createView and reused by every later bindView call on this instance.
     */
    private ImageView imageView;
    private static final String TAG = ImageMessageElementProvider.class.getSimpleName();

    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup viewGroup) {
        // Inflated with a null parent, so layout params from the XML root are not applied to the
        // returned view.
        View convertView = inflater.inflate(
                R.layout.image_message_item, null);
        imageView = (ImageView) convertView.findViewById(R.id.image_message_image);
        return convertView;
    }

    @Override
    public void bindView(final MessageElement messageElement, ConversationDelegate delegate) {
        final ImageMessageElement imageMessageElement = (ImageMessageElement) messageElement;
        // A stored bitmap skips all file and network work.
        Bitmap bitmap = imageMessageElement.getBitmap();
        if (bitmap == null) {
            final ArrayList<TIMImage> imageList = imageMessageElement.getImageList();
            // With no image entries a placeholder is shown, and the early return also skips the
            // bubble background and padding step at the end.
            if (imageList.isEmpty()) {
                imageView.setImageResource(R.drawable.im_default_pic);
                return;
            }
            // Only the first Thumb-type entry is used, because the break ends the loop; if no
            // entry is a Thumb, the view keeps whatever it showed before.
            for (final TIMImage timImage : imageList) {
                if (timImage.getType() == TIMImageType.Thumb) {
                    // The cache file is named after the image UUID, e.g. UUID "abc" maps to
                    // <cacheDir>/abc.jpg, so a later bind finds the file and decodes it instead of
                    // fetching again.
                    final String imagePath = new File(AndroidUtilities.getCacheDir().getAbsolutePath(), timImage
                            .getUuid() + ".jpg").getAbsolutePath();
                    if (!new File(imagePath).exists()) {
                        // Cleared so a reused view does not keep showing another message's picture
                        // while this one is fetched.
                        imageView.setImageDrawable(null);
                        final TIMValueCallBack<byte[]> getImageCB = new TIMValueCallBack<byte[]>() {
                            // Fetch errors are ignored: the view stays blank, and the fetch is
                            // tried again only on the next bind, since the file still does not
                            // exist then.
                            @Override
                            public void onError(int i, String s) {
                            }

                            @Override
                            public void onSuccess(byte[] imageData) {
                                FileTaskCallBack<Boolean> callBack = new FileTaskCallBack<Boolean>() {
                                    @Override
                                    public void onCancelled(Boolean aBoolean) {

                                    }

                                    @Override
                                    public void onProgress(int progress) {

                                    }

                                    @Override
                                    public void onPreExecute() {

                                    }

                                    @Override
                                    public void onPostExecute(Boolean downloadSuccess) {
                                        // Only a successful write is decoded. The bitmap goes onto
                                        // the captured element rather than into imageView, and the
                                        // posted event lets the list rebind so that bindView takes
                                        // the stored-bitmap branch.
                                        if (downloadSuccess) {
                                            SoftReference<Bitmap> bitmapSoftReference = new
                                                    SoftReference<Bitmap>(AndroidUtilities.decodeBitmapWithOrientation(imagePath));
                                            ImageMessageElement imageMessageElement = (ImageMessageElement) messageElement;
                                            imageMessageElement.setBitmapRef(bitmapSoftReference);
                                            EventBus.getDefault().post(new MessageManager.MessageElementContentNeedRefreshEvent(
                                                    imageMessageElement));
                                        }
                                    }
                                };
                                // writeFile reports through callBack, and the path it writes is
                                // the same one checked above.
                                AndroidUtilities.writeFile(imagePath, imageData, callBack);
                            }
                        };
                        timImage.getImage(getImageCB);
                    } else {
                        // The file is already cached, so it is decoded here on the calling thread,
                        // stored on the element and shown at once.
                        Bitmap bitmap2 = AndroidUtilities.decodeBitmapWithOrientation(imagePath);
                        imageMessageElement.setBitmapRef(new SoftReference<>(bitmap2));
                        imageView.setImageBitmap(bitmap2);
                    }
                    break;
                }
            }
        } else {
            imageView.setImageBitmap(bitmap);
        }
        // Own and others' bubbles mirror each other: the wider 40-pixel padding goes on the right
        // for own messages and on the left for others, in raw pixels rather than dp.
        if (messageElement.isSelf()) {
            imageView.setBackgroundResource(R.drawable.msg_out);
            imageView.setPadding(20,20,40,20);
        } else {
            imageView.setBackgroundResource(R.drawable.msg_in);
            imageView.setPadding(40,20,20,20);
        }
    }
}
