/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: encoder
 * and muxer settings of an exported movie. The stand-in keeps them; it encodes nothing.
 */
package com.duanqu.qupai.engine.session;

import java.util.LinkedHashMap;
import java.util.Map;

public class MovieExportOptions {
    final Map<String, Object> encoder = new LinkedHashMap<String, Object>();
    final Map<String, String> muxer = new LinkedHashMap<String, String>();

    public static class Builder {
        private final MovieExportOptions options = new MovieExportOptions();

        public Builder setVideoBitrate(int bitrate) {
            options.encoder.put("bitrate", bitrate);
            return this;
        }

        public Builder setVideoPreset(String preset) {
            options.encoder.put("preset", preset);
            return this;
        }

        public Builder setVideoRateCRF(int crf) {
            options.encoder.put("crf", crf);
            return this;
        }

        public Builder setOutputVideoLevel(int level) {
            options.encoder.put("level", level);
            return this;
        }

        public Builder setOutputVideoTune(String tune) {
            options.encoder.put("tune", tune);
            return this;
        }

        public Builder setOutputVideoKeyInt(int keyInt) {
            options.encoder.put("keyint", keyInt);
            return this;
        }

        public Builder configureMuxer(String key, String value) {
            options.muxer.put(key, value);
            return this;
        }

        public MovieExportOptions build() {
            return options;
        }
    }
}
