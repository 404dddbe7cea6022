/*
 * Lays out a card's title row. A label of up to two lines sits at the bottom left inside the inner
 * margin, an options container sits at the right edge, an optional logo goes above the label, and
 * an optional pair of gradients sits behind them. onLayout places the options container before the
 * label, because the label's maximum text width is measured up to it. The component's height is
 * then derived from the label's measured bounds plus the top and bottom inner margins.
 */
package com.velnenor.entrance.landingpage.cards;

import android.graphics.RectF;

import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.view.ColorGradient;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.components.util.TextAppearance;

/**
 * The title of a card.
 */
public class CardTitle extends Component {

    /**
     * 24 units passed through EntranceUiUtils.adpi.
     */
    protected static final float TITLE_TEXT_SIZE = EntranceUiUtils.adpi(24f);

    protected Label mTitleLabel;
    protected Component mTitleLogo;
    protected Component mOptionsContainer;
    protected Component mTitleGradient;
    protected ColorGradient mNormalGradient;
    protected ColorGradient mInverseGradient;

    public CardTitle(Scene scene) {
        this(scene, null);
    }

    public CardTitle(Scene scene, CharSequence title) {
        super(scene);
        mTitleLabel = createTitleLabel();
        addChild(mTitleLabel);
        mOptionsContainer = new Component(scene);
        addChild(mOptionsContainer);
        setInnerMargin(EntranceUiUtils.GRID);
        setText(title);
    }

    /**
     * Called from the constructor, so an override runs before any subclass field initialisers.
     */
    protected Label createTitleLabel() {
        Label title = new Label(getScene(), false);
        title.setTextSize(TITLE_TEXT_SIZE);
        title.setTextTypeface(TextAppearance.TYPEFACE_LIGHT);
        title.setTextMaxLines(2);
        title.setLayoutLineSpacing(0.9f, 0);
        title.setAutoRefreshLayout(true);
        return title;
    }

    public void setText(CharSequence title) {
        mTitleLabel.setText(title);
    }

    public CharSequence getText() {
        return mTitleLabel.getText();
    }

    public boolean hasText() {
        return mTitleLabel.hasText();
    }

    public Label getTitleLabel() {
        return mTitleLabel;
    }

    /**
     * Any previous logo is removed from the scene. The new one becomes a child of the label, so it
     * moves with the label.
     */
    public void setTitleLogo(Component logo) {
        if (mTitleLogo != null) {
            mTitleLogo.removeFromScene();
        }
        mTitleLogo = logo;
        mTitleLabel.addChild(mTitleLogo);
    }

    public Component getTitleLogo() {
        return mTitleLogo;
    }

    public Component getOptionsContainer() {
        return mOptionsContainer;
    }

    public void setBackgroundGradientEnabled(boolean isEnabled) {
        if (isEnabled) {
            mTitleGradient = new Component(getScene());
            // Added first so the gradients draw beneath the label and options. Both gradients run
            // at half alpha; disabling removes the container and forgets it.
            addChildFirst(mTitleGradient);
            mNormalGradient = new ColorGradient(getScene()).setToBottomGradient(1.5f);
            mTitleGradient.addChild(mNormalGradient);
            mNormalGradient.setAlpha(0.5f);
            mInverseGradient = new ColorGradient(getScene()).setToTopGradient(1.5f);
            mTitleGradient.addChild(mInverseGradient);
            mInverseGradient.setAlpha(0.5f);
        } else {
            removeChild(mTitleGradient);
            mTitleGradient = null;
        }
    }

    @Override
    protected void onLayout(float wantedWidth, float wantedHeight) {
        setWidth(wantedWidth);

        // The options container is placed first, because the label's available width is measured
        // up to its left edge.
        Layouter.placeX(mOptionsContainer, 1f, this, 1f, Layouter.EDGE_INNER);

        mTitleLabel.setPivotPoint(0f, 1f);
        Layouter.placeX(mTitleLabel, 0f, this, 0f, Layouter.EDGE_INNER);
        float titleSpace = Layouter.measureBetweenX(mTitleLabel, 0f, Layouter.EDGE_OWN, mOptionsContainer, 0f,
                Layouter.EDGE_OWN);
        // One grid unit is kept as a gap before the options. With a grid of 8, a title 400 wide,
        // and options 48 wide, the label starts at 8 and the options at 344, giving 336 and a text
        // width of 328.
        float textMaxWidth = titleSpace - EntranceUiUtils.GRID;
        mTitleLabel.setTextMaxWidth(textMaxWidth);

        if (mTitleLogo != null) {
            mTitleLogo.setPivotPoint(0f, 1f);
            // The logo's bottom-left corner is put at the label's top-left, then aligned with the
            // text.
            Layouter.place(mTitleLogo, 0f, 1f, mTitleLabel, 0f, 0f);
            Label.alignWithText(mTitleLogo, mTitleLabel);
        }
        RectF bounds = mTitleLabel.measureBounds();

        // The height must be set before the vertical placements below, since they align to this
        // component's edges.
        setHeight(getInnerMargin().top + getInnerMargin().bottom + bounds.height());
        Layouter.placeY(mTitleLabel, 1f, this, 1f, Layouter.EDGE_INNER);
        // The options container is centred vertically on the label rather than on the whole title.
        Layouter.placeY(mOptionsContainer, 0.5f, mTitleLabel, 0.5f);
        
        if (mTitleGradient != null) {
            // The normal gradient covers the whole title height. The inverse one is two text sizes
            // tall and is placed against the normal gradient's edge.
            mNormalGradient.setSize(wantedWidth, getHeight());
            Layouter.placeY(mNormalGradient, 1f, this, 1f);
            mInverseGradient.setSize(wantedWidth, TITLE_TEXT_SIZE * 2f);
            Layouter.placeY(mInverseGradient, 0f, mNormalGradient, 1f);
        }
    }
}
