package com.ixlalor.mobile.android.sharebox.model.json;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeParseException;

import java.text.ParseException;
import java.util.Date;

/**
 * ISO-8601 dates as the server and the notes database use them: written in UTC, e.g.
 * "2023-01-31T12:34:56Z" (with milliseconds when the date has some), read with "Z" or an offset
 * such as "+02:00".
 */
public final class ISO8601Utils {

    private ISO8601Utils() {
    }

    public static String format(final Date date) {
        return DateTimeUtils.toInstant(date).toString();
    }

    /**
     * @throws ParseException when the text is null or not an ISO-8601 date and time
     */
    public static Date parse(final String date) throws ParseException {
        if (date == null) {
            throw new ParseException("null date", 0);
        }
        try {
            return DateTimeUtils.toDate(OffsetDateTime.parse(date.trim()).toInstant());
        } catch (DateTimeParseException e) {
            throw new ParseException("not an ISO-8601 date: " + date, e.getErrorIndex());
        }
    }
}
