package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.GetJsonHttpOperation;

import java.util.List;

/**
 * Search the user's shares.
 * A body that cannot be parsed gives a null result.
 */
public class SearchSharesOperation extends GetJsonHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    public SearchSharesOperation(final String relativePath) {
        super(relativePath);
    }

    @Override
    protected Object onSuccessResponse(final String content) {
        try {
            return beanJsonTransformer.transform(content, new TypeToken<List<Share>>() {
            });
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to share list", e);
            return null;
        }
    }
}
