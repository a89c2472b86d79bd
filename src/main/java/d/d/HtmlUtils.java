/*
 * Escapes <, >, &, ' and " through TextUtils, so "a<b" becomes "a&lt;b".
 */
package d.d;

import android.text.TextUtils;

public final class HtmlUtils {
    /**
     * Escapes the HTML special characters, so Html.fromHtml shows the text literally.
     */
    public static String escapeHtml(String text) {
        return TextUtils.htmlEncode(text);
    }
}
