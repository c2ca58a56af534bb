/*
 * View binding for the activity_home_disconnected layout: a ScrollView root with a connect Button
 * and a logo ImageView, both required. bind searches for them in that order, and the first one it
 * cannot find ends the search with a NullPointerException naming its id. The inflate overloads
 * inflate the layout, add it to parent only on request, and return bind's result.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

/**
 * This class provides access to all the views within a layout
 * file without searching the view hierarchy via findViewById.
 */
public final class ActivityHomeDisconnectedBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button connectButton;

    @NonNull
    public final ImageView imageViewLogo;

    private ActivityHomeDisconnectedBinding(@NonNull ScrollView rootView,
            @NonNull Button connectButton, @NonNull ImageView imageViewLogo) {
        this.rootView = rootView;
        this.connectButton = connectButton;
        this.imageViewLogo = imageViewLogo;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHomeDisconnectedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHomeDisconnectedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_home_disconnected, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityHomeDisconnectedBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The resource id is connect_button while the field is connectButton. id is stored
            // first so the error path can name it.
            id = R.id.connect_button;
            Button connectButton = ViewBindings.findChildViewById(rootView, id);
            if (connectButton == null) {
                break missingId;
            }

            id = R.id.imageViewLogo;
            ImageView imageViewLogo = ViewBindings.findChildViewById(rootView, id);
            // Reached only after connectButton was found, so a failure here always reports
            // imageViewLogo.
            if (imageViewLogo == null) {
                break missingId;
            }

            // Both children were found. The root is cast to ScrollView only now, so a wrong root
            // type throws ClassCastException rather than the missing-view error.
            return new ActivityHomeDisconnectedBinding((ScrollView) rootView, connectButton, imageViewLogo);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
