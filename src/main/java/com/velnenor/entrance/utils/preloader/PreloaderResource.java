/*
 * Node in a tree of preloadable resources: each node wraps an item, which may be held through a
 * WeakReference, and a loader that is the node itself unless one is passed in. add, remove and
 * clear only queue child changes and ask the owning Preloader for a hierarchy update.
 * updateHierarchy later applies the queued changes, reports each added or removed node to the
 * Preloader, then recurses into every child. The pending queues are guarded by their own monitors
 * and the live child list by a read-write lock, so changes can be queued while the tree is being
 * read. Loaders report completion through notifyLoaded, which forwards the resource and an
 * optional byte size to the Preloader.
 */
package com.velnenor.entrance.utils.preloader;

import android.graphics.Bitmap;
import android.os.Build;

import com.velnenor.flix.components.Component;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PreloaderResource<T> extends PreloaderResourceLoader.Adapter<T> {

    /**
     * Marks a size that has not been reported yet; toString prints it as about 0.0 MB.
     */
    public static final long RESOURCE_SIZE_UNKNOWN = -1;

    protected PreloaderResource<?> mParentResource;
    protected Object mExtra;
    /**
     * Pending queues are filled by add, remove and clear and only emptied by updateHierarchy, each
     * under its own monitor.
     */
    protected ArrayList<PreloaderResource<?>> mChildrenToAdd;
    protected ArrayList<PreloaderResource<?>> mChildrenToRemove;
    /**
     * Live children, read and written only while holding mChildrenLock.
     */
    protected ArrayList<PreloaderResource<?>> mChildren;
    protected ReentrantReadWriteLock mChildrenLock;
    protected PreloaderResourceLoader<?> mResourceLoader;

    protected Preloader mPreloader;

    /**
     * Holds either the item itself or a WeakReference to it; getItem unwraps the reference.
     */
    protected Object mItem;
    protected boolean mIsCached;
    protected boolean mIsReady;

    protected long mLoadedSize;
    protected long mLoadTime;
    protected float mWeightOffset;
    protected float mWeight;

    protected boolean mIsAlreadyChecked;
    protected long mUpdateExpirationTime;

    protected String mName;

    public PreloaderResource(T item) {
        this(item, null, null);
    }

    public PreloaderResource(T item, PreloaderResourceLoader<?> resourceLoader) {
        this(item, resourceLoader, null);
    }

    /**
     * A new resource starts ready, with an unknown size and infinite weight. Without a loader it
     * loads itself, and the inherited onLoadResource then reports completion at once.
     */
    public PreloaderResource(T item, PreloaderResourceLoader<?> resourceLoader, Object extra) {
        mLoadedSize = RESOURCE_SIZE_UNKNOWN;
        mWeight = Float.POSITIVE_INFINITY;

        mItem = item;
        mExtra = extra;
        mChildrenToAdd = new ArrayList<PreloaderResource<?>>();
        mChildrenToRemove = new ArrayList<PreloaderResource<?>>();
        mChildren = new ArrayList<PreloaderResource<?>>();
        mChildrenLock = new ReentrantReadWriteLock();

        mIsReady = true;

        if (resourceLoader != null) {
            mResourceLoader = resourceLoader;
        } else {
            mResourceLoader = this;
        }
    }

    public void setName(String name) {
        mName = name;
    }

    public Preloader getPreloader() {
        return mPreloader;
    }

    public void notifyLoaded() {
        if (mPreloader != null) {
            mPreloader.notifyLoaded(this);
        }
    }

    public void notifyLoaded(Bitmap bitmap) {
        if (bitmap == null) {
            notifyLoaded(0);
        } else {
            if (Build.VERSION.SDK_INT >= 12) {
                notifyLoaded(bitmap.getByteCount());
            } else {
                // Widening to long before multiplying keeps large bitmaps from overflowing int,
                // for example 40000 row bytes times 60000 rows is 2.4e9.
                long numBytes = (long)bitmap.getRowBytes() * bitmap.getHeight();
                notifyLoaded(numBytes);
            }
        }
    }

    public void notifyLoaded(long loadedSizeBytes) {
        if (mPreloader != null) {
            mPreloader.notifyLoaded(this, loadedSizeBytes);
        }
    }

    /**
     * The child is only queued here, but it gets the preloader at once so its own add calls can
     * request updates before it is attached.
     */
    public void add(PreloaderResource<?> child) {
        if (child == null) {
            throw new IllegalArgumentException("Cannot add a null child.");
        }

        synchronized (mChildrenToAdd) {
            mChildrenToAdd.add(child);
        }

        child.mPreloader = mPreloader;
        if (mPreloader != null) {
            // Adding a resource requires an update of the hierarchy.
            mPreloader.onUpdateHierarchy();
        }
    }

    /**
     * Unlike clear, this keeps the child's preloader; updateHierarchy detaches the child and its
     * descendants only if it is still in mChildren.
     */
    public void remove(PreloaderResource<?> child) {
        if (child == null) {
            return;
        }

        synchronized (mChildrenToRemove) {
            mChildrenToRemove.add(child);
        }

        if (mPreloader != null) {
            // Removing a resource requires an update of the hierarchy.
            mPreloader.onUpdateHierarchy();
        }
    }

    public void removeFromPreloader() {
        PreloaderResource<?> parent = mParentResource;
        if (parent != null) {
            parent.remove(this);
        }
    }

    /**
     * Queues every current child for removal and detaches each from the preloader. The update is
     * requested only if at least one child was queued, so clearing an empty node does nothing.
     */
    public void clear() {
        boolean didAnyRemovals = false;
        synchronized (mChildrenToRemove) {
            mChildrenLock.readLock().lock();

            if (!mChildren.isEmpty()) {
                for(int i = 0; i < mChildren.size(); ++i) {
                    PreloaderResource<?> child = mChildren.get(i);
                    mChildrenToRemove.add(child);
                    child.mPreloader = null;
                    didAnyRemovals = true;
                }
            }

            mChildrenLock.readLock().unlock();
        }

        if (mPreloader != null && didAnyRemovals) {
            mPreloader.onUpdateHierarchy();
        }
    }

    /* package */ ReentrantReadWriteLock.ReadLock getReadLock() {
        return mChildrenLock.readLock();
    }

    /* package */ void updateHierarchy() {
        synchronized (mChildrenToAdd) {
            int nbrChildrenToAdd = mChildrenToAdd.size();
            if (nbrChildrenToAdd != 0) {
                // Dirty
                setCached(false);

                // Process add
                for (int i = 0; i < nbrChildrenToAdd; ++i) {
                    PreloaderResource<?> resource = mChildrenToAdd.get(i);
                    resource.mParentResource = this;

                    mChildrenLock.writeLock().lock();
                    mChildren.add(resource);
                    mChildrenLock.writeLock().unlock();

                    if (mPreloader != null) {
                        resource.mPreloader = mPreloader;
                        mPreloader.onResourceAdded(resource);
                    }
                }

                mChildrenToAdd.clear();
            }
        }

        synchronized (mChildrenToRemove) {
            if (!mChildrenToRemove.isEmpty()) {
                // Process remove
                for (int i = 0; i < mChildrenToRemove.size(); ++i) {
                    PreloaderResource<?> resource = mChildrenToRemove.get(i);

                    mChildrenLock.writeLock().lock();
                    // Queued children that are no longer present are skipped, so removing a child
                    // twice notifies only once.
                    boolean success = mChildren.remove(resource);
                    mChildrenLock.writeLock().unlock();

                    if (success) {
                        resource.mParentResource = null;
                        if (mPreloader != null) {
                            mPreloader.onResourceRemoved(resource);
                        }
                        // A removed resource will also remove its
                        // descendants.
                        Preloader detached = resource.mPreloader;
                        resource.mPreloader = mPreloader;
                        resource.removeDescendantsRecursive();
                        resource.mPreloader = detached;
                    }
                }

                mChildrenToRemove.clear();
            }
        }

        // Recursive
        mChildrenLock.readLock().lock();
        for (int i = 0, n = mChildren.size(); i < n; ++i) {
            mChildren.get(i).updateHierarchy();
        }
        mChildrenLock.readLock().unlock();
    }

    /**
     * Works from the last index down so that removing by index does not shift the entries still to
     * visit, and processes each child's subtree depth first.
     */
    private void removeDescendantsRecursive() {
        int numChildren = mChildren.size();

        if (numChildren != 0 && mPreloader != null) {
            mPreloader.onUpdateHierarchy();
        }

        for (int i = numChildren - 1; i >= 0; --i) {
            mChildrenLock.writeLock().lock();
            PreloaderResource<?> child = mChildren.remove(i);
            mChildrenLock.writeLock().unlock();

            if (child != null) {
                child.mParentResource = null;
                if (mPreloader != null) {
                    mPreloader.onResourceRemoved(child);
                }
            }

            child.removeDescendantsRecursive();
        }
    }

    void setCached(boolean cached) {
        mIsCached = cached;

        // If not cached, we need to mark its ancestors as dirty too
        if (!cached) {
            PreloaderResource<?> parent = mParentResource;
            while (parent != null && parent.mIsCached) {
                parent.mIsCached = false;
                parent = parent.mParentResource;
            }
        }
    }

    boolean isCached() {
        return mIsCached;
    }

    public void setReady(boolean ready) {
        // Only a change from not ready to ready forces a preloader update; setting the same value
        // again does nothing.
        if (ready != mIsReady) {
            mIsReady = ready;
            Preloader p = mPreloader;
            if (ready && p != null) {
                p.forceUpdate();
            }
        }
    }

    @SuppressWarnings("rawtypes")
    public PreloaderResourceLoader getResourceLoader() {
        // Falls back to treating the item itself as the loader.
        if (mResourceLoader != null) {
            return mResourceLoader;
        }
        return (PreloaderResourceLoader) mItem;
    }

    // ---------------------------------------------------------------------------------------------

    public PreloaderResource<?> getParentResource() {
        return mParentResource;
    }

    public boolean hasChildResources() {
        return getNbrChildResources() != 0;
    }

    public int getNbrChildResources() {
        mChildrenLock.readLock().lock();
        int size = mChildren.size();
        mChildrenLock.readLock().unlock();

        return size;
    }

    public PreloaderResource<?> getChildResource(int index) {
        mChildrenLock.readLock().lock();
        // The finally block releases the lock even when an out-of-range index throws.
        try {
            return mChildren.get(index);
        } finally {
            mChildrenLock.readLock().unlock();
        }
    }

    // ---------------------------------------------------------------------------------------------

    public void setWeightOffset(float weight) {
        mWeightOffset = weight;
    }

    public float getWeightOffset() {
        return mWeightOffset;
    }

    /**
     * Adds up the offsets of this node and all of its ancestors, for example 1 + 2 + 0.5 = 3.5 for
     * a grandchild.
     */
    public float getTotalWeightOffset() {
        float totalWeight = mWeightOffset;
        PreloaderResource<?> parent = mParentResource;
        while(parent != null) {
            totalWeight += parent.mWeightOffset;
            parent = parent.mParentResource;
        }
        return totalWeight;
    }

    // ---------------------------------------------------------------------------------------------

    @SuppressWarnings({"unchecked"})
    public T getItem() {
        // Returns null once a weakly held item has been collected.
        return mItem != null ? (T)getRefValue(mItem) : null;
    }

    public Object getExtra() {
        return mExtra;
    }

    private Object getRefValue(Object obj) {
        if (obj instanceof WeakReference) {
            return ((WeakReference<?>)obj).get();
        }
        return obj;
    }

    @Override
    public void onLoadResource(Preloader preloader, PreloaderResource<T> resource) {
        notifyLoaded();
    }

    @Override
    public String toString() {
        T item = getItem();
        String str = mName != null ? mName
                : item instanceof Component ? ((Component)item).toShortString()
                : item != null ? item.toString()
                : super.toString();
        // Bytes are scaled to megabytes, so 1234567 bytes prints as 1.23 MB.
        str += " (" + formatDecimals(mLoadedSize*(1/1000000f)) + " MB) ( " + formatDecimals(mWeight) + " )";
        return str;
    }

    private static String formatDecimals(float value) {
        // Rounds to two decimals, but infinite and NaN values, such as the initial weight, are
        // printed as they are.
        return Float.isInfinite(value) || Float.isNaN(value) ? String.valueOf(value) : String.valueOf(Math.round(value*100)*0.01f);
    }
}
