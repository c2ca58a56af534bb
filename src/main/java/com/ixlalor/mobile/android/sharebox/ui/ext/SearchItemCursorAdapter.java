/*
 * Binds search result rows from a cursor: each row's json column is parsed into an Item, and its
 * icon, name and file details are written into a list item inflated from the search item layout.
 * The JSON transformer is taken once from the application object when the adapter is built and
 * reused for every bound row.
 */
package com.ixlalor.mobile.android.sharebox.ui.ext;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.google.gson.reflect.TypeToken;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformer;
import com.ixlalor.mobile.android.sharebox.model.json.JsonTransformerException;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;

/**
 * Specialized CursorAdapter for search item view list.
 */
public class SearchItemCursorAdapter extends CursorAdapter {

    /**
     * Shared parser taken from the application object; bindView uses it to turn each row's json
     * text into an Item.
     */
    private final JsonTransformer mJsonTransformer;

    public SearchItemCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        final ShareBoxApplication mApp = (ShareBoxApplication) context.getApplicationContext();
        mJsonTransformer = mApp.getJsonTransformer();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final String jsonItemValue = cursor.getString(cursor.getColumnIndex("json"));
        // If the json text cannot be parsed, none of the views are touched, so a reused row view
        // keeps whatever it showed for its previous item.
        try {
            // The anonymous TypeToken subclass carries the Item type to the transformer at
            // runtime.
            final Item item = mJsonTransformer.transform(jsonItemValue, new TypeToken<Item>() {
            });

            // The ids looked up here come from the layout inflated in newView, so the two must
            // change together.
            final ImageView iconView = view.findViewById(R.id.imageViewIcon);
            iconView.setImageResource(ItemUtils.getItemIconResource(item));
            ((TextView) view.findViewById(R.id.textViewName)).setText(item.name);
            final TextView detailsTextView = ((TextView) view.findViewById(R.id.textViewDetail));
            final String details = ItemUtils.fileDetails(context, item);
            detailsTextView.setText(details);

        } catch (JsonTransformerException e) {
            // ignore
            return;
        }

    }

    /**
     * Inflates with attachToRoot false, because the list adds the returned view itself; bindView
     * fills it afterwards.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.listitem_search_item, parent, false);
    }

}
