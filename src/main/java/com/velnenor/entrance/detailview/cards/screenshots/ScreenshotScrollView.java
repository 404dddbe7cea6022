/*
 * Builds a horizontal scroll view with one ScreenshotItem per medium-size screenshot URL, held in
 * a typed container inside the scroll content. Each item gets its own index and the whole
 * large-size URL list, so a click can open the matching full image. onLayout gives every item the
 * view's box, and layoutContent, which items call once their bitmaps arrive, chains them side by
 * side with fixed spacing, mirrored in right-to-left locales. layoutContent then sets the scroll
 * bounds from the span between the first and last item. Every scroll movement asks the preloader
 * to update.
 */
package com.velnenor.entrance.detailview.cards.screenshots;

import com.velnenor.entrance.data.DetailCard;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.storage.ImageSize;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.utils.preloader.ComponentResource;
import com.velnenor.entrance.utils.preloader.Preloader;
import com.velnenor.entrance.view.ScrollView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.Typed;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.ListTouchHelper;

import java.util.ArrayList;

/**
 * ScreenshotScrollView takes care of showing a scrollview with thumbnail images of {@code
 * imageCard}, and passes the large screenshot image urls on to its items.
 */
public class ScreenshotScrollView extends ScrollView {

    /**
     * Horizontal gap between neighbouring screenshots.
     */
    protected static final float ITEM_SPACING = EntranceUiUtils.xdpi(40);
    protected final Preloader mPreloader;
    protected Typed.Component<ScreenshotItem> mImages;
    protected int mSelectedIndex;

    public ScreenshotScrollView(Scene scene, DetailCard.ImageCard imageCard, EntranceImageHandler imageHandler, Preloader preloader) {
        super(scene, DIRECTION_HORIZONTAL, false);
        mPreloader = preloader;

        new ComponentResource(this, ComponentResource.DIRECTION_HORIZONTAL);

        mImages = new Typed.Component<>(scene, ScreenshotItem.class);
        getScrollContent().addChild(mImages);

        if (imageCard != null) {
            ArrayList<String> imagesUrlsMedium = new ArrayList<>();
            imagesUrlsMedium.addAll(imageCard.getImageUrls(ImageSize.MEDIUM));

            ArrayList<String> imagesUrlsLarge = new ArrayList<>();
            imagesUrlsLarge.addAll(imageCard.getImageUrls(ImageSize.LARGE));

            // The medium URLs decide how many items there are, and index i points the same
            // screenshot into the large list.
            for (int i = 0; i < imagesUrlsMedium.size(); i++) {
                ScreenshotItem item = new ScreenshotItem(scene, imagesUrlsMedium.get(i), imagesUrlsLarge, i, imageHandler);
                mImages.addChild(item);
            }

            // With a single screenshot there is nothing to scroll to.
            if (imagesUrlsMedium.size() == 1) {
                setScrollEnabled(false);
            }

            getScrollHelper().addListener(new ListTouchHelper.Listener.Adapter() {
                @Override
                public void onMove(float position, float velocity) {
                    // Lets the preloader react to the new scroll position, for example to load
                    // items that come into view.
                    mPreloader.requestUpdate();
                }
            });
        }

        setBlockAncestorsFromScrolling(true);
    }

    public void layoutContent() {
        int nbrImages = mImages.getNbrChildren();

        for (int i = 0; i < nbrImages; i++) {
            ScreenshotItem item = mImages.getChild(i);

            // In left-to-right layouts, each item after the first starts at its predecessor's
            // right edge plus ITEM_SPACING; right-to-left layouts mirror this, ending each item at
            // its predecessor's left edge minus the spacing.
            if (EntranceUtils.isBidi(getScene().getContext())) {
                if (i == 0) {
                    item.setPosition((getWidth() - item.getWidth()) * 0.5f, 0);
                } else {
                    Component prev = mImages.getChild(i - 1);
                    Layouter.place(item, 1f, 0, prev, 0, 0);
                    item.move(-ITEM_SPACING, 0);
                }
            } else {
                if (i == 0) {
                    item.setPosition((item.getWidth() - getWidth()) * 0.5f, 0);
                } else {
                    Component prev = mImages.getChild(i - 1);
                    Layouter.place(item, 0, 0, prev, 1f, 0);
                    item.move(ITEM_SPACING, 0);
                }
            }
        }

        if (EntranceUtils.isBidi(getScene().getContext())) {
            // The right-to-left span runs from the first item's right edge to the last item's left
            // edge.
            float startPos = getX() + mImages.getChild(0).getX() + mImages.getChild(0).getPointX(1);
            float endPos = getX() + mImages.getChild(nbrImages - 1).getX() + mImages.getChild(nbrImages - 1).getPointX(0);

            // For example, a span of -2000 in an 800 px view gives bounds from -1200 to 0, so
            // scroll positions are negative in right-to-left layouts.
            setScrollBounds(endPos - startPos + getWidth(), 0);
        } else {
            float startPos = getX() + mImages.getChild(0).getX() + mImages.getChild(0).getPointX(0);
            float endPos = getX() + mImages.getChild(nbrImages - 1).getX() + mImages.getChild(nbrImages - 1).getPointX(1);

            // For example, items spanning 2000 px in an 800 px view allow scrolling from 0 to
            // 1200.
            setScrollBounds(0, endPos - startPos - getWidth());
        }
    }

    @Override
    public void onLayout(float width, float height) {
        setSize(width, height);

        // assuming all the items has the same height
        mImages.setSize(width, height);

        int nbrImages = mImages.getNbrChildren();
        for (int i = 0; i < nbrImages; i++) {
            // Each item then sets its own width to 0 until its bitmap arrives, and requests a
            // bitmap of this size.
            mImages.getChild(i).layout(width, height);
        }
    }
}
