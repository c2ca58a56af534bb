/*
 * Shows notes in a TwoWayGridView whose cells are sized from the grid's row height. It also offers
 * a contextual action mode for multi-selection and an options menu for adding notes and picking a
 * sort order. onViewCreated binds the views, defaults the sort to DATE, sets the action bar title,
 * builds the adapter, loads the notes and fires ready itself instead of on resume. Item clicks and
 * long presses go to the inherited clickOnNote and longClickOnNote, and selection changes return
 * through onSelectionChanged, which refreshes the adapter first and then starts, retitles or
 * finishes the action mode. Ending the mode clears the shared mSelection, so onDestroyView
 * snapshots the selection and restores it around finish.
 */
package com.ixlalor.mobile.android.sharebox.activity.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;

import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.TabletFragmentInterface;

import java.util.HashSet;

/**
 * Displays notes in a grid. Notes can be selected, deleted and shared.
 */
public class NoteTabletFragment extends NoteFragment implements TabletFragmentInterface {

    /**
     * Fields
     */
    private View mEmptyView;
    /**
     * Holds the open selection mode, or null when none is open; being protected, it is visible to
     * subclasses and to this package.
     */
    protected ActionMode mSelectionActionMode;
    private TwoWayGridView mGridViewNotes;
    /**
     * Line limit cached after the first positive row height is seen; it stays 0 until then.
     */
    private int mMaxLines;
    private final TwoWayAdapterView.OnItemLongClickListener mGridViewNotesOnItemLongClick = (parent, view, position, id) -> longClickOnNote(view, position);
    private TwoWayAdapterView.OnItemClickListener mGridViewNotesOnItemClick = (parent, view, position, id) -> clickOnNote(view, position);
    private ActionMode.Callback mSelectionActionModeCallback = new ActionMode.Callback() {

        // Only the social share link depends on state, and it is visible while isOnline() returns
        // true. The other items named here are always hidden, and unnamed ones, such as
        // menu_delete, keep their inflated visibility.
        private void filterMenu(final Menu menu) {
            menu.findItem(R.id.menu_download).setVisible(false);
            menu.findItem(R.id.menu_share).setVisible(false);
            menu.findItem(R.id.menu_sharelink).setVisible(false);
            menu.findItem(R.id.menu_properties).setVisible(false);
            menu.findItem(R.id.menu_rename).setVisible(false);
            menu.findItem(R.id.menu_selectall).setVisible(false);
            menu.findItem(R.id.menu_move).setVisible(false);
            menu.findItem(R.id.menu_sharelink_social).setVisible(isOnline());
            menu.findItem(R.id.menu_openwith).setVisible(false);
            menu.findItem(R.id.menu_sync).setVisible(false);
            menu.findItem(R.id.menu_versions).setVisible(false);
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            final int itemId = item.getItemId();
            if (itemId == R.id.menu_delete) {
                // The selection is handed over through copy(mSelection) because mode.finish below
                // leads to onDestroyActionMode and clearSelection.
                deleteNote(copy(mSelection));
            } else if (itemId == R.id.menu_sharelink_social) {
                share();
            }
            mode.finish(); // Action picked, so close the CAB
            return true;
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            // Ending the mode, whether through an action, the user or onSelectionChanged, empties
            // the selection.
            clearSelection();
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            // The menu is inflated lazily on the first prepare, since onCreateActionMode leaves it
            // empty; each later invalidate only re-applies filterMenu.
            if (menu.size() == 0) {
                requireActivity().getMenuInflater().inflate(R.menu.selection_menu, menu);
            }
            filterMenu(menu);
            return true;
        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            return true;
        }
    };

    /**
     * Constructor.
     */
    public NoteTabletFragment() {
        super();
    }

    /**
     * Bind class members to associated view.
     */
    private void bindViews() {
        mGridViewNotes = findView(R.id.gridViewNotes);
        mEmptyView = findView(R.id.linearLayoutEmpty);
        mTextViewEmptyMsg = findView(R.id.emptyMsg);
        mTextViewEmptyDetails = findView(R.id.emptyDetails);
        swipeRefreshLayout = findView(R.id.swipeRefresh);
    }

    /* ************************************************* */

    /**
     * @return maxLines to display in TextView
     */
    private int getMaxLines() {
        // Only a cached value of 0 or less is recomputed, and only once the row height is
        // positive. For example, a rowHeight of 0 at the first cell leaves mMaxLines at 0, and the
        // next cell retries.
        final int rowHeight = mGridViewNotes.getRowHeight();
        if ((mMaxLines <= 0) && (rowHeight > 0)) {
            mMaxLines = calcMaxLines(rowHeight);
        }
        return mMaxLines;
    }

    /* ************************************************* */

    /**
     * Handle sort menu items
     * 
     * @param item
     * @param type sort type
     */
    private void handleSortMenu(final MenuItem item, final SortType type) {
        // Flips the item's checked state, records the chosen sort type and reloads the notes in
        // that order.
        item.setChecked(!item.isChecked());
        mSelectedSortType = type;
        loadNotes();
    }

    /**
     * Initialize grid view layout pattern
     */
    private void initializeGridViewFiles() {
        mNotesAdapter = new NotesTableAdapter(getActivity(), null);
        mGridViewNotes.setEmptyView(mEmptyView);
        // Posting setAdapter defers it past this callback, so newView's call to getRowHeight runs
        // after the current pass instead of inside onViewCreated.
        mGridViewNotes.post(() -> mGridViewNotes.setAdapter(mNotesAdapter));
        mGridViewNotes.setOnItemLongClickListener(mGridViewNotesOnItemLongClick);
        mGridViewNotes.setOnItemClickListener(mGridViewNotesOnItemClick);
    }

    private void updateActionBarTitle() {
        // This fragment shows the root title in the action bar and has no separate context text
        // view.
        setActionBarTitle(getString(R.string.NOTE_ROOT));
    }

    /* ************************************************* */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for REQUEST_CODE_DETAILS are handled. The grid scrolls only when the details
        // activity reports a creation or an edit.
        if (requestCode == REQUEST_CODE_DETAILS) {
            if (resultCode == Activity.RESULT_OK && NoteDetailsActivity.isCreationOrEdition(data)) {
                mGridViewNotes.smoothScrollToPosition(1);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.note_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_note, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mSelectionActionMode) {
            // A snapshot is taken because finish leads to clearSelection through
            // onDestroyActionMode; adding it back keeps the selection across view recreation while
            // the mode itself closes.
            final HashSet savedSelection = new HashSet<>(mSelection);
            // Stop action mode without clearing selection
            mSelectionActionMode.finish();
            mSelection.addAll(savedSelection);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The parent gets first pick. Add and the two sort items are handled here, and anything
        // else returns false.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        final int itemId = item.getItemId();
        if (itemId == R.id.menu_add) {
            newNote();
            return true;
        } else if (itemId == R.id.menu_sort_modification_date) {
            handleSortMenu(item, SortType.DATE);
            return true;
        } else if (itemId == R.id.menu_sort_color) {
            handleSortMenu(item, SortType.COLOR);
            return true;
        }

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Shows mSelectedSortType as the checked sort item whenever the menu is prepared.
        switch (mSelectedSortType) {
            case DATE:
                menu.findItem(R.id.menu_sort_modification_date).setChecked(true);
                break;
            case COLOR:
                menu.findItem(R.id.menu_sort_color).setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSelectionChanged(final boolean reload) {
        // The adapter refresh runs before the action mode is updated.
        if (reload) {
            mNotesAdapter.notifyDataSetChanged();
        }

        // An empty selection finishes the mode and nulls the field, so a later selection opens a
        // new mode.
        if (mSelection.isEmpty()) {
            if (null != mSelectionActionMode) {
                mSelectionActionMode.finish();
                mSelectionActionMode = null;
            }
        } else if (null == mSelectionActionMode) {
            // Make sure action bar is here.
            mSelectionActionMode = getActionBarActivity().startSupportActionMode(mSelectionActionModeCallback);
            // A new mode gets the count as its title, so two selected notes show "2", and
            // invalidate re-runs onPrepareActionMode to filter its menu.
            mSelectionActionMode.setTitle(null != mSelection ? "" + mSelection.size() : ""); // TODO use the last selected item here.
            mSelectionActionMode.invalidate(); // Invalidate to get filtered menu
        } else {
            // An already open mode is only retitled and re-filtered.
            mSelectionActionMode.setTitle(null != mSelection ? "" + mSelection.size() : ""); // TODO use the last selected item here.
            mSelectionActionMode.invalidate(); // Invalidate to get filtered menu
        }
    }

    /**
     * Bind class members to associated view & behaviour.
     */
    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();

        // Fire on ready on onResume only when all lists are populated (including onResume of activity)
        setFireOnReadyOnResume(false);

        // Defaults the sort to DATE when none is set, so onPrepareOptionsMenu has a type to check.
        if (null == mSelectedSortType) {
            mSelectedSortType = SortType.DATE;
        }

        updateActionBarTitle();

        // Initialize grid view and adapters
        initializeGridViewFiles();

        // Notes load before onSelectionChanged(false) closes any leftover mode without an adapter
        // refresh. fireOnReady is called directly since firing on resume was disabled above.
        loadNotes();
        // Clear selection, in case of ViewPager
        onSelectionChanged(false);

        // We're ready to display.
        fireOnReady();
    }

    /**
     * Adapter sizing note cells to the grid row height.
     */
    private final class NotesTableAdapter extends NotesAdapter {

        /**
         * Constructor
         */
        public NotesTableAdapter(final Context context, final Cursor c) {
            super(context, c);
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            final View v = super.newView(context, cursor, parent);
            // The cell's width equals the row height and its height fills the row, making square
            // cells; for example, a 240 px row gives a 240 px wide cell.
            int rowHeight = mGridViewNotes.getRowHeight();
            v.setLayoutParams(new TwoWayAbsListView.LayoutParams(rowHeight, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView text = v.findViewById(R.id.text);
            // Set TextView to a square according to row height
            text.measure(View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.AT_MOST));
            // The text is measured inside a rowHeight square, at most rowHeight in each direction,
            // before getMaxLines caps its lines.
            text.setMaxLines(getMaxLines());

            final TextView date = v.findViewById(R.id.date);
            // The date's right padding is a quarter of the row height, so a 240 px row gives 60
            // px; its left padding is kept.
            date.setPadding(date.getPaddingLeft(), 0, rowHeight / 4, 0);
            return v;
        }

    }

}
