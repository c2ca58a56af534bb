package com.ixlalor.mobile.android.sharebox.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares note text with other apps through the system chooser.
 */
public final class ShareNoteUtils {

    private ShareNoteUtils() {
    }

    /**
     * Shares the notes' contents, separated by a blank line. Nothing happens without content.
     */
    public static void share(final Context context, final List<SBNote> notes) {
        final List<String> contents = new ArrayList<>();
        for (SBNote note : notes) {
            if (note != null && !TextUtils.isEmpty(note.mContent)) {
                contents.add(note.mContent);
            }
        }
        share(context, TextUtils.join("\n\n", contents));
    }

    /**
     * Offers the text as plain text to every app that accepts it. Nothing happens for empty text.
     */
    public static void share(final Context context, final String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content);
        final Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
