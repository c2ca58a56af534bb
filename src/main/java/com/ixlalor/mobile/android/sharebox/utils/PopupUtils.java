/*
 * Static helpers show, relabel and dismiss a modal progress dialog, and show short toasts. Every
 * waiting overload that passes its checks shows a new ProgressDialogFragment under the tag
 * "loading" in the host activity's support fragment manager. hideWaiting and updateWaiting find
 * the dialog again by that tag, so the tag is the only state these methods share. Fragment callers
 * go through getFragmentManager, and when the fragment is not added the call logs or does nothing
 * instead of touching the dialog.
 */
package com.ixlalor.mobile.android.sharebox.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;
import com.ixlalor.mobile.android.sharebox.ui.dialog.ProgressDialogFragment;

public class PopupUtils {

    /**
     * This also dismisses dialogs started from a fragment, because the fragment overloads show
     * into this same activity manager. Any fragment under the tag must be a ProgressDialogFragment
     * or the cast throws, and one whose Dialog has not been created yet is left in place.
     */
    public static void hideWaiting(FragmentActivity activity) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        final DialogFragment loading = (ProgressDialogFragment) fm.findFragmentByTag("loading");
        if (loading != null && loading.getDialog() != null) {
            // dismissAllowingStateLoss lets this run after the activity has saved its state, where
            // a plain dismiss would throw IllegalStateException.
            loading.dismissAllowingStateLoss();
        }
    }

    /**
     * Toast!
     *
     * @param context the context for your toast, usually an {@link android.app.Activity} or your
     *                {@link android.app.Application}
     * @param textId  string resource id
     */
    public static void showToast(final Context context, int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast!
     *
     * @param context the context for your toast, usually an {@link android.app.Activity} or your
     *                {@link android.app.Application}
     * @param text    message for toast
     */
    public static void showToast(final Context context, final CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns null while the fragment is not added, and otherwise the host activity's manager
     * rather than the fragment's child manager, so dialogs land where the activity-level
     * hideWaiting finds them.
     */
    @Nullable
    private static FragmentManager getFragmentManager(Fragment fragment) {
        if (!fragment.isAdded()) {
            return null;
        }
        return fragment.getActivity().getSupportFragmentManager();
    }

    public static void hideWaiting(Fragment fragment) {
        final FragmentManager fm = getFragmentManager(fragment);
        if (fm != null) {
            final DialogFragment loading = (ProgressDialogFragment) fm.findFragmentByTag("loading");
            if (loading != null && loading.getDialog() != null) {
                loading.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Changes the text of the dialog already shown under "loading" instead of showing a new one;
     * nothing happens if there is none or its Dialog is not built yet. The cast assumes the
     * fragment's dialog is a ProgressDialog.
     */
    public static void updateWaiting(Fragment fragment, String message) {
        final FragmentManager fm = getFragmentManager(fragment);
        if (fm != null) {
            final DialogFragment loading = (ProgressDialogFragment) fm.findFragmentByTag("loading");
            if (loading != null && loading.getDialog() != null) {
                ((ProgressDialog) loading.getDialog()).setMessage(message);
            }
        }
    }

    /**
     * R.string.LOADING is the default text for overloads without a message id; activity overloads
     * without flags also default to non-cancelable with no return intent.
     */
    public static void waiting(FragmentActivity activity) {
        waiting(activity, R.string.LOADING);
    }

    public static void waiting(Fragment fragment) {
        waiting(fragment, R.string.LOADING);
    }

    public static void waiting(FragmentActivity activity, int messageId, boolean cancelable,
                               Intent returnIntent) {
        waiting(activity, activity.getString(messageId), cancelable, returnIntent);
    }

    public static void waiting(Fragment fragment, int messageId, boolean cancelable,
                               Intent returnIntent, int requestCode) {
        // The manager is checked before fragment.getString, because resolving a resource on a
        // fragment that is not attached throws IllegalStateException.
        if (getFragmentManager(fragment) == null) {
            ShareBoxLogger.d(fragment, "Can't fetch FragmentManager, fragment probably not added");
            return;
        }
        waiting(fragment, fragment.getString(messageId), cancelable, returnIntent, requestCode);
    }

    public static void waiting(FragmentActivity activity, int messageId) {
        waiting(activity, messageId, false, null);
    }

    public static void waiting(Fragment fragment, int messageId) {
        if (getFragmentManager(fragment) == null) {
            ShareBoxLogger.d(fragment, "Can't fetch FragmentManager, fragment probably not added");
            return;
        }
        waiting(fragment, fragment.getString(messageId));
    }

    public static void waiting(Fragment fragment, String message) {
        // Non-cancelable with no return intent; the instance is dropped if the manager check below
        // fails.
        final ProgressDialogFragment newFragment = ProgressDialogFragment.newInstance(message, false, null);
        final FragmentManager fm = getFragmentManager(fragment);
        if (fm == null) {
            ShareBoxLogger.d(fragment, "Can't fetch FragmentManager, fragment probably not added");
            return;
        }
        newFragment.show(fm, "loading");
    }

    public static void waitingCancelable(Fragment fragment, Intent returnIntent, int requestCode) {
        waiting(fragment, R.string.LOADING, true, returnIntent, requestCode);
    }

    public static void waiting(Fragment fragment, String message, boolean cancelable, Intent returnIntent,
                               int requestCode) {
        final ProgressDialogFragment newFragment = ProgressDialogFragment
                .newInstance(message, cancelable, returnIntent);
        // The calling fragment is set as target with requestCode before show, so the link exists
        // as soon as the dialog is added.
        newFragment.setTargetFragment(fragment, requestCode);

        final FragmentManager fm = getFragmentManager(fragment);
        if (fm == null) {
            ShareBoxLogger.d(fragment, "Can't fetch FragmentManager, fragment probably not added");
            return;
        }
        newFragment.show(fm, "loading");
    }


    public static void waiting(FragmentActivity activity, String message, boolean cancelable,
                               Intent returnIntent) {
        final ProgressDialogFragment newFragment = ProgressDialogFragment
                .newInstance(message, cancelable, returnIntent);
        // Unlike the fragment overloads, this path has no attached check and shows straight into
        // the activity's manager.
        newFragment.show(activity.getSupportFragmentManager(), "loading");
    }
}
