package com.ixlalor.mobile.android.sharebox.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;

import com.ixlalor.mobile.android.sharebox.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static utility class for formatting.
 * 
 */
public class FormatUtils {

    private final static long KB = 1024;
    private final static long MB = KB * KB;
    private final static long GB = KB * MB;
    private final static long TB = KB * GB;

    private static final NumberFormat FILE_SIZE_NUMBER_FORMAT = NumberFormat.getInstance();
    static {
        FILE_SIZE_NUMBER_FORMAT.setMaximumFractionDigits(1);
    }
    // ret string buffer in order to optimize and reduce GC cycle impact.
    private static StringBuilder sLengthBuilder = new StringBuilder();
    /**
     * Unit labels are cached from the first call that has a non-null context and reused
     * afterwards.
     */
    private static String ZERO_BYTE_STR = null;
    private static String BYTES_STR = null;
    private static String KBYTE_STR = null;
    private static String MBYTE_STR = null;
    private static String GBYTE_STR = null;

    private static final SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyyMM");
    private static final SimpleDateFormat MONTH_YEAR_FORMAT = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    /**
     * Formats a {@link Date} to a locale-sensitive short string.
     */
    public static String formatDate(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date);
    }

    /**
     * Formats a duration to h:mm:ss format.
     * 
     * @param durationInMillis
     *            the duration in milliseconds.
     * @return the formatted duration.
     */
    public static String formatDuration(long durationInMillis) {
        // Whole seconds are truncated. 3725000 ms gives "1:02:05", and hours can exceed 23.
        durationInMillis = durationInMillis / 1000;
        long hours = durationInMillis / 3600;
        long minutes = (durationInMillis % 3600) / 60;
        long seconds = durationInMillis % 60;
        return String.format("%d:%02d:%02d", hours, minutes, seconds);
    }

    @SuppressLint("DefaultLocale")
    public static String formatLength(final Context context, final long length) {
        if (context == null) {
            return "";
        }

        if (ZERO_BYTE_STR == null) {
            ZERO_BYTE_STR = "0 " + context.getString(R.string.BYTE);
        }
        if (BYTES_STR == null) {
            BYTES_STR = context.getString(R.string.BYTE);
        }
        if (KBYTE_STR == null) {
            KBYTE_STR = context.getString(R.string.KBYTE);
        }
        if (MBYTE_STR == null) {
            MBYTE_STR = context.getString(R.string.MBYTE);
        }
        if (GBYTE_STR == null) {
            GBYTE_STR = context.getString(R.string.GBYTE);
        }

        // The shared builder is reset before each use, so the returned strings never share
        // content.
        sLengthBuilder.setLength(0);

        if (length < KB) {
            if (length == 0) {
                return ZERO_BYTE_STR;
            }

            sLengthBuilder.append(length);
            sLengthBuilder.append(" ");
            sLengthBuilder.append(BYTES_STR);

        } else if (length < MB) {
            // Kilobytes are truncated to a whole number, so 1536 gives "1". MB and GB keep one
            // decimal digit, so 1572864 gives "1.5".
            sLengthBuilder.append(length / KB);
            sLengthBuilder.append(" ");
            sLengthBuilder.append(KBYTE_STR);

        } else if (length < GB) {
            sLengthBuilder.append(FILE_SIZE_NUMBER_FORMAT.format(length / (double) MB));
            sLengthBuilder.append(" ");
            sLengthBuilder.append(MBYTE_STR);

        } else {
            sLengthBuilder.append(FILE_SIZE_NUMBER_FORMAT.format(length / (double) GB));
            sLengthBuilder.append(" ");
            sLengthBuilder.append(GBYTE_STR);
        }

        return sLengthBuilder.toString();
    }

    /**
     * Formats a {@link java.util.Date} to a locale-sensitive medium date string.
     * 
     * @return the formatted date.
     */
    public static String formatMediumDate(Context context, Date date) {
        return DateFormat.getMediumDateFormat(context).format(date);
    }

    /**
     * Converts a date from 'yyyyMM' format to a locale-sensitive 'MMMM yyyy' string.
     * 
     * @return the formatted time, or the empty string if it cannot be formatted.
     */
    public static String formatMonthYear(String date) {
        try {
            // Strings that cannot be parsed return an empty string. Month names can be lowercase
            // in some locales, hence the capitalization.
            Date parsedDate = DATE_PARSER.parse(date);
            return TextUtils.capitalizeFirstLetter(MONTH_YEAR_FORMAT.format(parsedDate));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Formats double as a percentage string.
     * 
     */
    public static String formatPercentage(double percentage) {
        NumberFormat format = NumberFormat.getPercentInstance();
        return format.format(percentage);
    }

    /**
     * Formats a {@link Date} to a locale-sensitive time string.
     * 
     * @return the formatted time.
     */
    public static String formatTime(Context context, Date timestamp) {
        return DateFormat.getTimeFormat(context).format(timestamp);
    }

    /**
     * Downsize a long file size to an integer.
     */
    public static int[] transformSizeToInts(long current, long total) {
        // Both values are divided together so their ratio roughly holds. A current of 5000000000
        // becomes 5000000. Both values are checked against the int range.
        while (current > Integer.MAX_VALUE || total > Integer.MAX_VALUE) {
            current = current / 1000;
            total = total / 1000;
        }
        return new int[] { (int) current, (int) total };
    }

}
