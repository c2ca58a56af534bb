/*
 * Fetches the user's configuration with a GET on the config URI and turns the JSON body into a
 * Config bean. A body the transformer rejects is logged and gives a null result rather than a
 * failure.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.http.RestURI;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Config;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.GetJsonHttpOperation;

/** Get the user's {@link Config}. */
public class ConfigOperation extends GetJsonHttpOperation {

    private static final long serialVersionUID = -3212440165419842417L;

    public ConfigOperation() {
        super(RestURI.CONFIG_URI);
    }

    @Override
    protected Object onSuccessResponse(final String content) {
        try {
            // The anonymous TypeToken subclass keeps the Config type available at run time for the
            // Gson-based transform.
            return beanJsonTransformer.transform(content, new TypeToken<Config>() {
            });
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to config", e);
            return null;
        }
    }
}
