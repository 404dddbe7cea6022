/*
 * Builds a card body that shows a horizontally scrolling strip of screenshots whose left and right
 * edges fade out. setCardBodyImageItems sizes the card content and, given an image card, builds a
 * ScreenshotScrollView inside a DrawingLayer together with two edge areas and two gradient
 * components. The gradients are drawn with DST_OUT, so their opaque parts erase the screenshot
 * pixels beneath them instead of painting a colour. A scroll listener then sets each gradient's
 * alpha from the scroll position, so a fade only shows on a side where more content can be
 * scrolled into view. In right-to-left locales, the start and end sides are swapped throughout.
 */
package com.velnenor.entrance.detailview.cards.screenshots;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.velnenor.entrance.data.DetailCard;
import com.velnenor.entrance.detailview.cards.DetailViewCard;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.utils.preloader.Preloader;
import com.velnenor.entrance.view.ColorGradient;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.DrawingLayer;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.input.KeyboardFocusManager;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.ListTouchHelper;

/**
 * DetailView card that displays a list of screenshot images referenced by the {@link DetailCard.ImageCard}
 * set in {@link #setCardBodyImageItems(DetailCard.ImageCard)}.
 */
public class DetailViewScreenshotCard extends DetailViewCard {

    /**
     * Fixed height of the card content, and therefore of the scroll view and of both fade areas.
     */
    private static final float SCREENSHOT_HEIGHT = EntranceUiUtils.xdpi(420);

    private final EntranceImageHandler mImageHandler;
    private final Preloader mPreloader;

    private KeyboardFocusManager.FocusHandler mFocusHandler;
    private ScreenshotScrollView mScreenshots;

    public DetailViewScreenshotCard(final Scene scene, final float width, float height, EntranceImageHandler imageHandler,
            Preloader preloader) {
        super(scene, width, height, 0);

        mImageHandler = imageHandler;
        mPreloader = preloader;
    }

    /**
     * The content is sized and the card refreshed before the screenshots are built, so a null
     * image card still leaves an empty body of SCREENSHOT_HEIGHT.
     */
    public void setCardBodyImageItems(DetailCard.ImageCard imageCard) {
        Component content = getCardContent();
        content.setSize(getBodyWidth(), SCREENSHOT_HEIGHT);
        refreshSize();

        if (imageCard != null) {
            createScreenShotsWithFade(imageCard);
        }
    }

    /**
     * Creates the edge fade (gradient) on the left and right side of the {@link
     * #mScreenshots}.
     */
    private void createScreenShotsWithFade(DetailCard.ImageCard imageCard) {
        Scene scene = getScene();

        mScreenshots = new ScreenshotScrollView(getScene(), imageCard, mImageHandler, mPreloader);
        // Laid out here because the fade size below is read from the scroll view's height, which
        // its onLayout sets.
        mScreenshots.layout(getCardContent().getWidth(), getCardContent().getHeight());

        DrawingLayer parent = new DrawingLayer(scene);
        getCardContent().addChild(parent);

        // Fade width is 30% of the strip height, for example a 420 px tall strip gives 126 px wide
        // fades.
        float windowWidth = mScreenshots.getHeight() * 0.3f; //the fraction of the height of the scrollview used as edge fade width
        float windowHeight = mScreenshots.getHeight();

        DrawingLayer.DrawingArea leftEdge = new DrawingLayer.DrawingArea(scene, windowWidth, windowHeight);
        parent.addArea(leftEdge);

        DrawingLayer.DrawingArea rightEdge = new DrawingLayer.DrawingArea(scene, windowWidth, windowHeight);
        parent.addArea(rightEdge);

        // The scroll view is added to the layer before the gradients, so the gradients are drawn
        // after it and can cut into its pixels.
        parent.addChild(mScreenshots);

        Layouter.place(mScreenshots, 0, 0, getCardContent(), 0, 0);
        ColorGradient leftEffect = new ColorGradient(getScene(),
                windowWidth, windowHeight).setToLeftGradient(0.7f, true);
        parent.addChild(leftEffect);
        // DST_OUT keeps the already drawn screenshots only where the gradient is transparent, so
        // the gradient's opaque end makes them fade toward the card edge.
        leftEffect.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        ColorGradient rightEffect = new ColorGradient(getScene(),
                windowWidth, windowHeight).setToRightGradient(0.7f, true);
        parent.addChild(rightEffect);
        rightEffect.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // The left area is pinned to the scroll view's top-left corner, and its gradient to that
        // area.
        Layouter.place(leftEdge, 0, 0, mScreenshots, 0, 0);
        Layouter.place(leftEdge, 0, Float.MIN_VALUE, this, 0, Float.MIN_VALUE);
        Layouter.place(leftEffect, 0, 0, leftEdge, 0, 0);

        // Mirrors the left edge setup, anchored at the right side.
        Layouter.place(rightEdge, 1, 0, mScreenshots, 1, 0);
        Layouter.place(rightEdge, 1, Float.MIN_VALUE, this, 1, Float.MIN_VALUE);
        Layouter.place(rightEffect, 1, 0, rightEdge, 1, 0);

        // Sets the starting alphas and keeps them updated while scrolling.
        hideEdgeFadeAtBoundsPos(windowWidth, leftEffect, rightEffect);
    }

    /**
     * Disables Edge fades depending on scrollview scroll position.
     */
    private void hideEdgeFadeAtBoundsPos(final float windowWidth, final ColorGradient leftEffect,
            final ColorGradient rightEffect) {

        boolean isBidi = EntranceUtils.isBidi(getScene().getContext());

        // The list starts scrolled to its beginning, so the fade on the start side is hidden at
        // first: the right side in right-to-left layouts, otherwise the left.
        if (isBidi) {
            rightEffect.setAlpha(0.0f);
        } else {
            leftEffect.setAlpha(0.0f);
        }

        // A fade reaches full strength once the list is half a fade width away from a bound, for
        // example 63 px when the fade is 126 px wide.
        final float THRESHOLD_DISTANCE_FACTOR = 0.5f;
        final float THRESHOLD_DISTANCE = windowWidth * THRESHOLD_DISTANCE_FACTOR;

        mScreenshots.getScrollHelper().addListener(new ListTouchHelper.Listener.Adapter() {
            @Override
            public void onMove(float position, float velocity) {
                float distance;
                if (isBidi) {
                    // In right-to-left layouts, positions run from 0 down to the negative minimum
                    // bound, so both are turned into positive distances from the start.
                    position = Math.abs(position);
                    distance = Math.abs(mScreenshots.getScrollHelper().getBoundsMin());
                } else {
                    distance = mScreenshots.getScrollHelper().getBoundsMax();
                }

                // Clamping to [0, distance] keeps both alphas within 0..1 during overscroll past
                // either bound.
                if (position < 0) {
                    position = 0;
                }

                if (position > distance) {
                    position = distance;
                }

                // The alpha ramps from 0 at the start to 1 at the threshold, for example a
                // threshold of 63 and a position of 21 give 1 - 42/63 = 1/3.
                float startAlpha = position > THRESHOLD_DISTANCE ? 1 :
                        1 - (THRESHOLD_DISTANCE - position) / THRESHOLD_DISTANCE;

                // This is the same ramp measured from the far end, for example a distance of 1000
                // and a position of 979 give 1 - (63 - 1000 + 979)/63 = 1/3, and 0 at position
                // 1000.
                float endAlpha = position < distance - THRESHOLD_DISTANCE ? 1 :
                        1 - (THRESHOLD_DISTANCE - distance + position) / THRESHOLD_DISTANCE;

                // The start of the list is on the right in right-to-left layouts, so the two
                // alphas are assigned to the opposite sides.
                if (isBidi) {
                    leftEffect.setAlpha(endAlpha);
                    rightEffect.setAlpha(startAlpha);
                } else {
                    leftEffect.setAlpha(startAlpha);
                    rightEffect.setAlpha(endAlpha);
                }
            }
        });
    }

    @Override
    public int getBodyHorizontalMargin() {
        return TITLE_MARGIN;
    }

    @Override
    protected void onRemovedFromScene(Scene scene) {
        super.onRemovedFromScene(scene);
    }

    private void addFocusManager() {
        mFocusHandler = new KeyboardFocusManager.FocusHandler() {
            @Override
            public void onKeyboardFocusEvent(KeyboardFocusManager source, int event, Component component, int direction) {

                if (event == 2) {
                    if (mScreenshots != null && component.getParent() instanceof ScreenshotItem) {
                        ListTouchHelper scrollHelper = mScreenshots.getScrollHelper();
                        scrollHelper.snapTo(component.getWorldX() -
                                        mScreenshots.getScrollContent().getX() -
                                        getWidth() * 0.5f
                        );
                    }
                }
            }
        };

        getKeyboardFocusManager().addFocusListener(mFocusHandler);
    }

    private void removeFocusManager() {
        getKeyboardFocusManager().removeFocusListener(mFocusHandler);
    }

    /**
     * Fetches the focus manager that is stored on the scene under its class key.
     */
    public KeyboardFocusManager getKeyboardFocusManager() {
        return getScene().getProperty(KeyboardFocusManager.class);
    }
}
