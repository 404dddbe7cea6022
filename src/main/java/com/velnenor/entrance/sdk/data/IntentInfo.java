package com.velnenor.entrance.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * IntentInfo represents an intent that can be used to send the user to a
 * phone-resident application e.g. to open a map. It can also be used to chain
 * another intent, basically it can be used in any situation where an intent is
 * required.
 */
public class IntentInfo {
    /**
     * JSON keys here use hyphens ("mime-type", "target-class"). None of the fields has a default,
     * so each getter returns null when its key is absent from the JSON.
     */
    private String action;
    private String[] categories;
    private String data;

    @SerializedName("mime-type")
    private String mimeType;

    private String target;

    private Extra[] extras;

    @SerializedName("target-class")
    private String targetClass;

    public String getAction() {
        return action;
    }

    public String[] getCategories() {
        return categories;
    }

    public String getData() {
        return data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTarget() {
        return target;
    }

    public Extra[] getExtras() {
        return extras;
    }

    public String getTargetClass() {
        return targetClass;
    }
}
