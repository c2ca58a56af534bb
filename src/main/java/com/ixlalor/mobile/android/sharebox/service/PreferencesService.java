/*
 * Persists the app's settings and state in three SharedPreferences files. "ApplicationPreference"
 * holds plain settings, cache sizes, version data, the config and the search history.
 * "FCMTokenPreferences" holds only the FCM token. An encrypted store holds auth state, pin code
 * and crypto key. The config and the history are turned to and from JSON by the injected
 * JsonTransformer. Every write uses apply(), so callers see the new value in memory at once while
 * the disk write runs in the background.
 */
package com.ixlalor.mobile.android.sharebox.service;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Config;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformer;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.utils.DebugUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;

/**
 * Service for retrieving and storing configs, user preferences and misc.
 */
public class PreferencesService {

    public static final String KEY_CACHE_USED = "cacheUsed";
    public static final String KEY_VERSION_NAME = "versionName";
    public static final String KEY_VERSION_CODE = "versionCode";
    public static final String KEY_CONFIG = "config";
    public static final String KEY_LAST_GALLERY_SYNC_DATE = "lastGallerySyncDate";
    public static final String KEY_ALBUM_SORT_TYPE = "albumSortType";
    public static final String KEY_INSTANT_UPLOAD_WIFI = "instantUploadWifi";
    public static final String KEY_INSTANT_UPLOAD = "instantUpload";
    public static final String KEY_HAS_FINISHED_ONBOARDING = "hasFinishedOnboarding";
    public static final String KEY_FAVORITE_SEARCH_HISTORY = "favoriteSearchHistory";
    public static final String KEY_UNIQUE_IDENTIFIER = "uniqueIdentifier";
    /**
     * The token itself lives in the separate FCM file, but the flag saying it was pushed
     * (KEY_IS_TOKEN_ON_SERVER) is kept in the main application file.
     */
    public static final String KEY_FCM_TOKEN = "fcmToken";
    public static final String KEY_IS_TOKEN_ON_SERVER = "isTokenOnServer";

    public static final String KEY_HIDE_DISABLED_SHARES = "hideDisabledShares";
    public static final String KEY_HIDE_OLD_SHARES = "hideOldShares";

    /**
     * Auth state, pin code and crypto key go to the encrypted store; cache sync size, although
     * grouped here, is kept in the plain application file.
     */
    public static final String KEY_AUTH_STATE = "authState";
    public static final String KEY_CACHE_SYNC_USED = "cacheSyncUsed";
    public static final String KEY_CRYPTED_PIN_CODE = "cryptedPinCode";
    public static final String KEY_CRYPTED_CRYPTO_KEY = "cryptedCryptoKey";
    private final JsonTransformer beanJsonTransformer;
    private final SharedPreferences appSharedPreferences;
    private final SharedPreferences fcmTokenSharedPreferences;
    /**
     * Not final because the catch block in the constructor may assign a plain SharedPreferences
     * instead of the encrypted one.
     */
    private SharedPreferences encryptedAppSharedPreferences;
    private final Context context;

    /**
     * Constructor with {@link Context} to retrieve config and preference files.
     *
     * @param context the current context.
     */
    public PreferencesService(final Context context, final JsonTransformer beanJsonTransformer) {
        super();
        this.context = context;
        this.beanJsonTransformer = beanJsonTransformer;
        this.appSharedPreferences = context.getSharedPreferences("ApplicationPreference", Context.MODE_PRIVATE);
        this.fcmTokenSharedPreferences = context.getSharedPreferences("FCMTokenPreferences", Context.MODE_PRIVATE);

        try {
            // Keys are encrypted with AES256_SIV, which is deterministic, so the same preference
            // name always maps to the same stored key and contains()/getString() lookups still
            // work. Values use AES256_GCM.
            MasterKey keyGenParameterSpec = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            this.encryptedAppSharedPreferences = EncryptedSharedPreferences.create(context,
                    "EncryptedApplicationPreference",
                    keyGenParameterSpec,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException | IOException e) {
            // If key or file creation fails, the error is logged and reported, then the same file
            // name is opened as ordinary SharedPreferences, so the encrypted-store getters and
            // setters keep working against unencrypted storage.
            ShareBoxLogger.d(this, "Can't generate encryption keys", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            // fall back to plain shared preferences
            this.encryptedAppSharedPreferences = context.getSharedPreferences("EncryptedApplicationPreference", Context.MODE_PRIVATE);
        }
    }

    public String albumSortType() {
        // With nothing stored yet, the name of SortType.NAME is returned, so callers always get a
        // non-null sort type unless null was written.
        return this.appSharedPreferences.getString(KEY_ALBUM_SORT_TYPE, ItemActionFragment.SortType.NAME.name());
    }

    /**
     * Wipes the application, encrypted and default preference files but not the FCM token file.
     * Afterwards getFCMToken still returns the old token while isFCMTokenPushed returns false.
     */
    public void clear() {
        this.appSharedPreferences.edit().clear().apply();
        this.encryptedAppSharedPreferences.edit().clear().apply();

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        defaultPreferences.edit().clear().apply();
    }

    public String getAuthState() {
        return encryptedAppSharedPreferences.getString(KEY_AUTH_STATE, null);
    }

    /**
     * -1 signals that no value was ever stored; getCacheUsed and getLastGallerySyncDate use the
     * same sentinel.
     */
    public long getCacheSyncUsed() {
        return this.appSharedPreferences.getLong(KEY_CACHE_SYNC_USED, -1);
    }

    public long getCacheUsed() {
        return this.appSharedPreferences.getLong(KEY_CACHE_USED, -1);
    }

    /**
     * When no config was saved, an empty string is handed to the transformer. A transformation
     * error is logged and passed to crashOrLogOnCrashlytics, then null is returned, so callers
     * must handle a null config.
     */
    public Config getConfig() {
        try {
            String jsonConfig = this.appSharedPreferences.getString(KEY_CONFIG, "");
            Config config = this.beanJsonTransformer.transform(jsonConfig, new TypeToken<Config>() {
            }
            );
            return config;
        } catch (JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming config from json", e);
            DebugUtils.crashOrLogOnCrashlytics(e);
            return null;
        }
    }

    public String getCryptoKey() {
        return encryptedAppSharedPreferences.getString(KEY_CRYPTED_CRYPTO_KEY, null);
    }

    /**
     * Unlike the encrypted-store getters, which default to null, a missing token yields an empty
     * string.
     */
    public String getFCMToken() {
        return this.fcmTokenSharedPreferences.getString(KEY_FCM_TOKEN, "");
    }

    public long getLastGallerySyncDate() {
        return this.appSharedPreferences.getLong(KEY_LAST_GALLERY_SYNC_DATE, -1);
    }

    public String getPinCode() {
        return encryptedAppSharedPreferences.getString(KEY_CRYPTED_PIN_CODE, null);
    }

    /**
     * The contains() check skips parsing when no history was ever saved. Both that case and a
     * parse error return Collections.emptyList(), which is immutable, so callers must copy it
     * before adding entries. Errors here are only logged, not reported as in getConfig.
     */
    public List<String> getSearchFavoriteHistory() {
        if (this.appSharedPreferences.contains(KEY_FAVORITE_SEARCH_HISTORY)) {
            try {
                String jsonHistory = this.appSharedPreferences.getString(KEY_FAVORITE_SEARCH_HISTORY, "");
                List<String> history = this.beanJsonTransformer.transform(jsonHistory, new TypeToken<List<String>>() {
                }
                );

                return history;
            } catch (JsonTransformerException e) {
                ShareBoxLogger.e(this, "error while transforming config from json", e);
            }
        }

        return Collections.emptyList();
    }

    public String getUniqueIdentifier() {
        return this.appSharedPreferences.getString(KEY_UNIQUE_IDENTIFIER, "");
    }

    public int getVersionCode() {
        return this.appSharedPreferences.getInt(KEY_VERSION_CODE, -1);
    }

    /**
     * Only presence is checked. Storing null through setCryptoKey removes the entry in
     * SharedPreferences, so this then returns false.
     */
    public boolean hasCryptoKey() {
        return this.encryptedAppSharedPreferences.contains(KEY_CRYPTED_CRYPTO_KEY);
    }

    public boolean hasFinishedOnboarding() {
        return this.appSharedPreferences.getBoolean(KEY_HAS_FINISHED_ONBOARDING, false);
    }

    /**
     * Like hasCryptoKey, setPinCode(null) or removePinCode makes this false.
     */
    public boolean hasPinCode() {
        return this.encryptedAppSharedPreferences.contains(KEY_CRYPTED_PIN_CODE);
    }

    /**
     * An explicit -1 counts as absent as well. For example, after putVersionCode(-1), contains()
     * is true but getVersionCode() returns -1, so the result is false.
     */
    public boolean hasVersionCode() {
        return this.appSharedPreferences.contains(KEY_VERSION_CODE) && getVersionCode() != -1;
    }

    public boolean hideDisabledShares() {
        return this.appSharedPreferences.getBoolean(KEY_HIDE_DISABLED_SHARES, false);
    }

    /**
     * Defaults to true, unlike hideDisabledShares, so old shares are hidden until the user turns
     * this off.
     */
    public boolean hideOldShares() {
        return this.appSharedPreferences.getBoolean(KEY_HIDE_OLD_SHARES, true);
    }

    public boolean instantUpload() {
        return this.appSharedPreferences.getBoolean(KEY_INSTANT_UPLOAD, false);
    }

    /**
     * Defaults to true, so instant uploads are limited to Wi-Fi unless set otherwise;
     * instantUpload itself defaults to false.
     */
    public boolean instantUploadWifi() {
        return this.appSharedPreferences.getBoolean(KEY_INSTANT_UPLOAD_WIFI, true);
    }

    public boolean isFCMTokenPushed() {
        return this.appSharedPreferences.getBoolean(KEY_IS_TOKEN_ON_SERVER, false);
    }

    public void putAlbumSortType(final String albumSortType) {
        this.appSharedPreferences.edit().putString(KEY_ALBUM_SORT_TYPE, albumSortType).apply();
    }

    public void putHasFinishedOnboarding(final boolean hasFinishedOnboarding) {
        this.appSharedPreferences.edit().putBoolean(KEY_HAS_FINISHED_ONBOARDING, hasFinishedOnboarding).apply();
    }

    /**
     * The argument is stored unchanged under KEY_HIDE_DISABLED_SHARES and read back by
     * hideDisabledShares().
     */
    public void putHideDisableShares(final boolean visible) {
        this.appSharedPreferences.edit().putBoolean(KEY_HIDE_DISABLED_SHARES, visible).apply();
    }

    public void putHideOldShares(final boolean hide) {
        this.appSharedPreferences.edit().putBoolean(KEY_HIDE_OLD_SHARES, hide).apply();
    }

    public void putInstantUpload(final boolean instantUpload) {
        this.appSharedPreferences.edit().putBoolean(KEY_INSTANT_UPLOAD, instantUpload).apply();
    }

    public void putInstantUploadWifi(final boolean instantUploadWifi) {
        this.appSharedPreferences.edit().putBoolean(KEY_INSTANT_UPLOAD_WIFI, instantUploadWifi).apply();
    }

    public void putVersionCode(final int versionCode) {
        this.appSharedPreferences.edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    public void putVersionName(final String versionName) {
        this.appSharedPreferences.edit().putString(KEY_VERSION_NAME, versionName).apply();
    }

    public void removePinCode() {
        encryptedAppSharedPreferences.edit().remove(KEY_CRYPTED_PIN_CODE).apply();
    }

    /**
     * Passing null deletes the stored auth state, after which getAuthState returns null.
     */
    public void setAuthState(String value) {
        encryptedAppSharedPreferences.edit().putString(KEY_AUTH_STATE, value).apply();
    }

    public void setCacheSyncUsed(final long cacheSize) {
        this.appSharedPreferences.edit().putLong(KEY_CACHE_SYNC_USED, cacheSize).apply();
    }

    public void setCacheUsed(final long cacheSize) {
        this.appSharedPreferences.edit().putLong(KEY_CACHE_USED, cacheSize).apply();
    }

    /**
     * If serialization fails, only a log entry is written and the previously stored config stays
     * in place.
     */
    public void setConfig(final Config config) {
        try {
            String jsonConfig = this.beanJsonTransformer.transform(config);
            this.appSharedPreferences.edit().putString(KEY_CONFIG, jsonConfig).apply();
        } catch (JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming config into json", e);
        }
    }

    /**
     * The value is stored as given; any further encryption only comes from the encrypted store, or
     * none after the fallback in the constructor.
     */
    public void setCryptoKey(String value) {
        encryptedAppSharedPreferences.edit().putString(KEY_CRYPTED_CRYPTO_KEY, value).apply();
    }

    public void setFCMToken(final String token) {
        this.fcmTokenSharedPreferences.edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    public void setFCMTokenPushed(final boolean isPushed) {
        this.appSharedPreferences.edit().putBoolean(KEY_IS_TOKEN_ON_SERVER, isPushed).apply();
    }

    public void setLastGallerySyncDate(final long syncTime) {
        this.appSharedPreferences.edit().putLong(KEY_LAST_GALLERY_SYNC_DATE, syncTime).apply();
    }

    public void setPinCode(String pin) {
        encryptedAppSharedPreferences.edit().putString(KEY_CRYPTED_PIN_CODE, pin).apply();
    }

    /**
     * On a serialization error the old history is kept and only a log entry is written.
     */
    public void setSearchFavoriteHistory(final List<String> history) {
        try {
            String jsonHistory = this.beanJsonTransformer.transform(history);

            this.appSharedPreferences.edit().putString(KEY_FAVORITE_SEARCH_HISTORY, jsonHistory).apply();
        } catch (JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming history into json", e);
        }
    }

    public void setUniqueIdentifier(final String uniqueIdentifier) {
        this.appSharedPreferences.edit().putString(KEY_UNIQUE_IDENTIFIER, uniqueIdentifier).apply();
    }

}
