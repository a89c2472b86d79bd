/*
 * Reuses VideoPlayerActivity unchanged under this package, with no behaviour of its own.
 */
package org.alradex.videoplayer;

import org.alradex.moad.videoplayer.playback.VideoPlayerActivity;

public class AlradexPlayer extends VideoPlayerActivity {
}
