/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: one photo
 * of a slideshow scene, with its size.
 */
package com.duanqu.qupai.bean;

public class PhotoModule {
    private final String photoPath;
    private final int width;
    private final int height;

    public PhotoModule(String photoPath, int width, int height) {
        this.photoPath = photoPath;
        this.width = width;
        this.height = height;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
