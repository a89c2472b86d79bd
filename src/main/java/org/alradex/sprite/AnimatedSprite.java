/*
 * Plays a horizontal strip of 37 equal frames by repeatedly posting a Runnable to a Handler. Each
 * run advances the frame once more than frameDelay milliseconds have passed, draws the current
 * frame into an offscreen bitmap one frame in size and hands that bitmap to the listener. It then
 * reposts itself, so it keeps running until its callbacks are removed.
 */
package org.alradex.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;

public final class AnimatedSprite {

    public OnFrameListener listener;
    Bitmap sheet;
    int offsetX;
    int offsetY;
    int frameIndex;
    int frameCount;
    int frameWidth;
    int frameHeight;
    Rect srcRect;
    public int frameDelay;
    long lastFrameTime;
    Bitmap buffer;
    Canvas canvas;

    /**
     * Bound to the Looper of the thread that constructs the sprite, which is where ticker runs.
     */
    public Handler handler = new Handler();
    public Runnable ticker = new Runnable() {
        @Override
        public final void run() {
    	    AnimatedSprite sprite = AnimatedSprite.this;
    	    final long time = SystemClock.uptimeMillis();
            final long delay = sprite.frameDelay;
            if (time > (sprite.lastFrameTime + delay)) {
                sprite.lastFrameTime = time;
                // Because lastFrameTime starts at 0, the first run normally advances at once, so
                // frame 1 is the first one drawn.
                sprite.frameIndex++;
                if (sprite.frameIndex >= sprite.frameCount)
                    sprite.frameIndex = 0;
            }
            sprite.srcRect.left = sprite.frameIndex * sprite.frameWidth;
            sprite.srcRect.right = sprite.srcRect.left + sprite.frameWidth;
            if (sprite.listener != null) {
                // render current frame
                final OnFrameListener listener = sprite.listener;
                final Canvas canvas = sprite.canvas;
                final Rect dstRect =
                        new Rect(sprite.offsetX, sprite.offsetY, sprite.offsetX + sprite.frameWidth,
                                sprite.offsetY + sprite.frameHeight);
                // Clearing first keeps transparent areas of the new frame from showing the
                // previous one.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(sprite.sheet, sprite.srcRect, dstRect, null);
                listener.onFrame(sprite.buffer, sprite);
            }
            handler.postDelayed(ticker, frameDelay);
        }
    };

    public AnimatedSprite(final Bitmap sheet) {
        this.sheet = sheet;
        offsetX = 0;
        offsetY = 0;
        frameIndex = 0;
        frameCount = 37;
        // Integer division: a 3700-pixel-wide sheet gives 100-pixel frames, and any remainder
        // columns on the right are never drawn.
        frameWidth = sheet.getWidth() / frameCount;
        frameHeight = sheet.getHeight();
        srcRect = new Rect(0, 0, frameWidth, frameHeight);
        frameDelay =  83; // milliseconds between frames
        lastFrameTime = 0;
        buffer = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(buffer);
    }

    @Override
    public final void finalize() throws Throwable {
        handler.removeCallbacks(ticker);
        super.finalize();
    }
}
