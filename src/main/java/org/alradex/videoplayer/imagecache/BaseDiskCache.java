/*
 * Stores cached images as files named by a FileNameGenerator, so the same URI maps to the same
 * path on every call. Every operation goes through resolveFile, which also creates the cache
 * directory or falls back to the reserve one. Both save paths write to a sibling .tmp file and
 * rename it into place only after a complete write; otherwise they delete the temp file. As a
 * result, a partly written image never sits under the final name.
 */
package org.alradex.videoplayer.imagecache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base disk cache. Implements common functionality for disk cache. The cache size, file count or file age are not limited
 * in this cache.
 *
 */
public abstract class BaseDiskCache implements DiskCache {

    /**
     * Default bitmap compression format
     */
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    /**
     * Default bitmap compression quality
     */
    protected static final int DEFAULT_COMPRESS_QUALITY = 100;

    /**
     * 32 * 1024 = 32768 bytes, used both as the output buffer size and as the chunk size passed to
     * IoUtils.copyStream.
     */
    protected static final int DEFAULT_BUFFER_SIZE = 32 * 1024; // 32 Kb
    /**
     * Directory for file caching
     */
    protected final File cacheDir;
    /**
     * Reserve directory for file caching <br/>
     * It's used when it's impossible to use basic directory ({@link #cacheDir})
     */
    protected final File reserveCacheDir;
    protected final FileNameGenerator fileNameGenerator;
    /**
     * These are protected and not final, so a subclass can change buffer size, format and quality
     * before saving.
     */
    protected int bufferSize = DEFAULT_BUFFER_SIZE;
    protected Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    protected int quality = DEFAULT_COMPRESS_QUALITY;

    public BaseDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir argument must be not null");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }
        this.cacheDir = cacheDir;
        this.reserveCacheDir = reserveCacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    @Override
    public File getDirectory() {
        return cacheDir;
    }

    @Override
    public File get(String imageUri) {
        // Delegates to getFile, so a subclass override of getFile, such as an age check, applies
        // here too.
        return getFile(imageUri);
    }

    public File getFile(String imageUri) {
        // Returns the resolved path whether or not a file exists there, so callers must check
        // exists().
        File imageFile = resolveFile(imageUri);

        return imageFile;
    }

    @Override
    public boolean save(String imageUri, Bitmap bitmap) throws FileNotFoundException {
        File imageFile = resolveFile(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        boolean loaded = false;
        // The temp file is opened before the try, so a FileNotFoundException leaves the method
        // without recycling the bitmap.
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
        try {
            loaded = bitmap.compress(compressFormat, quality, os);
        } finally {
            // A close that fails to write the buffered rest fails the save.
            try {
                os.close();
            } catch (Exception e) {
                loaded = false;
            }
            // Renaming happens only after a successful compress and close, and a failed rename
            // also counts as a failed save.
            if (loaded && !tmpFile.renameTo(imageFile)) {
                loaded = false;
            }

            if (!loaded) {
                tmpFile.delete();
            }
        }
        // The bitmap is recycled after every save that reaches this line, successful or not, so
        // callers must not use it afterwards.
        bitmap.recycle();
        return loaded;
    }

    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener)
            throws IOException {
        File imageFile = resolveFile(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        boolean loaded = false;
        try {
            // The temp file is opened inside the outer try, so imageStream still gets closed when
            // the temp file cannot be created.
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
            try {
                loaded = IoUtils.copyStream(imageStream, os, listener, bufferSize);
            } finally {
                try {
                    os.close();
                } catch (Exception e) {
                    loaded = false;
                }
            }
        } finally {
            try {
                // The input stream is closed on every path, and its close errors are ignored
                // without affecting the result.
                imageStream.close();
            } catch (Exception e) {
            }
            if (loaded && !tmpFile.renameTo(imageFile)) {
                loaded = false;
            }
            if (!loaded) {
                tmpFile.delete();
            }
        }
        return loaded;
    }

    @Override
    public boolean remove(String imageUri) {
        // Returns the result of File.delete, which is false both for a missing file and for a
        // failed delete.
        return resolveFile(imageUri).delete();
    }

    @Override
    public void close() {
    }

    @Override
    public void clear() {
        // Deletes only the direct entries of cacheDir, never the reserve directory; a non-empty
        // subdirectory survives because File.delete refuses it.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Returns file object (not null) for incoming parameters
     */
    protected final File resolveFile(String imageUri) {
        String imageFileName = fileNameGenerator.generate(imageUri);
        File dir = cacheDir;
        // Creating cacheDir is attempted on every call. The reserve directory is used only when
        // cacheDir is missing and cannot be made. If the reserve is null or also fails, the path
        // under cacheDir is still returned.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            if (reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
                dir = reserveCacheDir;
            }
        }
        return new File(dir, imageFileName);
    }
}
