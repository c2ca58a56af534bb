/*
 * Static view helpers for EditText input, the soft keyboard, popup sizing, density scaling and
 * screen hit tests. isEmpty, areEquals and getText share one rule: text is trimmed before any
 * check.
 */
package com.ixlalor.mobile.android.sharebox.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixlalor.mobile.android.sharebox.R;

public class UIUtils {

    /**
     * Whitespace-only input counts as empty because getText trims, so "  " becomes "". A null
     * EditText or a null Editable also counts as empty.
     */
    public static boolean isEmpty(EditText editText) {
        return (editText == null
                || editText.getText() == null
                || "".equals(getText(editText)));
    }

    /**
     * False when either field is empty, even if both are; otherwise trimmed text is compared, so
     * "abc " matches "abc".
     */
    public static boolean areEquals(EditText passwordEditText,
                                    EditText password2EditText) {
        if (isEmpty(passwordEditText) || isEmpty(password2EditText)) {
            return false;
        }
        return getText(passwordEditText).equals(getText(password2EditText));
    }

    /**
     * Hides the keyboard and clicks the given view when the IME "done" action is triggered.
     */
    public static void bindIMEActionDone(final EditText editText, final View view) {
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Returning true consumes the done action after hiding the keyboard and clicking view; any
        // other action returns false so the default handling runs.
        editText.setOnEditorActionListener((TextView.OnEditorActionListener) (v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        view.performClick();
                        return true;
                    }
                    return false;
                }
        );
    }

    public static String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static void showKeyboard(EditText editText) {
        final InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    /**
     * Any view attached to the target window works, since only its window token is used.
     */
    public static void hideKeyboard(View view) {
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isPhoneDevice(Context context) {
        if (context == null) {
            return false;
        }
        return context.getResources().getBoolean(R.bool.isPhone);
    }

    public static void resizePopupWindow(final Window window, final Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        // Non-phone width is the larger of pixelToDp(600) and half the display width, with 65% of
        // its height; at densityDpi 240 on a 1600-pixel display, max(900, 800) gives 900. Phones
        // get the whole display.
        if (!isPhoneDevice(context)) {
            window.setLayout(Math.max(pixelToDp(context, 600), (int) (display.getWidth() * 0.5)),
                    (int) (display.getHeight() * 0.65));
        } else {
            window.setLayout(display.getWidth(),
                    display.getHeight());
        }
    }

    /**
     * Scales by densityDpi / 160 and rounds to nearest by adding 0.5 before truncating; at
     * densityDpi 320, 600 becomes 1200.
     */
    public static int pixelToDp(final Context context, int pixel) {
        final float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (pixel * scale + 0.5f);
    }

    /**
     * Same scale as pixelToDp but unrounded, so 10 at densityDpi 480 gives 30.0.
     */
    public static float dpToPixel(final Context context, float dp) {
        final float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return px;
    }

    /**
     * The cast is unchecked, so a wrong T surfaces as ClassCastException where the caller assigns
     * the result.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View fragmentView, int id) {
        return (T) fragmentView.findViewById(id);
    }


    /**
     * Resolves the theme's list item height, following references, and converts that complex
     * dimension to pixels with the display metrics.
     */
    public static float getListPreferredItemHeight(Context context) {
        final TypedValue typedValue = new TypedValue();
        final DisplayMetrics metrics = new DisplayMetrics();
        context.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return TypedValue.complexToDimension(typedValue.data, metrics);
    }

    /**
     * Compares screen coordinates with both edges inclusive: a view at (100, 200) sized 50 by 40
     * contains (150, 240). A null view contains nothing.
     */
    public static boolean isPointInsideView(int x, int y, View view) {
        if (view == null)
            return false;
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        return (x >= viewX
                && x <= viewX + view.getWidth()
                && y >= viewY
                && y <= viewY + view.getHeight());
    }

    @SuppressLint("NewApi")
    public static int getGridViewColumnWidth(GridView grid) {
        return grid.getColumnWidth();
    }

}
