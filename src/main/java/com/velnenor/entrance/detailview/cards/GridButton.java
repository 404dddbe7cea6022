package com.velnenor.entrance.detailview.cards;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.Layout;

import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.view.MaterialRippleButton;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.accessibility.AccessibleButton;
import com.velnenor.flix.components.util.Layouter;

/**
 * Button showing an image with a title label below it.
 */
public class GridButton extends AccessibleButton {

    /**
     * calculateButtonHeight reserves room for exactly this many lines.
     */
    private static final int LABEL_MAX_LINES = 2;
    private static final float LABEL_SPACING = EntranceUiUtils.dpi(8);

    private final Image mButtonImage;
    private final String mImageUrl;

    private MaterialRippleButton mButton;

    public GridButton(Scene scene, float width, float height, String title, String imageUrl, float textSize) {
        super(scene);

        mImageUrl = imageUrl;

        mButtonImage = new Image(scene);
        mButtonImage.setSize(width, height);
        // Translucent placeholder background, shown until setBitmap clears it.
        mButtonImage.setBackgroundColor(EntranceUiUtils.DETAIL_IMAGE_BACKGROUND_COLOR);
        addChild(mButtonImage);

        mButton = new MaterialRippleButton(scene);
        mButton.setConsumeTouchEvents(false);
        mButton.setSizeTo(mButtonImage);
        addChild(mButton);

        Label label = createListLabel(scene, title, width, 0xFFFFFFFF, textSize);
        label.setLayoutAlignment(Layout.Alignment.ALIGN_CENTER);
        addChild(label);

        // The label's top centre is pinned to the image's bottom centre, pushed down by
        // LABEL_SPACING, then snapped to whole pixels.
        Layouter.place(label, .5f, 0f, mButtonImage, .5f, 1f);
        label.move(0, LABEL_SPACING);
        Layouter.snapToPixel(label);

        // The button's bounds grow to enclose both the image and the label.
        Layouter.envelopDescendants(this);
    }

    /**
     * Sets the bitmap for this button.
     *
     * @param bitmap The bitmap to be used in this button
     */
    public void setBitmap(Bitmap bitmap) {
        mButtonImage.setBitmap(bitmap);
        mButtonImage.setBackgroundColor(Color.TRANSPARENT);
    }

    public Image getImage() {
        return mButtonImage;
    }

    public RectF getImageBounds() {
        // The image's point 0 offset is added to its world position, so the rect is in world
        // coordinates.
        float wx = mButtonImage.getWorldX() + mButtonImage.getPointX(0);
        float wy = mButtonImage.getWorldY() + mButtonImage.getPointY(0);

        return new RectF(wx, wy, wx + mButtonImage.getWidth(),
                wy + mButtonImage.getHeight());
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Text wraps at width and is cut at LABEL_MAX_LINES.
     */
    protected static Label createListLabel(Scene scene, String text, float width, int color, float textSize) {
        Label label = new Label(scene, text, false);
        label.setTextSizeSp(textSize);
        label.setTextColor(color);
        label.setTextMaxWidth(width);
        label.setTextMaxLines(LABEL_MAX_LINES);
        label.setAutoRefreshLayout(true);
        return label;
    }

    /**
     * Calculates and returns the required height of a grid button.
     *
     * @param scene The scene
     * @param itemHeight The height of the image, used in the button
     * @param textSize The size of the text
     * @return The height in pixels
     */
    public static float calculateButtonHeight(Scene scene, float itemHeight, float textSize) {
        //measure the text
        Label label = createListLabel(scene, "", 1, 0, textSize);

        //Checking if the label's height fits 1 line, the assumption is that all the lines
        //should have the same height
        int labeLineHeight = (int) label.getHeight();
        // Empty text at width 1 gives the height of one line. For example, a 48 px line gives 96
        // px, so an itemHeight of 300 gives 396 plus LABEL_SPACING.
        float textAreaHeight = labeLineHeight * LABEL_MAX_LINES;

        return LABEL_SPACING + itemHeight + textAreaHeight;
    }

}
