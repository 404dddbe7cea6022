package com.velnenor.entrance.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * @internal
 * Contains information about the size associated with an image.
 *
 */
public class SizeInfo {

    /**
     * The maximum size the images link and resolution refers to.
     */
    @SerializedName("less_than")
    public int lessThan;

    /**
     * Package-private no-arg constructor. lessThan stays 0 until it is set.
     */
    SizeInfo() {
        // Intentional blank
    }

    /**
     * Creates a new SizeInfo instance.
     *
     * @param size The size in pixels
     */
    public SizeInfo(int size) {
        // Stored unchanged as the upper bound. For example, size 480 gives lessThan 480.
        lessThan = size;
    }

    /**
     * Get the size.
     *
     * @return The actual size, in pixels
     */
    public int getLessThan() {
        return lessThan;
    }
}
