/*
 * Lets the user browse the remote folder tree and pick a destination for the items passed in the
 * launching intent. Navigation is a stack in itemHistory whose last entry is the folder on screen.
 * loadFolders pushes a folder and fetches its subfolders, back pops two entries and reloads one,
 * and saved state carries the stack across recreation. The first folder shown comes from the old
 * parent's ancestors through loadParents. Pressing done calls the server move, then updates the
 * local model, possibly after asking whether to keep favourite status, and finishes with
 * RESULT_OK.
 */
package com.ixlalor.mobile.android.sharebox.activity.move;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;
import com.ixlalor.mobile.android.sharebox.adapter.SimpleItemsAdapter;
import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils;
import com.ixlalor.mobile.android.sharebox.model.ModelBeanService;
import com.ixlalor.mobile.android.sharebox.model.ModelDatabaseService;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.ui.utils.DialogsKt;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class MoveActivity extends BaseShareboxActivity {

	/**
	 * Intent extra keys read by injectExtras. The third key is used only to carry the new parent
	 * through the keep-favourite dialog.
	 */
	public static final String EXTRA_ITEMS_TO_MOVE = "EXTRA_ITEMS_TO_MOVE";
	public static final String EXTRA_OLD_PARENT_ITEM = "EXTRA_OLD_PARENT_ITEM";
	public static final String EXTRA_ASK_KEEP_FAVORITE_NEW_PARENT = "EXTRA_ASK_KEEP_FAVORITE_NEW_PARENT";

	/**
	 * Keys shared by onSaveInstanceState and restoreSavedInstanceState; both must use the same key
	 * for a value to survive recreation.
	 */
	public static final String BUNDLE_OLD_PARENT_ITEM = "BUNDLE_OLD_PARENT_ITEM";
	public static final String BUNDLE_ITEMS_TO_MOVE = "BUNDLE_ITEMS_TO_MOVE";
	public static final String BUNDLE_ITEM_HISTORY = "BUNDLE_ITEM_HISTORY";
	public static final String BUNDLE_ITEMS = "BUNDLE_ITEMS";
	public static final String BUNDLE_DISABLED_ITEMS = "BUNDLE_DISABLED_ITEMS";

	private Item oldParentItem;
	private ArrayList<Item> itemsToMove;
	/**
	 * Navigation stack running from the top folder down to the current one. getCurrentParentItem
	 * reads its last entry and throws on an empty list, so every caller must run after loadFolders
	 * has pushed an entry.
	 */
	private ArrayList<Item> itemHistory = new ArrayList<Item>();

	private ModelBeanService beanService;
	private ModelDatabaseService databaseService;
	private OperationService operationService;

	/**
	 * Handles are kept so that a pending request of the same kind can be cancelled before a new
	 * one starts, and all of them can be cancelled in onDestroy.
	 */
	private Operation getParentsOperation;
	private Operation getFoldersOperation;
	private Operation moveItemsOperation;

	private SimpleItemsAdapter itemsAdapter;

	private TextView textViewInfos;
	private TextView textViewMsg;
	private TextView textViewCurrent;
	private LinearLayout linearLayoutEmpty;
	private ListView listViewItems;

	/**
	 * Needs two entries because loadFolders pushes again whatever it loads. For [root, A, B] it
	 * drops B, takes A off, and loadFolders(A) leaves [root, A]. With one entry it returns false,
	 * so the default back handling runs.
	 */
	private boolean back() {
		if (itemHistory.size() >= 2) {
			itemHistory.remove(itemHistory.size() - 1);
			loadFolders(itemHistory.remove(itemHistory.size() - 1));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tapping a row opens that folder and pushes it as the new current destination.
	 */
	private void bindListeners() {
		((AdapterView<?>) findViewById(R.id.listViewItems)).setOnItemClickListener((AdapterView.OnItemClickListener) (parent, view, position, id) -> listViewItems((Item) parent.getAdapter().getItem(position)));
	}

	private void bindServices() {
		beanService = getShareBoxApplication().getModelBeanService();
		databaseService = getShareBoxApplication().getModelDatabaseService();
		operationService = getShareBoxApplication().getOperationService();
	}

	private void bindViews() {
		textViewInfos = (TextView) findView(R.id.textViewInfos);
		textViewMsg = (TextView) findView(R.id.textViewMsg);
		textViewCurrent = (TextView) findView(R.id.current_dir);
		linearLayoutEmpty = (LinearLayout) findView(R.id.linearLayoutEmpty);
		listViewItems = (ListView) findView(R.id.listViewItems);
	}

	private Item getCurrentParentItem() {
		return itemHistory.get(itemHistory.size() - 1);
	}

	/**
	 * A restored adapter already holds its disabled items, so disableItems runs only for a new
	 * adapter. With an empty stack, loadParents works out the start folder. Otherwise the top
	 * entry is popped first, because loadFolders pushes it again.
	 */
	private void initializeListViewItems() {
		if (itemsAdapter == null) {
			itemsAdapter = new SimpleItemsAdapter(this);
			itemsAdapter.disableItems(itemsToMove);
		}
		listViewItems.setAdapter(itemsAdapter);
		if (itemHistory.isEmpty()) {
			loadParents();
		} else {
			loadFolders(itemHistory.remove(itemHistory.size() - 1));
		}
	}

	private void injectExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}
		oldParentItem = extras.getParcelable(EXTRA_OLD_PARENT_ITEM);
		itemsToMove = extras.getParcelableArrayList(EXTRA_ITEMS_TO_MOVE);
	}

	/**
	 * Compares the current folder only with the parentId of the first item. Equal ids mean the
	 * items already sit in this folder, and the move is refused.
	 */
	private boolean isMoveAllowed() {
		return !getCurrentParentItem().id.equals(itemsToMove.get(0).parentId);
	}

	protected void listViewItems(Item item) {
		loadFolders(item);
	}

	/**
	 * Pushes first so the header and info text read the new folder. Results are sorted by name
	 * before they fill the adapter.
	 */
	private void loadFolders(Item currentParentItem) {
		itemHistory.add(currentParentItem);
		updateCurrentDir();
		updateTextViewInfos();

		operationService.cancelOperation(getFoldersOperation);
		itemsAdapter.clear();
		showLoadingView();
		getFoldersOperation = operationService.getFolders(currentParentItem.id, new BaseOperationResultListener<List<Item>>() {
			@Override
			public void operationFinished(Operation operation, List<Item> folders) {
				ItemUtils.sortByName(folders);
				itemsAdapter.populate(folders);
				super.operationFinished(operation, folders);
			}

			@Override
			public void operationTerminated(Operation operation) {
				super.operationTerminated(operation);
				updateEmptyView();
			}

		});
	}

	private void loadParents() {
		operationService.cancelOperation(getParentsOperation);
		PopupUtils.waiting(this);
		getParentsOperation = operationService.getParents(oldParentItem.id, new BaseOperationResultListener<List<Item>>() {
			@Override
			public void operationFailedDetailed(Operation operation, OperationException errorException,
												ErrorCodeUtils.ErrorCode errorCode) {
				super.operationFailedDetailed(operation, errorException, errorCode);
				// If the ancestors cannot be fetched, browsing starts at the root folder.
				loadFolders(beanService.getRootItem());
			}

			@Override
			public void operationFinished(Operation operation, List<Item> parents) {
				super.operationFinished(operation, parents);
				// Example: an answer of [A, B] gives [root, A, B]. B and then A are removed, and
				// loadFolders(A) leaves [root, A].
				itemHistory.add(beanService.getRootItem());
				itemHistory.addAll(parents);
				Item parent = itemHistory.remove(itemHistory.size() - 1);
				// Root is always at the bottom, so this test is false only when the answer was
				// empty. In that case root itself was just removed and is reloaded as the only
				// entry.
				if (!itemHistory.isEmpty()) {
					parent = itemHistory.remove(itemHistory.size() - 1);
				}
				loadFolders(parent);
			}

			@Override
			public void operationTerminated(Operation operation) {
				super.operationTerminated(operation);
				PopupUtils.hideWaiting(MoveActivity.this);
			}
		});
	}

	/**
	 * Applies the move to the local model only after the server call has succeeded, then reports
	 * RESULT_OK to the caller.
	 */
	private void moveAndFinish(boolean keepFavorite, Item newParent) {
		beanService.moveItems(itemsToMove, oldParentItem, newParent, keepFavorite);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Does nothing when the current folder is the items' present parent. The new parent is looked
	 * up by id in the local database before the request, so the success callback can compare its
	 * sync state.
	 */
	private void moveItems() {
		if (!isMoveAllowed()) {
			return;
		}
		operationService.cancelOperation(moveItemsOperation);
		PopupUtils.waiting(this, R.string.MOVING);
		Integer id = getCurrentParentItem().id;
		final Item newParentItem = databaseService.getItemById(id);
		moveItemsOperation = operationService.moveItemsV2(itemsToMove, id, new BaseOperationResultListener<List<Item>>() {
			@Override
			public void operationFailedDetailed(Operation operation, OperationException errorException,
												ErrorCodeUtils.ErrorCode errorCode) {
				super.operationFailedDetailed(operation, errorException, errorCode);
				PopupUtils.hideWaiting(MoveActivity.this);
				// The item-not-exists error gets its own message, and every other code gets the
				// general failure toast. The activity stays open so the user can pick again.
				if (errorCode == ErrorCodeUtils.ErrorCode.ITEM_NOT_EXISTS) {
					PopupUtils.showToast(MoveActivity.this, R.string.MOVE_FAILED_ITEM_NOT_EXISTS);
				} else {
					PopupUtils.showToast(MoveActivity.this, R.string.MOVE_FAILED);
				}
			}

			@Override
			public void operationFinished(Operation operation, List<Item> result) {
				super.operationFinished(operation, result);
				PopupUtils.hideWaiting(MoveActivity.this);
				PopupUtils.showToast(MoveActivity.this, R.string.MOVE_SUCCESS);
				// Moving out of a folder with sync state into one without it asks the user whether
				// to keep favourite status. Both answers move and finish and differ only in that
				// flag. In every other case favourite status is kept without asking.
				if (oldParentItem.hasSyncState() && !newParentItem.hasSyncState()) {
					Intent extras = new Intent();
					extras.putExtra(EXTRA_ASK_KEEP_FAVORITE_NEW_PARENT, newParentItem);
					DialogsKt.showAskDialog(MoveActivity.this, R.string.WARNING,
							getString(R.string.KEEP_FAVORITE), intent -> {
								Item newParentItem1 = extras.getParcelableExtra(EXTRA_ASK_KEEP_FAVORITE_NEW_PARENT);
								moveAndFinish(true, newParentItem1);
								return Unit.INSTANCE;
							}, intent -> {
								Item newParentItem1 = extras.getParcelableExtra(EXTRA_ASK_KEEP_FAVORITE_NEW_PARENT);
								moveAndFinish(false, newParentItem1);
								return Unit.INSTANCE;
							}, extras);
				} else {
					moveAndFinish(true, newParentItem);
				}
			}
		});
	}

	/**
	 * Saved values override those just read from the intent, because this runs after injectExtras.
	 * The adapter is created here so that initializeListViewItems keeps it together with its
	 * restored disabled items.
	 */
	private void restoreSavedInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		oldParentItem = savedInstanceState.getParcelable(BUNDLE_OLD_PARENT_ITEM);
		itemHistory = savedInstanceState.getParcelableArrayList(BUNDLE_ITEM_HISTORY);
		itemsToMove = savedInstanceState.getParcelableArrayList(BUNDLE_ITEMS_TO_MOVE);
		if (itemsAdapter == null) {
			itemsAdapter = new SimpleItemsAdapter(this);
		}
		itemsAdapter.setItems(savedInstanceState.<Item> getParcelableArrayList(BUNDLE_ITEMS));
		itemsAdapter.setDisabledItems(savedInstanceState.<Item> getParcelableArrayList(BUNDLE_DISABLED_ITEMS));
	}

	/**
	 * The mask covers custom, home and title but only custom is set, so home and title are hidden.
	 * The custom bar with done and discard then fills the width.
	 */
	private void setCustomActionBar() {
		ActionBar actionBar = getSupportActionBar();
		LayoutInflater inflater = (LayoutInflater) actionBar.getThemedContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View customActionBar = inflater.inflate(R.layout.view_ab_move_discard, null);
		customActionBar.findViewById(R.id.actionbar_done).setOnClickListener(v -> moveItems());
		customActionBar.findViewById(R.id.actionbar_discard).setOnClickListener(v -> finish());
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customActionBar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
	}

	private void showLoadingView() {
		textViewMsg.setText(R.string.LOADING);
		linearLayoutEmpty.setVisibility(View.VISIBLE);
		textViewInfos.setVisibility(View.GONE);
		listViewItems.setVisibility(View.GONE);
	}

	private void updateCurrentDir() {
		Item currentItem = getCurrentParentItem();
		textViewCurrent.setText(currentItem.name);
	}

	/**
	 * For an empty list the message is chosen in this order: offline shows no connection, an
	 * allowed move names the folder, and otherwise the move is shown as forbidden. A non-empty
	 * list hides the message and shows the list with its info line.
	 */
	private void updateEmptyView() {
		Item currentItem = getCurrentParentItem();
		if (itemsAdapter.isEmpty()) {
			if (isOnline()) {
				if (isMoveAllowed()) {
					textViewMsg.setText(getString(R.string.MOVE_TO_X, currentItem.name));
				} else {
					textViewMsg.setText(getString(R.string.MOVE_FORBIDDEN));
				}
			} else {
				textViewMsg.setText(R.string.NO_CONNECTION);
			}
			linearLayoutEmpty.setVisibility(View.VISIBLE);
			textViewInfos.setVisibility(View.GONE);
			listViewItems.setVisibility(View.GONE);
		} else {
			linearLayoutEmpty.setVisibility(View.GONE);
			textViewInfos.setVisibility(View.VISIBLE);
			listViewItems.setVisibility(View.VISIBLE);
		}
	}

	private void updateTextViewInfos() {
		Item currentItem = getCurrentParentItem();
		if (isMoveAllowed()) {
			textViewInfos.setText(getString(R.string.MOVE_TO_X, currentItem.name));
		} else {
			textViewInfos.setText(R.string.MOVE_FORBIDDEN);
		}
	}

	@Override
	public void onBackPressed() {
		if (back()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bindServices();
		injectExtras();
		restoreSavedInstanceState(savedInstanceState);

		if (!UIUtils.isPhoneDevice(this)) {
			UIUtils.resizePopupWindow(getWindow(), getApplicationContext());
		}

		setContentView(R.layout.activity_move);

		// Views exist only after setContentView, so binding must come after it.
		bindViews();
		bindListeners();
		// With no items there is nothing to move, so the caller gets RESULT_CANCELED before any
		// request starts.
		if (itemsToMove == null || itemsToMove.isEmpty()) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setCustomActionBar();
		initializeListViewItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request the activity may still have pending.
		operationService.cancelOperation(moveItemsOperation);
		operationService.cancelOperation(getFoldersOperation);
		operationService.cancelOperation(getParentsOperation);
	}

	void onMenuHome() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base class gets the first chance. Only the up button is handled here, and it closes
		// the screen without moving anything.
		if (super.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
		case android.R.id.home:
			onMenuHome();
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the navigation stack and the adapter's contents so that recreation restores the
		// same folder and the same disabled rows.
		super.onSaveInstanceState(outState);
		outState.putParcelable(BUNDLE_OLD_PARENT_ITEM, oldParentItem);
		outState.putParcelableArrayList(BUNDLE_ITEM_HISTORY, itemHistory);
		outState.putParcelableArrayList(BUNDLE_ITEMS_TO_MOVE, itemsToMove);
		outState.putParcelableArrayList(BUNDLE_ITEMS, itemsAdapter.getItems());
		outState.putParcelableArrayList(BUNDLE_DISABLED_ITEMS, itemsAdapter.getDisabledItems());
	}
}
