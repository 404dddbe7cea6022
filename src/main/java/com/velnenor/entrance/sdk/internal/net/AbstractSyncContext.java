package com.velnenor.entrance.sdk.internal.net;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The named values (parameters and headers) that requests draw on. Serializable, since it is
 * passed to the sync service as an intent extra.
 */
public abstract class AbstractSyncContext implements Serializable {
    private static final long serialVersionUID = 1L;

    protected final Map<String, String> values = new HashMap<String, String>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * @return The value, or null if the key is not set.
     */
    public String get(String key) {
        return values.get(key);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Map<String, String> getValues() {
        return values;
    }
}
