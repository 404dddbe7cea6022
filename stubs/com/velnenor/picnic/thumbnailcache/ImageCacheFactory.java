// Stand-in for com.velnenor.picnic.thumbnailcache.ImageCacheFactory of the maker's image library
// (no registry serves it): builds the disk cache and the image cache. Its default memory pool
// allocates a fresh bitmap per decode and reuses none, since decoded bitmaps may stay shared.
package com.velnenor.picnic.thumbnailcache;

import android.content.Context;
import android.graphics.Bitmap;

import com.velnenor.picnic.HttpCacheConfig;
import com.velnenor.picnic.ImageCache;
import com.velnenor.picnic.ImageCacheConfig;
import com.velnenor.picnic.disklrucache.filestore.ImageAndThumbnailCache;
import com.velnenor.picnic.imageio.pools.DecodedImageImpl;
import com.velnenor.picnic.imageio.pools.DecodedImageImplMemoryPool;

import java.io.File;

public class ImageCacheFactory {
    private final ImageCacheConfig mConfig;
    private final RequestOrder mOrder;
    private DecodedImageImplMemoryPool mPool = new DecodedImageImplMemoryPool() {
        @Override
        public DecodedImageImpl get(int width, int height, Bitmap.Config config) {
            return new DecodedImageImpl(Bitmap.createBitmap(width, height, config));
        }

        @Override
        public void recycle(DecodedImageImpl image) {
        }

        @Override
        public void clear() {
        }
    };

    public ImageCacheFactory(ImageCacheConfig config, RequestOrder order) {
        mConfig = config;
        mOrder = order;
    }

    /**
     * The disk cache lives in the given folder. Its record is read from the folder on each query,
     * so useMemoryIndex changes nothing; offline mode comes from the HttpCacheConfig.
     */
    public ImageAndThumbnailCache createDefaultCacheProvider(File folder, Context context, boolean useMemoryIndex, boolean offline) {
        return new ImageAndThumbnailCache(folder, mConfig.mDiskCacheSize);
    }

    public DecodedImageImplMemoryPool getMemoryPool() {
        return mPool;
    }

    public void setMemoryPool(DecodedImageImplMemoryPool pool) {
        mPool = pool;
    }

    public ImageCache create(Context context, HttpCacheConfig httpCacheConfig, Object unused1, Object unused2, ImageAndThumbnailCache diskCache) {
        return new ImageCache(context, httpCacheConfig, mConfig, mOrder, mPool, diskCache);
    }
}
