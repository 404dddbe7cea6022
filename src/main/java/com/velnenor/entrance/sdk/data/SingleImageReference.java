package com.velnenor.entrance.sdk.data;

/**
 * An {@link ImageReference} holding a single image link.
 *
 */
public class SingleImageReference extends ImageReference {

    /**
     *
     * @param href the relative or absolute URL to the image
     * @param size the size representation of the image
     */
    public SingleImageReference(String href, int size) {
        // Wraps exactly one link in a one-element array. size becomes that link's less_than bound.
        super(new ImageLink[]{new ImageLink(href, new SizeInfo(size))});
    }
}
