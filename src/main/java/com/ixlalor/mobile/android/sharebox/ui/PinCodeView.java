/*
 * A four-digit PIN entry widget. On inflation it loads its own layout, binds four text fields and
 * a keyboard of tagged buttons, and wires every button to one click handler. Digit buttons fill
 * the first empty field, the back button empties the last filled one, and the cancel button
 * notifies the listener. After a key press, if all four fields are full, their texts are joined in
 * order and passed to the listener's completion callback. The fields are bound only in
 * onFinishInflate, so clear, setTitle and hideCancelButton need that to have run first.
 */
package com.ixlalor.mobile.android.sharebox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

public class PinCodeView extends LinearLayout {
    private final static String CANCEL = "CANCEL";
    private final static String BACK = "BACK";
    /**
     * Guards onFinishInflate so the layout is inflated and bound at most once, even if the
     * callback fires again.
     */
    private boolean mAlreadyInflated = false;

    private EditText editText1;
    private EditText editText2;
    private EditText editText3;
    private EditText editText4;
    private LinearLayout linearLayoutPinKeyboard;
    private PinCodeViewListener listener;
    private TextView textViewTitle;

    public interface PinCodeViewListener {
        void onCancelPinCodeView();

        void onCompletePinCodeView(String pinCode);
    }

    public PinCodeView(Context context) {
        this(context, null);
    }

    public PinCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // UI Stuff

    private void bindViews() {
        editText3 = UIUtils.findViewById(this, R.id.editText3);
        editText2 = UIUtils.findViewById(this, R.id.editText2);
        editText1 = UIUtils.findViewById(this, R.id.editText1);
        editText4 = UIUtils.findViewById(this, R.id.editText4);
        linearLayoutPinKeyboard = UIUtils.findViewById(this, R.id.linearLayoutPinKeyboard);
        textViewTitle = UIUtils.findViewById(this, R.id.textViewTitle);
    }

    /**
     * Scans from the fourth field back to the first and returns the first non-empty one, or null
     * when all are empty. Since digits fill the fields in order, this is the most recently typed
     * digit.
     */
    private EditText getLastFilledEditText() {
        return !UIUtils.isEmpty(editText4) ? editText4 : !UIUtils.isEmpty(editText3) ? editText3 : !UIUtils.isEmpty(editText2) ? editText2 : !UIUtils.isEmpty(
                editText1) ? editText1 : null;
    }

    /**
     * Scans from the first field forward for an empty one. Null means all four hold a digit, which
     * the click handler treats as complete.
     */
    private EditText getNextEditText() {
        return UIUtils.isEmpty(editText1) ? editText1 : UIUtils.isEmpty(editText2) ? editText2 : UIUtils.isEmpty(editText3) ? editText3 : UIUtils.isEmpty(editText4)
                ? editText4 : null;
    }

    private void init() {
        // In the layout editor the keyboard is left unwired, so no listeners are attached there.
        if (this.isInEditMode()) {
            return;
        }
        initializeGridLayoutPinKeyboard();
    }

    private void initializeGridLayoutPinKeyboard() {
        // The keyboard is expected to hold rows, each a LinearLayout whose children are the
        // buttons. The cast fails if a direct child is some other kind of view.
        for (int i = 0; i < this.linearLayoutPinKeyboard.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) this.linearLayoutPinKeyboard.getChildAt(i);
            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                View view = linearLayout.getChildAt(j);
                if (view != null) {
                    view.setOnClickListener(button -> {
                        // The tag decides the action: CANCEL, BACK, or otherwise a digit whose
                        // text is the tag itself, so digit buttons need String tags.
                        Object tag = button.getTag();
                        if (CANCEL.equals(tag)) {
                            if (listener != null) {
                                listener.onCancelPinCodeView();
                            }
                        } else if (BACK.equals(tag)) {
                            EditText editTextToFill = getLastFilledEditText();
                            if (editTextToFill != null) {
                                editTextToFill.setText("");
                            } else {
                                // There is nothing to erase, so the completion check is skipped.
                                return;
                            }
                        } else {
                            EditText editTextToFill = getNextEditText();
                            if (editTextToFill != null) {
                                editTextToFill.setText((String) tag);
                            } else {
                                // All four fields are already full, so further digits are ignored
                                // and completion is not reported again.
                                return;
                            }
                        }

                        // Cancel does not return early, so this check also runs after it. Example:
                        // pressing 1, 2, 3 and 4 fills the fields in order, and the fourth press
                        // sends "1234".
                        if (getNextEditText() == null && listener != null) {
                            listener.onCompletePinCodeView(UIUtils.getText(editText1) + UIUtils.getText(editText2) + UIUtils
                                    .getText(editText3) + UIUtils.getText(editText4));
                        }
                    });
                }
            }
        }
    }

    public void clear() {
        editText1.setText("");
        editText2.setText("");
        editText3.setText("");
        editText4.setText("");
    }

    public void hideCancelButton() {
        for (int i = 0; i < this.linearLayoutPinKeyboard.getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) this.linearLayoutPinKeyboard.getChildAt(i);
            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                View view = linearLayout.getChildAt(j);
                if (view != null) {
                    Object tag = view.getTag();
                    if (CANCEL.equals(tag)) {
                        // GONE also frees the button's space in its row, not just its pixels.
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onFinishInflate() {
        if (!this.mAlreadyInflated) {
            this.mAlreadyInflated = true;
            // Adds the view_pincode layout as children of this view before bindViews looks the
            // children up.
            PinCodeView.inflate(getContext(), R.layout.view_pincode, this);
            this.bindViews();
            this.init();
        }
        super.onFinishInflate();
    }

    // Setters

    public void setListener(PinCodeViewListener listener) {
        this.listener = listener;
    }

    public void setTitle(int title) {
        textViewTitle.setText(title);
    }
}
