// Stand-in for com.velnenor.picnic.CacheQueryResult of the maker's image library (no registry
// serves it): the image cached under the queried key (none or one) with the sizes it was decoded
// at.
package com.velnenor.picnic;

import java.util.ArrayList;
import java.util.List;

public class CacheQueryResult {
    private final List<ImageDescription> mImages = new ArrayList<ImageDescription>();

    CacheQueryResult(List<int[]> thumbnailSizes) {
        if (!thumbnailSizes.isEmpty()) {
            mImages.add(new ImageDescription(thumbnailSizes));
        }
    }

    public int getNumImages() {
        return mImages.size();
    }

    public ImageDescription getImage(int index) {
        return mImages.get(index);
    }

    public static class ImageDescription {
        private final List<int[]> mThumbnailSizes;

        ImageDescription(List<int[]> thumbnailSizes) {
            mThumbnailSizes = thumbnailSizes;
        }

        public int getNumThumbnails() {
            return mThumbnailSizes.size();
        }

        public Thumbnail getThumbnail(int index) {
            return new Thumbnail(mThumbnailSizes.get(index));
        }
    }

    public static class Thumbnail {
        private final int[] mSize;

        Thumbnail(int[] size) {
            mSize = size;
        }

        public int getWidth() {
            return mSize[0];
        }

        public int getHeight() {
            return mSize[1];
        }
    }
}
