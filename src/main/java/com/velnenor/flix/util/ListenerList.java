package com.velnenor.flix.util;

import com.velnenor.flix.components.ButtonListener;

import java.util.ArrayList;

/**
 * List of listeners, each stored together with an associated key object.
 * Listeners and keys are looked up by index.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class ListenerList<K, V> {
    /**
     * Parallel lists: index i in both belongs to one entry, and every add and remove must touch
     * both.
     */
    protected ArrayList<K> mKeys;
    protected ArrayList<V> mListeners;

    public ListenerList() {
        mKeys = new ArrayList<K>();
        mListeners = new ArrayList<V>();
    }

    public ListenerList(int capacity) {
        mKeys = new ArrayList<K>(capacity);
        mListeners = new ArrayList<V>(capacity);
    }

    /**
     * Stored with a null key, so removeByKey(null) removes the first keyless entry.
     */
    public void add(V val) {
        add(null, val);
    }

    public void add(K key, V val) {
        mKeys.add(key);
        mListeners.add(val);
    }

    /**
     * The listener must be present. Otherwise indexOf returns -1 and remove(-1) throws
     * IndexOutOfBoundsException. With duplicates, the first match is removed.
     */
    public void remove(ButtonListener listener) {
        if (mListeners != null) {
            int i = mListeners.indexOf(listener);
            mKeys.remove(i);
            mListeners.remove(i);
        }
    }

    /**
     * The key must be present, as above. With duplicate keys, only the first is removed.
     */
    public void removeByKey(Object key) {
        if (mListeners != null) {
            int i = mKeys.indexOf(key);
            mKeys.remove(i);
            mListeners.remove(i);
        }
    }

    public V get(int i) {
        return mListeners.get(i);
    }

    public K getKey(int i) {
        return mKeys.get(i);
    }

    public int size() {
        return mListeners.size();
    }

    public boolean isEmpty() {
        return mListeners.isEmpty();
    }
}
