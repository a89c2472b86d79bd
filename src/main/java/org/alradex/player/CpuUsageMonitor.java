/*
 * Reports system CPU load from the aggregate cpu line of /proc/stat, keeping the previous idle and
 * total tick counts between calls. Each successful read replaces the stored sample, so the first
 * figure covers the interval since the last successful call and the second covers the time since
 * boot.
 */
package org.alradex.player;

import android.os.Build;

import java.io.RandomAccessFile;
import java.util.ArrayList;

public final class CpuUsageMonitor {
    ArrayList<Object> pendingEntries = new ArrayList<>();
    ArrayList<Object> pendingRecords = new ArrayList<>();
    ArrayList<Float> floatSamples = new ArrayList<>();
    Long lastIdle = 0L;
    Long lastTotal = 0L;
    Long lastSampleTime = 0L;
    Boolean hasSample = Boolean.FALSE;

    /**
     * Returns the CPU usage since the previous call and since boot, in percent, separated by a space.
     * The first call only records a sample and returns an empty string.
     */
    public final String getCpuUsage() {
        String usage;
        try {
            usage = "";
            // From Android O on, the method returns the fixed text "NA NA" without reading or
            // updating the stored sample.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return String.format("%s %s", "NA", "NA");
            }
            RandomAccessFile randomAccessFile = new RandomAccessFile("/proc/stat", "r");
            // Splitting on runs of spaces makes fields[0] the "cpu" label and fields[1] through
            // fields[7] the user, nice, system, idle, iowait, irq and softirq counters.
            String[] fields = randomAccessFile.readLine().split(" +");
            randomAccessFile.close();
            long idle = Long.parseLong(fields[4]);
            long total = Long.parseLong(fields[1]) + Long.parseLong(fields[2]) + Long.parseLong(fields[3]) + Long.parseLong(fields[4]) + Long.parseLong(fields[5]) + Long.parseLong(fields[6]) + Long.parseLong(fields[7]);
            if (this.hasSample.booleanValue()) {
                System.currentTimeMillis();
                this.lastSampleTime.longValue();
                double idleDelta = idle - this.lastIdle;
                double totalDelta = total - this.lastTotal;
                // Example: a stored idle of 800 and total of 1000, with a new idle of 850 and
                // total of 1100, give 100 - 50/100*100 = 50.00 recent and 100 - 850/1100*100 =
                // 22.73 since boot.
                double recentUsage = 100.0d - idleDelta / totalDelta * 100.0d;
                double overallUsage = 100.0d - (double) idle / (double) total * 100.0d;
                usage = String.format("%.2f %.2f", Double.valueOf(recentUsage), Double.valueOf(overallUsage));
            }
            this.hasSample = Boolean.TRUE;
            this.lastIdle = idle;
            this.lastTotal = total;
            this.lastSampleTime = Long.valueOf(System.currentTimeMillis());
            return usage;
        } catch (Exception unused) {
            // A failure returns before the assignments above, so the previous sample is kept for
            // the next call.
            return "";
        }
    }
}
