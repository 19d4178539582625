/*
 * Image message element over a TIMImageElem. It exposes the SDK's image list and can hold a
 * decoded Bitmap through a soft reference.
 */
package cc.obnovo.im.model;

import android.graphics.Bitmap;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;

import com.tencent.TIMElem;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 图片消息
 */
public class ImageMessageElement extends MessageElement {

    /**
     * Because the reference is soft, the garbage collector may clear it when memory runs low, and
     * getBitmap then returns null just as when nothing was set.
     */
    private SoftReference<Bitmap> bitmapRef;

    public ImageMessageElement(MessageElement.MessageElementType type, TIMMessage message) {
        super(type, message);
    }

    /**
     * 获取消息Element，参考 {@link TIMElem}
     */
    @Override
    public TIMElem getElem() {
        return getImageElem();
    }

    public TIMImageElem getImageElem() {
        // Casts the base class's elem field directly, whereas the other elements here cast the
        // result of super.getElem().
        return (TIMImageElem) elem;
    }

    public ArrayList<TIMImage> getImageList() {
        return getImageElem().getImageList();
    }

    public void setBitmapRef(SoftReference<Bitmap> bitmapRef) {
        this.bitmapRef = bitmapRef;
    }

    public Bitmap getBitmap() {
        return bitmapRef == null ? null : bitmapRef.get();
    }

    @Override
    public String getDescription() {
        return LangLandApp.instance.getString(R.string.image_message_description);
    }
}
