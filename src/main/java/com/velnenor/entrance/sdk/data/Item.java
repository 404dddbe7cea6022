package com.velnenor.entrance.sdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Describes an item in a list. For example this item can represent eBooks,
 * music, movies or games
 */
public class Item {
    /**
     * Gson fills these fields by their JSON key names. Several values can arrive under two keys
     * (name/track_name, genre/genre_name, artist/artist_name), and the getters choose between
     * them.
     */
    private String id;
    private ItemType type;
    private String label;
    private String vendor;
    private String provider;
    private String name;
    @SerializedName("bundle_id")
    private String packageName;
    private String release_name;
    private String artist_name;
    private String track_name;
    /**
     * Lists start out empty, so a missing key gives an empty list rather than null.
     */
    private List<Action> actions = Collections.emptyList();
    private ImageReference icon;
    @SerializedName("promotional_image")
    private ImageReference promotionalImage;
    private Rating rating;
    private String genre;
    private String genre_name;
    @SerializedName("release_year")
    private String releaseYear;
    private String artist;
    private boolean explicit;
    private String reason;
    private String studio;
    @SerializedName("release_date")
    private String releaseDate;
    @SerializedName("age_limit")
    private int ageLimit;
    @SerializedName("content_rating")
    private ContentRating contentRating;
    private String price;
    private List<String> platform = Collections.emptyList();
    private String subtitle;
    @SerializedName("series_name")
    private String seriesName;
    @SerializedName("season_number")
    private String seasonNumber;
    @SerializedName("season_name")
    private String seasonName;
    @SerializedName("episode_number")
    private String episodeNumber;

    @SerializedName("publisher-logo")
    private ImageReference publisherLogo;
    private List<Card> cards = Collections.emptyList();

    public static class ContentRating {
        private String url;
        private String rating_system;

        public String getUrl() {
            return url;
        }

        public String getRatingSystem() {
            return rating_system;
        }
    }

    /**
     * Creates a new instance.
     */
    public Item() {
    }

    /**
     * Creates a new item.
     *
     * @param id
     * @param type
     * @param name
     * @param reason
     */
    public Item(String id, ItemType type, String name, String reason) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.reason = reason;
    }

    public String getId() {
        return id;
    }

    public ItemType getType() {
        return type;
    }

    public String getName() {
        // Fallback order is name, track_name, release_name, then artist_name. Returns null when
        // all four are null.
        if (name != null) {
            return name;
        } else if (track_name != null) {
            return track_name;
        } else if (release_name != null) {
            return release_name;
        } else if (artist_name != null) {
            return artist_name;
        }

        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<Action> getActions() {
        return actions;
    }

    /**
     * type must not be null, since it is the receiver of equals. Returns the first match in list
     * order, or null if none matches. The lookup goes through getActions(), so a subclass override
     * of getActions is what gets searched.
     */
    public Action getAction(String type) {
        List<Action> actions = getActions();

        if (actions != null) {
            for (Action action : actions) {
                if (type.equals(action.getType())) {
                    return action;
                }
            }
        }

        return null;
    }

    public ImageReference getIcon() {
        return icon;
    }

    public ImageReference getPromotionalImage() {
        return promotionalImage;
    }

    public String getReason() {
        return reason;
    }

    public String getGenre() {
        // genre wins over genre_name when both are present.
        if (genre != null) {
            return genre;
        }

        return genre_name;
    }

    public String getStudio() {
        return studio;
    }

    public Rating getRating() {
        return rating;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public String getArtist() {
        // artist wins over artist_name when both are present.
        if (artist != null) {
            return artist;
        }

        return artist_name;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public String getLabel() {
        return label;
    }

    public String getVendor() {
        return vendor;
    }

    /**
     * @return the Link containing the details of the item, null if no detail
     * link was found
     */
    public Link getDetailsLink() {
        return DataUtil.getLinkAction(actions, "detail");
    }

    public String getProvider() {
        return provider;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getPrice() {
        return price;
    }

    public List<String> getPlatform() {
        return platform;
    }

    /**
     * @return the subtitle of the item
     */
    public String getSubTitle() {
        return subtitle;
    }

    /**
     * IMPORTANT: This is an optional parameter. Can be null.
     * @return the link to publisher logo. This may be <code>null</code>
     */
    public String getPublisherLogoUrlSimple() {
        // Both publisher logo getters return null when there is no "publisher-logo" object.
        // Otherwise they return whatever getUrlByRel gives for that rel.
        if (publisherLogo != null) {
            return publisherLogo.getUrlByRel("simple");
        }
        return null;
    }

    /**
     * IMPORTANT: This is an optional parameter. Can be null.
     * @return the link to publisher logo. This may be <code>null</code>
     */
    public String getPublisherLogoUrlDetailed() {
        if (publisherLogo != null) {
            return publisherLogo.getUrlByRel("detailed");
        }
        return null;
    }

    /**
     * @return the content rating for the item.
     */
    public ContentRating getContentRating() {
        return contentRating;
    }

    /**
     * @return the cards related to the item.
     */
    public List<Card> getCards() {
        return cards;
    }

    /**
     *
     * @return The age limit of this {@link Item}
     */
    public int getAgeLimit() {
        return ageLimit;
    }

    /**
     *
     * @return The series name of this {@link Item}
     */
    public String getSeriesName() {
        return seriesName;
    }

    /**
     *
     * @return the season number of this {@link Item}
     */
    public String getSeasonNumber() {
        return seasonNumber;
    }

    /**
     *
     * @return The season name of this {@link Item}
     */
    public String getSeasonName() {
        return seasonName;
    }

    /**
     *
     * @return The episode number of this {@link Item}
     */
    public String getEpisodeNumber() {
        return episodeNumber;
    }
}
