package com.velnenor.entrance.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Server configuration for various client features.
 */
public class FeatureConfig {

    /**
     * Every section starts with a default object, so the getters return non-null configs when the
     * server omits that section.
     */
    private AdsConfig ads = new AdsConfig();

    private SearchConfig search = new SearchConfig();

    @SerializedName("shuffle_list_content")
    private ShuffleListContentConfig shuffleListContent = new ShuffleListContentConfig();

    @SerializedName("show_personal_data_hint")
    private ShowPersonalDataHintConfig showPersonalDataHint =
            new ShowPersonalDataHintConfig();

    @SerializedName("show_promo_images")
    private ShowPromoImagesConfig showPromoImages = new ShowPromoImagesConfig();

    @SerializedName("inactive_user_notification")
    private InactiveUserNotificationConfig inactiveUserNotification =
            new InactiveUserNotificationConfig();

    public AdsConfig getAds() {
        return ads;
    }

    public SearchConfig getSearch() {
        return search;
    }

    public ShuffleListContentConfig getShuffleListContent() {
        return shuffleListContent;
    }

    public InactiveUserNotificationConfig getInactiveUserNotification() {
        return inactiveUserNotification;
    }

    /**
     * Returns the config object, not a boolean. Call isEnabled() on the result.
     */
    public ShowPersonalDataHintConfig showPersonalDataHint() {
        return showPersonalDataHint;
    }

    public ShowPromoImagesConfig showPromoImages() {
        return showPromoImages;
    }

    /**
     * Server configuration regarding ads.
     */
    public static class AdsConfig {

        /**
         * Defaults to disabled.
         */
        private boolean enabled = false;

        /**
         * @return true if this feature is enabled.
         */
        public boolean isEnabled() {
            return enabled;
        }

    }

    /**
     * Server configuration regarding search.
     */
    public static class SearchConfig {

        /**
         * Defaults to disabled.
         */
        private boolean enabled = false;

        // No default; null when the server provides no sort order.
        @SerializedName("sort_order")
        private String sortOrder;

        /**
         * @return true if this feature is enabled.
         */
        public boolean isEnabled() {
            return enabled;
        }

        /**
         * @return the preferred sort order of the preferred server.
         */
        public String getSortOrder() {
            return sortOrder;
        }

    }

    /**
     * Server configuration regarding content shuffling.
     */
    public static class ShuffleListContentConfig {

        /**
         * On by default, unlike ads, search and the personal-data hint.
         */
        private boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }

    }

    /**
     * Server configuration regarding inactive user notifications.
     */
    public static class InactiveUserNotificationConfig {


        @SerializedName("max_nbr_notifications")
        private int maxNbrNotifications = 0;

        private int hours;

        private int minutes;

        private int weekday;

        @SerializedName("weeks_from_now")
        private int weeksFromNow;

        public int getMaxNbrNotifications() {
            return maxNbrNotifications;
        }

        public int getHours() {
            return hours;
        }

        public int getMinutes() {
            return minutes;
        }

        public int getWeekDay() {
            return weekday;
        }

        public int getWeeksFromNow() {
            return weeksFromNow;
        }
    }

    /**
     * Server configuration regarding personal data hint.
     */
    public static class ShowPersonalDataHintConfig {

        /**
         * Defaults to disabled.
         */
        private boolean enabled = false;

        /**
         * @return true if this feature is enabled.
         */
        public boolean isEnabled() {
            return enabled;
        }

    }

    /**
     * Server configuration regarding the promo images.
     */
    public static class ShowPromoImagesConfig {

        /**
         * Enabled by default.
         */
        private boolean enabled = true;

        /**
         * @return true if this feature is enabled.
         */
        public boolean isEnabled() {
            return enabled;
        }
    }

}
