/*
 * Defines the fixed set of content filters shown in the navigation drawer. Each filter pairs a
 * content type with a view id, label and icon resources, and with the string the server uses to
 * name it. fromServerFilter maps server strings back to these filters, and filters created for
 * unknown strings carry only that string. allows decides whether an item's content type passes a
 * filter.
 */
package com.velnenor.entrance.data;

import android.content.Context;

import com.velnenor.advancedwidget.entrance.R;
import com.velnenor.entrance.data.PromoItem.ContentType;

public class PromoFilter {

    /**
     * Marks the resource fields of filters built only from a server string.
     */
    private static final int NO_ID = -1;

    /**
     * Its null content type makes allows accept every type.
     */
    public static final PromoFilter ALL = new PromoFilter(
            null,
            R.id.drawer_filter_all,
            R.string.app_name,
            R.drawable.drawer_home,
            "landingpage");

    public static final PromoFilter MUSIC = new PromoFilter(
            PromoItem.ContentType.MUSIC,
            R.id.drawer_filter_music,
            R.string.drawer_filter_music,
            R.drawable.drawer_music,
            "music");

    public static final PromoFilter MOVIES = new PromoFilter(
            PromoItem.ContentType.MOVIES,
            R.id.drawer_filter_movies,
            R.string.drawer_filter_movies,
            R.drawable.drawer_movies,
            "movies");

    public static final PromoFilter APPS_AND_GAMES = new PromoFilter(
            PromoItem.ContentType.APPS_AND_GAMES,
            R.id.drawer_filter_games_apps,
            R.string.drawer_filter_games_apps,
            R.drawable.drawer_games_apps,
            "applications");

    /**
     * Shares the APPS_AND_GAMES content type, so allows treats both filters alike. They differ
     * only in resources and server string, and toString prints the same text for both.
     */
    public static final PromoFilter THEMES = new PromoFilter(
            PromoItem.ContentType.APPS_AND_GAMES,
            R.id.drawer_filter_themes,
            R.string.xperia_theme,
            R.drawable.drawer_themes,
            "themes");

    public static final PromoFilter PLAYSTATION = new PromoFilter(
            PromoItem.ContentType.PLAYSTATION,
            R.id.drawer_filter_playstation,
            R.string.playstation_games,
            R.drawable.drawer_ps_store,
            "playstation");

    public static final PromoFilter XPERIENCE = new PromoFilter(
            PromoItem.ContentType.XPERIENCE,
            R.id.drawer_filter_xperia_lounge,
            R.string.drawer_filter_xperia_lounge,
            R.drawable.drawer_xperia_lounge,
            "lounge");

    public static final PromoFilter UPDATES = new PromoFilter(
            PromoItem.ContentType.UPDATE_APP,
            R.id.drawer_filter_updates,
            R.string.drawer_filter_updates,
            R.drawable.drawer_uc,
            "application_updates");

    /**
     * Declared after the constants it lists, because static fields initialise in order and an
     * array declared earlier would hold nulls. Its order is the lookup order used by
     * fromServerFilter.
     */
    private static final PromoFilter[] DRAWER_FILTERS = new PromoFilter[] {
            ALL,
            MUSIC,
            MOVIES,
            APPS_AND_GAMES,
            THEMES,
            PLAYSTATION,
            XPERIENCE,
            UPDATES,
    };

    public static final PromoFilter DEFAULT = ALL;

    private final ContentType mContentType;
    private final int mId;
    private final int mNameId;
    private final int mIconId;
    private final String mServerFilter;

    private PromoFilter(ContentType contentType, int id, int nameId, int iconId,
            String serverFilter) {
        mContentType = contentType;
        mId = id;
        mNameId = nameId;
        mIconId = iconId;
        mServerFilter = serverFilter;
    }

    /**
     * Builds a filter with no drawer resources and no content type, so isDrawerFilter is false and
     * allows accepts every type.
     */
    private PromoFilter(String serverFilter) {
        mContentType = null;
        mId = NO_ID;
        mNameId = NO_ID;
        mIconId = NO_ID;
        mServerFilter = serverFilter;
    }

    public boolean isDrawerFilter() {
        return mId != NO_ID;
    }

    public int getId() {
        return mId;
    }

    public CharSequence getName(Context context) {
        // Filters without a name resource, such as those built only from a server string, fall
        // back to the app name.
        return mNameId != NO_ID ? context.getText(mNameId) : context.getText(R.string.app_name);
    }

    public int getIconId() {
        return mIconId;
    }

    public String getServerFilter() {
        return mServerFilter;
    }

    public boolean allows(PromoItem.ContentType contentType) {
        // A null content type lets everything pass; otherwise only an exact match passes.
        return mContentType == null || mContentType == contentType;
    }

    public boolean isBookmark() {
        return mContentType == ContentType.BOOKMARKS;
    }

    /**
     * Will return the actual filter corresponding to the given serverFilter string. If no filter
     * is found with that string, the returned filter will only contain the server filter string.
     *
     * @param serverFilter The server filter string to look for.
     * @return The corresponding filter.
     */
    public static PromoFilter fromServerFilter(String serverFilter) {
        // Matching ignores case, so "music" or "Music" both return MUSIC. An unknown string such
        // as "news" gets a new filter on each call, and null gives ALL.
        if (serverFilter != null) {
            for (PromoFilter filter : DRAWER_FILTERS) {
                if (serverFilter.equalsIgnoreCase(filter.getServerFilter())) {
                    return filter;
                }
            }
            return new PromoFilter(serverFilter);
        }
        return ALL;
    }

    @Override
    public String toString() {
        // equals is not overridden, so only the ALL instance itself prints ALL. Other filters
        // print their content type, and a server-only filter falls back to Object's toString.
        return equals(ALL) ? "ALL" : mContentType != null ? mContentType.toString() : super
                .toString();
    }
}
