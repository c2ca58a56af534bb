/*
 * Binds a recipient-token layout: a LinearLayout root holding a text label and a remove image. The
 * inflate overloads inflate the layout and pass the root to bind. bind finds both children by id,
 * first the image and then the label, and builds the object. It throws naming the first missing
 * child, so a returned binding always has both fields set.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;

/**
 * A view binding class for view_recipient_token.xml.
 */
public final class ViewRecipientTokenBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The image found by R.id.imageViewRemove; it is looked up before the label.
     */
    @NonNull
    public final ImageView imageViewRemove;

    @NonNull
    public final TextView txtViewLabel;

    private ViewRecipientTokenBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView imageViewRemove, @NonNull TextView txtViewLabel) {
        this.rootView = rootView;
        this.imageViewRemove = imageViewRemove;
        this.txtViewLabel = txtViewLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewRecipientTokenBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): detached, with no parent layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewRecipientTokenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not passed to the inflater, so bind receives the LinearLayout root
        // rather than the parent.
        View root = inflater.inflate(R.layout.view_recipient_token, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewRecipientTokenBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            // id is assigned before each lookup so that a break reports the view that was actually
            // missing.
            id = R.id.imageViewRemove;
            ImageView imageViewRemove = ViewBindings.findChildViewById(rootView, id);
            if (imageViewRemove == null) {
                break missingId;
            }

            id = R.id.txtViewLabel;
            TextView txtViewLabel = ViewBindings.findChildViewById(rootView, id);
            if (txtViewLabel == null) {
                break missingId;
            }

            // rootView must itself be a LinearLayout, or this cast throws ClassCastException.
            return new ViewRecipientTokenBinding((LinearLayout) rootView, imageViewRemove,
                    txtViewLabel);
        }
        // For example, if imageViewRemove exists but txtViewLabel does not, id is
        // R.id.txtViewLabel and that resource name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
