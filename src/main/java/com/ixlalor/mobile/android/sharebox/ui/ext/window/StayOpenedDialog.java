/*
 * A Dialog whose dismiss is skipped while the stay-open flag is set, so actions that would
 * normally close it leave it open; forceDismiss closes it whatever the flag says.
 */
package com.ixlalor.mobile.android.sharebox.ui.ext.window;

import android.app.Dialog;
import android.content.Context;

public class StayOpenedDialog extends Dialog {
    /**
     * False by default, so the dialog acts as a plain Dialog until setStayOpen(true).
     */
    private boolean stayOpen;

    public StayOpenedDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        if(!stayOpen)
            super.dismiss();
    }

    public void forceDismiss() {
        super.dismiss();
    }

    public void setStayOpen(boolean stayOpen) {
        this.stayOpen = stayOpen;
    }
}
