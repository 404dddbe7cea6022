package com.velnenor.entrance.sdk.data;

import android.content.Intent;

import com.google.gson.annotations.SerializedName;
import com.velnenor.entrance.sdk.util.IntentUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An action that can be executed on a card item.
 */
public class Action {

    private String type;
    private Link link;
    @SerializedName("log_values")
    private Map<String, String> logValues;

    public String getType() {
        return type;
    }

    public Link getLink() {
        return link;
    }

    public Map<String, String> getLogValues() {
        return logValues;
    }

    /**
     * Defaults to an empty IntentInfo so getTargetPackage does not dereference null when the data
     * has no intent field.
     */
    private IntentInfo intent = new IntentInfo();

    /**
     * Empty by default so callers can iterate without a null check when the data has no intents
     * field.
     */
    private List<IntentInfo> intents = Collections.emptyList();

    public String getTargetPackage() {
        return intent.getTarget();
    }


    /**
     * Get the Intent defined for this integration. Not to be mistaken for any {@link Link}
     * containing an intent scheme.
     *
     * @return the Intent spec for this Action or null if one is not specified.
     */
    public Intent getIntent() {
        return IntentUtil.getResolvableIntent(this);
    }

    public IntentInfo getIntentInfo() {
        return intent;
    }

    public List<IntentInfo> getIntentInfos() {
        return intents;
    }

}
