/*
 * Wraps a raw SDK card in a typed detail card that exposes only the content its kind needs. The
 * static create chooses the subclass by the raw card's runtime type: item lists go to
 * DetailIntentItemListCard.create, text lists become bullet lists, text cards with non-null text
 * become text bodies, and image lists become image cards. Each subclass casts the stored raw card
 * back to the type create matched, so it relies on having been built through that routing.
 */
package com.velnenor.entrance.data;

import android.content.Context;
import android.util.Log;

import com.velnenor.entrance.sdk.data.Card;
import com.velnenor.entrance.sdk.data.ImageListCard;
import com.velnenor.entrance.sdk.data.ImageReference;
import com.velnenor.entrance.sdk.data.ItemListCard;
import com.velnenor.entrance.sdk.data.TextCard;
import com.velnenor.entrance.sdk.data.TextListCard;

import java.util.ArrayList;
import java.util.List;

public abstract class DetailCard {

    private static final String TAG = DetailCard.class.getSimpleName();

    protected final Card mRawCard;

    protected DetailCard(Card rawCard) {
        mRawCard = rawCard;
    }

    public String getName(Context context) {
        return mRawCard.getName(context);
    }

    /**
     * Returns null for a null card, for an unrecognized type (logged as a warning), and when
     * DetailIntentItemListCard.create finds no matching item kind, so callers must check the
     * result.
     */
    public static DetailCard create(Card rawCard) {
        DetailCard detailCard = null;

        if (rawCard == null) {
            detailCard = null;

        } else if (rawCard instanceof ItemListCard) {
            detailCard = DetailIntentItemListCard.create((ItemListCard) rawCard);

        } else if (rawCard instanceof TextListCard) {
            detailCard = new BulletListCard(rawCard);

        } else if ((rawCard instanceof TextCard) && (((TextCard) rawCard).getText() != null)) {
            detailCard = new TextBodyCard(rawCard);

        } else if (rawCard instanceof ImageListCard) {
            detailCard  = new ImageCard(rawCard);

        } else {
            Log.w(TAG, "Card not recognized: " + rawCard);
        }
        return detailCard;
    }

    public static class TextBodyCard extends DetailCard {

        protected TextBodyCard(Card rawCard) {
            super(rawCard);
        }

        public String getTextBody() {
            return ((TextCard) mRawCard).getText();
        }
    }

    public static class BulletListCard extends DetailCard {


        protected BulletListCard(Card rawCard) {
            super(rawCard);
        }

        public List<String> getTextList() {
            return ((TextListCard) mRawCard).getStrings();
        }
    }

    public static class ImageCard extends DetailCard {

        protected ImageCard(Card rawCard) {
            super(rawCard);
        }

        /**
         * Null when there is no raw card or no image list; otherwise null references and
         * references giving no URL for this size are skipped, so the result can be shorter than
         * the image list.
         */
        public List<String> getImageUrls(int imageSize) {
            List<String> imageUrls = null;
            if (mRawCard != null) {
                ImageListCard rawImageCard = (ImageListCard) mRawCard;
                List<ImageReference> imageRefs = rawImageCard.getImages();

                if (imageRefs != null) {
                    imageUrls = new ArrayList<String>(imageRefs.size());
                    for (ImageReference ref : imageRefs) {
                        if (ref != null) {
                            String  imageUrl = ref.getImageUrlSized(imageSize);
                            if (imageUrl != null) {
                                imageUrls.add(imageUrl);
                            }
                        }
                    }
                }
            }

            return imageUrls;
        }
    }
}
