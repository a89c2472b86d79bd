/*
 * Scans the font directories for readable font files and returns their full names keyed by
 * absolute path, sorted by name, or null when nothing is found.
 */
package org.alradex.font;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class FontLoader {

    public static HashMap<String, String> loadSystemFonts() {
        HashMap<String, String> systemFonts = new HashMap<String, String>();

        // check system font paths
        String[] candidates = {"/system/fonts", "/system/font", "/data/fonts"};
        FontNameReader reader = new FontNameReader();
        for (String p : candidates) {
            File path = new File(p);
            if (path.exists()) {
                File[] files = path.listFiles();
                if (files != null) {
                    for (File file : files) {

                        String fontName = reader.readFontName(file.getAbsolutePath());
                        // A name already taken by an earlier file is skipped, so the first file
                        // listed with that name keeps it.
                        if (fontName != null && !systemFonts.containsValue(fontName)) {
                            systemFonts.put(file.getAbsolutePath(), fontName);
                        }
                    }
                }
            }
        }
        // The LinkedHashMap copy keeps MapSorter's name order for callers that iterate the map.
        HashMap<String, String> sortedFonts = new LinkedHashMap<String, String>(MapSorter.sortByValue(systemFonts));
        return sortedFonts.isEmpty() ? null : sortedFonts;
    }
}
