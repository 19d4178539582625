/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: what a
 * session's export makes (movie and thumbnail options, watermark file and corner). The stand-in
 * draws no watermark.
 */
package com.duanqu.qupai.engine.session;

public class VideoSessionCreateInfo {
    MovieExportOptions movieExportOptions = new MovieExportOptions();
    ThumbnailExportOptions thumbnailExportOptions = new ThumbnailExportOptions();
    String waterMarkPath;
    int waterMarkPosition;

    public static class Builder {
        private final VideoSessionCreateInfo info = new VideoSessionCreateInfo();

        public Builder setMovieExportOptions(MovieExportOptions options) {
            info.movieExportOptions = options;
            return this;
        }

        public Builder setThumbnailExportOptions(ThumbnailExportOptions options) {
            info.thumbnailExportOptions = options;
            return this;
        }

        public Builder setWaterMarkPath(String path) {
            info.waterMarkPath = path;
            return this;
        }

        public Builder setWaterMarkPosition(int position) {
            info.waterMarkPosition = position;
            return this;
        }

        public VideoSessionCreateInfo build() {
            return info;
        }
    }
}
