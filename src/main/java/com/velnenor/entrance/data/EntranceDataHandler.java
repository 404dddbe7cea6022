/*
 * Turns content from the SDK object into the promo cards, categories and items that the UI shows.
 * getCards fetches the raw cards, refreshes the cached feature config, search links and available
 * content types, and then maps each raw card to a background, hint, web, media-items,
 * action-dialog or ad card. Layouts are picked with seeded Random instances, so the same filter
 * gets the same layout choices again. Search, detail lookup, sync requests and update-center
 * listeners pass through to the SDK, using the links and flags cached by the constructor or by the
 * latest getCards call. Action dialogs are checked against, and recorded into, a capped list of
 * consumed ids that the SDK stores.
 */
package com.velnenor.entrance.data;

import android.content.Context;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.Toast;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.EntranceApplication;
import com.velnenor.entrance.ads.MoPubHelper;
import com.velnenor.entrance.mock.EntranceMock;
import com.velnenor.entrance.sdk.ClientInfo;
import com.velnenor.entrance.sdk.EntranceSdk;
import com.velnenor.entrance.sdk.data.ActionDialogData;
import com.velnenor.entrance.sdk.data.DataUtil;
import com.velnenor.entrance.sdk.data.DetailedItem;
import com.velnenor.entrance.sdk.data.EntranceCard;
import com.velnenor.entrance.sdk.data.FeatureConfig;
import com.velnenor.entrance.sdk.data.Item;
import com.velnenor.entrance.sdk.data.ItemList;
import com.velnenor.entrance.sdk.data.ItemType;
import com.velnenor.entrance.sdk.data.Link;
import com.velnenor.entrance.sdk.data.Question;
import com.velnenor.entrance.sdk.data.SearchServiceInfo;
import com.velnenor.entrance.sdk.data.SearchStatus;
import com.velnenor.entrance.sdk.data.TwoChoicesQuestion;
import com.velnenor.entrance.sdk.data.UpdateCenterItem;
import com.velnenor.entrance.sdk.internal.updatecenter.UpdateCenterObserver;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.storage.ImageSize;
import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.view.hints.HintData;
import com.velnenor.flix.debug.Logx;
import com.velnenor.flix.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Main class for handling of and access to data from Entrance SDK.
 */
public class EntranceDataHandler {
    private static final String TAG = EntranceDataHandler.class.getSimpleName();
    private static final boolean DEBUG = false;

    public static final String SONY_ENTRANCE_CLIENT_NAME = "entrance";

    /**
     * Upper bound on the consumed action dialog ids kept by consumeActionDialog; the oldest ids
     * are dropped first once the list grows past it.
     */
    private static final int MAX_STORED_ACTION_DIALOG_IDS = 100;

    private static final int DEBUG_SEARCH_SERVICE_MAX = 5;
    /**
     * Read by limitSearchServices and moved on by stepLimitSearchServices, which cycles it 4, 5,
     * -1, 0, 1 and so on.
     */
    private int mDebugSearchServiceLimit = 4;

    /**
     * Static, so the key is read from resources by the first instance and shared by every later
     * one.
     */
    private static String sApiKey;

    private final Context mContext;
    private FeatureConfig mFeatureConfig;
    private final MoPubHelper mAdsHandler;

    private final EntranceSdk mEntranceSdk;

    /**
     * Candidate layout values for media-items cards; fillInLayoutIfNecessary takes them in turn
     * through a running index, after the constructor's shuffle has set their order.
     */
    int[] mLayouts = new int[] {
            32,
            23,
            3
    };

    /**
     * Indexed by ContentType ordinal; a null slot means that content type has no search link. The
     * array is sized to values().length, so every ordinal has a slot.
     */
    private final Link[] mSearchServices = new Link[PromoItem.ContentType.values().length];
    /**
     * Replaced as a whole set by initAvailableTypes and read by hasItemsOfType; it stays empty
     * until getCards has returned cards.
     */
    private EnumSet<PromoItem.ContentType> mAvailableContentTypes = EnumSet
            .noneOf(PromoItem.ContentType.class);

    /**
     * Instantiate new data handler with ad support.
     *
     * @param context context
     * @param adsHandler handling ads with a handler
     */
    public EntranceDataHandler(Context context, MoPubHelper adsHandler) {
        mContext = context;
        mAdsHandler = adsHandler;
        if (sApiKey == null) {
            // The key only needs loading once per process, because the field is static and is
            // never reset.
            sApiKey = context.getResources().getString(R.string.entrance_api_key);
        }
        mEntranceSdk = new EntranceSdk(context);
        // What the last sync stored, so the action bar offers search from the start.
        initSearchServices();
        // Loading the config here lets showAds, showPromoImages and isSearchAvailable answer
        // before the first getCards call.
        initFeatureConfig();
        // A fixed seed gives the same shuffled order of mLayouts for every instance, so the layout
        // cycle is repeatable across launches.
        Random random = new Random(EntranceUiUtils.RANDOM_SEED);
        Utils.shuffle(mLayouts, random);
    }

    /**
     * Instantiate new data handler with no ad support.
     *
     * @param context context
     */
    public EntranceDataHandler(Context context) {
        this(context, null);
    }

    /**
     * Request an update of the content.
     *
     * @param usePersonalData whether personal data may be used in the sync
     * @param allowExplicitContent whether explicit content is allowed
     * @param force force a sync
     * @param statusReceiver Optional receiver to get status of the request
     */
    public void requestSync(boolean usePersonalData, boolean allowExplicitContent, boolean force,
            ResultReceiver statusReceiver) {
        // Builds the client description the SDK needs for each sync: the root URL from
        // preferences, the shared API key, the two content flags, the client name and the app
        // version.
        String rootUrl = EntrancePreferences.getRootUrl();
        ClientInfo config = new ClientInfo(mContext, rootUrl, sApiKey, usePersonalData,
                allowExplicitContent, SONY_ENTRANCE_CLIENT_NAME,
                EntranceApplication.getApplicationVersionName());
        mEntranceSdk.requestSync(config, force, statusReceiver);
    }

    /**
     * Get cards from the Entrance SDK.
     *
     * @param filter filtering out which item lists to present
     * @param focusCard the id of the card to show first, optional
     * @return list of the cards
     */
    public List<PromoCard> getCards(PromoFilter filter, String focusCard) {
        // A null result from the SDK is passed straight through as null. An empty list still takes
        // the else branch and yields a list with at most the personal data hint.
        List<EntranceCard> cards = mEntranceSdk.getCards(filter.getServerFilter());
        final List<PromoCard> promoCards;
        if (cards == null) {
            promoCards = null;
        } else {
            // These caches are refreshed before the cards are built because createPromoCards reads
            // them: the search links decide the search hint, the feature config drives shuffling,
            // promo images and ads, and the ads config is loaded before any ad card is checked.
            initSearchServices();
            initFeatureConfig();
            initAvailableTypes();
            if (mAdsHandler != null) {
                mAdsHandler.initAdsConfigData(mEntranceSdk);
            }
            promoCards = createPromoCards(cards, filter);
            if (focusCard != null) {
                putFocusCardAtTop(promoCards, focusCard);
            }
        }
        return promoCards;
    }

    /**
     * Swaps the media-items card whose "id" property equals focusCard with the first media-items
     * card, so the focus card takes the first media slot. Cards of other types keep their places.
     * For [background, media a, media b] with focus "b", indices 1 and 2 swap. If several cards
     * match, the last one wins; if none matches, the list is unchanged.
     */
    private void putFocusCardAtTop(List<PromoCard> promoCards, String focusCard) {
        int firstMediaItemCardPos = -1;
        int focusCardPos = -1;
        for (int i = 0; i < promoCards.size(); i++) {
            PromoCard card = promoCards.get(i);
            if (card.getType() == PromoCard.Type.MEDIA_ITEMS) {
                if (firstMediaItemCardPos == -1) {
                    firstMediaItemCardPos = i;
                }
                String id = card.getProperty("id", "");
                if (focusCard.equals(id)) {
                    focusCardPos = i;
                }
            }
        }
        if (focusCardPos >= 0 && firstMediaItemCardPos >= 0) {
            Collections.swap(promoCards, focusCardPos, firstMediaItemCardPos);
        }
    }

    /**
     * Walks the raw cards in order and emits at most one promo card per raw card, plus a personal
     * data hint at the end when the filter is ALL. Media-items cards are built in advance, keyed
     * by their raw index, so a hint card can look ahead at the card right after it. Unknown card
     * types are dropped.
     */
    private List<PromoCard> createPromoCards(List<EntranceCard> cards, PromoFilter filter) {
        List<PromoCard> promoCards = new ArrayList<>();
        List<ActionDialogData> dialogs = getActiveActionDialogs();
        // Adding the filter's icon id to the seed gives each filter its own repeatable random
        // sequence, so reloading the same filter yields the same layouts.
        int filterSeed = filter.getIconId() + EntranceUiUtils.RANDOM_SEED;
        Random random = new Random(filterSeed);
        int currLayout = 0;
        // Built before the loop so the card count is known up front; a single media card gets
        // different layout rules in fillInLayoutIfNecessary.
        SparseArray<PromoCard> mediaItemCards = createMediaItemCards(cards);
        int nrOfMediaItemCards = getNrOfMediaItemCards(mediaItemCards);
        // Caps the ad cards at ten per list; further ad cards are skipped even when ads are on.
        int adCardsLeft = 10;

        for (int i = 0; i < cards.size(); i++) {
            EntranceCard card = cards.get(i);
            if ("image".equals(card.type)) {
                HashMap<String, Object> props = new HashMap<>();
                props.put("data", card.image);
                promoCards.add(new PromoCard(PromoCard.Type.BACKGROUND, props));
            } else if ("hint".equals(card.type)) {
                // Only the card at the very next raw index counts. If that position is not a
                // media-items card, or the factory returned null for it, the lookup gives null and
                // the "more" hint is not shown.
                PromoCard nextCard = mediaItemCards.get(i + 1);
                addHintCard(promoCards, nextCard);
            } else if ("web".equals(card.type)) {
                promoCards.add(new PromoCard(PromoCard.Type.WEB));
            } else if ("media_items".equals(card.type)) {
                PromoCard promoCard = mediaItemCards.get(i);
                if (promoCard != null) {
                    // currLayout is threaded through each call so the mLayouts cycle continues
                    // across the media cards of this list and does not restart per card.
                    currLayout = fillInLayoutIfNecessary(promoCard, random, currLayout, filter,
                            nrOfMediaItemCards);
                    promoCards.add(promoCard);
                }
            } else if ("action_dialog".equals(card.type)) {
                if (!dialogs.isEmpty()) {
                    HashMap<String, Object> props = new HashMap<>();
                    // Takes the first available dialog not yet consumed. An empty list drops the
                    // card.
                    props.put("data", dialogs.remove(0));
                    promoCards.add(new PromoCard(PromoCard.Type.ACTION_DIALOG, props));
                }
            } else if ("ad".equals(card.type)) {
                // showAds also writes the ads flag to preferences, so each ad card refreshes that
                // stored value.
                boolean showAd = showAds() && mAdsHandler != null
                        && mAdsHandler.isAdsActivated();
                if (adCardsLeft > 0 && showAd && !TextUtils.isEmpty(card.adUnit)) {
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("ad_unit", card.adUnit);
                    promoCards.add(new PromoCard(PromoCard.Type.ADVERTISEMENT, props));
                    adCardsLeft--;
                }
            }
        }
        if (PromoFilter.ALL == filter) {
            addPersonalDataHintCard(promoCards);
        }
        return promoCards;
    }

    /**
     * Returns a sparse map from raw card index to its built card. Positions that are not
     * media-items, or for which the factory returns null, have no entry, which lets callers check
     * a position with a plain get.
     */
    private SparseArray<PromoCard> createMediaItemCards(List<EntranceCard> cards) {
        MediaCardFactory cardFactory = new MediaCardFactory(mEntranceSdk,
                InstalledPackageHelper.getInstance(mContext));
        SparseArray<PromoCard> promoCards = new SparseArray<>(cards.size());
        for (int i = 0; i < cards.size(); i++) {
            EntranceCard card = cards.get(i);
            if ("media_items".equals(card.type)) {
                PromoCard promoCard = cardFactory.createMediaItemsCard(card,
                        mFeatureConfig.getShuffleListContent().isEnabled());
                if (promoCard != null) {
                    promoCards.put(i, promoCard);
                }
            }
        }
        return promoCards;
    }

    /**
     * Counts the entries in the sparse map, so only media-items cards the factory actually built
     * are counted.
     */
    private int getNrOfMediaItemCards(SparseArray<PromoCard> cards) {
        int numMediaCards = 0;
        for (int i = 0; i < cards.size(); i++) {
            PromoCard card = cards.valueAt(i);
            numMediaCards++;
        }
        return numMediaCards;
    }

    /**
     * Fills in any missing "layout", "number" and "category-layout" properties on a media card,
     * treating 0 as unset, and returns the advanced index into mLayouts. Values already set on the
     * card are kept.
     */
    private int fillInLayoutIfNecessary(PromoCard promoCard, Random random, int currLayout,
            PromoFilter filter, int nrOfMediaItemCards) {
        int layout = promoCard.getProperty("layout", 0);
        int number = promoCard.getProperty("number", 0);
        boolean overrideLayout = false;
        if (layout == 0 || overrideLayout) {
            // A lone media card, or any card under the UPDATES filter, gets layout 2 about 40% of
            // the time and layout 3 otherwise.
            if (nrOfMediaItemCards == 1 || filter == PromoFilter.UPDATES) {
                if (random.nextFloat() < 0.4f) {
                    layout = 2;
                } else {
                    layout = 3;

                }
                promoCard.setProperty("layout", layout);
            } else {

                // nextFloat is called first in every case, so the random sequence does not depend
                // on the promo image checks. The card takes the next layout in the cycle when the
                // 30% draw hits, promo images are off, or no item has a promo image; otherwise it
                // gets layout 13.
                if (random.nextFloat() < 0.3f || !showPromoImages()
                        || !hasItemWithPromoImage(promoCard)) {
                    // The modulo wraps the running index. With three layouts, the fourth card in
                    // the cycle reuses the first entry again.
                    layout = mLayouts[currLayout++ % mLayouts.length];
                    promoCard.setProperty("layout", layout);
                } else {
                    layout = 13;
                    promoCard.setProperty("layout", layout);
                }
            }
        }
        if (number == 0 || overrideLayout) {
            if (filter == PromoFilter.UPDATES) {
                number = 100;
            } else if (nrOfMediaItemCards == 1) {
                number = 100;
            } else {
                // A missing number is 100 for UPDATES or a lone card. Otherwise it follows the
                // layout: layout 3 gives 6, and any other value is reused as is, so layout 13
                // gives 13.
                number = layout == 3 ? 6 : layout;
            }
            promoCard.setProperty("number", number);
        }

        // Select category layout
        int categoryLayout = promoCard.getProperty("category-layout", 0);
        // The mock flag overrides every other rule and forces category layout 10.
        if (EntranceMock.sAlwaysShowListLayout) {
            promoCard.setProperty("category-layout", 10);
        } else if ((categoryLayout == 1123 || categoryLayout == 112
                || categoryLayout == 0 || overrideLayout)
                && number > 5
                && number < 50
                && containsAppsOrGamesItems(promoCard)) {
            if (categoryLayout == 0 || overrideLayout) {
                if (random.nextFloat() < 0.5f) {
                    categoryLayout = 112;
                } else {
                    categoryLayout = 1123;
                }
            }
            if (categoryLayout == 1123) {
                promoCard.setProperty("category-layout", 1123);
            } else if (categoryLayout == 112) {
                promoCard.setProperty("category-layout", 112);
            }
        } else if (categoryLayout == 0) {
            promoCard.setProperty("category-layout", 2);
        }

        return currLayout;
    }

    /**
     * Returns true as soon as one item on the card has a promotional image; a card with no items
     * returns false.
     */
    private static boolean hasItemWithPromoImage(PromoCard promoCard) {
        boolean hasPromoItem = false;
        List<PromoItem> itemDatas = (List<PromoItem>) promoCard.getData();
        for (int i = 0; i < itemDatas.size(); i++) {
            if (itemDatas.get(i).hasPromotionalImage()) {
                hasPromoItem = true;
                break;
            }
        }
        return hasPromoItem;
    }

    /**
     * Returns true as soon as one item is an app or game; a card with no items returns false.
     */
    private static boolean containsAppsOrGamesItems(PromoCard card) {
        boolean hasAppOrGame = false;
        List<PromoItem> itemDatas = (List<PromoItem>) card.getData();
        for (int i = 0; i < itemDatas.size(); i++) {
            if (itemDatas.get(i).isAppOrGameItem()) {
                hasAppOrGame = true;
                break;
            }
        }
        return hasAppOrGame;
    }

    /**
     * Picks one hint in priority order: drawer, then more, then dismiss, then search. The first
     * preference that is on decides the branch. So when the more hint is on but the next card has
     * three items or fewer, no hint is added at all, even if dismiss or search would apply.
     */
    private void addHintCard(List<PromoCard> cards, PromoCard nextMediaCard) {
        Map<String, Object> props = new HashMap<>();
        HintData hintData = null;
        if (EntrancePreferences.showDrawerHint()) {
            hintData = HintData.DRAWER;
        } else if (EntrancePreferences.showMoreHint()) {
            // Only show the more hint if we have more items to show
            if (nextMediaCard != null) {
                List<PromoItem> nextItems = (List<PromoItem>) nextMediaCard.getData();
                if (nextItems.size() > 3) {
                    hintData = HintData.MORE;
                }
            }
        } else if (EntrancePreferences.showDismissHint()) {
            hintData = HintData.DISMISS;
        } else if (EntrancePreferences.showSearchHint() && isSearchAvailable()) {
            hintData = HintData.SEARCH;
        }

        if (hintData != null) {
            props.put("data", hintData);
            cards.add(new PromoCard(PromoCard.Type.HINT, props));
        }
    }

    /**
     * Needs both the local preference and the server feature flag; either one being off suppresses
     * the card.
     */
    private void addPersonalDataHintCard(List<PromoCard> promoCards) {
        if (EntrancePreferences.showPersonalDataHint() && showPersonalDataHint()) {
            Map<String, Object> props = new HashMap<>();
            props.put("data", HintData.PERSONAL_DATA);
            promoCards.add(new PromoCard(PromoCard.Type.HINT, props));
        }
    }

    private void initFeatureConfig() {
        mFeatureConfig = mEntranceSdk.getFeatureConfig();
    }

    /**
     * Each SDK type id is parsed to an item type and then mapped to a content type. Several ids
     * that map to the same content type collapse into one set entry.
     */
    private void initAvailableTypes() {
        List<ItemType> availableTypes = mEntranceSdk.getAvailableTypes();
        EnumSet<PromoItem.ContentType> availableContentTypes = EnumSet
                .noneOf(PromoItem.ContentType.class);
        for (ItemType itemType : availableTypes) {
            PromoItem.ContentType contentType = PromoItem.ContentType.map(
                    PromoItem.Type.parseType(itemType.getId()));
            availableContentTypes.add(contentType);
        }
        mAvailableContentTypes = availableContentTypes;
    }

    /**
     * Get detailed item.
     *
     * @param item list item to find details on
     * @return the detailed item, or null if not available
     */
    public DetailItem getDetailItem(Item item) {
        // Returns null for a null item or when the SDK has no details for it; otherwise it wraps
        // the SDK's detailed item.
        DetailItem detailItem = null;
        if (item != null) {
            DetailedItem rawDetailItem = mEntranceSdk.getDetailedItem(item);
            if (rawDetailItem != null) {
                detailItem = new DetailItem(rawDetailItem);
            }
        }
        return detailItem;
    }

    /**
     * Search the service of the given content type.
     *
     * @param query Search words
     * @param contentType ContentType to limit search
     * @return pair of search status and hits
     */
    public Pair<SearchStatus, ArrayList<PromoCategory>> search(String query,
            PromoItem.ContentType contentType) {
        // The result list is empty, never null, for every outcome, so callers can iterate it
        // without a check.
        ArrayList<PromoCategory> promoItemsResult = new ArrayList<>();
        SearchStatus status;
        Link searchService = mSearchServices[contentType.ordinal()];
        // A content type with no cached search link reports NO_NETWORK without calling the SDK.
        if (searchService != null) {
            Pair<SearchStatus, ArrayList<ItemList>> searchResult =
                    mEntranceSdk.search(query, searchService, getServiceId(contentType));
            status = searchResult.first;
            if (status.get() == SearchStatus.StatusCode.OK) {
                ArrayList<ItemList> resultLists = searchResult.second;
                if (resultLists != null) {
                    for (int i = 0; i < resultLists.size(); i++) {
                        // No package helper is passed, so installed apps stay in the search hits.
                        // Lists without items come back null and are skipped.
                        PromoCategory promoItems = createPromoCategory(resultLists.get(i),
                                PromoFilter.ALL, null);
                        if (promoItems != null) {
                            // Overwrites the category that createPromoCategory copied from the
                            // list, so search results are labelled by the list name.
                            promoItems.setCategory(resultLists.get(i).getName());
                            promoItemsResult.add(promoItems);
                        }
                    }
                }
            }
        } else {
            status = new SearchStatus(SearchStatus.StatusCode.NO_NETWORK);
        }
        return new Pair<>(status, promoItemsResult);
    }

    /**
     * Get a list of {@link PromoItem.ContentType} that have search service.
     *
     * @return the list of {@link PromoItem.ContentType} that have search servies
     */
    public List<PromoItem.ContentType> getSearchableContentTypes() {
        // Position i corresponds to ContentType.values()[i] because the array is indexed by
        // ordinal, so the result follows the enum's declaration order.
        List<PromoItem.ContentType> result = new ArrayList<>();
        for (int i = 0; i < mSearchServices.length; i++) {
            if (mSearchServices[i] != null) {
                result.add(PromoItem.ContentType.values()[i]);
            }
        }
        return result;
    }

    /**
     * Get the recommended time of next sync.
     *
     * @return recommended sync time
     */
    public long getNextSyncTime() {
        return mEntranceSdk.getRecommendedSynchTime();
    }

    /**
     * Check if the application has finished a sync.
     *
     * @return true for finished sync, otherwise false
     */
    public boolean hasSynced() {
        // The SDK reports Long.MIN_VALUE as the last sync time until a sync has completed.
        return mEntranceSdk.getLastSyncTime() != Long.MIN_VALUE;
    }

    /**
     * Returns null for a null or empty list. Otherwise it adds every non-null category, so the
     * data can still hold zero categories if all of them are filtered out.
     */
    private PromoData createPromoData(List<ItemList> itemLists, PromoFilter filter) {
        PromoData data;
        if (itemLists != null && itemLists.size() > 0) {
            data = new PromoData(false);
            InstalledPackageHelper pkgHelper = InstalledPackageHelper.getInstance(mContext);
            for (ItemList rawCategory : itemLists) {
                PromoCategory category = createPromoCategory(rawCategory, filter, pkgHelper);
                if (category != null) {
                    data.addCategory(category);
                }
            }
        } else {
            data = null;
        }
        return data;
    }

    /**
     * Check if items of the given content type are available.
     *
     * @param contentType the content type to check
     * @return true if items of the content type are available, otherwise false
     */
    public boolean hasItemsOfType(PromoItem.ContentType contentType) {
        return mAvailableContentTypes.contains(contentType);
    }

    /**
     * Converts one SDK list into a category, or null when the list is null or has no items.
     */
    private PromoCategory createPromoCategory(ItemList rawCategory, PromoFilter filter,
            InstalledPackageHelper pkgHelper) {
        if (rawCategory == null || rawCategory.getItems() == null
                || rawCategory.getItems().size() == 0) {
            return null;
        }

        PromoCategory category = new PromoCategory(rawCategory.getName());
        category.setId(rawCategory.getId());
        category.setCategory(rawCategory.getCategory());
        category.setRegion(rawCategory.getRegion());
        category.setMixed(rawCategory.isMixedList());
        List<Item> rawItems = rawCategory.getItems();
        List<PromoItem> itemList = new ArrayList<>(rawItems.size());
        for (Item rawItem : rawItems) {
            if (rawItem == null) {
                continue;
            }
            // Update-center items are kept even without a valid image URL.
            boolean imageUrlValid = DataUtil.containsValidImageUrl(rawItem)
                || "updatecenter".equals(rawItem.getType().getService());

            // An item with a usable image is kept when it is an app update, when no package helper
            // is given, or when its package is not installed. An installed app is kept only as an
            // update. For example, a drawer list whose apps are all installed ends up empty and is
            // dropped below.
            if (imageUrlValid && ("app-update".equals(
                    rawItem.getType().getId()) || pkgHelper == null ||
                    !pkgHelper.isInstalled(rawItem.getPackageName()))) {
                PromoItem item = new PromoItem(rawItem, rawCategory.isMixedList());
                item.setCategoryId(rawCategory.getId());
                itemList.add(item);
            }
        }
        // Empty categories are dropped only for drawer filters; other filters keep them, with the
        // icon and an empty item list.
        if (!itemList.isEmpty() || !filter.isDrawerFilter()) {

            category.setImageSize(ImageSize.LARGE);
            category.setImageUrl(rawCategory.getIcon()
                    .getImageUrlSized(ImageSize.LARGE));
            category.setParallaxImage(rawCategory.getParallaxIcon());
            category.setItems(itemList);
        } else {
            category = null;
        }
        return category;
    }

    private void initSearchServices() {
        // Clearing first makes services that vanished since the last sync lose their link. Ids
        // that are not listed are ignored, and a repeated id keeps the last link seen.
        Arrays.fill(mSearchServices, null);
        List<SearchServiceInfo> searchServices = mEntranceSdk.getSearchServices();
        for (SearchServiceInfo serviceInfo : searchServices) {
            if ("music".equals(serviceInfo.getId())) {
                mSearchServices[PromoItem.ContentType.MUSIC.ordinal()] =
                        serviceInfo.getSearchLink();

            } else if ("videos".equals(serviceInfo.getId())) {
                mSearchServices[PromoItem.ContentType.MOVIES.ordinal()] =
                        serviceInfo.getSearchLink();
            } else if ("playstation".equals(serviceInfo.getId())) {
                mSearchServices[PromoItem.ContentType.PLAYSTATION.ordinal()] =
                        serviceInfo.getSearchLink();
            } else if ("apps".equals(serviceInfo.getId())) {
                mSearchServices[PromoItem.ContentType.APPS_AND_GAMES.ordinal()] =
                        serviceInfo.getSearchLink();
            } else if ("lounge".equals(serviceInfo.getId())) {
                mSearchServices[PromoItem.ContentType.XPERIENCE.ordinal()] =
                        serviceInfo.getSearchLink();
            }
        }
    }

    /**
     * Appends a "lounge" service that reuses the first service's link, then keeps at most
     * mDebugSearchServiceLimit entries. The incoming list is modified by the add. For a limit of 4
     * and three services, the list grows to four and all four are kept.
     */
    private List<SearchServiceInfo> limitSearchServices(List<SearchServiceInfo> searchServices) {
        if (searchServices.size() > 0) {
            SearchServiceInfo xperia = new SearchServiceInfo("lounge", searchServices
                    .get(0).getSearchLink());
            searchServices.add(xperia);

            // For debugging purpose, limit the number of received services
            int len = Math.min(mDebugSearchServiceLimit, searchServices.size());
            Logx.d("Search service count: " + len);
            searchServices = searchServices.subList(0, len);
        }
        return searchServices;
    }

    /**
     * Reverses the id-to-type mapping of initSearchServices; any other content type gives null.
     */
    private String getServiceId(PromoItem.ContentType contentType) {
        String serviceId = null;
        switch (contentType) {
            case APPS_AND_GAMES:
                serviceId = "apps";
                break;
            case MOVIES:
                serviceId = "videos";
                break;
            case MUSIC:
                serviceId = "music";
                break;
            case PLAYSTATION:
                serviceId = "playstation";
                break;
            case XPERIENCE:
                serviceId = "lounge";
                break;
            default:
                break;
        }
        return serviceId;
    }

    /**
     * Limit searchable service during debugging.
     */
    public void stepLimitSearchServices() {
        // Starting from 4, successive calls give 5, then -1, then 0, 1 and onward, and each call
        // shows a toast with the new state.
        mDebugSearchServiceLimit++;
        if (mDebugSearchServiceLimit > DEBUG_SEARCH_SERVICE_MAX) {
            mDebugSearchServiceLimit = -1;
        }
        if (mDebugSearchServiceLimit == -1) {
            Toast.makeText(mContext, "Default search services", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "Using " + mDebugSearchServiceLimit +
                    " search services", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Is the ads feature enabled?
     *
     * @return true for enabled, otherwise false
     */
    public boolean showAds() {
        // Missing config or ads section counts as disabled. The result is also stored in
        // preferences on every call, so the stored value follows the last check.
        boolean adsEnabled = false;
        if (mFeatureConfig != null && mFeatureConfig.getAds() != null) {
            adsEnabled = mFeatureConfig.getAds().isEnabled();
        }
        EntrancePreferences.setIsAdsAllowed(adsEnabled);
        return adsEnabled;
    }

    /**
     * Do we need to show the personal data hint?
     *
     * @return True for show hint else false
     */
    private boolean showPersonalDataHint() {
        boolean showPersonalDataHint = false;
        if (mFeatureConfig != null && mFeatureConfig.showPersonalDataHint() != null) {
            showPersonalDataHint = mFeatureConfig.showPersonalDataHint().isEnabled();
        }
        return showPersonalDataHint;
    }

    /**
     * Check if search is enabled and any search service exists.
     *
     * @return True if search is enabled and at least one search service exists
     */
    public boolean isSearchAvailable() {
        // Search counts as available only when the feature flag is on and at least one content
        // type has a link; a missing config or search section counts as off.
        boolean searchEnabled = false;
        if (mFeatureConfig != null && mFeatureConfig.getSearch() != null) {
            searchEnabled = mFeatureConfig.getSearch().isEnabled();
        }
        if (searchEnabled) {
            for (Link searchService : mSearchServices) {
                if (searchService != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Should promo images be shown.
     *
     * @return True for yes else false
     */
    public boolean showPromoImages() {
        boolean showPromoImages = false;
        if (mFeatureConfig != null && mFeatureConfig.showPromoImages() != null) {
            showPromoImages = mFeatureConfig.showPromoImages().isEnabled();
        }
        return showPromoImages;
    }

    /**
     * Get the configuration for the inactive user notifications.
     *
     * @return the configuration for the inactive user notifications
     */
    public FeatureConfig.InactiveUserNotificationConfig getInactiveUserNotificationConfig() {
        // Reloads the config first, so the result reflects the latest sync even when getCards has
        // not run since.
        initFeatureConfig();
        return (mFeatureConfig != null) ?
                mFeatureConfig.getInactiveUserNotification() : null;
    }

    /**
     * Returns the number of new unseen updates in the update center.
     *
     * @return the number of unseen updates
     */
    public int getNrOfUnseenUpdates() {
        return mEntranceSdk.getNrOfUnseenUpdates();
    }

    /**
     * Mark all new updates in the update center as old.
     */
    public void markUpdatesAsSeen() {
        mEntranceSdk.markUpdatesAsOld();
    }

    /**
     * Get the {@link PromoItem} connected to {@code id}.
     *
     * @param id the id of the app
     * @return the matching PromoItem
     */
    public PromoItem getUCItem(String id) {
        UpdateCenterItem item = mEntranceSdk.getUpdateCenterItem(id);
        // Returns null when the SDK has no update-center entry for the id.
        return item == null ? null : new PromoItem(item);
    }

    /**
     * Get the update center item matching {@code item}.
     *
     * @param item the candidate
     * @return the matching promo item, or null if none
     */
    public PromoItem getUCItem(PromoItem item) {
        // Looks the item up again by its raw id, giving a fresh update-center view; a null item or
        // raw item gives null.
        return item != null && item.getRawItem() != null ? getUCItem(item.getRawItem().getId())
                : null;
    }

    /**
     * Add a listener for number of items changes.
     *
     * @param itemListener the listener to add
     */
    public static void addNbrItemsChangeListener(Context context,
            ItemStateListener itemListener) {
        // Each call wraps the listener in a new watcher. Removal still works because watchers
        // compare equal when they wrap the same listener.
        UpdateCenterObserver ucObserver = UpdateCenterObserver.create(context);
        UpdateCenterItemWatcher itemWatcher = new UpdateCenterItemWatcher(itemListener);
        ucObserver.watchNbrItemsChanged(itemWatcher);
    }

    /**
     * Removes a listener for number of items changes.
     *
     * @param itemListener the listener to remove
     */
    public static void removeNbrItemsChangeListener(Context context,
                ItemStateListener itemListener) {
        UpdateCenterObserver ucObserver = UpdateCenterObserver.create(context);
        UpdateCenterItemWatcher itemWatcher = new UpdateCenterItemWatcher(itemListener);
        ucObserver.unWatchNbrItemsChanged(itemWatcher);
    }

    /**
     * Add an listener for state changes for a specific item
     *
     * @param item the item to listen for
     * @param itemListener the listener to add
     */
    public static void addItemStateListener(Context context, PromoItem item,
            ItemStateListener itemListener) {
        // Items that are not update-center apps are ignored, and that check is what makes the cast
        // of the raw item valid.
        if (item.isUpdateCenterApp()) {
            UpdateCenterObserver ucObserver = UpdateCenterObserver.create(context);
            UpdateCenterItemWatcher itemWatcher = new UpdateCenterItemWatcher(itemListener);
            ucObserver.watchItem((UpdateCenterItem)item.getRawItem(), itemWatcher);
        }
    }

    /**
     * Remove an listener for state changes for a specific item
     *
     * @param itemListener the listener to remove
     */
    public static void removeItemStateListener(Context context, PromoItem item,
                ItemStateListener itemListener) {
        if (item.isUpdateCenterApp()) {
            UpdateCenterObserver ucObserver = UpdateCenterObserver.create(context);
            UpdateCenterItemWatcher itemWatcher = new UpdateCenterItemWatcher(itemListener);
            ucObserver.unWatchItem((UpdateCenterItem)item.getRawItem(), itemWatcher);
        }
    }

    public static interface ItemStateListener {
        public void onItemsChanged(int nbrItems);
        public void onStateChanged(PromoItem.InstallState newState, int progress, int total);
    }

    /**
     * Adapts update-center callbacks to ItemStateListener, turning the raw int state into an
     * InstallState and passing sizes and counts on unchanged.
     */
    private static class UpdateCenterItemWatcher implements UpdateCenterObserver.ItemObserver {
        private ItemStateListener mItemStateListener;

        public UpdateCenterItemWatcher(ItemStateListener itemListener) {
            mItemStateListener = itemListener;
        }

        @Override
        public void onStateChanged(int newState, int currentSize, int totalSize) {
            mItemStateListener.onStateChanged(PromoItem.InstallState.parse(newState),
                    currentSize, totalSize);
        }

        @Override
        public void onNbrItemsChanged(int nbrUninstalledItems) {
            mItemStateListener.onItemsChanged(nbrUninstalledItems);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result +
                    ((mItemStateListener == null) ? 0 : mItemStateListener.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            UpdateCenterItemWatcher other = (UpdateCenterItemWatcher) obj;
            if (mItemStateListener == null) {
                if (other.mItemStateListener != null)
                    return false;
            } else if (!mItemStateListener.equals(other.mItemStateListener))
                return false;
            return true;
        }

    }

    /**
     * Get all action dialogs that should be shown
     *
     * @return all action dialogs that should be shown
     */
    public List<ActionDialogData> getActiveActionDialogs() {
        // Dialogs whose ids appear in the consumed list are left out. A null consumed list leaves
        // every dialog active, and a null dialog list gives an empty result.
        List<ActionDialogData> dialogsData = mEntranceSdk.getAvailableActionDialogs();
        List<Integer> shownDialogIds = mEntranceSdk.getConsumedActionDialogs();
        List<ActionDialogData> activeActionDialogs = new ArrayList<>();
        if (dialogsData != null) {
            for (ActionDialogData dialog : dialogsData) {
                if (shownDialogIds == null || !shownDialogIds.contains(dialog.getId())) {
                    activeActionDialogs.add(dialog);
                }
            }
        }
        return activeActionDialogs;
    }

    /**
     * Register an action dialog as consumed
     * @param actionDialog The action dialog that has been consumed
     */
    public void consumeActionDialog(ActionDialogData actionDialog) {
        // Appends the id and then drops ids from the front until at most
        // MAX_STORED_ACTION_DIALOG_IDS remain, so when the list reaches 101 ids the oldest one is
        // removed. The whole list is then written back to the SDK.
        List<Integer> consumedDialogIds = mEntranceSdk.getConsumedActionDialogs();
        if (consumedDialogIds == null) {
            consumedDialogIds = new ArrayList<>();
        }
        consumedDialogIds.add(actionDialog.getId());
        while (consumedDialogIds.size() > MAX_STORED_ACTION_DIALOG_IDS) {
            consumedDialogIds.remove(0);
        }
        mEntranceSdk.setConsumedActionDialogs(consumedDialogIds);
    }

    /**
     * Builds two fixed two-choice questions with ids 0 and 1 on each call; nothing here depends on
     * the SDK or on stored state.
     */
    public List<Question> getActiveQuestions() {
        List<Question> activeQuestions = new ArrayList<>();
        activeQuestions.add(TwoChoicesQuestion.createDummy(0,
                                                           "DUMMY_QUESTION_0",
                                                           "Getting to know you",
                                                           "Do you like to watch romantic movies?",
                                                           "No",
                                                           "Yes",
                                                           "No romance for you then!",
                                                           "We'll look for more romantic movies for you!"));
        activeQuestions.add(TwoChoicesQuestion.createDummy(1,
                                                           "DUMMY_QUESTION_1",
                                                           "Getting to know you",
                                                           "Do you want to get notifications when new content arrives?",
                                                           "No",
                                                           "Yes",
                                                           "We won't spam you with notifications!",
                                                           "We'll let you know when something new arrives!"));
        return activeQuestions;
    }

    public void consumeQuestion(Question question) {
    }
}
