package io.vov.vitamio.widget;

/**
 * Callback types of the player's controllers.
 */
public final class MediaController {
    /**
     * The favorite button was pressed.
     */
    public interface d_2 {
        void a();
    }

    /**
     * Host of the info and ad banner controllers.
     */
    public interface VideoMediaController {
    }
}
