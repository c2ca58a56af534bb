/*
 * Shows notes in a GridView whose cells are sized from the grid's column width. It also offers a
 * contextual action mode for multi-selection and an options menu for adding notes and choosing the
 * sort order. onViewCreated binds the views, builds the adapter, loads the notes and then calls
 * fireOnReady itself. Taps and long presses go to the inherited clickOnNote and longClickOnNote,
 * and selection changes come back through onSelectionChanged, which starts, retitles or finishes
 * the action mode. Ending the mode clears the shared mSelection, so onDestroyView snapshots the
 * selection and restores it around finish.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.PhoneFragmentInterface;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

import java.util.HashSet;

public class NotePhoneFragment extends NoteFragment implements PhoneFragmentInterface {

    /**
     * Fields
     */
    private View mEmptyView;
    /**
     * Null while no selection mode is shown; onSelectionChanged sets it when the selection becomes
     * non-empty and clears it when the selection empties.
     */
    private ActionMode mSelectionActionMode;
    private GridView mGridViewNotes;
    /**
     * Cached line limit for a note's text; it stays 0 until the grid reports a positive column
     * width, then calcMaxLines computes it once.
     */
    private int mMaxLines;
    private TextView mTextViewCurrentContext;
    private final AdapterView.OnItemLongClickListener mGridViewNotesOnItemLongClick = (parent, view, position, id) -> longClickOnNote(view, position);
    private AdapterView.OnItemClickListener mGridViewNotesOnItemClick = (parent, view, position, id) -> clickOnNote(view, position);
    private ActionMode.Callback mSelectionActionModeCallback = new ActionMode.Callback() {

        // Hides each item named here except the social share link, which is shown only while
        // isOnline() returns true; items of selection_menu not named here, such as menu_delete,
        // keep their inflated visibility.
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
                // Passes copy(mSelection) rather than the live set, since mode.finish below runs
                // onDestroyActionMode and so clearSelection.
                deleteNote(copy(mSelection));
            } else if (itemId == R.id.menu_sharelink_social) {
                share();
            }
            // Any item, handled or not, ends the mode and the method returns true.
            mode.finish(); // Action picked, so close the CAB
            return true;
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            clearSelection();
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            // onCreateActionMode inflates nothing, so the menu is filled here on the first
            // prepare; later invalidate calls find it non-empty and only re-run filterMenu, which
            // picks up a changed online state.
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
    public NotePhoneFragment() {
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
        mTextViewCurrentContext = findView(R.id.textViewCurrentContext);
        swipeRefreshLayout = findView(R.id.swipeRefresh);
    }

    /* ************************************************* */

    /**
     * @return maxLines to display in TextView
     */
    private int getMaxLines() {
        // The value is recomputed only while the cache is 0 or less. If the column width is still
        // 0 at the first cell, the next call tries again; once a positive value is cached, later
        // width changes are not picked up.
        final int columnWidth = UIUtils.getGridViewColumnWidth(mGridViewNotes);
        if ((mMaxLines <= 0) && (columnWidth > 0)) {
            mMaxLines = calcMaxLines(columnWidth);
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
        // Toggles the tapped item, stores the new sort type and reloads the notes so the grid
        // reflects the new order.
        item.setChecked(!item.isChecked());
        mSelectedSortType = type;
        loadNotes();
    }

    /**
     * Initialize grid view layout pattern
     */
    private void initializeGridViewFiles() {
        mNotesAdapter = new NotesPhoneAdapter(getActivity());
        mGridViewNotes.setEmptyView(mEmptyView);
        // Setting the adapter is posted to the grid's message queue, so newView, which sizes cells
        // from the grid's column width, runs after this callback rather than inside it.
        mGridViewNotes.post(() -> mGridViewNotes.setAdapter(mNotesAdapter));
        mGridViewNotes.setOnItemLongClickListener(mGridViewNotesOnItemLongClick);
        mGridViewNotes.setOnItemClickListener(mGridViewNotesOnItemClick);
    }

    /* ************************************************* */

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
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
            // finish triggers onDestroyActionMode, whose clearSelection empties mSelection; adding
            // the snapshot back afterwards keeps the selection across the view being destroyed
            // while the mode itself closes.
            final HashSet savedSelection = new HashSet<>(mSelection);
            // Stop action mode without clearing selection
            mSelectionActionMode.finish();
            mSelection.addAll(savedSelection);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The parent's menu handling takes precedence; only items it declines reach the add and
        // sort cases below, and anything else returns false.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        final int itemId = item.getItemId();
        if (itemId == R.id.menu_add) {
            newNote();
            return true;
        }
        if (itemId == R.id.menu_sort_modification_date) {
            handleSortMenu(item, SortType.DATE);
            return true;
        }
        if (itemId == R.id.menu_sort_color) {
            handleSortMenu(item, SortType.COLOR);
            return true;
        }

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Each time the menu is prepared, the item matching the current sort type is checked;
        // other types leave the checks as they are.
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
    protected void onSelectionChanged(boolean reload) {
        // An emptied selection ends the mode and drops the reference, so the next selection starts
        // a fresh mode.
        if (!hasSelection()) {
            if (null != mSelectionActionMode) {
                mSelectionActionMode.finish();
                mSelectionActionMode = null;
            }
        } else {
            if (null == mSelectionActionMode) {
                // Make sure action bar is here.
                mSelectionActionMode = getActionBarActivity().startSupportActionMode(mSelectionActionModeCallback);
            }
            // The title is the selection count, so three selected notes show "3"; invalidate
            // re-runs onPrepareActionMode so the menu is filtered again.
            mSelectionActionMode.setTitle(null != mSelection ? "" + mSelection.size() : ""); // TODO use the last selected item here.
            mSelectionActionMode.invalidate(); // Invalidate to get filtered menu
        }

        // With reload set, the adapter is notified after the action mode is updated, so the grid
        // rebinds its cells.
        if (reload) {
            mNotesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Bind class members to associated view & behaviour.
     */
    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bind global views.
        bindViews();

        swipeRefreshLayout.setView(mGridViewNotes);
        mTextViewCurrentContext.setBackgroundColor(getDarkCloudColor());
        mTextViewCurrentContext.setText(R.string.NOTE_ROOT);

        // Fire on ready on onResume only when all lists are populated (including onResume of activity)
        setFireOnReadyOnResume(false);

        // Initialize grid view and adapters
        initializeGridViewFiles();

        // Notes load before onSelectionChanged(false), which closes any leftover mode when the
        // selection is empty without forcing an adapter refresh. fireOnReady is then called here
        // because firing on resume was turned off above.
        loadNotes();
        // Clear selection, in case of ViewPager
        onSelectionChanged(false);

        // We're ready to display.
        fireOnReady();
    }

    /**
     * Adapter sizing note cells to the grid column width.
     */
    private final class NotesPhoneAdapter extends NotesAdapter {

        /**
         * Constructor
         */
        private NotesPhoneAdapter(final Context context) {
            super(context, null);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View v = super.newView(context, cursor, parent);
            // The cell's height equals the column width and its width fills the column, giving
            // square cells; for example, a 200 px column yields a 200 px tall cell.
            final int columnWidth = UIUtils.getGridViewColumnWidth(mGridViewNotes);
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, columnWidth));

            TextView text = v.findViewById(R.id.text);
            // Set TextView to a square according to column width
            text.measure(View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.AT_MOST));
            // The text is measured within the square, at most columnWidth in each direction, and
            // then its line limit is set from the cached getMaxLines value.
            text.setMaxLines(getMaxLines());

            final TextView date = v.findViewById(R.id.date);
            // The date's right padding is a quarter of the column width, so a 200 px column gives
            // 50 px; its left padding is kept.
            date.setPadding(date.getPaddingLeft(), 0, columnWidth / 4, 0);
            return v;
        }
    }

}
