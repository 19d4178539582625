/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: gathers
 * the output size, the timing and the images of a fade slideshow and writes them as JSON in get().
 */
package com.duanqu.qupai.scene;

import com.duanqu.qupai.json.JSONSupport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageFadeSceneBuilder {
    private final JSONSupport json;
    private final Map<String, Object> scene = new LinkedHashMap<String, Object>();
    private final List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();

    public ImageFadeSceneBuilder(JSONSupport json) {
        this.json = json;
        scene.put("images", images);
    }

    public void setSize(int width, int height) {
        scene.put("width", width);
        scene.put("height", height);
    }

    /** duration in frames, at frameRate frames per timeScale seconds. */
    public void setDuration(int duration, int frameRate, int timeScale) {
        scene.put("duration", duration);
        scene.put("frameRate", frameRate);
        scene.put("timeScale", timeScale);
    }

    public void addImage(String uri, int width, int height, float start, float end,
                         float[] keyTimes, float[] keyValues, float[] motion) {
        Map<String, Object> image = new LinkedHashMap<String, Object>();
        image.put("uri", uri);
        image.put("width", width);
        image.put("height", height);
        image.put("start", start);
        image.put("end", end);
        image.put("keyTimes", keyTimes);
        image.put("keyValues", keyValues);
        image.put("motion", motion);
        images.add(image);
    }

    public String get() throws Exception {
        return json.writeValue(scene);
    }
}
