/*
 * Narrows a general media player to the ijk implementation when it is one.
 */
package org.alradex.moad.videoplayer.widget.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public final class MediaPlayerHelper {
    /**
     * The player as an IjkMediaPlayer, for track selection; null for any other player.
     */
    public static IjkMediaPlayer toIjkMediaPlayer(IMediaPlayer player) {
        // Any other implementation, and null itself, gives null, so callers must check the result
        // before using it.
        return player instanceof IjkMediaPlayer ? (IjkMediaPlayer) player : null;
    }
}
