package com.velnenor.entrance.detailview.cards;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.velnenor.entrance.storage.EntranceImage;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.storage.ImageSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Helper class for rendering HTML text including images.
 * The class includes an internal cache so that loaded images are reused.
 */
public class EntranceHtml {
    /**
     * Cache keyed by image source, shared by every setHtmlText call on this instance, so an image
     * loaded once is returned at once on later renders.
     */
    private HashMap<String, Drawable> mImageCache = new HashMap<>();

    /**
     * Set HTML text to be rendered to a {@link TextView}
     * @param textView Also the {@link android.content.Context context} of this view will be used
     *                 to create the image drawables.
     * @param text The HTML text to render
     * @param imageHandler will be used to load the images referenced in the HTML text
     */
    public void setHtmlText(final TextView textView, final String text, EntranceImageHandler imageHandler) {
        // A new getter is made per call, but all of them share mImageCache.
        textView.setText(Html.fromHtml(text, new EntranceHtmlImageGetter(textView, text, imageHandler, mImageCache), null));
    }

    private static class EntranceHtmlImageGetter implements Html.ImageGetter {

        private final TextView mTextView;
        private final String mText;
        private final EntranceImageHandler mImageHandler;
        private final List<Long> mOngoingImageJobs;
        private HashMap<String, Drawable> mImageCache;

        public EntranceHtmlImageGetter(TextView textView, String text, EntranceImageHandler imageHandler, HashMap<String, Drawable> imageCache) {
            super();

            mTextView = textView;
            mText = text;
            mImageHandler = imageHandler;
            mOngoingImageJobs = new ArrayList<>();
            mImageCache = imageCache;
        }

        @Override
        public Drawable getDrawable(final String source) {
            Drawable cachedDrawable = mImageCache.get(source);
            // On a miss the load runs async and null goes back to Html.fromHtml, which then draws
            // its own placeholder. Once loaded, the text is parsed again with this same getter,
            // and that pass hits the cache.
            if (cachedDrawable == null) {
                mOngoingImageJobs.add(mImageHandler.loadImageAsync(source, ImageSize.LARGE, ImageSize.LARGE, null,
                        new EntranceImageHandler.EntranceImageListener() {
                            @Override
                            public void onImageLoadedBGThread(String requestedUrl, EntranceImage image, Object clientObject) {
                            }

                            @Override
                            public void onImageLoadedMainThread(String requestedUrl, EntranceImage image, Object clientObject) {
                                // A null bitmap is never cached, so every later render asks for
                                // that source again.
                                Bitmap bitmap = image.getBitmap();
                                if (bitmap != null) {
                                    Drawable newDrawable = new BitmapDrawable(mTextView.getContext().getResources(), bitmap);
                                    // Html sizes the image span from the drawable bounds, so
                                    // without this the image takes up no space.
                                    newDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                    mImageCache.put(source, newDrawable);
                                    // Re-render the text so the newly cached image is shown
                                    mTextView.setText(Html.fromHtml(mText, EntranceHtmlImageGetter.this, null));
                                }
                            }
                        }));

                return null;
            }
            return cachedDrawable;
        }
    }

}
