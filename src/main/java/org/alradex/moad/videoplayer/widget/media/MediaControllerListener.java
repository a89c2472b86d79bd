/*
 * Lets a host give the controller the listener that receives swipe gesture events.
 */
package org.alradex.moad.videoplayer.widget.media;

/**
 * The controller as its host drives it.
 */
public interface MediaControllerListener {
    void setSwipeListener(AndroidMediaController.SwipeGestureListener listener);
}
