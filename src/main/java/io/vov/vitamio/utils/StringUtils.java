/*
 * Small text helpers for the player. One pulls an integer out of a label that has text around it;
 * the other turns a millisecond position into a clock string for display.
 */
package io.vov.vitamio.utils;

public final class StringUtils {

    /**
     * Parses the span from the first digit to the last digit. "ep12." gives 12, and a leading '-'
     * is dropped, so "-5" gives 5.
     */
    public static int parseNumber(String number) {
        int startNumber = 0;
        int endNumber = number.length();
        // Scans forward to the first digit. When there is no digit, startNumber ends at the
        // length.
        while (startNumber < number.length()) {
            if (Character.isDigit(number.charAt(startNumber))) {
                break;
            }
            startNumber++;
        }
        // Scans back to just past the last digit. For "ep12." endNumber stops at 4 and startNumber
        // at 2, so the span is "12".
        while (endNumber > 0) {
            if (Character.isDigit(number.charAt(endNumber - 1))) {
                break;
            }
            endNumber--;
        }
        // Input with no digits at all throws here.
        if (endNumber <= startNumber) {
            throw new NumberFormatException();
        }
        try {
            // Non-digits inside the span, as in "1b2", or a value above the int range, also throw
            // NumberFormatException, without a message.
            return Integer.parseInt(number.substring(startNumber, endNumber));
        } catch (final NumberFormatException e) {
            throw new NumberFormatException();
        }
    }

    /**
     * Formats milliseconds as a clock string. 3725000 gives "01:02:05" and 125000 gives "02:05".
     * Hours do not wrap at 24.
     */
    public static String formatTime(long time) {
        // Integer division drops the milliseconds, so 1999 counts as one second.
        final int totalSeconds = (int) (time / 1000);
        final int seconds = totalSeconds % 60;
        final int minutes = (totalSeconds / 60) % 60;
        final int hours = totalSeconds / 3600;

        // Under one hour the hour field is left out, so 59000 gives "00:59".
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }
}
