package com.velnenor.entrance.landingpage;

import com.velnenor.entrance.mainview.CardListCard;

/**
 * Receivers learn which card was dismissed and whether to wait until the activity resumes
 * before removing it.
 */
public interface DismissableCardListener {
    /**
     * Called when a card has been dismissed.
     *
     * @param card The card being dismissed.
     */
    public void onDismissed(CardListCard card, boolean waitUntilActivityResume);
}
