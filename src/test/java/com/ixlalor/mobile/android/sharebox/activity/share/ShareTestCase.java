package com.ixlalor.mobile.android.sharebox.activity.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;

/** What the sharing tests have in common: finding a message on the screen. */
public abstract class ShareTestCase extends ShareBoxTestCase {

    /** The shown view below the root that has this text (a snackbar, a list row, a button...), or null. */
    protected static TextView find(final View root, final CharSequence text) {
        if (root instanceof TextView && root.isShown() && text.toString().equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            final TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static boolean shows(final View root, final CharSequence text) {
        return find(root, text) != null;
    }
}
