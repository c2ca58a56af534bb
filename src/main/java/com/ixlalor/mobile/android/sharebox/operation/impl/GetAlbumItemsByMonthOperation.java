/*
 * Fetches the gallery grouped by month from the given path and parses the body into a list of
 * month groups. Before the list is returned, fillCreator is called on every item of every month
 * that has items.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl;

import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.AlbumItemsByMonth;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.operation.GetJsonHttpOperation;

import java.util.List;

/**
 * Get the gallery grouped by month, each month with its first items. A body that cannot be parsed
 * gives a null result.
 */
public class GetAlbumItemsByMonthOperation extends GetJsonHttpOperation {

    private static final long serialVersionUID = 6796557254742390202L;

    public GetAlbumItemsByMonthOperation(final String relativePath) {
        super(relativePath);
    }

    @Override
    protected Object onSuccessResponse(final String content) {
        try {
            // The anonymous TypeToken keeps the generic List<AlbumItemsByMonth> type, which
            // erasure would otherwise drop, so each element is built as a month group.
            final List<AlbumItemsByMonth> months = beanJsonTransformer.transform(content,
                    new TypeToken<List<AlbumItemsByMonth>>() {
                    });
            // A month whose items field is null is skipped instead of throwing. A month with an
            // empty list simply runs no inner iterations.
            for (final AlbumItemsByMonth month : months) {
                if (month.items != null) {
                    for (final Item item : month.items) {
                        item.fillCreator();
                    }
                }
            }
            return months;
        } catch (final JsonTransformerException e) {
            ShareBoxLogger.e(this, "error while transforming json to items by month", e);
            return null;
        }
    }
}
