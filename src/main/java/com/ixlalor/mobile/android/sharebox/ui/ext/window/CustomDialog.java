/*
 * Builds a borderless dialog from a fixed layout whose title, two action buttons and button bar
 * start hidden and appear only as callers set them. The constructor sets the content view before
 * looking up child views, then hides those parts. Callers then fill in the message, title and
 * buttons, or swap in their own content views. Because it extends StayOpenedDialog, dismiss can be
 * held back, while cancel clears that hold before closing.
 */
package com.ixlalor.mobile.android.sharebox.ui.ext.window;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;

public class CustomDialog extends StayOpenedDialog {
    private LinearLayout linearLayoutView;
    private LinearLayout linearLayoutContent;
    private LinearLayout linearLayoutButtons;
    private TextView textViewMessage;
    private TextView textViewTitle;
    private Button buttonAction1;
    private Button buttonAction2;

    /**
     * colorTitle is a color resource id, not a color value, since it is resolved through getColor.
     */
    public CustomDialog(Context context, int colorTitle) {
        super(context, R.style.NoBorderDialog);
        setContentView(R.layout.popup_custom_dialog);
        findViews();
        initializeView(colorTitle);
    }

    private void findViews() {
        buttonAction1 = findViewById(R.id.buttonAction1);
        buttonAction2 = findViewById(R.id.buttonAction2);
        linearLayoutContent = findViewById(R.id.linearLayoutContent);
        linearLayoutView = findViewById(R.id.linearLayoutView);
        linearLayoutButtons = findViewById(R.id.linearLayoutButtons);
        textViewMessage = findViewById(R.id.textViewMessage);
        textViewTitle = findViewById(R.id.textViewTitle);
    }

    /**
     * With nothing set afterwards, only the message and content areas remain visible.
     */
    private void initializeView(int colorTitle) {
        buttonAction2.setVisibility(View.GONE);
        buttonAction1.setVisibility(View.GONE);
        linearLayoutButtons.setVisibility(View.GONE);
        textViewTitle.setVisibility(View.GONE);
        textViewTitle.setTextColor(getContext().getResources().getColor(colorTitle));
    }

    /**
     * Dialog.cancel ends by calling dismiss, so the stay-open flag is cleared first to let that
     * dismiss go through; the flag then stays false.
     */
    @Override
    public void cancel() {
        setStayOpen(false);
        super.cancel();
    }

    public Button getButtonAction1() {
        return buttonAction1;
    }

    public Button getButtonAction2() {
        return buttonAction2;
    }

    /**
     * Showing either button also shows the shared button bar; resourceIdText is a string resource
     * id, and a second call replaces the text and listener.
     */
    public void setButtonAction1(int resourceIdText, View.OnClickListener onClickListener) {
        buttonAction1.setVisibility(View.VISIBLE);
        linearLayoutButtons.setVisibility(View.VISIBLE);
        buttonAction1.setText(resourceIdText);
        buttonAction1.setOnClickListener(onClickListener);
    }

    public void setButtonAction2(int resourceIdText, View.OnClickListener onClickListener) {
        buttonAction2.setVisibility(View.VISIBLE);
        linearLayoutButtons.setVisibility(View.VISIBLE);
        buttonAction2.setText(resourceIdText);
        buttonAction2.setOnClickListener(onClickListener);
    }

    public void setMessage(String message) {
        textViewMessage.setText(message);
    }

    /**
     * Removes every earlier child, so linearLayoutView holds only the view given here;
     * setPopupContentView does the same for the separate content container.
     */
    public void setPopupContent(View view) {
        linearLayoutView.removeAllViews();
        linearLayoutView.addView(view);
    }

    public void setPopupContentView(View view) {
        linearLayoutContent.removeAllViews();
        linearLayoutContent.addView(view);
    }

    /**
     * A null or empty title is ignored: the title stays hidden, or keeps its earlier text if one
     * was set before.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        textViewTitle.setVisibility(View.VISIBLE);
        textViewTitle.setText(title);
    }

    /**
     * Same rule as the CharSequence override; a String argument selects this overload at compile
     * time.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        textViewTitle.setVisibility(View.VISIBLE);
        textViewTitle.setText(title);
    }
}
