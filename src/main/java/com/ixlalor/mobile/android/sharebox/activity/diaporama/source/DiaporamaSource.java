/*
 * Contract for a parcelable supplier of diaporama items. loadItems and refreshItems deliver lists
 * to the callback given by setCallback, alongside the selected item, the sort order and whether
 * modification is allowed.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama.source;

import android.content.Context;
import android.os.Parcelable;

import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.model.ValueCallback;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import java.util.List;

public interface DiaporamaSource extends Parcelable {
	void loadItems(Context context);

	void refreshItems(Context context);

	boolean modificationAllowed();

	void setCallback(ValueCallback<List<Item>> callback);

	void removeCallback();

	Item selectedItem();

	ItemActionFragment.SortType sortType();

	void setSelectedItem(Item item);
}
