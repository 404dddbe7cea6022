// Stand-in for com.velnenor.picnic.CacheQuery of the maker's image library (no registry serves
// it): asks the cache what it holds under one key.
package com.velnenor.picnic;

public class CacheQuery {
    final String mKey;

    private CacheQuery(String key) {
        mKey = key;
    }

    public static class Builder {
        private String mKey;

        public Builder filterKey(String key) {
            mKey = key;
            return this;
        }

        public CacheQuery create() {
            return new CacheQuery(mKey);
        }
    }
}
