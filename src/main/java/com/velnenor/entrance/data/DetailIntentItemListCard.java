/*
 * Turns an item-list card into a list of IntentItem wrappers, each taking its intent and action
 * from one named action on the raw item. The static create looks only at the first item to choose
 * the variant: a play action wins, then a details link, then a trailer action. getIntentItemList
 * then wraps every non-null raw item through the chosen variant's createItem, without checking
 * whether the later items carry the same action.
 */
package com.velnenor.entrance.data;

import android.content.Intent;

import com.velnenor.entrance.sdk.data.Action;
import com.velnenor.entrance.sdk.data.Card;
import com.velnenor.entrance.sdk.data.DataUtil;
import com.velnenor.entrance.sdk.data.Item;
import com.velnenor.entrance.sdk.data.ItemListCard;
import com.velnenor.entrance.sdk.data.Link;
import com.velnenor.entrance.storage.ImageSize;

import java.util.ArrayList;
import java.util.List;

public abstract class DetailIntentItemListCard extends DetailCard {

    protected DetailIntentItemListCard(Card rawCard) {
        super(rawCard);
    }

    /**
     * Expects a non-null item list, since its size is read directly. Null entries are skipped, so
     * the result can be shorter than the raw list.
     */
    public List<IntentItem> getIntentItemList() {
        List<Item> rawItems = ((ItemListCard)mRawCard).getItems();
        List<IntentItem> items = new ArrayList<>(rawItems.size());

        for (Item ref : rawItems) {
            if (ref != null) {
                items.add(createItem(ref));
            }
        }
        return items;
    }

    protected abstract IntentItem createItem(Item item);

    /**
     * Returns null when the item list is null or empty, or when the first item has none of the
     * three markers. Example: a first item with both a play and a trailer action yields a
     * PlayIntentItemCard, because play is checked first.
     */
    static DetailIntentItemListCard create(ItemListCard itemListCard) {
        DetailIntentItemListCard itemsCard = null;
        List<Item> items = itemListCard.getItems();

        if (items != null && items.size() > 0) {
            Item firstItem = items.get(0);
            if (firstItem.getAction("play") != null) {
                itemsCard = new PlayIntentItemCard(itemListCard);

            } else if (firstItem.getDetailsLink() != null) {
                itemsCard = new ImageLinksCard(itemListCard);
            } else if (firstItem.getAction("trailer") != null) {
                itemsCard = new TrailerItemListCard(itemListCard);
            }
        }

        return itemsCard;
    }

    public static class ImageLinksCard extends DetailIntentItemListCard {

        private ImageLinksCard(Card rawCard) {
            super(rawCard);
        }

        @Override
        protected ImageLinkItem createItem(Item item) {
            return new ImageLinkItem(item);
        }

        private static class ImageLinkItem extends IntentItem {

            protected ImageLinkItem(Item item) {
                super(item);
            }

            @Override
            public Intent getIntent() {
                // The get action is resolved with the link-based lookup, whereas the play and
                // trailer variants use getIntentAction.
                return DataUtil.getLinkActionIntent(mRawItem.getActions(), "get");
            }

            @Override
            public Action getAction() {
                return mRawItem.getAction("get");
            }
        }
    }

    public static class PlayIntentItemCard extends DetailIntentItemListCard {

        protected PlayIntentItemCard(Card rawCard) {
            super(rawCard);
        }

        @Override
        protected PlayIntentItem createItem(Item item) {
            return new PlayIntentItem(item);
        }

        private static class PlayIntentItem extends IntentItem {

            protected PlayIntentItem(Item item) {
                super(item);
            }

            @Override
            public Intent getIntent() {
                // Returns null when there is no raw item; the other variants call through without
                // this check.
                return mRawItem != null ? DataUtil.getIntentAction(mRawItem.getActions(), "play") : null;
            }

            @Override
            public Action getAction() {
                return mRawItem.getAction("play");
            }
        }
    }

    public static class TrailerItemListCard extends DetailIntentItemListCard {

        private TrailerItemListCard(Card rawCard) {
            super(rawCard);
        }

        @Override
        protected TrailerItem createItem(Item item) {
            return new TrailerItem(item);
        }

        private static class TrailerItem extends IntentItem {

            protected TrailerItem(Item item) {
                super(item);
            }

            @Override
            public Intent getIntent() {
                return DataUtil.getIntentAction(mRawItem.getActions(), "trailer");
            }

            @Override
            public Action getAction() {
                return mRawItem.getAction("trailer");
            }
        }
    }

    public static abstract class IntentItem {
        protected final Item mRawItem;

        protected IntentItem(Item item) {
            mRawItem = item;
        }

        /**
         * Builds a new PromoItem on every call, wrapping the same raw item.
         */
        public PromoItem getPromoItem() {
            return new PromoItem(mRawItem);
        }

        public abstract Action getAction();

        public abstract Intent getIntent();

        /**
         * Null when the item has no icon; otherwise the icon URL at medium size.
         */
        public String getImageUrl() {
            String url = null;
            if (mRawItem.getIcon() != null) {
                url = mRawItem.getIcon().getImageUrlSized(ImageSize.MEDIUM);
            }
            return url;
        }

        public String getName() {
            return mRawItem.getName();
        }

        /**
         * Reads the on_view_recommendation_feedback_url entry from the log values of the item's
         * detail action; null when that action or its log values are missing.
         */
        public String getRecommendationCallbackUrl() {
            Action onViewAction = mRawItem.getAction("detail");
            return (onViewAction != null && onViewAction.getLogValues() != null) ? (String) onViewAction.getLogValues().get("on_view_recommendation_feedback_url") : null;
        }

        public Link getDetailLink() {
            return mRawItem.getDetailsLink();
        }
    }
}
