/*
 * View binding for the activity_enter_cryptokey2 layout, keeping its root as an untyped View with
 * no bound children. The inflate overloads inflate the layout, add it to a parent when asked, and
 * delegate to bind, which null-checks and wraps the view.
 */
package com.ixlalor.mobile.android.sharebox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixlalor.mobile.android.sharebox.R;

import java.util.Objects;

/**
 * This class provides access to all the views within a layout
 * file without searching the view hierarchy via findViewById.
 */
public final class ActivityEnterCryptokey2Binding implements ViewBinding {
    @NonNull
    private final View rootView;

    private ActivityEnterCryptokey2Binding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityEnterCryptokey2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityEnterCryptokey2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The third argument stays false, so the inflater never attaches the view itself.
        // Attaching happens in the next step only when requested, and then parent must not be
        // null.
        View root = inflater.inflate(R.layout.activity_enter_cryptokey2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityEnterCryptokey2Binding bind(@NonNull View rootView) {
        Objects.requireNonNull(rootView, "rootView");

        return new ActivityEnterCryptokey2Binding(rootView);
    }
}
