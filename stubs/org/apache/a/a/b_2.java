package org.apache.a.a;

import org.apache.commons.io.FilenameUtils;

/** Stand-in for the obfuscated commons-io file-name helper: hands on to the served commons-io. */
public final class b_2 {
    /** The part of a path or URL up to and including its last '/'. */
    public static String a(String path) {
        return FilenameUtils.getFullPath(path);
    }
}
