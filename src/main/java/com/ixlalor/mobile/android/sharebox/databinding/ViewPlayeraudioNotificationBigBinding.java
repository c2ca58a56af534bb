/*
 * Holds typed references to the ten named child views of the big audio-player notification layout,
 * whose root is a RelativeLayout. Either inflate overload inflates the layout and passes its root
 * to bind. bind finds each child by id and hands them, with the root, to the private constructor;
 * it can also be called on a view inflated elsewhere. The fields never change after construction,
 * and a missing child makes bind throw, so a returned binding has every field set.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

/**
 * A view binding class for view_playeraudio_notification_big.xml.
 */
public final class ViewPlayeraudioNotificationBigBinding implements ViewBinding {
    /**
     * The layout's top-level view, cast to RelativeLayout in bind; callers reach it only through
     * getRoot.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView album;

    @NonNull
    public final ImageView albumart;

    @NonNull
    public final TextView artist;

    @NonNull
    public final LinearLayout buttons;

    @NonNull
    public final ImageButton next;

    @NonNull
    public final ImageButton playpause;

    @NonNull
    public final ImageButton prev;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ImageButton stop;

    @NonNull
    public final TextView trackname;

    /**
     * Private, so instances come only from bind, which has already found every argument before
     * calling it.
     */
    private ViewPlayeraudioNotificationBigBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView album, @NonNull ImageView albumart, @NonNull TextView artist,
            @NonNull LinearLayout buttons, @NonNull ImageButton next,
            @NonNull ImageButton playpause, @NonNull ImageButton prev,
            @NonNull ProgressBar progressBar, @NonNull ImageButton stop,
            @NonNull TextView trackname) {
        this.rootView = rootView;
        this.album = album;
        this.albumart = albumart;
        this.artist = artist;
        this.buttons = buttons;
        this.next = next;
        this.playpause = playpause;
        this.prev = prev;
        this.progressBar = progressBar;
        this.stop = stop;
        this.trackname = trackname;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut for inflate(inflater, null, false): the root gets no layout parameters from a
     * container and stays detached.
     */
    @NonNull
    public static ViewPlayeraudioNotificationBigBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewPlayeraudioNotificationBigBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so its layout parameters apply to the root, but attachment is left
        // false here and done below. That way inflate returns the layout's own RelativeLayout,
        // which bind's cast requires, rather than the parent.
        View root = inflater.inflate(R.layout.view_playeraudio_notification_big, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the children in a fixed order inside a labelled block, and the first one not found
     * breaks out. If every lookup succeeds, the block returns the binding before the error code is
     * reached.
     */
    @NonNull
    public static ViewPlayeraudioNotificationBigBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            // id is set before each lookup so that a break leaves it holding exactly the id that
            // was not found.
            id = R.id.album;
            // The result is cast to the declared type on assignment, so a view with this id of
            // another type throws ClassCastException here instead of breaking out.
            TextView album = ViewBindings.findChildViewById(rootView, id);
            if (album == null) {
                break missingId;
            }

            id = R.id.albumart;
            ImageView albumart = ViewBindings.findChildViewById(rootView, id);
            if (albumart == null) {
                break missingId;
            }

            id = R.id.artist;
            TextView artist = ViewBindings.findChildViewById(rootView, id);
            if (artist == null) {
                break missingId;
            }

            id = R.id.buttons;
            LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
            if (buttons == null) {
                break missingId;
            }

            id = R.id.next;
            ImageButton next = ViewBindings.findChildViewById(rootView, id);
            if (next == null) {
                break missingId;
            }

            id = R.id.playpause;
            ImageButton playpause = ViewBindings.findChildViewById(rootView, id);
            if (playpause == null) {
                break missingId;
            }

            id = R.id.prev;
            ImageButton prev = ViewBindings.findChildViewById(rootView, id);
            if (prev == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.stop;
            ImageButton stop = ViewBindings.findChildViewById(rootView, id);
            if (stop == null) {
                break missingId;
            }

            id = R.id.trackname;
            TextView trackname = ViewBindings.findChildViewById(rootView, id);
            if (trackname == null) {
                break missingId;
            }

            // rootView must itself be a RelativeLayout, or this cast throws ClassCastException.
            return new ViewPlayeraudioNotificationBigBinding((RelativeLayout) rootView, album,
                    albumart, artist, buttons, next, playpause, prev, progressBar, stop, trackname
                   );
        }
        // Reached only through a break. For example, if album and albumart are found but artist is
        // not, id equals R.id.artist, the later views are never looked up, and artist's full
        // resource name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
