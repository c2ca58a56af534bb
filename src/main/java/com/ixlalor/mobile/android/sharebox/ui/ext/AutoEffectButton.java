package com.ixlalor.mobile.android.sharebox.ui.ext;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that darkens its background and compound drawables while pressed, so any plain drawable
 * gets a pressed feedback without a selector.
 */
public class AutoEffectButton extends AppCompatButton {
    static final ColorFilter PRESSED_FILTER = new PorterDuffColorFilter(0x40000000, PorterDuff.Mode.SRC_ATOP);

    public AutoEffectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final ColorFilter filter = isPressed() ? PRESSED_FILTER : null;
        // Drawables from resources share their state; mutate so only this button is tinted.
        final Drawable background = getBackground();
        if (background != null) {
            background.mutate().setColorFilter(filter);
        }
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(filter);
            }
        }
        invalidate();
    }
}
