/*
 * Extends PromoItem with detail data: content rating image and system, plus a list of DetailCard
 * built once from the raw item's cards in the constructor. Install state and download sizes are
 * read from the raw item only when it is an update-center detailed item; any other item reports
 * UNKNOWN and 0.
 */
package com.velnenor.entrance.data;

import com.velnenor.entrance.sdk.data.Card;
import com.velnenor.entrance.sdk.data.DetailedItem;
import com.velnenor.entrance.sdk.data.DetailedUpdateCenterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of a detailed item.
 */
public class DetailItem extends PromoItem {

    private static final boolean DEBUG = false;

    /**
     * Filled only by setCards during construction; getCards hands out this list itself, not a
     * copy.
     */
    private List<DetailCard> mDetailCards = new ArrayList<DetailCard>();
    private final DetailedItem mRawDetailItem;

    public DetailItem(DetailedItem rawItem) {
        super(rawItem);
        mRawDetailItem = rawItem;
        setCards(rawItem);
    }

    public String getContentRatingImageUrl() {
        return mRawDetailItem.getContentRating() != null ? mRawDetailItem.getContentRating().getUrl() : null;
    }

    public String getContentRatingSystem() {
        return mRawDetailItem.getContentRating() != null ? mRawDetailItem.getContentRating().getRatingSystem() : null;
    }

    /**
     * Returns the content rating image URL, the same value as getContentRatingImageUrl.
     */
    public String getContentSourceLogoUrl() {
        return getContentRatingImageUrl();
    }

    public List<DetailCard> getCards() {
        return mDetailCards;
    }

    /**
     * Keeps the raw order but skips null cards and cards DetailCard.create cannot map, so the list
     * can be shorter; a null card list leaves it empty.
     */
    private void setCards(DetailedItem rawItem) {
        List<Card> rawCards = rawItem.getCards();

        if (rawCards != null) {
            for (Card rawCard : rawCards) {
                if (rawCard != null) {
                    DetailCard detailCard = DetailCard.create(rawCard);
                    if (detailCard != null) {
                        mDetailCards.add(detailCard);
                    }
                }
            }
        }
    }

    @Override
    public InstallState getState() {
        // Parses the raw state only for update-center items.
        return (mRawItem instanceof DetailedUpdateCenterItem) ? InstallState.parse(((DetailedUpdateCenterItem) mRawItem).getState()) : InstallState.UNKNOWN;
    }

    @Override
    public int getCurrentSize() {
        // Stays 0 unless the raw item is an update-center item; getTotalSize follows the same
        // rule.
        int result = 0;

        if (mRawItem instanceof DetailedUpdateCenterItem) {
            result = ((DetailedUpdateCenterItem) mRawItem).getSumCurSize();
        }
        return result;
    }

    @Override
    public int getTotalSize() {
        int result = 0;

        if (mRawItem instanceof DetailedUpdateCenterItem) {
            result = ((DetailedUpdateCenterItem) mRawItem).getSumTotSize();
        }
        return result;
    }
}
