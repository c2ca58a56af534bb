package com.ixlalor.mobile.android.sharebox.model.json;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISO-8601 dates as the server and the notes database use them. Dates are written in UTC, e.g.
 * "2023-01-31T12:34:56Z". Reading accepts the extended and basic forms, a date alone, optional
 * seconds and fraction, and "Z" or an offset such as "+02:00"; no zone means UTC.
 */
public final class ISO8601Utils {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static final Pattern ISO8601 = Pattern.compile(
            "(\\d{4})-?(\\d{2})-?(\\d{2})"
                    + "(?:[T ](\\d{2}):?(\\d{2})(?::?(\\d{2})(?:[.,](\\d+))?)?)?"
                    + "(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    private ISO8601Utils() {
    }

    /**
     * Whole seconds, no fraction: "2023-01-31T12:34:56Z".
     */
    public static String format(final Date date) {
        return format(date, false);
    }

    /**
     * With millis true the milliseconds follow the seconds: "2023-01-31T12:34:56.789Z".
     */
    public static String format(final Date date, final boolean millis) {
        final Calendar calendar = new GregorianCalendar(UTC, Locale.US);
        calendar.setTime(date);
        final StringBuilder sb = new StringBuilder(24);
        sb.append(String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)));
        if (millis) {
            sb.append(String.format(Locale.US, ".%03d", calendar.get(Calendar.MILLISECOND)));
        }
        return sb.append('Z').toString();
    }

    /**
     * @throws ParseException when the text is null or not an ISO-8601 date
     */
    public static Date parse(final String date) throws ParseException {
        if (date == null) {
            throw new ParseException("null date", 0);
        }
        final Matcher matcher = ISO8601.matcher(date.trim());
        if (!matcher.matches()) {
            throw new ParseException("not an ISO-8601 date: " + date, 0);
        }
        final Calendar calendar = new GregorianCalendar(UTC, Locale.US);
        calendar.setLenient(false);
        calendar.clear();
        calendar.set(Calendar.YEAR, Integer.parseInt(matcher.group(1)));
        calendar.set(Calendar.MONTH, Integer.parseInt(matcher.group(2)) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(matcher.group(3)));
        if (matcher.group(4) != null) {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(4)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(matcher.group(5)));
        }
        if (matcher.group(6) != null) {
            calendar.set(Calendar.SECOND, Integer.parseInt(matcher.group(6)));
        }
        final String fraction = matcher.group(7);
        if (fraction != null) {
            // Only the first three digits count: ".5" is 500 ms, ".123456" is 123 ms.
            final String millis = (fraction + "00").substring(0, 3);
            calendar.set(Calendar.MILLISECOND, Integer.parseInt(millis));
        }
        long time;
        try {
            time = calendar.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            throw new ParseException("invalid date: " + date, 0);
        }
        final String zone = matcher.group(8);
        if (zone != null && !"Z".equals(zone)) {
            final String digits = zone.substring(1).replace(":", "");
            final int hours = Integer.parseInt(digits.substring(0, 2));
            final int minutes = digits.length() > 2 ? Integer.parseInt(digits.substring(2, 4)) : 0;
            final long offset = (hours * 60L + minutes) * 60000L;
            // Local time minus its offset gives UTC: 14:00+02:00 is 12:00Z.
            time += zone.charAt(0) == '+' ? -offset : offset;
        }
        return new Date(time);
    }
}
