/*
 * Adds a one-day lifetime to the base disk cache. getFile deletes a file whose age exceeds the
 * limit, counting from the remembered usage time or else from the file's modification time. Both
 * save methods stamp the file and the in-memory map with the current time, so each save restarts
 * the clock and reads do not.
 */
package org.alradex.videoplayer.imagecache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link com.nostra13.universalimageloader.cache.disc.DiskCache Disk cache} with a time to live for files. Files which
 * exceed the max file age are deleted on next {@link #getFile(String) getting}.
 * <br/>
 *
 */
public final class LimitedAgeDiskCache extends BaseDiskCache {

    /**
     * Max file age (in milliseconds). Files older than this are removed on next access.
     */
    private final long maxFileAge;

    /**
     * The map lives only in memory and is synchronized for concurrent callers; once it is empty,
     * as after a restart, the first read falls back to lastModified.
     */
    private final Map<File, Long> lastUsageDates = Collections
            .synchronizedMap(new HashMap<File, Long>());

    /**
     * @param cacheDir Directory for file caching
     */
    public LimitedAgeDiskCache(File cacheDir) {
        this(cacheDir, new HashCodeFileNameGenerator());
    }

    private LimitedAgeDiskCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        // Passes null as the reserve directory, so resolveFile always returns a path under
        // cacheDir.
        super(cacheDir, null, fileNameGenerator);
        // one day
        this.maxFileAge = 24 * 60 * 60 * 1000L;
    }

    @Override
    public final File getFile(String imageUri) {
        File file = super.getFile(imageUri);
        if (file != null && file.exists()) {
            boolean cached;
            Long existingValue = lastUsageDates.get(file);
            if (existingValue == null) {
                cached = false;
                existingValue = file.lastModified();
            } else {
                cached = true;
            }

            long currentTime = System.currentTimeMillis();
            // The comparison is strictly greater. With the limit of 86,400,000 ms, a file saved at
            // time T survives a read at T + 86,400,000 and is deleted at T + 86,400,001. The
            // deleted file's path is still returned, now with no file behind it.
            if (currentTime - existingValue > maxFileAge) {
                file.delete();
                lastUsageDates.remove(file);
            } else if (!cached) {
                // Caches the lastModified value the first time a file is seen, so later reads
                // measure age from it rather than from access time.
                lastUsageDates.put(file, existingValue);
            }
        }
        return file;
    }

    @Override
    public final boolean save(String imageUri, Bitmap bitmap) throws FileNotFoundException {
        boolean saved = super.save(imageUri, bitmap);
        // Runs whether or not the save succeeded, and restarts the age of this URI's entry either
        // way.
        rememberUsage(imageUri);
        return saved;
    }

    @Override
    public final boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        boolean saved = super.save(imageUri, imageStream, listener);
        rememberUsage(imageUri);
        return saved;
    }

    private void rememberUsage(String imageUri) {
        File file = resolveFile(imageUri);
        long currentTime = System.currentTimeMillis();
        file.setLastModified(currentTime);
        lastUsageDates.put(file, currentTime);
    }
}
