package com.velnenor.entrance.sdk.data;

import java.util.Collections;
import java.util.List;

/**
 * A link with a url and its required and optional parameters and headers.
 */
public class Link {

    /**
     * Shape of the "params" and "headers" objects: two lists of names. Either list, or the whole
     * object, may be absent.
     */
    private static class AdditionalLinkInfo {
        List<String> required;
        List<String> optional;
    }

    private String name;

    private String href;
    private String rel;

    private AdditionalLinkInfo params;
    private AdditionalLinkInfo headers;

    /**
     * Creates a new empty link.
     */
    public Link() {
    }

    /**
     * Creates a new link without a relation.
     *
     * @param url
     */
    public Link(String url) {
        this(url, null);
    }

    /**
     * Creates a new link.
     *
     * @param url
     * @param rel
     */
    public Link(String url, String rel) {
        href = url;
        this.rel = rel;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * This returns the link as a URL.
     *
     * @return the URL as String, or an empty string if not set
     */
    public String getHref() {
        // Callers never get null from here. toString, in contrast, returns the raw href, which can
        // be null.
        if (href == null) {
            return "";
        }
        return href;
    }

    /**
     * @return Returns the relation string, or null it not specified.
     */
    public String getRel() {
        return rel;
    }

    /**
     * @return A list of required parameters
     */
    public List<String> getRequiredParams() {
        // Each of these four getters falls back to an empty list when the object or its list is
        // missing.
        return (params != null && params.required != null) ? params.required : Collections.<String> emptyList();
    }

    /**
     * @return A list of optional parameters
     */
    public List<String> getOptionalParams() {
        return (params != null && params.optional != null) ? params.optional : Collections.<String> emptyList();
    }

    /**
     * @return A list of required headers
     */
    public List<String> getRequiredHeaders() {
        return (headers != null && headers.required != null) ? headers.required : Collections.<String> emptyList();
    }

    /**
     * @return A list of optional headers
     */
    public List<String> getOptionalHeaders() {
        return (headers != null && headers.optional != null) ? headers.optional : Collections.<String> emptyList();
    }


    @Override
    public int hashCode() {
        // Only href takes part in hashCode and equals. Links that differ in name, rel or
        // parameters are therefore equal, and two links with a null href are equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((href == null) ? 0 : href.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }

        Link other = (Link) obj;
        if (href == null) {
            if (other.href != null) {
                return false;
            }
        } else if (!href.equals(other.href)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return href;
    }
}
