/*
 * An ImageView that receives loaded images and accepts a bitmap only if it still matches the URL
 * its current placeholder drawable asked for. The nested drawable records the requested URL and
 * the image job id, and the two getters read them back from whatever drawable is set, giving
 * callers the view's pending request.
 */
package com.velnenor.entrance.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velnenor.entrance.storage.EntranceImage;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.flix.debug.Logx;

public class SearchImageView extends ImageView implements EntranceImageHandler.EntranceImageListener {

    public SearchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onImageLoadedBGThread(String fetchedUrl, EntranceImage ei, Object clientObject) {
        // Nothing to do on the background thread
    }

    @Override
    public void onImageLoadedMainThread(String fetchedUrl, EntranceImage ei, Object clientObject) {
        String requestedUrl = getRequestedUrl();
        // A recycled view may have been bound to another URL by the time a load finishes, and the
        // stale bitmap is then dropped. Once a bitmap is set the placeholder is gone, so later
        // lookups return null and NO_ID.
        if (fetchedUrl != null && fetchedUrl.equals(requestedUrl) && ei.getBitmap() != null) {
            Logx.d("Setting bitmap for: ");
            setImageBitmap(ei.getBitmap());
        } else {
            Logx.d("Requested url changed: " + requestedUrl + " fetched: " + fetchedUrl);
        }
    }

    public String getRequestedUrl() {
        Drawable drawable = getDrawable();
        if (drawable instanceof AsyncDrawable) {
            return ((AsyncDrawable)drawable).getJobData();
        }
        return null;
    }

    public long getJobId() {
        Drawable drawable = getDrawable();
        if (drawable instanceof AsyncDrawable) {
            return ((AsyncDrawable)drawable).getJobId();
        }
        return AsyncDrawable.NO_ID;
    }

    static class AsyncDrawable extends BitmapDrawable {

        /**
         * Marks a drawable whose job has not been assigned; also returned when the view holds no
         * placeholder.
         */
        static final long NO_ID = -1;
        private String mJobData;
        private long mJobId = NO_ID;

        public AsyncDrawable(Resources res, Bitmap bitmap, String jobUrl) {
            super(res, bitmap);
            mJobData = jobUrl;
        }

        public long getJobId() {
            return mJobId;
        }

        public String getJobData() {
            return mJobData;
        }

        public void setJobId(long id) {
            mJobId = id;
        }
    }

}
