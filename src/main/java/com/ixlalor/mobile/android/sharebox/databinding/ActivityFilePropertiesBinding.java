/*
 * View binding for the activity_file_properties layout: a ScrollView root holding a categories
 * LinearLayout, a ProgressBar and an error TextView. bind looks up each child in turn and stops at
 * the first one missing, throwing a NullPointerException that names it. A returned binding
 * therefore has every field non-null. The scrollView field is not looked up but is the root
 * itself, so it and getRoot return the same object.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

/**
 * This class provides access to all the views within a layout
 * file without searching the view hierarchy via findViewById.
 */
public final class ActivityFilePropertiesBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final LinearLayout linearLayoutCategories;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView textViewError;

    /**
     * Receives the root twice, once as rootView and once as scrollView, because bind passes the
     * same ScrollView for both.
     */
    private ActivityFilePropertiesBinding(@NonNull ScrollView rootView,
            @NonNull LinearLayout linearLayoutCategories, @NonNull ProgressBar progressBar,
            @NonNull ScrollView scrollView, @NonNull TextView textViewError) {
        this.rootView = rootView;
        this.linearLayoutCategories = linearLayoutCategories;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.textViewError = textViewError;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFilePropertiesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFilePropertiesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_file_properties, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFilePropertiesBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is updated before each lookup so that, if this lookup fails, the message below
            // reports this id. For example, a missing progressBar leaves id at R.id.progressBar
            // and skips the textViewError lookup.
            id = R.id.linearLayoutCategories;
            LinearLayout linearLayoutCategories = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutCategories == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // scrollView is taken from the root by cast rather than searched for, so it cannot be
            // missing. A root that is not a ScrollView throws ClassCastException.
            ScrollView scrollView = (ScrollView) rootView;

            id = R.id.textViewError;
            TextView textViewError = ViewBindings.findChildViewById(rootView, id);
            if (textViewError == null) {
                break missingId;
            }

            return new ActivityFilePropertiesBinding((ScrollView) rootView,
                    linearLayoutCategories, progressBar, scrollView, textViewError);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
