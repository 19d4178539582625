/*
 * Stand-in for the Qupai recorder SDK (com.duanqu.qupai), written from the app's callers: how many
 * cover pictures an export makes.
 */
package com.duanqu.qupai.engine.session;

public class ThumbnailExportOptions {
    int count = 1;

    public static class Builder {
        private final ThumbnailExportOptions options = new ThumbnailExportOptions();

        public Builder setCount(int count) {
            options.count = count;
            return this;
        }

        public ThumbnailExportOptions get() {
            return options;
        }
    }
}
