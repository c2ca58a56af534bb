/*
 * Validates file names and sizes. Name length and allowed characters use fixed constants, while
 * the size limit comes from the configuration held by PreferencesService and is looked up by file
 * extension.
 */
package com.ixlalor.mobile.android.sharebox.service;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.ixlalor.mobile.android.sharebox.model.bean.FileSizeLimit;
import com.ixlalor.mobile.android.sharebox.model.bean.FileSizeLimits;

import java.io.File;
import java.util.Arrays;

public class ConfigDependantService {

    public static final char[] FORBIDDEN_CHARS = { '"', '?', '|', '*', '<', '>', '/', '\\', ':' };

    public static final int MAX_NAME_LENGTH = 256;
    public static final int MAX_RECIPIENT_COUNT = 99;

    private final PreferencesService preferencesService;

    public ConfigDependantService(PreferencesService preferencesService) {
        this.preferencesService = preferencesService;
    }

    private boolean isInForbiddenChars(char c) {
        for (char current : FORBIDDEN_CHARS) {
            if (current == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * A file that does not exist has length 0 and so passes.
     */
    public boolean checkFileSize(File file) {
        return file.length() <= getFileSizeLimit(file);
    }

    public boolean checkNameLength(File file) {
        return checkNameLength(file.getName());
    }

    public boolean checkNameLength(String name) {
        return name.length() <= MAX_NAME_LENGTH;
    }

    /**
     * Rejects any forbidden character and any control character below 32, such as tab (9) or
     * newline (10); an empty name passes.
     */
    public boolean checkSpecialChar(String name) {
        for (char c : name.toCharArray()) {
            if (isInForbiddenChars(c)) {
                return false;
            }
            if (c < 32) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first type group whose extensions contain the file's extension wins, else the default
     * applies. With no limits configured the cap is Integer.MAX_VALUE bytes, about 2 GB. Matching
     * is exact and case-sensitive, so "jpg" does not match "JPG".
     */
    public long getFileSizeLimit(File file) {
        final FileSizeLimits limits = preferencesService.getConfig().fileSizeLimits;
        if (limits == null) {
            return Integer.MAX_VALUE;
        }
        final String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        for (FileSizeLimit limit : limits.byType) {
            // binarySearch needs sorted input, so the array is sorted in place inside the config
            // object on every call.
            Arrays.sort(limit.extensions);
            if (Arrays.binarySearch(limit.extensions, extension) >= 0) {
                return limit.maxFileSize;
            }
        }
        return limits.defaultMaxFileSize;
    }
}
