package com.velnenor.entrance.sdk.data;

/**
 * Mutable holder. set changes the status in place, so every reference to the same instance sees
 * the new code.
 */
public class SearchStatus {
        // Status values when getting search result.
        public enum StatusCode {
                // All services respond with contents.
                OK,
                // All services respond but there is nothing to display.
                NO_RESULT,
                // At least one service returned server error.
                SERVER_ERROR,
                // Device is not in network.
                NO_NETWORK
        }

        private StatusCode mStatus;

        public SearchStatus(StatusCode status) {
            mStatus = status;
        }
        public void set(StatusCode status) {
            mStatus = status;
        }

        public StatusCode get() {
            return mStatus;
        }
}
