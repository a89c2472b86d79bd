/*
 * Normalises a path so it ends in one slash and has no surrounding whitespace.
 */
package io.vov.vitamio.utils;

public final class PathUtils {

    /**
     * Returns the path with a trailing slash. A null or empty path gives "/", and " /sdcard/ "
     * becomes "/sdcard/".
     */
    public static String withTrailingSlash(String path) {
        try {
            // A trimmed path that already ends in a slash, as "a/", becomes "a//" here and is cut
            // back below. Only one slash is ever removed, so an input of "a//" comes back as
            // "a//".
            String result = (path == null ? "/" : (path.trim() + "/"));
            // Removes the one extra slash added when the trimmed path already ended in '/'.
            if (result.length() >= 2 && result.charAt(result.length() - 2) == '/') {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        } catch (Exception ex) {
            return "/";
        }

    }


}
