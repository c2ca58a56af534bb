package com.ixlalor.mobile.android.sharebox.model.json;

/**
 * Thrown when a bean cannot be turned into JSON or JSON cannot be read into the asked type.
 */
public class JsonTransformerException extends Exception {

    private static final long serialVersionUID = 4129577318254409617L;

    public JsonTransformerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
