package com.velnenor.entrance.sdk.data;

/**
 * Contains a set of images used when parallaxing list icons.
 *
 */
public class ParallaxIcon {
    /**
     * The set of images used in the parallax icon.
     */
    private SubImage[] links;

    /**
     * The overall size of this parallax icon.
     */
    private SizeInfo size;

    /**
     * Get the set of images used when parallaxing this icon.
     *
     * @return
     */
    public SubImage[] getImages() {
        // Backed by the JSON "links" array. Returns null when that array is absent.
        return links;
    }

    /**
     * Get information about the size of the images used in this icon.
     *
     * @return
     */
    public SizeInfo getSize() {
        return size;
    }

    /**
     * Contains information about where to position an image relative a parent offset.
     *
     */
    protected static class Offset {
        /**
         * The x offset.
         */
        int x;

        /**
         * The y offset.
         */
        int y;
    }

    /**
     * Contains information about a single image used in a parallax icon.
     *
     */
    public static class SubImage {
        /**
         * A web URL to the image.
         */
        private String href;

        /**
         * The offset to position this image at.
         */
        private Offset offset;

        /**
         * Get the web URL to the image.
         *
         * @return a web URL
         */
        public String getHref() {
            return href;
        }

        /**
         * The X offset to position the image at.
         *
         * @return the X offset if set, otherwise 0
         */
        public int getOffsetX() {
            // A missing "offset" object reads as 0 on both axes. The image then sits at (0, 0)
            // relative to its parent.
            return offset == null ? 0 : offset.x;
        }

        /**
         * The Y offset to position the image at.
         *
         * @return the Y offset if set, otherwise 0
         */
        public int getOffsetY() {
            return offset == null ? 0 : offset.y;
        }
    }
}
