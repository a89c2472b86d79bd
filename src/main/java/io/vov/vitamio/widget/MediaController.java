/*
 * Only nests listener interfaces used by the player's controls; the outer class holds no state.
 */
package io.vov.vitamio.widget;

/**
 * Callback types of the player's controllers.
 */
public final class MediaController {
    /**
     * The favorite button was pressed.
     */
    public interface OnFavoriteListener {
        void onFavorite();
    }

    /**
     * Host of the info and ad banner controllers.
     */
    public interface VideoMediaController {
    }
}
