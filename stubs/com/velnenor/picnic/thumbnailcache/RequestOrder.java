// Stand-in for com.velnenor.picnic.thumbnailcache.RequestOrder of the maker's image library (no
// registry serves it): the order in which the image cache's workers take waiting requests.
package com.velnenor.picnic.thumbnailcache;

import com.velnenor.picnic.ImageRequest;

import java.util.Comparator;

public class RequestOrder {
    public final Comparator<RequestInfo> mComparator;

    private RequestOrder(Comparator<RequestInfo> comparator) {
        mComparator = comparator;
    }

    public static RequestOrder createPriorityQueue(Comparator<RequestInfo> comparator) {
        return new RequestOrder(comparator);
    }

    public static class RequestInfo {
        public final Object mRequestObject;
        public final long mId;
        public final ImageRequest mRequest;

        public RequestInfo(long id, ImageRequest request, Object requestObject) {
            mId = id;
            mRequest = request;
            mRequestObject = requestObject;
        }
    }
}
