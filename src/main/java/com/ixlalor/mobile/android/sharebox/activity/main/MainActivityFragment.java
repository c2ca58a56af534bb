/*
 * Supplies shared setup for fragments hosted by the main screen. onCreate copies five services
 * from the application object into protected fields for subclasses to use. onResume runs an
 * optional ready callback unless the host has turned that off through setFireOnReadyOnResume.
 * Drawer, search and colour requests go to a listener that the host sets, and each one does
 * nothing (or returns 0) while no listener is set. The empty hooks are there for subclasses to
 * override.
 */
package com.ixlalor.mobile.android.sharebox.activity.main;

import android.os.Bundle;
import android.view.MenuItem;

import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseSherlockFragment;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.ModelBeanService;
import com.ixlalor.mobile.android.sharebox.model.ModelDatabaseService;
import com.ixlalor.mobile.android.sharebox.operation.OperationService;
import com.ixlalor.mobile.android.sharebox.service.AdvPopupManager;
import com.ixlalor.mobile.android.sharebox.service.ConfigDependantService;
import com.ixlalor.mobile.android.sharebox.ui.utils.ContextExtensionKt;

/**
 * Base fragment for the activity MainActivity
 *
 */
public class MainActivityFragment extends BaseSherlockFragment {

	protected OperationService mOperationService;
	protected ModelBeanService beanService;
	protected ModelDatabaseService databaseService;
	protected AdvPopupManager advPopupManager;
	protected ConfigDependantService configDependantService;

	/**
	 * Defaults to true, so the ready callback runs on every resume, not only the first, until the
	 * host sets it to false.
	 */
	private boolean fireOnReadyOnResume = true;
	private Runnable onReadyRunnable;
	private MainActivityFragmentListener listener;


	private void bindServices() {
		ShareBoxApplication application = getShareBoxApplication();
		mOperationService = application.getOperationService();
		beanService = application.getModelBeanService();
		databaseService = application.getModelDatabaseService();
		advPopupManager = application.getAdvPopupManager();
		configDependantService = application.getConfigDependantService();
	}

	protected void collapseMenuDrawer() {
		if (listener != null) {
			listener.collapseMenuDrawer();
		}
	}

	protected void collapseSearch() {
		if (listener != null) {
			listener.collapseSearch();
		}
	}

	/**
	 * Does nothing until setOnReadyRunnable has supplied a runnable. Subclasses may also call it
	 * directly once their data is ready.
	 */
	protected void fireOnReady() {
		if (onReadyRunnable != null) {
			ShareBoxLogger.d(this, "onReadyRunnable.run();");
			onReadyRunnable.run();
		}
	}

	/**
	 * Returns 0 when no listener is set, so callers must accept 0 as a fallback colour value.
	 */
	protected int getDarkCloudColor() {
		if (listener != null) {
			return (listener.getDarkCloudColor());
		}
		return 0;
	}

	/**
	 * requireContext throws IllegalStateException when the fragment is not attached, so call this
	 * only while it is attached.
	 */
	protected boolean isOnline() {
		return ContextExtensionKt.isOnline(requireContext());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindServices();
	}

	public void onFavoritesNeedSync() {
	}

	/**
	 * Closes the drawer before any menu action is handled, then lets the base class decide whether
	 * the item was consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		collapseMenuDrawer();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (fireOnReadyOnResume) {
			fireOnReady();
		}
	}

	protected void setActionBarTitle(String title) {
		getActivity().setTitle(title);
	}

	public void setFireOnReadyOnResume(boolean fireOnReadyOnResume) {
		this.fireOnReadyOnResume = fireOnReadyOnResume;
	}

	public void setListener(MainActivityFragmentListener listener) {
		this.listener = listener;
	}

	public void setOnReadyRunnable(Runnable onReadyRunnable) {
		this.onReadyRunnable = onReadyRunnable;
	}

	protected void setSearchQuery(String query) {
		if (listener != null) {
			listener.setSearchQuery(query);
		}
	}

	public void onSearchOpen() {
	}

	public void onSearchStart(String query) {
	}
}
