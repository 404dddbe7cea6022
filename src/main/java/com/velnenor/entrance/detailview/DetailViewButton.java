/*
 * Draws a nine-patch detail-view button with an optional icon and a text label, and serves as the
 * base for action buttons. Construction builds a faded background, a hidden focused highlight, a
 * mask from the same drawable, and a content group holding the icon and the label. layoutForSize
 * must then be called to size the background, fit the label and centre the content. setText
 * depends on that earlier sizing, since it re-runs layout at the component's current width and
 * height.
 */
package com.velnenor.entrance.detailview;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.view.MaterialRippleButton;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.NinePatchImage;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

/**
 * Buttons for Detail view (eg "Get now"-button).
 */
public class DetailViewButton extends MaterialRippleButton {

    /**
     * Sentinel resource id meaning there is no icon; the constructor leaves mIcon null when it
     * receives this value.
     */
    protected static final int NO_ICON = 0;

    protected final NinePatchImage mButtonImage;
    private final NinePatchImage mHighlight;
    protected final Component mContent;
    private Image mIcon;
    protected final Label mLabel;

    public DetailViewButton(Scene scene, float buttonTextSize, String text, PromoItem item) {
        this(scene, NO_ICON, buttonTextSize, text, item);
    }

    public DetailViewButton(Scene scene, int iconID, float buttonTextSize, int stringID, PromoItem item) {
        this(scene, iconID, buttonTextSize, scene.getContext().getResources().getString(stringID), item);
    }

    public DetailViewButton(Scene scene, int iconID, float buttonTextSize, String text, PromoItem item) {
        super(scene);

        mButtonImage = new NinePatchImage(scene, R.drawable.but_detail);
        mButtonImage.cacheBitmapIfAbsent();
        addChild(mButtonImage);
        // Inner margins scale with the text size: a size of 20 gives adp(6) on the left and right
        // and adp(2) on the top and bottom.
        float marginLeft = EntranceUiUtils.adp(0.3f * buttonTextSize);
        float marginTop = EntranceUiUtils.adp(0.1f * buttonTextSize);
        mButtonImage.setInnerMargin(marginLeft, marginTop, marginLeft, marginTop);
        mButtonImage.setAlpha(0.25f);

        mHighlight = new NinePatchImage(scene, R.drawable.but_detail_focused);
        mHighlight.cacheBitmapIfAbsent();
        mHighlight.setVisible(false);
        addChild(mHighlight);

        mContent = new Component(getScene());
        addChild(mContent);

        // The mask is a separate nine-patch instance of the same drawable, not mButtonImage
        // itself.
        setMask(new NinePatchImage(scene, R.drawable.but_detail));
        if (iconID != NO_ICON) {
            mIcon = new Image(getScene(), iconID);
            mIcon.cacheBitmapIfAbsent();
            mContent.addChild(mIcon);
        }

        mLabel = new Label(scene, text);
        mLabel.setTextSizeSp(buttonTextSize);
        mContent.addChild(mLabel);

    }

    public Image getButtonIcon() {
        return mIcon;
    }

    public void layoutForSize(float width, float height) {
        mLabel.setTextMaxWidth(0f);

        mButtonImage.setSize(width, height);
        // This is horizontal room reserved beside the text: the label's maximum width is the
        // button width minus this space and, when there is an icon, minus the icon's width.
        float iconTextSpace = EntranceUiUtils.xdpi(60f);

        if (mIcon != null) {
            mIcon.setSizeToFitHeight(EntranceUiUtils.xdpi(54f, 0.3f));
            mLabel.setTextMaxWidth(width - mIcon.getWidth() - iconTextSpace);
            // The label's left-middle point is pinned to the icon's right-middle point, then
            // nudged right by a small gap.
            Layouter.place(mLabel, 0f, 0.5f, mIcon, 1f, 0.5f);
            mLabel.move(EntranceUiUtils.xdpi(15f, 0.1f), 0f);
            // The content group is resized to wrap its children before it is centred on the
            // background.
            Layouter.envelopDescendants(mContent);
        } else {
            mLabel.setTextMaxWidth(width - iconTextSpace);
            Layouter.envelopDescendants(mContent);
        }
        Layouter.place(mContent, 0.5f, 0.5f, mButtonImage, 0.5f, 0.5f);
        // Snapping is done after centring, because centring can leave the label at a fractional
        // position.
        Layouter.snapToPixel(mLabel);

        mHighlight.setSizeTo(mButtonImage);

        // The button takes the background's size, so it ends up exactly width by height.
        setSizeTo(mButtonImage);
    }

    public void setText(String text) {
        mLabel.setText(text);
        // This reuses the current size, so before the first layoutForSize call it lays out at
        // whatever size the component already has.
        layoutForSize(getWidth(), getHeight());
    }
}
