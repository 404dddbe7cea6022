package com.velnenor.entrance.landingpage.cards;

import android.content.res.Resources;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.landingpage.DismissEnablingPlate;
import com.velnenor.entrance.landingpage.DismissableCardListener;
import com.velnenor.entrance.landingpage.LayoutChangeListener;
import com.velnenor.entrance.landingpage.cards.dialog.DialogCard;
import com.velnenor.entrance.mainview.MainView;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.view.ActionBar;
import com.velnenor.entrance.view.ScrollView;
import com.velnenor.entrance.view.buttons.ActionButton;
import com.velnenor.entrance.view.hints.DismissHintAnimationArea;
import com.velnenor.entrance.view.hints.DrawerHintAnimationArea;
import com.velnenor.entrance.view.hints.HintData;
import com.velnenor.entrance.view.hints.MoreHintAnimationArea;
import com.velnenor.entrance.view.hints.SearchHintAnimationArea;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButtonListener;
import com.velnenor.flix.components.modifiers.ResizeModifier;
import com.velnenor.flix.components.util.Layouter;

/**
 * Class holding the various elements used to display a hint: a dialog card and a plate,
 * added to the card, that allows swipe-to-dismiss of the card.
 */
public class HintCardHolder implements DismissEnablingPlate.DismissListener {
    private Scene mScene;
    private DialogCard mDialog;
    private DismissEnablingPlate mDismissPlate;
    private HintData mHintData;
    private ScrollView mScrollView;
    private final DismissableCardListener mDismissListener;
    private final LayoutChangeListener mLayoutChangeListener;

    /**
     * Builds the card and plate at once, so getCard and getDismissPlate return them as soon as the
     * holder exists.
     */
    public HintCardHolder(Scene scene, HintData hintData, ScrollView scrollView,
            DismissableCardListener dismissWatcher, LayoutChangeListener layoutChangeListener) {
        mLayoutChangeListener = layoutChangeListener;
        mDismissListener = dismissWatcher;
        mScene = scene;
        mHintData = hintData;
        mScrollView = scrollView;
        // This must run after every field is assigned, because setUpContent reads the scene, hint
        // data, scroll view and layout listener.
        setUpContent();
    }

    /*
     * Creating the hint card by:
     * 1) Creating the bottom component matching the hint data
     * 2) Creating the dialog with the correct data
     * 3) Creating the dismiss plate, setting its pivot point and applying a modifier
     *  so that it is resized together with the card
     * 4) Adding the dismiss plate as the first child of the card
     */
    private void setUpContent() {
        Resources r = mScene.getContext().getResources();
        String title = r.getString(mHintData.getTitleId());
        // This empty component is used as the bottom when the hint data matches none of the
        // branches below.
        Component bottom = new Component(mScene);
        // The hint data is compared by identity. Each branch builds a button whose click starts
        // that hint's animation or dialog.
        if (mHintData == HintData.DRAWER) {
            bottom = getDrawerBottom();
        } else if (mHintData == HintData.MORE) {
            bottom = getMoreBottom();
        } else if (mHintData == HintData.DISMISS) {
            bottom = getDismissCardBottom();
        } else if (mHintData == HintData.SEARCH) {
            bottom = getSearchBottom();
        } else if (mHintData == HintData.PERSONAL_DATA) {
            bottom = getPersonalDataBottom();
        }

        // the plate calls back to this holder when the card has been dismissed
        mDialog = new DialogCard(mScene, title, "", bottom, mLayoutChangeListener);
        mDismissPlate = new DismissEnablingPlate(mScene, mDialog, mScrollView, this);
        // The pivot is the horizontal centre of the top edge.
        mDismissPlate.setPivotPoint(0.5f, 0.0f);
        mDismissPlate.setBackgroundColor(-15066598);
        mDismissPlate.addModifier(new ResizeModifier(mDialog));
        mDialog.addChildAt(0, mDismissPlate);
    }

    /**
     * Creates the bottom component (with button) displayed in the drawer hint
     *
     * @return The bottom component to place in the card
     */
    private Component getDrawerBottom() {
        AccessibleButtonListener buttonListener = new AccessibleButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y) {
                // Each click adds a new animation area to the scene itself, not to the card.
                DrawerHintAnimationArea animationArea =
                        new DrawerHintAnimationArea(mScene);
                mScene.addChild(animationArea);
            }
        };
        return new HintButtonContainer(mScene, buttonListener);
    }

    /**
     * Creates the bottom component (with button) displayed in the more hint
     *
     * @return The bottom component to place in the card
     */
    private Component getMoreBottom() {
        AccessibleButtonListener buttonListener = new AccessibleButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y) {
                // mDialog is still null when this listener is created. It is read only on click,
                // after setUpContent has assigned it.
                MoreHintAnimationArea animationArea = new MoreHintAnimationArea(mScene, mDialog);
                mScene.addChild(animationArea);
            }
        };
        return new HintButtonContainer(mScene, buttonListener);
    }

    /**
     * Creates the bottom component (with button) displayed in the dismiss card hint
     *
     * @return The bottom component to place in the card
     */
    private Component getDismissCardBottom() {
        AccessibleButtonListener buttonListener = new AccessibleButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y){
                // The plate does not exist yet when this listener is built, so getDismissPlate()
                // must be called at click time, not captured earlier.
                DismissHintAnimationArea animationArea = new DismissHintAnimationArea(mScene,
                        mDialog, getDismissPlate());
                mScene.addChild(animationArea);
            }
        };
        return new HintButtonContainer(mScene, buttonListener);
    }

    /**
     * Creates the bottom component (with button) displayed in the search hint
     *
     * @return The bottom component to place in the card
     */
    private Component getSearchBottom() {
        AccessibleButtonListener buttonListener = new AccessibleButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y){
                // finding search button in ActionBar
                ActionBar.ActionBarButton clickButton = (ActionBar.ActionBarButton) MainView.getActionBar(mScene)
                        .getSearchContainer().findByName("SearchButton");
                if (clickButton != null) {
                    SearchHintAnimationArea animationArea =
                            new SearchHintAnimationArea(mScene, clickButton);
                    mScene.addChild(animationArea);
                }
            }
        };
        return new HintButtonContainer(mScene, buttonListener);
    }

    /**
     * Creates the bottom component (with button) displayed in the personal data hint
     *
     * @return The bottom component to place in the card
     */
    private Component getPersonalDataBottom() {
        AccessibleButtonListener buttonListener = new AccessibleButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y){
                // Unlike the other hints, this opens a dialog in the main view instead of adding
                // an animation area.
                MainView mainView = MainView.getMainView(mScene);
                mainView.openPersonalDataDialog(HintCardHolder.this);
            }
        };
        // This hint uses its own label instead of the shared hint_button label.
        return new HintButtonContainer(mScene, buttonListener,
                R.string.recommendations_yes_please);
    }

    public DismissEnablingPlate getDismissPlate() {
        return mDismissPlate;
    }

    public DialogCard getCard() {
        return mDialog;
    }

    /**
     * Records in preferences that this hint is done, then reports the card as dismissed. If no
     * dismiss listener was given, nothing happens and the preferences stay unchanged.
     */
    @Override
    public void onDismiss() {
        if (mDismissListener != null) {
            if (mHintData == HintData.DRAWER) {
                EntrancePreferences.preventDrawerHint();
            } else if (mHintData == HintData.MORE) {
                EntrancePreferences.preventMoreHint();
            } else if (mHintData == HintData.DISMISS) {
                EntrancePreferences.preventDismissHint();
            } else if (mHintData == HintData.SEARCH) {
                EntrancePreferences.preventSearchHint();
            } else if (mHintData == HintData.PERSONAL_DATA) {
                // The personal data hint is registered as dismissed instead of being prevented
                // like the others.
                EntrancePreferences.registerPersonalDataDismissed();
            }

            mDismissListener.onDismissed(mDialog, false);
        }
    }

    /**
     * Button container holding the Button shown in all hint cards
     */
    private static class HintButtonContainer extends Component {
        ActionButton mButton;

        /**
         * Uses the shared hint_button label.
         */
        public HintButtonContainer(Scene scene, AccessibleButtonListener listener) {
            this(scene, listener, R.string.hint_button);
        }

        public HintButtonContainer(Scene scene, AccessibleButtonListener listener, int labelId) {
            super(scene);

            Resources res = scene.getContext().getResources();
            String label = res.getString(labelId);
            mButton = new ActionButton(scene, label, listener);
            mButton.setColor(-1);
            addChild(mButton);
            setInnerMargin(0, 0, EntranceUiUtils.adpi(16.0f), EntranceUiUtils.adpi(12.0f));
        }

        @Override
        protected void onLayout(float width, float height) {
            super.onLayout(width, height);
            // The button must be sized first, because the container's height is derived from it.
            mButton.setSizeToFitButtonLabel();
            // Width is whatever the parent offers. Height is the button height plus the top and
            // bottom inner margins.
            setSize(width, mButton.getHeight() + getInnerMargin().top + getInnerMargin().bottom);
            // Aligns the bottom-right corner of the button with the bottom-right corner of the
            // container.
            Layouter.place(mButton,
                    1.0f, 1.0f,
                    this,
                    1.0f, 1.0f,
                    Layouter.EDGE_INNER);
        }
    }
}
