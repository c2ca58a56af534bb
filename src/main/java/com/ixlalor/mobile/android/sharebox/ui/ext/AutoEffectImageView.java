/*
 * Gives an image view pressed and disabled feedback by tinting and fading its image on each
 * drawable state change.
 */
package com.ixlalor.mobile.android.sharebox.ui.ext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that darkens its image while pressed and dims it while disabled.
 */
public class AutoEffectImageView extends AppCompatImageView {
    private static final int DISABLED_IMAGE_ALPHA = 0x80;

    public AutoEffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // Uses the same translucent black overlay as AutoEffectButton, so both darken alike.
            setColorFilter(AutoEffectButton.PRESSED_FILTER);
        } else {
            clearColorFilter();
        }
        // 0x80 out of 0xFF is about half opacity while disabled.
        setImageAlpha(isEnabled() ? 0xFF : DISABLED_IMAGE_ALPHA);
    }
}
