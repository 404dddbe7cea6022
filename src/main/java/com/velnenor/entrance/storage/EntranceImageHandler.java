package com.velnenor.entrance.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velnenor.entrance.utils.ResourceUri;
import com.velnenor.entrance.widget.BitmapEntranceImage;
import com.velnenor.flix.debug.Logx;
import com.velnenor.flix.util.BitmapCache;
import com.velnenor.flix.util.MemoryLeakDetector;
import com.velnenor.flix.util.Utils;
import com.velnenor.flix.util.Worker;
import com.velnenor.picnic.CacheQuery;
import com.velnenor.picnic.CacheQueryResult;
import com.velnenor.picnic.DecodedImage;
import com.velnenor.picnic.ErrorInfo;
import com.velnenor.picnic.HttpCacheConfig;
import com.velnenor.picnic.ImageCache;
import com.velnenor.picnic.ImageCacheConfig;
import com.velnenor.picnic.ImageRequest;
import com.velnenor.picnic.ImageRequestConfig;
import com.velnenor.picnic.PicnicException;
import com.velnenor.picnic.disklrucache.filestore.ImageAndThumbnailCache;
import com.velnenor.picnic.imageio.pools.DecodedImageImpl;
import com.velnenor.picnic.imageio.pools.DecodedImageImplMemoryPool;
import com.velnenor.picnic.thumbnailcache.ImageCacheFactory;
import com.velnenor.picnic.thumbnailcache.RequestOrder;
import com.velnenor.picnic.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This class is an easy-to-use adapter class with an interface towards Picnic.
 * It handles the async nature of images loading. It also keeps track of all ongoing
 * requests so that they can be cancelled.
 */
public class EntranceImageHandler {

    private static final String TAG = EntranceImageHandler.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * A return value indicating an invalid/failed image request.
     */
    public static final long REQUEST_INVALID = -1;

    /**
     * Client object used by the methods that do not take a client object
     * parameter.
     */
    public static final String DEFAULT_CLIENT = "EntranceImageHandler#DefaultClient";

    /**
     * This is the maximum disk size to use for the disk cache.
     */
    private static final int DEFAULT_DISK_CACHE_MAX_SIZE = 50 * 1024 * 1024;

    private static final String PICNICDB_FILENAME = "picnicdb";
    private static final int MB = 1048576;
    private static final long OFFLINE_LOADING_WAIT_TIME = 500; // in ms
    private static final int HTTP_MIN_EXPIRE_TIME_SEC = 315360000; // 10 years
    private static final int HTTP_DEFAULT_EXPIRE_TIME_SEC = 2 * 3600; // 2 hours

    private ImageCache mImageCache;
    private Object mImageCacheLock = new Object();
    private boolean mImageCacheClosing = false;
    private BitmapCache mMemCache;
    private HashMap<String, List<EntranceImageListener>> mLoadedListeners;

    private Context mContext;
    private Worker mImageLoader;
    private Handler mMainThreadHandler;
    private int mSequenceIndex;
    private MemoryLeakDetector mMemoryLeakDetector;
    protected List<AllocationListener> mListeners;
    private final Map<Object, List<Long>> mOngoingRequests;

    /**
     * An interface used to analyze the image memory usage
     */
    public interface AllocationListener {
        /**
         * Called for every image that is sent to an view.
         * @param imageBytes the number of bytes this image uses
         * @param freeBytes the number of bytes in the JVM that is still free
         * @param totalBytes the total number of bytes available in the JVM
         */
        void onImageMemoryAllocated(long imageBytes, long freeBytes, long totalBytes);
    }

    /**
     * A class extending {@code UnorderedArrayList} is used for keeping track
     * of ongoing requests. Removing elements from this custom list does not
     * maintain element order, whereas other {@code List} classes may do.
     *
     * @param <E> The type of elements held in the list.
     */
    private static class UnorderedArrayList<E> extends ArrayList<E> {
        private static final long serialVersionUID = 1L;

        /**
         * Routes removal by value through the swapping remove(int) below, so removal by value also
         * leaves order unkept.
         */
        @Override
        public boolean remove(Object object) {
            int index = indexOf(object);
            if (index != -1) {
                remove(index);
                return true;
            }
            return false;
        }

        @Override
        public E remove(int index) {
            // Moves the last element into the freed slot and drops the tail, so removal is
            // constant time but order changes. When index is the last slot, that element is simply
            // removed.
            int last = size() - 1;
            E element = set(index, get(last));
            super.remove(last);
            return element;
        }
    }

    /**
     * Wraps a pool so that decode buffers can be taken at a few fixed square sizes, letting images
     * of nearby sizes share buffer sizes.
     */
    private static class RoundingMemoryPool implements DecodedImageImplMemoryPool {
        private final DecodedImageImplMemoryPool mPool;
        private final int[] mPreferredSizes;
        private int mMaxWaste;

        public RoundingMemoryPool(DecodedImageImplMemoryPool pool, int ... preferredSizes) {
            mPool = pool;
            mPreferredSizes = preferredSizes;
            // Sort the preferred sizes to allow findPreferredSize() to do an early out.
            Arrays.sort(mPreferredSizes);
        }

        public RoundingMemoryPool setMaxWaste(int maxWaste) {
            mMaxWaste = maxWaste;
            return this;
        }

        @Override
        public DecodedImageImpl get(int width, int height, Bitmap.Config config) {
            // The larger buffer is reconfigured down to the real size only on API level 19 and
            // later. Older versions always get an exact-size buffer from the wrapped pool.
            if (Build.VERSION.SDK_INT >= 19) {
                int preferredDim = findPreferredSize(width, height);
                // ARGB_8888 (see createPicnicReqConf) uses 4 bytes per pixel, so this is the extra
                // memory spent by taking a square preferredDim buffer. Example: a 500x400 image in
                // a 512 slot wastes 1,048,576 - 800,000 = 248,576 bytes. That is under the 512 KB
                // limit set in the constructor, so the square buffer is used.
                int waste = preferredDim * preferredDim * 4 - width * height * 4;
                if (preferredDim != -1 && waste < mMaxWaste) {
                    DecodedImageImpl image = mPool.get(preferredDim, preferredDim, config);
                    image.reconfigure(width, height, config);
                    return image;
                }
            }
            return mPool.get(width, height, config);
        }

        @Override
        public void recycle(DecodedImageImpl image) {
            mPool.recycle(image);
        }

        @Override
        public void clear() {
            mPool.clear();
        }

        /**
         * Returns the smallest preferred side whose square area holds width*height. The first and
         * smallest entry is only a floor and is never returned: images at or below its area get -1
         * and an exact buffer. The early out relies on the array having been sorted in the
         * constructor.
         */
        private int findPreferredSize(int width, int height) {
            if (mPreferredSizes == null || mPreferredSizes.length <= 0 ||
                    width * height <= mPreferredSizes[0] * mPreferredSizes[0]) {
                return -1;
            }
            for (int i = 1; i < mPreferredSizes.length; i++) {
                if (width * height <= mPreferredSizes[i] * mPreferredSizes[i]) {
                    return mPreferredSizes[i];
                }
            }
            return -1;
        }
    }

    /**
     * Constructs an {@code EntranceImageHandler}.
     *
     * @param context the Android application context
     * @param cacheDir dir where disk cache persistence should be stored
     * @param offlineMode true to run the HTTP cache and the disk cache in offline mode, otherwise false
     * @param useMemoryIndex passed on to the disk cache provider
     */
    public EntranceImageHandler(Context context, File cacheDir, boolean offlineMode, boolean useMemoryIndex) {
        mContext = context;

        mImageLoader = new Worker("PicnicImageHandler");
        mMainThreadHandler = new Handler(Looper.getMainLooper());

        mOngoingRequests = new HashMap<Object, List<Long>>();
        try {
            // If the native library is missing, construction stops here with mImageCache left
            // null. loadImageAsync then returns REQUEST_INVALID, and loadImage returns an image
            // without a bitmap.
            ThreadUtil.setThreadAffinity(-1);
        } catch (Throwable e) {
            Logx.Short.e("Picnic native library not available. No images will be loaded");
            return;
        }
        ThreadUtil.setBackgroundAffinityEnabled(true);

        ImageCacheConfig.Builder cacheConfig = new ImageCacheConfig.Builder();
        cacheConfig.setCacheDirectory(cacheDir);
        cacheConfig.setThumbnailQuality(90);
        long totalHeapMemory = Utils.getTotalHeapMemory();
        float memoryCacheSize = (totalHeapMemory * 0.5f); 
        // The first value is 50 * 1024 * 1024 = 52,428,800 and the third is half the heap.
        // Example: a 256 MB heap gives 128 MB.
        cacheConfig.setDefaultConfig(DEFAULT_DISK_CACHE_MAX_SIZE, 0, (int)memoryCacheSize);
        // A fifth of the heap, about 51 MB of a 256 MB heap.
        cacheConfig.setMinFreeMemory((int)(totalHeapMemory * 0.2f));
        cacheConfig.setMaxPoolWaste(0);

        ImageCacheConfig imageCacheConfig = cacheConfig.create();

        HttpCacheConfig httpCacheConfig = new HttpCacheConfig(HTTP_DEFAULT_EXPIRE_TIME_SEC, HTTP_MIN_EXPIRE_TIME_SEC, 0);
        httpCacheConfig.setOfflineMode(offlineMode);

        Comparator<RequestOrder.RequestInfo> listComp = new Comparator<RequestOrder.RequestInfo>() {
            @Override
            public int compare(RequestOrder.RequestInfo lhs, RequestOrder.RequestInfo rhs) {
                ClientBundle lhsBundle = (ClientBundle) lhs.mRequestObject;
                ClientBundle rhsBundle = (ClientBundle) rhs.mRequestObject;
                // Higher mPriority comes first. Among equal priorities the lower mSequenceIndex,
                // the earlier request, comes first, giving FIFO order within a priority.
                if (lhsBundle.mPriority > rhsBundle.mPriority) return -1;
                else if (lhsBundle.mPriority < rhsBundle.mPriority) return 1;
                else if (lhsBundle.mSequenceIndex < rhsBundle.mSequenceIndex) return -1;
                return 1;
            }
        };
        RequestOrder order = RequestOrder.createPriorityQueue(listComp);
        ImageCacheFactory imageCacheFactory = new ImageCacheFactory(imageCacheConfig, order);
        ImageAndThumbnailCache diskCache = imageCacheFactory.createDefaultCacheProvider(new File(cacheDir.getAbsolutePath(), PICNICDB_FILENAME), mContext, useMemoryIndex, offlineMode);
        // Buffers round up to the square of SMALL, MEDIUM or LARGE when that wastes under 512 KB.
        // SMALL * 3 / 4 is only the lower bound below which no rounding happens.
        imageCacheFactory.setMemoryPool(new RoundingMemoryPool(imageCacheFactory.getMemoryPool(), ImageSize.SMALL * 3 / 4, ImageSize.SMALL, ImageSize.MEDIUM, ImageSize.LARGE).setMaxWaste(512 * 1024));
        mImageCache = imageCacheFactory.create(mContext, httpCacheConfig, null, null, diskCache);
        mMemCache = new BitmapCache(200 * 1024);
        mLoadedListeners = new HashMap<String, List<EntranceImageListener>>();
    }

    /**
     * Load an image into the cache and call the callback immediately when the image
     * is loaded. If an image already is in the cache, the image is loaded from the
     * cache and played on main thread.
     *
     * @param uri the URL of the thumbnail to be fetched
     * @param width the desired width of returned image. Must be greater than 0.
     * @param height the desired height of returned image. Must be greater than 0.
     * @param clientObject an object sent to the BGTHread callback. The clientObject is only retained within the
     *            request and can be used for example to update a view.
     * @param callback The listener to use for callbacks.
     * @return a future cancellable thumbnail request object if the passed parameters
     *         are valid, otherwise <code>EntranceImageHandler.REQUEST_INVALID</code>
     */
    public long loadImageAsync(String uri, int width, int height, Object clientObject, EntranceImageListener callback) {
        return loadImageAsync(DEFAULT_CLIENT, uri, width, height, clientObject, 0, callback);
    }

    /**
     * Load an image into the cache and call the callback immediately when the
     * image is loaded. If an image already is in the cache, the image is loaded
     * from the cache and played on main thread. Higher priority requests are
     * handled before lower priority requests.
     *
     * @param uri the URL of the thumbnail to be fetched
     * @param width the desired width of returned image. Must be greater than 0.
     * @param height the desired height of returned image. Must be greater than 0.
     * @param clientObject an object sent to the BGTHread callback. The clientObject is only retained within the
     * @param priority the priority of the thumbnail request
     * @param callback The listener to use for callbacks.
     * @return a future cancellable thumbnail request object if the passed parameters
     *         are valid, otherwise <code>EntranceImageHandler.REQUEST_INVALID</code>
     */
    public long loadImageAsync(String uri, int width, int height, Object clientObject, int priority, EntranceImageListener callback) {
        return loadImageAsync(DEFAULT_CLIENT, uri, width, height, clientObject, priority, callback);
    }

    /**
     * Load an image into the cache and call the callback immediately when the image
     * is loaded. If an image already is in the cache, the image is loaded from the
     * cache and played on main thread.
     *
     * @param client object that can later be used to cancel the request when passed to {@code EntranceImageHandler.cancelOngoingRequests}
     * @param uri the URL of the thumbnail to be fetched
     * @param width the desired width of returned image. Must be greater than 0.
     * @param height the desired height of returned image. Must be greater than 0.
     * @param clientObject an object sent to the BGTHread callback. The clientObject is only retained within the
     *                      request and can be used for example to update a view.
     * @param callback The listener to use for callbacks.
     * @return a future cancellable thumbnail request object if the passed parameters
     *         are valid, otherwise <code>EntranceImageHandler.REQUEST_INVALID</code>
     */
    public long loadImageAsync(Object client, String uri, int width, int height, Object clientObject, EntranceImageListener callback) {
        return loadImageAsync(client, uri, width, height, clientObject, 0, callback);
    }

    /**
     * Load an image into the cache and call the callback immediately when the
     * image is loaded. If an image already is in the cache, the image is loaded
     * from the cache and played on main thread. Higher priority requests are
     * handled before lower priority requests.
     *
     * @param client object that can later be used to cancel the request when passed to {@code EntranceImageHandler.cancelOngoingRequests}
     * @param uri the URL of the thumbnail to be fetched
     * @param width the desired width of returned image. Must be greater than 0.
     * @param height the desired height of returned image. Must be greater than 0.
     * @param clientObject an object sent to the BGTHread callback. The clientObject is only retained within the
     * @param priority the priority of the thumbnail request
     * @param callback The listener to use for callbacks.
     * @return a future cancellable thumbnail request object if the passed parameters
     *         are valid, otherwise <code>EntranceImageHandler.REQUEST_INVALID</code>
     */
    public long loadImageAsync(Object client, String uri, int width, int height, Object clientObject, int priority, EntranceImageListener callback) {
        if (TextUtils.isEmpty(uri) || width <= 0 || height <= 0) {
            return REQUEST_INVALID;
        }
        PicnicForwardingImageListener listener = new PicnicForwardingImageListener();
        ImageRequest imageRequest = new ImageRequest(uri, createPicnicReqConf(width, height), listener);
        // mSequenceIndex grows by one per request and only breaks priority ties in the queue
        // comparator.
        ClientBundle clientBundle = new ClientBundle(clientObject, priority, mSequenceIndex++, callback, uri);
        imageRequest.setRequestObject(clientBundle);
        imageRequest.setCacheKey(getCacheKey(uri));
        long reqId;

        // Lock order is mImageCacheLock before mOngoingRequests, here and in both
        // cancelOngoingRequests methods. Keep that order wherever both are needed.
        synchronized (mImageCacheLock) {
            reqId = REQUEST_INVALID;
            if (mImageCache != null) {
                reqId = mImageCache.retrieveImage(imageRequest);
                addToOngoingRequests(client, reqId, clientBundle);
            }
            if (reqId == REQUEST_INVALID) {
                reqId = REQUEST_INVALID;
            }
        }

       return reqId;
    }

    /**
     * Check if an image is in the memory cache, and deliver it to the callback if it is.
     * Otherwise load the image into the cache and call the callback immediately
     * when the image is loaded.
     *
     * @param uri the URL of the thumbnail to be fetched
     * @param width the desired width of returned image.
     * @param height the desired height of returned image.
     * @param clientObject an object sent to the BGTHread callback. The clientObject is only retained within the
     * @param callback The listener to use for callbacks.
     * @return false if the URL is empty or the image request could not be started, otherwise true
     */
    public boolean loadFromMemCacheAsync(String uri, int width, int height, Object clientObject, EntranceImageListener callback) {
        return loadFromMemCacheAsync(DEFAULT_CLIENT, uri, width, height, clientObject, callback);
    }

    /**
     * Check if an image is in the memory cache, and deliver it to the callback if it is.
     * Otherwise load the image into the cache and call the callback immediately
     * when the image is loaded.
     *
     * @param client object that can later be used to cancel the request when passed to {@code EntranceImageHandler.cancelOngoingRequests}
     * @param uri the URL of the thumbnail to be fetched
     * @param width the desired width of returned image.
     * @param height the desired height of returned image.
     * @param clientObject an object sent to the BGTHread callback. The clientObject is only retained within the
     * @param callback The listener to use for callbacks.
     * @return false if the URL is empty or the image request could not be started, otherwise true
     */
    public boolean loadFromMemCacheAsync(Object client, final String uri, final int width, final int height, final Object clientObject, final EntranceImageListener callback) {
        if (TextUtils.isEmpty(uri) || mMemCache == null) {
            return false;
        }
        Bitmap bitmap = null;
        synchronized (mMemCache) {
            // The memory cache is keyed by uri alone, so a hit returns the cached bitmap whatever
            // width and height were asked for.
            bitmap = mMemCache.get(uri);
        }
        synchronized (mLoadedListeners) {
            if (bitmap != null) {
                final Bitmap bm = bitmap;
                // On a hit, the background callback runs synchronously on the calling thread,
                // before the main-thread callback is posted.
                callback.onImageLoadedBGThread(uri, new PicnicEntranceImage(bm), clientObject);
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoadedMainThread(uri, new PicnicEntranceImage(bm), clientObject);
                    }
                });
                return true;
            }
            // A request for a uri that is already loading is only appended to the list. The first
            // caller's load delivers to all of them, and the list is dropped after the main-thread
            // delivery.
            List<EntranceImageListener> callbackList = mLoadedListeners.get(uri);
            if (callbackList == null) {
                callbackList = new ArrayList<EntranceImageListener>();
                callbackList.add(callback);
                mLoadedListeners.put(uri, callbackList);
                if (loadImageAsync(uri, width, height, clientObject, new EntranceImageListener() {
                    @Override
                    public void onImageLoadedBGThread(
                            String requestedUrl, EntranceImage image, Object clientObject) {
                        synchronized (mLoadedListeners) {
                            List<EntranceImageListener> callbackList = mLoadedListeners.get(uri);
                            for (EntranceImageListener listener : callbackList) {
                                listener.onImageLoadedBGThread(requestedUrl, image, clientObject);
                            }
                        }
                    }
                    @Override
                    public void onImageLoadedMainThread(
                            String requestedUrl, EntranceImage image, Object clientObject) {
                        // Only loads that produced a bitmap enter the memory cache; images built
                        // from an error have none.
                        if (image.getBitmap() != null) { 
                            synchronized (mMemCache) {
                                mMemCache.put(uri, image.getBitmap());
                            }
                        }
                        synchronized(mLoadedListeners) {
                            List<EntranceImageListener> callbackList = mLoadedListeners.get(uri);
                            for (EntranceImageListener listener : callbackList) {
                                listener.onImageLoadedMainThread(requestedUrl, image, clientObject);
                            }
                            // Dropping the entry ends coalescing for this uri. Later calls either
                            // hit the memory cache or start a new load.
                            mLoadedListeners.remove(uri);
                        }
                    }
                }) == REQUEST_INVALID) {
                    mLoadedListeners.remove(uri);
                    return false;
                }
            } else {
                callbackList.add(new EntranceImageListener() {
                    @Override
                    public void onImageLoadedBGThread(
                            String requestedUrl, EntranceImage image, Object loadedClientObject) {
                        callback.onImageLoadedBGThread(requestedUrl, image, clientObject);
                    }
                    @Override
                    public void onImageLoadedMainThread(
                            String requestedUrl, EntranceImage image, Object loadedClientObject) {
                        callback.onImageLoadedMainThread(requestedUrl, image, clientObject);
                    }
                });
            }
        }
        return true;
    }

    /**
     * Load an image. This function is to be used if the image is requested on other thread than main. Only images
     * that already are in the image cache are loaded, and the loading blocks for at most a short while. This method
     * has only little added functionality over the <code>loadImageAsync</code> method, but it is the best method to
     * retrieve a smallish thumbnail, when other parts of the system (e.g. content provider data) needs to be updated
     * with fresh images some time after they have been downloaded so that they are up to date.
     * @param uri the URL of the thumbnail to be fetched
     * @param width the desired width of returned image
     * @param height the desired height of returned image
     * @return an <code>EntranceImage</code> holding the bitmap of the image. The bitmap is <code>null</code> if no thumbnail could be extracted.
     */
    public EntranceImage loadImage(String uri, int width, int height) {
        return loadImage(DEFAULT_CLIENT, uri, width, height, 0);
    }

    /**
     * Load an image. This function is to be used if the image is requested on other thread than main. Only images
     * that already are in the image cache are loaded, and the loading blocks for at most a short while. This method
     * has only little added functionality over the <code>loadImageAsync</code> method, but it is the best method to
     * retrieve a smallish thumbnail, when other parts of the system (e.g. content provider data) needs to be updated
     * with fresh images some time after they have been downloaded so that they are up to date.
     * @param client object that can later be used to cancel the request when passed to {@code EntranceImageHandler.cancelOngoingRequests}
     * @param uri the URL of the thumbnail to be fetched
     * @param width the desired width of returned image
     * @param height the desired height of returned image
     * @return an <code>EntranceImage</code> holding the bitmap of the image. The bitmap is <code>null</code> if no thumbnail could be extracted.
     */
    public EntranceImage loadImage(Object client, String uri, int width, int height) {
        return loadImage(client, uri, width, height, 0);
    }

    /**
     * Load an image. This function is to be used if the image is requested on other thread than main. Only images
     * that already are in the image cache are loaded, and the loading blocks for at most a short while. This method
     * has only little added functionality over the <code>loadImageAsync</code> method, but it is the best method to
     * retrieve a smallish thumbnail, when other parts of the system (e.g. content provider data) needs to be updated
     * with fresh images some time after they have been downloaded so that they are up to date.
     * @param uri the URL of the thumbnail to be fetched
     * @param width the desired width of returned image
     * @param height the desired height of returned image
     * @param priority the priority of the thumbnail request
     * @return an <code>EntranceImage</code> holding the bitmap of the image. The bitmap is <code>null</code> if no thumbnail could be extracted.
     */
    public EntranceImage loadImage(String uri, int width, int height, int priority) {
        return loadImage(DEFAULT_CLIENT, uri, width, height, priority);
    }
    
    /**
     * Load an image. This function is to be used if the image is requested on other thread than main. Only images
     * that already are in the image cache are loaded, and the loading blocks for at most a short while. This method
     * has only little added functionality over the <code>loadImageAsync</code> method, but it is the best method to
     * retrieve a smallish thumbnail, when other parts of the system (e.g. content provider data) needs to be updated
     * with fresh images some time after they have been downloaded so that they are up to date.
     * @param client object that can later be used to cancel the request when passed to {@code EntranceImageHandler.cancelOngoingRequests}
     * @param uri the URL of the thumbnail to be fetched
     * @param width the desired width of returned image
     * @param height the desired height of returned image
     * @param priority the priority of the thumbnail request
     * @return an <code>EntranceImage</code> holding the bitmap of the image. The bitmap is <code>null</code> if no thumbnail could be extracted.
     */
    public EntranceImage loadImage(Object client, String uri, int width, int height, int priority) {

        // Default result is an image with a null bitmap. It is returned for bad arguments, a cache
        // miss, a missing image cache, or a wait that ends without a result.
        EntranceImage result = new PicnicEntranceImage((Bitmap)null);
        if (TextUtils.isEmpty(uri) || width <= 0 || height <= 0) {
            return result;
        }
        // Resource URIs are decoded directly on the calling thread and bypass the image cache and
        // the wait.
        if (ResourceUri.isResourceUri(uri)) {
            // If it's a resource URI then handle it as a BitmapEntranceImage.
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), ResourceUri.getId(uri));
            result = new BitmapEntranceImage(bitmap);
        } else {
            // Check if the thumbnail already is loaded. If so use the size provided
            // by the cache to load the thumbnail
            int tmpWidth = width;
            int closestSize = Integer.MAX_VALUE;
            int tmpHeight = height;
            
            // Only uris already in the cache are loaded. On a miss nothing is requested and the
            // empty result is returned.
            CacheQueryResult cacheQueryResult = queryCache(uri);

            if (cacheQueryResult != null && cacheQueryResult.getNumImages() > 0) {
                for (int i=0; i < cacheQueryResult.getNumImages(); i++) {
                    CacheQueryResult.ImageDescription imgDes = cacheQueryResult.getImage(i);
                    for (int j=0; j<imgDes.getNumThumbnails(); j++) {
                        CacheQueryResult.Thumbnail thumbnail = imgDes.getThumbnail(j);
                        // Picks the cached thumbnail whose width is closest to the requested
                        // width, keeps the first one on ties, and adopts its height too. Example:
                        // asking for 300 with thumbnails 256 and 512 wide gives diffs 44 and 212,
                        // so the 256 one is used.
                        int diff = Math.abs(width-thumbnail.getWidth());
                        if (diff < closestSize) {
                            closestSize = diff;
                            tmpWidth = thumbnail.getWidth();
                            tmpHeight = thumbnail.getHeight();
                        }
                    }
                }
                width = tmpWidth;
                height = tmpHeight;
                CountDownLatch imageJob = new CountDownLatch(1);
                PicnicImageListener listener = new PicnicImageListener(imageJob);
                ImageRequest imageRequest = new ImageRequest(uri, createPicnicReqConf(width, height), listener);
                if (uri != null) {
                    imageRequest.setCacheKey(getCacheKey(uri));
                }
                ClientBundle clientBundle = new ClientBundle(null, priority, mSequenceIndex++, null, uri);
                imageRequest.setRequestObject(clientBundle);
                ImageCache iCache;
                // Only the reference is read under the lock, so the wait below does not hold
                // mImageCacheLock for up to OFFLINE_LOADING_WAIT_TIME.
                synchronized (mImageCacheLock) {
                    iCache = mImageCache;
                }
                if (iCache != null) {
                    long reqId = iCache.retrieveImage(imageRequest);
                    addToOngoingRequests(client, reqId, clientBundle);
                    boolean imageLoaded = false;
                    try {
                        // Waits at most 500 ms. An interrupt ends the wait early and counts as not
                        // loaded.
                        imageLoaded = imageJob.await(OFFLINE_LOADING_WAIT_TIME, TimeUnit.MILLISECONDS);
                        if (imageLoaded) {    
                            result = listener.mImage;
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } finally {
                        if (imageLoaded) {
                            result = listener.mImage;
                        } else {
                            // On timeout or interrupt the request is cancelled. It may still
                            // complete, since a cancel can race with completion.
                            cancelRequest(reqId);
                        }
                    }

                    if (result != null) {
                        notifyAllocationListeners(result.getBitmap());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Load an image into the cache and load it. Call the callback immediately when the
     * image is loaded. If an image already is in the cache, the image is loaded from the
     * cache and played on main thread.
     * This is a simple helper method for use cases when image size does not matter.
     *
     * @param resourceId the id of the resource to load
     * @param clientObject an object sent to the BGTHread callback. The clientObject is only retained within the
     *            request and can be used for example to update a view.
     * @param callback The listener to use for callbacks.
     */
    public void loadImageResource(int resourceId, Object clientObject, EntranceImageListener callback) {
        // Integer.MAX_VALUE for both sides passes the size check in loadImageAsync, as no
        // particular target size is wanted here.
        loadImageAsync(resIdToUri(mContext, resourceId), Integer.MAX_VALUE, Integer.MAX_VALUE, clientObject, callback);
    }

    /**
     * Load an image into the cache and load it. Call the callback immediately when the
     * image is loaded. If an image already is in the cache, the image is loaded from the
     * cache and played on main thread.
     * This is a simple helper method for use cases when image size does not matter.
     *
     * @param resourceId the id of the resource to load
     * @param clientObject an object sent to the BGTHread callback. The clientObject is only retained within the
     *            request and can be used for example to update a view.
     * @param callback The listener to use for callbacks.
     */
    public void loadImageResource(Resources resources, int resourceId, Object clientObject, EntranceImageListener callback) {
        loadImageAsync(resIdToUri(resources, resourceId), Integer.MAX_VALUE, Integer.MAX_VALUE, clientObject, callback);
    }

    private static String resIdToUri(Context context, int resourceId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getPackageName() + "/" + resourceId;
    }

    /**
     * Uses the package that owns the id, so ids from another package's Resources resolve to that
     * package rather than this app.
     */
    private static String resIdToUri(Resources res, int resourceId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                res.getResourcePackageName(resourceId) + "/" + resourceId;
    }

    /*
     * Set the key to enable caching based on the url (not the parameters) of the
     * request. 
     */
    private String getCacheKey(String uri) {
        // Every size requested for one uri shares this key, which lets queryCache list all cached
        // thumbnails of the uri. Example: "a".hashCode() is 97, giving the key "97".
        return Integer.toString(uri.hashCode());
    }
    
    /*
     * Configuration used for loading images, which isn't part of the uri
     */
    private ImageRequestConfig createPicnicReqConf(int width, int height) {
        // ARGB_8888 uses 4 bytes per pixel, the same figure RoundingMemoryPool uses to compute
        // waste.
        return new ImageRequestConfig.Builder(width, height).setUseThumbnailAlpha(true).setForceThumbnailCaching(true).setConfig(Bitmap.Config.ARGB_8888).create();
    }


    /**
     * Queries the process wide cache, and returns a CacheQueryResult object if the query for the given URI was successful.
     * @param uri URI (URL/file path) to query the cache for
     * @return result of the query, or null if not present in the cache
     */
    private CacheQueryResult queryCache(String uri) {
        CacheQueryResult result = null;
        try {
            if (!TextUtils.isEmpty(uri)) {
                // Filters by the uri's hash key, so the result covers every cached size of the
                // uri.
                CacheQuery cQ = new CacheQuery.Builder().filterKey(getCacheKey(uri)).create();
                synchronized(mImageCacheLock) {
                    if (mImageCache != null) {
                        result = mImageCache.queryCache(cQ);
                    }
                }
            }
        } catch (PicnicException pe) {
            /* Fail gracefully. */
        }
        return result;
    }
    
    /**
     * check if an image is downloaded.
     * @param uri
     * @return true if an image is downloaded.
     */
    public boolean imageDownloaded(String uri) {
        // True when any size of the uri is cached, regardless of dimensions.
        CacheQueryResult result = queryCache(uri);
        if (result != null && result.getNumImages() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cancels all pending jobs of all client objects.
     * This handler does not guarantee that an onImageLoadedMainThread will not be called
     * for a canceled job. The reason being that
     * a job can have finished just at the same time as it is cancelled.
     * Therefore, clients must be prepared to handle calls to
     * onImageLoadedMainThread even for jobs that have been cancelled.
     */
    public void cancelOngoingRequests() {
        synchronized (mImageCacheLock) {
            synchronized(mOngoingRequests) {
                // Iterate over a copy since cancelling removes the client from the map.
                for (Object clientObject : new ArrayList<Object>(mOngoingRequests.keySet())) {
                    cancelOngoingRequests(clientObject);
                }
            }
        }
    }

    /**
     * Cancels all pending jobs that are associated with a client object through
     * {@link #loadImageAsync(Object, String, int, int, Object, int, EntranceImageListener) loadImageAsync}.
     * This handler does not guarantee that an onImageLoadedMainThread will not be called
     * for a canceled job. The reason being that
     * a job can have finished just at the same time as it is cancelled.
     * Therefore, clients must be prepared to handle calls to
     * onImageLoadedMainThread even for jobs that have been cancelled.
     *
     * @param clientObject the associated/owning objecs
     */
    public void cancelOngoingRequests(Object clientObject) {
        synchronized (mImageCacheLock) {
            synchronized(mOngoingRequests) {
                int nbrJobs = 0;
                // The client's list is removed before cancelling. Completions that arrive
                // afterwards then find no list in removeFromOngoingRequests and leave the map
                // alone.
                List<Long> ongoingJobs = mOngoingRequests.remove(clientObject);
                if (ongoingJobs != null) {
                    nbrJobs = ongoingJobs.size();
                }
                for (int i = 0; i < nbrJobs; i++) {
                    long requestId = ongoingJobs.get(i);
                    cancelRequest(requestId);
                }
            }
        }
    }

    /**
     * add the thumbnail to ongoing requests. This is used so client can cancel ongoing requests
     * @param client
     * @param requestId ongoing request id.
     * @param clientBundle client bundle related to the request
     */
    private void addToOngoingRequests(Object client, long requestId, ClientBundle clientBundle) {
        synchronized (mOngoingRequests) {
            if (requestId == REQUEST_INVALID || clientBundle.mDone) {
                return;
            }
            // One list per client. It is created on the first request and removed again when it
            // empties or is cancelled.
            List<Long> requestList = mOngoingRequests.get(client);
            if (requestList == null) {
                requestList = new UnorderedArrayList<Long>();
                mOngoingRequests.put(client, requestList);
            }

            requestList.add(requestId);
            // The bundle records its client and id so that removeFromOngoingRequests can find this
            // entry when the request succeeds or fails.
            clientBundle.mClient = client;
            clientBundle.mRequestId = requestId;
        }
    }

    /**
     * remove the thumbnail in the ongoing request
     * @param clientBundle client bundle related to the request
     */
    private void removeFromOngoingRequests(ClientBundle clientBundle) {
        if (clientBundle == null) {
            Logx.w("Callback object is null");
            return;
        }

        synchronized (mOngoingRequests) {
            clientBundle.mDone = true;
            List<Long> requestList = mOngoingRequests.get(clientBundle.mClient);
            if (requestList != null) {
                // mRequestId is declared as Object, so this call resolves to List.remove(Object)
                // and removes the boxed id by value. With an int argument it would remove by
                // position instead.
                requestList.remove(clientBundle.mRequestId);
                // An emptied list is removed so that mOngoingRequests holds only clients with
                // outstanding requests.
                if (requestList.isEmpty()) {
                    mOngoingRequests.remove(clientBundle.mClient);
                }
            }
        }
    }

    /**
     * Tear down and release all references to internal. Started worker thread
     * is stopped and all queued jobs are discarded.
     * 
     * This instance will not be usable after this method is called.
     */
    public void destroy() {
        // Set first, so purge() and already-queued ImageLoadedRunnables stop acting before the
        // cache is torn down.
        mImageCacheClosing = true;
        mMainThreadHandler.removeCallbacksAndMessages(null);
        mImageLoader.cancelAll();
        mImageLoader.close();

        if (mMemCache != null) {
            synchronized (mMemCache) {
                mMemCache.clear();
            }
        }
        ImageCache tempCache = null;
        // The field is cleared under the lock so that later calls see null and return early.
        // close() runs outside the lock.
        synchronized (mImageCacheLock) {
            tempCache = mImageCache;
            mImageCache = null;
        }
        if (tempCache != null) {
            tempCache.close();
        }

    }

    /**
     * Cancels an ongoing request.
     * Note that the request might complete before it is cancelled.
     * @param requestId ID of the ongoing operation which should be canceled. Returned from the original request.
     * @return the result of the cancel in the image cache, or false if there is no image cache.
     */
    public boolean cancelRequest(long requestId) {
        synchronized (mImageCacheLock) {
            // Returns false once destroy() has cleared the cache.
            return mImageCache != null ? mImageCache.cancelRequest(requestId) : false;
        }
    }

    /**
     * Associate a listener to this image handler, receiving updates when image data is loaded.
     *
     * @param listener the allocation listener to add
     */
    public void addAllocationListener(AllocationListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<AllocationListener>();
        }
        mListeners.add(listener);
    }

    /**
     * Removes a listener from this image handler
     *
     * @param listener the allocation listener to remove
     */
    public void removeAllocationListener(AllocationListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * Notify all attached allocation listeners of the new image loaded.
     * @param bitmap the bitmap to inspect
     */
    protected void notifyAllocationListeners(Bitmap bitmap) {
        if (bitmap != null) {
            long sizeOfBitmap = Utils.getBitmapSizeBytes(bitmap);

            // With no listener ever added, mListeners is null and nothing is notified. Free and
            // total heap are read again for each listener.
            int size = mListeners != null? mListeners.size() : 0;
            for (int i = 0; i < size; i++) {
                AllocationListener listener = mListeners.get(i);
                long freeMem = Utils.getFreeHeapMemory();
                long totalMem = Utils.getTotalHeapMemory();
                listener.onImageMemoryAllocated(sizeOfBitmap, freeMem, totalMem);
            }
        }
    }

    /**
     * Purges the image cache and clears the memory cache, unless the handler is being destroyed.
     */
    public void purge() {
        synchronized (mImageCacheLock) {
            // Does nothing once destroy() has started. The purge outcome is not acted on.
            if (mImageCache != null && !mImageCacheClosing) {
                mImageCache.purge(new ImageCache.TaskListener() {
                    @Override
                    public void onPicnicTaskSuccess() {
                    }

                    @Override
                    public void onPicnicTaskFail(ErrorInfo errorInfo) {
                    }
                });
                synchronized (mMemCache) {
                    mMemCache.clear();
                }
            }
        }
    }

    /*
     * ImageCache listener forwarding the result to the listener of the request
     */
    private class PicnicForwardingImageListener implements ImageCache.ImageListener {
        private PicnicForwardingImageListener() {

        }
        
        @Override
        public void onImageRetrieveSuccess(DecodedImage image, Object requestObj) {
            try {
                removeFromOngoingRequests((ClientBundle) requestObj);

                sendToListeners(requestObj, new PicnicEntranceImage(image));
            } catch (Exception ex) {
                // Exceptions, including ones thrown by client callbacks, go to the default
                // uncaught exception handler instead of propagating into the image cache's calling
                // thread.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
        }

        @Override
        public void onImageRetrieveFail(ErrorInfo errorInfo, Object requestObj) {
            try {
                removeFromOngoingRequests((ClientBundle) requestObj);

                sendToListeners(requestObj, new PicnicEntranceImage(errorInfo));
            } catch (Exception ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
        }

        private void sendToListeners(Object requestObj, EntranceImage entranceImage) {
            final ClientBundle clientBundle = (ClientBundle) requestObj;
            if (clientBundle == null || clientBundle.mListener == null) {
                Logx.w("Callback object is null");
                return;
            }        

            // The background callback runs on whatever thread delivered the result; the
            // main-thread callback is only posted after it returns.
            clientBundle.mListener.onImageLoadedBGThread(clientBundle.mRequestedUrl, entranceImage, clientBundle.mClientObject);
            mMainThreadHandler.post(new ImageLoadedRunnable(clientBundle, entranceImage));
        }

    }

    /**
     * ImageCache callback implementation. Only the onImageRetrieveSuccess and
     * onImageRetrieveFail methods are implemented. Not responsible for
     * reporting memory allocation and CallListener. These are done by the
     * outer enclosing class.
     *
     */
    private class PicnicImageListener implements ImageCache.ImageListener {
        private EntranceImage mImage = null;
        private final CountDownLatch mLatch;

        public PicnicImageListener(CountDownLatch latch) {
            mLatch = latch;
        }

        @Override
        public void onImageRetrieveSuccess(DecodedImage image, Object requestObj) {
            try {
                removeFromOngoingRequests((ClientBundle)requestObj);

                // mImage is written before countDown. CountDownLatch makes that write visible to
                // the thread returning from await.
                mImage = new PicnicEntranceImage(image);
                mLatch.countDown();
            } catch (Exception ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
        }

        @Override
        public void onImageRetrieveFail(ErrorInfo errorInfo, Object requestObj) {
            try {
                removeFromOngoingRequests((ClientBundle)requestObj);

                mImage = new PicnicEntranceImage(errorInfo);
                // A failure also counts down, so a waiting loadImage wakes at once with an image
                // that has no bitmap instead of running into the timeout.
                mLatch.countDown();
            } catch (Exception ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            }
        }
    }

    /**
     * Per-request state carried as the request object. It holds priority and sequence for queue
     * order, the callback target, and the client and id used to drop the request from
     * mOngoingRequests.
     */
    private static class ClientBundle {
        public ClientBundle(Object clientObject, int priority, int sequenceIndex, EntranceImageListener callback, String url) {
            mPriority = priority;
            mSequenceIndex = sequenceIndex;
            mRequestedUrl = url;
            mClientObject = clientObject;
            mListener = callback;
        }
        public ClientBundle setStartTime(long startTime) {
            mStart = startTime;
            return this;
        }
        public long getStartTime() {
            return mStart;
        }
        int mPriority;
        int mSequenceIndex;
        String mRequestedUrl;
        Object mClientObject;
        EntranceImageListener mListener;
        Object mClient;
        Object mRequestId;
        boolean mDone;
        private long mStart;
    }


    private class ImageLoadedRunnable implements Runnable {

        private ClientBundle mClientBundle;
        private EntranceImage mImage;

        ImageLoadedRunnable(ClientBundle clientBundle, EntranceImage image) {
            mClientBundle = clientBundle;
            mImage = image;
        }

        @Override
        public void run() {
            // Skipped once destroy() has begun, which covers posts made after
            // removeCallbacksAndMessages ran. Allocation listeners are told about async loads here
            // only, on the main thread.
            if (mImageCacheClosing || mImage == null ||
                    mClientBundle == null || mClientBundle.mListener == null) {
                return;
            }        
            notifyAllocationListeners(mImage.getBitmap());
            mClientBundle.mListener.onImageLoadedMainThread(mClientBundle.mRequestedUrl, mImage, mClientBundle.mClientObject);
        }
    }
    public interface EntranceImageListener {
        /**
         * Called in the worker thread once the job has completed.
         *
         * @param requestedUrl the URL of the request
         * @param image the loaded image
         * @param clientObject the client object of the request
         */
        void onImageLoadedBGThread(String requestedUrl, EntranceImage image, Object clientObject);

        /**
         * Called in the android UI thread once the job has completed
         *
         * @param requestedUrl the URL of the request
         * @param image the loaded image
         * @param clientObject an object that can be used to associate the retrieved image back to the calling object. The clientObject is only retained within the
         *            request and can be used for example to update a view.
         */
        void onImageLoadedMainThread(String requestedUrl, EntranceImage image, Object clientObject);
    }
    
    /*
     *  Class implementing the interface that hides details about image returned to the application.
     */
    public static class PicnicEntranceImage implements EntranceImage {
        protected DecodedImage mPicnicImage;
        protected Bitmap mBitmap;

        public PicnicEntranceImage(DecodedImage image) {
            mPicnicImage = image;
        }

        public PicnicEntranceImage(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public PicnicEntranceImage(ErrorInfo error) {
            // The error is not kept; the image holds no bitmap.
        }

        public void setBitmap(Bitmap b) {
            // If b is the decoded image's own bitmap, the image keeps it but has its data
            // invalidated. Any other bitmap replaces the decoded image, which is recycled and
            // dropped.
            if (mPicnicImage != null) {
                if( b == mPicnicImage.getData()) {
                    mPicnicImage.invalidateData();
                } else {
                    mBitmap = b;
                    mPicnicImage.recycle();
                    mPicnicImage = null;
                }
            } else {
                mBitmap = b;
            }
        }

        public Bitmap getBitmap() {
            // A decoded image takes precedence over mBitmap. Images built from an ErrorInfo return
            // null.
            return mPicnicImage != null ? mPicnicImage.getData() : mBitmap;
        }

        public int getSourceHeight() {
            // -1 when the image did not come from the image cache.
            return mPicnicImage != null ? mPicnicImage.getSourceHeight() : -1;
        }

        public int getSourceWidth() {
            return mPicnicImage != null ? mPicnicImage.getSourceWidth() : -1;
        }

        public void recycle() {
            // Only a decoded image is recycled; a plain bitmap from the constructor or setBitmap
            // is left alone.
            if (mPicnicImage != null) {
                mPicnicImage.recycle();
                mPicnicImage = null;
            }
        }
    }

}
