/*
 * Relative REST paths that AdvHttpRequester appends to the configured base URL by plain
 * concatenation. Placeholders written as {name} are filled by RestURLResolver.resolve, which
 * replaces each occurrence with the given value, or with an empty string when the value is null.
 * Some paths begin with '/' and some do not, and the built URL keeps whichever form is written.
 */
package com.ixlalor.mobile.android.sharebox.http;

public interface RestURI {

    public static final String ITEM_BASE_URI = "item";
    /**
     * Returns uri to test the validity of a token
     */
    public static final String AUTHENTICATION_VALIDATE_URI = "authentication/validate";

    /**
     * Request a token for chromecast casting
     */
    public static final String AUTHENTICATION_CHROMECAST_TOKEN = "authentication/chromecast/token";

    /**
     * Example: resolve(ITEM_URI, new URLPart("itemId", "42")) gives "item/42".
     */
    public static final String ITEM_URI = ITEM_BASE_URI + "/{itemId}";
    public static final String FOLDER_BY_PARENT_URI = ITEM_BASE_URI + "/{parentItemId}/folder";
    public static final String FILE_BY_PARENT_URI = ITEM_BASE_URI + "/{parentItemId}/file";

    public static final String ITEMS_BY_PARENT_URI = ITEM_BASE_URI + "/{parentItemId}/item";

    public static final String PATH_BY_ID_URI = "/" + ITEM_BASE_URI + "/{id}/path";

    public static final String ALBUM_ITEMS_BY_MONTH_NO_FILTER_URI = "/" + ITEM_BASE_URI+"/gallerybydate";

    public static final String ALBUM_ITEMS_FOR_ONE_MONTH_URI = ITEM_BASE_URI+"/gallerybydate/{month}";



    public static final String ALBUM_ITEMS_BY_ALBUM_URI = ITEM_BASE_URI+"/album/{albumId}";

    /**
     * Query values are inserted by plain string replacement, without URL encoding; a null query
     * value gives 'q=&s=...'.
     */
    public static final String SEARCH_ALBUM_URI = "/" + ITEM_BASE_URI+"/album/search?q={searchQuery}&s={sortType}";

    public static final String ALBUM_BY_ID_URI = ITEM_BASE_URI+"/album/{albumId}";

    public static final String ALBUM_NO_FILTER_URI = ITEM_BASE_URI+"/album";

    public static final String ALBUM_SEARCH_HISTORY_URI = "/" + ITEM_BASE_URI+"/album/search/history";

    /**
     * Built on ITEM_URI, so it reads 'item/{itemId}/parents' and needs itemId resolved.
     */
    public static final String PARENTS_BY_ITEM_URI = ITEM_URI + "/parents";
    public static final String ITEM_DELETE_URI = ITEM_BASE_URI + "/delete";

    /**
     * Three query placeholders; any part not passed to resolve stays in the URL literally, for
     * example '{limit}'.
     */
    public static final String SEARCH_ITEM_URI = "/" + ITEM_BASE_URI + "/search?q={searchQuery}&s={sortType}&limit={limit}";
    public static final String ITEM_SEARCH_HISTORY_URI = "/" + ITEM_BASE_URI + "/search/history";

    public static final String MOVE_ITEM_URI = "/" + ITEM_BASE_URI + "/move";
    public static final String EMPTY_BIN = "/" + ITEM_BASE_URI+"/bin";

    public static final String CONFIG_URI = "config";

    public static final String DEVICE_URI = "/account/device";

    /**
     * Resolves to '/account/device/ban'.
     */
    public static final String DEVICEBAN_URI = DEVICE_URI + "/ban";

    public static final String ACCOUNT_SECURITY_URI = "account/security";

    public static final String FINGERPRINT_CAMERA = "fingerprint/camera?anydevice={anydevice}";

    public static final String ITEM_SPECIAL_CAMERA = "item/special/camera";

    public static final String ITEMS_WITH_GEO = "/item/geo";

    public static final String IMAGES_URI = "/images";

    public static final String NOTE_URI = "/data/notes/{noteId}";

    public static final String NOTES_URI = "/data/notes";

    public static final String LINK_SHARE_URI = "/shareaccess/link/{shareId}";

    public static final String CONTACT_URI = "/contact";

    public static final String CONTACT_SEARCH_URI = CONTACT_URI + "/search?q={searchQuery}";

    public static final String SHARE_URI = "/share/{shareId}";

    public static final String SHARE_LINK_URI = "/share/link";

    public static final String SHARE_MAIL_URI = "/share/mail";

    public static final String SHARES_NO_FILTER_URI = "/share";

    public static final String SHARES_WITH_FILTER_URI = "/share?f={filters}";

    /**
     * Gives '/share/search?q={searchQuery}'.
     */
    public static final String SEARCH_SHARE_URI = SHARES_NO_FILTER_URI + "/search?q={searchQuery}";

    public static final String SHARE_ALBUM_URI = SHARES_NO_FILTER_URI + "/album";

    public static final String SHARE_SEARCH_HISTORY_URI = "/share/search/history";

    /**
     * Gives '/share/{shareId}/recipient/{id}', so both shareId and id must be resolved.
     */
    public static final String SHARE_RECIPIENT_URI = SHARE_URI + "/recipient/{id}";

    public static final String IMPORT_SHARE_URI = "/share/import/{shareKey}";
}
