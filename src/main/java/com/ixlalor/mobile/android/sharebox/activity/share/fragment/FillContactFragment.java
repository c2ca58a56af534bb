/*
 * Lets the user fill in first and last names for contacts and send them back through the operation
 * service. Contacts come either from a getContact operation or, after recreation, from the
 * saved-state bundle. onContactLoaded filters and orders them and hands them to
 * ContactToFillAdapter. When recipients were passed as arguments, it wraps that adapter in a
 * SimpleSectionAdapter with recent and other headers. Edits live only in the row EditTexts until
 * getModifiedContacts copies them into the SBContact objects, on save-state and on the validate
 * menu item; validate then calls modifyContact and closes the activity on success.
 */
package com.ixlalor.mobile.android.sharebox.activity.share.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.linearlistview.LinearListView;
import com.mobsandgeeks.adapters.SimpleSectionAdapter;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivityFragment;
import com.ixlalor.mobile.android.sharebox.model.bean.SBContact;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient;
import com.ixlalor.mobile.android.sharebox.operation.BaseOperationResultListener;
import com.ixlalor.mobile.android.sharebox.operation.core.Operation;
import com.ixlalor.mobile.android.sharebox.operation.core.exception.OperationException;
import com.ixlalor.mobile.android.sharebox.ui.utils.DesignSnackbarKt;
import com.ixlalor.mobile.android.sharebox.utils.PopupUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FillContactFragment extends MainActivityFragment {
	/**
	 * Backs the list with its own list of contacts, replaced as a whole on each populate call.
	 */
	public class ContactToFillAdapter extends BaseAdapter {
		private final ArrayList<SBContact> mShareContacts = new ArrayList<SBContact>();

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getCount() {
			return mShareContacts.size();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public SBContact getItem(int position) {
			return mShareContacts.get(position);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is given; the ViewHolder kept in the
			// tag saves the findViewById calls on reuse.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.listitem_contact_to_fill, parent, false);
			}

			ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.textViewEmail = convertView.findViewById(R.id.textViewEmail);
				viewHolder.editTextFirstName = convertView.findViewById(R.id.editTextFirstName);
				viewHolder.editTextLastName = convertView.findViewById(R.id.editTextLastName);

				convertView.setTag(viewHolder);
			}

			final SBContact contact = getItem(position);
			// The contact is kept on the holder so getModifiedContacts can map each row back to
			// its SBContact when reading the edited names.
			viewHolder.contact = contact;
			if (contact != null) {
				viewHolder.textViewEmail.setText(contact.email);
				// Text is set on every bind, including empty strings, so a reused row never keeps
				// names typed for its previous contact.
				viewHolder.editTextFirstName.setText(TextUtils.isEmpty(contact.firstName) ? "" : contact.firstName);
				viewHolder.editTextLastName.setText(TextUtils.isEmpty(contact.lastName) ? "" : contact.lastName);
			}

			return convertView;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isEnabled(int position) {
			// Rows are neither selectable nor clickable; the only interaction is typing into the
			// name fields.
			return false;
		}

		/**
		 * Clears before adding, so calling it twice with the same list does not duplicate rows.
		 */
		public void populate(List<SBContact> contacts) {
			mShareContacts.clear();
			mShareContacts.addAll(contacts);
			notifyDataSetChanged();
		}

		/**
		 * Cached row views plus the contact bound to that row; getModifiedContacts finds it
		 * through the child view's tag.
		 */
		class ViewHolder {
			TextView textViewEmail;
			EditText editTextFirstName;
			EditText editTextLastName;
			SBContact contact;
		}

	}

	/**
	 * Argument key for an ArrayList of ShareRecipient; a non-empty list switches the screen to
	 * showing only contacts that are not yet filled, grouped into recent and other.
	 */
	public static final String ARG_RECIPIENTS_TO_FILL = "ARG_RECIPIENTS_TO_FILL";
	/**
	 * Saved-state key for the contacts array, including names typed but not yet validated.
	 */
	public static final String STATE_BUNDLE_ARG_CONTACTS = "contacts";

	private ContactToFillAdapter mContactToFillAdapter;
	private LinearLayout mLinearLayoutEmpty;
	private LinearListView mLinearListViewContacts;
	private TextView mTextViewMsg;

	private Operation mGetContactOperation;

	private Operation mModifyContactOperation;

	/**
	 * Read from the arguments in onViewCreated; null or empty means every contact is shown, sorted
	 * with unfilled ones first.
	 */
	private ArrayList<ShareRecipient> mRecipientsToFill;

	private String mRecentContactToFillStr;
	private String mOtherContactToFillStr;

	private View mScrollViewContacts;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needed so onCreateOptionsMenu is called and the validate item appears.
		setHasOptionsMenu(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fill_contact_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View result = inflater.inflate(R.layout.fragment_fill_contact, container, false);
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both operations are cancelled when the fragment is destroyed; the modify operation is
		// only started from onMenuValidate.
		mOperationService.cancelOperation(mGetContactOperation);
		mOperationService.cancelOperation(mModifyContactOperation);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The parent class gets the first chance to handle the item; only otherwise is the
		// validate item checked.
		if (super.onOptionsItemSelected(item)) {
			return true;
		} else if (item.getItemId() == R.id.menuValidate) {
			onMenuValidate();
			return true;
		}

		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Reads the current EditText contents into the contacts so typed names survive recreation;
		// an empty list puts nothing in the bundle, which makes onViewCreated load from the
		// service again.
		final ArrayList<SBContact> modifiedContacts = getModifiedContacts();
		if (modifiedContacts != null && !modifiedContacts.isEmpty()) {
			outState.putParcelableArray(STATE_BUNDLE_ARG_CONTACTS, modifiedContacts.toArray(new SBContact[0]));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews();
		findServices();
		// Stops the framework from saving and restoring the list's child views, EditTexts
		// included, along with the parent; names come back only through the contacts bundle.
		mLinearListViewContacts.setSaveFromParentEnabled(false);
		final Parcelable[] savedContacts = savedInstanceState != null
				? savedInstanceState.getParcelableArray(STATE_BUNDLE_ARG_CONTACTS) : null;
		// getParcelableArray returns a Parcelable[]; copying into an SBContact[] gives initialize
		// an array of the right type.
		final SBContact[] savedInstanceContact = savedContacts == null ? null
				: Arrays.copyOf(savedContacts, savedContacts.length, SBContact[].class);
		// A missing argument list leaves mRecipientsToFill null, which showOnlyNonFilledContact
		// treats as no recipients.
		mRecipientsToFill = getArguments().getParcelableArrayList(ARG_RECIPIENTS_TO_FILL);
		initialize(savedInstanceContact);
	}
	
	/**
	 * Puts unfilled contacts before filled ones and orders contacts of the same state by their own
	 * compareTo; an unfilled contact sorts ahead of a filled one whatever their names.
	 */
	private Comparator<? super SBContact> mFilledContactComparator = (SBContact lhs, SBContact rhs) -> {
            if(!lhs.isFilled() && rhs.isFilled())
                return -1;
            else if(lhs.isFilled() && !rhs.isFilled())
                return 1;
            else
                return lhs.compareTo(rhs);
        
    };

	private void filterOnlyNonFilled(final List<SBContact> contacts) {
		// Removes through the iterator so the list can change during the loop; the list passed in
		// must be mutable.
		for (Iterator<SBContact> iterator = contacts.iterator(); iterator.hasNext();) {
			final SBContact current = iterator.next();
			if (current.isFilled()) {
				iterator.remove();
			}
		}
	}

	private void findServices() {
		mOperationService = getShareBoxApplication().getOperationService();
	}

	private void findViews() {
		mTextViewMsg = findView(R.id.textViewMsg);
		mLinearLayoutEmpty = findView(R.id.linearLayoutEmpty);
		mLinearListViewContacts = findView(R.id.linearListViewContacts);
		mScrollViewContacts = findView(R.id.scrollViewContacts);
	}

	private ArrayList<SBContact> getModifiedContacts() {
		final ArrayList<SBContact> contacts = new ArrayList<SBContact>();
		// Only rows currently attached as children are read, and every one of them is returned
		// whether or not its names changed.
		for (int i = 0; i < mLinearListViewContacts.getChildCount(); i++) {
			final View child = mLinearListViewContacts.getChildAt(i);
			final Object tag = child.getTag();
			// Children without a ViewHolder tag are skipped.
			if (tag instanceof ContactToFillAdapter.ViewHolder) {
				final ContactToFillAdapter.ViewHolder viewHolder = (ContactToFillAdapter.ViewHolder) tag;
				final SBContact contact = viewHolder.contact;
				// Writes the typed text directly into the bound SBContact, so the adapter's
				// objects carry the edits from then on.
				contact.firstName = UIUtils.getText(viewHolder.editTextFirstName);
				contact.lastName = UIUtils.getText(viewHolder.editTextLastName);
				contacts.add(contact);
			}
		}
		return contacts;
	}

	/**
	 * Initialize the view
	 * 
	 * @param contacts
	 */
	private void initialize(SBContact[] contacts) {
		// The adapter is created once; on the first call it is empty, so the empty view shows
		// until contacts arrive.
		if (mContactToFillAdapter == null) {
			mContactToFillAdapter = new ContactToFillAdapter();
		}

		if (mContactToFillAdapter.isEmpty()) {
			showEmptyView();
		} else {
			showListView();
		}
		mLinearListViewContacts.setAdapter(mContactToFillAdapter);
		// Header labels are read before any contacts load because the section adapter's lambda in
		// onContactLoaded uses them.
		mRecentContactToFillStr = getString(R.string.CONTACT_TO_FILL_RECENT);
		mOtherContactToFillStr = getString(R.string.CONTACT_TO_FILL_OTHER);
		// Null means nothing was saved, so contacts are fetched; cancel and failure both report an
		// empty list, which ends in the empty view.
		if (contacts == null) {
			showLoadingView();
			mGetContactOperation = mOperationService.getContact(new BaseOperationResultListener<List<SBContact>>() {
				/**
				 * {@inheritDoc}
				 */
				@Override
				public void operationCanceled(Operation operation) {
					super.operationCanceled(operation);
					onContactLoaded(Collections.<SBContact> emptyList(), false);
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void operationFailed(Operation operation, OperationException e) {
					super.operationFailed(operation, e);
					onContactLoaded(Collections.<SBContact> emptyList(), false);
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void operationFinished(Operation operation, List<SBContact> result) {
					super.operationFinished(operation, result);
					onContactLoaded(result, false);
				}

			});

		} else {
			// Saved contacts are already filtered and ordered; Arrays.asList gives a fixed-size
			// list, which the saved path never passes to filterOnlyNonFilled.
			onContactLoaded(Arrays.asList(contacts), true);
		}
		// In section mode the adapter is not set again, so a header adapter installed
		// synchronously by onContactLoaded is not replaced by the plain one.
		if (!showOnlyNonFilledContact()) {
			mLinearListViewContacts.setAdapter(mContactToFillAdapter);
		}
	}

	/**
	 * Only called when showOnlyNonFilledContact is true, so mRecipientsToFill is non-null; a
	 * contact is recent when its email equals a recipient's email exactly.
	 */
	private boolean isRecent(final SBContact contact) {
		for (ShareRecipient currentRecipient : mRecipientsToFill) {
			if (currentRecipient.email.equals(contact.email))
				return true;
		}
		return false;
	}

	private void onContactLoaded(List<SBContact> contacts, boolean isSavedInstance) {
		// Null or empty input returns before any filtering or sorting, so the immutable empty list
		// from a failed load is never modified.
		if (contacts == null || contacts.isEmpty()) {
			showEmptyView();
		} else {
			// Fresh results are filtered and sorted in place, so the list from getContact must be
			// mutable; saved results keep their saved order.
			if (!isSavedInstance) {
				if (showOnlyNonFilledContact()) {
					filterOnlyNonFilled(contacts);
					sortByRecent(contacts);
				} else {
					Collections.sort(contacts, mFilledContactComparator);
				}
			}
			// Checked again because filtering can remove every contact, for example when all of
			// them are already filled.
			if (contacts.isEmpty()) {
				showEmptyView();
			} else {
				showListView();
			}
			mContactToFillAdapter.populate(contacts);

			// Because sortByRecent put recent contacts first, the labels returned per contact form
			// at most two runs, recent then other.
			if (showOnlyNonFilledContact()) {
				final SimpleSectionAdapter<SBContact> mHeaderAdapter = new SimpleSectionAdapter<SBContact>(getActivity(),
						mContactToFillAdapter, R.layout.listitem_contact_to_fill_header, R.id.text,
						contact -> isRecent(contact) ? mRecentContactToFillStr : mOtherContactToFillStr);
				mLinearListViewContacts.setAdapter(mHeaderAdapter);
			}
		}

	}

	/**
	 * Sends every displayed contact with the names read from its fields, not only those that
	 * changed.
	 */
	private void onMenuValidate() {
		final ArrayList<SBContact> contacts = getModifiedContacts();
		PopupUtils.waiting(FillContactFragment.this);

		mModifyContactOperation = mOperationService.modifyContact(contacts,
				new BaseOperationResultListener<List<SBContact>>() {
					@Override
					public void operationFailed(Operation operation, OperationException e) {
						super.operationFailed(operation, e);
						// On failure only a snackbar is shown and the activity stays open; the
						// waiting popup is hidden in operationTerminated.
						DesignSnackbarKt.snackbar(getView(), R.string.ERROR_DEFAULT);
					}

					@Override
					public void operationTerminated(Operation operation) {
						super.operationTerminated(operation);
						PopupUtils.hideWaiting(FillContactFragment.this);
					}

					@Override
					public void operationFinished(Operation operation, List<SBContact> result) {
						super.operationFinished(operation, result);
						// Success closes the hosting activity.
						requireActivity().finish();
					}
				});
	}

	private void showEmptyView() {
		mTextViewMsg.setText(R.string.NO_RECIPIENT_TO_FILL);
		mLinearLayoutEmpty.setVisibility(View.VISIBLE);
		mScrollViewContacts.setVisibility(View.GONE);
	}

	private void showListView() {
		mLinearLayoutEmpty.setVisibility(View.GONE);
		mScrollViewContacts.setVisibility(View.VISIBLE);
	}

	/**
	 * Shares the empty-state layout with showEmptyView and differs only in the message text.
	 */
	private void showLoadingView() {
		mTextViewMsg.setText(R.string.LOADING);
		mLinearLayoutEmpty.setVisibility(View.VISIBLE);
		mScrollViewContacts.setVisibility(View.GONE);
	}

	/**
	 * Chooses between the two display modes used by initialize and onContactLoaded.
	 */
	private boolean showOnlyNonFilledContact() {
		return mRecipientsToFill != null && !mRecipientsToFill.isEmpty();
	}

	private void sortByRecent(final List<SBContact> contacts) {
		// Recent contacts first
		Collections.sort(contacts, (SBContact lhs, SBContact rhs) -> {
                    // Returning 0 for two contacts of the same kind lets the stable
                    // Collections.sort keep their earlier order; [other A, recent B, other C]
                    // becomes [B, A, C].
                    if (isRecent(lhs) == isRecent(rhs))
                        return 0;
                    else if (isRecent(lhs))
                        return -1;
                    else
                        return 1;
                });


	}
}
