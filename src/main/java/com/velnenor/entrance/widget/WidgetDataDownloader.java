package com.velnenor.entrance.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.EntranceApplication;
import com.velnenor.entrance.data.EntranceDataHandler;
import com.velnenor.entrance.data.PromoCard;
import com.velnenor.entrance.data.PromoFilter;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.storage.EntranceImage;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.storage.ImageSize;
import com.velnenor.entrance.utils.EntranceUiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Downloads and stores all the data needed by the widget.
 */
public class WidgetDataDownloader {

    private static final String TAG = WidgetDataDownloader.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Concurrent requests per batch.
     */
    private static final int CONCURRENT_REQUESTS_PER_BATCH = 6;

    /**
     * Runs image-loaded callbacks one at a time and is replaced on every preload.
     */
    private ExecutorService mExecutor;
    private int mNextBatchStartIndex;
    private int mItemsLeftInCurrentBatch;
    private int mNumOkItems;
    private List<PromoItem> mItems;

    private final List<ItemResourceLoadRequest> mThumbLoadRequests;
    private ItemResourceLoaderListener mItemResourceLoaderListener;
    private final Context mApplicationContext;
    private final int mMaxItemsInWidget;
    private int mItemsAtFirstWidgetUpdate;

    private AtomicReference<EntranceImageHandler> mImageHandlerRef
            = new AtomicReference<EntranceImageHandler>();

    private AtomicBoolean mHasShutDown = new AtomicBoolean(false);
    private boolean mPreventNextPreload;

    /**
     *  Constructor.
     *
     * @param context The context.
     */
    public WidgetDataDownloader(Context context) {
        mApplicationContext = context.getApplicationContext();
        // For example, a widget_num_cards_to_show of 4 gives 12, so loading stops once 12 items
        // have loaded without failure.
        mMaxItemsInWidget = context.getResources().getInteger(R.integer.widget_num_cards_to_show) * 3;
        // The cast truncates: 12 items at 33 percent gives 3.96, so the partial update fires at 3
        // items. A value at or above mMaxItemsInWidget never fires, because the max branch in
        // onItemFullyLoaded is taken first.
        mItemsAtFirstWidgetUpdate = (int) (mMaxItemsInWidget *
                (((float)context.getResources().getInteger(R.integer.widget_partial_update_percent)) / 100f));
        mThumbLoadRequests = new ArrayList<ItemResourceLoadRequest>();
    }

    /**
     * Loads all resources for all items in a list
     *
     * @param items all items that should have their resources loaded.
     */
    private void preloadItemResources(List<PromoItem> items) {
        mItemResourceLoaderListener = new ItemResourceLoaderListener();
        mItems = items;
        runNextBatch();
    }

    /**
     * Requests the resources for the given number of items in the given list.
     *
     * @param items the list of items to download for.
     * @param startIndex the index of the first item to request resources for.
     * @param numItemsToRun the number of items to request resources for.
     *
     */
    private void runBatch(List<PromoItem> items, int startIndex, int numItemsToRun) {
        final int totNumItems = items.size();
        // This is clamped to the items that remain. For example, 10 items from index 6 with batch
        // size 6 leaves 4 to wait for. The next start index may pass the list end, and
        // runNextBatch treats that as done.
        mItemsLeftInCurrentBatch = Math.min(numItemsToRun, totNumItems - startIndex);
        mNextBatchStartIndex = startIndex + numItemsToRun;

        // Request loading for all items in the batch
        int i = startIndex, end = startIndex + numItemsToRun;
        // Stops requesting once enough items have loaded.
        for (; i < end && i < totNumItems && mNumOkItems < mMaxItemsInWidget; ++i) {
            PromoItem item = items.get(i);
            ItemResourceLoadRequest request = new ItemResourceLoadRequest(item);
            updateImageDownloadStatus(request);
            updatePublisherLogoDownloadStatus(request);
            // Items already on disk complete synchronously here. The last one of a batch starts
            // the next batch from inside this loop, so a fully cached list chains batches by
            // recursion.
            if (request.isComplete()) {
                onItemFullyLoaded(request);
            } else if (!request.hasLoadedThumb) {
                downloadThumb(request);
            } else {
                downloadPublisherLogo(request);
            }
        }
    }

    /** Runs the next batch, if any. */
    private void runNextBatch() {
        // With an empty list this branch is skipped at once, so the handler is released and the
        // widget is told all data has loaded.
        if (mNextBatchStartIndex < mItems.size()) {
            runBatch(mItems, mNextBatchStartIndex, CONCURRENT_REQUESTS_PER_BATCH);
        } else {
            synchronized (this) {
                // getAndSet(null) lets only one path release the handler obtained in
                // preloadWidgetResources: whichever of this branch or the max-reached branch runs
                // first.
                EntranceImageHandler imageHandler = mImageHandlerRef.getAndSet(null);
                if (imageHandler != null) {
                    EntranceApplication.releaseImageHandler();
                }

                WhatsNewAppWidgetProvider.onWidgetDataLoaded(mApplicationContext);
            }
        }
    }

    /** Initiates the download of a thumb. */
    private void downloadThumb(ItemResourceLoadRequest request) {
        final String url = request.item.getImageUrl(ImageSize.MEDIUM);

        boolean notQueued = false;
        // Guards the add against abortRemainingJobs iterating the same list.
        synchronized(mThumbLoadRequests) {
            EntranceImageHandler imageHandler = mImageHandlerRef.get();
            if (imageHandler != null) {
                request.thumbRequest =
                        imageHandler.loadImageAsync(WhatsNewAppWidgetProvider.class, url,
                                ImageSize.MEDIUM, ImageSize.MEDIUM, request,
                                -1, mItemResourceLoaderListener);

                // A result of -1 means the load was not queued. The item is then counted as
                // failed, so the batch still counts down.
                if (request.thumbRequest != -1) {
                    mThumbLoadRequests.add(request);
                } else {
                    notQueued = true;
                }
            }
        }
        if (notQueued) {
            onItemFailedToLoad(request);
        }
    }

    /** Checks if the image has already been downloaded. */
    private void updateImageDownloadStatus(ItemResourceLoadRequest request) {
        EntranceImageHandler imageHandler = mImageHandlerRef.get();
        if (imageHandler != null) {
            request.hasLoadedThumb = imageHandler.imageDownloaded(
                    request.item.getImageUrl(ImageSize.MEDIUM));
        }
    }

    /** Checks if the publisher logo has already been downloaded. */
    private void updatePublisherLogoDownloadStatus(ItemResourceLoadRequest request) {
        EntranceImageHandler imageHandler = mImageHandlerRef.get();
        if (imageHandler != null) {
            String url = request.item.getPublisherLogoUrlSimple();
            if (!TextUtils.isEmpty(url)) {
                request.hasLoadedProviderIcon = imageHandler.imageDownloaded(url);
            } else {
                // An item without a logo URL needs no logo.
                request.hasLoadedProviderIcon = true;
            }
        }
    }

    /** Initiates the download of a publisher logo */
    private void downloadPublisherLogo(final ItemResourceLoadRequest request) {
        String url = request.item.getPublisherLogoUrlSimple();
        // Publisher logo is optional
        if (!TextUtils.isEmpty(url)) {
            // Load publisher logos from memory cache only. If they have not
            // been loaded before, they will then not be loaded at all.

            int width = EntranceUiUtils.dpi(64f);
            int height = width;
            EntranceImageHandler imageHandler = mImageHandlerRef.get();
            // A memory-cache miss fails the whole item, not just the logo.
            if (imageHandler != null && imageHandler.loadFromMemCacheAsync(url, width, height,
                    request, mItemResourceLoaderListener) == false) {
                // It was not in memory cache. Don't attempt to load it from disk.
                onItemFailedToLoad(request);
            }
        }
    }

    /**
     * Called when image/icon failed to download.
     * @param request The failed request.
     */
    private void onItemFailedToLoad(ItemResourceLoadRequest request) {
        // Both flags are set so isComplete() holds. The item counts down the batch but not toward
        // mNumOkItems.
        request.hasFailedImageLoad = true;
        // Regard both items as loaded, just to make the other code continue with loading
        // other images in batch.
        request.hasLoadedThumb = true;
        request.hasLoadedProviderIcon = true;
        onItemFullyLoaded(request);
    }

    /**
     * Performs a "preload" of all widget resources. After completion all resources
     * should just be at the disk cache ready to be accessed by the widget immediately.
     *
     * If preventNextPreload() has been called, this preload is skipped once.
     */
    public synchronized void preloadWidgetResources() {
        // Consumes the flag set by preventNextPreload(), skipping exactly one run.
        if (mPreventNextPreload) {
            mPreventNextPreload = false;
            return;
        }

        final EntranceDataHandler dataHandler = new EntranceDataHandler(mApplicationContext);
        EntranceImageHandler imageHandler = mImageHandlerRef.get();

        // The handler is obtained once per run and released at most once, through getAndSet(null)
        // in runNextBatch or onItemFullyLoaded.
        if (imageHandler == null) {
            mImageHandlerRef.set(EntranceApplication.obtainImageHandler(mApplicationContext));
        }

        if (mExecutor != null) {
            // Drops callbacks still queued for the previous run.
            mExecutor.shutdownNow();
        }
        mExecutor = Executors.newSingleThreadExecutor();

        // Cancels earlier requests before the counters are reset below.
        if (mThumbLoadRequests != null && mThumbLoadRequests.size() > 0) {
            // Cancel all pending/ongoing requests from a previous download, if any
            abortRemainingJobs();
        }

        mHasShutDown.set(false);
        mItemsLeftInCurrentBatch = 0;
        mNextBatchStartIndex = 0;
        mNumOkItems = 0;

        List<PromoItem> items = getItems(dataHandler.getCards(PromoFilter.ALL, null));

        preloadItemResources(items);
    }

    /**
     * Creates a prioritized list of the items to cache. The first 3 items from each
     * category come first, followed by the remaining items of all categories.
     */
    public ArrayList<PromoItem> getItems(List<PromoCard> promoCards) {
        final ArrayList<PromoItem> items;
        // Null or empty input gives an empty list, which preloadItemResources finishes at once.
        if (promoCards == null || promoCards.size() == 0) {
            items = new ArrayList<PromoItem>();
            return items;
        }
        items = new ArrayList<PromoItem>();
        final ArrayList<PromoItem> bonusItems = new ArrayList<PromoItem>(); // The rest
        final ArrayList<PromoItem> firstItems = new ArrayList<PromoItem>(); // The first 3 items from each category
        // Step 1. Put the first 3 items from each category in a separate array. Temporarily keep the rest items in bonusItems.
        for (PromoCard promoCard : promoCards) {
            // Only MEDIA_ITEMS cards contribute; other cards and cards with null data are skipped.
            if (promoCard.getType() == PromoCard.Type.MEDIA_ITEMS) {
                List<PromoItem> categoryItems = (List<PromoItem>) promoCard.getData();
                if (categoryItems != null) {
                    // This is a copy, so removing items does not alter the card's own list.
                    final List<PromoItem> rawCategoryItems = new ArrayList<PromoItem>(
                            categoryItems);
                    final int itemsToGrab = Math.min(3, rawCategoryItems.size());
                    for (int i = 0; i < itemsToGrab; i++) {
                        firstItems.add(rawCategoryItems.remove(0));
                    }
                    bonusItems.addAll(rawCategoryItems);
                }
            }
        }
        // Step 2. Put firstItems into the final items list.
        items.addAll(firstItems);
        // Step 3. Put bonusItems behind firstItems in the final items list.
        items.addAll(bonusItems);
        // For example, categories A with 5 items, B with 2 and C with 4 give A1 A2 A3 B1 B2 C1 C2
        // C3 A4 A5 C4.
        return items;
    }

    /**
     * Called when all resources for an item have been loaded.
     * @param okRequest The item that have been fully loaded.
     */
    private synchronized void onItemFullyLoaded(ItemResourceLoadRequest okRequest) {
        // Completions arriving after the limit was reached are ignored.
        if (!mHasShutDown.get()) {
            removeThumbLoadRequest(okRequest);
            if (!okRequest.hasFailedImageLoad) {
                mNumOkItems++;
            }
            mItemsLeftInCurrentBatch--;
            if (mNumOkItems >= mMaxItemsInWidget) {
                // Set first so that callbacks still in flight are dropped before the executor is
                // shut down below.
                mHasShutDown.set(true);
                abortRemainingJobs();
                WhatsNewAppWidgetProvider.onWidgetDataLoaded(mApplicationContext);
                EntranceImageHandler imageHandler = mImageHandlerRef.getAndSet(null);
                if (imageHandler != null) {
                    EntranceApplication.releaseImageHandler();
                }

                mExecutor.shutdownNow();
            } else {
                // Fires when the count reaches the threshold exactly; later successes pass over
                // it.
                if (mNumOkItems == mItemsAtFirstWidgetUpdate) {
                    // Update the widget now since we have a reasonable amount of info for it.
                    WhatsNewAppWidgetProvider.onWidgetDataPartiallyLoaded(mApplicationContext);
                }
                // The next batch starts only after every request of this one has succeeded or
                // failed.
                if (mItemsLeftInCurrentBatch <= 0) {
                    runNextBatch();
                }
            }
        }
    }

    /** Cancels all pending loading requests. */
    private void abortRemainingJobs() {
        synchronized (mThumbLoadRequests) {
            Iterator<ItemResourceLoadRequest> it = mThumbLoadRequests.iterator();

            while (it.hasNext()) {
                ItemResourceLoadRequest r = it.next();
                EntranceImageHandler imageHandler = mImageHandlerRef.get();
                if (imageHandler != null) {
                    imageHandler.cancelRequest(r.thumbRequest);
                }

                it.remove();
            }
        }
    }

    /** Removes a request from the list of all thumb load requests. */
    private void removeThumbLoadRequest(ItemResourceLoadRequest request) {
        synchronized (mThumbLoadRequests) {
            mThumbLoadRequests.remove(request);
        }
    }

    /**
     * Holds the load state of one item; thumbRequest stays -1 until a thumb load is queued.
     */
    private static final class ItemResourceLoadRequest {
        public PromoItem item;
        public long thumbRequest;
        public boolean hasLoadedThumb;
        public boolean hasLoadedProviderIcon;
        public boolean hasFailedImageLoad;

        public ItemResourceLoadRequest(PromoItem pi) {
            thumbRequest = -1;
            hasFailedImageLoad = false;
            item = pi;
        }

        /** Returns true if all resources have loaded. */
        public boolean isComplete() {
            return hasLoadedThumb && hasLoadedProviderIcon;
        }
    }

    /** Runnable to handle the completed download of a resource. */
    private class ImageLoadedRunnable implements Runnable {
        private final EntranceImage mImage;
        private final ItemResourceLoadRequest mClientObject;

        public ImageLoadedRunnable(EntranceImage image, ItemResourceLoadRequest clientObject) {
            mImage = image;
            mClientObject = clientObject;
        }

        @Override
        public void run() {
            // A non-null bitmap is taken as the thumb while the thumb is still missing, and
            // otherwise as the publisher logo. A null bitmap fails the whole item.
            if (!mHasShutDown.get()) {
                final ItemResourceLoadRequest request = mClientObject;
                final Bitmap bitmap = mImage != null ? mImage.getBitmap() : null;
                if (bitmap != null) {
                    if (!request.hasLoadedThumb) {
                        request.hasLoadedThumb = true;
                        removeThumbLoadRequest(request);
                        if (request.hasLoadedProviderIcon) {
                            onItemFullyLoaded(request);
                        } else {
                            downloadPublisherLogo(request);
                        }
                    } else {
                        request.hasLoadedProviderIcon = true;
                        onItemFullyLoaded(request);
                    }
                } else {
                    onItemFailedToLoad(request);
                }
            }
        }
    }

    /**
     * Listener to be notified about every loaded resource.
     */
    private class ItemResourceLoaderListener implements EntranceImageHandler.EntranceImageListener {
        private final ExecutorService mRunExecutor = mExecutor;

        @Override
        public void onImageLoadedBGThread(String requestedUrl, EntranceImage image,
                Object clientObject) {
            if (!mHasShutDown.get()) {
                try {
                    // The executor may be shut down between the check above and this call. The
                    // rejected callback is then dropped.
                    mRunExecutor.submit(new ImageLoadedRunnable(image,
                            (ItemResourceLoadRequest) clientObject));
                } catch (RejectedExecutionException ree) {
                    // This is OK since shutdown occurs asynchronously.
                }
            }
        }

        @Override
        public void onImageLoadedMainThread(String requestedUrl, EntranceImage image,
                Object clientObject) {
            // Unused in this class
        }
    }

    public void preventNextPreload() {
        mPreventNextPreload = true;
    }
}
