package com.ixlalor.mobile.android.sharebox.activity.note;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ItemActionFragment;
import com.ixlalor.mobile.android.sharebox.auth.ShareBoxAccountUtils;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.model.context.ContextStack;
import com.ixlalor.mobile.android.sharebox.note.NoteColors;
import com.ixlalor.mobile.android.sharebox.note.SBNote;
import com.ixlalor.mobile.android.sharebox.note.ShareNoteUtils;
import com.ixlalor.mobile.android.sharebox.note.db.NotesContract;
import com.ixlalor.mobile.android.sharebox.note.db.NotesService;
import com.ixlalor.mobile.android.sharebox.note.sync.NotesSyncUtils;
import com.ixlalor.mobile.android.sharebox.ui.HackySwipeRefreshLayout;
import com.ixlalor.mobile.android.sharebox.ui.utils.ContextExtensionKt;
import com.ixlalor.mobile.android.sharebox.ui.utils.DialogsKt;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;

import kotlin.Unit;

/**
 * Display the list of notes.
 */
public class NoteFragment extends ItemActionFragment implements LoaderManager.LoaderCallbacks<Cursor>, SyncStatusObserver {
    /** Extra key holding the notes to delete after confirmation. */
    private static final String EXTRA_CONFIRM_DELETE_NOTES = "EXTRA_CONFIRM_DELETE_NOTES";
    /** Request code for the note details activity. */
    protected static final int REQUEST_CODE_DETAILS = 1;
    /** Loading notes from DB. */
    private static final int LOADING_NOTES_ID = 1;
    /** Define the type of note sort **/
    public enum SortType {
        DATE,
        COLOR
    }

    /** The {@link NotesAdapter} to display notes. */
    protected NotesAdapter mNotesAdapter;
    /** The currently displayed {@link ContextStack.Context}. */
    protected ContextStack mContextStack = new ContextStack();
    /** The list of selected {@link SBNote}. */
    protected ArrayList<SBNote> mSelection = new ArrayList<SBNote>();
    /** The TextView responsible for displaying "loading" or "no notes" message */
    protected TextView mTextViewEmptyMsg;
    /** The TextView responsible for displaying "no note details" details message */
    protected TextView mTextViewEmptyDetails;
    /** The scrollable view layout */
    protected HackySwipeRefreshLayout swipeRefreshLayout;
    /** Selected sort type */
    protected SortType mSelectedSortType = SortType.DATE;

    /** Handle of the registered sync status listener. */
    private Object mContentProviderHandle;

    /**
     * Initialize the navigation context and depending components.
     */
    private void initializeContext() {
        // The note context is pushed only once, so a recreated view keeps the existing stack.
        if (mContextStack.isEmpty()) {
            mContextStack.pushNoteContext();
        }
    }

    /**
     * Delete the specified notes and ask a refresh.
     *
     * @param intent The confirmation intent.
     */
    private void onConfirmDeleteNotes(final Intent intent) {
        // Deletion runs only when the confirmation carries the notes extra. Local rows are deleted
        // first, then a full sync is forced.
        if (intent != null && intent.hasExtra(EXTRA_CONFIRM_DELETE_NOTES)) {
            final ArrayList<SBNote> notesToDelete = intent.getParcelableArrayListExtra(EXTRA_CONFIRM_DELETE_NOTES);
            NotesService.deleteNotes(getActivity(), notesToDelete.toArray(new SBNote[0]));
            NotesSyncUtils.forceFullSync(ShareBoxAccountUtils.getAccount(requireActivity()));
        }
    }

    /**
     * Sync status callbacks may arrive off the main thread, so every view update is posted with
     * runOnUiThread. An active sync takes precedence over a pending one, and the idle branch shows
     * the details only when the adapter is empty.
     */
    private void onSyncStatusChanged() {
        Account account = ShareBoxAccountUtils.getAccount(requireActivity());
        if (account != null) {
            if (ContentResolver.isSyncActive(account, "com.ixlalor.sosphotos.notes.provider"))
                runOnUiThread(() -> setEmptyView(getString(R.string.NOTE_SYNC_RUNNING), false));
            else if (ContentResolver.isSyncPending(account, "com.ixlalor.sosphotos.notes.provider"))
                runOnUiThread(() -> setEmptyView(getString(R.string.NOTE_SYNC_PENDING), false));
            else
                runOnUiThread(() -> setEmptyView(getString(R.string.NO_NOTE), mNotesAdapter.isEmpty()));

        }
    }

    /**
     * Select or deselect the corresponding note with an update of the view.
     *
     * @param view     The view corresponding to the note.
     * @param position The position in the adapter view of the note.
     */
    private void selectOrDeselectWithViewUpdate(final View view, final int position) {
        final SBNote note = mNotesAdapter.getNote(position);
        final boolean selected = selectOrDeselect(note);
        ((Checkable) view).setChecked(selected);
    }

    private void setEmptyView(String msg, boolean isEmpty) {
        // The details line shows only when the caller reports an empty list; the main message is
        // always replaced.
        mTextViewEmptyDetails.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        final String str = getString(R.string.NO_NOTE_DETAILS);
        final SpannableString ss = new SpannableString(str);
        int index;
        // Only the first "+" in the details string is replaced by the icon. If the string has no
        // "+", the details text view is not set here at all.
        if ((index = str.indexOf("+")) >= 0) {
            final Drawable d = getResources().getDrawable(R.drawable.ic_small_add_note);
            final int size = (int) UIUtils.dpToPixel(requireActivity(), 24);
            // ImageSpan draws with the drawable's bounds, so the 24dp square must be set before
            // the span is created.
            d.setBounds(0, 0, size, size);
            final ImageSpan span = new ImageSpan(d);
            ss.setSpan(span, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTextViewEmptyDetails.setText(ss);
        }
        mTextViewEmptyMsg.setText(msg);
    }

    // == SwipeRefreshLayout ==

    @Override
    public void onRefresh() {
        // When offline, the refresh indicator is stopped here, because no sync callback will clear
        // it.
        NotesSyncUtils.forceFullSync(ShareBoxAccountUtils.getAccount(requireActivity()));
        // remove loader while offline
        if (!ContextExtensionKt.isOnline(requireContext()))
            swipeRefreshLayout.setRefreshing(false);
    }

    // == Activity life ===

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        swipeRefreshLayout.setColorSchemeResources(R.color.cloud, R.color.share);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sync is forced only when the details screen returned RESULT_OK.
        if (requestCode == REQUEST_CODE_DETAILS && Activity.RESULT_OK == resultCode) {
            NotesSyncUtils.forceFullSync(ShareBoxAccountUtils.getAccount(requireActivity()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full sync is requested only on first creation, not when the fragment is recreated from
        // saved state.
        if (savedInstanceState == null) {
            NotesSyncUtils.askFullSync(ShareBoxAccountUtils.getAccount(requireActivity()));
        }
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        ShareBoxLogger.d(this, "onCreateLoader on " + id);
        // Rows whose flag column equals 1 are left out of the list.
        return new CursorLoader(requireActivity(), NotesContract.NotesColumns.CONTENT_URI, null, "flag <> 1", null, getSortOrder());
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        ShareBoxLogger.d(this, "onLoaderReset called");
        // Dropping the adapter's reference lets the loader close the old cursor without the list
        // still reading it.
        if (mNotesAdapter != null)
            mNotesAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        ShareBoxLogger.d(this, "onLoadFinished called");
        // The cursor is swapped only when both the adapter and the data exist. The empty-state
        // message is refreshed after every load either way.
        if (mNotesAdapter != null && data != null) {
            mNotesAdapter.swapCursor(data);
        }
        setEmptyView(getString(R.string.NO_NOTE), mNotesAdapter.isEmpty());
    }

    @Override
    public void onPause() {
        super.onPause();
        ContentResolver.removeStatusChangeListener(mContentProviderHandle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered on every resume and removed in onPause, so sync callbacks
        // arrive only while the fragment is resumed. Only active-state changes are observed; the
        // pending check runs on those callbacks.
        mContentProviderHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, this);
    }

    @Override
    public void onStatusChanged(final int which) {
        onSyncStatusChanged();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeContext();
    }

    /**
     * Load notes. Restart the notes loader.
     */
    protected void loadNotes() {
        setEmptyView(getString(R.string.NOTE_LOADING), false);
        // Restarting discards any earlier load. The loading message stays until onLoadFinished
        // replaces it.
        getLoaderManager().restartLoader(LOADING_NOTES_ID, null, this);
    }

    /**
     * Call the action necessary when click on a note.
     *
     * @param v        The clicked view.
     * @param position The index in the note list of the clicked view.
     */
    protected void clickOnNote(final View v, final int position) {
        // Select or deselect on click if there is a selection
        final boolean selection = hasSelection();
        // While a selection exists, a click toggles the note, and a negative position does
        // nothing. Without a selection, the details open for any position.
        if (selection && position >= 0) {
            selectOrDeselectWithViewUpdate(v, position);
            // Else show the note details
        } else if (!selection) {
            showNoteDetails(v, position);
        }
    }

    /**
     * Clear the selection and notify the views if necessary.
     */
    protected void clearSelection() {
        if (hasSelection()) {
            mSelection.clear();
            onSelectionChanged(true);
        }
    }

    /**
     * Copy the specified collection in a {@link ArrayList}.
     */
    protected ArrayList<SBNote> copy(Collection<SBNote> notes) {
        // The returned list is separate, so later changes to mSelection do not alter it.
        return new ArrayList<SBNote>(notes);
    }

    /**
     * Ask confirmation and delete the specified notes.
     *
     * @param notes The selected notes for the action.
     */
    protected void deleteNote(final ArrayList<SBNote> notes) {
        // Exactly one note gets the singular message; any other count, including zero, gets the
        // plural one.
        final int message = notes.size() == 1 ? R.string.NOTE_SINGLE_DELETION_CONFIRM : R.string.NOTE_MULTIPLE_DELETION_CONFIRM;
        final Intent extra = new Intent();
        extra.putExtra(EXTRA_CONFIRM_DELETE_NOTES, notes);
        DialogsKt.showConfirmWarningDialog(requireContext(), message, R.string.DELETE, intent -> {
            onConfirmDeleteNotes(intent);
            return Unit.INSTANCE;
        }, null, extra);
    }

    /**
     * Computes the appropriate number of lines a note can visualy have
     */
    protected int calcMaxLines(int noteHeight) {
        Resources res = getResources();

        int textPadding = res.getDimensionPixelSize(R.dimen.note_textcontent_padding);
        int buttonSize = res.getDimensionPixelSize(R.dimen.note_button_size);

        TextView tv = new TextView(getActivity());
        float textSize = res.getDimension(R.dimen.note_textcontent_minsize);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The extra 5% on the line height makes the count round down sooner. For example,
        // noteHeight 400, padding 16, button 48 and a raw line height of 40 give 336 / 42 = 8
        // lines instead of 8.4.
        int lineHeight = (int) (tv.getLineHeight() * 1.05);

        // Integer division floors the result. It is zero or negative when noteHeight is not larger
        // than textPadding + buttonSize.
        int maxLines = (noteHeight - textPadding - buttonSize) / lineHeight;

        ShareBoxLogger.d(this, "maxLines: " + (noteHeight - textPadding - buttonSize) + "/" + lineHeight + "=" + maxLines);
        return maxLines;
    }

    /**
     * Return true if there is at least one selected {@link SBNote}.
     *
     * @return true if there is at least one selected {@link SBNote}.
     */
    protected boolean hasSelection() {
        return !mSelection.isEmpty();
    }

    /**
     * Return true if the specified note is selected.
     *
     * @param note The note to test.
     * @return true if the specified note is selected.
     */
    protected boolean isSelected(final SBNote note) {
        return mSelection.contains(note);
    }

    /**
     * Call when the current selection changed (selection or deselection). By default do nothing.<br>
     * Subclass should call notifyDataSetChanged() on the ContenViewAdapter if necessary.
     *
     * @param clear Flag to know if the selection has been cleared.
     */
    protected void onSelectionChanged(final boolean clear) {
        // Nothing to do
    }

    /**
     * Return true if the long click event has been consumed.
     *
     * @param v        The clicked view.
     * @param position The index in the note list of the clicked view.
     * @return true if the long click event has been consumed.
     */
    protected boolean longClickOnNote(final View v, final int position) {
        selectOrDeselectWithViewUpdate(v, position);
        return true;
    }

    /**
     * Create a new note.
     */
    protected void newNote() {
        // A null view and position -1 add no note and no geometry extras, so the details screen
        // opens without an existing note.
        showNoteDetails(null, -1);
    }

    /**
     * Select or deseleckt the corresponding note.
     *
     * @param note The note to select or deselect.
     * @return true if the note was selected, false if deselected.
     */
    protected boolean selectOrDeselect(SBNote note) {
        // Ignore null
        if (note == null) {
            // A null note changes nothing and does not notify onSelectionChanged.
            return false;
        }

        final boolean selected;
        // Membership and removal rely on SBNote equality. The same note toggles between selected
        // and deselected on each call.
        if (mSelection.contains(note)) {
            mSelection.remove(note);
            selected = false;
        } else {
            selected = true;
            mSelection.add(note);
        }
        onSelectionChanged(false);
        return selected;
    }

    /**
     * Share selected notes.
     */
    protected void share() {
        ShareNoteUtils.share(getActivity(), mSelection);
    }

    /**
     * Display the note details activity.
     *
     * @param v        The clicked view.
     * @param position The index in the note list of the clicked view.
     */
    protected void showNoteDetails(final View v, final int position) {
        Intent intent = new Intent(getActivity(), NoteDetailsActivity.class);
        if (position >= 0) {
            intent.putExtra("com.ixlalor.mobile.android.sharebox.activity.note.note", mNotesAdapter.getNote(position));
        }
        // The view's screen position and size, with the current orientation, are passed so the
        // details screen can start from the clicked note's location.
        if (v != null) {
            final int[] locations = new int[2];
            v.getLocationOnScreen(locations);
            intent.putExtra("com.ixlalor.mobile.android.sharebox.activity.note.orientation", getResources().getConfiguration().orientation);
            intent.putExtra("com.ixlalor.mobile.android.sharebox.activity.note.left", locations[0]);
            intent.putExtra("com.ixlalor.mobile.android.sharebox.activity.note.top", locations[1]);
            intent.putExtra("com.ixlalor.mobile.android.sharebox.activity.note.width", v.getWidth());
            intent.putExtra("com.ixlalor.mobile.android.sharebox.activity.note.height", v.getHeight());
        }
        startActivityForResult(intent, REQUEST_CODE_DETAILS);
        // Passing zero resources turns off the default window transition for this launch.
        requireActivity().overridePendingTransition(0, 0);
    }

    /**
     * DATE puts the most recently modified notes first. Any other sort type returns null, which
     * leaves row order to the provider's default.
     */
    private String getSortOrder() {
        switch (mSelectedSortType) {
            case DATE:
                return "modification_date DESC";
            case COLOR:
                // Colors map to ranks 0 to 9 in the order COLOR0 to COLOR9, and any other value
                // ranks -1, so with ASC notes of an unlisted color come before all listed ones.
                return "CASE WHEN color=" + NoteColors.COLOR0 + " THEN 0 " +
                        "WHEN color=" + NoteColors.COLOR1 + " THEN 1 " +
                        "WHEN color=" + NoteColors.COLOR2 + " THEN 2 " +
                        "WHEN color=" + NoteColors.COLOR3 + " THEN 3 " +
                        "WHEN color=" + NoteColors.COLOR4 + " THEN 4 " +
                        "WHEN color=" + NoteColors.COLOR5 + " THEN 5 " +
                        "WHEN color=" + NoteColors.COLOR6 + " THEN 6 " +
                        "WHEN color=" + NoteColors.COLOR7 + " THEN 7 " +
                        "WHEN color=" + NoteColors.COLOR8 + " THEN 8 " +
                        "WHEN color=" + NoteColors.COLOR9 + " THEN 9 " +
                        "ELSE -1 END ASC";
            default:
                return null;
        }
    }

    /**
     * The adapter used by {@link NoteFragment} to display notes.
     */
    protected class NotesAdapter extends CursorAdapter {
        private final int mShadowHeight;
        private final DateFormat mDateFormat;
        private final DateFormat mTimeFormat;

        NotesAdapter(Context context, Cursor c) {
            super(context, c, true);
            mDateFormat = android.text.format.DateFormat.getDateFormat(context);
            mTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
            mShadowHeight = (int) UIUtils.dpToPixel(requireActivity(), 3);
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            // A closed cursor is skipped, and the view keeps whatever it showed before.
            if (cursor.isClosed())
                return;

            TextView txt = view.findViewById(R.id.text);
            TextView date = view.findViewById(R.id.date);
            ImageView add = view.findViewById(R.id.add);

            SBNote note = SBNote.toNote(cursor);

            String s = note.getCompactedContent();
            // At most the first 100 characters are shown; for example, a 250-character note is cut
            // to characters 0 to 99.
            txt.setText(s.substring(0, Math.min(s.length(), 100)));

            Drawable d = txt.getBackground();
            // Recycled views keep their NoteBgDrawable and are only recolored. A new drawable is
            // created only on a view's first bind.
            if (d instanceof NoteBgDrawable) {
                ((NoteBgDrawable) d).setBgColor(note.getColor());
            } else {
                txt.setBackground(new NoteBgDrawable(note.getColor(), mShadowHeight));
            }

            // The date and the time are formatted with the device's locale settings and joined by
            // a space.
            date.setText(mDateFormat.format(note.mModificationDate) + " " + mTimeFormat.format(note.mModificationDate));
            add.setVisibility(View.GONE);
            ((Checkable) view).setChecked(isSelected(note));
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            final View view = LayoutInflater.from(context).inflate(R.layout.griditem_note, parent, false);
            return view;
        }

        private SBNote getNote(int position) {
            // getItem returns the cursor moved to that row, and the note is built from it.
            return SBNote.toNote((Cursor) getItem(position));
        }
    }
}
