package org.alradex.videoplayer.imagecache;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * Cache which has no limits for files count in it or total cache size.
 *
 */
public final class UnlimitedDiskCache extends BaseDiskCache {

    /**
     * @param cacheDir Directory for file caching
     */
    public UnlimitedDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        // reserveCacheDir may be null; then only cacheDir is used. No count, size or age limits
        // apply here.
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }
}
