/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: a
 * slideshow scene that turns photos into a scene description (the tree's ImageFadeScene is one).
 */
package com.duanqu.qupai.scene;

import com.duanqu.qupai.bean.PhotoModule;

import java.util.List;

public interface SceneLoader {
    String getTitle();

    String load(int outWidth, int outHeight, List<PhotoModule> photos);
}
