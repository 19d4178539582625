package com.duanqu.qupaicustomui.trim;

/**
 * One video offered for import: its file and its length in milliseconds.
 */
public class VideoInfoBean {
    private String filePath;
    private long duration;
    private long lastModified;

    public VideoInfoBean(String filePath, long duration, long lastModified) {
        this.filePath = filePath;
        this.duration = duration;
        this.lastModified = lastModified;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDuration() {
        return duration;
    }

    public long getLastModified() {
        return lastModified;
    }
}
