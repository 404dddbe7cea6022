package com.velnenor.entrance.sdk.data;

import android.text.TextUtils;

public class ImageReference {
    private ImageLink[] links;

    public ImageReference() {

    }

    /**
     * Construct an image reference with an url and a max resolution.
     * @param imageUrl The image url.
     * @param size the maximum resolution for the image.
     */
    public ImageReference(String imageUrl, int size) {
        // The single link has no rel, so getUrlByRel returns null for references built this way.
        this(new ImageLink[] {
                new ImageLink(imageUrl, new SizeInfo(size))
        });
    }

    /**
     * The array is stored without copying. getLinks exposes the same array.
     */
    public ImageReference(final ImageLink[] links) {
        super();
        this.links = links;
    }

    public ImageLink[] getLinks() {
        return links;
    }

    /**
     * Returns the url whose size best matches the requested size, preferring the smallest one
     * that is large enough.
     *
     * @param requestedSize desired pixel size of an image rendered with smallest axis.
     * @return the best matching url to request.
     */
    public String getImageUrlSized(int requestedSize) {
        String url = null;
        // A null or empty array, or a null first link, gives null.
        if (links != null && links.length > 0 && links[0] != null) {
            ImageLink tempLink = links[0];
            // A missing SizeInfo counts as size 0, which is too small for any positive request.
            int bestSize = tempLink.getSize() == null ? 0 : tempLink.getSize().getLessThan();

            // Sizes [128, 512, 256] requesting 200 pick 256, the smallest that is large enough.
            // Requesting 1000 picks 512, the largest available.
            for (int i = 1; i < links.length; ++i) {
                ImageLink link = links[i];
                if (link == null) {
                    continue;
                }
                int size = link.getSize() == null ? 0 : link.getSize().getLessThan();
                if (size >= requestedSize) { // Don't use if larger than requested, unless there
                                             // isn't something "just large enough".
                    if (size < bestSize || bestSize < requestedSize) {
                        tempLink = link;
                        bestSize = size;
                    }
                } else { // Always use if smaller than the requested size if larger than the current
                         // best candidate.
                    if (size > bestSize && bestSize < requestedSize) {
                        tempLink = link;
                        bestSize = size;
                    }
                }
            }
            url = tempLink.getHref();
        }
        return url;
    }

    /**
     * Utility method to check if we have any image urls or not.
     * @return true if there currently are no image urls available.
     */
    public boolean isEmpty() {
        // Null entries count as present here. containsValidImageUrl is the stricter check: an
        // array of only nulls is neither empty nor valid.
        return links == null || links.length == 0;
    }


    /**
     * Checks if this reference has any valid image url.
     *
     * @return true if the reference has any valid image url.
     */
    public boolean containsValidImageUrl() {
        boolean valid = false;
        if (links == null || links.length == 0) {
            valid = false;
        } else {
            for (ImageLink imageLink : links) {
                if (imageLink != null && !TextUtils.isEmpty(imageLink.getHref())) {
                    valid = true;
                    break;
                }
            }
        }
        return valid;
    }

    public String getUrlByRel(String rel) {
        String imageUrl = null;
        if (rel != null && links != null) {
            // The first link with an equal rel wins, and the comparison is case-sensitive.
            for (ImageLink link : links) {
                if (link != null && rel.equals(link.getRel())) {
                    imageUrl = link.getHref();
                    break;
                }
            }
        }
        return imageUrl;
    }

    public static class ImageLink {
        private String rel;
        private String href;
        private SizeInfo size;

        ImageLink() {
        }

        public ImageLink(String href, SizeInfo size) {
            this.href = href;
            this.size = size;
        }

        public String getHref() {
            return href;
        }

        public SizeInfo getSize() {
            return size;
        }

        public String getRel() {
            return rel;
        }
    }
}
