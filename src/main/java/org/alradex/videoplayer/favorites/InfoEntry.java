/*
 * Plain holder of a name, version, description and url.
 */
package org.alradex.videoplayer.favorites;

public final class InfoEntry {
    String description;
    String name;
    String url;
    String version;
}
