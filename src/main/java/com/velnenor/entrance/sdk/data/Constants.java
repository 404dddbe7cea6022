/*
 * Groups string keys and values shared across the SDK into nested interfaces, whose fields are
 * implicitly public static final. The groups cover URL query parameter names, request header
 * names, server filter ids, service ids, list ids, item, action and card type strings, internal
 * relation names, card types and styles, and one JSON key. Each value is compared as an exact
 * string, so changing one changes what the client sends or recognises.
 */
package com.velnenor.entrance.sdk.data;

public interface Constants {
    interface Url {
        interface Parameter {
            String ACCOUNT_ID = "account_id";
            /**
             * Differs from ACCOUNT_ID only in spelling ("accountId" against "account_id"), so the
             * two are not interchangeable where a key is matched literally.
             */
            String UDL_ACCOUNT_ID = "accountId";
            String LOCALE = "locale";
            String BUILD_TYPE = "androidbuildtype";
            String ALLOW_EXPLICIT_CONTENT = "allow_explicit_content";
            String DEVICE_SET = "device_set";
            String MODEL = "model";
            String SPOTIFY_INSTALLED = "spotify_installed";
            String MCC = "mcc";
            String MNC = "mnc";
            String CMNC = "cmnc";
            String CMCC = "cmcc";
            String SPN = "spn";
            String SEARCH_QUERY = "query";
            String SEARCH_LIMIT = "limit";
            String SEARCH_OBJECT_KIND = "object_kind";
            String SIM_CONFIG_ID = "sim_config_id";
        }
        interface Header {
            String CLIENT_VERSION = "Client-Version";
            String CLIENT_NAME = "Client-Name";
            String API_KEY = "Api-Key";
        }
    }

    interface ServerFilters {
        String BOOKMARKS = "bookmarks";

        /**
         * Some filter ids repeat values used elsewhere: "lounge" is also ServiceId.XPERIENCE, and
         * "playstation" is also ServiceId.PLAYSTATION and Type.ITEM_PLAYSTATION. "applications"
         * here is not the same as ServiceId.APPS_AND_GAMES ("apps").
         */
        String FILTER_ID_LOUNGE = "lounge";
        String FILTER_ID_MUSIC = "music";
        String FILTER_ID_MOVIES = "movies";
        String FILTER_ID_PLAYSTATION = "playstation";
        String FILTER_ID_APPSANDUPDATES = "applications";
        String FILTER_ID_UPDATE_CENTER = "application_updates";
        String FILTER_ID_THEMES = "themes";
        String FILTER_ID_LANDINGPAGE = "landingpage";
    }

    interface ServiceId {
        /**
         * Service ids are a separate set from the filter ids above, even where the strings
         * coincide. For example, MOVIE is "videos" while the movie filter id is "movies".
         */
        String PLAYSTATION = "playstation";
        String APPS_AND_GAMES = "apps";
        String MUSIC = "music";
        String MOVIE = "videos";
        String UPDATECENTER = "updatecenter";
        String XPERIENCE = "lounge";
    }

    interface ListId {
        String UPDATECENTER_OPERATOR = "operator";
        String UPDATECENTER_NON_OPERATOR = "non_operator";
        String UPDATECENTER_ALL = "all";
    }

    interface Type {
        String ACTION_GET = "get";
        String ACTION_TRAILER = "trailer";
        String ACTION_PLAY = "play";
        String ACTION_GET_PS_GAME = "get-game";
        String ACTION_CANCEL_UC_APP = "cancel-update";
        String ACTION_INSTALL_UC_APP = "install-update";
        String ACTION_GET_MOVIE = "get-movie";
        String ACTION_GET_XPERIENCE = "get-experience";
        String ACTION_DETAIL = "detail";

        String CARD_TEXT = "text";
        String CARD_TEXT_LIST = "text-list";
        String CARD_IMAGE_LIST = "image-list";
        String CARD_ITEM_LIST = "item-list";

        String ITEM_ADS = "add";
        String ITEM_PLAYSTATION = "playstation";
        String ITEM_APP = "app";
        String ITEM_APP_UPDATE = "app-update";
        String ITEM_ALBUM = "release";
        String ITEM_ARTIST = "artist";
        String ITEM_SONG = "song";
        String ITEM_MOVIE = "movie";
        String ITEM_GAME = "game";
        String ITEM_XPERIENCE = "experience";

        String ITEM_SERIES = "series";
        String ITEM_EPISODE = "episode";
        String ITEM_SEASON = "season";
        
        /**
         * These values are the simple names of the Java wrapper types String, Integer, Long, Float
         * and Double.
         */
        String INTENT_EXTRA_STRING = "String";
        String INTENT_EXTRA_INTEGER = "Integer";
        String INTENT_EXTRA_LONG = "Long";
        String INTENT_EXTRA_FLOAT = "Float";
        String INTENT_EXTRA_DOUBLE = "Double";

        String TWO_CHOICES = "two-choices";
    }

    // Types internal to the Sdk
    interface InternalType {
        /**
         * FILTER_LIST_REF shares the value "list" with CardStyle.LIST. A bare "list" string
         * therefore only means one of them in the context where it is read.
         */
        String FILTER_LIST_REF = "list";
        String FILTER_MIX_LIST = "mix";
        String DETAIL_ITEM_UPDATECENTER_REL = "uc-extended-metadata";
        String PUBLISHER_LOGO_SIMPLE_REL = "simple";
        String PUBLISHER_LOGO_DETAILED_REL = "detailed";
    }

    interface CardType {
        String MEDIA_ITEMS = "media_items";
        String WEB = "web";
        String HINT = "hint";
        String IMAGE = "image";
        String ACTION_DIALOG = "action_dialog";
        String AD = "ad";
    }

    interface CardStyle {
        String LIST = "list";
        String COLUMNS = "columns";

        /**
         * These style values contain spaces and must match the server string exactly, spaces
         * included.
         */
        String TWO_PLUS_THREE = "two plus three";
        String THREE_PLUS_TWO = "three plus two";
    }

    interface Key {
        String RECOMMENDATION_CALLBACK_URL = "on_view_recommendation_feedback_url";
    }
}
