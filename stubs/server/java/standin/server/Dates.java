/*
 * Formats today, now or a day some days ahead into the server's day and minute strings, and checks
 * and reorders such strings, each call building its own SimpleDateFormat.
 */
package standin.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Part of the stand-in server (see StandInServer): the date forms the app reads, "yyyy-MM-dd" for
 * subscription dates and "yyyy-MM-dd HH:mm" for synchronisation, message and game dates.
 */
final class Dates {

    private Dates() {
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    static String inDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /** True for a "yyyy-MM-dd" date. */
    static boolean isDay(String text) {
        if (text == null || !text.matches("\\d{4}-\\d{2}-\\d{2}")) return false;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            format.parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** "dd/MM/yyyy" of a "yyyy-MM-dd HH:mm" date. */
    static String french(String dateTime) {
        return dateTime.substring(8, 10) + "/" + dateTime.substring(5, 7) + "/" + dateTime.substring(0, 4);
    }

    /** "yyyy-MM" of now. */
    static String thisMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
    }
}
