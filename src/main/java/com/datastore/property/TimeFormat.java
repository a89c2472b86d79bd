/*
 * Formats the difference of two dates as seconds with three decimals: dates 1125 ms apart give
 * "1.125 s".
 */
package com.datastore.property;

import java.util.Date;
import java.util.Locale;

public final class TimeFormat {
    /**
     * Elapsed time from start to end as text, e.g. "0.125 s".
     */
    public static String between(Date start, Date end) {
        long millis = end.getTime() - start.getTime();
        return String.format(Locale.US, "%d.%03d s", millis / 1000, millis % 1000);
    }
}
