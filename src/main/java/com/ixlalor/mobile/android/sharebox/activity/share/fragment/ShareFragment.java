/*
 * Base fragment for share lists that runs load, search, delete and enable/disable requests through
 * the operation service and reports results to empty hook methods for subclasses to override. A
 * ContextStack records whether the screen shows the full list or a search, so back presses and
 * pull-to-refresh can replay the matching request. Each action cancels the previous operation of
 * its kind before starting, so each field tracks one request, and onDestroyView cancels all four.
 * Waiting popups and snackbars give feedback for delete and toggle.
 */
package com.ixlalor.mobile.android.sharebox.activity.share.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.http.ErrorCodeUtils;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;
import com.ixlalor.mobile.android.sharebox.model.context.ContextStack;
import com.ixlalor.mobile.android.sharebox.model.context.ContextToken;
import com.ixlalor.mobile.android.sharebox.model.context.SearchInfo;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.operation.core.service.DefaultOperationResultListener;
import com.ixlalor.mobile.android.sharebox.ui.HackySwipeRefreshLayout;
import com.ixlalor.mobile.android.sharebox.ui.utils.DesignSnackbarKt;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Fragment used to manage shares
 * 
 */
public class ShareFragment extends ItemActionFragment {
	/**
	 * Navigation history of share-list and search contexts; it is a field of the fragment, so it
	 * outlives view recreation.
	 */
	protected ContextStack contextStack = new ContextStack();
	/**
	 * Must be assigned by a subclass before onActivityCreated, which configures it.
	 */
	protected HackySwipeRefreshLayout swipeRefreshLayout;

	private Operation deleteShareOperation;
	private Operation getSharesOperation;
	private Operation updateShareActivationOperation;
	private Operation searchSharesOperation;

	protected boolean backContext() {
		// A null token means there is nothing to go back to; returning false then leaves the back
		// press unhandled here.
		final ContextToken revert = contextStack.back();
		if (revert == null) {
			return false;
		} else {
			reloadContext(revert);
			return true;
		}
	}

	/**
	 * Delete a share
	 */
	protected void delete(final Share share) {
		// Cancels an earlier delete still running so only one is tracked in deleteShareOperation.
		mOperationService.cancelOperation(deleteShareOperation);
		PopupUtils.waiting(this, R.string.SHARE_DELETING);
		deleteShareOperation = mOperationService.deleteShare(share.id, new BaseOperationResultListener<Boolean>() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void operationFailedDetailed(Operation operation, OperationException exception, ErrorCodeUtils.ErrorCode errorCode) {
				super.operationFailedDetailed(operation, exception, errorCode);
				// When warning returns false, a generic deletion-failure snackbar is shown
				// instead.
				if (!advPopupManager.warning(getActivity(), errorCode)) {
					DesignSnackbarKt.snackbar(getView(), R.string.SHARE_DELETION_FAILED);
				}
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void operationTerminated(Operation operation) {
				// Hides the waiting popup opened before the request.
				PopupUtils.hideWaiting(ShareFragment.this);
			};

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void operationFinished(Operation operation, Boolean result) {
				// A false result counts as a failure; onShareDeleted runs only when the result is
				// true.
				if (result) {
					DesignSnackbarKt.snackbar(getView(), R.string.SHARE_DELETION_SUCCESS);
					onShareDeleted(share);
				} else {
					DesignSnackbarKt.snackbar(getView(), R.string.SHARE_DELETION_FAILED);
				}
				super.operationFinished(operation, result);
			}
		});
	}

	/**
	 * Enable or disable a share
	 */
	protected void enableOrDisable(final Share share) {
		mOperationService.cancelOperation(updateShareActivationOperation);
		PopupUtils.waiting(this, R.string.SHARE_UPADING);
		// Target state computed before the call; share.isEnabled is changed only after the service
		// returns true, so a failed toggle leaves the share untouched.
		final boolean updatedEnabled = !share.isEnabled;
		updateShareActivationOperation = mOperationService.updateShareActivation(share.id, updatedEnabled,
				new BaseOperationResultListener<Boolean>() {
					/**
					 * {@inheritDoc}
					 */
					@Override
					public void operationFailedDetailed(Operation operation, OperationException exception,
							ErrorCodeUtils.ErrorCode errorCode) {
						super.operationFailedDetailed(operation, exception, errorCode);
						if (!advPopupManager.warning(getActivity(), errorCode)) {
							DesignSnackbarKt.snackbar(getView(), R.string.SHARE_ACTIVATION_FAILED_TO_UPDATE);
						}
					}

					/**
					 * {@inheritDoc}
					 */
					@Override
					public void operationTerminated(Operation operation) {
						PopupUtils.hideWaiting(ShareFragment.this);
						// onShareUpdated is called from operationTerminated rather than
						// operationFinished, so it is not limited to successful updates and the
						// subclass sees the share in whatever state it holds.
						onShareUpdated(share);
					}

					/**
					 * {@inheritDoc}
					 */
					@Override
					public void operationFinished(Operation operation, Boolean result) {
						if (result) {
							DesignSnackbarKt.snackbar(getView(), R.string.SHARE_ACTIVATION_UPDATED);
							share.isEnabled = updatedEnabled;
						} else {
							DesignSnackbarKt.snackbar(getView(), R.string.SHARE_ACTIVATION_FAILED_TO_UPDATE);
						}
						super.operationFinished(operation, result);
					}

				});
	}

	/**
	 * Initialize the view
	 */
	protected void initializeView() {
		// An empty stack means nothing has been shown yet, so the full list is loaded; otherwise
		// the last context is popped before reloading because loadShares pushes a fresh share
		// token.
		if (contextStack.isEmpty()) {
			loadShares();
		} else {
			reloadContext(contextStack.removeLast());
		}
	}

	/**
	 * Return true if the current context is a search share
	 */
	protected boolean isCurrentContextSearchShare() {
		return contextStack.currentType() == ContextToken.ContextTokenType.SEARCH_SHARE;
	}

	protected void loadShares() {
		// Every load records a share-list context before the request starts.
		contextStack.pushShareContext();
		mOperationService.cancelOperation(getSharesOperation);
		getSharesOperation = mOperationService.getShares(new DefaultOperationResultListener<List<Share>>() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void operationFailed(Operation operation, OperationException e) {
				super.operationFailed(operation, e);
				// A failed load still calls onShareLoaded with an empty list so the refresh
				// indicator stops.
				onShareLoaded(Collections.<Share> emptyList());
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void operationFinished(Operation operation, List<Share> result) {
				super.operationFinished(operation, result);
				onShareLoaded(result);
			}

		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Pull-to-refresh replays the current context through onRefresh and initializeView.
		swipeRefreshLayout.setColorSchemeResources(R.color.cloud, R.color.share);
		swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onBackPressed() {
		return backContext();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// All four pending requests are cancelled with the view, since their listeners use the
		// view for snackbars and popups.
		mOperationService.cancelOperation(getSharesOperation);
		mOperationService.cancelOperation(updateShareActivationOperation);
		mOperationService.cancelOperation(deleteShareOperation);
		mOperationService.cancelOperation(searchSharesOperation);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRefresh() {
		initializeView();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSearchStart(String query) {
		// Each search gets a random identifier alongside its query in the context stack.
		contextStack.pushSearchShareContext(UUID.randomUUID().toString(), query);
		searchShares(query);
	}

	/**
	 * Hook for subclasses; failed searches deliver an empty list here.
	 */
	protected void onSearchLoaded(List<Share> result) {
	}

	protected void onShareDeleted(Share share) {
	}

	/**
	 * Subclasses that override this should call super so the refresh indicator is stopped.
	 */
	protected void onShareLoaded(List<Share> result) {
		swipeRefreshLayout.setRefreshing(false);
	}

	protected void onShareUpdated(Share share) {
	}

	/**
	 * Reload the context
	 */
	protected void reloadContext(ContextToken contextToken) {
		if (contextToken.getType() == ContextToken.ContextTokenType.SHARE) {
			loadShares();
		} else {
			// Any non-SHARE token is treated as a search whose user object is a SearchInfo; its
			// stored query is applied through setSearchQuery.
			final SearchInfo searchInfo = (SearchInfo) contextToken.getUserObject();
			setSearchQuery(searchInfo.searchQuery);
		}
	}

	protected void searchShares(String query) {
		// A pending full-list load is cancelled as well, so the search is the only list request
		// left running.
		mOperationService.cancelOperation(getSharesOperation);
		mOperationService.cancelOperation(searchSharesOperation);
		searchSharesOperation = mOperationService.searchShares(query, new BaseOperationResultListener<List<Share>>() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void operationFailed(Operation operation, OperationException e) {
				super.operationFailed(operation, e);
				onSearchLoaded(Collections.<Share> emptyList());
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void operationFailedDetailed(Operation operation, OperationException exception, ErrorCodeUtils.ErrorCode errorCode) {
				// Both failure callbacks are overridden: operationFailed delivers empty results
				// and this one shows the warning, whose return value is ignored here.
				super.operationFailedDetailed(operation, exception, errorCode);
				advPopupManager.warning(getActivity(), errorCode);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void operationFinished(Operation operation, List<Share> result) {
				super.operationFinished(operation, result);
				onSearchLoaded(result);
			}

		});
	}
}
