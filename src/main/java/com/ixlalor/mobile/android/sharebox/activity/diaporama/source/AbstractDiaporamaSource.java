/*
 * Holds the state shared by every diaporama source: the selected item, sort type, a modification
 * flag and one result callback. Subclasses load items their own way and deliver them through
 * fireCallback, which passes each result to whatever callback is set at that moment.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama.source;

import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.model.ValueCallback;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import java.util.List;

public abstract class AbstractDiaporamaSource implements DiaporamaSource {

	protected Item selectedItem;
	protected ItemActionFragment.SortType sortType;
	/**
	 * Package-private and true by default; subclasses in this package set it from constructors or
	 * parcels.
	 */
	boolean modificationAllowed = true;
	protected ValueCallback<List<Item>> callback;

	protected void fireCallback(List<Item> result) {
		// The field is read once, so the null check and the call use the same reference. Results
		// that arrive while no callback is set are dropped.
		ValueCallback<List<Item>> callback = this.callback;
		if (callback != null) {
			callback.onCallBack(result);
		}
	}

	protected AbstractDiaporamaSource() {
		// Used in parcelable
	}

	public AbstractDiaporamaSource(Item selectedItem, ItemActionFragment.SortType sortType) {
		super();
		this.selectedItem = selectedItem;
		this.sortType = sortType;
	}

	@Override
	public boolean modificationAllowed() {
		return modificationAllowed;
	}

	@Override
	public void setCallback(ValueCallback<List<Item>> callback) {
		this.callback = callback;
	}

	@Override
	public void removeCallback() {
		this.callback = null;
	}

	@Override
	public Item selectedItem() {
		return selectedItem;
	}

	@Override
	public ItemActionFragment.SortType sortType() {
		return sortType;
	}

	@Override
	public void setSelectedItem(Item item) {
		this.selectedItem = item;
	}
}
