/*
 * Binds the properties-category layout, whose root is an ExpandableView, to its single content
 * container. The inflate overloads inflate the layout and pass the root to bind, which finds the
 * LinearLayout by id and builds the object. If the container is missing, bind throws rather than
 * return a binding with a null field.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ui.ExpandableView;

/**
 * A view binding class for view_properties_category.xml.
 */
public final class ViewPropertiesCategoryBinding implements ViewBinding {
    @NonNull
    private final ExpandableView rootView;

    /**
     * The container found under the root by R.id.linearLayoutContent, set once in the constructor.
     */
    @NonNull
    public final LinearLayout linearLayoutContent;

    private ViewPropertiesCategoryBinding(@NonNull ExpandableView rootView,
            @NonNull LinearLayout linearLayoutContent) {
        this.rootView = rootView;
        this.linearLayoutContent = linearLayoutContent;
    }

    @Override
    @NonNull
    public ExpandableView getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewPropertiesCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false), giving a detached root with no parent layout
        // parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewPropertiesCategoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated against parent for its layout parameters but not attached, so the root handed
        // to bind is the ExpandableView itself.
        View root = inflater.inflate(R.layout.view_properties_category, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewPropertiesCategoryBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            id = R.id.linearLayoutContent;
            LinearLayout linearLayoutContent = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutContent == null) {
                break missingId;
            }

            // rootView must be an ExpandableView, or this cast throws ClassCastException.
            return new ViewPropertiesCategoryBinding((ExpandableView) rootView,
                    linearLayoutContent);
        }
        // Reached only when linearLayoutContent was not found, so id is R.id.linearLayoutContent
        // and its resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
