/*
 * Shows the user's shares in a tablet grid with a fixed number of square cells per column, plus a
 * loading, placeholder or "no result" panel. onViewCreated binds the views, prepares the date
 * formats and the placeholder share, then registers a one-shot layout listener that sizes the grid
 * cells from the space left on screen, attaches SharesAdapter, and then either initializes the
 * view or re-checks the empty state before calling fireOnReady. Load, search, update and delete
 * callbacks from the parent fragment feed SharesAdapter and switch which panel is visible.
 * SharesAdapter maps bound cell views to share ids so that one share's cell can be repainted in
 * place. Menu items store filter preferences and reload the current context.
 */
package com.ixlalor.mobile.android.sharebox.activity.share.fragment;

import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayGridView;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.TabletFragmentInterface;
import com.ixlalor.mobile.android.sharebox.activity.share.FillContactActivity;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareType;
import com.ixlalor.mobile.android.sharebox.model.context.ContextToken;
import com.ixlalor.mobile.android.sharebox.model.context.SearchInfo;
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

public class ShareTabletFragment extends ShareFragment implements TabletFragmentInterface {
    /**
     * Grayscale filter put on the icon of disabled shares; one instance is shared by every cell.
     */
    private ColorFilter mDisabledColorFilter = BitmapUtils.getGrayScaleColorFilter();

    /**
     * Caches a grid cell's child views; fillShare creates it once per inflated view and stores it
     * as the view's tag.
     */
    private class ShareViewHolder {
        TextView textViewTitle;
        ProgressBar progressBarLoading;
        TextView textViewName;
        TextView textViewAccessCount;
        TextView textViewContacts;
        TextView textViewFileCount;
        ImageView buttonSettings;
        LinearLayout linearLayoutAccess;
        LinearLayout linearLayoutContacts;
        ImageView imageViewIcon;
        ImageView imageViewSecured;
        View viewDisabledOverlay;
    }

    private TwoWayGridView gridViewShares;
    private View fakeView;
    private LinearLayout linearLayoutEmpty;
    private TextView textViewMsg;
    private View includeFakeShare;
    private DateFormat timeFormat;
    private DateFormat dateFormat;
    private SharesAdapter sharesAdapter;

    private int gridViewSharesHeight; // Total height for this view, in pixels
    private int columnShareHeight; // Height of the cell, in pixels
    private int innerShareHeight; // Height of the cell, in pixels minus padding

    /**
     * Read from resources in onActivityCreated; the layout listener divides by shareRowCount and
     * subtracts these, so they must be set before the first layout pass fires.
     */
    int shareCellSpacing;
    int shareRowCount;
    private int shareCellPadding;

    /**
     * swipeRefreshLayout is a field inherited from the parent fragment and is bound here along
     * with this fragment's own views.
     */
    private void bindViews() {
        gridViewShares = (TwoWayGridView) findView(R.id.gridViewShares);
        fakeView = findView(R.id.fakeView);
        linearLayoutEmpty = (LinearLayout) findView(R.id.linearLayoutEmpty);
        textViewMsg = (TextView) findView(R.id.textViewMsg);
        includeFakeShare = findView(R.id.includeFakeShare);
        swipeRefreshLayout = (HackySwipeRefreshLayout) findView(R.id.swipeRefresh);
    }

    /**
     * A null count hides the label entirely, while zero is still shown as "0".
     */
    private void fillCount(TextView textViewFileCount, Integer count) {
        if (count == null) {
            textViewFileCount.setText("");
            textViewFileCount.setVisibility(View.GONE);
        } else {
            textViewFileCount.setText(count.toString());
            textViewFileCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs the holder that fillShare stored in the tag. Both branches set the icon filter, both
     * box backgrounds and the overlay, so a recycled cell never keeps the previous share's enabled
     * or disabled look.
     */
    private void fillEnabled(View convertView, boolean isEnabled) {
        ShareViewHolder shareViewHolder = (ShareViewHolder) convertView.getTag();
        if (isEnabled) {
            shareViewHolder.imageViewIcon.clearColorFilter();
            shareViewHolder.linearLayoutAccess.setBackgroundResource(R.drawable.selector_plain_share_infobox_default);
            shareViewHolder.linearLayoutContacts
                    .setBackgroundResource(R.drawable.selector_plain_share_infobox);
        } else {
            shareViewHolder.imageViewIcon.setColorFilter(mDisabledColorFilter);
            shareViewHolder.linearLayoutAccess
                    .setBackgroundResource(R.drawable.selector_plain_share_infobox_disabled);
            shareViewHolder.linearLayoutContacts
                    .setBackgroundResource(R.drawable.selector_plain_share_infobox_disabled);
        }
        shareViewHolder.viewDisabledOverlay.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds the holder on first use, then binds the share's fields into the cell and returns the
     * holder. With a null share, only the holder is created and the pending image load is
     * cancelled; the views keep their old content.
     */
    private ShareViewHolder fillShare(View convertView, Share share) {
        ShareViewHolder shareViewHolder = (ShareViewHolder) convertView.getTag();
        if (shareViewHolder == null) {
            shareViewHolder = new ShareViewHolder();
            shareViewHolder.imageViewIcon = UIUtils.findViewById(convertView, R.id.imageViewIcon);
            shareViewHolder.linearLayoutContacts = UIUtils.findViewById(
                    convertView, R.id.linearLayoutContacts);
            shareViewHolder.linearLayoutAccess = UIUtils.findViewById(convertView,
                    R.id.linearLayoutAccess);
            shareViewHolder.textViewAccessCount = UIUtils.findViewById(convertView,
                    R.id.textViewAccessCount);
            shareViewHolder.textViewContacts = UIUtils.findViewById(convertView,
                    R.id.textViewContacts);
            shareViewHolder.textViewTitle = UIUtils.findViewById(convertView,
                    R.id.textViewTitle);
            shareViewHolder.progressBarLoading = UIUtils.findViewById(convertView,
                    R.id.progressBarLoading);
            shareViewHolder.textViewName = UIUtils.findViewById(convertView, R.id.textViewName);
            shareViewHolder.buttonSettings = UIUtils.findViewById(convertView,
                    R.id.buttonSettings);
            shareViewHolder.imageViewSecured = UIUtils.findViewById(convertView,
                    R.id.imageViewSecured);
            shareViewHolder.viewDisabledOverlay = UIUtils.findViewById(convertView,
                    R.id.viewDisabledOverlay);
            shareViewHolder.textViewFileCount = UIUtils.findViewById(convertView,
                    R.id.textViewFileCount);

            convertView.setTag(shareViewHolder);
        }

        // Cancels any pending load on this icon so that a recycled cell cannot receive the
        // previous share's thumbnail after being rebound.
        advImageLoader.cancelImageLoading(shareViewHolder.imageViewIcon);

        if (share != null) {
            fillDateTime(share.creationDate, shareViewHolder.textViewTitle);

            // Null items count as zero, so the share is not treated as single-item; only a list of
            // exactly one item gives true.
            final boolean isOneItem = (share.items == null ? 0 : share.items.size()) == 1;

            if (share.mediumLargeThumbnail != null) {
                shareViewHolder.imageViewIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                advImageLoader.displayImage(share.mediumLargeThumbnail, share,
                        shareViewHolder.imageViewIcon, R.color.grey, android.R.color.transparent,
                        shareViewHolder.progressBarLoading, true, true);
            } else {
                shareViewHolder.progressBarLoading.setVisibility(View.GONE);

                shareViewHolder.imageViewIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                final int imageResId;
                // One item and writable gives the shared-folder icon, one read-only item gives
                // that item's own type icon, and zero or several items give the multiple icon.
                // items.get(0) is reached only when isOneItem proved the size is 1.
                imageResId = isOneItem
                        ? (share.isWritable ? R.drawable.ic_big_type_folder_shared
                                : ItemUtils.getItemBigIconResource(share.items.get(0)))
                        : R.drawable.ic_big_type_multiple;
                shareViewHolder.imageViewIcon.setImageResource(imageResId);
            }

            shareViewHolder.textViewName.setVisibility(TextUtils.isEmpty(share.name) ? View.GONE
                    : View.VISIBLE);
            shareViewHolder.textViewName.setText(share.name);
            fillEnabled(convertView, share.isEnabled);

            // Direct-link shares have no recipient box, so the contacts panel is hidden for both
            // link types.
            if ((share.type == ShareType.DIRECT_LINK) || (share.type == ShareType.DIRECT_LINK_ALBUM)) {
                shareViewHolder.linearLayoutContacts.setVisibility(View.GONE);
            } else {
                // A null recipient list is replaced on the share object itself with an empty list,
                // so the total shown below is 0.
                if (share.recipients == null) {
                    share.recipients = new ArrayList<>();
                }

                // The accessed and total recipient counts go in as strings, for example 2 of 5
                // recipients passes "2" and "5".
                shareViewHolder.textViewContacts.setText(getString(R.string.CONTACT_ACCESS_COUNT,
                        Integer.toString(share.countAccessedRecipient()),
                        Integer.toString(share.recipients.size())));
                shareViewHolder.linearLayoutContacts.setVisibility(View.VISIBLE);
            }

            shareViewHolder.textViewAccessCount.setText(Integer.toString(share.nbAccess));

            shareViewHolder.imageViewSecured.setVisibility(share.isSecured ? View.VISIBLE : View.GONE);
            fillCount(shareViewHolder.textViewFileCount, share.filesCount);
        }
        return shareViewHolder;
    }

    /**
     * The preference was already stored as the new state; this flips the check mark and reloads
     * the current context so the filter takes effect.
     */
    private void handleFilterMenu(MenuItem item) {
        item.setChecked(!item.isChecked());
        reloadContext(contextStack.current());
    }

    /**
     * The placeholder cell shown by showFakeView when there are no shares, filled like a real
     * share.
     */
    private void initializeFakeShare() {
        Share share = ShareUtils.buildFakeShare();
        fillShare(includeFakeShare, share);
    }

    /**
     * The adapter is created only once and kept when the view is recreated; onViewCreated reads
     * whether it is null before this call to detect the first run.
     */
    private void initializeGridViewShares(final Runnable runnableOnLayout) {
        if (sharesAdapter == null) {
            sharesAdapter = new SharesAdapter();
        }

        gridViewShares.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    int[] location = new int[2];

                    @Override
                    public void onGlobalLayout() {
                        // Only the first layout pass is needed
                        gridViewShares.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        gridViewShares.getLocationInWindow(location);

                        // Space from the grid's top to the bottom of the root view, minus a 20dp
                        // margin; for example a root of 1200px, grid top at 200px and 20dp as 40px
                        // give 960px.
                        gridViewSharesHeight = (int) (gridViewShares.getRootView().getHeight()
                                - location[1] - UIUtils.dpToPixel(getActivity(), 20.0F));

                        ShareBoxLogger.d(this, "onGlobalLayout, gridViewSharesHeight:"
                                + gridViewSharesHeight + " gridViewShares.getHeight():"
                                + gridViewShares.getHeight());

                        // Subtracts rowCount + 2 spacings and splits the rest between rows with
                        // integer division: 960px, 10px spacing and 3 rows give (960 - 50) / 3 =
                        // 303. Using the same value for width and height keeps cells square.
                        columnShareHeight = (gridViewSharesHeight - (shareCellSpacing * (shareRowCount + 2)))
                                / shareRowCount;
                        innerShareHeight = columnShareHeight - shareCellPadding;

                        gridViewShares.setColumnWidth(columnShareHeight);
                        gridViewShares.setRowHeight(columnShareHeight);
                        gridViewShares.setNumRows(shareRowCount);
                        gridViewShares.setStretchMode(0);

                        ShareBoxLogger.d(this, "columnShareHeight: " + columnShareHeight);

                        // The adapter is attached only now because getView sizes new cells from
                        // innerShareHeight, which is zero before this listener runs.
                        gridViewShares.setAdapter(sharesAdapter);
                        // Drops recycled views from the id map so that updateShare cannot repaint
                        // a view that is no longer bound to that share.
                        gridViewShares.setRecyclerListener(view -> sharesAdapter.shareViews.remove(view));

                        // Runs the caller's step only after the grid is sized and has its adapter.
                        runnableOnLayout.run();
                    }
                });
    }

    /**
     * Uses the device's locale and 12/24-hour settings; fillDateTime depends on both formats being
     * set here first.
     */
    private void intializeDateTimeFormat() {
        Context ctx = getActivity();
        dateFormat = android.text.format.DateFormat.getDateFormat(ctx);
        timeFormat = android.text.format.DateFormat.getTimeFormat(ctx);
    }

    /**
     * Shows a text message in place of both the grid and the placeholder share.
     */
    private void showEmptyView(int resId) {
        textViewMsg.setText(resId);
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        gridViewShares.setVisibility(View.GONE);
        fakeView.setVisibility(View.GONE);
    }

    private void showFakeView() {
        linearLayoutEmpty.setVisibility(View.GONE);
        gridViewShares.setVisibility(View.GONE);
        fakeView.setVisibility(View.VISIBLE);
    }

    /**
     * In normal mode, an empty list shows the placeholder share rather than a message.
     */
    private void showHideEmptyView() {
        if (sharesAdapter.isEmpty()) {
            showFakeView();
        } else {
            showSharesView();
        }
    }

    /**
     * In search mode, an empty result shows the "no result" message instead of the placeholder.
     */
    private void showHideEmptyViewSearchMode() {
        if (sharesAdapter.isEmpty()) {
            showEmptyView(R.string.SEARCH_NO_RESULT);
        } else {
            showSharesView();
        }
    }

    private void showLoadingView() {
        showEmptyView(R.string.LOADING);
    }

    private void showSearchLoadingView() {
        showEmptyView(R.string.SEARCHING);
    }

    private void showSharesView() {
        linearLayoutEmpty.setVisibility(View.GONE);
        fakeView.setVisibility(View.GONE);
        gridViewShares.setVisibility(View.VISIBLE);
    }

    /**
     * Only share and share-search contexts change the title; other types keep the current one.
     */
    private void updateActionBarTitle() {
        final ContextToken currentContext = contextStack.current();
        switch (currentContext.getType()) {
        case SHARE:
            setActionBarTitle(getString(R.string.ROOT_SHARE_NAME));
            break;
        case SEARCH_SHARE:
            // A share-search context carries a SearchInfo as its user object, and its query is put
            // into the title.
            final SearchInfo searchInfo = (SearchInfo) currentContext.getUserObject();
            setActionBarTitle(getString(R.string.SEARCH_OF, searchInfo.searchQuery));
            break;

        default:
            break;
        }
    }

    /**
     * The title is refreshed after popping, whether or not the parent actually went back.
     */
    @Override
    protected boolean backContext() {
        final boolean backed = super.backContext();
        updateActionBarTitle();
        return backed;
    }

    /**
     * Shows the date, a space and then the time, with the time at 90% size. The span starts at
     * dateStr.length() + 1 to skip the space: an 8-character date gives a span from 9 to the end.
     */
    public void fillDateTime(Date creationDate, TextView textViewTitle) {
        final String dateStr = this.dateFormat.format(creationDate);
        final String weekStr = dateStr + ' ' + timeFormat.format(creationDate);
        final Spannable weekSpan = new SpannableString(weekStr);
        weekSpan.setSpan(new RelativeSizeSpan(0.9f), dateStr.length() + 1, weekStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewTitle.setText(weekSpan);
    }

    /**
     * Shows the loading message before the parent starts loading; the results arrive in
     * onShareLoaded.
     */
    @Override
    protected void loadShares() {
        showLoadingView();
        super.loadShares();
    }

    /**
     * Cell spacing, row count and padding are read here and used later by the grid layout
     * listener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Resources resources = requireActivity().getResources();
        shareCellSpacing = resources.getDimensionPixelSize(R.dimen.shareCellSpacing);
        shareRowCount = resources.getInteger(R.integer.shareRowCount);
        shareCellPadding = resources.getDimensionPixelSize(R.dimen.shareCellPadding);

        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_fragment_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    /**
     * The parent fragment gets the first chance to handle the item; only unhandled items are
     * checked here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        } else {
            final int itemId = item.getItemId();

            if (itemId == R.id.menu_contact) {
                startActivity(new Intent(getActivity(), FillContactActivity.class));
                return true;
            } else if (itemId == R.id.menu_filter_old) {
                // Stores the opposite of the current check state, which is the state after
                // handleFilterMenu flips it.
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
    }

    /**
     * Check marks are synced from stored preferences each time the menu is prepared; the filter
     * and contact items are hidden while showing search results.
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
     * Search results replace the adapter contents and use the search-mode empty message.
     */
    @Override
    protected void onSearchLoaded(List<Share> shares) {
        sharesAdapter.populate(shares);
        showHideEmptyViewSearchMode();
    }

    /**
     * invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the filter and contact items
     * are hidden for the search.
     */
    @Override
    public void onSearchStart(String searchQuery) {
        super.onSearchStart(searchQuery);

        updateActionBarTitle();
        showSearchLoadingView();
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Removal goes through the adapter list, so the grid redraws without that share.
     */
    @Override
    protected void onShareDeleted(Share share) {
        sharesAdapter.removeShare(share);
    }

    /**
     * Refreshes the title too, since loading can follow a change of context.
     */
    @Override
    protected void onShareLoaded(List<Share> shares) {
        super.onShareLoaded(shares);
        updateActionBarTitle();
        sharesAdapter.populate(shares);
        showHideEmptyView();
    }

    /**
     * Only repaints the cell currently bound to this share's id, if one is on screen; the
     * adapter's list is not changed.
     */
    @Override
    protected void onShareUpdated(Share share) {
        sharesAdapter.updateShare(share);
    }

    /**
     * The grid size is known only after layout, so readiness is signalled from the layout callback
     * and not on resume.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();
        intializeDateTimeFormat();
        initializeFakeShare();
        setFireOnReadyOnResume(false);

        // Must be read before initializeGridViewShares, which creates the adapter and would make
        // this always false.
        final boolean firstRun = sharesAdapter == null;

        initializeGridViewShares(new Runnable() {
            @Override
            public void run() {
                if (firstRun) {
                    initializeView();
                } else {
                    showHideEmptyView();
                }
                updateActionBarTitle();

                fireOnReady();
            }
        });
    }

    /**
     * Holds the shown shares and tracks which cell view is bound to which share id.
     */
    private class SharesAdapter extends BaseAdapter {
        private List<Share> shares = new ArrayList<Share>();
        /**
         * Key is a cell view and value is the id of the share it last displayed; getView writes to
         * it and the recycler listener removes from it.
         */
        private HashMap<View, Integer> shareViews = new HashMap<View, Integer>();

        /***
         * Return a view for this share
         */
        private View getViewForShare(final Share share) {
            // Linear scan over the bound views that returns the first one with a matching id, or
            // null when the share has no cell on screen.
            for (final Map.Entry<View, Integer> vi : shareViews.entrySet()) {
                if (vi.getValue().intValue() == share.id) {
                    return vi.getKey();
                }
            }

            return null;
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
         * The id is the position, not the share's own id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning false for every position turns off the grid's own item clicks; interaction
         * goes through the child listeners set in updateShareView.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Update object content
         */
        private void updateShareView(final View convertView, final Share share) {
            // The listeners are set again on every bind so that they capture the current share and
            // replace those left on a recycled view.
            final ShareViewHolder holder = fillShare(convertView, share);

            if (share != null) {
                holder.buttonSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        expandCollapseSettingsView(share, holder.buttonSettings);
                    }
                });

                holder.linearLayoutContacts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showRecipients(share);
                    }
                });

                holder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showItems(share);
                    }
                });
            }
        }

        /**
         * Hides whichever of enable or disable does not apply to the share's current state. Delete
         * and the enable/disable toggle are passed to the parent fragment's methods.
         */
        public void expandCollapseSettingsView(final Share share, View v) {
            // Instanciating PopupMenu
            final PopupMenu popup = new PopupMenu(getActivity(),
                    v);
            // Inflating the Popup using xml file
            popup.inflate(R.menu.share_settings_menu);
            if (share.isEnabled) {
                popup.getMenu().findItem(R.id.menu_enable).setVisible(false);
            } else {
                popup.getMenu().findItem(R.id.menu_disable).setVisible(false);
            }
            // registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(menuItem -> {
                final int id = menuItem.getItemId();
                if (id == R.id.menu_delete) {
                    delete(share);
                    return true;
                } else if (id == R.id.menu_disable || id == R.id.menu_enable) {
                    enableOrDisable(share);
                    return true;
                } else {
                    return false;
                }
            });

            popup.show(); // showing popup menu
        }

        /**
         * New cells are given the inner size in both dimensions; recycled cells keep the layout
         * params they already have.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater li = getActivity().getLayoutInflater();

            if (convertView == null) {
                convertView = li.inflate(R.layout.griditem_share2, parent, false);
                convertView.setLayoutParams(new TwoWayAbsListView.LayoutParams(innerShareHeight, innerShareHeight));
            }

            final Share share = (Share) getItem(position);
            updateShareView(convertView, share);
            if (share != null) {
                // The map is refreshed on every bind, so a recycled view's entry moves to its new
                // share id.
                shareViews.put(convertView, share.id);
            }

            return convertView;
        }

        /**
         * Copies the elements into the adapter's own list, so later changes to the caller's list
         * are not seen until the next populate call.
         */
        public void populate(List<Share> shares_) {
            shares.clear();
            shares.addAll(shares_);
            notifyDataSetChanged();
        }

        /**
         * Remove object content
         */
        public void removeShare(final Share share) {
            // List.remove matches by equals; if no element matches, the list is unchanged but the
            // grid is still notified.
            shares.remove(share);
            notifyDataSetChanged();
        }

        /***
         * Update the content of the view for this share
         */
        public void updateShare(final Share share) {
            final View v = getViewForShare(share);
            if (v == null) {
                return;
            }

            updateShareView(v, share);
        }
    }
}
