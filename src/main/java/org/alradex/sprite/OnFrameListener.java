/*
 * Callback receiving each rendered frame bitmap and the sprite that produced it.
 */
package org.alradex.sprite;

import android.graphics.Bitmap;

public interface OnFrameListener {
    void onFrame(Bitmap bitmap, AnimatedSprite caller);
}
