package com.velnenor.entrance.sdk.data;

/**
 * Describes a rating of an {@link Item}
 */
public class Rating {

    /**
     * -1 marks that no total was given, so 0 remains a real count.
     */
    private int total = -1;
    private float score;

    /**
     *
     * @return The total (if any) of this rating
     */
    public int getTotal() {
        return total;
    }

    /**
     *
     * @return The rating of this {@link Item}
     */
    public float getScore() {
        return score;
    }
}
