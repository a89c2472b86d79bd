/*
 * Parses /proc/cpuinfo once, on the first cpuTag call, into static fields; later calls only redo
 * the NEON test on featureFlags. The feature line is taken out of the map, so fieldValues never
 * holds it.
 */
package d.d;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The processor facts of the device report, read once from /proc/cpuinfo: fieldValues holds the
 * first value of each field, featureFlags the feature flags.
 */
public final class CpuInfo {
    public static Map<String, String> fieldValues;
    public static String featureFlags = "";

    /**
     * Reads /proc/cpuinfo on the first call and returns the CPU tag: the primary ABI, with "-neon"
     * when the processor has the NEON (ASIMD) unit.
     */
    public static String cpuTag() {
        if (fieldValues == null) {
            Map<String, String> fields = new LinkedHashMap<String, String>();
            try {
                BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
                try {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        int colon = line.indexOf(':');
                        // A line with no colon, or with a colon at position 0, gives an empty key
                        // and is skipped; a key repeated for each core keeps the first core's
                        // value.
                        String key = colon > 0 ? line.substring(0, colon).trim() : "";
                        if (!key.isEmpty() && !fields.containsKey(key))
                            fields.put(key, line.substring(colon + 1).trim());
                    }
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
            }
            // ARM kernels call the flags "Features", x86 kernels "flags".
            String features = fields.containsKey("Features") ? fields.remove("Features") : fields.remove("flags");
            featureFlags = features == null ? "" : features;
            // Set even after a read error, so the file is not read again and the map stays empty.
            fieldValues = fields;
        }
        // Padding with spaces makes the matches whole words: "fp asimd evtstrm" matches but
        // "neonx" would not, so "armeabi-v7a" becomes "armeabi-v7a-neon".
        boolean neon = (" " + featureFlags + " ").matches(".* (neon|asimd) .*");
        return Build.CPU_ABI + (neon ? "-neon" : "");
    }
}
