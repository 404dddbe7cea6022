package com.velnenor.entrance.sdk.internal.net;

import java.util.Map;

/**
 * An abstract {@link AbstractSyncContext} for use with Entrance.
 */
public abstract class EntranceSyncContext extends AbstractSyncContext {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for {@link EntranceSyncContext}.
     */
    public EntranceSyncContext() {
    }

    /**
     * Constructor for {@link EntranceSyncContext}. Adds all provided default values. Note that this
     * may overwrite internal default values.
     * @param defaultValues The values to add to the context.
     */
    public EntranceSyncContext(final Map<String, String> defaultValues) {
        // values is the map from AbstractSyncContext, filled by the superclass constructor first.
        // Entries given here override any default with the same key.
        values.putAll(defaultValues);
    }

    /**
     * Returns the root server to use.
     * @return Returns the root server to use.
     */
    public abstract String getRootUrl();
}
