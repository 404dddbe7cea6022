/*
 * Reads the image list, the tapped thumbnail, the start index, the stack depth and the thumbnail's
 * screen bounds from the launching intent, and shows them in an ImageViewer hosted by a SceneView.
 * The image handler is obtained in onCreate and released in onDestroy, after the viewer's
 * preloader is closed.
 */
package com.velnenor.entrance.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;

import com.velnenor.entrance.EntranceApplication;
import com.velnenor.entrance.logging.GaTrackingUtil;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.flix.backend.SceneView;
import com.velnenor.flix.components.Scene;

import java.util.ArrayList;

/**
 * Activity displaying a UI to see an image in higher quality than the thumbnail.
 */
public class ImageViewerActivity extends Activity {
    private ImageViewer mImageViewer;
    private SceneView mSceneView;

    /**
     * Callers must put their extras under these keys. A missing URL list reaches ImageViewer as
     * null, which gives no items, and a missing index or stack depth defaults to 0.
     */
    public static final String EXTRA_STACK_DEPTH = "StackDepth";
    public static final String EXTRA_IMAGE_URLS = "ImageUrls";
    public static final String EXTRA_IMAGE_INDEX = "ImageIndex";
    public static final String EXTRA_THUMBNAIL_URL = "ThumbnailUrl";
    public static final String EXTRA_ANIMATION_INFO =
            "com.velnenor.entrance.extra.ANIMATION_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GaTrackingUtil.logImageViewerFound();

        Context context = getApplicationContext();
        EntranceImageHandler imageHandler = EntranceApplication.obtainImageHandler(context);

        mSceneView = new SceneView(context);
        mSceneView.setupAccessibility();
        Scene scene = mSceneView.getScene();

        final Intent intent = getIntent();
        ArrayList<String> imageUrls = intent.getStringArrayListExtra(EXTRA_IMAGE_URLS);
        String thumbnailUrl = intent.getStringExtra(EXTRA_THUMBNAIL_URL);
        int selectedIndex = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
        int stackDepth = intent.getIntExtra(EXTRA_STACK_DEPTH, 0);
        // Null when the caller sends no bounds, in which case the viewer starts preloading at once
        // instead of after its opening animation.
        RectF thumbnailBounds = intent.getParcelableExtra(EXTRA_ANIMATION_INFO);

        // Passing this activity lets the viewer's close button finish it.
        mImageViewer = new ImageViewer(scene, imageUrls, thumbnailUrl, selectedIndex, stackDepth,
                thumbnailBounds, this, imageHandler);
        mImageViewer.setName("ImageViewer");
        mSceneView.setContentComponent(mImageViewer);

        setContentView(mSceneView);
    }

    @Override
    protected void onDestroy() {
        // Close the image viewer's preloader
        mImageViewer.destroy();

        mImageViewer = null;
        mSceneView = null;

        super.onDestroy();
        // Pairs with obtainImageHandler in onCreate.
        EntranceApplication.releaseImageHandler();
    }
}
