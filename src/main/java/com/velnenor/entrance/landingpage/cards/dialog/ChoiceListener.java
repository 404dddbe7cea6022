package com.velnenor.entrance.landingpage.cards.dialog;

/**
 * A listener for user choices.
 */
public interface ChoiceListener {
    /**
     * User has selected one of the choices.
     * @param choice 0 for left choice, 1 for right choice, etc.
     */
    void onChoiceSelected(int choice);
}
