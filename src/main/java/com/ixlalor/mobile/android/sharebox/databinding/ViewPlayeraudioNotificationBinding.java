/*
 * Holds typed references to the eight named children of the compact audio-player notification
 * layout, whose root is a LinearLayout. Both inflate overloads inflate the layout and hand the
 * root to bind, which finds each child by id and builds the unchanging instance through the
 * private constructor. bind can also wrap a view inflated elsewhere. A missing child makes bind
 * throw, so a returned object never has an unset field.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

/**
 * A view binding class for view_playeraudio_notification.xml.
 */
public final class ViewPlayeraudioNotificationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView albumart;

    @NonNull
    public final TextView artistalbum;

    @NonNull
    public final ImageButton next;

    @NonNull
    public final ImageButton playpause;

    /**
     * Typed as Button, while next, playpause and stop are ImageButton, so the view with this id in
     * the layout must be a Button or a subclass of one.
     */
    @NonNull
    public final Button prev;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ImageButton stop;

    @NonNull
    public final TextView trackname;

    private ViewPlayeraudioNotificationBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView albumart, @NonNull TextView artistalbum, @NonNull ImageButton next,
            @NonNull ImageButton playpause, @NonNull Button prev, @NonNull ProgressBar progressBar,
            @NonNull ImageButton stop, @NonNull TextView trackname) {
        this.rootView = rootView;
        this.albumart = albumart;
        this.artistalbum = artistalbum;
        this.next = next;
        this.playpause = playpause;
        this.prev = prev;
        this.progressBar = progressBar;
        this.stop = stop;
        this.trackname = trackname;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false): no parent layout parameters and no attachment.
     */
    @NonNull
    public static ViewPlayeraudioNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewPlayeraudioNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not forwarded to the inflater, so the call returns the layout's own
        // LinearLayout root, which bind needs; attachment happens in the next step.
        View root = inflater.inflate(R.layout.view_playeraudio_notification, parent, false);
        // A true flag with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks children in the order albumart, artistalbum, next, playpause, prev, progressBar,
     * stop, trackname, and stops at the first one not found.
     */
    @NonNull
    public static ViewPlayeraudioNotificationBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            id = R.id.albumart;
            ImageView albumart = ViewBindings.findChildViewById(rootView, id);
            if (albumart == null) {
                break missingId;
            }

            id = R.id.artistalbum;
            TextView artistalbum = ViewBindings.findChildViewById(rootView, id);
            if (artistalbum == null) {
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
            // The found view is cast to Button on assignment, so a different view type under this
            // id throws ClassCastException.
            Button prev = ViewBindings.findChildViewById(rootView, id);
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

            // Requires rootView itself to be a LinearLayout; any other type throws
            // ClassCastException here.
            return new ViewPlayeraudioNotificationBinding((LinearLayout) rootView, albumart,
                    artistalbum, next, playpause, prev, progressBar, stop, trackname);
        }
        // Reached only through a break, with id holding the last id tried. For example, if stop is
        // missing, the message ends with the resource name of R.id.stop, and trackname is never
        // looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
