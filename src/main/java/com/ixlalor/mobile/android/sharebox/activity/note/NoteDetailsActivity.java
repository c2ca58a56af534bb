/*
 * Shows one note for reading and editing, growing it out of the rectangle the caller passes in and
 * shrinking it back when it closes. onCreate restores or reads the note, sets up the toolbar,
 * colors and date, then hands off to handleEnterAnimation, which measures the content view at its
 * first pre-draw and stores the deltas and scales that the enter and exit animations share. Back,
 * the navigation tick and taps on the outer layout all call saveNoteModificationAndFinish, which
 * checks the size, writes through NotesService and then calls finishWithAnimation. That method
 * reports a result and runs the backdrop, toolbar and content exit animations before finish.
 * mFinishing stops repeated saves and keeps a late enter-animation end from turning editing back
 * on.
 */
package com.ixlalor.mobile.android.sharebox.activity.note;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;
import com.ixlalor.mobile.android.sharebox.note.NoteColors;
import com.ixlalor.mobile.android.sharebox.note.SBNote;
import com.ixlalor.mobile.android.sharebox.note.ShareNoteUtils;
import com.ixlalor.mobile.android.sharebox.note.db.NotesService;
import com.ixlalor.mobile.android.sharebox.ui.colorpicker.ColorPickerDialog;
import com.ixlalor.mobile.android.sharebox.ui.utils.DesignSnackbarKt;
import com.ixlalor.mobile.android.sharebox.ui.utils.DialogsKt;
import com.ixlalor.mobile.android.sharebox.utils.ColorUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.Date;

import kotlin.Unit;

public class NoteDetailsActivity extends BaseShareboxActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Result-intent extra read by isCreationOrEdition; it is only ever put in finishWithAnimation.
     */
    private static final String EXTRA_CREATION_OR_EDITION = "EXTRA_CREATION_OR_EDITION";
    private static final int ANIM_ENTER_DURATION = 250;
    private static final int ANIM_EXIT_DURATION = 250;
    private static final DecelerateInterpolator sDecelerator = new DecelerateInterpolator();

    public static final String BUNDLE_KEY_NOTE = "com.ixlalor.mobile.android.sharebox.activity.note.note";
    public static final String BUNDLE_KEY_LEFT = "com.ixlalor.mobile.android.sharebox.activity.note.left";
    public static final String BUNDLER_KEY_TOP = "com.ixlalor.mobile.android.sharebox.activity.note.top";
    public static final String BUNDLE_KEY_WIDTH = "com.ixlalor.mobile.android.sharebox.activity.note.width";
    public static final String BUNDLE_KEY_HEIGHT = "com.ixlalor.mobile.android.sharebox.activity.note.height";
    public static final String BUNDLE_KEY_ORIENTATION = "com.ixlalor.mobile.android.sharebox.activity.note.orientation";
    private static final String KEY_COLOR = "KEY_COLOR";

    private static final boolean DEBUG = false;
    /**
     * Alpha, on the 0 to 255 scale, of the black backdrop once the enter animation ends or state
     * is restored; the exit animates it back to 0.
     */
    public static final int END_BG_ALPHA = 150;

    /**
     * True only when data is non-null and its flag is true; a result sent for a color change alone
     * carries false, so callers can tell it apart from an edit.
     */
    public static boolean isCreationOrEdition(Intent data) {
        return data != null && data.getBooleanExtra(EXTRA_CREATION_OR_EDITION, false);
    }

    private View mContent;
    private View mShadow;
    private TextView mTextViewDate;
    private EditText mEditTextContent;
    private Toolbar mToolbar;
    private ViewGroup mTopLevelLayout;

    /**
     * Set when the toolbar fade-in starts, and kept across recreation; finishWithAnimation uses it
     * to decide whether the toolbar must fade out before the content shrinks.
     */
    private boolean mAbFadeInStarted;
    /**
     * Set when the exit begins and never cleared here, so later save requests and a late
     * enter-animation end are ignored.
     */
    private boolean mFinishing;
    private Handler mHandler = new Handler();
    private DateFormat mDateFormat;
    private DateFormat mTimeFormat;

    /**
     * Takes focus on exit so the edit text gives it up.
     */
    private View mFocus;

    private ColorPickerDialog mColorPickerDialog;
    /**
     * Note color at open; if it differs from the current color at exit, a result is sent even with
     * no text change.
     */
    private int mBaseNoteColor = NoteColors.defaultColor();
    /**
     * Color for a note not yet stored and the last color picked; it is saved under KEY_COLOR and
     * passed to createNote.
     */
    private int mNoteColor = NoteColors.defaultColor();
    /**
     * Offsets and scales that map the full content view onto the caller's rectangle, set at the
     * first pre-draw. Example: a 200 px wide rectangle and an 800 px wide content view give
     * mWidthScale 0.25.
     */
    private int mLeftDelta;
    private int mTopDelta;
    private float mWidthScale;
    private float mHeightScale;
    private ColorDrawable mBackground;
    private SBNote mNote;
    private int mOriginalOrientation;
    /**
     * Text as loaded; kept across recreation so edits made before a rotation still count as
     * changes.
     */
    private String mOriginalContent;
    /**
     * Full text while the edit text shows a truncated copy during the enter animation; null at all
     * other times.
     */
    private String mEnterAnimFullContent;
    private static final String KEY_ORIGINAL_CONTENT = "KEY_ORIGINAL_CONTENT";

    private void bindViews() {
        mContent = findViewById(R.id.content);
        mShadow = findViewById(R.id.shadow);
        mTextViewDate = findViewById(R.id.date);
        mEditTextContent = findViewById(R.id.editTextContent);
        mTopLevelLayout = findViewById(R.id.topLevelLayout);
        mFocus = findViewById(R.id.focus);
    }

    /**
     * A stored note is written at once; an unsaved note only keeps the color in mNoteColor until
     * createNote uses it.
     */
    private void changeNoteColor(int newColor) {
        if (mNote != null) {
            mNote.mColor = newColor;
            NotesService.updateNoteColor(this, mNote.mId, mNote.mColor);
        }
        mNoteColor = newColor;
        setContentBackgroundColor(newColor);
        setNoteActionBarBackground();
        // Re-applies the status bar color from the new note color.
        setFinalViewState();
    }

    private void deleteNote() {
        // With no stored note there is nothing to delete, so the screen closes without asking and
        // reports a change.
        if (mNote == null) {
            finishWithAnimation(true, () -> finish());
        } else {
            DialogsKt.showConfirmWarningDialog(
                this, 
                R.string.NOTE_SINGLE_DELETION_CONFIRM, 
                R.string.DELETE, 
                    (positive) -> {
                        // Deletes the stored note, then closes and reports a change to the caller.
                        NotesService.deleteNotes(this, mNote);
                        finishWithAnimation(true, () -> finish());
                        return Unit.INSTANCE;
                    }, 
                    null, 
                    null
            );
        }
    }

    /**
     * While the enter animation shows only the first 100 characters, this returns the full text,
     * so saving, the size check and state saving work on the whole note.
     */
    private String getContentFromEditText() {
        if (mEnterAnimFullContent != null) {
            return mEnterAnimFullContent;
        }
        return mEditTextContent.getText().toString();
    }

    /**
     * A stored note's own color wins over mNoteColor; changeNoteColor updates both.
     */
    private int getNoteColor() {
        return (mNote == null) ? mNoteColor : mNote.getColor();
    }

    /**
     * With no extras the start point is the screen center with zero size, so the note grows from a
     * point. Example: a 1080 by 1920 display starts at (540, 960).
     */
    private void handleEnterAnimation(@Nullable Bundle savedInstanceState, @Nullable Bundle extras) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int windowWidth = displayMetrics.widthPixels;
        int windowHeight = displayMetrics.heightPixels;

        final boolean isAnimationAvailable = extras != null;
        final int noteTop = isAnimationAvailable ? extras.getInt(BUNDLER_KEY_TOP) : windowHeight / 2;
        final int noteLeft = isAnimationAvailable ? extras.getInt(BUNDLE_KEY_LEFT) : windowWidth / 2;
        final int noteWidth = isAnimationAvailable ? extras.getInt(BUNDLE_KEY_WIDTH) : 0;
        final int noteHeight = isAnimationAvailable ? extras.getInt(BUNDLE_KEY_HEIGHT) : 0;
        // Orientation at the caller when the note was opened; compared at exit to choose the exit
        // path.
        mOriginalOrientation = isAnimationAvailable ? extras.getInt(BUNDLE_KEY_ORIENTATION)
                : Configuration.ORIENTATION_UNDEFINED;

        // On a fresh launch the view has no size until layout, so the measurement waits for the
        // first pre-draw.
        if (savedInstanceState == null) {
            mContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the measuring and the animation start happen only once.
                    mContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    int[] location = new int[2];
                    mContent.getLocationOnScreen(location);
                    mLeftDelta = noteLeft - location[0];
                    mTopDelta = noteTop - location[1];
                    mWidthScale = (float) noteWidth / mContent.getWidth();
                    mHeightScale = (float) noteHeight / mContent.getHeight();
                    runEnterAnimation();
                    // By the time this frame draws, runEnterAnimation has already moved the
                    // content to its start position.
                    return true;
                }
            });
        } else {
            // After recreation the animation is skipped and the screen jumps to its end state:
            // editing on, backdrop at END_BG_ALPHA, toolbar shown.
            mEditTextContent.setEnabled(true);
            mAbFadeInStarted = savedInstanceState.getBoolean("mAbFadeInStarted", false);
            mBackground.setAlpha(END_BG_ALPHA);
            setFinalViewState();
        }
    }

    /**
     * Returns whether a store write happened: an emptied stored note is deleted, changed text is
     * updated, a new note with text is created, and unchanged or empty new content writes nothing.
     * The text is trimmed first, so "hi  " edited from a stored "hi" counts as unchanged.
     */
    private boolean handleNoteModification() {
        String content = getContentFromEditText().trim();
        if (mNote != null) {
            if (TextUtils.isEmpty(content)) {
                NotesService.deleteNotes(this, mNote);
            } else if (!content.equals(mOriginalContent)) {
                NotesService.updateNoteContent(this, mNote.mId, content);
            } else {
                return false;
            }
        } else if (!TextUtils.isEmpty(content)) {
            NotesService.createNote(this, content, mNoteColor);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The limit is 76800 bytes (75 × 1024) of UTF-8, not characters, so multi-byte characters use
     * it up faster.
     */
    private boolean isContentTooBig() {
        return getContentFromEditText().getBytes(Charset.forName("UTF-8")).length > 76800;
    }

    /**
     * Moves the content back toward the caller's rectangle using the stored deltas and scales;
     * endAction runs when this movement ends.
     */
    private void runContentExitAnimation(Runnable endAction) {
        ViewPropertyAnimator x = mContent.animate()
                .setDuration(ANIM_EXIT_DURATION)
                .scaleX(mWidthScale)
                .scaleY(mHeightScale)
                .translationX(mLeftDelta)
                .translationY(mTopDelta);
        x.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                endAction.run();
            }
        });
        x.start();
        // Adds a fade to zero over the same duration.
        mContent.animate().setDuration(ANIM_EXIT_DURATION).alpha(0f);
    }

    /**
     * Calls after the exit has started are ignored; too-large content keeps the screen open with a
     * message and saves nothing.
     */
    private void saveNoteModificationAndFinish() {
        if (mFinishing) {
            return;
        }
        if (isContentTooBig()) {
            DesignSnackbarKt.longSnackbar(findViewById(android.R.id.content), R.string.NOTE_TOO_BIG);
            return;
        }
        // The write happens before the animation, and its outcome becomes the result flag.
        finishWithAnimation(handleNoteModification(), () -> finish());
    }

    /**
     * Uses the stored note's modification date, or the current time for a new note or a missing
     * date; the bold span covers exactly the date part.
     */
    private void setDate() {
        Date date = new Date();
        if (mNote != null) {
            date = mNote.mModificationDate;
        }
        if (date == null) {
            date = new Date();
        }
        String dd = mDateFormat.format(date);
        String hh = mTimeFormat.format(date);
        SpannableString l = new SpannableString(dd + " " + hh);
        l.setSpan(new StyleSpan(Typeface.BOLD), 0, dd.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextViewDate.setText(l);

    }

    /**
     * On phones the status bar takes a darker shade of the note color; on other devices it uses a
     * fixed color.
     */
    private void setFinalViewState() {
        mShadow.setAlpha(1f);
        mToolbar.setAlpha(1f);

        if (UIUtils.isPhoneDevice(this)){
            int statusBarColor = ColorUtils.getThemeDarkerColor(getNoteColor());
            getWindow().setStatusBarColor(statusBarColor);
        } else {
            int statusBarColor = getResources().getColor(R.color.cloud_darker);
            getWindow().setStatusBarColor(statusBarColor);
        }
    }

    private void setNoteActionBarBackground() {
        int color = getNoteColor();
        mToolbar.setBackgroundColor(color);
    }

    /**
     * Nothing is shared when the text is empty.
     */
    private void shareNote() {
        String content = mEditTextContent.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            ShareNoteUtils.share(this, content);
        }
    }

    /**
     * Preselects the current color so the dialog opens on it.
     */
    private void showColorPicker() {
        mColorPickerDialog.setSelectedColor(getNoteColor());
        mColorPickerDialog.show(getFragmentManager(), "colorpicker");
    }

    @Override
    public void finish() {
        super.finish();

        // override transitions to skip the standard window animations
        overridePendingTransition(0, 0);
    }

    /**
     * mFinishing is set first so the enter listener bails out; the keyboard is hidden and editing
     * turned off before anything animates.
     */
    public void finishWithAnimation(boolean createdOrModified, Runnable endAction) {
        mFinishing = true;

        UIUtils.hideKeyboard(mEditTextContent);

        mEditTextContent.setEnabled(false);
        mFocus.requestFocus();

        // After a change or a rotation since launch, the content shrinks about its own center and
        // stays in place instead of moving back to the caller's rectangle.
        if (createdOrModified || getResources().getConfiguration().orientation != mOriginalOrientation) {
            mContent.setPivotX(mContent.getWidth() / 2);
            mContent.setPivotY(mContent.getHeight() / 2);
            mLeftDelta = 0;
            mTopDelta = 0;
        }

        // Report a creation, edition or color change to the caller
        if (createdOrModified || mBaseNoteColor != getNoteColor()) {
            // result = RESULT_OK, intent tells whether the note was created or modified
            Intent data = new Intent();
            data.putExtra(EXTRA_CREATION_OR_EDITION, createdOrModified);
            setResult(Activity.RESULT_OK, data);
        }

        mShadow.setAlpha(0f);

        // With a single value, the animator runs from the backdrop's current alpha down to 0.
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0).setDuration(ANIM_EXIT_DURATION);

        ObjectAnimator abAnim = ObjectAnimator.ofFloat(mToolbar, "alpha", 1f, 0f).setDuration(ANIM_EXIT_DURATION / 2);

        // The toolbar fades over half the duration; the content exit starts only after that.
        abAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runContentExitAnimation(endAction);
            }
        });

        AnimatorSet animSet = new AnimatorSet();
        AnimatorSet.Builder builder = animSet.play(bgAnim);

        if (UIUtils.isPhoneDevice(this)) {

            int endColor = getResources().getColor(R.color.cloud_darker);

            // Reverses the enter color change, from the note shade back to the fixed color.
            ValueAnimator statusBarColorAnim = ValueAnimator.ofArgb(ColorUtils.getThemeDarkerColor(getNoteColor()), endColor).setDuration(ANIM_ENTER_DURATION);
            statusBarColorAnim.addUpdateListener(animation -> getWindow().setStatusBarColor((int) animation.getAnimatedValue()));
            builder.with(statusBarColorAnim);
        }

        // Start the exit animations after a short delay
        mHandler.postDelayed(() -> {
            animSet.start();

            // If the toolbar fade-in never started, the toolbar is still invisible, so its fade is
            // skipped and the content exit starts at once.
            if (mAbFadeInStarted) {
                abAnim.start();
            } else {
                runContentExitAnimation(endAction);
            }
        }, 100);

    }

    @Override
    public void onBackPressed() {
        saveNoteModificationAndFinish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both formats follow the device locale, and the time format also follows its 12 or 24
        // hour setting.
        mDateFormat = android.text.format.DateFormat.getMediumDateFormat(this);
        mTimeFormat = android.text.format.DateFormat.getTimeFormat(this);

        setContentView(R.layout.activity_note_details);
        bindViews();

        final Bundle extras = getIntent().getExtras();
        // Black backdrop whose alpha is animated, so the screen behind is dimmed rather than
        // hidden.
        mBackground = new ColorDrawable(Color.BLACK);
        mTopLevelLayout.setBackground(mBackground);
        mToolbar = findViewById(R.id.toolbar);

        // Hidden at first; the enter animation or setFinalViewState reveals them.
        mShadow.setAlpha(0f);
        mToolbar.setAlpha(0f);

        mToolbar.inflateMenu(R.menu.note_details_menu);
        mToolbar.setOnMenuItemClickListener(this);
        mToolbar.setNavigationIcon(R.drawable.ic_action_tick_w);
        mToolbar.setNavigationOnClickListener(v -> saveNoteModificationAndFinish());

        // Saved state wins over intent extras; the saved note already holds the in-progress text
        // from onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("note_extra")) {
                mNote = savedInstanceState.getParcelable("note_extra");
            }
            mOriginalContent = savedInstanceState.getString(KEY_ORIGINAL_CONTENT);
            if (savedInstanceState.containsKey(KEY_COLOR)) {
                mNoteColor = savedInstanceState.getInt(KEY_COLOR);
            }
        } else if (extras != null && extras.containsKey(BUNDLE_KEY_NOTE)) {
            mNote = extras.getParcelable(BUNDLE_KEY_NOTE);
        }
        // Only taken from the note when none was restored, so the comparison baseline stays the
        // loaded text.
        if (mNote != null && mOriginalContent == null) {
            mOriginalContent = mNote.mContent;
        }

        setContentBackgroundColor(mNoteColor);

        // Get back the already saved color pinker dialog if any, or a new one to be able to save the color used
        if (savedInstanceState != null
                && getFragmentManager().findFragmentByTag("colorpicker") != null) {
            mColorPickerDialog = (ColorPickerDialog) getFragmentManager().findFragmentByTag("colorpicker");
        } else {
            mColorPickerDialog = ColorPickerDialog.newInstance(R.string.color_picker_default_title, NoteColors.all(),
                    getNoteColor(), getResources().getInteger(R.integer.note_color_column_count));
        }
        // The listener is set on every creation because it is not kept with the fragment.
        mColorPickerDialog.setOnColorSelectedListener((color) -> changeNoteColor(color));



        // A stored note's color replaces the background set from mNoteColor and becomes the
        // baseline for reporting color changes.
        if (mNote != null) {
            mEditTextContent.setText(mNote.mContent);
            // Turns web addresses, email addresses, phone numbers and map addresses in the text
            // into links.
            Linkify.addLinks(mEditTextContent, Linkify.ALL);
            setContentBackgroundColor(mNote.getColor());
            mBaseNoteColor = mNote.getColor();
        }

        setDate();
        setNoteActionBarBackground();
        // Stays disabled until the enter animation ends or a restore enables it.
        mEditTextContent.setEnabled(false);

        handleEnterAnimation(savedInstanceState, extras);

        // A tap outside the note saves and closes.
        mTopLevelLayout.setOnClickListener(v -> saveNoteModificationAndFinish());

    }

    // OnMenuItemClickListener
    @Override
    public boolean onMenuItemClick(@NonNull MenuItem item) {
        // True for the three handled items and false for any other item.
        switch (item.getItemId()) {
            case R.id.menu_color:
                showColorPicker();
                return true;
            case R.id.menu_delete:
                deleteNote();
                return true;
            case R.id.menu_share:
                shareNote();
                return true;
        }
        return false;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // handleEnterAnimation reads the same key; both paths need it.
        mAbFadeInStarted = savedInstanceState.getBoolean("mAbFadeInStarted", false);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mNote != null) {
            // The Note content might be not saved yet, update it from the view
            mNote.mContent = getContentFromEditText();
            outState.putParcelable("note_extra", mNote);
            outState.putString(KEY_ORIGINAL_CONTENT, mOriginalContent);
        }
        outState.putBoolean("mAbFadeInStarted", mAbFadeInStarted);
        // Saved even without a stored note, so a color picked for a new note survives recreation.
        outState.putInt(KEY_COLOR, mNoteColor);
    }

    /**
     * The pivot at the top-left lets scale and translation place the content's corner on the
     * caller's corner; it starts at half alpha.
     */
    public void runEnterAnimation() {
        mContent.setPivotX(0);
        mContent.setPivotY(0);
        mContent.setScaleX(mWidthScale);
        mContent.setScaleY(mHeightScale);
        mContent.setTranslationX(mLeftDelta);
        mContent.setTranslationY(mTopDelta);

        mContent.setAlpha(.5f);

        // Only display (max) 100 letters during the animation
        final String content = mEditTextContent.getText().toString();
        // Example: a 250-character note shows its first 100 characters until the animation ends.
        // Exactly 100 also takes this path, with no visible change.
        final boolean longContent = content.length() >= 100;
        if (longContent) {
            mEnterAnimFullContent = content;
            mEditTextContent.setText(content.substring(0, 100));
        }

        ViewPropertyAnimator x = mContent.animate()
                .setDuration(ANIM_ENTER_DURATION)
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .alpha(1f)
                .setInterpolator(sDecelerator);
        x.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If the exit has already started, editing stays off and the text is not put back;
                // mEnterAnimFullContent still holds it for saving.
                if (mFinishing) {
                    return;
                }
                setFinalViewState();
                if (longContent) {
                    // Put back the content that was truncated for the animation
                    mEditTextContent.setText(content);
                    mEnterAnimFullContent = null;
                }
                mEditTextContent.setEnabled(true);
                // Show keyboard only is it is a new note
                if (mNote == null && mEditTextContent.requestFocus()) {
                    UIUtils.showKeyboard(mEditTextContent);
                }
            }
        });

        // The toolbar fades in over the first half of the animation.
        ObjectAnimator abAnim = ObjectAnimator.ofFloat(mToolbar, "alpha", 0f, 1f).setDuration(ANIM_ENTER_DURATION / 2);
        abAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAbFadeInStarted = true;
            }
        });

        ObjectAnimator dateAnim = ObjectAnimator.ofFloat(mTextViewDate, "alpha", 0f, 1f).setDuration(ANIM_ENTER_DURATION);

        ObjectAnimator editTiteAnim = ObjectAnimator.ofFloat(mEditTextContent, "alpha", 0f, 1f).setDuration(ANIM_ENTER_DURATION);

        ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0, END_BG_ALPHA).setDuration(ANIM_ENTER_DURATION);

        AnimatorSet animSet = new AnimatorSet();
        AnimatorSet.Builder builder = animSet.play(abAnim)
                .with(dateAnim)
                .with(editTiteAnim)
                .with(bgAnim);

        // On phones the status bar moves from the fixed color to the note shade; otherwise it is
        // set to the fixed color at once.
        if (UIUtils.isPhoneDevice(this)) {

            int startColor = getResources().getColor(R.color.cloud_darker);

            ValueAnimator statusBarColorAnim = ValueAnimator.ofArgb(startColor, ColorUtils.getThemeDarkerColor(getNoteColor())).setDuration(ANIM_ENTER_DURATION);
            statusBarColorAnim.addUpdateListener(animation -> getWindow().setStatusBarColor((int) animation.getAnimatedValue()));
            builder.with(statusBarColorAnim);

        } else {
            int startColor = getResources().getColor(R.color.cloud_darker);
            getWindow().setStatusBarColor(startColor);
        }

        x.start();
        animSet.start();
    }

    /**
     * On phones the content stays white and the note color shows only in the toolbar and status
     * bar; otherwise the color fills the content.
     */
    public void setContentBackgroundColor(int color) {
        if (UIUtils.isPhoneDevice(this)) {
            mContent.setBackgroundColor(Color.WHITE);
        } else {
            mContent.setBackgroundColor(color);
        }
    }

}
