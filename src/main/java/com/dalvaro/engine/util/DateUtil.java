/*
 * Stateless date helpers: localized weekday names and joined weekday lists, splitting a countdown
 * into days, hours, minutes and seconds, date and time strings built from Android's system
 * formats, relative today/tomorrow/yesterday labels, string parsing, and the selectable birthday
 * range. The weekday methods chain index to symbol array to name. The list methods sort the set
 * first, so the output order does not depend on set iteration. Everything uses the default locale
 * and time zone.
 */
package com.dalvaro.engine.util;

import android.content.Context;
import android.util.Pair;

import com.dalvaro.engine.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DateUtil {
    
    public static final String DRAW_DATE_SEPARATOR = "&";

    /**
     * The index follows the Calendar day constants, SUNDAY = 1 through SATURDAY = 7. The symbol
     * arrays leave slot 0 empty, so 0 yields an empty string and 8 or more throws.
     */
    public static String getDayOfWeekShortByIndex(int pIndex) {
        return getAllWeekdaysShort()[pIndex];
    }

    public static String getDayOfWeekByIndex(int pIndex) {
        return getAllWeekdays()[pIndex];
    }

    public static String[] getAllWeekdaysShort() {
        // Builds new symbols on every call, so each lookup follows the current default locale.
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        return symbols.getShortWeekdays();
    }

    public static String[] getAllWeekdays() {
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        return symbols.getWeekdays();
    }

    /**
     * Note: input param is unordered set, output is ordered.
     * 
     * @param pIndices weekday indices
     * @return the indices in ascending order
     */
    public static List<Integer> getSortedWeekdays(Set<Integer> pIndices) {
        List<Integer> weekdays = new ArrayList<Integer>(pIndices);
        Collections.sort(weekdays);
        return weekdays;
    }

    public static String getDayOfWeeksByIndices(Set<Integer> pIndices) {
        // A single day gets its full name, two or more get abbreviated names, and an empty set
        // gives an empty string.
        if (pIndices.size() == 1)
            return getDayOfWeeksLongByIndices(pIndices);
        return getDayOfWeeksShortByIndices(pIndices);
    }

    public static String getDayOfWeeksShortByIndices(Set<Integer> pIndices) {
        StringBuilder sb = new StringBuilder();
        // idx counts the names already emitted, so the separator goes only between items: {4, 2}
        // sorts to [2, 4] and gives "Mon & Wed" in an English locale.
        int idx = 1;
        for (int day : getSortedWeekdays(pIndices)) {
            sb.append(getDayOfWeekShortByIndex(day));
            if (idx < pIndices.size())
                sb.append(" " + DRAW_DATE_SEPARATOR + " ");
            idx++;
        }
        return sb.toString();
    }

    public static String getDayOfWeeksLongByIndices(Set<Integer> pIndices) {
        StringBuilder sb = new StringBuilder();
        int idx = 1;
        for (int day : getSortedWeekdays(pIndices)) {
            sb.append(getDayOfWeekByIndex(day));
            if (idx < pIndices.size())
                sb.append(" " + DRAW_DATE_SEPARATOR + " ");
            idx++;
        }
        return sb.toString();
    }

    private static final String DURATIONFORMAT = "%02d:%02d:%02d:%02d";

    /**
     * @param pTimeStamp end time in milliseconds
     * @return days, hours, minutes and seconds left until the given time
     */
    public static long[] getTimeLeftAsArray(long pTimeStamp) {
        // A past timestamp gives a negative duration, so every field comes out zero or negative.
        long duration = pTimeStamp - (System.currentTimeMillis());
        return getFormattedTimeLeftAsArray(duration);
    }

    private static long[] getFormattedTimeLeftAsArray(long duration) {
        long[] res = new long[4];
        
        // Each line divides by the unit size in seconds and then by 1000. For example, 90061000 ms
        // gives {1, 1, 1, 1}. Days are the whole number of days left.
        res[0] = TimeUnit.MILLISECONDS.toSeconds(duration / 86400);
        res[1] = TimeUnit.MILLISECONDS.toSeconds(duration / 3600) % 24;
        res[2] = TimeUnit.MILLISECONDS.toSeconds(duration / 60) % 60;
        res[3] = TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
        
        return res;
    }

    public static String getFormatttedTime(Context pContext, Date pDate) {
        // Android's system time format follows the user's 12/24-hour setting.
        final java.text.DateFormat theDateFormat = android.text.format.DateFormat.getTimeFormat(pContext);
        return theDateFormat.format(pDate);
    }

    public static String getFormatttedDate(Context pContext, Date pDate) {
        final java.text.DateFormat theDateFormat = android.text.format.DateFormat.getLongDateFormat(pContext);
        return theDateFormat.format(pDate);
    }

    public static String getFormatttedDateAndTime(Context pContext, Date pDate) {
        return getFormatttedDate(pContext, pDate) + " " + getFormatttedTime(pContext, pDate);
    }

    public static String getShortFormatttedDate(Context pContext, Date pDate) {
        final java.text.DateFormat theDateFormat = android.text.format.DateFormat.getLongDateFormat(pContext);
        // Assumes the long format is a SimpleDateFormat, otherwise the cast throws
        // ClassCastException. The rewritten pattern then formats in the default locale.
        String pattern = ((SimpleDateFormat) theDateFormat).toLocalizedPattern();
        // Turns the full month name into the abbreviated one followed by a literal period, e.g.
        // "MMMM d, yyyy" becomes "MMM. d, yyyy".
        pattern = pattern.replace("MMMM", "MMM.");
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        return sdf.format(pDate);
    }

    public static String getFormatttedDateWithoutYear(Context pContext, Date pDate) {
        final java.text.DateFormat theDateFormat = android.text.format.DateFormat.getLongDateFormat(pContext);
        String lPattern = ((SimpleDateFormat) theDateFormat).toLocalizedPattern();
        // Removes every y and every comma, so a pattern like "MMMM d, yyyy" becomes "MMMM d " with
        // the trailing space kept.
        lPattern = lPattern.replace("y", "").replace(",", "");

        final SimpleDateFormat sdf = new SimpleDateFormat(lPattern);

        return sdf.format(pDate);
    }

    public static String getShortFormatttedDateWithoutYear(Context pContext, Date pDate) {
        final java.text.DateFormat theDateFormat = android.text.format.DateFormat.getLongDateFormat(pContext);
        String lPattern = ((SimpleDateFormat) theDateFormat).toLocalizedPattern();
        // Same stripping plus the month abbreviation: "MMMM d, yyyy" becomes "MMM. d ".
        lPattern = lPattern.replace("y", "").replace(",", "").replace("MMMM", "MMM.");

        final SimpleDateFormat sdf = new SimpleDateFormat(lPattern);

        return sdf.format(pDate);
    }

    public static String getSimpleCompareString(Context pContext, Date pDrawDate) {
        return getSimpleCompareString(pContext, new Date(), pDrawDate);
    }

    public static String getSimpleCompareString(Context pContext, Date pToday, Date pDrawDate) {
        // If either date is missing, the method returns the literal "n/a" instead of a label.
        if (pToday == null || pDrawDate == null) {
            return "n/a";
        }

        Calendar today = Calendar.getInstance();
        today.setTime(pToday);

        Calendar drawing = Calendar.getInstance();
        drawing.setTime(pDrawDate);

        // Days compare by year and day of the year, so a move across a month or year end counts.
        if (isSameDay(today, drawing)) {
            return pContext.getString(R.string.today);
        }

        // If moving the draw back one day lands on today, the draw is tomorrow: a draw on day 11
        // becomes day 10, which is today.
        drawing.add(Calendar.DAY_OF_MONTH, -1);
        if (isSameDay(today, drawing)) {
            return pContext.getString(R.string.tomorrow);
        }

        // Adding two leaves the draw one day after its original value, so a match with today now
        // means it was yesterday: day 9 becomes day 10.
        drawing.add(Calendar.DAY_OF_MONTH, 2);
        if (isSameDay(today, drawing)) {
            return pContext.getString(R.string.yesterday);
        }
        // Anything further away falls back to the long localized date of the unmodified argument.
        return getFormatttedDate(pContext, pDrawDate);
    }

    private static boolean isSameDay(Calendar pFirst, Calendar pSecond) {
        // Hours and minutes play no part, so 00:01 and 23:59 on the same day match.
        return pFirst.get(Calendar.YEAR) == pSecond.get(Calendar.YEAR)
                && pFirst.get(Calendar.DAY_OF_YEAR) == pSecond.get(Calendar.DAY_OF_YEAR);
    }

    public static String getDay(Date pDate) {
        return new SimpleDateFormat("EEEE").format(pDate);
    }

    public static String getShortDay(Date pDate) {
        return new SimpleDateFormat("E").format(pDate);
    }

    public static Date getDateFrom(String pDateString) {
        // The pattern has no zone, so the text is read in the default time zone. A parse failure
        // prints the trace and returns null, so callers must check the result.
        Date date = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            date = dateFormat.parse(pDateString);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return date;
    }

    public static Date getDateFrom(String pDateString, String pPattern) {
        Date date = null;
        // Same null-on-failure rule with a caller-supplied pattern; an invalid pattern throws
        // IllegalArgumentException from the constructor instead.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pPattern);
        try {
            date = dateFormat.parse(pDateString);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return date;
    }

    /**
     * Returns a pair containing first the oldest date and second the latest date the user can select, using the
     * format of Date.getTime().
     * 
     * @return the selectable birthday range
     */
    public static Pair<Long, Long> getBirtdayRange() {
        final int lMinAge = 18;
        final int lMaxAge = 120;

        Calendar now = GregorianCalendar.getInstance();
        Calendar maxDate = GregorianCalendar.getInstance();
        // Today's year, month and day at the maximum hour and minute, 23 and 59; seconds and
        // milliseconds keep their current values.
        maxDate.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                maxDate.getActualMaximum(Calendar.HOUR_OF_DAY), maxDate.getActualMaximum(Calendar.MINUTE));

        if (lMinAge > 0) {
            // The latest allowed birthday is that moment 18 years back; Calendar.add clamps
            // February 29 to February 28 in a non-leap year.
            maxDate.add(Calendar.YEAR, -lMinAge);
        }

        Calendar minDate = GregorianCalendar.getInstance();
        minDate.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                minDate.getActualMaximum(Calendar.HOUR_OF_DAY), minDate.getActualMaximum(Calendar.MINUTE));

        if (lMaxAge > 0) {
            // The oldest allowed birthday is the same moment 120 years back.
            minDate.add(Calendar.YEAR, -lMaxAge);
        }

        // Both ends are epoch milliseconds.
        return Pair.create(minDate.getTime().getTime(), maxDate.getTime().getTime());
    }
}
