/*
 * Holds the content of one server-described action dialog, filled from JSON by Gson through the
 * SerializedName keys, and exposes it read-only; only the first entry of the actions list can be
 * reached from outside.
 */
package com.velnenor.entrance.sdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActionDialogData {

    private int id;
    private String name;
    private String title;
    private String description;
    @SerializedName("button_caption")
    private String buttonCaption;
    @SerializedName("hide_instantly")
    private boolean hideInstantly = false;
    /**
     * Stays 5 when the JSON has no min_app_starts key, because the implicit no-argument
     * constructor sets the field before Gson fills only the keys it finds.
     */
    @SerializedName("min_app_starts")
    private int minAppStarts = 5;

    private List<Action> actions;

    public int getId() {
        return id;
    }

    /**
     * Returns the first action, or null when the list is missing or empty; later entries are never
     * returned.
     */
    public Action getAction() {
        return actions != null && actions.size() > 0 ?
                actions.get(0) :
                null;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonCaption() {
        return buttonCaption;
    }

    public boolean shouldHideInstantly() {
        return hideInstantly;
    }

    public int getMinAppStarts() {
        return minAppStarts;
    }
}
