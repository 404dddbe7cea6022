/*
 * Shows one screenshot thumbnail that is loaded through the preloading image base class, with a
 * ripple button laid over it. The item's width follows its loaded bitmap, so when a bitmap arrives
 * it asks the enclosing ScreenshotScrollView to reposition all items. A click opens the image
 * viewer of the nearest DetailView with the full list of large image URLs and this item's index.
 */
package com.velnenor.entrance.detailview.cards.screenshots;

import android.graphics.Bitmap;

import com.velnenor.entrance.detailview.DetailView;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.view.MaterialRippleButton;
import com.velnenor.entrance.view.PreloaderPicnicImage;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.modifiers.ResizeModifier;

import java.util.ArrayList;

/**
 * ScreenshotItem will show an image of given {@code thumbnail} url with the size provided.
 */
public class ScreenshotItem extends PreloaderPicnicImage {

    private MaterialRippleButton mRippleButton;
    private int mIndex;
    private int mStackDepth;

    public ScreenshotItem(Scene scene, final String thumbnailUrl, final ArrayList<String> imageUrls, int index, EntranceImageHandler imageHandler) {
        super(scene, thumbnailUrl, imageHandler, DIRECTION_HORIZONTAL);

        mIndex = index;
        // The item takes its size from the bitmap, which is why onLayout can start it at zero
        // width.
        setAutoSizeToBitmap(true);

        mRippleButton = new MaterialRippleButton(scene);
        addChild(mRippleButton);

        mRippleButton.addButtonListener(new ButtonListener.Adapter() {

            @Override
            public void onClick(Button button, float localX, float localY) {
                super.onClick(button, localX, localY);

                final DetailView detailView = findAncestorByClass(DetailView.class);
                // Without a DetailView ancestor or a URL list, the click does nothing.
                if (detailView != null && imageUrls != null) {
                    detailView.startImageViewer(getScene().getContext(), ScreenshotItem.this, thumbnailUrl, mIndex, imageUrls, false);
                }
            }
        });

        // Keeps the ripple button's touch and ripple area matched to the item as the bitmap
        // resizes it.
        mRippleButton.addModifier(new ResizeModifier(this));
    }

    @Override
    public void onBitmapSet(Bitmap bitmap) {
        // The new bitmap changes this item's width, so sibling positions and scroll bounds must be
        // recomputed.
        ScreenshotScrollView parent = findAncestorByClass(ScreenshotScrollView.class);
        if (parent != null) {
            parent.layoutContent();
        }
    }


    @Override
    protected void onLayout(float width, float height) {
        // The width stays 0 until a bitmap arrives, while the full box is still requested as the
        // desired bitmap size.
        setSize(0, height);
        setDesiredBitmapSize(Math.round(width), Math.round(height));
    }


    @Override
    protected void onAddedToScene(Scene scene) {
        super.onAddedToScene(scene);

        DetailView detailView = findAncestorByClass(DetailView.class);
        mStackDepth = detailView != null ? detailView.getStackDepth() : 0;
    }

}
