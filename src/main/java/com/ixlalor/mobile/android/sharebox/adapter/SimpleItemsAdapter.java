/*
 * Lists Item rows, each showing a coloured file name, a last-modified date and a thumbnail loaded
 * through the application's AdvImageLoader. A separate disableds list, matched with equals through
 * contains, makes rows translucent and reports them as not enabled. populate and clear replace
 * contents in place and notify. setItems and setDisabledItems swap list references without
 * notifying, so a redraw is needed before the change shows.
 */
package com.ixlalor.mobile.android.sharebox.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.service.AdvImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SimpleItemsAdapter extends BaseAdapter implements Serializable {

    private static final long serialVersionUID = -885885532491126121L;

    /**
     * The Activity supplies the layout inflater and the context used to format dates and file
     * names.
     */
    private Activity context;

    private ArrayList<Item> items;

    private ArrayList<Item> disableds = new ArrayList<Item>();

    private final AdvImageLoader advImageLoader;

    public SimpleItemsAdapter(final Activity context) {
        super();
        this.context = context;
        // The cast requires the Activity's application to be a ShareBoxApplication.
        advImageLoader = ((ShareBoxApplication)context.getApplication()).getAdvImageLoader();
        this.items = new ArrayList<Item>();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds the items to the disabled list
     */
    public void disableItems(final Collection<Item> items) {
        // No notify here, so rows already drawn keep their alpha until the list redraws.
        disableds.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the live list, not a copy, so caller changes take effect in the adapter.
     */
    public ArrayList<Item> getDisabledItems() {
        return disableds;
    }

    /**
     * The live backing list. After setItems it is the caller's list.
     */
    public ArrayList<Item> getItems() {
        return items;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if ((convertView == null)) {
            convertView = this.context.getLayoutInflater().inflate(R.layout.listitem_simple_item, parent,
                    false);
        }
        ViewHolder holder = (ViewHolder)convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.textViewName = (TextView)convertView.findViewById(R.id.textViewName);
            holder.textViewDetail = (TextView)convertView.findViewById(R.id.textViewDetail);
            holder.imageViewIcon = (ImageView)convertView.findViewById(R.id.imageViewIcon);
            convertView.setTag(holder);
        }

        // A null entry is not bound, so the recycled row keeps its previous content.
        final Item item = items.get(position);
        if (item != null) {
            final String date = ItemUtils.getLastModifiedDateFormatted(context, item);
            // The date row is hidden when the formatted date is null or empty.
            if (date != null && !"".equals(date)) {
                holder.textViewDetail.setVisibility(View.VISIBLE);
                holder.textViewDetail.setText(date);
            } else {
                holder.textViewDetail.setVisibility(View.GONE);
            }
            // Directories use mediumLargeThumbnail and files use thumbnail. ItemUtils picks the
            // fallback icon resource for the item.
            advImageLoader.displayImage(item.isDir ? item.mediumLargeThumbnail : item.thumbnail, item,
                    holder.imageViewIcon, ItemUtils.getItemIconResource(item), false, true);
            holder.textViewName.setText(ItemUtils.colorizeFileName(context, item));
            convertView.setBackgroundResource(R.drawable.selector_listitem_item);
        }

        // Alpha is set on every bind because recycled rows may carry the other state.
        if (disableds.contains(item)) {
            convertView.setAlpha(0.45f);
        } else {
            convertView.setAlpha(1f);
        }

        return convertView;
    }

    /**
     * Disabled items cannot be selected
     */
    @Override
    public boolean isEnabled(final int position) {
        // Membership is tested with Item.equals, not by reference.
        return disableds.contains(getItem(position)) ? false : true;
    }

    /**
     * Copies into the existing list, so references obtained from getItems stay current.
     */
    public void populate(final List<Item> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * Sets the items in the disabled list
     */
    public void setDisabledItems(final ArrayList<Item> items) {
        // Replaces the reference, so later disableItems calls add to the caller's list.
        disableds = items;
    }

    public void setItems(final ArrayList<Item> items) {
        this.items = items;
    }

    @Override
    public Item getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the row position, so it moves with the row when the list changes.
        return position;
    }

    private class ViewHolder {

        TextView textViewName;

        TextView textViewDetail;

        ImageView imageViewIcon;
    }
}
