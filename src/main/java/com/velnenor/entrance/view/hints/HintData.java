package com.velnenor.entrance.view.hints;

import com.velnenor.advancedwidget.entrance.R;

/**
 * Data class for items holding resources related to hints.
 */
public class HintData {
    /**
     * A string resource id. It is final, so the shared constants below cannot change.
     */
    private final int mTitleId;

    /**
     * The id is stored as given and never checked against resources.
     */
    public HintData(int title) {
        mTitleId = title;
    }

    public int getTitleId() {
        return mTitleId;
    }

    /**
     * Hint about the drawer.
     */
    public static final HintData DRAWER = new HintData(R.string.drawer_hint);

    /**
     * Hint on how users can display more content of a card.
     */
    public static final HintData MORE =  new HintData(R.string.more_hint);

    /**
     * Hint on how to dismiss a card.
     */
    public static final HintData DISMISS = new HintData(R.string.dismiss_card_hint);

    /**
     * Hint on how users can search for content.
     */
    public static final HintData SEARCH = new HintData(R.string.search_hint_summary);

    /**
     * Hint about personal data.
     */
    public static final HintData PERSONAL_DATA = new HintData(R.string.personal_data_hint);
}
