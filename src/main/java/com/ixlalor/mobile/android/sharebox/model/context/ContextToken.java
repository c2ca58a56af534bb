/*
 * A single navigation context: a type tag plus an optional payload, such as an album, item, month
 * string or SearchInfo, compared by value.
 */
package com.ixlalor.mobile.android.sharebox.model.context;

import java.io.Serializable;
import java.util.Objects;

public class ContextToken implements Serializable {

    public enum ContextTokenType {
        SEARCH_ITEM, ITEM, QUICK_SEARCH_ITEM, ALBUM, ALBUM_ITEM_BY_MONTH, ALBUM_ITEM, ALBUM_ITEM_FOR_ONE_MONTH, SEARCH_SHARE, SHARE, SEARCH_ALBUM, NOTE, ALBUM_ITEM_BY_GEO
    }

    private static final long serialVersionUID = -5695840704495669506L;

    private ContextTokenType type;

    /**
     * The payload is null for tokens built with the one-argument constructor.
     */
    private Object userObject;

    public ContextToken(ContextTokenType type) {
        this(type, null);
    }

    public ContextToken(ContextTokenType type, Object userObject) {
        this.type = type;
        this.userObject = userObject;
    }

    /**
     * Tokens are equal when their types match and their payloads are equal, with two null payloads
     * counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContextToken)) {
            return false;
        }
        ContextToken that = (ContextToken) o;
        return type == that.type && Objects.equals(userObject, that.userObject);
    }

    public ContextTokenType getType() {
        return type;
    }

    public Object getUserObject() {
        return userObject;
    }

    @Override
    public int hashCode() {
        int result = (type != null ? type.hashCode() : 0);
        result = 31 * result + (userObject != null ? userObject.hashCode() : 0);
        return result;
    }

    /**
     * Package-private, so only classes in this package, such as ContextStack, can swap the
     * payload. The hash code changes along with it.
     */
    void setUserObject(Object userObject) {
        this.userObject = userObject;
    }
}
