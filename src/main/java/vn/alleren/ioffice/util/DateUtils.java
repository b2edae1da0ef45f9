package vn.alleren.ioffice.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats the server's dates (e.g. "2020-11-02T02:54:59.173+0000") in the device's time zone.
 * Null, empty or unparsable text gives "".
 */
public class DateUtils {
    private static final String[] SERVER_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    /**
     * Date only, e.g. "02/11/2020".
     */
    public static String convertDateServer(String date) {
        return format(date, "dd/MM/yyyy");
    }

    /**
     * Time and date, e.g. "09:54 02/11/2020".
     */
    public static String convertDateServer2(String date) {
        return format(date, "HH:mm dd/MM/yyyy");
    }

    /**
     * Time only, e.g. "09:54".
     */
    public static String convertDateServer3(String date) {
        return format(date, "HH:mm");
    }

    private static String format(String date, String pattern) {
        if (date == null || date.trim().isEmpty()) return "";
        for (String p : SERVER_PATTERNS) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(p, Locale.US);
                parser.setLenient(false);
                return new SimpleDateFormat(pattern, Locale.US).format(parser.parse(date.trim()));
            } catch (ParseException | IllegalArgumentException ignored) {
                // try the next pattern; 'X' is unknown before API 24
            }
        }
        return "";
    }
}
