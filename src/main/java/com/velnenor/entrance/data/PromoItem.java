package com.velnenor.entrance.data;

import android.content.Intent;
import android.text.TextUtils;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.sdk.data.Action;
import com.velnenor.entrance.sdk.data.DataUtil;
import com.velnenor.entrance.sdk.data.DetailedUpdateCenterItem;
import com.velnenor.entrance.sdk.data.ImageReference;
import com.velnenor.entrance.sdk.data.Item;
import com.velnenor.entrance.sdk.data.Rating;
import com.velnenor.entrance.sdk.data.UpdateCenterItem;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.entrance.utils.EntranceUtils;
import com.velnenor.entrance.utils.ResourceUri;

import java.util.List;

/**
 * Holds data for the current data item.
 */
public class PromoItem {

    /**
     * Returned by getRatingScore and getRatingVotes when there is no usable rating.
     */
    public static final int NO_RATING = -1;

    /**
     * Initial value of the accent color until setAccentColor is called.
     */
    public static final int NO_ACCENT_COLOR = -1;

    public static final int COLOR_MISC = 13158600;
    public static final int COLOR_PLAYSTATION = 1003941;

    public static final int COLOR_APPS_AND_GAMES = 105661;
    public static final int COLOR_BLUE = COLOR_APPS_AND_GAMES;

    public static final int COLOR_GREY = COLOR_MISC;
    public static final int COLOR_ORANGE = 16087070;

    public static final int COLOR_BOOKS = 9356845;
    public static final int COLOR_GREEN = COLOR_BOOKS;

    public static final int COLOR_RED = 13379110;
    public static final int COLOR_MOVIES = COLOR_RED;

    public static final int COLOR_MUSIC = 12068850;
    public static final int COLOR_PURPLE = COLOR_MUSIC;

    public static final int COLOR_DARK_BLUE = COLOR_PLAYSTATION;

    public static final int COLOR_XPERIENCE = COLOR_ORANGE;

    private static final int AGE_VERIFICATION_LIMIT = 15;

    public enum ContentType {
        APPS_AND_GAMES(R.string.drawer_filter_games_apps),
        MUSIC(R.string.drawer_filter_music),
        MOVIES(R.string.drawer_filter_movies),
        PLAYSTATION(R.string.search_playstation),
        XPERIENCE(R.string.drawer_filter_xperia_lounge),
        UPDATE_APP(R.string.drawer_filter_updates),
        BOOKMARKS(R.string.drawer_filter_bookmarks),
        UNKNOWN(R.string.drawer_filter_all);

        private final int mNameId;

        ContentType(int nameId) {
            mNameId = nameId;
        }

        public int getNameId() {
            return mNameId;
        }

        /**
         * All TV types (series, season, episode) are grouped with movies. BOOKMARKS is never
         * produced here. Any type not listed, including UNKNOWN, maps to UNKNOWN.
         */
        public static ContentType map(Type promo) {
            ContentType contentType;
            switch (promo) {
                case APP:
                case GAME:
                    contentType = APPS_AND_GAMES;
                    break;
                case MOVIE:
                case SERIES:
                case SEASON:
                case EPISODE:
                    contentType = MOVIES;
                    break;
                case ALBUM:
                case SONG:
                case ARTIST:
                    contentType = MUSIC;
                    break;
                case PLAYSTATION:
                    contentType = PLAYSTATION;
                    break;
                case XPERIENCE:
                    contentType = XPERIENCE;
                    break;
                case UPDATE_APP:
                    contentType = UPDATE_APP;
                    break;
                default:
                    contentType = UNKNOWN;
                    break;
            }
            return contentType;
        }
    }

    public enum Type {
        GAME,
        APP,
        MOVIE,
        SONG,
        ARTIST,
        ALBUM,
        PLAYSTATION,
        XPERIENCE,
        UPDATE_APP,
        SERIES,
        SEASON,
        EPISODE,
        UNKNOWN;

        /**
         * Exact, case-sensitive match on the backend type id. A null or unrecognised id gives
         * UNKNOWN. The id "release" is read as ALBUM and "experience" as XPERIENCE.
         */
        public static Type parseType(String type) {
            Type returnType;
            if ("release".equals(type)) {
                returnType = Type.ALBUM;
            } else if ("app".equals(type)) {
                returnType = Type.APP;
            } else if ("artist".equals(type)) {
                returnType = Type.ARTIST;
            } else if ("game".equals(type)) {
                returnType = Type.GAME;
            } else if ("movie".equals(type)) {
                returnType = Type.MOVIE;
            } else if ("song".equals(type)) {
                returnType = Type.SONG;
            } else if ("playstation".equals(type)) {
                returnType = Type.PLAYSTATION;
            } else if ("experience".equals(type)) {
                returnType = Type.XPERIENCE;
            } else if ("app-update".equals(type)) {
                returnType = Type.UPDATE_APP;
            } else if ("series".equals(type)) {
                returnType = Type.SERIES;
            } else if ("season".equals(type)) {
                returnType = Type.SEASON;
            } else if ("episode".equals(type)) {
                returnType = Type.EPISODE;
            } else {
                returnType = Type.UNKNOWN;
            }
            return returnType;
        }
    }

    public enum InstallType {
        UPDATE, NEW_APP, UNKNOWN;

        /**
         * Only 0 and 2 are recognised. Every other value, including 1, gives UNKNOWN.
         */
        public static InstallType parse(int type) {
            InstallType installType;
            switch (type) {
                case 0:
                    installType = UPDATE;
                    break;
                case 2:
                    installType = NEW_APP;
                    break;
                default:
                    installType = UNKNOWN;
                    break;
            }
            return installType;
        }
    }

    public enum InstallState {
        NOT_INSTALLED,
        DOWNLOAD_WAITING,
        DOWNLOADING,
        INSTALLING,
        INSTALLED,
        UNKNOWN;

        /**
         * Any code not listed, including 0, reads as NOT_INSTALLED. This never returns
         * DOWNLOAD_WAITING or UNKNOWN.
         */
        public static com.velnenor.entrance.data.PromoItem.InstallState parse(int state) {
            InstallState convState;
            switch (state) {
                case 300:
                case 301:
                case 302:
                case 303:
                case 304:
                case 305:
                case 306:
                case 307:
                    convState = InstallState.DOWNLOADING;
                    break;
                case 200:
                case 600:
                case 700:
                case 900:
                    convState = InstallState.INSTALLING;
                    break;
                case 400:
                    convState = InstallState.INSTALLED;
                    break;
                case 0:
                default:
                    convState = InstallState.NOT_INSTALLED;
                    break;
            }

            return convState;
        }

        /**
         * Writes one representative raw code per state: DOWNLOADING as 300, INSTALLING as 700,
         * INSTALLED as 400. Those states come back unchanged through parse. DOWNLOAD_WAITING and
         * UNKNOWN are written as 0 and read back as NOT_INSTALLED.
         */
        public int toRawState() {
            int rawState;
            switch (this) {
                case DOWNLOADING:
                    rawState = 300;
                    break;
                case INSTALLING:
                    rawState = 700;
                    break;
                case INSTALLED:
                    rawState = 400;
                    break;
                case NOT_INSTALLED:
                case UNKNOWN:
                default:
                    rawState = 0;
                    break;
            }

            return rawState;
        }
    }

    /**
     * Never null, because the constructor rejects null. Its id alone drives equals and hashCode.
     */
    protected final Item mRawItem;

    private String mCategoryId;

    // Image resource used for out-of-the-box items.
    private int mMockImageResource = -1;

    private final ContentType mContentType;

    private boolean mOutOfTheBox;

    private boolean mUseTypeAsSubtitle;

    private Type mType;

    private int mAccentColor = NO_ACCENT_COLOR;

    /**
     * Construct a promotional item.
     *
     * @param item Backend item that represents this promotional item.
     * @param typeAsSubtitle Whether the type is used as subtitle.
     */
    public PromoItem(Item item, boolean typeAsSubtitle) {
        // Precondition: item is non-null and item.getType() returns non-null. A null item throws
        // IllegalArgumentException.
        if (item == null) {
            throw new IllegalArgumentException();
        }

        mRawItem = item;
        mUseTypeAsSubtitle = typeAsSubtitle;
        // Type and content type are derived once, here. Later changes to the raw item's type are
        // not picked up.
        mType = Type.parseType(mRawItem.getType().getId());
        mContentType = ContentType.map(mType);
    }

    /**
     * Construct a promotional item.
     *
     * @param item Backend item that represents this promotional item.
     */
    public PromoItem(Item item) {
        this(item, false);
    }

    /**
     * Specifies whether or not the item is belongs to Out Of The Box content of application drawer.
     * Out Of The Box apps have different design.
     *
     * @param outOfTheBox Whether item is from Out Of The Box
     */
    public void setOutOfTheBox(boolean outOfTheBox) {
        mOutOfTheBox = outOfTheBox;
    }

    /**
     * Gets whether the item belongs to Out Of The Box content of application drawer.
     *
     * @return Whether item is from Out OF The Box content
     */
    public boolean isOutOfTheBox() {
        return mOutOfTheBox;
    }

    /**
     * Gets the type of the item
     *
     * @return Item type
     */
    public Type getType() {
        return mType;
    }

    /**
     * Gets the content type for this item, which is used to group content within the drawer.
     *
     * @return Content type
     */
    public ContentType getContentType() {
        return mContentType;
    }

    public boolean needsAppScaling() {
        // Out-of-the-box items are never scaled, even when they are apps, games or update-center
        // apps.
        return (isAppOrGameItem() || isUpdateCenterApp()) && !isOutOfTheBox();
    }

    /**
     * Gets whether this item has a trailer or an image which can be used in parallax view
     *
     * @return True if item need parallax view, false otherwise
     */
    public boolean hasTrailerOrPromotionalImage() {
        return hasPromotionalImage() || hasTrailer();
    }

    public boolean hasTrailer() {
        // TV items map to the MOVIES group, so getPlayIntent looks for a "trailer" action for them
        // as well. No matching intent means no trailer.
        return (isMovieItem() || isPlaystationItem() || isTvShowItem())
                && getPlayIntent() != null;
    }

    public boolean hasPromotionalImage() {
        // Only app and game items count. The image is requested at size 0.
        return isAppOrGameItem() && getPromotionalImageUrl(0) != null;
    }

    public boolean isAppOrGameItem() {
        return mContentType == ContentType.APPS_AND_GAMES;
    }

    private boolean isGame() {
        return mType == Type.GAME;
    }

    public boolean isMovieItem() {
        return mType == Type.MOVIE;
    }

    public boolean isMusicItem() {
        return mContentType == ContentType.MUSIC;
    }

    public boolean isPlaystationItem() {
        return mType == Type.PLAYSTATION;
    }

    public boolean isUpdateCenterApp() {
        return mType == Type.UPDATE_APP;
    }

    public boolean isXperienceItem() {
        return mType == Type.XPERIENCE;
    }

    public boolean isUnknownItem() {
        return mType == Type.UNKNOWN;
    }

    public boolean isSeriesItem() {
        return mType == Type.SERIES;
    }

    public boolean isSeasonItem() {
        return mType == Type.SEASON;
    }

    public boolean isEpisodeItem() {
        return mType == Type.EPISODE;
    }

    public String getPackageName() {
        return mRawItem.getPackageName();
    }

    /**
     * Gets an image link/URI from the item.
     *
     * @param requestedSize The size of the image to be retrieved
     * @return Location/URI of requested image
     */
    public String getImageUrl(int requestedSize) {
        // By default, use icon always.
        String url = null;
        final ImageReference imageRef = mRawItem.getIcon();

        // An item without an icon gets the bundled application tile only if it is an update-center
        // app. Every other type gets null.
        if (imageRef != null) {
            url = imageRef.getImageUrlSized(requestedSize);
        } else if (isUpdateCenterApp()) {
            url = ResourceUri.create(R.drawable.tile_application);
        }

        return url;
    }

    /**
     * Gets a promotional image link/URI from the item. It can (and will likely) be big, so
     * using as thumbnail is discouraged. Intended for full screen use.
     *
     * @param requestedSize The size of the image to be retrieved
     * @return Location/URI of requested image, if available. Null otherwise.
     */
    public String getPromotionalImageUrl(int requestedSize) {
        final ImageReference imageRef = mRawItem.getPromotionalImage();
        String url = null;

        if (imageRef != null) {
            url = imageRef.getImageUrlSized(requestedSize);
        }

        return url;
    }

    public List<String> getParallaxImageUrls() {
        throw new UnsupportedOperationException();
    }

    public String getTitle() {
        // TV items take their title from getTvShowTitle, so a season shows its series name.
        return isTvShowItem() ? getTvShowTitle() : mRawItem.getName();
    }

    public String getGenre() {
        return mRawItem.getGenre();
    }

    public String getArtist() {
        return mRawItem.getArtist();
    }

    /**
     * Gets subtitle for this item, based on items type.
     *
     * @return Subtitle for this item
     */
    public String getSubtitle() {
        String subtitle = null;

        // When set, the type text replaces the per-type subtitle for every type, including TV
        // items.
        if (mUseTypeAsSubtitle) {
            subtitle = getPlatformAndType();
        } else {
            switch (mType) {
                case GAME:
                case APP:
                    subtitle = mRawItem.getGenre();
                    break;
                case SONG:
                case ALBUM:
                    subtitle = mRawItem.getArtist();
                    break;
                case MOVIE:
                    subtitle = getYear();
                    break;
                case SERIES:
                case SEASON:
                case EPISODE:
                    subtitle = getTvShowSubtitle();
                    break;
                case PLAYSTATION:
                    subtitle = getPlatformAndType();
                    break;
                case XPERIENCE:
                    subtitle = mRawItem.getVendor();
                    break;
                case UPDATE_APP:
                    subtitle = getPlatformAndType();
                    break;
                default:
                    subtitle = mRawItem.getSubTitle();
                    break;
            }
        }

        return subtitle;
    }

    /**
     * Gets text representation of item type
     *
     * @return item type as text
     */
    public String getPlatformAndType() {
        String result;
        // TV items reuse the TV subtitle, e.g. "Season 2", instead of the bare type name.
        if (isTvShowItem()) {
            result = getTvShowSubtitle();
        } else if (mType != Type.PLAYSTATION) {
            result = getContentTypeName();
        } else {
            // PlayStation items prefix their platforms, e.g. platforms "A, B" and type name "Game"
            // give "A, B Game". With no platforms, only the type name is returned.
            StringBuffer buffer = new StringBuffer();
            String platform = getPlatform();
            if (!TextUtils.isEmpty(platform)) {
                buffer.append(platform).append(" ");
            }
            buffer.append(getContentTypeName());
            result = buffer.toString();
        }
        return result;
    }

    public String getYear() {
        String year;
        // PlayStation items carry a full release date rather than a year. A date with no '-' gives
        // null.
        if (mType == Type.PLAYSTATION){
            final String date = mRawItem.getReleaseDate();
            year = extractYearFromDate(date);
        } else {
            year = mRawItem.getReleaseYear();

            // For other types, a value of four characters or fewer is returned as is. A longer
            // value is cut at its first '-', so "2014-05-12" gives "2014". A longer value without
            // '-' is returned unchanged.
            if (!TextUtils.isEmpty(year) && year.length() > 4) {
                int index = year.indexOf('-');

                if (index != -1) {
                    year = extractYearFromDate(year);
                }
            }
        }

        return year;
    }

    /**
     * Extracts the year from the date string.
     *
     * @param date as string, in format YYYY-MM-DD
     * @return The year if date string is properly formatted, null otherwise
     */
    private String extractYearFromDate(String date) {
        // Returns the text before the first '-' with no length check. "2014-05-12" gives "2014",
        // but "12-05-2014" gives "12".
        String year = null;
        if (!TextUtils.isEmpty(date)) {
            final int seperatorNdx  = date.indexOf('-');
            if (seperatorNdx != -1) {
                year = date.substring(0, seperatorNdx);
            }
        }
        return year;
    }

    public String getStudio() {
        String studio = null;

        if (mRawItem != null) {
            // The source field depends on type: vendor for apps and games, studio for movies,
            // provider for PlayStation. Any other type gets null.
            if (mType == Type.APP || mType == Type.GAME) {
                studio = mRawItem.getVendor();
            } else if (mType == Type.MOVIE) {
                studio = mRawItem.getStudio();
            } else if (mType == Type.PLAYSTATION) {
                studio = mRawItem.getProvider();
            }
        }

        return studio;
    }

    public String getProvider() {
        // Update-center items report their publisher in place of the provider.
        return !(mRawItem instanceof UpdateCenterItem) ? mRawItem.getProvider()
                : ((UpdateCenterItem) mRawItem).getPublisher();
    }

    public String getContentTypeName() {
        return mRawItem.getType().getName();
    }

    public String getReason() {
        return mRawItem.getReason();
    }

    public String getRecommendationCallbackUrl() {
        String callback = null;
        // Null when there is no "detail" action or it has no log values. A stored value that is
        // not a String makes the cast throw ClassCastException.
        final Action action = mRawItem.getAction("detail");
        if (action != null && action.getLogValues() != null) {
            callback = (String) action.getLogValues().get("on_view_recommendation_feedback_url");
        }

        return callback;
    }

    public Intent getPlayIntent() {
        Intent result;
        // The apps/games, PlayStation and movies groups look for a "trailer" action; TV types are
        // in the movies group. Music and every other group look for a "play" action.
        switch (mContentType) {
            case APPS_AND_GAMES:
            case PLAYSTATION:
            case MOVIES:
                result = DataUtil.getIntentAction(mRawItem.getActions(), "trailer");
                break;
            case MUSIC:
            default:
                result = DataUtil.getIntentAction(mRawItem.getActions(), "play");
                break;
        }

        return result;
    }

    public Intent getGetIntent() {
        Intent result;

        if (mRawItem == null) {
            result = null;
        } else {
            // The action name follows the type, and TV types share the movie action. Apps, games,
            // music and unknown items use "get".
            switch (mType) {
                case UPDATE_APP:
                    result = DataUtil.getIntent(mRawItem, "install-update");
                    break;
                case MOVIE:
                case SERIES:
                case SEASON:
                case EPISODE:
                    result = DataUtil.getIntent(mRawItem, "get-movie");
                    break;
                case PLAYSTATION:
                    result = DataUtil.getIntent(mRawItem, "get-game");
                    break;
                case XPERIENCE:
                    result = DataUtil.getIntent(mRawItem, "get-experience");
                    break;
                default:
                    result = DataUtil.getIntent(mRawItem, "get");
                    break;
            }
        }

        return result;
    }

    public Intent getCancelIntent() {
        return mRawItem != null ? DataUtil.getIntent(mRawItem, "cancel-update") : null;
    }

    /**
     * @param resourceId Mock resource image for one of the views in ootb.
     */
    public void setOobImageResourceId(int resourceId) {
        mMockImageResource = resourceId;
    }

    public int getOobImageResourceId() {
        return mMockImageResource;
    }

    /**
     * NO_RATING (-1) is returned as a float when the item has no rating.
     */
    public float getRatingScore() {
        float score;
        final Rating rating = getRawRating();
        if (rating != null) {
            score = rating.getScore();
        } else {
            score = NO_RATING;
        }

        return score;
    }

    /**
     * Gets the number of ratings received for item.
     *
     * @return number of ratings received.
     */
    public int getRatingVotes() {
        int votes;
        final Rating rating = getRawRating();

        // A negative vote total is reported as NO_RATING, the same as a missing rating.
        if (rating == null || rating.getTotal() < 0) {
            votes = NO_RATING;
        } else {
            votes = rating.getTotal();
        }

        return votes;
    }

    /**
     * Get the rating object.
     *
     * @return The item rating.
     */
    private Rating getRawRating() {
        final Rating rating;
        if (mRawItem == null) {
            rating = null;
        } else {
            rating = mRawItem.getRating();
        }

        return rating;
    }

    /**
     * Get color for the content type.
     *
     * @return A color int as from the PromoItem COLOR_ constants for the
     *         content type.
     */
    public int getContentTypeColor() {
        int color;
        // Update-center apps share the apps-and-games color. BOOKMARKS, UNKNOWN and anything
        // unlisted use the misc color.
        switch (mContentType) {
            case PLAYSTATION:
                color = COLOR_PLAYSTATION;
                break;
            case MOVIES:
                color = COLOR_MOVIES;
                break;
            case MUSIC:
                color = COLOR_MUSIC;
                break;
            case APPS_AND_GAMES:
            case UPDATE_APP:
                color = COLOR_APPS_AND_GAMES;
                break;
            case XPERIENCE:
                color = COLOR_XPERIENCE;
                break;

            case UNKNOWN:
            case BOOKMARKS:
            default:
                color = COLOR_MISC;
                break;
        }
        return color;
    }

    /**
     * Gets the raw item associated with this promotional item.
     *
     * @return Raw associated item
     */
    public Item getRawItem() {
        return mRawItem;
    }

    /**
     * Saves the category id. To be used for debugging/ bookkeeping purposes.
     *
     * @param catId The category id.
     */
    public void setCategoryId(String catId) {
        mCategoryId = catId;
    }

    public void setUseTypeAsSubtitle(boolean value) {
        mUseTypeAsSubtitle = value;
    }

    /**
     * Returns the category id.
     *
     * @return The category id.
     */
    public String getCategoryId() {
        return mCategoryId;
    }

    public String getPrice() {
        return mRawItem.getPrice();
    }

    /**
     * Gets pretty formatted output of platform names.
     *
     * @return Comma separated platform names, null if there are none.
     */
    public String getPlatform() {
        String platformString = null;
        // Joins the platforms with ", ", e.g. ["A", "B", "C"] gives "A, B, C". A null or empty
        // list gives null.
        if (mRawItem.getPlatform() != null && !mRawItem.getPlatform().isEmpty()) {
            List<String> platforms = mRawItem.getPlatform();
            StringBuffer buffer = new StringBuffer(platforms.get(0));

            for (int i = 1; i < platforms.size(); i++) {
                buffer.append(", ");
                buffer.append(platforms.get(i));
            }
            platformString = buffer.toString();

        }
        return platformString;
    }

    /**
     * Returns the install type if available. Otherwise unknown type.
     *
     * @return The install type.
     */
    public InstallType getInstallType() {
        // Only update-center items carry an install type. Raw values go through InstallType.parse,
        // so only 0 and 2 are recognised.
        return mRawItem instanceof UpdateCenterItem ?
                InstallType.parse(((UpdateCenterItem) mRawItem).getUpdateType())
                : InstallType.UNKNOWN;
    }

    /**
     * Returns the version if available.
     *
     * @return The version.
     */
    public String getVersion() {
        String version = null;
        if (mRawItem instanceof UpdateCenterItem) {
            version = ((UpdateCenterItem) mRawItem).getVersion();
        }
        return version;
    }

    /**
     * Returns the current size if available. Otherwise 0.
     *
     * @return The current size.
     */
    public int getCurrentSize() {
        int size = 0;
        if (mRawItem instanceof UpdateCenterItem) {
            size = ((UpdateCenterItem) mRawItem).getSumCurSize();
        }
        return size;
    }

    /**
     * Returns the total size if available. Otherwise 0.
     *
     * @return The total size.
     */
    public int getTotalSize() {
        int size = 0;
        if (mRawItem instanceof UpdateCenterItem) {
            size = ((UpdateCenterItem) mRawItem).getSumTotSize();
        }
        return size;
    }

    /**
     * Returns the permissions if available otherwize null.
     *
     * @return The permissions.
     */
    public List<String> getPermissions() {
        // UpdateCenterItem is tested first, so an item that is both types takes that branch. Any
        // other item gets null.
        return mRawItem instanceof UpdateCenterItem ?
                ((UpdateCenterItem) mRawItem).getPermissions() :
                        mRawItem instanceof DetailedUpdateCenterItem ?
                        ((DetailedUpdateCenterItem) mRawItem).getPermissions() : null;
    }

    /**
     * Returns the install state if available. Otherwise unknown.
     *
     * @return The install state.
     */
    public InstallState getState() {
        // Items that are not update-center items report UNKNOWN, a value that parse itself never
        // returns.
        return mRawItem instanceof UpdateCenterItem ?
                InstallState.parse(((UpdateCenterItem) mRawItem).getState())
                : InstallState.UNKNOWN;
    }

    /**
     * Sets the install state if available.
     *
     * @param state The install state.
     */
    public void setState(InstallState state) {
        // Ignored for items that are not update-center items. Storing DOWNLOAD_WAITING or UNKNOWN
        // writes 0, which getState then reads as NOT_INSTALLED.
        if (mRawItem instanceof UpdateCenterItem) {
            ((UpdateCenterItem) mRawItem).setState(state.toRawState());
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Kept consistent with equals: both use only the raw item id. Two items with the same id
        // are equal even if their type, subtitle mode or accent color differ.
        return 629 + mRawItem.getId().hashCode();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        boolean equal;
        if (!(object instanceof PromoItem)) {
            equal = false;
        } else {
            final PromoItem promoItem = (PromoItem) object;
            equal = promoItem.mRawItem.getId().equals(mRawItem.getId());
        }

        return equal;
    }

    public String getPublisherLogoUrlDetailed() {
        return mRawItem.getPublisherLogoUrlDetailed();
    }

    public String getPublisherLogoUrlSimple() {
        return mRawItem.getPublisherLogoUrlSimple();
    }

    /**
     * Gets whether this item needs age verification in order to view store images and display
     * information related to the promo item which might be restricted due to age.
     *
     * @return true if age verification is needed in order to show information related to item.
     */
    public boolean needsAgeVerification() {
        boolean needsVerification = false;
        if (typeHasAgeLimit()) {
            // A limit at or above 15 requires verification, e.g. 15 does and 12 does not. Types
            // without an age limit never require it.
            needsVerification = mRawItem.getAgeLimit() >= AGE_VERIFICATION_LIMIT;
        }
        return needsVerification;
    }

    /**
     * Returns whether item has an age limit to it or not. True if it does, false otherwise.
     */
    private boolean typeHasAgeLimit() {
        return isPlaystationItem() || isMovieItem() || isTvShowItem();
    }

    /**
     * @return true if this item allows explicit (for some categories) content.
     */
    public boolean showExplicitContent() {
        boolean canShow = false;

        // There are three outcomes. If no verification is needed, the result is true. If
        // verification is needed and no user age is set, the result is false. Otherwise the user's
        // age from calculateYears must reach the item's limit, e.g. limit 18 with age 17 gives
        // false.
        if (needsAgeVerification()) {
            if (EntrancePreferences.isUserAgeSet()) {
                long userAge = EntranceUtils.calculateYears(
                        EntrancePreferences.getUserAgeInMillis());
                canShow = userAge >= mRawItem.getAgeLimit();
            }
        } else {
            canShow = true;
        }
        return canShow;
    }

    /**
     * Gets the set age limit of this promo item.
     *
     * @return integer value representing item age limit.
     */
    public int getAgeLimit() {
        return mRawItem.getAgeLimit();
    }

    public String getSeriesName() {
        // A series item is the series itself, so it uses its own name.
        if (isSeriesItem()){
            return mRawItem.getName();
        }
        return mRawItem.getSeriesName();
    }

    public String getSeasonNumber() {
        return mRawItem.getSeasonNumber();
    }

    public String getSeasonName() {
        return mRawItem.getSeasonName();
    }

    public String getEpisodeNumber() {
        return mRawItem.getEpisodeNumber();
    }

    /**
    * Check if this item is a TV show (series), i.e. belongs to it.
    * @return True if this item is belongs to a TV show, false otherwise
    */
   public boolean isTvShowItem() {
       return mType == Type.SERIES || mType == Type.SEASON || mType == Type.EPISODE;
   }

   private String getTvShowTitle() {
       final String title;
       // A season has no title of its own here, so it shows the name of its series.
       if (isSeasonItem()) {
           title = mRawItem.getSeriesName();
       } else {
           // For Series and Episode, use it's own name.
           title = mRawItem.getName();
       }

       return title;
   }

   private String getTvShowSubtitle() {
       StringBuffer  buffer = new StringBuffer();
       // The type name is followed by the season or episode number, e.g. "Season" and "2" give
       // "Season 2". Series items get the type name alone.
       buffer.append(getContentTypeName());

       if (isSeasonItem()) {
           buffer.append(" ").append(mRawItem.getSeasonNumber());
       } else if (isEpisodeItem()) {
           buffer.append(" ").append(mRawItem.getEpisodeNumber());
       }

       return buffer.toString();
   }

   /**
    * Gets the accent color, which used for designing views related to the item (i.e. info)
    * @return accent color
    */
   public int getAccentColor() {
       return mAccentColor;
   }

   /**
    * Sets the accent color for this item
    * @param color The accent color.
    */
   public void setAccentColor(int color) {
       this.mAccentColor = color;
   }
}
