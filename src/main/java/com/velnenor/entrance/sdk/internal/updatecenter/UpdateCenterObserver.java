/*
 * Keeps one shared registry of listeners for single update entries, keyed by item id, plus
 * listeners for the count of pending updates. A content observer on the application-update URI
 * runs on its own HandlerThread and is registered only while at least one listener exists. It is
 * unregistered, and its thread told to quit, when the last listener leaves. On each change it
 * re-reads the full list through the provider, reports state and sizes to the listeners of every
 * item present, and then reports the number of entries not in state 400.
 */
package com.velnenor.entrance.sdk.internal.updatecenter;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.sonyericsson.updatecenter.UpdateContract;
import com.velnenor.entrance.sdk.data.Item;
import com.velnenor.entrance.sdk.data.UpdateCenterItem;
import com.velnenor.entrance.sdk.internal.DataSources;
import com.velnenor.flix.debug.Logx;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateCenterObserver {

    private static final boolean DEBUG = true;

    private Context mContext;
    private static UpdateCenterObserver sInstance;
    /**
     * Maps item id to its listener list. An id stays in the map only while its list is non-empty.
     */
    private Map<String, List<ItemObserver>> mItemObservers
            = new ConcurrentHashMap<String, List<ItemObserver>>();
    private List<ItemObserver> mNbrItemsObservers
            = new CopyOnWriteArrayList<ItemObserver>();
    private UpdateCenterContentObserver mContentObserver;
    private HandlerThread mThread;

    private UpdateCenterObserver(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's application context is kept. Later calls return the same instance and ignore their
     * argument.
     */
    public static UpdateCenterObserver create(Context context) {
        if (sInstance == null) {
            sInstance = new UpdateCenterObserver(context);
        }
        return sInstance;
    }

    /**
     * The first listener for an id creates the list and may start the content observer. Adding the
     * same observer twice registers it twice, so it must be removed twice.
     */
    public void watchItem(UpdateCenterItem item, ItemObserver observer) {
        List<ItemObserver> list = mItemObservers.get(item.getId());
        if (list == null) {
            list = new CopyOnWriteArrayList<ItemObserver>();
            list.add(observer);
            mItemObservers.put(item.getId(), list);
            registerContentObserverIfNecessary();
        } else {
            list.add(observer);
        }
    }

    /**
     * A null observer, or one not in the list, changes nothing. Removing the last listener for an
     * id drops the id and may stop the content observer.
     */
    public void unWatchItem(UpdateCenterItem item, ItemObserver observer) {
        List<ItemObserver> list = mItemObservers.get(item.getId());
        if (list != null) {
            if (observer != null && list.remove(observer) && list.isEmpty()) {
                mItemObservers.remove(item.getId());
                unRegisterContentObserverIfNecessary();
            }
        }
    }

    public void watchNbrItemsChanged(ItemObserver observer) {
        mNbrItemsObservers.add(observer);
        registerContentObserverIfNecessary();
    }

    /**
     * Removes one occurrence, then stops the content observer if no listener of either kind is
     * left.
     */
    public void unWatchNbrItemsChanged(ItemObserver observer) {
        mNbrItemsObservers.remove(observer);
        unRegisterContentObserverIfNecessary();
    }

    /**
     * Does nothing when an observer is already registered, so repeated watch calls share one
     * thread and one registration. Passing false for descendants means only notifications for this
     * exact URI arrive.
     */
    private void registerContentObserverIfNecessary() {
        if (isObserversAvailable() && mContentObserver == null) {
            // Receive content changes on a background thread.
            mThread = new HandlerThread("Update Center Observer");
            mThread.start();
            Looper looper = mThread.getLooper();
            if (looper != null) {
                mContentObserver = new UpdateCenterContentObserver(new Handler(looper));
                mContext.getContentResolver().registerContentObserver(
                        UpdateContract.ApplicationUpdate.CONTENT_URI, false, mContentObserver);
            } else {
                throw new IllegalStateException("Thread looper is null.");
            }
        }
    }

    private boolean isObserversAvailable() {
        return !mItemObservers.isEmpty() || !mNbrItemsObservers.isEmpty();
    }

    private void unRegisterContentObserverIfNecessary() {
        if (!isObserversAvailable() && mContentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
            mThread.quit(); // Schedule this thread for termination on the next loop.
            mThread = null;
        }
    }

    private class UpdateCenterContentObserver extends ContentObserver {

        public UpdateCenterContentObserver(Handler handler) {
            super(handler);
        }

        /**
         * Only logs. All the work is done in the overload that receives the URI.
         */
        @Override
        public void onChange(boolean selfChange) {
            Logx.d("UPDATE_CENTER: Something changed");
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if ((mItemObservers != null && mItemObservers.size() != 0)
                    || !mNbrItemsObservers.isEmpty()) {
                UpdateCenterListProvider provider = DataSources.updateCenter(mContext);
                List<Item> items = provider.getUnfilteredList().getItems();
                int nbrItems = 0;
                for (Item item : items) {
                    UpdateCenterItem ucItem = (UpdateCenterItem) item;

                    // Count the items that are not installed (state 400).
                    if (ucItem.getState() != 400) {
                        nbrItems++;
                    }

                    if (DEBUG) {
                        Logx.d("UC update received for: " +
                                ucItem.getId() +
                                " state:" +
                                ucItem.getState() +
                                " curSize:" +
                                ucItem.getSumCurSize() +
                                " totSize:" +
                                ucItem.getSumTotSize());
                    }

                    // Rows nobody watches are only counted. A watched id missing from the list
                    // gets no callback at all.
                    final List<ItemObserver> list = mItemObservers.get(ucItem.getId());
                    if (list != null) {
                        for (ItemObserver itemObserver : list) {
                            itemObserver.onStateChanged(ucItem.getState(), ucItem.getSumCurSize(),
                                    ucItem.getSumTotSize());
                        }
                    }
                }
                // The count is sent after all item callbacks, on every change, even when it has
                // not changed.
                if (!mNbrItemsObservers.isEmpty()) {
                    for (ItemObserver observer : mNbrItemsObservers) {
                        observer.onNbrItemsChanged(nbrItems);
                    }
                }
            }
        }
    }

    /**
     * One interface serves both kinds of registration. Through this class, item watchers receive
     * only onStateChanged and count watchers only onNbrItemsChanged.
     */
    public interface ItemObserver {
        void onStateChanged(int state, int curSize, int totSize);

        void onNbrItemsChanged(int nbrItems);
    }
}
