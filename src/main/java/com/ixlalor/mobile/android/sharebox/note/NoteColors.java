package com.ixlalor.mobile.android.sharebox.note;

/**
 * The ten note colours offered by the colour picker, in picker order. Notes store the colour
 * itself (an ARGB int).
 */
public final class NoteColors {

    public static final int COLOR0 = 0xFFFFD54F;
    public static final int COLOR1 = 0xFFFF8A65;
    public static final int COLOR2 = 0xFFF06292;
    public static final int COLOR3 = 0xFFBA68C8;
    public static final int COLOR4 = 0xFF7986CB;
    public static final int COLOR5 = 0xFF4FC3F7;
    public static final int COLOR6 = 0xFF4DB6AC;
    public static final int COLOR7 = 0xFFAED581;
    public static final int COLOR8 = 0xFFA1887F;
    public static final int COLOR9 = 0xFF90A4AE;

    private static final int[] COLORS = { COLOR0, COLOR1, COLOR2, COLOR3, COLOR4, COLOR5, COLOR6, COLOR7,
            COLOR8, COLOR9 };

    private NoteColors() {
    }

    /**
     * A copy of the palette, COLOR0 first.
     */
    public static int[] all() {
        return COLORS.clone();
    }

    public static int defaultColor() {
        return COLOR0;
    }
}
