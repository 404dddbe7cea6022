/*
 * Gson fills this object from a JSON object's "action_dialogs" array. The field has no
 * initializer, so it stays null when that key is absent.
 */
package com.velnenor.entrance.sdk.internal.model;

import com.google.gson.annotations.SerializedName;
import com.velnenor.entrance.sdk.data.ActionDialogData;

import java.util.List;

/**
 * Class for deserializing the list of {@link ActionDialogData}.
 */
public class ActionDialogList {

    @SerializedName("action_dialogs")
    List<ActionDialogData> actionDialogs;

    public List<ActionDialogData> getActionDialogs() {
        return actionDialogs;
    }
}
