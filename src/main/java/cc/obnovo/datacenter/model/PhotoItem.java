/*
 * Describes one album photo by id, thumbnail path, a selection flag and its image URI, and is
 * Serializable so it can be stored or passed between components.
 */
package cc.obnovo.datacenter.model;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class PhotoItem implements Serializable {

    public String imageId;
    public String thumbnailPath;
    /**
     * Starts unselected; the field is public and set directly.
     */
    public boolean isSelected = false;
    private String imageUri;

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }
}
