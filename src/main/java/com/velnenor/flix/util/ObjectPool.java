/*
 * Keeps a last-in, first-out stack of reusable instances guarded by its own list lock. obtain pops
 * the most recently recycled object or, when the stack is empty, builds one through newInstance
 * outside the lock. recycle pushes an object only while the stack holds fewer than mMaxSize
 * objects and silently drops it otherwise. create builds a pool that instantiates the class
 * reflectively through its no-argument constructor.
 */
package com.velnenor.flix.util;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectPool<T> {

    protected final int mMaxSize;
    protected final List<T> mPool;

    public ObjectPool() {
        this(Integer.MAX_VALUE);
    }

    public ObjectPool(int maxSize) {
        mMaxSize = maxSize;
        mPool = new ArrayList<T>();
    }

    protected abstract T newInstance();

    public final T obtain() {
        synchronized (mPool) {
            final int n = mPool.size() - 1;
            if (n >= 0) {
                return mPool.remove(n);
            }
        }
        return newInstance();
    }

    public final void recycle(T obj) {
        if (obj == null) {
            throw new IllegalArgumentException("Cannot recycle null objects.");
        }
        synchronized (mPool) {
            if (mPool.size() < mMaxSize) {
                mPool.add(obj);
                // Runs under the pool lock, after the object is already on the stack and can be
                // taken by another thread once the lock is released.
                onRecycle(obj);
            }
        }
    }

    protected void onRecycle(T obj) {
    }

    public static <T> ObjectPool<T> create(final Class<T> cls) {
        return create(cls, Integer.MAX_VALUE);
    }

    public static <T> ObjectPool<T> create(final Class<T> cls, int maxSize) {
        return new ObjectPool<T>(maxSize) {
            @Override
            protected T newInstance() {
                try {
                    // Any reflective failure, such as a missing accessible no-argument
                    // constructor, reaches the caller of obtain as a RuntimeException.
                    return cls.newInstance();
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        };
    }
}
