package com.velnenor.entrance.landingpage.cards;

import com.velnenor.entrance.landingpage.DismissEnablingPlate;
import com.velnenor.entrance.landingpage.DismissableCardListener;
import com.velnenor.entrance.landingpage.LayoutChangeListener;
import com.velnenor.entrance.landingpage.cards.dialog.ChoiceListener;
import com.velnenor.entrance.landingpage.cards.dialog.DialogCard;
import com.velnenor.entrance.landingpage.cards.dialog.TwoChoiceComponent;
import com.velnenor.entrance.sdk.data.Question;
import com.velnenor.entrance.sdk.data.TwoChoicesQuestion;
import com.velnenor.entrance.view.ScrollView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.modifiers.ResizeModifier;

/**
 * Class that holds a question card.
 */
public class QuestionCardHolder implements DismissEnablingPlate.DismissListener, ChoiceListener {

    private DismissableCardListener mListener;
    private Question mQuestion;
    private DialogCard mDialog;
    private Component mChoiceComponent;
    private ScrollView mScrollView;
    private Scene mScene;
    private final LayoutChangeListener mLayoutChangeListener;

    /**
     * Create the question card.
     *
     * @param scene The scene where the card should be added.
     * @param question The question to add a card for.
     * @param scrollView The ScrollView that should scroll for the card.
     * @param listener The listener which should handle the card dismissing.
     * @param layoutChangeListener The layout change listener for the parent.
     */
    public QuestionCardHolder(Scene scene, Question question, ScrollView scrollView,
            DismissableCardListener listener, LayoutChangeListener layoutChangeListener) {
        mListener = listener;
        mLayoutChangeListener = layoutChangeListener;
        mScene = scene;
        mQuestion = question;
        mScrollView = scrollView;
        setUpContent();
    }

    /**
     * Set up the content for the dialog (buttons).
     */
    private void setUpContent() {
        if (mQuestion instanceof TwoChoicesQuestion) {
            TwoChoicesQuestion twoChoiceQuestion = (TwoChoicesQuestion) mQuestion;
            mChoiceComponent = new TwoChoiceComponent(mScene,
                        twoChoiceQuestion.getFirstChoiceLabel(),
                        twoChoiceQuestion.getSecondChoiceLabel(), this);
        } else {
            mChoiceComponent = new Component(mScene);
        }
        mDialog = new DialogCard(mScene, mQuestion.getTitle(), mQuestion.getQuestion(),
                mChoiceComponent, mLayoutChangeListener);

        DismissEnablingPlate background = new DismissEnablingPlate(mScene, mDialog, mScrollView,
                this);
        background.setPivotPoint(0.5f, 0f);
        background.setBackgroundColor(0xFF1A1A1A);
        background.addModifier(new ResizeModifier(mDialog));
        mDialog.addChildAt(0, background);
    }

    /**
     * Get the card for the question.
     *
     * @return The card.
     */
    public DialogCard getCard() {
        return mDialog;
    }

    @Override
    public void onDismiss() {
        mListener.onDismissed(mDialog, false);
    }

    @Override
    public void onChoiceSelected(int choice) {
        String responseText = null;
        if (mQuestion instanceof TwoChoicesQuestion) {
            if (choice == 0) {
                responseText = ((TwoChoicesQuestion) mQuestion).getFirstChoiceResponse();
            } else if (choice == 1) {
                responseText = ((TwoChoicesQuestion) mQuestion).getSecondChoiceResponse();
            }
        }
        mDialog.showResponse(responseText);
    }
}
