/*
 * Builds an action dialog card from ActionDialogData and turns the user's choice into launches and
 * dismissals. A single-choice button sits inside a DialogCard, and a DismissEnablingPlate is
 * inserted as the card's first child. This holder listens to both the button and the plate. A
 * choice with no action only dismisses through the plate. A choice with an action logs it and
 * launches the intent if there is one, then either dismisses through the plate or calls onDismiss
 * directly. mWaitUntilActivityResume carries the choice's outcome into onDismiss, which passes it
 * on to DismissableCardListener.
 */
package com.velnenor.entrance.landingpage.cards;

import android.content.Intent;

import com.velnenor.entrance.data.ItemLauncher;
import com.velnenor.entrance.landingpage.DismissEnablingPlate;
import com.velnenor.entrance.landingpage.DismissableCardListener;
import com.velnenor.entrance.landingpage.LayoutChangeListener;
import com.velnenor.entrance.landingpage.cards.dialog.ChoiceListener;
import com.velnenor.entrance.landingpage.cards.dialog.DialogCard;
import com.velnenor.entrance.landingpage.cards.dialog.SingleChoiceComponent;
import com.velnenor.entrance.logging.UsageLogging;
import com.velnenor.entrance.sdk.data.ActionDialogData;
import com.velnenor.entrance.view.ScrollView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.modifiers.ResizeModifier;

public class ActionDialogCardHolder implements DismissEnablingPlate.DismissListener, ChoiceListener {

    private final LayoutChangeListener mLayoutChangeListener;
    private DialogCard mDialog;
    private ActionDialogData mDialogData;
    private Scene mScene;
    private DismissableCardListener mDismissableCardListener;
    private Component mChoiceComponent;
    private DismissEnablingPlate mDismissPlate;
    private ScrollView mScrollView;
    /**
     * Defaults to false; onChoiceSelected sets it before any dismissal so onDismiss reports the
     * right value.
     */
    private boolean mWaitUntilActivityResume;

    public ActionDialogCardHolder(Scene scene, ActionDialogData dialogData, ScrollView scrollView, DismissableCardListener dismissableCardListener,
            LayoutChangeListener layoutChangeListener) {
        mDismissableCardListener = dismissableCardListener;
        mLayoutChangeListener = layoutChangeListener;
        mScene = scene;
        mDialogData = dialogData;
        mScrollView = scrollView;
        // setUpContent reads the scene, data and scroll view, so those fields must be assigned
        // before it runs.
        setUpContent();
    }

    private void setUpContent() {
        mChoiceComponent = new SingleChoiceComponent(mScene, mDialogData.getButtonCaption(), this);
        mDialog = new DialogCard(mScene, mDialogData.getTitle(), mDialogData.getDescription(), mChoiceComponent, mLayoutChangeListener);
        mDismissPlate = new DismissEnablingPlate(mScene, mDialog, mScrollView, this);
        // Pivot at the horizontal centre of the top edge.
        mDismissPlate.setPivotPoint(0.5f, 0.0f);
        mDismissPlate.setBackgroundColor(0xFF1A1A1A);
        mDismissPlate.addModifier(new ResizeModifier(mDialog));
        // Index 0 puts the plate before any other children of the dialog.
        mDialog.addChildAt(0, mDismissPlate);
    }

    public DialogCard getCard() {
        return mDialog;
    }

    @Override
    public void onDismiss() {
        // Without a listener a dismissal is not reported anywhere.
        if (mDismissableCardListener != null) {
            mDismissableCardListener.onDismissed(mDialog, mWaitUntilActivityResume);
        }
    }

    @Override
    public void onChoiceSelected(int choice) {
        // The choice index is not used; only whether the data has an action decides the path.
        if (mDialogData.getAction() == null) {
            // Only represents info but still has dismiss option
            mWaitUntilActivityResume = false;
            mDismissPlate.performDismiss();
            return;
        }

        UsageLogging.logTriggerActionDialogAction(mDialogData);

        Intent intent = mDialogData.getAction().getIntent();
        // A null intent is still logged but leaves the card in place and the flag unchanged.
        if (intent != null) {
            ItemLauncher.launchActivity(mScene.getContext(), intent);
            // Wait for the activity to resume unless the card hides instantly
            mWaitUntilActivityResume = !mDialogData.shouldHideInstantly();
            // Only an instant hide runs the plate's dismissal; otherwise the listener is told
            // directly, with the wait flag set to true.
            if (mDialogData.shouldHideInstantly()) {
                mDismissPlate.performDismiss();
            } else {
                onDismiss();
            }
        }
    }
}
