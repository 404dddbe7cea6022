// Stand-in for com.velnenor.picnic.ImageRequestConfig of the maker's image library (no registry
// serves it): the box a requested image must fit in and its bitmap config. Alpha is always kept
// and every decoded size is always recorded, so the two flags change nothing.
package com.velnenor.picnic;

import android.graphics.Bitmap;

public class ImageRequestConfig {
    final int mWidth;
    final int mHeight;
    final Bitmap.Config mConfig;

    private ImageRequestConfig(int width, int height, Bitmap.Config config) {
        mWidth = width;
        mHeight = height;
        mConfig = config;
    }

    public static class Builder {
        private final int mWidth;
        private final int mHeight;
        private Bitmap.Config mConfig = Bitmap.Config.ARGB_8888;

        public Builder(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public Builder setUseThumbnailAlpha(boolean useAlpha) {
            return this;
        }

        public Builder setForceThumbnailCaching(boolean force) {
            return this;
        }

        public Builder setConfig(Bitmap.Config config) {
            mConfig = config;
            return this;
        }

        public ImageRequestConfig create() {
            return new ImageRequestConfig(mWidth, mHeight, mConfig);
        }
    }
}
