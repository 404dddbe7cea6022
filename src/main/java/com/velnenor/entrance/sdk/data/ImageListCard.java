package com.velnenor.entrance.sdk.data;

import java.util.Collections;
import java.util.List;

/**
 * Base card used by other subclasses to represent a list of Images.
 *
 * Use {@link AppScreenshotsCard} if you want to add images for an app or other package.
 *
 */
public class ImageListCard extends Card {

    /**
     * Empty by default for the no-arg constructor. The public constructor stores the caller's list
     * as is, without copying.
     */
    List<ImageReference> items = Collections.emptyList();

    /**
     * Leaves the Card name unset: an empty name with no resource id.
     */
    ImageListCard() {
    }

    /**
     * Constructor.
     * Creates a card that contains an arbitrary number of images.
     *
     * @param items
     *            A list of ImageReferences to load and show.
     */
    public ImageListCard(List<ImageReference> items) {
        this.items = items;
    }

    public List<ImageReference> getImages() {
        return this.items;
    }

}
