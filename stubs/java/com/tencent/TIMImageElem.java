/*
 * Stand-in for the Tencent IM (old TIM) SDK, written from the app's callers: an image element made
 * from a file path; once sent it lists a thumbnail and a large image, both read from that file.
 */
package com.tencent;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private String path;
    private final ArrayList<TIMImage> images = new ArrayList<TIMImage>();

    public TIMImageElem() {
        type = TIMElemType.Image;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ArrayList<TIMImage> getImageList() {
        return images;
    }

    /** Called when the message is sent. */
    void upload() {
        if (images.isEmpty() && path != null) {
            images.add(new TIMImage(TIMImageType.Thumb, path));
            images.add(new TIMImage(TIMImageType.Large, path));
        }
    }
}
