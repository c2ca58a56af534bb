/*
 * Supplies the items of the selected item's album, found through its parentId. loadItems reads
 * them from the model bean service in a background task and fires the callback from onPostExecute
 * on the main thread. refreshItems first asks the operation service for the parent's items, then
 * passes them with the parent item to mergeItems in the background, and then calls loadItems. If
 * the operation fails, it falls back to loadItems alone. The parcel holds the selected item, sort
 * type and modification flag, in that order.
 */
package com.ixlalor.mobile.android.sharebox.activity.diaporama.source;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.model.ModelBeanService;
import com.ixlalor.mobile.android.sharebox.model.ModelDatabaseService;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;

import java.util.List;

public class ItemDiaporamaSource extends AbstractDiaporamaSource {

	@Override
	public void loadItems(Context context) {
		final ModelBeanService modelBeanService = ((ShareBoxApplication) context.getApplicationContext())
				.getModelBeanService();
		AsyncTask<Void, Void, List<Item>> task = new AsyncTask<Void, Void, List<Item>>() {
			@Override
			protected List<Item> doInBackground(Void... params) {
				// Needs a non-null selectedItem, whose parentId picks the album.
				return modelBeanService.getAlbumItems(selectedItem.parentId);
			}

			protected void onPostExecute(List<Item> result) {
				fireCallback(result);
			}
		};
		task.execute();
	}

	@Override
	public void refreshItems(final Context context) {
		final ShareBoxApplication application = (ShareBoxApplication) context.getApplicationContext();
		final ModelDatabaseService modelDatabaseService = application.getModelDatabaseService();
		final ModelBeanService modelBeanService = application.getModelBeanService();
		application.getOperationService().getItems(selectedItem.parentId, new BaseOperationResultListener<List<Item>>() {

			@Override
			public void operationFailed(Operation operation, OperationException ex) {
				super.operationFailed(operation, ex);
				// On failure, the items already stored are still delivered.
				loadItems(context);
			}

			@Override
			public void operationFinished(Operation operation, final List<Item> resultData) {
				super.operationFinished(operation, resultData);
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						Item parent = modelDatabaseService.getItemById(selectedItem.parentId);
						modelBeanService.mergeItems(parent, resultData);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// When the task is cancelled, the reload and its callback are skipped.
						if (isCancelled()) {
							return;
						}
						// loadItems is virtual, so a subclass such as StaticItemDiaporamaSource
						// finishes the refresh with its own loadItems.
						loadItems(context);
					}
				};
				task.execute();
			}
		});
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(selectedItem, 0);
		// A null sortType is written as -1, and any other value as its enum ordinal. The parcel
		// constructor maps the ordinal back through values(), so the order of the SortType
		// constants defines the stored number.
		dest.writeInt(sortType == null ? -1 : sortType.ordinal());
		dest.writeByte((byte) (modificationAllowed ? 1 : 0));
	}

	public ItemDiaporamaSource() {
		super();
	}

	public ItemDiaporamaSource(Item selectedItem, ItemActionFragment.SortType sortType) {
		super(selectedItem, sortType);
	}

	private ItemDiaporamaSource(Parcel in) {
		this();
		// Fields are read in the order writeToParcel wrote them; changing one side alone misaligns
		// every later field.
		this.selectedItem = in.readParcelable(Item.class.getClassLoader());
		int tmpSortType = in.readInt();
		this.sortType = tmpSortType == -1 ? null : ItemActionFragment.SortType.values()[tmpSortType];
		this.modificationAllowed = in.readByte() != 0;
	}

	public static Parcelable.Creator<ItemDiaporamaSource> CREATOR = new Parcelable.Creator<ItemDiaporamaSource>() {
		public ItemDiaporamaSource createFromParcel(Parcel source) {
			return new ItemDiaporamaSource(source);
		}

		public ItemDiaporamaSource[] newArray(int size) {
			return new ItemDiaporamaSource[size];
		}
	};
}
