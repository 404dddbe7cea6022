package com.velnenor.entrance.sdk.data;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

/**
 * Utility class to interpret the Entrance DTO:s and get data that otherwise would require large
 * amount of un-obvious logic.
 */
public class DataUtil {

    /**
     * Tells if the given item has a valid icon url reference.
     *
     * @param rawItem
     *         The item to the check.
     * @return true if there is a valid icon url, otherwise false.
     */
    public static boolean containsValidImageUrl(Item rawItem) {
        // rawItem must be non-null. A null icon counts as no valid URL.
        ImageReference images = rawItem.getIcon();
        return images == null ? false : images.containsValidImageUrl();
    }

    /**
     * Utility method to get the {@link com.velnenor.entrance.sdk.data.Link} object specific for
     * the given type from a list of actions.
     *
     * @param actions
     *            list of actions to search in.
     * @param type
     *            action type to search for.
     * @return a link for the type, null if no such link is found.
     */
    public static Link getLinkAction(List<Action> actions, String type) {
        Link link = null;
        if (actions != null && type != null) {
            // The first action whose type matches wins, and later duplicates are ignored. A null
            // list or type gives null.
            for (Action currentAction : actions) {
                if (type.equals(currentAction.getType())) {
                    link = currentAction.getLink();
                    break;
                }
            }
        }
        return link;
    }

    /**
     * Utility method to get the {@link Intent} action object specific for the given type from an
     * item
     *
     * @param item
     *            item to search in.
     * @param type
     *            action type to search for.
     * @return an intent for the type, null if no such intent is specified.
     */
    public static Intent getIntent(Item item, String type) {
        Intent intent = null;
        if (item != null) {
            Action action = item.getAction(type);
            if (action != null) {
                // An explicit intent spec takes precedence; the link is only the fallback.
                intent = action.getIntent();
                if (intent == null) {
                    intent = toIntent(action.getLink());
                }
            }
        }

        return intent;
    }

    /**
     * Utility method to get the {@link Intent} action object specific for the given type from a
     * list of actions.
     *
     * @param actions
     *            list of actions to search in.
     * @param type
     *            action type to search for.
     * @return an Intent for the type, null if no such intent or related link is specified.
     */
    public static Intent getLinkActionIntent(List<Action> actions, String type) {
        Intent intent = null;
        Link link = getLinkAction(actions, type);

        // A matching link without an href gives null instead of an intent.
        if (link != null && link.getHref() != null) {
            intent = toIntent(link);
        }
        return intent;
    }

    private static Intent toIntent(Link link) {
        Intent intent = null;

        if (link != null && link.getHref() != null) {
            // A VIEW intent on the href lets the system pick whichever handler claims that URI.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link.getHref()));

            /* Make sure that a new task is created for opening the action on handle. */
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // CLEAR_TASK takes effect only together with NEW_TASK. Together they clear any
            // existing task of the target before it starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /**
     * Utility method to get the {@link Intent} action object specific for the given type from a
     * list of actions.
     *
     * @param actions
     *            list of actions to search in.
     * @param type
     *            action type to search for.
     * @return an intent for the type, null if no such action is found.
     */
    public static Intent getIntentAction(List<Action> actions, String type) {
        Intent intent = null;
        if (actions != null && type != null) {
            // Unlike getIntent(Item, String), there is no link fallback. A matching action without
            // an intent spec returns null.
            for (Action currentAction : actions) {
                if (type.equals(currentAction.getType())) {
                    intent = currentAction.getIntent();
                    break;
                }
            }
        }
        return intent;
    }
}
