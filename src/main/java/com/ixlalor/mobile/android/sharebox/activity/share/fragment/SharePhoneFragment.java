/*
 * Shows the user's shares as a grid of cards and switches between three panels: a loading or
 * message panel, a scrollable sample card shown when there are no shares, and the grid itself.
 * onViewCreated binds the views, prepares the date formats and the sample card, then waits for the
 * grid's first layout to work out column widths. Only then does it attach the adapter and either
 * initialize the content or redisplay the kept shares before calling fireOnReady. The overridden
 * load, search, update and delete callbacks feed the inner adapter. The adapter fills each cell
 * through fillShare and updateShareView and maps live cells to share ids, so a single share can be
 * redrawn in place. The adapter outlives the view; onDestroyView only drops its references to
 * cells.
 */
package com.ixlalor.mobile.android.sharebox.activity.share.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.PhoneFragmentInterface;
import com.ixlalor.mobile.android.sharebox.activity.share.FillContactActivity;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareType;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.model.utils.ShareUtils;
import com.ixlalor.mobile.android.sharebox.ui.HackySwipeRefreshLayout;
import com.ixlalor.mobile.android.sharebox.utils.BitmapUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharePhoneFragment extends ShareFragment implements PhoneFragmentInterface {

	/**
	 * Caches a cell's child views; fillShare builds it once per inflated cell and stores it as the
	 * view's tag, so recycled cells skip the lookups.
	 */
	private class ShareViewHolder {
		View buttonSettings;
		ImageView imageViewIcon;
		LinearLayout linearLayoutAccess;
		LinearLayout linearLayoutContacts;
		TextView textViewAccessCount;
		TextView textViewContacts;
		TextView textViewTitle;
		ProgressBar progressBarLoading;
		TextView textViewName;
		ImageView imageViewSecured;
		View viewDisabledOverlay;
		TextView textViewFileCount;
	}

	/**
	 * Gray-scale filter put on the icon of disabled shares; one instance is reused for every cell.
	 */
	private ColorFilter mDisabledColorFilter = BitmapUtils.getGrayScaleColorFilter();

	private LinearLayout linearLayoutLoading;

	private TextView textViewContext;

	private TextView textViewLoading;

	/**
	 * Pixel width of one grid column, computed in the first global layout of the grid;
	 * innerShareWidth is this minus cellPadding and sizes each cell's icon.
	 */
	private int columnShareWidth;

	private int innerShareWidth;

	private int gridViewSharesWidth;

	private DateFormat timeFormat;

	private DateFormat dateFormat;

	private View includeFakeShare;

	private GridView gridViewShares;

	/**
	 * Two density-independent pixels converted to pixels in onViewCreated, before the layout
	 * listener reads it.
	 */
	private int cellPadding;

	private ScrollView fakeView;

	/**
	 * Read from an integer resource in onViewCreated; it divides the grid width, so the resource
	 * must not be zero.
	 */
	private int shareColumnCount;

	private int shareItemHeight;

	private int shareItemSpacing;

	/**
	 * Created once and kept across view recreation; a null value here is what onViewCreated treats
	 * as a first launch.
	 */
	private SharesAdapter sharesAdapter;

	private void bindViews() {
		textViewLoading = (TextView) findView(R.id.textViewLoading);
		linearLayoutLoading = (LinearLayout) findView(R.id.linearLayoutLoading);
		fakeView = (ScrollView) findView(R.id.fakeView);
		includeFakeShare = findView(R.id.includeFakeShare);
		gridViewShares = (GridView) findView(R.id.gridViewShares);
		textViewContext = (TextView) findView(R.id.textViewContext);
		// The swipe-refresh field is declared outside this class but bound here with the other
		// views.
		swipeRefreshLayout = (HackySwipeRefreshLayout) findView(R.id.swipeRefresh);
	}

	/**
	 * Forgets cells that belong to the old view hierarchy but keeps the shares list, so a
	 * recreated view can show them again without a reload.
	 */
	private void clearAdapter() {
		if (sharesAdapter != null) {
			sharesAdapter.viewWithExpandedSettings = null;
			sharesAdapter.shareViews.clear();
		}
	}

	/**
	 * A null count hides the view entirely, while zero is still shown as "0".
	 */
	private void fillCount(TextView textView, Integer count) {
		if (count == null) {
			textView.setText("");
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(count.toString());
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Expects the holder tag set by fillShare, so it must be called after that method has built
	 * the holder for this view.
	 */
	private void fillEnabled(View view, boolean isEnabled) {
		ShareViewHolder holder = (ShareViewHolder) view.getTag();
		if (isEnabled) {
			holder.imageViewIcon.clearColorFilter();
			holder.linearLayoutAccess.setBackgroundResource(R.drawable.selector_plain_share_infobox_default);
			holder.linearLayoutContacts.setBackgroundResource(R.drawable.selector_plain_share_infobox);
		} else {
			holder.imageViewIcon.setColorFilter(mDisabledColorFilter);
			holder.linearLayoutAccess.setBackgroundResource(R.drawable.selector_plain_share_infobox_disabled);
			holder.linearLayoutContacts.setBackgroundResource(R.drawable.selector_plain_share_infobox_disabled);
		}
		holder.viewDisabledOverlay.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
	}

	/**
	 * Builds the holder on the first use of a view and reuses it afterwards. Any pending thumbnail
	 * load is cancelled first, so a recycled cell never receives the image of the share it showed
	 * before. With a null share only the holder is returned and the cell keeps its old content.
	 */
	private ShareViewHolder fillShare(View view, Share share) {
		ShareViewHolder holder = (ShareViewHolder) view.getTag();
		if (holder == null) {
			holder = new ShareViewHolder();
			holder.imageViewIcon = UIUtils.findViewById(view, R.id.imageViewIcon);
			holder.linearLayoutContacts = UIUtils.findViewById(view, R.id.linearLayoutContacts);
			holder.linearLayoutAccess = UIUtils.findViewById(view, R.id.linearLayoutAccess);
			holder.textViewAccessCount = UIUtils.findViewById(view, R.id.textViewAccessCount);
			holder.textViewContacts = UIUtils.findViewById(view, R.id.textViewContacts);
			holder.textViewTitle = UIUtils.findViewById(view, R.id.textViewTitle);
			holder.progressBarLoading = UIUtils.findViewById(view, R.id.progressBarLoading);
			holder.textViewName = UIUtils.findViewById(view, R.id.textViewName);
			holder.buttonSettings = UIUtils.findViewById(view, R.id.buttonSettings);
			holder.imageViewSecured = UIUtils.findViewById(view, R.id.imageViewSecured);
			holder.viewDisabledOverlay = UIUtils.findViewById(view, R.id.viewDisabledOverlay);
			holder.textViewFileCount = UIUtils.findViewById(view, R.id.textViewFileCount);
			view.setTag(holder);
		}
		advImageLoader.cancelImageLoading(holder.imageViewIcon);
		if (share != null) {
			fillDateTime(share.creationDate, holder.textViewTitle);
			int nbItems = share.items == null ? 0 : share.items.size();
			boolean hasOnlyOneItem = nbItems == 1;
			if (share.mediumLargeThumbnail != null) {
				holder.imageViewIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				advImageLoader.displayImage(share.mediumLargeThumbnail, share, holder.imageViewIcon, R.color.grey,
						android.R.color.transparent, holder.progressBarLoading, true, true);
			} else {
				holder.progressBarLoading.setVisibility(View.GONE);
				holder.imageViewIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// A single item gives the shared-folder icon when the share is writable, or else
				// that item's own icon; zero or several items, for example three, give the
				// multiple-items icon.
				int resource = hasOnlyOneItem
						? share.isWritable ? R.drawable.ic_big_type_folder_shared
								: ItemUtils.getItemBigIconResource(share.items.get(0))
						: R.drawable.ic_big_type_multiple;
				holder.imageViewIcon.setImageResource(resource);
			}
			holder.textViewName.setVisibility(TextUtils.isEmpty(share.name) ? View.GONE : View.VISIBLE);
			holder.textViewName.setText(share.name);
			fillEnabled(view, share.isEnabled);

			if (share.type == ShareType.DIRECT_LINK || share.type == ShareType.DIRECT_LINK_ALBUM) {
				holder.linearLayoutContacts.setVisibility(View.GONE);
			} else {
				// A missing recipient list is replaced on the share object itself by an empty one,
				// so the text below shows a total of 0 instead of failing.
				if (share.recipients == null) {
					share.recipients = new ArrayList<>();
				}
				holder.textViewContacts.setText(getString(R.string.CONTACT_ACCESS_COUNT,
						Integer.toString(share.countAccessedRecipient()), Integer.toString(share.recipients.size())));
				holder.linearLayoutContacts.setVisibility(View.VISIBLE);
			}

			holder.textViewAccessCount.setText(Integer.toString(share.nbAccess));

			holder.imageViewSecured.setVisibility(share.isSecured ? View.VISIBLE : View.GONE);
			fillCount(holder.textViewFileCount, share.filesCount);
		}
		return holder;
	}

	/**
	 * The caller has already saved the preference as the negation of the old check state, so
	 * toggling the check here keeps the menu and the stored preference in agreement before the
	 * current context reloads.
	 */
	private void handleFilterMenu(MenuItem menuItem) {
		boolean checked = !menuItem.isChecked();
		menuItem.setChecked(checked);
		reloadContext(contextStack.current());
	}

	/**
	 * The sample card is filled with a built share and is shown inside the fake view when the list
	 * is empty.
	 */
	private void initializeFakeShare() {
		Share buildFakeShare = ShareUtils.buildFakeShare();
		fillShare(includeFakeShare, buildFakeShare);
	}

	/**
	 * Sizing waits for a global layout because the grid's width is still zero before it has been
	 * laid out. The listener removes itself, so the work runs once per view. For example, with a
	 * width of 1080, a spacing of 16 and 2 columns, each column gets (1080 - 16 * 3) / 2 = 516
	 * pixels; integer division drops any remainder.
	 */
	private void initializeGridViewShares(Runnable callback) {
		if (sharesAdapter == null) {
			sharesAdapter = new SharesAdapter();
		}
		gridViewShares.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				gridViewShares.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				gridViewSharesWidth = gridViewShares.getWidth();
				columnShareWidth = (gridViewSharesWidth - shareItemSpacing * (shareColumnCount + 1)) / shareColumnCount;
				innerShareWidth = columnShareWidth - cellPadding;

				gridViewShares.setColumnWidth(columnShareWidth);
				gridViewShares.setNumColumns(shareColumnCount);
				gridViewShares.setStretchMode(GridView.NO_STRETCH);
				ShareBoxLogger.d(this, "gridViewSharesHeight:" + gridViewShares.getHeight() + ";columnShareWidth: "
						+ columnShareWidth);

				gridViewShares.setAdapter(sharesAdapter);
				// When a cell goes to the scrap heap its share-id mapping is removed, so
				// updateShare cannot redraw a cell that will be reused for another share; an
				// expanded-settings reference to it is cleared too.
				gridViewShares.setRecyclerListener(new AbsListView.RecyclerListener() {

					@Override
					public void onMovedToScrapHeap(View view) {
						sharesAdapter.shareViews.remove(view);
						if (view == sharesAdapter.viewWithExpandedSettings) {
							ShareBoxLogger.d(this, "viewWithExpandedSettings has been recycling");
							sharesAdapter.viewWithExpandedSettings = null;
						}
					}
				});
				// The callback runs only after the adapter is attached, so it can rely on the grid
				// being ready.
				callback.run();
			}
		});
	}

	/**
	 * Both formats follow the device's locale and date settings; fillShare needs them, which is
	 * why onViewCreated calls this before initializeFakeShare.
	 */
	private void intializeDateTimeFormat() {
		dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
		timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
	}

	/**
	 * Shows the message panel with the given text and hides both the grid and the sample card.
	 */
	private void showEmptyView(int loadingRes) {
		textViewLoading.setText(loadingRes);
		linearLayoutLoading.setVisibility(View.VISIBLE);
		gridViewShares.setVisibility(View.GONE);
		fakeView.setVisibility(View.GONE);
	}

	private void showFakeView() {
		linearLayoutLoading.setVisibility(View.GONE);
		gridViewShares.setVisibility(View.GONE);
		fakeView.setVisibility(View.VISIBLE);
	}

	/**
	 * After a normal load an empty list shows the sample card rather than a message, and the
	 * pull-to-refresh spinner is always stopped here.
	 */
	private void showHideEmptyView() {
		if (sharesAdapter.isEmpty()) {
			showFakeView();
		} else {
			showShareView();
		}
		swipeRefreshLayout.setRefreshing(false);
	}

	private void showLoadingView() {
		showEmptyView(R.string.LOADING);
	}

	private void showSearchLoadingView() {
		showEmptyView(R.string.SEARCHING);
	}

	private void showShareView() {
		linearLayoutLoading.setVisibility(View.GONE);
		fakeView.setVisibility(View.GONE);
		gridViewShares.setVisibility(View.VISIBLE);
	}

	/**
	 * Joins the formatted date and time with one space and shrinks only the time. If the date text
	 * has 8 characters, the span runs from index 9 to the end.
	 */
	public void fillDateTime(Date date, TextView textViewTitle) {
		String formatedDate = dateFormat.format(date);
		String formatedTime = timeFormat.format(date);

		String formatedString = formatedDate + " " + formatedTime;
		Spannable spannableString = new SpannableString(formatedString);

		// Renders the time slightly smaller than the date.
		RelativeSizeSpan span = new RelativeSizeSpan(0.9f);
		spannableString.setSpan(span, formatedDate.length() + 1, formatedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		textViewTitle.setText(spannableString);
	}

	/**
	 * The loading panel and the root title are set before the superclass starts loading.
	 * Invalidating the menu afterwards brings back the filter and contact items that search mode
	 * hides.
	 */
	@Override
	protected void loadShares() {
		showLoadingView();
		textViewContext.setText(R.string.ROOT_SHARE_NAME);
		super.loadShares();
		requireActivity().invalidateOptionsMenu();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would not be
		// called.
		setHasOptionsMenu(true);
	}

	/**
	 * Spacing and item height are read once per fragment instance and are used later by the grid
	 * sizing and by each cell's icon.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources resources = requireActivity().getResources();
		shareItemSpacing = resources.getDimensionPixelSize(R.dimen.shareCellSpacing);
		shareItemHeight = resources.getDimensionPixelSize(R.dimen.shareItemHeight);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.share_fragment_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_share, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the adapter's references to cells of the destroyed view hierarchy. The adapter
		// itself is kept for the next view.
		clearAdapter();
	}

	/**
	 * The superclass handles an item first. The filter items store the negation of their current
	 * check state, which is the state handleFilterMenu then toggles them to.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (super.onOptionsItemSelected(item)) {
			return true;
		}
		int itemId = item.getItemId();
		if (itemId == R.id.menu_contact) {
			startActivity(new Intent(getActivity(), FillContactActivity.class));
			return true;
		} else if (itemId == R.id.menu_filter_old) {
			preferencesService.putHideOldShares(!item.isChecked());
			handleFilterMenu(item);
			return true;
		} else if (itemId == R.id.menu_filter_disabled) {
			preferencesService.putHideDisableShares(!item.isChecked());
			handleFilterMenu(item);
			return true;
		}
		return false;
	}

	/**
	 * The check marks mirror the stored preferences, and the filter and contact items are hidden
	 * while the current context is a search.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.menu_filter_old).setChecked(preferencesService.hideOldShares());
		menu.findItem(R.id.menu_filter_disabled).setChecked(preferencesService.hideDisabledShares());
		menu.findItem(R.id.menu_filter).setVisible(!isCurrentContextSearchShare());
		menu.findItem(R.id.menu_contact).setVisible(!isCurrentContextSearchShare());
	}

	/**
	 * Search results replace the adapter's contents; an empty result shows the no-result message
	 * instead of the sample card.
	 */
	@Override
	protected void onSearchLoaded(List<Share> shares) {
		sharesAdapter.populate(shares);
		showHideSearchEmptyView();
	}

	/**
	 * The title, the cleared grid and the searching panel are set up before the superclass starts
	 * the search, and the menu is refreshed so the search-only visibility applies.
	 */
	@Override
	public void onSearchStart(String query) {
		textViewContext.setText(getString(R.string.SEARCH_OF, query));
		sharesAdapter.clear();
		showSearchLoadingView();
		requireActivity().invalidateOptionsMenu();
		super.onSearchStart(query);
	}

	/**
	 * List.remove matches by equals, so the share is removed only if an element in the list is
	 * equal to it.
	 */
	@Override
	protected void onShareDeleted(Share share) {
		sharesAdapter.removeShare(share);
	}

	@Override
	protected void onShareLoaded(List<Share> shares) {
		super.onShareLoaded(shares);
		sharesAdapter.populate(shares);
		showHideEmptyView();
	}

	/**
	 * Only a cell currently on screen showing this share is redrawn; otherwise nothing changes
	 * until getView runs again.
	 */
	@Override
	protected void onShareUpdated(Share share) {
		sharesAdapter.updateShare(share);
	}

	/**
	 * bindViews must come first, the date formats must precede the sample card, and cellPadding
	 * and the column count must be set before the layout callback runs. Automatic readiness on
	 * resume is turned off because fireOnReady is called from the callback once the grid is ready.
	 * isFirstLaunch is captured before initializeGridViewShares creates the adapter.
	 */
	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		bindViews();
		swipeRefreshLayout.setView(gridViewShares);
		textViewContext.setBackgroundColor(getDarkCloudColor());
		intializeDateTimeFormat();
		initializeFakeShare();

		cellPadding = (int) UIUtils.dpToPixel(requireActivity(), 2.0f);
		shareColumnCount = getResources().getInteger(R.integer.shareColumnCount);

		setFireOnReadyOnResume(false);
		final boolean isFirstLaunch = sharesAdapter == null;
		initializeGridViewShares(() -> {
			if (isFirstLaunch) {
				initializeView();
			} else {
				showHideEmptyView();
			}
			fireOnReady();
		});

		// Prints every child added to or removed from the grid to standard output.
		gridViewShares.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

			@Override
			public void onChildViewAdded(View parent, View child) {
				System.out.println("ADDED: " + child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				System.out.println("REMOVED: " + child);
			}
		});
	}

	/**
	 * Unlike showHideEmptyView, an empty result shows a text message and leaves the refresh
	 * spinner untouched.
	 */
	public void showHideSearchEmptyView() {
		if (sharesAdapter.isEmpty()) {
			showEmptyView(R.string.SEARCH_NO_RESULT);
		} else {
			showShareView();
		}
	}

	/**
	 * Backs the grid with its own list of shares and records which share id each live cell view is
	 * showing.
	 */
	private class SharesAdapter extends BaseAdapter {

		/**
		 * Cleared by clearAdapter and whenever this cell is moved to the scrap heap.
		 */
		private View viewWithExpandedSettings;

		/** Keep track of used views */
		private HashMap<View, Integer> shareViews = new HashMap<>();

		private List<Share> shares = new ArrayList<>();

		/**
		 * Opens a popup anchored to the settings button. Only one of enable and disable is
		 * visible, depending on the share's current state, and both of them go to enableOrDisable.
		 */
		private void expandCollapseSettingsView(final Share share, View view) {
			PopupMenu popupMenu = new PopupMenu(getActivity(), view);
			final Menu menu = popupMenu.getMenu();
			popupMenu.inflate(R.menu.share_settings_menu);
			if (share.isEnabled) {
				menu.findItem(R.id.menu_enable).setVisible(false);
			} else {
				menu.findItem(R.id.menu_disable).setVisible(false);
			}
			popupMenu.setOnMenuItemClickListener(item -> {
				switch (item.getItemId()) {
					case R.id.menu_delete:
						delete(share);
						return true;
					case R.id.menu_enable:
					case R.id.menu_disable:
						enableOrDisable(share);
						return true;
					default:
				}
				return false;
			});
			popupMenu.show();
		}

		/**
		 * Scans the live-cell map and returns the first view mapped to this share's id, or null
		 * when no visible cell shows it.
		 */
		private View getViewForShare(Share share) {
			for (Map.Entry<View, Integer> entry : shareViews.entrySet()) {
				if (entry.getValue().intValue() == share.id) {
					return entry.getKey();
				}
			}
			return null;
		}

		private void removeShare(Share share) {
			shares.remove(share);
			notifyDataSetChanged();
		}

		private void updateShare(Share share) {
			View view = getViewForShare(share);
			if (view == null) {
				return;
			}
			updateShareView(view, share);
		}

		/**
		 * The icon is sized to the inner column width and the fixed item height. The click
		 * listeners are rebound on every fill, so a recycled cell acts on its current share.
		 */
		private void updateShareView(View view, Share share) {
			ShareViewHolder holder = fillShare(view, share);
			holder.imageViewIcon.setLayoutParams(new FrameLayout.LayoutParams(innerShareWidth, shareItemHeight));
			if (share != null) {
				holder.buttonSettings.setOnClickListener(clickedView -> expandCollapseSettingsView(share, holder.buttonSettings));
				holder.linearLayoutContacts.setOnClickListener(contactsView -> showRecipients(share));
				holder.imageViewIcon.setOnClickListener(imageView -> showItems(share));
			}
		}

		public void clear() {
			shares.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return shares.size();
		}

		@Override
		public Object getItem(int position) {
			return shares.get(position);
		}

		/**
		 * Returns the position as the id, so ids are not stable when the list changes.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new cell is inflated only when there is no recycled view. The view-to-id mapping is
		 * recorded after filling, and it overwrites any earlier id for a reused view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.griditem_share2, parent, false);
			}
			Share share = shares.get(position);
			updateShareView(convertView, share);
			if (share != null) {
				shareViews.put(convertView, share.id);
			}
			return convertView;
		}

		/**
		 * Returning false makes no grid item clickable as a row, so all interaction goes through
		 * the listeners set in updateShareView.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * Copies the given shares into the adapter's own list, replacing what it held, and redraws
		 * the grid.
		 */
		public void populate(List<Share> loadedShares) {
			shares.clear();
			shares.addAll(loadedShares);
			notifyDataSetChanged();
		}
	}
}
