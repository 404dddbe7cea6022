package com.velnenor.entrance.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.DeepLinkActivity;
import com.velnenor.entrance.EntranceApplication;
import com.velnenor.entrance.data.EntranceDataHandler;
import com.velnenor.entrance.data.PromoCard;
import com.velnenor.entrance.data.PromoFilter;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.entrance.sdk.util.GsonUtil;
import com.velnenor.entrance.storage.EntranceImage;
import com.velnenor.entrance.storage.EntranceImageHandler;
import com.velnenor.entrance.storage.ImageSize;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.flix.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Entrance widget service.
 */
public class CardListWidgetService extends RemoteViewsService {

    private static final String TAG = CardListWidgetService.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_GOOD_ITEMS = false;
    private static final boolean DEBUG_BAD_ITEMS = false;
    /**
     * The service holds this view, so every factory's onCreate replaces it.
     */
    private RemoteViews mLoadingView;

    /**
     * Rows take their layout from this repeating pattern of item counts. For example, row 7 uses
     * index 7 % 6 = 1, which gives a two-item card.
     */
    private static final int[] CARD_SIZES = new int[] {
        3, 2, 3, 3, 2, 3
    };
    /**
     * This counts the three-item, two-item and bottom "more" layouts. It must cover every layout
     * that getViewAt can return.
     */
    private static final int NUM_CARD_TYPES = 3;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each call gets a new factory built on the application context.
        return new CardListRemoteViewsFactory(this.getApplicationContext(), intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Simple easy-to-use container class for a list of items and the card id.
     */
    private static class MediaCard {
        private final List<PromoItem> mItems;
        private final PromoCard mCard;
        private final int mId;

        /**
         * Create a new MediaCard with items from the given card.
         * @param card the PromoCard.
         */
        public MediaCard(PromoCard card, List<PromoItem> items) {
            mItems = items;
            mCard = card;

            // A null title or data counts as an empty string, so a missing property does not
            // throw.
            final String title = (String) mCard.getProperty("title");
            final Object data = mCard.getProperty("data");
            // The two hash codes are added with int overflow wrapping. Cards with equal title and
            // data get equal ids.
            mId = (title == null ? "" : title).hashCode()
                    + (data == null ? "" : data).hashCode();
        }

        /**
         * Get the items of this card.
         * @return a list of PromoItem elements, count = 3.
         */
        public List<PromoItem> getItems() {
            // This holds exactly three items, because addIfOkForWidget only builds a MediaCard
            // once it has found three.
            return mItems;
        }

        /**
         * Get the card ID.
         * @return the ID of the card.
         */
        public int getId() {
            return mId;
        }
    }

    class CardListRemoteViewsFactory implements RemoteViewsFactory {

        private ArrayList<MediaCard> mValidCards;
        private EntranceImageHandler mImageHandler;
        private WidgetTileImageCache mWidgetTileImageCache;
        private Bitmap mDummyBitmap;
        private RemoteViews mOwnLoadingView;

        public CardListRemoteViewsFactory(Context applicationContext, Intent intent) {
        }

        /**
         * Called to set up the factory. See {@link RemoteViewsFactory#onCreate()}.
         */
        @Override
        public void onCreate() {
            mValidCards = new ArrayList<>();
            // This handler must be released in onDestroy to pair with this obtain.
            mImageHandler = EntranceApplication.obtainImageHandler(
                    CardListWidgetService.this);
            mWidgetTileImageCache = new WidgetTileImageCache();

            mLoadingView = new RemoteViews(getPackageName(), R.layout.widget_row_loading_view);
            mOwnLoadingView = mLoadingView;
            // The placeholder images in the loading row keep it at the size of a loaded row.
            mDummyBitmap = Bitmap.createBitmap(ImageSize.MEDIUM, ImageSize.MEDIUM,
                    Bitmap.Config.ARGB_8888);
            mLoadingView.setImageViewBitmap(R.id.image_1, mDummyBitmap);
            mLoadingView.setImageViewBitmap(R.id.image_2, mDummyBitmap);
            mLoadingView.setImageViewBitmap(R.id.image_3, mDummyBitmap);
        }

        /**
         * Called when notifyAppWidgetViewDataChanged() is called, see
         * {@link RemoteViewsFactory#onDataSetChanged()}.
         * Current implementation fetches all data from the datasource.
         */
        @Override
        public void onDataSetChanged() {
            // The query runs under this app's identity rather than the binder caller's. The
            // caller's identity is restored right after.
            long origId = Binder.clearCallingIdentity();
            List<PromoCard> cards = new EntranceDataHandler(CardListWidgetService.this)
                    .getCards(PromoFilter.ALL, null);
            Binder.restoreCallingIdentity(origId);

            // no point to loop through if we have no data
            if (cards == null || cards.size() == 0) {
                mValidCards.clear();
                return;
            }

            updateValidCards(cards);
        }

        /**
         * Rebuild the mValidCards field from the given cards.
         */
        private void updateValidCards(List<PromoCard> cards) {
            if (cards == null) {
                return;
            }
            mValidCards.clear();
            for (PromoCard card : cards) {
                addIfOkForWidget(card);
            }
        }

        /**
         * Add the card to the list of displayed cards if the card has images to display.
         */
        private boolean addIfOkForWidget(PromoCard card) {
            // Only MEDIA_ITEMS cards can appear in the widget.
            if (card == null || card.getType() != PromoCard.Type.MEDIA_ITEMS) {
                return false;
            }

            boolean ok = false;
            // This is an unchecked cast: the data of a MEDIA_ITEMS card is taken to be a list of
            // PromoItem.
            final List<PromoItem> items = (List<PromoItem>) card.getData();
            final int itemSize = items != null ? items.size() : 0;
            // A card needs at least three items that are ready. The first three found are kept,
            // and a card with fewer ready items is dropped.
            if (itemSize >= 3) {
                // store at most 3 good items for each card
                int numFoundItems = 0;
                List<PromoItem> foundOkItems = new ArrayList<>();
                for (PromoItem item : items) {
                    // The full promotional image is not required for the widget.
                    if (hasAllNecessaryImagesDownloaded(item, false)) {
                        foundOkItems.add(item);
                        numFoundItems++;
                    }
                    if (numFoundItems == 3) {
                        ok = true;
                        break;
                    }
                }
                if (ok) {
                    mValidCards.add(new MediaCard(card, foundOkItems));
                }
            }
            return ok;
        }

        /**
         * Check if we have all necessary data for an item to be successfully displayed in the
         * widget.
         * @param item
         * The item we want to check.
         * @param optionalRequired
         * Set the full promotional image also as a requirement.
         * @return true if and only if we have the item image, publisher logo (if any)
         * and, optionally, the full promotional image.
         */
        private boolean hasAllNecessaryImagesDownloaded(PromoItem item, boolean optionalRequired) {
            // With no handler, for example after onDestroy, no item counts as ready and no card
            // qualifies.
            if (this.mImageHandler == null) {
                return false;
            }
            boolean isOk = true;
            if (optionalRequired) {
                isOk &= this.mImageHandler.imageDownloaded(
                        item.getPromotionalImageUrl(ImageSize.MEDIUM));
            }
            isOk &= this.mImageHandler.imageDownloaded(item.getImageUrl(ImageSize.MEDIUM));
            // The publisher logo is required only when the item has a logo URL.
            isOk &= TextUtils.isEmpty(item.getPublisherLogoUrlSimple())
                    || this.mImageHandler.imageDownloaded(item.getPublisherLogoUrlSimple());
            return isOk;
        }

        @Override
        public void onDestroy() {
            // release resources in widget image cache
            if (mWidgetTileImageCache != null) {
                mWidgetTileImageCache.clear();
                mWidgetTileImageCache = null;
            }
            if (mDummyBitmap != null) {
                // The shared loading view may still hold this bitmap for another factory.
                if (mLoadingView != mOwnLoadingView) {
                    mDummyBitmap.recycle();
                }
                mDummyBitmap = null;
            }
            // This pairs with the obtainImageHandler call in onCreate. The field is cleared so
            // later checks see no handler.
            EntranceApplication.releaseImageHandler();
            mImageHandler = null;
        }

        /**
         * How many items there are in this factory
         */
        @Override
        public int getCount() {
            // One row per valid card plus a trailing "more" row. For example, 4 cards give 5 rows
            // and row 4 is the "more" card. With no cards the widget gets no rows, not even the
            // "more" row.
            return mValidCards != null && mValidCards.size() > 0 ? mValidCards.size() + 1 : 0;
        }

        /**
         * Return the view at position i in the collection
         */
        @Override
        public RemoteViews getViewAt(int i) {
            RemoteViews newView = null;

            // we do this for all items except the last which is the "more" card
            if (i < getCount() - 1) {

                // make sure we don't crash
                if (mValidCards == null || i >= mValidCards.size()) {
                    return null;
                }

                MediaCard card = mValidCards.get(i);

                // select a card, based on a fixed pattern
                final int n = CARD_SIZES.length;
                // The layout depends only on the row index, not on the card.
                if (CARD_SIZES[i % n] == 2) {
                    newView = createTwoItemCard(card);
                } else {
                    newView = createThreeItemCard(card);
                }

                // switch to the card view
                newView.setDisplayedChild(R.id.root, 1);
            } else {
                // the last card is the bottom card
                newView = createShowMoreItemsCard();
            }
            return newView;
        }

        /**
         * Create the bottom card, i.e. the "more" card.
         * @return the RemoteViews object of the "more" card.
         */
        private RemoteViews createShowMoreItemsCard() {
            String packageName = getPackageName();
            RemoteViews newView = new RemoteViews(packageName,
                    R.layout.widget_bottom_card);


            // Fill-in intents only take effect when a pending-intent template is set on the
            // collection view. Their extras are merged into that template.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("entrance://app/landingpage"));
            intent.setClass(CardListWidgetService.this, DeepLinkActivity.class);
            // The launch comes from a service context, so a new task is required. Any existing
            // task is cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("com.velnenor.entrance.launch.start.EXTRA",
                    "com.velnenor.entrance.launch.start.extra.WIDGET");

            newView.setOnClickFillInIntent(R.id.root, intent);
            return newView;
        }

        /**
         * Create a three item card from a MediaCard.
         * @param card
         * the MediaCard.
         * @return a RemoteViews object.
         */
        private RemoteViews createThreeItemCard(MediaCard card) {
            String packageName = getPackageName();
            RemoteViews view
                = new RemoteViews(packageName,
                        R.layout.widget_three_item_card);

            List<PromoItem> items = card.getItems();
            if (items != null && items.size() >= 3) {
                // first media item
                PromoItem item = items.get(0);
                if (item != null) {
                    // image
                    setThumbImageAndPlateColor(view, item, R.id.image_1,
                            R.id.widget_item_1);

                    // logo
                    setPublisherLogoForItem(view, item, R.id.logo_1);

                    // text
                    view.setTextViewText(R.id.text1_1, item.getTitle());
                    view.setTextViewText(R.id.text2_1, item.getContentTypeName());

                    setFillInIntent(view, R.id.widget_item_1, item);
                }

                // second media item
                item = items.get(1);
                if (item != null) {
                    // image
                    setThumbImageAndPlateColor(view, item, R.id.image_2,
                            R.id.widget_item_2);

                    // logo
                    setPublisherLogoForItem(view, item, R.id.logo_2);

                    // text
                    view.setTextViewText(R.id.text1_2, item.getTitle());
                    view.setTextViewText(R.id.text2_2, item.getContentTypeName());

                    setFillInIntent(view, R.id.widget_item_2, item);
                }

                // third media item
                item = items.get(2);
                if (item != null) {
                    // image
                    setThumbImageAndPlateColor(view, item, R.id.image_3,
                            R.id.widget_item_3);

                    // logo
                    setPublisherLogoForItem(view, item, R.id.logo_3);

                    // text
                    view.setTextViewText(R.id.text1_3, item.getTitle());
                    view.setTextViewText(R.id.text2_3, item.getContentTypeName());

                    setFillInIntent(view, R.id.widget_item_3, item);
                }
            }

            return view;
        }

        /**
         * Create a two item card from a MediaCard model object.
         * @param card the MediaCard object to make the RemoteViews object from.
         * @return a RemoteViews object of the given card.
         */
        private RemoteViews createTwoItemCard(MediaCard card) {
            String packageName = getPackageName();
            RemoteViews view
                = new RemoteViews(packageName,
                        R.layout.widget_two_item_card);

            List<PromoItem> items = card.getItems();
            if (items != null && items.size() >= 2) {
                // first media item
                PromoItem item = items.get(0);
                if (item != null) {
                    // image
                    setThumbImageAndPlateColor(view, item, R.id.image_1,
                            R.id.widget_item_1);

                    // logo
                    setPublisherLogoForItem(view, item, R.id.logo_1);

                    // text
                    view.setTextViewText(R.id.text1_1, item.getTitle());
                    view.setTextViewText(R.id.text2_1, item.getContentTypeName());

                    setFillInIntent(view, R.id.widget_item_1, item);
                }

                // second media item
                item = items.get(1);
                if (item != null) {
                    // image
                    setThumbImageAndPlateColor(view, item, R.id.image_2,
                            R.id.widget_item_2);

                    // logo
                    setPublisherLogoForItem(view, item, R.id.logo_2);

                    // text
                    view.setTextViewText(R.id.text1_2, item.getTitle());
                    view.setTextViewText(R.id.text2_2, item.getContentTypeName());

                    setFillInIntent(view, R.id.widget_item_2, item);
                }
            }

            return view;
        }

        /**
         * Set the fill in intent for the given item.
         * @param view the RemoteViews
         * @param clickedView the clicked view id
         * @param item the PromoItem
         */
        private void setFillInIntent(RemoteViews view, int clickedView, PromoItem item) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("entrance://app/landingpage"));
            intent.setClass(CardListWidgetService.this, DeepLinkActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Out-of-box items carry only the start extra. Other items carry the raw item
            // serialized to JSON.
            if (item.isOutOfTheBox()) {
                intent.putExtra("com.velnenor.entrance.launch.start.EXTRA",
                        "com.velnenor.entrance.launch.start.extra.widget.OUTOFBOX");
            } else {
                intent.putExtra("com.velnenor.entrance.extra.ITEM",
                        GsonUtil.getGson().toJson(item.getRawItem()));
            }
            intent.putExtra("com.velnenor.entrance.extra.ANIMATION_INFO_USE_INTENT_SOURCE", true);
            view.setOnClickFillInIntent(clickedView, intent);
        }

        /**
         * Set the publisher logo bitmap for the card.
         * @param view
         * the remoteViews object to modify.
         * @param item
         * the PromoItem to set the publisher logo for.
         * @param publisherLogoViewId
         * View id of the publisher logo view in the RemoteViews object.
         */
        private void setPublisherLogoForItem(RemoteViews view, PromoItem item,
                int publisherLogoViewId) {
            String imageUrl = item.getPublisherLogoUrlSimple();
            CountDownLatch latch = new CountDownLatch(1);
            // A one-element array lets the background callback hand the bitmap back to this
            // thread.
            final Bitmap[] bitmap = new Bitmap[] {null};
            if (!TextUtils.isEmpty(imageUrl)) {
                final int size = EntranceUiUtils.dpi(64);
                mImageHandler.loadFromMemCacheAsync(imageUrl, size, size, this,
                        new EntranceImageHandler.EntranceImageListener() {
                    @Override
                    public void onImageLoadedBGThread(String url, EntranceImage bitmapHolder,
                            Object clientObject) {
                        bitmap[0] = bitmapHolder != null ? bitmapHolder.getBitmap() : null;
                        latch.countDown();
                    }

                    @Override
                    public void onImageLoadedMainThread(String url, EntranceImage bitmapHolder,
                            Object clientObject) {
                    }
                });

                // wait for the background load, at most one second
                try {
                    // This thread blocks until the background load calls back or one second
                    // passes. On a timeout or an interrupt, bitmap[0] may still be null, and a
                    // null bitmap is set on the view.
                    latch.await(1000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                view.setImageViewBitmap(publisherLogoViewId, bitmap[0]);
            } else {
                // Items without a logo URL hide the logo view instead of showing an empty one.
                view.setViewVisibility(publisherLogoViewId, View.GONE);
            }
        }

        /**
         * Set the item image and derive the tile background colors from it.
         */
        private void setThumbImageAndPlateColor(RemoteViews view, PromoItem item,
                int thumbViewId, int tileViewId) {
            // Without the cache, for example after onDestroy, the tile gets neither an image nor
            // colors.
            if (mWidgetTileImageCache != null) {
                // setting item image
                Bitmap imagePlaceholderBitmap = null;
                Bitmap cachedBitmap = mWidgetTileImageCache.get(
                        item.getImageUrl(ImageSize.MEDIUM));
                if (cachedBitmap == null) {
                    String imageUrl = item.getImageUrl(ImageSize.MEDIUM);
                    // On a cache miss the image is loaded synchronously on this thread.
                    EntranceImage bitmapHolder = mImageHandler.loadImage(imageUrl,
                            ImageSize.MEDIUM, ImageSize.MEDIUM);
                    if (bitmapHolder != null) {
                        imagePlaceholderBitmap = bitmapHolder.getBitmap();
                        if (imagePlaceholderBitmap != null) {
                            // apply background to item image
                            if (item.needsAppScaling()) {
                                imagePlaceholderBitmap = bitmapHolder.getBitmap();
                                if (imagePlaceholderBitmap != null) {
                                    imagePlaceholderBitmap = EntranceUiUtils.addBackground(
                                            imagePlaceholderBitmap,
                                            0.9f,
                                            0, imagePlaceholderBitmap.getWidth(),
                                            imagePlaceholderBitmap.getHeight(),
                                            EntranceUiUtils.getTempBitmap());

                                    bitmapHolder.setBitmap(imagePlaceholderBitmap);
                                }
                            } else {
                                imagePlaceholderBitmap = bitmapHolder.getBitmap();
                            }
                            mWidgetTileImageCache.put(imageUrl,
                                    imagePlaceholderBitmap);
                        }
                    }

                } else {// skip a cached bitmap that has been recycled
                    // A recycled cached bitmap cannot be set on the view, so the tile keeps the
                    // image and colors its layout gives it.
                    if (cachedBitmap.isRecycled()) {
                        return;
                    }
                    imagePlaceholderBitmap = cachedBitmap;
                }
                view.setImageViewBitmap(thumbViewId, imagePlaceholderBitmap);

                final int prominentColor = EntranceUtils
                        .retrieveAccentColor(imagePlaceholderBitmap);
                // The thumb background is the image's prominent color plus a fixed ARGB offset.
                int accentColor = Utils.ColorUtils.addArgb(prominentColor,
                        921102);
                view.setInt(thumbViewId, "setBackgroundColor", accentColor);

                // setting item plate background color
                int plateBackgroundColor = Utils.ColorUtils.subtractArgb(accentColor,
                        657930);
                view.setInt(tileViewId, "setBackgroundColor", plateBackgroundColor);
            }
        }

        @Override
        public RemoteViews getLoadingView() {
            // This is the view built in onCreate, with placeholder bitmaps in all three image
            // slots.
            return mLoadingView;
        }

        @Override
        public int getViewTypeCount() {
            return NUM_CARD_TYPES;
        }

        @Override
        public long getItemId(int i) {
            // The "more" row lies past the end of the list and always gets id 0.
            return mValidCards != null && i < mValidCards.size()
                    ? mValidCards.get(i).getId() : 0;
        }

        @Override
        public boolean hasStableIds() {
            // Ids come from each card's title and data, not from its row position.
            return true;
        }
    }


}
