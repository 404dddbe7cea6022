package com.velnenor.entrance.imageviewer;

import android.app.Activity;
import android.graphics.RectF;

import com.velnenor.entrance.storage.EntranceImage;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.storage.ImageSize;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.utils.preloader.Preloader;
import com.velnenor.entrance.utils.preloader.PreloaderResource;
import com.velnenor.entrance.view.ScrollView;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.ButtonListener;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.Typed;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.util.Animation;
import com.velnenor.flix.util.ListTouchHelper;
import com.velnenor.flix.util.Utils;

import java.util.ArrayList;

/**
 * The Image Viewing user interface. Given an array of image URLs, it displays a set of
 * horizontally aligned items the user can flick through.
 */
public class ImageViewer extends ScrollView implements Scene.LifeCycleListener {

    /**
     * Items fill 85% of the viewer in each direction, and the step between items is 102% of an
     * item's width. For sx = 1000: itemSx = 850 and spacing = round(867.0) = 867.
     */
    protected static final float ITEM_SCALING = 0.85f;
    protected static final float ITEM_SPACING = 1.02f;

    protected final Activity mActivity;
    protected Typed.Component<ImageViewerItem> mImages;
    protected Button mCloseButton;

    protected int mSelectedIndex;
    protected final RectF mSourceBounds;

    protected final Preloader mPreloader;

    /**
     * Create a new image viewer.
     *
     * @param scene
     *            the current scene
     * @param imageUrls
     *            an array of URLs to all the images to show in the image viewer
     * @param thumbnailUrl
     *            the URL of the thumbnail image that the user clicked
     * @param selectedIndex
     *            the selected image to show
     * @param stackDepth
     *            the depth of the activity stack, passed on to the image loading
     * @param sourceBounds
     *            a rectangle for animating the image viewer in
     * @param activity
     *            the activity that is finished when the viewer is closed
     * @param imageHandler
     *            The image Handler for Asyncronous retrieval of scaled Images
     */
    public ImageViewer(Scene scene, ArrayList<String> imageUrls, String thumbnailUrl, int selectedIndex,
            int stackDepth, RectF sourceBounds, Activity activity, EntranceImageHandler imageHandler) {

        super(scene, DIRECTION_HORIZONTAL);
        mSelectedIndex = selectedIndex;
        mSourceBounds = sourceBounds;
        mActivity = activity;

        // The preloader budget is the smaller of 15% of the total heap and half of the free heap.
        // For a 256 MB total and 40 MB free, that is min(38.4 MB, 20 MB) = 20 MB.
        int preloaderUsageMax = Math.min((int) (0.15f * Utils.getTotalHeapMemory()),
                (int) (0.50f * Utils.getFreeHeapMemory())) ;
        mPreloader = new Preloader(preloaderUsageMax);
        mPreloader.getWorker().setName("ImageViewerActivity Preloader");
        // Updates are requested explicitly: by the scroll listener added in layout and by each
        // finished image load.
        mPreloader.setContinuousUpdating(false);

        mCloseButton = new Button(scene);
        getContentBehind().addChild(mCloseButton);
        // Because it sits behind the scroll content with an infinite area, a tap anywhere the
        // content does not take finishes the activity.
        mCloseButton.setInfiniteArea(true);
        mCloseButton.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button button, float x, float y) {
                mActivity.finish();
            }
        });

        mImages = new Typed.Component<ImageViewerItem>(scene, ImageViewerItem.class);
        getScrollContent().addChild(mImages);

        if (imageUrls != null) {
            for (int i = 0; i < imageUrls.size(); i++) {
                ImageViewerItem item = new ImageViewerItem(scene, stackDepth, imageHandler);
                mImages.addChild(item);

                // Start by showing the thumbnail
                if (i == selectedIndex && thumbnailUrl != null) {
                    // The thumbnail is loaded synchronously so the selected item has a bitmap from
                    // the start, and layout sizes it to fit instead of using the placeholder.
                    EntranceImage entranceImage = imageHandler.loadImage(thumbnailUrl,
                            ImageSize.MEDIUM,
                            ImageSize.MEDIUM, EntranceUiUtils.PRIO_TOP);
                    item.setBitmap(entranceImage.getBitmap());
                }

                // Get the entire image
                PreloaderResource<ImageViewerItem> resource = new PreloaderResource<ImageViewerItem>(item,
                        item, imageUrls.get(i));
                mPreloader.add(resource);
            }
        }

        // From here on, mSelectedIndex is a position index rather than a URL index, because in RTL
        // layout item i sits at slot size-1-i. With 5 images and index 1 selected, this gives 3.
        if (EntranceUtils.isBidi(getScene().getContext())) {
            mSelectedIndex = mImages.getNbrChildren() - 1 - selectedIndex;
        }
    }

    @Override
    public void layout(float sx, float sy) {
        setSize(sx, sy);

        float itemSx = sx * ITEM_SCALING;
        float itemSy = sy * ITEM_SCALING;
        mImages.setSize(itemSx, itemSy);
        int spacing = Math.round(itemSx * ITEM_SPACING);
        int size = mImages.getNbrChildren();
        for (int i = 0; i < size; i++) {
            ImageViewerItem item = mImages.getChild(i);
            // Without a bitmap, the item gets a 16:9 placeholder. For itemSx = 850, that is 850 x
            // 478.
            if (item.getImage().getBitmap() != null) {
                item.setSizeToFit(itemSx, itemSy, false);
            }
            else {
                //Placeholder size with a 1920*1080 aspect ratio
                item.setSize(itemSx, 1080.f*itemSx/1920.f);
            }

            if (EntranceUtils.isBidi(getScene().getContext())) {
                item.setPosition(spacing * (size - 1 - i), 0);
            } else {
                item.setPosition(spacing * i, 0);
            }
        }

        ListTouchHelper helper = getScrollHelper();

        helper.setAutoSnapping(true);
        helper.setSnappingStrategy(new ListTouchHelper.PeriodicSnappingStrategy(spacing));
        // The scroll range runs from the first slot to the last. Snapping every `spacing` pixels
        // stops the scroll exactly on an item.
        helper.setBounds(0, spacing * (size - 1));
        helper.addListener(new ListTouchHelper.Listener.Adapter() {
            @Override
            public void onMove(float offset, float velocity) {
                mPreloader.requestUpdate();
            }
        });
        // This scrolls to the slot stored in mSelectedIndex, which is why the constructor and
        // onSceneSizeChanged keep it in position space.
        helper.moveTo(spacing * mSelectedIndex);
    }

    @Override
    public void onAddedToScene(Scene scene) {
        layout(scene.getWidth(), scene.getHeight());

        // Animate to current position if needed
        if (mSourceBounds == null) {
            // With no source rectangle there is no enter animation, so loading starts at once.
            // Otherwise it waits until the animation finishes.
            mPreloader.start();
        } else {
            int index = mSelectedIndex;
            // This maps the position index back to the child index, because children are added in
            // URL order.
            if (EntranceUtils.isBidi(getScene().getContext())) {
                index = mImages.getNbrChildren() - 1 - mSelectedIndex;
            }
            ComponentAnimation a = animateImage(mImages.getChild(index), mSourceBounds);
            a.addListener(new Animation.Listener.Adapter() {
                @Override
                public void onFinish(Animation a) {
                    mPreloader.start();
                }
            });
        }
    }

    private ComponentAnimation animateImage(ImageViewerItem item, RectF source) {
        ComponentAnimation a = new ComponentAnimation(item, 300);
        a.setDelayedStart(true);
        // The final laid-out state is saved first. The item is then moved onto the source
        // rectangle and animates back to the saved state over 300 ms.
        a.saveState();
        a.setInterpolator(EntranceUiUtils.DECELERATE);

        item.setSize(source.width(), source.height());
        item.setWorldX(source.left);
        //Compensate for the status bar height
        item.setWorldY(source.top - Utils.getStatusBarHeight());
        a.setAnimateToSavedState();

        getScene().addTask(a);
        return a;
    }

    /**
     * Abort all image loading jobs that are in progress
     */
    public void abortResourceLoading() {
        mPreloader.abortResourceLoading();
    }

    /**
     * Cleans up the resources as needed
     */
    public void destroy() {
        mPreloader.close();
    }

    @Override
    public void onSceneCreated(Scene scene, int w, int h) {
    }

    @Override
    public void onSceneSizeChanged(Scene scene, int pw, int ph, int w, int h) {
        /*
         * Remember the current item and stop any ongoing scrolling before laying out again.
         */
        mSelectedIndex = getScrollHelper().getCurrent();
        getScrollHelper().abort();
        layout(w, h);
    }
}
