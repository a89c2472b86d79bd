package org.alradex.font;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class FontLoader {

    /**
     * Scans three system font directories and keeps the first file seen for each distinct font
     * name. Returns null, never an empty map, when nothing is found.
     */
    public static HashMap<String, String> loadSystemFonts() {
        HashMap<String, String> system_fonts = new HashMap<String, String>();

        // check system font paths
        String[] canidates = {"/system/fonts", "/system/font", "/data/fonts"};
        FontNameReader reader = new FontNameReader();
        for (String p : canidates) {
            File path = new File(p);
            if (path.exists()) {
                File[] files = path.listFiles();
                if (files != null) {
                    for (File file : files) {

                        String file_name = reader.readFontName(file.getAbsolutePath());
                        // listFiles order is unspecified, so which duplicate file wins is not
                        // fixed. containsValue scans every entry, making this quadratic in the
                        // number of files.
                        if (file_name != null && !system_fonts.containsValue(file_name)) {
                            system_fonts.put(file.getAbsolutePath(), file_name);
                        }
                    }
                }
            }
        }
        // LinkedHashMap preserves the name order from sortByValue.
        HashMap<String, String> sorted_system_fonts = new LinkedHashMap<String, String>(MapSorter.sortByValue(system_fonts));
        return sorted_system_fonts.isEmpty() ? null : sorted_system_fonts;
    }
}
