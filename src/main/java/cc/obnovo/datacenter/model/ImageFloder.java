/*
 * Describes one image folder by its path, a display name taken from that path, the first image's
 * path and an image count.
 */
package cc.obnovo.datacenter.model;

/**
 * 图片文件夹
 */
public class ImageFloder {

    private String dir;
    private String firstImagePath;
    private String name;
    private int count;

    public ImageFloder() {
    }

    public String getDir() {
        return dir;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDir(String dir) {
        this.dir = dir;
        // The name is the segment after the last slash, so "/sdcard/DCIM/Camera" gives "Camera", a
        // path without a slash gives itself, and a trailing slash gives an empty name; dir must
        // not be null.
        this.name = dir.substring(dir.lastIndexOf("/") + 1);
    }

}
