/*
 * Shared base for the HTTP operations: it fixes the resource URL at construction, receives a
 * requester and a JSON transformer through init, and offers helpers that turn flat key/value
 * argument lists into hash maps. Subclasses implement execute, which HttpOperation.start calls and
 * whose exceptions it maps to operation failures.
 */
package com.ixlalor.mobile.android.sharebox.operation;

import com.ixlalor.mobile.android.sharebox.http.AdvHttpException;
import com.ixlalor.mobile.android.sharebox.http.AdvHttpRequester;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformer;
import com.ixlalor.mobile.android.sharebox.operation.core.impl.HttpOperation;

import java.io.IOException;
import java.util.HashMap;

public abstract class AbstractHttpOperation extends HttpOperation {

    // for all HTTP calls
    public static final String CHARSET = "UTF-8";

    private static final long serialVersionUID = -1392395834935082168L;

    /**
     * Null until init is called, and the subclasses' execute methods dereference it, so init must
     * run before start.
     */
    protected AdvHttpRequester advHttpRequester;

    protected JsonTransformer beanJsonTransformer;

    protected String resourceUrl;

    /**
     * A null URL is rejected here, so getResourceUrl never returns null.
     */
    protected AbstractHttpOperation(final String resourceUrl) {
        if (resourceUrl == null) {
            throw new IllegalArgumentException("resourceUrl is null");
        }
        this.resourceUrl = resourceUrl;
    }

    @Override
    public String getResourceUrl() {
        return resourceUrl;
    }

    public void init(final AdvHttpRequester advHttpRequester, final JsonTransformer beanJsonTransformer) {
        this.advHttpRequester = advHttpRequester;
        this.beanJsonTransformer = beanJsonTransformer;
    }

    /**
     * Pairs even and odd positions: map("a", "1", "b", "2") gives {a=1, b=2}. An odd count throws,
     * and a repeated key keeps its last value.
     */
    protected HashMap<String, String> map(final String... strings) {

        if (strings.length % 2 != 0) {
            throw new IllegalArgumentException(strings + " must be key/value array");
        }

        final HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < strings.length; i = i + 2) {
            map.put(strings[i], strings[i + 1]);
        }
        return map;
    }

    /**
     * Same pairing for arbitrary objects; a call with only String arguments resolves to the String
     * overload.
     */
    protected HashMap<Object, Object> map(final Object... objects) {

        if (objects.length % 2 != 0) {
            throw new IllegalArgumentException(objects + " must be key/value array");
        }

        final HashMap<Object, Object> map = new HashMap<>();
        for (int i = 0; i < objects.length; i = i + 2) {
            map.put(objects[i], objects[i + 1]);
        }
        return map;
    }

    @Override
    public abstract Object execute(boolean refresh) throws AdvHttpException, IOException;

}
