/*
 * Loads several images through one EntranceImageHandler and passes each finished image to one
 * listener, tagged with the request id from loadImage. Each request is keyed by a fresh object
 * mapped to its id; the background callback forwards only keys still mapped, so results arriving
 * after abortOngoingJobs clears the map are dropped. This object's lock guards the map.
 */
package com.velnenor.entrance.utils;

import com.velnenor.entrance.storage.EntranceImage;
import com.velnenor.entrance.storage.EntranceImageHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for easing multiple image loading
 */
public class MultiImageLoader implements EntranceImageHandler.EntranceImageListener {

    private final EntranceImageHandler mImageHandler;
    private Map<Object, Long> mImageJobs = new HashMap<Object, Long>();
    private final Listener mListener;

    public interface Listener {
        public void onImageLoadedBgThread(long requestId, EntranceImage newImage);
    }

    public MultiImageLoader(EntranceImageHandler imageHandler, Listener listener) {
        mImageHandler = imageHandler;
        mListener = listener;
    }

    public synchronized long loadImage(String uri, int width, int height) {
        // Identity key, so two loads of the same uri are tracked separately.
        Object requestingObject = new Object();
        long requestId = mImageHandler.loadImageAsync(uri, width, height, requestingObject, this);
        mImageJobs.put(requestingObject, requestId);
        return requestId;
    }

    public synchronized void abortOngoingJobs() {
        for (Map.Entry<Object, Long> job : mImageJobs.entrySet()) {
            mImageHandler.cancelRequest(job.getValue());
        }
        mImageJobs.clear();
    }

    @Override
    public synchronized void onImageLoadedMainThread(String requestedUri, EntranceImage newImage, Object requestingObject) {
        // Nothing
    }

    @Override
    public void onImageLoadedBGThread(String uri, EntranceImage newImage, Object requestingObject) {
        Long requestId;
        synchronized (this) {
            // Only the lookup is locked; the listener runs unlocked so it cannot stall loads or
            // aborts.
            requestId = mImageJobs.get(requestingObject);
        }
        if (requestId != null) {
            mListener.onImageLoadedBgThread(requestId, newImage);
        }
    }
}
