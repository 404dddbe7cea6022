/*
 * Builds a card that stacks a title, a body text and a caller-supplied bottom component over a
 * cropped, slightly darkened background image with a shadow. The constructor creates the children
 * and calls prepareForDrawing. Each onLayout pass wraps both labels to the width inside the inner
 * margin and places them from top to bottom. It then sizes the card to its children, and only
 * after that fits the background and shadow to the result. showResponse later fades out the title
 * and bottom component and, when given text, swaps that text into the body label.
 */
package com.velnenor.entrance.landingpage.cards.dialog;

import static com.velnenor.entrance.utils.EntranceUiUtils.adpi;

import android.text.TextUtils;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.landingpage.LayoutChangeListener;
import com.velnenor.entrance.mainview.CardListCard;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.view.Shadow;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.modifiers.LightingModifier;
import com.velnenor.flix.components.modifiers.ResizeModifier;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.util.TextAppearance;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.Utils;

/**
 * Dialog card with a title, a body text and a bottom component.
 */
public class DialogCard extends CardListCard {
    protected static final float TITLE_TEXT_SIZE = adpi(20f);
    /**
     * Besides the body text size, this is the bottom padding of the title, which makes the gap
     * between title and body.
     */
    protected static final float BODY_TEXT_SIZE = adpi(16f);

    /**
     * Width and height from the last onLayout call, readable by subclasses.
     */
    protected float mLayoutWidth;
    protected float mLayoutHeight;

    private Label mHeadlineLabel;
    private Label mBodyLabel;
    /**
     * Owned by the caller until passed in; showResponse fades it out.
     */
    private Component mBottomComponent;

    /**
     * The background and shadow are both inserted at child index 0, so they sit behind the text,
     * and both are laid out only after the card's height is settled.
     */
    private Component mBackground;
    private Shadow mShadow;

    /**
     * Constructor.
     * @param scene the scene
     * @param title the title
     * @param body the description
     * @param bottomComponent the button or choice component at the bottom
     * @param layoutChangeListener the layout listener passed on to the card
     */
    public DialogCard(Scene scene, String title, String body, Component bottomComponent, LayoutChangeListener layoutChangeListener) {
        super(scene, layoutChangeListener);
        mBottomComponent = bottomComponent;

        setInnerMargin(adpi(24f));

        mHeadlineLabel = createTitleLabel();
        mHeadlineLabel.setText(title);
        addChild(mHeadlineLabel);

        createContent(body);
        prepareForDrawing();
    }

    /**
     * Protected so subclasses can supply their own title label; the constructor sets its text and
     * adds it. Up to 10 lines are allowed.
     */
    protected Label createTitleLabel() {
        Label title = new Label(getScene(), false);
        title.setTextSizeDp(20f);
        title.setTextTypeface(TextAppearance.TYPEFACE_LIGHT);
        title.setTextTypefaceStyle(Label.STYLE_ITALIC);
        title.setTextMaxLines(10);
        title.setLayoutLineSpacing(0.9f, 0);
        title.setPivotPoint(0, 1);
        title.setPadding(0, 0, 0, BODY_TEXT_SIZE);
        title.setAutoRefreshLayout(true);
        return title;
    }

    private void createContent(String body) {
        mBackground = new CroppedBackground(getScene());
        mBackground.addModifier(new ResizeModifier(this));

        mBodyLabel = new Label(getScene(), body);
        mBodyLabel.setTextMaxLinesUnlimited();
        mBodyLabel.setTextColor(-1);
        mBodyLabel.setTextSize(BODY_TEXT_SIZE);

        // Gives the bottom component a first size at the current width, with Integer.MAX_VALUE as
        // an effectively unbounded height, before any onLayout pass.
        mBottomComponent.layout(getWidth(), (float) Integer.MAX_VALUE);

        addChildAt(0, mBackground);
        addChild(mBodyLabel);
        addChild(mBottomComponent);

        mShadow = new Shadow(getScene(), this);
        // Index 0 again, so the final child order is shadow, background, title, body, bottom
        // component.
        addChildAt(0, mShadow);
    }

    @Override
    protected void onLayout(float width, float height) {
        super.onLayout(width, height);

        mLayoutWidth = width;
        mLayoutHeight = height;

        // The wrap width is the card width minus both inner margins: a 360 dp card with 24 dp
        // margins wraps at 312 dp.
        mHeadlineLabel.setTextMaxWidth(width - getInnerMargin().left - getInnerMargin().right);
        Layouter.place(mHeadlineLabel, 0,
                0, 0, this, 0, 0, Layouter.EDGE_INNER);

        mBodyLabel.setTextMaxWidth(width - getInnerMargin().left - getInnerMargin().right);
        // The body goes directly under the title's bottom edge; the title's bottom padding
        // provides the gap.
        Layouter.place(mBodyLabel, 0, 0, mHeadlineLabel, 0, 1, 0);

        // Laid out again at the current size so that its height is current before it is placed
        // under the body.
        mBottomComponent.layout(width, height);
        Layouter.place(mBottomComponent, 0, 0, mBodyLabel, 0, 1);
        // A 24 dp gap is added only when the body has text; TextUtils.isEmpty treats both null and
        // "" as empty, giving no gap.
        mBottomComponent.moveY(TextUtils.isEmpty(mBodyLabel.getText()) ? 0 : adpi(24f));
        // Placement only aligns the component vertically, so X is reset to the card's left.
        mBottomComponent.setX(0);

        // Must follow the placements above, because the height comes from where the children now
        // sit.
        updateHeight();

        // Mirroring runs after sizing, so it flips the final positions.
        if (EntranceUtils.isBidi(getScene().getContext())) {
            mirrorLayout();
        }

        // The background and shadow are laid out only now, centred on the card at its final size.
        mBackground.layout();
        Layouter.place(mBackground, 0.5f, 0.5f, this, 0.5f, 0.5f);
        mShadow.layout();
    }

    /**
     * Update height.
     */
    public void updateHeight() {
        // Public so that callers can refit the card to its children outside a layout pass.
        setSizeToChildren(false);
    }

    /**
     * Show resulting answer by fading in on text.
     * @param responseText the text
     */
    public void showResponse(final String responseText) {
        // The bottom component and title fade out in every case; with null or empty text the body
        // keeps its old text.
        EntranceUiUtils.fadeOutRemove(mBottomComponent, EntranceUiUtils.DURATION_FADE_FAST);
        EntranceUiUtils.fadeOut(mHeadlineLabel, EntranceUiUtils.DURATION_FADE_FAST);

        if (!TextUtils.isEmpty(responseText)) {
            EntranceUiUtils.fadeOut(mBodyLabel, EntranceUiUtils.DURATION_FADE_FAST).addListener(new Animation.Listener() {
                public void onStart(Animation animation) {}

                // The text is swapped only once the fade-out has finished, so the old body never
                // changes while it is visible; the label is then centred in the card and faded
                // back in.
                public void onFinish(Animation animation) {
                    Layouter.place(mBodyLabel, DialogCard.this, 0.5f, 0.5f);
                    mBodyLabel.setText(responseText);
                    EntranceUiUtils.fadeIn(mBodyLabel, EntranceUiUtils.DURATION_FADE_FAST);
                }
            });
        }
    }

    /**
     * Holds one image scaled to the component's width and anchored at its top centre; clipping
     * hides whatever part of the image falls outside the component.
     */
    private static class CroppedBackground extends Component {
        private final Image mBgImage = new Image(getScene(), R.drawable.dialog_card_bg1);

        public CroppedBackground(Scene scene) {
            super(scene);
            mBgImage.setPivotPoint(0.5f, 0f);
            mBgImage.setAutoSizeToBitmap(true);
            addChild(mBgImage);
            // Multiplying each channel by 0.91 darkens the image by 9%: a channel value of 200
            // becomes 182.
            int darkenColor = Utils.ColorUtils.toRgb(0.91f, 0.91f, 0.91f);
            mBgImage.addModifier(new LightingModifier().setMultiply(darkenColor));

            setPivotPoint(0.5f, 0f);
            setClippingEnabled(true);
        }

        @Override
        protected void onLayout(float width, float height) {
            super.onLayout(width, height);
            // The image is rescaled on every layout pass, so it follows width changes.
            mBgImage.setScalingToFitWidth(width);
            Layouter.place(mBgImage, 0.5f, 0, this, 0.5f, 0);
        }
    }
}
