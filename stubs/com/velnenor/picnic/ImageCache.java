// Stand-in for com.velnenor.picnic.ImageCache of the maker's image library (no registry serves it):
// loads http(s) images (kept in the disk cache, fetched once; offline mode uses the cache only)
// and resource drawables ("resource-id:///<id>", "android.resource://<package>/<id>"), decodes
// them to fit inside the requested size without upscaling (Integer.MAX_VALUE = original size),
// keeps the results in a memory cache, and calls the listeners back on its own worker threads in
// the given request order.
package com.velnenor.picnic;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.velnenor.flix.util.Utils;
import com.velnenor.picnic.disklrucache.filestore.ImageAndThumbnailCache;
import com.velnenor.picnic.imageio.pools.DecodedImageImplMemoryPool;
import com.velnenor.picnic.thumbnailcache.RequestOrder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class ImageCache {
    private static final String TAG = "Picnic";
    private static final int WORKERS = 3;
    private static final int TIMEOUT_MS = 15000;

    public interface ImageListener {
        void onImageRetrieveSuccess(DecodedImage image, Object requestObj);

        void onImageRetrieveFail(ErrorInfo errorInfo, Object requestObj);
    }

    public interface TaskListener {
        void onPicnicTaskSuccess();

        void onPicnicTaskFail(ErrorInfo errorInfo);
    }

    private final Context mContext;
    private final boolean mOffline;
    private final DecodedImageImplMemoryPool mPool;
    private final ImageAndThumbnailCache mDisk;
    private final LruCache<String, DecodedImage> mMemory;
    private final PriorityBlockingQueue<RequestOrder.RequestInfo> mQueue;
    // Requests queued and not yet taken by a worker; cancelling removes them here.
    private final Map<Long, RequestOrder.RequestInfo> mPending = new ConcurrentHashMap<Long, RequestOrder.RequestInfo>();
    private final AtomicLong mLastId = new AtomicLong();
    private final Thread[] mWorkers = new Thread[WORKERS];
    private volatile boolean mClosed;

    public ImageCache(Context context, HttpCacheConfig httpCacheConfig, ImageCacheConfig config, RequestOrder order,
            DecodedImageImplMemoryPool pool, ImageAndThumbnailCache disk) {
        mContext = context;
        mOffline = httpCacheConfig.mOfflineMode;
        mPool = pool;
        mDisk = disk;
        mMemory = new LruCache<String, DecodedImage>(Math.max(1, config.mMemoryCacheSize)) {
            @Override
            protected int sizeOf(String key, DecodedImage image) {
                return image.getData().getAllocationByteCount();
            }
        };
        mQueue = new PriorityBlockingQueue<RequestOrder.RequestInfo>(16, order.mComparator);
        for (int i = 0; i < WORKERS; i++) {
            mWorkers[i] = new Thread(this::work, "Picnic-" + i);
            mWorkers[i].setDaemon(true);
            mWorkers[i].start();
        }
    }

    /** Queues the request and returns its id (from 1 up), or -1 if it cannot be queued. */
    public long retrieveImage(ImageRequest request) {
        if (mClosed || request == null || request.mUri == null || request.mListener == null) {
            return -1;
        }
        RequestOrder.RequestInfo info = new RequestOrder.RequestInfo(mLastId.incrementAndGet(), request, request.mRequestObject);
        mPending.put(info.mId, info);
        mQueue.add(info);
        return info.mId;
    }

    /** Drops a request no worker has taken yet; it then gets no callback. Returns false otherwise. */
    public boolean cancelRequest(long requestId) {
        RequestOrder.RequestInfo info = mPending.remove(requestId);
        if (info == null) {
            return false;
        }
        mQueue.remove(info);
        return true;
    }

    public CacheQueryResult queryCache(CacheQuery query) {
        return new CacheQueryResult(mDisk.getThumbnailSizes(query.mKey));
    }

    public void purge(final TaskListener listener) {
        new Thread(() -> {
            mMemory.evictAll();
            mDisk.clear();
            listener.onPicnicTaskSuccess();
        }, "Picnic-purge").start();
    }

    /** Stops the workers; waiting requests get no callback. */
    public void close() {
        mClosed = true;
        for (Thread worker : mWorkers) {
            worker.interrupt();
        }
        mQueue.clear();
        mPending.clear();
        mMemory.evictAll();
        mPool.clear();
    }

    private void work() {
        while (!mClosed) {
            RequestOrder.RequestInfo info;
            try {
                info = mQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            if (mPending.remove(info.mId) == null) {
                continue; // cancelled
            }
            DecodedImage image = null;
            try {
                image = load(info.mRequest);
            } catch (Exception | OutOfMemoryError e) {
                Log.w(TAG, "Cannot load " + info.mRequest.mUri + ": " + e);
            }
            if (mClosed) {
                return;
            }
            if (image != null) {
                info.mRequest.mListener.onImageRetrieveSuccess(image, info.mRequestObject);
            } else {
                info.mRequest.mListener.onImageRetrieveFail(new ErrorInfo(), info.mRequestObject);
            }
        }
    }

    private DecodedImage load(ImageRequest request) throws Exception {
        final String key = request.mCacheKey != null ? request.mCacheKey : Integer.toString(request.mUri.hashCode());
        ImageRequestConfig config = request.mConfig;
        final String memoryKey = key + "/" + config.mWidth + "x" + config.mHeight;
        Runnable onInvalidate = () -> mMemory.remove(memoryKey);
        DecodedImage cached = mMemory.get(memoryKey);
        if (cached != null) {
            return cached.share(onInvalidate);
        }

        Uri uri = Uri.parse(request.mUri);
        Drawable drawable;
        int sourceWidth;
        int sourceHeight;
        if ("resource-id".equals(uri.getScheme()) || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())) {
            String owner = uri.getAuthority();
            Resources resources = TextUtils.isEmpty(owner) || owner.equals(mContext.getPackageName())
                    ? mContext.getResources() : mContext.getPackageManager().getResourcesForApplication(owner);
            drawable = resources.getDrawable(Integer.parseInt(uri.getLastPathSegment()), null);
            sourceWidth = drawable.getIntrinsicWidth();
            sourceHeight = drawable.getIntrinsicHeight();
        } else {
            byte[] data = mDisk.get(key);
            if (data == null && !mOffline) {
                fetch(request.mUri, key);
                data = mDisk.get(key);
            }
            if (data == null) {
                throw new IOException("not in the disk cache");
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            sourceWidth = options.outWidth;
            sourceHeight = options.outHeight;
            options.inJustDecodeBounds = false;
            options.inSampleSize = Utils.calculateSampleSizeToFit(sourceWidth, sourceHeight, config.mWidth, config.mHeight, false);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) {
                throw new IOException("cannot decode");
            }
            drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        }

        if (sourceWidth <= 0 || sourceHeight <= 0) {
            throw new IOException("no image size");
        }
        // Fit inside the requested box, keeping the aspect ratio and never scaling up.
        float scale = Math.min(1, Utils.calculateScalingToFit(sourceWidth, sourceHeight, config.mWidth, config.mHeight, false));
        int width = Math.max(1, Math.round(sourceWidth * scale));
        int height = Math.max(1, Math.round(sourceHeight * scale));
        DecodedImage image = mPool.get(width, height, config.mConfig);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(image.getData()));
        image.mSourceWidth = sourceWidth;
        image.mSourceHeight = sourceHeight;
        mDisk.addThumbnail(key, width, height);
        mMemory.put(memoryKey, image);
        return image.share(onInvalidate);
    }

    private void fetch(String url, String key) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                mDisk.put(key, in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
