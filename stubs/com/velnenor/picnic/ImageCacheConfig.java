// Stand-in for com.velnenor.picnic.ImageCacheConfig of the maker's image library (no registry
// serves it): carries the disk and memory cache sizes to ImageCacheFactory.
package com.velnenor.picnic;

import java.io.File;

public class ImageCacheConfig {
    public final int mDiskCacheSize;
    public final int mMemoryCacheSize;

    private ImageCacheConfig(int diskCacheSize, int memoryCacheSize) {
        mDiskCacheSize = diskCacheSize;
        mMemoryCacheSize = memoryCacheSize;
    }

    public static class Builder {
        private int mDiskCacheSize;
        private int mMemoryCacheSize;

        /** The disk cache folder is the one given to ImageCacheFactory.createDefaultCacheProvider. */
        public void setCacheDirectory(File directory) {
        }

        /** Thumbnails are decoded from the stored original each time, never re-encoded. */
        public void setThumbnailQuality(int quality) {
        }

        /** Sizes in bytes: the disk cache cap and the memory cache cap. */
        public void setDefaultConfig(int diskCacheSize, int unused, int memoryCacheSize) {
            mDiskCacheSize = diskCacheSize;
            mMemoryCacheSize = memoryCacheSize;
        }

        /** The memory cache is bounded by its own cap only. */
        public void setMinFreeMemory(int bytes) {
        }

        /** The default pool allocates bitmaps of the exact size. */
        public void setMaxPoolWaste(int bytes) {
        }

        public ImageCacheConfig create() {
            return new ImageCacheConfig(mDiskCacheSize, mMemoryCacheSize);
        }
    }
}
