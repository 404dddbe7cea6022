/*
 * Plain public-field model of one card's JSON description, mapped by Gson, with SerializedName
 * covering the snake_case keys. The nested Layout describes both the normal layout and the
 * optional full layout.
 */
package com.velnenor.entrance.sdk.data;

import com.google.gson.annotations.SerializedName;
import com.velnenor.entrance.sdk.internal.model.ListId;

import java.util.List;

public class EntranceCard {

    public String id;

    public ParallaxIcon image;

    public List<ListId> lists;

    @SerializedName("publisher_logo")
    public ImageReference publisherLogo;

    @SerializedName("max_count")
    public int maxCount;

    public String name;

    public String type;

    public int version;

    @SerializedName("full_layout")
    public Layout fullLayout;

    public Layout layout;

    /**
     * Stays true when the JSON has no shuffle key.
     */
    public boolean shuffle = true;

    @SerializedName("target_filter_id")
    public String targetFilterId;

    @SerializedName("ad_unit")
    public String adUnit;

    @SerializedName("show_media_type")
    public boolean showMediaType;

    public static class Layout {
        public int elements;
        public int columns;
        /**
         * The default equals Constants.CardStyle.COLUMNS and applies when the JSON gives no style.
         */
        public String style = "columns";
    }

}
