/*
 * One stateless static helper.
 */
package com.teltano.stimart.utils;

/**
 * Display names built from a localized pattern (R.string.local_name_format).
 */
public class StringFormatter {

    /**
     * The pattern is a java.util.Formatter pattern where %1$s is the name and %2$s the first
     * name, e.g. "%2$s %1$s" gives "John Smith" for name "Smith" and first name "John". A missing
     * part counts as empty, and the result is trimmed.
     */
    public static String nameFormat(String format, String name, String firstname) {
        // Nulls become empty, so the pattern never prints "null"; with no first name, "%2$s %1$s"
        // gives " Smith", trimmed to "Smith".
        String result = String.format(format,
                name == null ? "" : name,
                firstname == null ? "" : firstname);
        return result.trim();
    }
}
