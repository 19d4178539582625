/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: the
 * settings of a recording project (frame rate, key frame interval, length range, video size).
 */
package com.duanqu.qupai.engine.session;

public class ProjectOptions {
    int videoFrameRate = 30;
    int iFrameInterval = 1;
    float durationMin = 0f;
    float durationMax = 60f;
    int videoWidth = 480;
    int videoHeight = 480;

    public static class Builder {
        private final ProjectOptions options = new ProjectOptions();

        public Builder setVideoFrameRate(int rate) {
            options.videoFrameRate = rate;
            return this;
        }

        public Builder setIFrameInterval(int seconds) {
            options.iFrameInterval = seconds;
            return this;
        }

        /** Shortest and longest recording, in seconds. */
        public Builder setDurationRange(float min, float max) {
            options.durationMin = min;
            options.durationMax = max;
            return this;
        }

        public Builder setVideoSize(int width, int height) {
            options.videoWidth = width;
            options.videoHeight = height;
            return this;
        }

        public ProjectOptions get() {
            return options;
        }
    }
}
