/*
 * Turns a server-defined EntranceCard into a MEDIA_ITEMS PromoCard for display. The card's list
 * ids are resolved through the SDK, and items are taken from the lists in round-robin order up to
 * a cap. Items are then filtered by image and install state and may be shuffled. Each item is
 * tagged with the card id, and the items are packed into a property map with the title, logo, ad
 * unit, target filter and layout codes. A card with no usable items yields null instead of an
 * empty card.
 */
package com.velnenor.entrance.data;

import com.velnenor.entrance.sdk.EntranceSdk;
import com.velnenor.entrance.sdk.data.DataUtil;
import com.velnenor.entrance.sdk.data.EntranceCard;
import com.velnenor.entrance.sdk.data.Item;
import com.velnenor.entrance.sdk.data.ItemList;
import com.velnenor.entrance.sdk.internal.model.ListId;
import com.velnenor.entrance.utils.EntranceUiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MediaCardFactory {

    /**
     * Resolves list ids to item lists.
     */
    private EntranceSdk mSdk;
    /**
     * Used to drop items whose package is already installed on the device.
     */
    private InstalledPackageHelper mPkgHelper;

    public MediaCardFactory(EntranceSdk sdk, InstalledPackageHelper pkgHelper) {
        mSdk = sdk;
        mPkgHelper = pkgHelper;
    }

    /**
     * Returns null when no item survives filtering, so callers must handle a missing card.
     * Shuffling happens only when the caller allows it and the card also asks for it.
     */
    public PromoCard createMediaItemsCard(EntranceCard card, boolean shufflePossible) {
        Map<String, Object> props = new HashMap<String, Object>();

        List<ItemList> lists = getItemLists(card);
        // A maxCount of zero means no limit was given, so the card falls back to 100 items.
        int maxItems = card.maxCount == 0 ? 100 : card.maxCount;
        List<PromoItem> promoItems = getPromoItems(lists, maxItems, card.showMediaType,
                shufflePossible && card.shuffle);

        PromoCard result;
        if (promoItems.isEmpty()) {
            result = null;
        } else {
            // Each item gets the card id as its category and the same subtitle flag that was
            // passed to getPromoItems.
            for (PromoItem item : promoItems) {
                item.setCategoryId(card.id);
                item.setUseTypeAsSubtitle(card.showMediaType);
            }

            props.put(PromoCard.KEY_ID, card.id);
            props.put(PromoCard.KEY_DATA, promoItems);
            if (card.adUnit != null) {
                props.put(PromoCard.KEY_AD_UNIT, card.adUnit);
            }
            if (card.targetFilterId != null) {
                props.put(PromoCard.KEY_TARGET_FILTER,
                        PromoFilter.fromServerFilter(card.targetFilterId));
            }

            // The list-derived title and logo are put first, so that a non-null card name or
            // publisher logo put below overwrites them under the same keys.
            setNameAndPublisherLogoFromLists(props, lists);
            if (card.name != null) {
                props.put(PromoCard.KEY_TITLE, card.name);
            }
            if (card.publisherLogo != null) {
                props.put(PromoCard.KEY_TITLE_LOGO,
                        card.publisherLogo.getImageUrlSized(300));
            }

            if (card.layout != null) {
                // A layout with no style is treated as columns. A style other than list or columns
                // adds no layout keys at all.
                String layout =
                        card.layout.style == null ? "columns" : card.layout.style;

                if ("list".equals(layout)) {
                    props.put(PromoCard.KEY_LAYOUT, 10);
                } else if ("columns".equals(layout)) {
                    props.put(PromoCard.KEY_LAYOUT, card.layout.columns);
                    // The element count falls back to the column count when elements is zero. For
                    // example, columns 3 and elements 0 gives 3 elements.
                    props.put(PromoCard.KEY_NBR_ELEMENTS,
                            card.layout.elements == 0 ? card.layout.columns : card.layout.elements);
                }
            }

            if (card.fullLayout != null) {
                // Each recognised style maps to a fixed integer code, and columns maps to its
                // column count. An unknown style leaves KEY_CATEGORY_LAYOUT unset.
                String layout =
                        card.fullLayout.style == null ? "columns" : card.fullLayout.style;

                if ("list".equals(layout)) {
                    props.put(PromoCard.KEY_CATEGORY_LAYOUT, 10);
                } else if ("columns".equals(layout)) {
                    props.put(PromoCard.KEY_CATEGORY_LAYOUT, card.fullLayout.columns);
                } else if ("two plus three".equals(layout)) {
                    props.put(PromoCard.KEY_CATEGORY_LAYOUT, 23);
                } else if ("three plus two".equals(layout)) {
                    props.put(PromoCard.KEY_CATEGORY_LAYOUT, 32);
                }
            }

            result = new PromoCard(PromoCard.Type.MEDIA_ITEMS, props);
        }
        return result;
    }

    /**
     * Takes the title, and the logo if there is one, from the first list that has a name and at
     * least one item. Later lists are ignored even when that first match has no logo.
     */
    private void setNameAndPublisherLogoFromLists(Map<String, Object> props, List<ItemList> lists) {
        for (ItemList list : lists) {
            if (list.getName() != null &&
                    list.getItems() != null && list.getItems().size() > 0) {
                props.put(PromoCard.KEY_TITLE, list.getName());
                if (list.getPublisherLogo() != null) {
                    props.put(PromoCard.KEY_TITLE_LOGO,
                            list.getPublisherLogo().getImageUrlSized(300));
                }
                break;
            }
        }
    }

    /**
     * Lists the SDK does not return, or whose item list is null, are skipped, which lets
     * getPromoItems read getItems() without null checks. A null card.lists gives an empty result.
     */
    private List<ItemList> getItemLists(EntranceCard card) {
        List<ItemList> lists = new ArrayList<ItemList>();
        if (card.lists != null) {
            for (ListId id : card.lists) {
                ItemList list = mSdk.getItemList(id);
                if (list != null && list.getItems() != null) {
                    lists.add(list);
                }
            }
        }
        return lists;
    }

    /**
     * Interleaves the lists by position: index 0 of every list, then index 1, and so on, until
     * maxItems items are collected or no list has an element at the current index. For lists
     * A=[a0,a1,a2] and B=[b0] with maxItems 3, the result is a0, b0, a1. An item rejected by
     * shouldBeIncluded still uses up its position, so that round simply yields one item fewer.
     */
    private List<PromoItem> getPromoItems(List<ItemList> lists, int maxItems, boolean showMediaType,
            boolean shufflePossible) {
        List<PromoItem> items = new ArrayList<PromoItem>(maxItems);

        boolean anyLeft = true;

        for (int itemIndex = 0; items.size() <= maxItems && anyLeft; ++itemIndex) {
            // Reset at the start of each round. It stays false only when no list has an element at
            // itemIndex, which ends the outer loop.
            anyLeft = false;
            for (int i = 0; i < lists.size() && items.size() < maxItems; ++i) {
                List<Item> listItems = lists.get(i).getItems();

                if (itemIndex < listItems.size()) {
                    anyLeft = true;
                    Item item = listItems.get(itemIndex);
                    if (shouldBeIncluded(item)) {
                        PromoItem promoItem = new PromoItem(item, showMediaType);
                        items.add(promoItem);
                    }
                }
            }
        }
        if (shufflePossible) {
            // With a fixed seed, the same number of items is always shuffled into the same
            // permutation on every call.
            Collections.shuffle(items, new Random(EntranceUiUtils.RANDOM_SEED));
        }
        return items;
    }

    /**
     * Items whose type's service is updatecenter are always kept. Any other item is kept only if
     * it has a valid image URL and its package is not installed.
     */
    private boolean shouldBeIncluded(Item item) {
        boolean include = true;
        if (!"updatecenter".equals(item.getType().getService())) {
            if (!DataUtil.containsValidImageUrl(item)) {
                include = false;
            } else if (mPkgHelper.isInstalled(item.getPackageName())) {
                include = false;
            }
        }
        return include;
    }

}
