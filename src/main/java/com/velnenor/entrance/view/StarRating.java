/*
 * Turns a numeric rating into a row of five star images, each full, half or empty. The PromoItem
 * constructor creates the stars and makes the component visible only when the rating passes its
 * validity check; the float constructor always does both. getStars does the rounding, init adds
 * one image per slot, and layoutStars later sizes and spaces those children. All star images share
 * one static Paint.
 */
package com.velnenor.entrance.view;

import android.graphics.Paint;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.PromoItem;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.Layouter;

public class StarRating extends Component {

    public static enum StarType {
        FULL,
        HALF,
        EMPTY
    }

    private static final int MAX_STAR_RATING = 5;
    private static final int MIN_NBR_OF_VOTES = 10;
    private static final int NO_RATING = -1;

    protected final float mRating;
    protected final int mNbrOfVotes;
    protected boolean mHasValidRating;
    protected final boolean mHasValidVote;

    public StarRating(Scene scene, PromoItem item) {
        super(scene);

        mRating = item.getRatingScore();
        mNbrOfVotes = item.getRatingVotes();
        boolean isAppOrGameItem = item.isAppOrGameItem();

        // A rating counts only if it is neither -1 nor 0, and the item is either an app or game or
        // has at least 10 votes; otherwise no stars are created and the component stays invisible.
        if (mRating != NO_RATING && mRating != 0 && (isAppOrGameItem || mNbrOfVotes >= MIN_NBR_OF_VOTES)) {
            mHasValidRating = true;
            init();
        }
        // True only for items that passed the rating check without being apps or games.
        mHasValidVote = mHasValidRating && !isAppOrGameItem;

        setVisible(mHasValidRating);
    }

    public StarRating(Scene scene, float rating) {
        super(scene);
        mHasValidRating = true;
        mHasValidVote = false;

        mRating = rating;
        mNbrOfVotes = 0;
        setVisible(true);
        init();
    }

    public boolean hasValidRating() {
        return mHasValidRating;
    }

    public boolean hasValidVote() {
        return mHasValidVote;
    }

    public float getRating() {
        return mRating;
    }

    public int getNbrOfVotes() {
        return mNbrOfVotes;
    }

    protected void init() {
        StarType[] stars = getStars(mRating);

        for (int i = 0; i < MAX_STAR_RATING; i++) {
            int image;
            if (stars[i] == StarType.FULL) {
                image = R.drawable.rating_full;
            } else if (stars[i] == StarType.HALF) {
                image = R.drawable.rating_half;
            } else {
                image = R.drawable.rating_empty;
            }
            Image star = new SharedPaintImage(getScene(), image);
            star.cacheBitmapIfAbsent();
            addChild(star);
        }

    }

    /**
     * Rounds to the nearest half star, with thresholds that exclude their limits. 3.8 has fraction
     * 0.8, which is above 0.75, so it gives four full stars and one empty. 3.5 gives three full,
     * one half and one empty. 3.25 is not above 0.25, so it gives three full and two empty. Full
     * stars are capped at five.
     */
    public static StarType[] getStars(float rating) {
        int fullStars = (int)Math.floor(rating);
        float fraction = rating - fullStars;
        boolean halfStar = false;
        if (fraction > 0.75f) {
            fullStars++;
        } else if (fraction > 0.25f) {
            halfStar = true;
        }

        StarType[] stars = new StarType[MAX_STAR_RATING];
        for (int i = 0; i < stars.length; i++) {
            stars[i] = StarType.EMPTY;
        }

        int i;
        for (i = 0; i < fullStars && i < MAX_STAR_RATING; i++) {
            stars[i] = StarType.FULL;
        }
        if (i < MAX_STAR_RATING && halfStar) {
            stars[i++] = StarType.HALF;
        }

        return stars;
    }

    public void layoutStars(float starSize) {
        // There are no children when the PromoItem rating was rejected, so nothing is laid out.
        if (hasChildren()) {
            // Stars are spaced 15% beyond their height: starSize 20 places them at x = 0, 23, 46,
            // 69 and 92.
            float offset = starSize * 1.15f;

            for (int i = 0; i < getNbrChildren(); i++) {
                Image starItem = (Image) getChild(i);
                starItem.setSizeToFitHeight(starSize);
                starItem.setPosition(i * offset, 0);
            }

            Layouter.envelopDescendants(this);

            setPreventLayoutMirroringOnChildren(true);
        }
    }

    protected static class SharedPaintImage extends Image {

        private static Paint sPaint;

        public SharedPaintImage(Scene scene, int resId) {
            super(scene, resId);
        }

        @Override
        public void prepareForDrawing() {
            // Assigns the shared paint only when no paint is already set, creating it on first use
            // with antialiasing and bitmap filtering. The base prepareForDrawing is not called.
            if (mPaint == null) {
                if (sPaint == null) {
                    sPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                }
                setPaint(sPaint);
            }
        }
    }
}
