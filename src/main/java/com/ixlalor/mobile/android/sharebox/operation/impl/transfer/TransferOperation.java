/*
 * Base for upload and download operations tied to an Item, holding the progress state shown by a
 * transfer-center observer. Subclasses call fireProgress with a total and a done count; it passes
 * them to the optional ProgressHandler, stores the fraction returned by progress() and runs the
 * change callback if one is set. name, size and thumbnailUri read from the item.
 */
package com.ixlalor.mobile.android.sharebox.operation.impl.transfer;

import com.ixlalor.mobile.android.sharebox.activity.settings.transfercenter.TransferCenterServiceItemObservable;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.operation.AbstractHttpOperation;
import com.ixlalor.mobile.android.sharebox.operation.core.service.ProgressHandler;

public abstract class TransferOperation extends AbstractHttpOperation implements
		TransferCenterServiceItemObservable {

	/**
	 * Fraction of done over total, set only by fireProgress; 2048 of 8192 bytes gives 0.25.
	 */
	private float mProgress;
	protected ProgressHandler progressOperationHandler;
	private final Item item;
	private Runnable mOnProgressCallback;

	protected TransferOperation(final String url, final Item item) {
		super(url);
		this.item = item;
	}

	private void fireOnProgressChanged() {
		// Reading the field once means a removeOnProgressCallback between the check and the run
		// cannot make it null underneath.
		final Runnable onProgress = mOnProgressCallback;
		if (onProgress != null) {
			onProgress.run();
		}
	}

	protected void fireProgress(final long total, final long done) {
		if (progressOperationHandler != null) {
			progressOperationHandler.progress(total, done);
		}
		// The stored fraction is updated before the callback runs, so the callback can read it
		// through progress().
		mProgress = (float) done / (float) total;
		fireOnProgressChanged();
	}

	public Item getItem() {
		return item;
	}

	@Override
	public String name() {
		return item.name;
	}

	@Override
	public float progress() {
		return mProgress;
	}

	@Override
	public void removeOnProgressCallback() {
		mOnProgressCallback = null;

	}

	@Override
	public void setOnProgressChangedCallback(final Runnable onProgress) {
		mOnProgressCallback = onProgress;
	}

	@Override
	public void setProgressOperationHandler(
			final ProgressHandler progressOperationHandler) {
		this.progressOperationHandler = progressOperationHandler;
	}

	/**
	 * The item's recorded size is the default total; subclasses can override it, as the file
	 * upload does with the file's length.
	 */
	public long size() {
		return item.size;
	}

	@Override
	public String thumbnailUri() {
		// Goes through getItem so that a subclass's replacement item is used for the thumbnail.
		final Item item = getItem();
		return item != null ? item.thumbnail : null;
	}
}
