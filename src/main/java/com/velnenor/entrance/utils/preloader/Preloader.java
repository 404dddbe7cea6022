package com.velnenor.entrance.utils.preloader;

import android.os.Handler;
import android.os.SystemClock;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.debug.FlixUsageWarnings;
import com.velnenor.flix.util.SharedBoolean;
import com.velnenor.flix.util.Worker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Helper utility for pre-loading resources. A Preloader keeps a hierarchical tree of {@link PreloaderResource}s and
 * determines which resources should be loaded into memory based on their weights. A lower weight means a higher
 * priority.
 * <p>
 * The Preloader keeps an approximated size of the cache, and loads resources while trying to adhere to limits such as
 * maximum cache size, forced caching weight, max weight to cache and max fast loading weight.
 * <p>
 * The weights are recalculated on a worker thread at the pre-loading interval. When the uncached resource with the
 * lowest weight does not fit in the cache, it replaces cached resources with a higher weight.
 */
public class Preloader {
    protected static final String TAG = Preloader.class.getSimpleName();
    protected static final boolean DEBUG = false;
    protected static final boolean DEBUG_WEIGHTS = false;

    /**
     * 16 MiB, which is 16,777,216 bytes.
     */
    protected static final long DEFAULT_CACHE_MAX_SIZE = 16 * 1024 * 1024;
    protected static final long DEFAULT_PRELOADING_INTERVAL = 250;
    protected static final long LOADING_TIMEOUT = 5000L;

    protected final Object mResourceLock = new Object();
    protected final Object mUpdateLock = new Object();
    protected final Object mIntervalLock = new Object();
    protected final Object mUpdateHierarchyLock = new Object();

    public static final float WEIGHT_INFINITY = Float.POSITIVE_INFINITY;
    public static final float WEIGHT_NONE = -100000f;

    //
    //
    // INSTANCE FIELDS.
    //
    //

    protected PreloaderResource<Object> mRoot;

    protected long mMaxCacheSize;
    protected float mForcedCachingWeight;
    protected float mMaxWeightToCache;
    protected float mMaxFastLoadingWeight; // If the weight is higher than this, it is only cached when nothing else is loading.
    protected long mPreloadingInterval; // The time between pre-loader updates.

    protected ArrayList<Listener> mListeners;
    /** All cached resources. */
    protected final ArrayList<PreloaderResource<?>> mCachedResources;
    protected final ArrayList<PreloaderResource<?>> mLoadedResources;
    protected final Worker mWorker;
    protected final RefreshTask mRefreshTask;
    protected final SharedBoolean mRunning;

    protected final Random mRandom;

    protected Handler mHandler;
    protected boolean mPaused;

    protected PreloaderResource<?>[] mLoadingResources;
    protected int mNbrLoadingResources;

    protected boolean mAllCached;

    /** The approximated size of the cache, the sum of the loaded sizes of all cached resources. */
    protected long mCacheSize;

    protected boolean mUpdateRequested;
    protected boolean mUpdateForced;
    protected boolean mContinuousUpdating;
    protected boolean mUpdateHierarchy;
    protected boolean mAbortResourceLoading;

    protected long mCurrentTime;

    public Preloader() {
        this(DEFAULT_CACHE_MAX_SIZE);
    }

    public Preloader(long maxCacheSizeBytes) {
        this(maxCacheSizeBytes, 10);
    }

    public Preloader(long maxCacheSizeBytes, int workerThreadPriority) {
        mMaxCacheSize = maxCacheSizeBytes;
        mForcedCachingWeight = 0;
        mMaxWeightToCache = Float.MAX_VALUE;
        mMaxFastLoadingWeight = Float.MAX_VALUE;

        mCachedResources = new ArrayList<PreloaderResource<?>>();
        mLoadedResources = new ArrayList<PreloaderResource<?>>();
        mWorker = new Worker("Preloader", workerThreadPriority);
        mRefreshTask = new RefreshTask();
        mRunning = new SharedBoolean(SharedBoolean.MODE_ALL_TRUE);
        mRandom = new Random();

        mRoot = new PreloaderResource<Object>("Root");
        mRoot.mPreloader = this;
        // The root has the lowest possible weight. Its children are weighed from an inherited
        // weight of 0.
        mRoot.mWeight = Float.NEGATIVE_INFINITY;

        setContinuousUpdating(true);
        setPreloadingInterval(DEFAULT_PRELOADING_INTERVAL);
    }

    /**
     * Adds a new resource to the root of the pre-loader.
     *
     * @param child the resource to add
     */
    public void add(PreloaderResource<?> child) {
        mRoot.add(child);
    }

    /**
     * Removes a resource from the root of the pre-loader.
     *
     * @param resource the resource to remove
     */
    public void remove(PreloaderResource<?> resource) {
        mRoot.remove(resource);
    }

    /**
     * Gets the root resource. The root is the head of the resource hierarchy and can be used to traverse the tree.
     */
    public PreloaderResource<Object> getRoot() {
        return mRoot;
    }

    protected void onResourceAdded(PreloaderResource<?> resource) {
        int nbrOfListeners = mListeners != null ? mListeners.size() : 0;
        for (int i = 0; i < nbrOfListeners; i++) { // iterate using plain for loop to avoid object allocations
            mListeners.get(i).onResourceAdded(this, resource); // Count on that the listeners have no calling dependency.
        }
    }

    protected void onResourceRemoved(PreloaderResource<?> resource) {
        // Only cached resources with a known loaded size are removed from the cache.
        if (resource.mIsCached && resource.mLoadedSize != PreloaderResource.RESOURCE_SIZE_UNKNOWN) {
            removeFromCache(resource);
            int nbrOfListeners = mListeners != null ? mListeners.size() : 0;
            for (int i = 0; i < nbrOfListeners; i++) { // iterate using plain for loop to avoid object allocations
                mListeners.get(i).onResourceRemoved(this,
                        resource); // Count on that the listeners have no calling dependency.
            }
        }
    }

    /**
     * The worker consumes the flag at its next cycle; forceUpdate makes that cycle come without
     * the interval wait.
     */
    protected void onUpdateHierarchy() {
        synchronized (mUpdateHierarchyLock) {
            mUpdateHierarchy = true;
        }
        forceUpdate();
    }

    /**
     * Pre-order: each component is queued before its descendants.
     */
    protected void putInRecursiveQueue(Component component, List<Component> queue) {
        queue.add(component);
        int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            Component child = component.getChild(i);
            putInRecursiveQueue(child, queue);
        }
    }

    /**
     * Gets the worker used by the pre-loader to take care of all weight updates.
     */
    public Worker getWorker() {
        return mWorker;
    }

    /**
     * Sets the Handler to use when performing callbacks from the preloader to load and unload resources.
     */
    public void setHandlerForCallbacks(Handler handler) {
        mHandler = handler;
    }

    /**
     * Sets the maximum number of allowed concurrent resources pending to be loaded. Default is 4 Resources.
     *
     * @param nbrResources the maximum number of resources that may be in the loading queue
     */
    public void setMaxLoadingResources(int nbrResources) {
        // Loading slots cannot be resized once allocated. start() allocates 4 when none were set.
        if (mLoadingResources != null) {
            throw new IllegalStateException("This can only be done once, before starting.");
        }
        mLoadingResources = new PreloaderResource<?>[nbrResources];
    }

    /**
     * Sets the maximum weight for which it is allowed to load multiple resources at the same time.
     *
     * @see #WEIGHT_INFINITY
     * @see #WEIGHT_NONE
     */
    public void setMaxFastLoadingWeight(int weight) {
        mMaxFastLoadingWeight = weight;
    }

    /**
     * Sets the approximate maximum cache size in bytes. Default is 16 MiB.
     */
    public void setMaxCacheSize(long sizeBytes) {
        mMaxCacheSize = sizeBytes;
    }

    /**
     * Sets the maximum weight value that is valid for being cached. A negative value means no limit.
     */
    public void setMaxWeightToCache(float weight) {
        mMaxWeightToCache = weight < 0 ? Float.MAX_VALUE : weight;
    }

    /**
     * Sets any resource with a weight that is smaller than or equal to the given value to be forced to be cached. A
     * resource that is cached this way, will always exist in the cache even if it's size exceeds the predefined max
     * cache size. This is useful when e.g. the visible page exceeds the max cache size in itself, but the resources of
     * it still needs to be loaded in order to present the page.
     */
    public void setForcedCachingWeight(float priority) {
        mForcedCachingWeight = priority;
    }

    /**
     * Sets the interval that is used when the pre-loader updates the resources. Default is 250 milliseconds.
     */
    public void setPreloadingInterval(long intervalMillis) {
        mPreloadingInterval = intervalMillis;
    }

    /**
     * Requests a new weight update cycle as soon as possible. This method can be called often, but it will trigger a
     * refresh only once for each pending request.
     */
    public void requestUpdate() {
        // Only the first of several pending requests notifies; the worker clears the flag.
        synchronized (mUpdateLock) {
            if(!mUpdateRequested) {
                mUpdateRequested = true;
                mUpdateLock.notifyAll();
            }
        }
    }

    /**
     * Forces a pre-loading refresh to be performed. This will be triggered even if the refresh interval hasn't expired
     * yet.
     */
    public void forceUpdate() {
        requestUpdate();
        synchronized (mIntervalLock) {
            if(!mUpdateForced) {
                mUpdateForced = true;
                mIntervalLock.notifyAll();
            }
        }
    }

    /**
     * Enables or disables continuous updating. If false, the pre-loader only updates when an update has been
     * requested.
     *
     * @see #forceUpdate()
     * @see #requestUpdate()
     */
    public void setContinuousUpdating(boolean enabled) {
        synchronized (mUpdateLock) {
            mContinuousUpdating = enabled;
            if (enabled) {
                mUpdateLock.notifyAll();
            }
        }
    }

    /**
     * Checks if all resources are cached, using the configured forced caching weight.
     *
     * @see #isAllCachedWithWeight(float)
     */
    public boolean isAllCachedWithForcedWeight() {
        return isAllCachedWithWeight(mForcedCachingWeight);
    }

    /**
     * Checks if all resources up to the specified weight are cached and no resource with a weight up to the forced
     * caching weight is still loading.
     *
     * @return true, if pre-loading has finished for the given weight, else false
     */
    public boolean isAllCachedWithWeight(float weight) {
        // Must run before mAllCached is read, because the search resets and recomputes it. Returns
        // false when some resource is still uncached but none qualifies for loading.
        PreloaderResource<?> first = findFirstUncachedResource();
        return mAllCached ||
                first != null &&
                        first.mWeight > weight &&
                        !hasLoadingResourcesBeneathForcedWeight();
    }

    private boolean hasLoadingResourcesBeneathForcedWeight() {
        // Requires mLoadingResources, which start() or setMaxLoadingResources() allocates.
        for (int i = 0; i < mLoadingResources.length; i++) {
            final PreloaderResource<?> loadingResource = mLoadingResources[i];

            if (loadingResource != null && loadingResource.mWeight <= mForcedCachingWeight) {
                return true;
            }
        }
        return false;
    }

    //
    //
    // PRE-LOADING MANAGEMENT UTILITIES.
    //
    //

    /**
     * Enables the pre-loading, if it previously has been disabled through stop().
     */
    public Preloader start() {
        return start(null);
    }

    public Preloader start(Object client) {
        if (mLoadingResources == null) {
            setMaxLoadingResources(4);
        }
        if (mRunning.setAndCompare(client, true)) {
            setEnabled(true);
        }
        return this;
    }

    /**
     * Disables the pre-loading until start() is called, if it previously has been enabled.
     */
    public Preloader stop() {
        return stop(null);
    }

    public Preloader stop(Object client) {
        if (mRunning.setAndCompare(client, false)) {
            setEnabled(false);
        }
        return this;
    }

    public Preloader release(Object client) {
        // Synchronized so that reading the combined state follows the release atomically.
        synchronized (mRunning) {
            if (mRunning.unsetAndCompare(client)) {
                if (mRunning.get()) {
                    setEnabled(true);
                } else {
                    setEnabled(false);
                }
            }
        }
        return this;
    }

    private void setEnabled(boolean enabled) {
        if (enabled) {
            // Forced first, so the newly posted task skips its first interval wait.
            forceUpdate();
            mWorker.post(mRefreshTask, true);
        } else {
            mWorker.cancel(mRefreshTask);
        }
    }

    /**
     * Temporarily pauses pre-loading resources.
     *
     * @see #start()
     * @see #resume()
     */
    public Preloader pause() {
        synchronized (mUpdateLock) {
            mPaused = true;
        }
        return this;
    }

    /**
     * Resumes a previously paused pre-loading.
     *
     * @see #pause()
     */
    public Preloader resume() {
        synchronized (mUpdateLock) {
            if (mPaused) {
                mPaused = false;
                mUpdateLock.notifyAll();
            }
        }
        return this;
    }

    /**
     * Removes pending callbacks and stops and closes the worker.
     */
    public Preloader close() {
        Handler handler = mHandler;
        if (handler != null) {
            // A null token removes every pending callback and message on this Handler, including
            // ones not posted by the preloader.
            handler.removeCallbacksAndMessages(null);
        }
        mWorker.cancel(mRefreshTask);
        mWorker.close();
        return this;
    }

    public void abortResourceLoading() {
        mAbortResourceLoading = true;
        forceUpdate();
    }

    /**
     * Notifies the Preloader that a resource has been loaded. The Preloader will continue loading resources, if the
     * limit of loading resources has not previously been reached.
     *
     * @param item the item of the resource that has been loaded
     */
    public void notifyLoaded(Object item) {
        notifyLoaded(item, PreloaderResource.RESOURCE_SIZE_UNKNOWN);
    }

    /**
     * Notifies the Preloader that a resource has been loaded. The Preloader will continue loading resources, if the
     * limit of loading resources has not previously been reached.
     *
     * @param item the item of the resource that has been loaded
     */
    public void notifyLoaded(Object item, long loadedSizeBytes) {
        // mLoadingResources is null until start() or setMaxLoadingResources(), so this must not be
        // called before either. Items are matched by identity. An item whose slot has already
        // expired or been freed is ignored, so the loading count is not decremented twice.
        for (int i = 0; i < mLoadingResources.length; i++) {
            final PreloaderResource<?> resource = mLoadingResources[i];
            if (resource != null && resource.getItem() == item) {
                synchronized (mResourceLock) {
                    if (mLoadingResources[i] != resource) {
                        break;
                    }
                    mLoadingResources[i] = null;
                }
                onLoaded(resource, loadedSizeBytes);
                break;
            }
        }
    }

    /**
     * Notifies the Preloader that the specified resource has been loaded. The Preloader will continue loading resources
     * if the limit of loading resources has not previously been reached.
     *
     * @param resource the resource that is done loading its item
     */
    public void notifyLoaded(PreloaderResource<?> resource) {
        notifyLoaded(resource, PreloaderResource.RESOURCE_SIZE_UNKNOWN);
    }

    /**
     * Notifies the Preloader that the specified resource has been loaded. The Preloader will continue loading resources
     * if the limit of loading resources has not previously been reached.
     *
     * @param resource  the resource that is done loading its item
     * @param sizeBytes the size of the loaded item
     */
    public void notifyLoaded(PreloaderResource<?> resource, long sizeBytes) {
        // A resource no longer in a slot is ignored, leaving the loading count unchanged.
        for (int i = 0; i < mLoadingResources.length; i++) {
            final PreloaderResource<?> loadingResource = mLoadingResources[i];
            if (loadingResource == resource) {
                synchronized (mResourceLock) {
                    if (mLoadingResources[i] != loadingResource) {
                        break;
                    }
                    mLoadingResources[i] = null;
                }
                onLoaded(loadingResource, sizeBytes);
                break;
            }
        }
    }

    /**
     * Queued for the worker, which reports onResourceLoaded to listeners at the start of its next
     * cycle.
     */
    private void onLoaded(PreloaderResource<?> resource, long sizeBytes) {
        synchronized (mLoadedResources) {
            mLoadedResources.add(resource);
        }
        // Replaces the estimate with the reported size: an estimate of 1 MiB and a reported 1.5
        // MiB grow mCacheSize by 0.5 MiB. A negative size keeps the estimate.
        synchronized (mResourceLock) {
            if (sizeBytes >= 0) {
                mCacheSize += sizeBytes - resource.mLoadedSize;
                resource.mLoadedSize = sizeBytes;
            }
            mNbrLoadingResources--;
        }
        // Forced so the freed slot is reused without waiting for the interval.
        forceUpdate();
    }

    protected PreloaderResource<?> findFirstUncachedResource() {
        // Reset here; the search clears it on any uncached resource. A cached root returns null at
        // once and leaves it true.
        mAllCached = true;
        return mRoot.mIsCached ? null : findFirstUncachedResource(mRoot);
    }

    protected PreloaderResource<?> findFirstUncachedResource(PreloaderResource<?> parent) {
        return findFirstUncachedResource(parent, 0);
    }

    /**
     * Depth-first search for the uncached resource with the lowest weight. A child's weight is
     * inheritedWeight plus its own offset plus the loader's computed weight. Descending into a
     * candidate passes on the candidate's offset plus inheritedWeight, not its full weight. Any
     * uncached child clears mAllCached, and the parent is marked cached when every child is. The
     * parent's read lock is held for the whole scan, including the nested child scans.
     */
    protected PreloaderResource<?> findFirstUncachedResource(PreloaderResource<?> parent, float inheritedWeight) {
        int nbrResources;
        PreloaderResource<?> candidate = null;
        PreloaderResource<?> resource;
        boolean uncachedItems;

        parent.getReadLock().lock();
        nbrResources = parent.mChildren != null ? parent.mChildren.size() : 0;

        for (int i = 0; i < nbrResources; i++) {
            resource = parent.mChildren.get(i);
            resource.mIsAlreadyChecked = false;
        }
        while (true) {
            uncachedItems = false;
            for (int i = 0; i < nbrResources; i++) {
                resource = parent.mChildren.get(i);
                if (!resource.mIsCached) {
                    uncachedItems = true;
                    mAllCached = false;
                    if (!resource.mIsAlreadyChecked && resource.mIsReady) {
                        // POSITIVE_INFINITY marks a weight that has never been calculated, so such
                        // a resource is computed regardless of its expiration time.
                        if (resource.mWeight == Float.POSITIVE_INFINITY || isUpdateRequired(resource)) {
                            resource.mWeight = inheritedWeight + resource.mWeightOffset + resource.getResourceLoader()
                                    .onCalculateResourceWeight(this, resource);
                            // A random offset of 0.5 to 1.5 intervals spreads recalculations over
                            // cycles. With 250 ms, the next update comes after 125 to 375 ms.
                            final float expirationOffset = (0.5f + mRandom.nextFloat()) * mPreloadingInterval;
                            resource.mUpdateExpirationTime = mCurrentTime + (long) expirationOffset;
                        }
                        if (candidate == null || resource.mWeight < candidate.mWeight) {
                            // A candidate must stay within mMaxWeightToCache. While anything is
                            // loading, it must also be within mMaxFastLoadingWeight, so heavier
                            // resources start only when no other load is running.
                            if (resource.mWeight <= mMaxWeightToCache && (mNbrLoadingResources == 0 || resource.mWeight <= mMaxFastLoadingWeight)) {
                                candidate = resource;
                            }
                        }
                    }
                } else if (resource.hasChildResources() && isUpdateRequired(resource)) {
                    resource.mWeight = inheritedWeight + resource.mWeightOffset + resource.getResourceLoader()
                            .onCalculateResourceWeight(this, resource);
                    final float expirationOffset = (0.5f + mRandom.nextFloat()) * mPreloadingInterval;
                    resource.mUpdateExpirationTime = mCurrentTime + (long) expirationOffset;
                }
            }
            if (!uncachedItems) {
                // All children are cached, so the parent is cached as well.
                parent.setCached(true);
                candidate = null;
                break;
            } else if (candidate == null || candidate.mChildren.size() == 0) {
                break;
            } else {
                // The candidate has children, so its subtree is searched. If nothing there
                // qualifies, it is marked checked and the loop picks the next best sibling. Each
                // pass marks one more sibling, so the loop ends.
                PreloaderResource<?> base = candidate;
                candidate = findFirstUncachedResource(base, base.mWeightOffset + inheritedWeight);
                if (candidate != null) {
                    break;
                } else {
                    // Force the loop to continue without considering the grand child resources.
                    base.mIsAlreadyChecked = true;
                }
            }
        }

        parent.getReadLock().unlock();
        return candidate;
    }

    protected PreloaderResource<?> findLastCachedResource() {
        return findLastCachedResource(mRoot);
    }

    /**
     * Returns the cached resource with the highest weight, the first to evict, or null when
     * nothing is cached. Only mCachedResources is scanned, so replaceInCache excludes resources by
     * taking them out of that list.
     */
    protected PreloaderResource<?> findLastCachedResource(PreloaderResource<?> resource) {
        PreloaderResource<?> found = null;

        int nbrResources = mCachedResources.size();
        for (int i = 0; i < nbrResources; i++) {
            PreloaderResource<?> cached = mCachedResources.get(i);
            if (isUpdateRequired(cached)) {
                cached.mWeight = cached.getTotalWeightOffset() + cached.getResourceLoader().onCalculateResourceWeight(this,
                        cached);
                // Cached resources get a fixed offset by index of 0.5 to 1.3 intervals. With the
                // default interval that is 125, 175, 225, 275 or 325 ms.
                final float expirationOffset = mPreloadingInterval * 0.5f + (mPreloadingInterval * ((i % 5) / 5.0f));
                cached.mUpdateExpirationTime = mCurrentTime + (long) expirationOffset;
            }

            if (found == null || cached.mWeight > found.mWeight) {
                found = cached;
            }
        }

        return found;
    }

    private boolean isUpdateRequired(PreloaderResource<?> cached) {
        // A weight is recalculated once its expiration time is reached, or when that time lies
        // more than LOADING_TIMEOUT (5000 ms) ahead of the current time, so a time stamp far in
        // the future cannot freeze a weight. Normal offsets are at most 1.5 intervals (375 ms with
        // the default 250 ms), so the second test only trips on such outliers.
        return mCurrentTime >= cached.mUpdateExpirationTime || mCurrentTime < cached.mUpdateExpirationTime - LOADING_TIMEOUT;
    }

    /**
     * Evicts the highest-weight resources until the size fits, but stops at the first one within
     * mForcedCachingWeight. Forced resources may therefore keep the cache above its limit.
     */
    protected void trimCacheBySize() {
        while (mCacheSize > mMaxCacheSize) {
            final PreloaderResource<?> lastCached = findLastCachedResource();
            if (lastCached.mWeight > mForcedCachingWeight) {
                removeFromCache(lastCached);
            } else {
                // Only resources within the forced caching weight remain; they are kept in the cache.
                break;
            }
        }
    }

    /**
     * @return  true, if the resource was added to the cache directly or by replacing one cached resource, else false
     */
    protected boolean loadResource(PreloaderResource<?> next) {
        // -1 means an unknown size. The estimate is taken once and later replaced by any size
        // passed to notifyLoaded.
        boolean replaced = true;
        if (next.mLoadedSize == PreloaderResource.RESOURCE_SIZE_UNKNOWN) {
            // Estimate the loaded size of the resource.
            next.mLoadedSize = next.getResourceLoader().onEstimateLoadedSizeBytes(this, next);
        }

        // Example: with 15 MiB used of 16 MiB, a 2 MiB resource does not fit. It can only enter by
        // replacing higher-weight resources, unless its weight is within mForcedCachingWeight.
        boolean fitsInCache = mCacheSize + next.mLoadedSize <= mMaxCacheSize;
        boolean forcePreload = next.mWeight <= mForcedCachingWeight; // 0 is default.
        if (fitsInCache || forcePreload) {
            addToCache(next);
        } else {
            replaced = replaceInCache(next);
        }

        return replaced;
    }

    /**
     * Runs only when every slot is taken. A slot is freed when its load began more than 5000 ms
     * ago or its load time lies ahead of now. The resource stays cached and counted in mCacheSize.
     */
    protected void expireLoadingResources() {
        if (mNbrLoadingResources == mLoadingResources.length) {
            // mCurrentTime is refreshed here because this runs inside the wait loop, before the
            // cycle sets it.
            mCurrentTime = SystemClock.uptimeMillis();
            synchronized (mResourceLock) {
                for (int i = 0; i < mLoadingResources.length; i++) {
                    final PreloaderResource<?> loading = mLoadingResources[i];
                    if (loading != null && (mCurrentTime > loading.mLoadTime + LOADING_TIMEOUT || mCurrentTime < loading.mLoadTime)) {
                        mLoadingResources[i] = null;
                        mNbrLoadingResources--;
                    }
                }
            }
        }
    }

    /**
     * The slot is assigned before onLoadResource because a loader that calls notifyLoaded
     * synchronously must find the resource in mLoadingResources. If no slot is free, the resource
     * is still cached but not tracked as loading.
     */
    protected void addToCache(final PreloaderResource<?> resource) {
        synchronized (mResourceLock) {
            for (int i = 0; i < mLoadingResources.length; i++) {
                final PreloaderResource<?> loading = mLoadingResources[i];
                if (loading == null) {
                    resource.mLoadTime = mCurrentTime;
                    mLoadingResources[i] = resource;
                    mNbrLoadingResources++;
                    break;
                }
            }

            resource.setCached(true);
            mCacheSize += resource.mLoadedSize;
        }
        mCachedResources.add(resource);

        // With a Handler the load runs later on the Handler's thread; without one it runs on the
        // calling thread.
        Handler handler = mHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resource.getResourceLoader().onLoadResource(Preloader.this, resource);
                }
            });
        } else {
            resource.getResourceLoader().onLoadResource(this, resource);
        }

        int nbrOfListeners = mListeners != null ? mListeners.size() : 0;
        for (int i = 0; i < nbrOfListeners; i++) {
            mListeners.get(i).onResourceLoading(this, resource);
        }
    }

    /**
     * If the resource is still loading, its slot is freed and the abort is posted before the
     * unload, so on a Handler they run in that order.
     */
    protected void removeFromCache(final PreloaderResource<?> resource) {
        synchronized (mResourceLock) {
            for (int i = 0; i < mLoadingResources.length; i++) {
                final PreloaderResource<?> loading = mLoadingResources[i];
                if (loading != null && loading == resource) {
                    mLoadingResources[i] = null;
                    mNbrLoadingResources--;
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                resource.getResourceLoader().onAbortResourceLoading(Preloader.this, resource);
                            }
                        });
                    } else {
                        resource.getResourceLoader().onAbortResourceLoading(this, resource);
                    }
                    break;
                }
            }

            resource.setCached(false);
            mCacheSize -= resource.mLoadedSize;
        }
        mCachedResources.remove(resource);

        Handler handler = mHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resource.getResourceLoader().onUnloadResource(Preloader.this, resource);

                    int nbrOfListeners = mListeners != null ? mListeners.size() : 0;
                    for (int i = 0; i < nbrOfListeners; i++) {
                        mListeners.get(i).onResourceUnloaded(Preloader.this, resource);
                    }
                }
            });
        } else {
            resource.getResourceLoader().onUnloadResource(this, resource);

            int nbrOfListeners = mListeners != null ? mListeners.size() : 0;
            for (int i = 0; i < nbrOfListeners; i++) {
                mListeners.get(i).onResourceUnloaded(Preloader.this, resource);
            }
        }
    }

    /**
     * Evicts cached resources with a higher weight to make room for entry, and is only tried when
     * entry's weight is below the highest cached weight. Example with a 16 MiB limit and 16 MiB in
     * use: a 3 MiB entry against a 1 MiB victim gives 18 MiB, which is too much. A further 2 MiB
     * victim reaches exactly 16 MiB, so both are evicted.
     */
    protected boolean replaceInCache(PreloaderResource<?> entry) {
        boolean loaded;
        PreloaderResource<?> other = findLastCachedResource();
        loaded = other != null && entry.mWeight < other.mWeight;
        if (loaded) {
            if (mCacheSize - other.mLoadedSize + entry.mLoadedSize > mMaxCacheSize) {
                ArrayList<PreloaderResource<?>> queue = new ArrayList<PreloaderResource<?>>();
                // Victims are taken out of mCachedResources so the next findLastCachedResource
                // call returns the next highest weight. If the space cannot be found, they are put
                // back at the end of the list.
                mCachedResources.remove(other); // Don't check more than once.

                queue.add(other);
                long sumSize = other.mLoadedSize;
                while (true) {
                    other = findLastCachedResource(other);
                    if (other == null) {
                        // No more cached resources; put the removed ones back into the cache.
                        mCachedResources.addAll(queue);
                        queue.clear();
                        loaded = false;
                        break;
                    }
                    // Equal weights may still be evicted here; only a lower weight stops the
                    // search.
                    if (other.mWeight < entry.mWeight) {
                        // No more cached resources with a higher weight exist.
                        mCachedResources.addAll(queue);
                        queue.clear();
                        loaded = false;
                        break;
                    } else {
                        mCachedResources.remove(other);
                        queue.add(other);
                        sumSize += other.mLoadedSize;
                        if (mCacheSize - sumSize + entry.mLoadedSize <= mMaxCacheSize) {
                            int nbrResources = queue.size();
                            for (int i = 0; i < nbrResources; i++) {
                                // The queued resources are already out of the list.
                                // removeFromCache still uncaches them, subtracts their size,
                                // aborts any loading and posts the unload.
                                removeFromCache(queue.get(i));
                            }
                            addToCache(entry);
                            queue.clear();
                            loaded = false;
                            break;
                        }
                    }
                }
            } else {
                removeFromCache(other);
                addToCache(entry);
            }
        }
        return loaded;
    }

    /**
     * Adds a listener to be notified when resources enter or leave the cache.
     *
     * @param listener the Listener to add
     */
    public void addListener(Listener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<Listener>();
        }
        mListeners.add(listener);
    }

    /** @see #addListener(com.velnenor.entrance.utils.preloader.Preloader.Listener) */
    public void removeListener(Listener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * A listener to be notified when a resources enter or leaves the cache, etc.
     */
    public static interface Listener {
        public void onResourceAdded(Preloader preloader, PreloaderResource<?> resource);

        public void onResourceRemoved(Preloader preloader, PreloaderResource<?> resource);

        public void onResourceLoading(Preloader preloader, PreloaderResource<?> resource);

        public void onResourceLoaded(Preloader preloader, PreloaderResource<?> resource);

        public void onResourceUnloaded(Preloader preloader, PreloaderResource<?> resource);

        //
        //
        // NESTED CLASSES.
        //
        //

        /** Empty implementation of all Listener methods. */
        abstract class Adapter implements Listener {
            @Override
            public void onResourceAdded(Preloader preloader, PreloaderResource<?> resource) {}
            @Override
            public void onResourceRemoved(Preloader preloader, PreloaderResource<?> resource) {}
            @Override
            public void onResourceLoading(Preloader preloader, PreloaderResource<?> resource) {}
            @Override
            public void onResourceLoaded(Preloader preloader, PreloaderResource<?> resource) {}
            @Override
            public void onResourceUnloaded(Preloader preloader, PreloaderResource<?> resource) {}
        }
    }

    public static class UsageWarnings {
        private static boolean sDisableAll;
        private static boolean sDisableResourceTimedOut;

        public static void disableAll() {
            sDisableAll = true;
        }

        public static void disableResourceTimedOut() {
            sDisableResourceTimedOut = true;
        }

        public static void resourceTimedOut(PreloaderResource<?> timedOutResource) {
            if (!sDisableResourceTimedOut && !sDisableAll && FlixUsageWarnings.isEnabled()) {
                if (FlixUsageWarnings.willNotifyOnlyOnce()) {
                    sDisableResourceTimedOut = true;
                }
                FlixUsageWarnings.usageWarn("A Preloader resource timed out while loading. This is normal\n" +
                        "normal under slow network conditions, but may also be caused by a\n" +
                        "resource failing to notify when it has been loaded. All resources\n" +
                        "are required notify the Preloader when they have finished.\n" +
                        "loading.\n\n" +
                        "Resource: %s\n" +
                        "Parent: %s\n",
                        timedOutResource, timedOutResource.getParentResource());
            }
        }
    }

    //
    //
    // WORKER CLASS.
    //
    //

    private class RefreshTask extends Worker.Task {

        @Override
        public void onExecute() {
            try {
                while (true) {
                    // Waits for the pre-loading interval, unless an update has been forced.
                    synchronized (mIntervalLock) {
                        if (!mUpdateForced) {
                            mIntervalLock.wait(mPreloadingInterval);
                        }
                    }
                    synchronized (mUpdateLock) {
                        // Wait until an update is requested, a loading slot is free and pre-loading isn't paused.
                        while (!mContinuousUpdating && !mUpdateRequested || mNbrLoadingResources == mLoadingResources.length || mPaused) {
                            expireLoadingResources();
                            mUpdateRequested = false;
                            mUpdateLock.wait(LOADING_TIMEOUT);
                        }
                        mUpdateRequested = false;
                    }
                    synchronized (mIntervalLock) {
                        // Cleared only after the update wait, so a forceUpdate made during that
                        // wait does not skip the next interval.
                        mUpdateForced = false;
                    }
                    synchronized (mUpdateHierarchyLock) {
                        if (mUpdateHierarchy) {
                            mUpdateHierarchy = false;
                            // Hierarchy changes are applied on the worker thread before weights
                            // are computed.
                            mRoot.updateHierarchy();
                        }
                    }
                    synchronized (mLoadedResources) {
                        int nbrLoadedResources = mLoadedResources.size();
                        for (int i = 0; i < nbrLoadedResources; i++) {
                            final PreloaderResource<?> resource = mLoadedResources.get(i);
                            int nbrOfListeners = mListeners != null ? mListeners.size() : 0;
                            for (int j = 0; j < nbrOfListeners; j++) { // iterate using plain for loop to avoid object allocations
                                mListeners.get(j).onResourceLoaded(Preloader.this, resource); // Count on that the listeners have no calling dependency.
                            }
                        }
                        mLoadedResources.clear();
                    }
                    // One time stamp serves the whole cycle, so all expirations set in it share a
                    // base.
                    mCurrentTime = SystemClock.uptimeMillis();

                    trimCacheBySize();

                    PreloaderResource<?> next = findFirstUncachedResource();
                    if (next != null) {
                        loadResource(next);
                        // A forced-weight resource fills every free slot with further
                        // forced-weight resources in the same cycle, instead of one per cycle.
                        if (next.mWeight <= mForcedCachingWeight) {
                            while (mNbrLoadingResources < mLoadingResources.length) {
                                next = findFirstUncachedResource();
                                if (next != null && next.mWeight <= mForcedCachingWeight) {
                                    loadResource(next);
                                } else {
                                    break;
                                }
                            }
                        }
                    }

                    // Checked once per cycle. interrupted() clears the flag, and the task ends.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                }
            } catch (InterruptedException e) {
                // The worker was interrupted; stop refreshing.
            }
        }
    }
}
