package com.velnenor.flix.util;

import java.util.ArrayList;

/**
 * Class that handles a boolean value and allows many clients to share it without overwriting
 * changes done by other clients.
 * <p>
 * For example, when two clients want to disable a button, one may enable it while the other
 * is done. The enable operation from one client will override the disable operation from the
 * other client unless using a SharedBoolean to assemble the requests from both clients.<br>
 * A SharedBoolean can also be used to store preferences.
 * </p><p>
 * The values are assembled to produce one output value. The user can choose between two
 * different modes:
 * <li>
 * Mode {@link #MODE_ONE_TRUE} for which output is set <code>true</code> when at least one of the
 * values is <code>true</code> and <code>false</code> otherwise.
 * </li>
 * <li>
 * Mode {@link #MODE_ALL_TRUE} for which output is set <code>true</code> when all values are
 * <code>true</code> and <code>false</code> otherwise.
 * </li>
 * </p><p>
 * This class may be used by one client only or by multiple clients. The simplest mode
 * is when used with one client only, for instance when setting a user preference. This mode boils
 * down to using the {@link #set(boolean)} method to set the value and the {@link #get()} method
 * to retrieve it. For example:
 * <pre>
 *SharedBoolean option = new SharedBoolean(SharedBoolean.MODE_ALL_TRUE);
 * ...
 * option.set(false);
 * ...
 * if (option.get()) {
 *     // Message box not disabled
 * }
 * </pre>
 * </p><p>
 * When using the SharedBoolean with multiple clients, they should be identified using an object
 * handle. This object can be any object, but preferably something pertaining to the client
 * such that it can be understood when looking at it. For example: <code>this</code>
 * or a string. For this mode, the SharedBoolean is setup as:
 * <pre>
 * SharedBoolean enabled = new SharedBoolean(SharedBoolean.MODE_ONE_TRUE);
 * </pre>
 * Every client then sets the value as: <pre>enabled.set(this, true);</pre>
 * and disabled as: <pre>enabled.unset(this);</pre>
 * and can check the value by: <pre>if (enabled.get()) {
 *     // Enabled
 * }</pre>
 * </p><p>
 * Note that the default state when no client has ever registered a state is considered
 * {@link #getDefaultValue() false} unless otherwise specified.
 * </p><p>
 * A listener may be used to follow the shared value rather than polling the value.
 * </p>
 */
public class SharedBoolean {
    /** Composite value is <code>true</code> when one of the values is <code>true</code>.
        Gives an <code>OR</code> combination of the values. */
    public static final int MODE_ONE_TRUE = 0;

    /** Composite value is <code>true</code> only when all the values are <code>true</code>.
        Gives an <code>AND</code> combination of the values. */
    public static final int MODE_ALL_TRUE = 1;

    /** Same as {@link #MODE_ONE_TRUE}. */
    public static final int OR = MODE_ONE_TRUE;
    /** Same as {@link #MODE_ALL_TRUE}. */
    public static final int AND = MODE_ALL_TRUE;


    private int mMode;
    private boolean mDefaultValue;
    private boolean mDisabled;
    /**
     * Client handles and their values are parallel arrays. Only the first mNbrClients slots are
     * live, kept in the order clients were first added; slots past that count hold null and false.
     */
    private Object[] mClients;
    private boolean[] mValues;
    private int mNbrClients;
    /**
     * mCachedValue is valid only while mCached is true. Every mutator clears mCached before
     * changing values, and the next get() with at least one client recomputes and stores it.
     */
    private boolean mCached;
    private boolean mCachedValue;
    /**
     * Created on the first addListener() call. While it is null, the mutators skip computing the
     * previous composite.
     */
    private ArrayList<Listener> mListeners;


    /**
     * Class constructor.
     * @param mode The mode ({@link #MODE_ONE_TRUE} or {@link #MODE_ALL_TRUE}) specifies how values
     *             are combined.
     */
    public SharedBoolean(int mode) {
        this(mode, false);
    }

    /**
     * Class constructor.
     * @param mode The mode ({@link #MODE_ONE_TRUE} or {@link #MODE_ALL_TRUE}) specifies how values
     *             are combined.
     * @param defaultValue The default value is used when no client has registered a value of their
     *                     own.
     */
    public SharedBoolean(int mode, boolean defaultValue) {
        // Starts with room for four clients, so the fifth distinct client grows the arrays.
        this(mode, defaultValue, 4);
    }

    /**
     * Class constructor.
     * @param mode The mode ({@link #MODE_ONE_TRUE} or {@link #MODE_ALL_TRUE}) specifies how values
     *             are combined.
     * @param defaultValue The default value is used when no client has registered a value
     *                     of their own.
     * @param capacity Maximum number of values that can be stored without reallocating the storage.
     */
    private SharedBoolean(int mode, boolean defaultValue, int capacity) {
        mMode = mode;
        mDefaultValue = defaultValue;
        mClients = new Object[capacity];
        mValues = new boolean[capacity];
    }

    /**
     * Set the default value that is used when no client has registered a value of its own.
     * @param value The value to use as the default.
     */
    public synchronized void setDefaultValue(boolean value) {
        mDefaultValue = value;
    }

    /**
     * Get the default value that is used when no client has registered a value.
     * @return The value being used as the default.
     */
    public synchronized boolean getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Get the effective, assembled value given the client values and the assembly mode.
     * @return The assembled value.
     */
    public synchronized boolean get() {
        boolean result;
        // With no clients the default is returned without using the cache. A setDefaultValue()
        // call therefore takes effect at once, even though it does not clear mCached.
        if (mNbrClients == 0) {
            result = mDefaultValue;
        } else {
            if (mCached) {
                result = mCachedValue;
            } else {
                // An unknown mode is only detected here, on the first uncached read with at least
                // one client. The constructors and setMode() accept any int.
                switch (mMode) {
                case MODE_ONE_TRUE:
                    // OR combination stops at the first true value. Example: {false, true, false}
                    // gives true after two steps.
                    result = false;
                    for (int i = 0; i < mNbrClients; i++) {
                        if (mValues[i]) {
                            result = true;
                            break;
                        }
                    }
                    break;
                case MODE_ALL_TRUE:
                    // AND combination starts at true, so a single true client yields true, and it
                    // stops at the first false value.
                    result = true;
                    for (int i = 0; i < mNbrClients; i++) {
                        if (!mValues[i]) {
                            result = false;
                            break;
                        }
                    }
                    break;
                default:
                    throw new IllegalStateException("Illegal composition mode");
                }
                mCachedValue = result;
                mCached = true;
            }
        }
        return result;
    }

    /**
     * Get the previously set value by a client.
     * @param client The handle for the client that requested the value.
     * @return The value stored for the client.
     */
    public synchronized boolean get(Object client) {
        for (int i = 0; i < mNbrClients; i++) {
            // Handles match by identity or by equals(). The identity test lets the null handle of
            // the anonymous client match a null slot, because equals() is only called on a
            // non-null handle.
            if (client == mClients[i]
                    || (client != null && client.equals(mClients[i]))) {
                return mValues[i];
            }
        }
        // Unlike get(Object, boolean), an unknown client throws here instead of returning a
        // default.
        throw new IllegalStateException("Client not found");
    }

    /**
     * Get the previously set value by a client.
     * @param client The handle for the client that requested the value.
     * @param defaultValue The value to use when the client had not set the value.
     * @return Previously set value or specified default value.
     */
    public synchronized boolean get(Object client, boolean defaultValue) {
        boolean result = defaultValue;
        for (int i = 0; i < mNbrClients; i++) {
            if (client == mClients[i]
                    || (client != null && client.equals(mClients[i]))) {
                result = mValues[i];
                break;
            }
        }
        return result;
    }

    /**
     * Set the value of the anonymous client.
     * @param value The value to add for the client.
     * @return The new combined (assembled) value.
     */
    public boolean set(boolean value) {
        // The anonymous client is stored under the null handle as an ordinary entry. It counts
        // toward getNbrClients() and the composite.
        return set(null, value);
    }

    /**
     * Set the value for a client.
     * Note: listeners should <i>not</i> trigger any modification of this shared value.
     * @param client The client specified.
     * @param value The client value.
     * @return The new combined value.
     */
    public boolean set(Object client, boolean value) {
        // Read once on entry. Without listeners the previous composite is never computed, and a
        // listener added after this point is not notified for this call.
        boolean hasListeners = (mListeners != null);
        boolean previous = false;
        boolean current;
        synchronized (this) {
            // While disabled the call changes nothing, notifies no listener and returns the
            // current composite.
            if (mDisabled) {
                return get();
            }
            if (hasListeners) {
                // The composite before the change decides whether listeners fire. This get() may
                // fill the cache, which is why mCached is cleared right after it.
                previous = get();
            }
            // This must happen before any value changes, so that the get() below recomputes
            // instead of returning the old composite.
            mCached = false;
            boolean found = false;
            for (int i = 0; i < mNbrClients; i++) {
                if (client == mClients[i]
                        || (client != null && client.equals(mClients[i]))) {
                    mValues[i] = value;
                    found = true;
                    break;
                }
            }
            // A new handle is appended, so clients keep the order of their first set(). Setting an
            // existing client again keeps its position.
            if (!found) {
                ensureCapacity(mNbrClients + 1);
                mClients[mNbrClients] = client;
                mValues[mNbrClients] = value;
                mNbrClients++;
            }
            // Computed inside the lock, so previous and current bracket exactly this change.
            current = get();
        }
        // Listeners are called after the lock is released, and only when the composite changed.
        // The return value is current either way.
        if (hasListeners) {
            return notifyListeners(current, previous);
        } else {
            return current;
        }
    }

    /**
     * Set the value for all clients.
     * Note: listeners should <i>not</i> trigger any modification of this shared value.
     * @param value The value for all the clients.
     * @return The new combined value.
     */
    public boolean setAll(boolean value) {
        boolean hasListeners = (mListeners != null);
        boolean previous = false;
        boolean current;
        synchronized (this) {
            // The disabled check comes first, so a disabled object with no clients returns instead
            // of throwing.
            if (mDisabled) {
                return get();
            }
            // setAll() only overwrites existing clients and never creates one, so it needs at
            // least one client.
            if (mNbrClients == 0) {
                throw new IllegalStateException("SharedBoolean does not have any clients yet.");
            }
            if (hasListeners) {
                previous = get();
            }
            mCached = false;
            // The client list is unchanged; every existing entry gets the same value. Example: in
            // MODE_ONE_TRUE, setAll(false) makes the composite false.
            for (int i = 0; i < mNbrClients; i++) {
                mValues[i] = value;
            }
            current = get();
        }
        if (hasListeners) {
            return notifyListeners(current, previous);
        } else {
            return current;
        }
    }

    /**
     * Remove a value for the anonymous client.
     * The anonymous client is considered to be the one connected to a <code>null</code> handle.
     * @return The new combined (assembled) value.
     */
    public boolean unset() {
        return unset(null);
    }

    /**
     * Remove the value of a client.
     * @param client The handle for the client.
     * @return The new combined (assembled) value.
     */
    public boolean unset(Object client) {
        boolean hasListeners = (mListeners != null);
        boolean previous = false;
        boolean current;
        synchronized (this) {
            if (mDisabled) {
                return get();
            }
            if (hasListeners) {
                previous = get();
            }
            mCached = false;
            // An unknown handle leaves the state unchanged, but the composite is still returned.
            for (int i = 0; i < mNbrClients; i++) {
                if (client == mClients[i]
                        || (client != null && client.equals(mClients[i]))) {
                    // Later entries shift down one slot to close the gap, keeping the remaining
                    // clients in order. Example: with 3 clients and i = 0, 2 entries move from
                    // slots 1..2 to 0..1.
                    if (i < mNbrClients - 1) {
                        System.arraycopy(mClients, i + 1, mClients, i, mNbrClients - (i + 1));
                        System.arraycopy(mValues, i + 1, mValues, i, mNbrClients - (i + 1));
                    }
                    mNbrClients--;
                    mClients[mNbrClients] = null; // Remove GC root
                    // Restores the vacated slot to false, like the other unused slots.
                    mValues[mNbrClients] = false;
                    break;
                }
            }
            // Once the last client is removed, this returns the default value.
            current = get();
        }
        if (hasListeners) {
            return notifyListeners(current, previous);
        } else {
            return current;
        }
    }

    /**
     * Remove all previously added client values.
     * Note: listeners should <i>not</i> trigger any modification of this shared value.
     * @return The new combined value (equals default value).
     */
    public boolean unsetAll() {
        boolean hasListeners = (mListeners != null);
        boolean previous = false;
        boolean current;
        synchronized (this) {
            if (mDisabled) {
                return get();
            }
            if (hasListeners) {
                previous = get();
            }
            mCached = false;
            for (int i = 0; i < mNbrClients; i++) {
                mClients[i] = null; // Remove GC root
                mValues[i] = false;
            }
            mNbrClients = 0;
            // With no clients left, this is the default value.
            current = get();
        }
        if (hasListeners) {
            return notifyListeners(current, previous);
        } else {
            return current;
        }
    }

    /**
     * Test if a client value was changed.
     * @param client The client specified.
     * @param value The client value.
     * @return <code>true</code> when the composite value changed.
     */
    public synchronized boolean setAndCompare(Object client, boolean value) {
        // get() is evaluated before set(), so this compares the composite before and after. The
        // method holds the lock across both calls, so listeners run while that lock is held. While
        // disabled both sides are equal and the result is false.
        return get() != set(client, value);
    }

    /**
     * Test if an value was removed.
     * @param client The client specified.
     * @return <code>true</code> when the composite value changed.
     */
    public synchronized boolean unsetAndCompare(Object client) {
        return get() != unset(client);
    }

    /**
     * Set the composite mode used to combine client values to one output.
     * @param mode The composite mode to be used (one of {@link #MODE_ONE_TRUE},
     *             {@link #MODE_ALL_TRUE}).
     */
    public synchronized void setMode(int mode) {
        // Listeners are not notified here, even when the new mode changes the composite.
        mMode = mode;
        // The cached value was computed with the previous mode
        mCached = false;
    }

    /**
     * Enable this SharedBoolean object.
     */
    public synchronized void enable() {
        mDisabled = false;
    }

    /**
     * Disable this SharedBoolean object.
     * Set/unset/compare methods will not modify the state.
     */
    public synchronized void disable() {
        // Only set(), setAll(), unset() and unsetAll() check this flag. get(), setMode() and
        // setDefaultValue() still work while disabled.
        mDisabled = true;
    }

    /**
     * Unset all the client values and then disable this object.
     * Exactly as if "{@link #unsetAll}; {@link #disable};" was used.
     */
    public synchronized void disableAndUnsetAll() {
        // unsetAll() must run first because it is ignored once disabled. In the other order the
        // client values would remain.
        unsetAll();
        disable();
    }

    /**
     * Check if this SharedBoolean is enabled.
     * @return <code>true</code> if the SharedBoolean is enabled.
     */
    public synchronized boolean isEnabled() {
        return !mDisabled;
    }

    /**
     * Get the number of clients.
     * @return The number of clients that have set a value.
     */
    public synchronized int getNbrClients() {
        return mNbrClients;
    }

    /**
     * Get the handle of a client.
     * @param index Index of the client (order in which it was added).
     * @return The client handle.
     */
    public synchronized Object getClient(int index) {
        // Valid indices run from 0 to getNbrClients() - 1 in insertion order. Removing a client
        // shifts later indices down by one.
        if (index < 0 || index >= mNbrClients) {
            throw new IllegalStateException("SharedBoolean does not have "
                    + (index + 1) + " clients.");
        }
        return mClients[index];
    }

    /**
     * Check if a value has been set for this client.
     * @param client The client handle.
     * @return <code>true</code> if the specified client has set a value.
     */
    public synchronized boolean hasClient(Object client) {
        for (int i = 0; i < mNbrClients; i++) {
            if (client == mClients[i]
                    || (client != null && client.equals(mClients[i]))) {
                return true;
            }
        }
        return false;
    }

    private synchronized void ensureCapacity(int newCapacity) {
        int currentCapacity = mClients.length;
        if (newCapacity > currentCapacity) {
            // Grows by about half plus three, or to the requested size if that is larger. Example:
            // capacity 4 becomes max(5, 4 * 3 / 2 + 3) = 9, then 9 becomes 16.
            int max = Math.max(newCapacity, (currentCapacity * 3) / 2 + 3);
            Object[] tempClients = mClients;
            boolean[] tempValues = mValues;
            mClients = new Object[max];
            mValues = new boolean[max];
            // Only the live entries are copied; the rest of the new arrays start as null and
            // false.
            System.arraycopy(tempClients, 0, mClients, 0, mNbrClients);
            System.arraycopy(tempValues, 0, mValues, 0, mNbrClients);
        }
    }

    /**
     * Add a listener for when the combined value changes.
     * Listeners are called synchronously when the combined value changes as a result of a client
     * value being added, modified or removed by calling {@link #set}, {@link #unset},
     * {@link #setAll} or {@link #unsetAll}.
     * @param listener The listener to add.
     */
    public synchronized void addListener(Listener listener) {
        // Once created, the list is kept even after all listeners are removed, so mutators keep
        // computing the previous composite.
        if (mListeners == null) {
            mListeners = new ArrayList<Listener>();
        }
        mListeners.add(listener);
    }

    /**
     * Remove the specified listener.
     * @param listener The listener to remove.
     */
    public synchronized void removeListener(Listener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    private boolean notifyListeners(boolean newValue, boolean prevValue) {
        // The list is copied once, so a listener added during this loop is not called in this round.
        if (mListeners != null && (newValue != prevValue)) {
            Listener[] listeners;
            synchronized (this) {
                listeners = mListeners.toArray(new Listener[mListeners.size()]);
            }
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].onValueChanged(this, newValue);
            }
        }
        return newValue;
    }

    /**
     * Listener for changes to the shared (composite) value.
     *
     * @see SharedBoolean
     */
    public interface Listener {
        /**
         * Called when the shared value has changed as result from any client value being modified
         * or a new client added or removed.
         * @param sharedBoolean The SharedBoolean object.
         * @param value The new composite value.
         */
        void onValueChanged(SharedBoolean sharedBoolean, boolean value);
    }

}
