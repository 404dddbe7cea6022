package com.velnenor.entrance.sdk.data;

/**
 * One intent extra of an {@link IntentInfo}: a name, a type (one of the
 * Constants.Type.INTENT_EXTRA_* values) and the value as text.
 */
public class Extra {
    private String name;
    private String type;
    private String value;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
