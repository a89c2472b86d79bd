/*
 * Converts BBCode text to HTML. The input is first flattened to plain text through Html.fromHtml.
 * Then a fixed, ordered list of regex replacements turns line breaks and the h1 to h6, p and color
 * tags into HTML, and strips any other bracket pair down to its inner text.
 */
package io.vov.vitamio.utils;

import android.text.Html;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class BbCodeUtils {

    public static String toHtml(String text) {
        // Existing HTML is reduced to plain text first, so only BBCode tags produce markup in the
        // result. Line breaks become <br/> before, so they come back as line breaks.
        text = Html.fromHtml(text.replaceAll("(\r\n|\r|\n|\n\r)", "<br/>")).toString();
        Map<String, String> bbCodeDictionary = new LinkedHashMap<String, String>();
        // Turns the line breaks from fromHtml back into <br/> before the tag patterns run, so
        // "[h1]a\nb[/h1]" becomes "<h1>a<br/>b</h1>" even though . does not match a line break.
        bbCodeDictionary.put("(\r\n|\r|\n|\n\r)", "<br/>");
        // The inline (?i) makes the tag name case-insensitive, so "[H1]Title[/h1]" becomes
        // "<h1>Title</h1>".
        bbCodeDictionary.put("\\[(?i)h1\\](.+?)\\[/(?i)h1\\]", "<h1>$1</h1>");
        bbCodeDictionary.put("\\[(?i)h2\\](.+?)\\[/(?i)h2\\]", "<h2>$1</h2>");
        bbCodeDictionary.put("\\[(?i)h3\\](.+?)\\[/(?i)h3\\]", "<h3>$1</h3>");
        bbCodeDictionary.put("\\[(?i)h4\\](.+?)\\[/(?i)h4\\]", "<h4>$1</h4>");
        bbCodeDictionary.put("\\[(?i)h5\\](.+?)\\[/(?i)h5\\]", "<h5>$1</h5>");
        bbCodeDictionary.put("\\[(?i)h6\\](.+?)\\[/(?i)h6\\]", "<h6>$1</h6>");
        // "[p]x[/p]" gives "<br/>x": a break before the text and no closing tag.
        bbCodeDictionary.put("\\[(?i)p\\](.+?)\\[/(?i)p\\]", "<br/>$1");
        // "[color=red]x[/color]" becomes "<font color=red>x</font>". The next pattern accepts a
        // space instead of '='.
        bbCodeDictionary.put("\\[(?i)color=(.+?)\\](.+?)\\[/(?i)color\\]", "<font color=$1>$2</font>");
        bbCodeDictionary.put("\\[(?i)color\\s(.+?)\\](.+?)\\[/(?i)color\\]", "<font color=$1>$2</font>");
        // Catch-all that keeps only the text between any remaining bracket pair, one pair at a
        // time.
        bbCodeDictionary.put("\\[.*?](.+?)\\[/.*?\\]", "$1");

        // Patterns run in the order they were put, so the catch-all comes last. Each replaceAll
        // works on the output of the ones before it.
        Set<Map.Entry<String, String>> entryset = bbCodeDictionary.entrySet();

        for (Map.Entry<String, String> entry : entryset) {
            // replaceAll compiles each pattern on every call; $1 and $2 in the value insert the
            // captured groups.
            text = text.replaceAll(entry.getKey().toString(), entry.getValue().toString());
        }
        return text;
    }
}
