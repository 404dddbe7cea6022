package com.velnenor.flix.util;

import java.util.ArrayList;

/**
 * Class that handles a floating-point value and allows many clients to share it without
 * overwriting changes done by other clients.
 * <p>
 * For example, the scroll offset is set both in some touch handling code at the same time as in
 * an animation mechanism. The touch handling code must set the scroll offset each time a touch
 * event is processed, while the animation mechanism must set it each time a frame is drawn.
 * When the scroll offset changes, other things also need to happen, which are implemented
 * by listening to the scroll offset value. Setting the offset using a SharedFloat ensures that
 * both clients can call {@link #set} without overwriting the request from the other client.
 * It also makes it possible to interrupt animations when the user touches the screen, which
 * would not be possible if a plain variable was used instead, since then each request from
 * touch handling would be overwritten by direct assignment from the animation mechanism.
 * </p><p>
 * The floating-point values are assembled using the chosen mode to produce one shared
 * floating-point value that is returned by {@link #get()}. The possible modes are:
 * </p><p>
 * <li>
 * Mode {@link #MODE_ADD} adds all clients values together to produce the shared value.
 * </li>
 * <li>
 * Mode {@link #MODE_AVERAGE} takes the average of all values.
 * </li>
 * <li>
 * Mode {@link #MODE_MAX} takes the highest of all values.
 * </li>
 * <li>
 * Mode {@link #MODE_MIN} takes the lowest of all values.
 * </li>
 * <li>
 * Mode {@link #MODE_INVERSE_MULTIPLY} computes the product of (1 - value) of all client values and
 * then takes 1 minus the result.
 * </li>
 * <li>
 * Mode {@link #MODE_MULTIPLY} multiplies all client values together.
 * </li>
 * </p><p>
 * This class may be used by one client only or by multiple clients. The simplest mode
 * is when used with one client only. This mode boils
 * down to using the {@link #set(float)} method to set the value and the {@link #get()} method
 * to retrieve it. For example:
 * <pre>
 * SharedFloat offset = new SharedFloat(SharedFloat.MODE_ADD);
 * ...
 * offset.set(10.0f);
 * ...
 * float value = offset.get();
 * </pre>
 * </p><p>
 * When using the SharedFloat with multiple clients, they should be identified using an object
 * handle. This object can be any object, but preferably something pertaining to the client
 * such that it can be understood when looking at it. For example: <code>this</code>
 * or a string. For this mode, the SharedFloat is setup as:
 * <pre>
 * SharedFloat scaleFactor = new SharedFloat(SharedFloat.MODE_MULTIPLY);
 * </pre>
 * Every client then sets the value as: <pre>scaleFactor.set(this, 1.5f);</pre>
 * and removes it as: <pre>scaleFactor.unset(this);</pre>
 * and can check the value by: <pre>float factor = scaleFactor.get();</pre>
 * </p><p>
 * Note that the default state when no client has ever set its value is
 * {@link #getDefaultValue() 0} unless otherwise specified. This setup can be changed after
 * construction using {@link #setDefaultValue(float)}.
 * </p><p>
 * A listener may be used to follow the shared value rather than polling the value.
 * </p>
 */
public class SharedFloat {
    /** Composite value is the smallest of the client values. */
    public static final int MODE_MIN = 0;
    /** Composite value is the largest of the client values. */
    public static final int MODE_MAX = 1;
    /** Composite value is the average of the client values. */
    public static final int MODE_AVERAGE = 2;
    /** Composite value is the result of adding all the client values together. */
    public static final int MODE_ADD = 3;
    /** Composite value is the result of multiplying all the client values together. */
    public static final int MODE_MULTIPLY = 4;
    /** Composite value is 1 minus the product of (1 - value) of all the client values. */
    public static final int MODE_INVERSE_MULTIPLY = 5;


    /**
     * Mode values are not checked until an uncached get() with at least one client.
     */
    private int mMode;
    private float mDefaultValue;
    private boolean mDisabled;
    /**
     * Client handles and their values are parallel arrays. Only the first mNbrClients slots are
     * live, in first-set order; slots past that count hold null and 0.
     */
    private Object[] mClients;
    private float[] mValues;
    private int mNbrClients;
    /**
     * mCachedValue is valid only while mCached is true. Mutators clear mCached before changing
     * values, and get() refills it.
     */
    private boolean mCached;
    private float mCachedValue;
    /**
     * Created on the first addListener() call. While it is null, the mutators skip computing the
     * previous composite.
     */
    private ArrayList<Listener> mListeners;


    /**
     * Class constructor.
     * @param mode The mode ({@link #MODE_ADD} or {@link #MODE_MULTIPLY}, {@link #MODE_AVERAGE},
     *             {@link #MODE_MAX}, {@link #MODE_MIN}) specifies how client values are combined.
     */
    public SharedFloat(int mode) {
        this(mode, 0);
    }

    /**
     * Class constructor.
     * @param mode The mode ({@link #MODE_ADD} or {@link #MODE_MULTIPLY}, {@link #MODE_AVERAGE},
     *             {@link #MODE_MAX}, {@link #MODE_MIN}) specifies how client values are combined.
     * @param defaultValue The default value is used when no client has registered a value of
     *                     its own.
     */
    public SharedFloat(int mode, float defaultValue) {
        // Starts with room for four clients, so the fifth distinct client grows the arrays.
        this(mode, defaultValue, 4);
    }

    /**
     * Class constructor.
     * @param mode The mode ({@link #MODE_ADD} or {@link #MODE_MULTIPLY}, {@link #MODE_AVERAGE},
     *             {@link #MODE_MAX}, {@link #MODE_MIN}) specifies how client values are combined.
     * @param defaultValue The default value is used when no client has registered a value of
     *                     its own.
     * @param capacity Maximum number of values that can be stored without reallocating the storage.
     */
    private SharedFloat(int mode, float defaultValue, int capacity) {
        mMode = mode;
        mDefaultValue = defaultValue;
        mClients = new Object[capacity];
        mValues = new float[capacity];
    }

    /**
     * Set the default value that is used when no client has registered a value of its own.
     * @param value The value to use as the default.
     */
    public synchronized void setDefaultValue(float value) {
        mDefaultValue = value;
    }

    /**
     * Get the default value that is used when no client has registered a value.
     * @return The value being used as the default.
     */
    public synchronized float getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Get the effective, assembled value given the client values and the assembly mode.
     * @return The assembled value.
     */
    public synchronized float get() {
        float result;
        int i;
        // With no clients the default is returned without using the cache, so setDefaultValue()
        // takes effect at once.
        if (mNbrClients == 0) {
            result = mDefaultValue;
        } else {
            if (mCached) {
                result = mCachedValue;
            } else {
                switch (mMode) {
                case MODE_MIN:
                    // Starting at positive infinity lets any other value replace it. A NaN value
                    // fails the comparison and is skipped, so with only NaN values the result
                    // stays positive infinity.
                    float min = Float.POSITIVE_INFINITY;
                    for (i = 0; i < mNbrClients; i++) {
                        float value = mValues[i];
                        if (value < min) {
                            min = value;
                        }
                    }
                    result = min;
                    break;
                case MODE_MAX:
                    // Starting at negative infinity lets any other value replace it. NaN values
                    // are skipped, so with only NaN values the result stays negative infinity.
                    float max = Float.NEGATIVE_INFINITY;
                    for (i = 0; i < mNbrClients; i++) {
                        float value = mValues[i];
                        if (value > max) {
                            max = value;
                        }
                    }
                    result = max;
                    break;
                case MODE_AVERAGE:
                    // The count is at least 1 in this branch, so the division is defined. Example:
                    // {1, 2, 6} gives 9 / 3 = 3.
                    float sum = 0;
                    for (i = 0; i < mNbrClients; i++) {
                        sum += mValues[i];
                    }
                    result = sum / mNbrClients;
                    break;
                case MODE_ADD:
                    // Reuses the sum variable declared in the average case. Example: {1, 2, 6}
                    // gives 9.
                    sum = 0;
                    for (i = 0; i < mNbrClients; i++) {
                        sum += mValues[i];
                    }
                    result = sum;
                    break;
                case MODE_MULTIPLY:
                    // Starting at 1 means a single client yields its own value. Example: 1.5 and 2
                    // give 3.
                    float product = 1.0f;
                    for (i = 0; i < mNbrClients; i++) {
                        product *= mValues[i];
                    }
                    result = product;
                    break;
                case MODE_INVERSE_MULTIPLY:
                    // Example: 0.5 and 0.2 give 1 - (0.5 * 0.8) = 0.6. For values in 0..1 the
                    // result stays in 0..1 and is never below the largest value.
                    product = 1.0f;
                    for (i = 0; i < mNbrClients; i++) {
                        product *= (1.0f - mValues[i]);
                    }
                    result = 1.0f - product;
                    break;
                default:
                    throw new IllegalStateException("Illegal composition mode");
                }
                // Cached until the next mutation or setMode() call clears mCached.
                mCachedValue = result;
                mCached = true;

            }
        }
        return result;
    }

    /**
     * Get the client value of a particular client.
     * @param client The handle for the client that requested the value.
     * @return The value stored for the client.
     */
    public synchronized float get(Object client) {
        for (int i = 0; i < mNbrClients; i++) {
            // Handles match by identity or by equals(). The identity test lets the null handle of
            // the anonymous client match a null slot, because equals() is only called on a
            // non-null handle.
            if (client == mClients[i]
                    || (client != null && client.equals(mClients[i]))) {
                return mValues[i];
            }
        }
        // Unlike get(Object, float), an unknown client throws here instead of returning a default.
        throw new IllegalStateException("Client not found");
    }

    /**
     * Get the client value of a particular client.
     * @param client The handle for the client that requested the value.
     * @param defaultValue The value to use when the client had not set a value.
     * @return Client value or specified default value.
     */
    public synchronized float get(Object client, float defaultValue) {
        float result = defaultValue;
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
    public float set(float value) {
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
    public float set(Object client, float value) {
        // Read once on entry. Without listeners the previous composite is never computed, and a
        // listener added after this point is not notified for this call.
        boolean hasListeners = (mListeners != null);
        // Only read when hasListeners is true, in which case it is overwritten below.
        float previous = 0;
        float current;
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
    public float setAll(float value) {
        boolean hasListeners = (mListeners != null);
        float previous = 0;
        float current;
        synchronized (this) {
            if (mDisabled) {
                return get();
            }
            // The disabled check comes first, so a disabled object with no clients returns instead
            // of throwing. Otherwise setAll() needs at least one existing client.
            if (mNbrClients == 0) {
                throw new IllegalStateException("SharedBoolean does not have any clients yet.");
            }
            if (hasListeners) {
                previous = get();
            }
            mCached = false;
            // Every existing entry gets the same value. Example: in MODE_AVERAGE or MODE_MAX the
            // composite becomes that value, and in MODE_ADD it becomes the value times the client
            // count.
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
     * The anonymous client is considered to be the one connected to the <code>null</code> handle.
     * @return The new combined (assembled) value.
     */
    public float unset() {
        return unset(null);
    }

    /**
     * Remove the value of a client.
     * @param client The handle for the client.
     * @return The new combined (assembled) value.
     */
    public float unset(Object client) {
        boolean hasListeners = (mListeners != null);
        float previous = 0;
        float current;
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
                    // Restores the vacated slot to 0, like the other unused slots.
                    mValues[mNbrClients] = 0;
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
    public float unsetAll() {
        boolean hasListeners = (mListeners != null);
        float previous = 0;
        float current;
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
                mValues[i] = 0;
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
     * Set the composite mode used to combine client values to one output.
     * @param mode The composite mode to be used (one of {@link #MODE_ADD} or {@link #MODE_AVERAGE},
     *             {@link #MODE_MAX}, {@link #MODE_MIN},
     *             {@link #MODE_MULTIPLY}).
     */
    public synchronized void setMode(int mode) {
        // Listeners are not notified here, even when the new mode changes the composite.
        mMode = mode;
        // The cached value was computed with the previous mode
        mCached = false;
    }

    /**
     * Enable this SharedFloat object.
     */
    public synchronized void enable() {
        mDisabled = false;
    }

    /**
     * Disable this SharedFloat object.
     * Set/unset methods will not modify the state.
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
     * Check if this SharedFloat is enabled.
     * @return <code>true</code> if SharedFloat is enabled.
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
            throw new IllegalStateException("SharedFloat does not have "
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

    /**
     * Only called from set() inside its synchronized block.
     */
    private void ensureCapacity(int newCapacity) {
        int currentCapacity = mClients.length;
        if (newCapacity > currentCapacity) {
            // Grows by about half plus three, or to the requested size if that is larger. Example:
            // capacity 4 becomes max(5, 4 * 3 / 2 + 3) = 9, then 9 becomes 16.
            int max = Math.max(newCapacity, (currentCapacity * 3) / 2 + 3);
            Object[] tempClients = mClients;
            float[] tempValues = mValues;
            mClients = new Object[max];
            mValues = new float[max];
            // Only the live entries are copied; the rest of the new arrays start as null and 0.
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
    public void addListener(Listener listener) {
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
    public void removeListener(Listener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    private float notifyListeners(float newValue, float prevValue) {
        // Plain float comparison: 0.0 and -0.0 count as equal, while a NaN composite never equals
        // the previous one, so listeners fire on every mutation while it is NaN. The list is
        // copied once, so a listener added during this loop is not called in this round.
        if (mListeners != null && (newValue != prevValue)) {
            ArrayList<Listener> listeners = new ArrayList<Listener>(mListeners);
            int nbrListeners = listeners.size();
            for (int i = 0; i < nbrListeners; i++) {
                listeners.get(i).onValueChanged(this, newValue);
            }
        }
        return newValue;
    }

    /**
     * Listener for changes to the shared (composite) value.
     *
     * @see SharedFloat
     */
    public interface Listener {
        /**
         * Called when the shared value has changed as result from any client value being modified
         * or a new client added or removed.
         * @param sharedFloat The SharedFloat object.
         * @param value The new composite value.
         */
        void onValueChanged(SharedFloat sharedFloat, float value);
    }

}
