/*
 * Seek bar that stands vertically. The stock horizontal SeekBar measures, lays out and draws with
 * width and height swapped and the canvas rotated, while this class computes progress from the
 * finger's y position itself. Its own listener field receives the start, change and stop
 * callbacks. Change callbacks fire only when progress differs from the last reported value, which
 * touch moves and setProgressAndThumb both track.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    /**
     * Kept here instead of being passed to the superclass, so only the calls made in this class
     * reach it.
     */
    private OnSeekBarChangeListener seekBarChangeListener = null;

    /**
     * The last value sent to onProgressChanged; it is used to drop repeated notifications.
     */
    private int lastProgress = 0;

    public VerticalSeekBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized int getMaximum() {
        return this.getMax();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Together these map a drawing point (x, y) to the screen point (y, height - x), so the
        // superclass's left end lands at the bottom and progress grows upward.
        canvas.rotate(-90.0f);
        canvas.translate(-this.getHeight(), 0.0f);
        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        // The superclass measures a horizontal bar whose length is this view's height; swapping
        // the result back gives the vertical size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        this.setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the sizes swapped so the superclass sizes its track along the height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean superResult = false;
        // A disabled bar consumes nothing and sends no callbacks.
        if (!this.isEnabled())
            return superResult;
        switch (event.getAction()) {
        case MotionEvent.ACTION_CANCEL:
            super.onTouchEvent(event);
            this.setPressed(false);
            this.setSelected(false);
            superResult = true;
            return superResult;
        // Down only starts tracking, and progress waits for the first move, so a tap without
        // movement does not make the thumb jump.
        case MotionEvent.ACTION_DOWN:
            if (this.seekBarChangeListener != null)
                this.seekBarChangeListener.onStartTrackingTouch(this);
            this.setPressed(true);
            this.setSelected(true);
            superResult = true;
            return superResult;
        case MotionEvent.ACTION_MOVE:
            super.onTouchEvent(event);
            // Y is measured from the top, so progress is inverted: with max 100 and height 200, y
            // 50 gives 75. Values from a finger outside the view are clamped to the range 0 to
            // max.
            int progress = this.getMax()
                    - (int) (this.getMax() * event.getY() / this
                            .getHeight());
            if (progress < 0)
                progress = 0;
            if (progress > this.getMax())
                progress = this.getMax();
            this.setProgress(progress);
            if (progress != lastProgress) {
                lastProgress = progress;
                if (this.seekBarChangeListener != null)
                    this.seekBarChangeListener.onProgressChanged(this, progress, true);
            }
            // Running the size callback again with the current size makes the superclass place the
            // thumb at the new progress.
            this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
            this.setPressed(true);
            this.setSelected(true);
            superResult = true;
            return superResult;

        case MotionEvent.ACTION_UP:
            if (this.seekBarChangeListener != null)
                this.seekBarChangeListener.onStopTrackingTouch(this);
            this.setPressed(false);
            this.setSelected(false);
            superResult = true;
            return superResult;

        }
        // Other actions are consumed without effect.
        return true;
    }

    public synchronized void setMaximum(int maximum) {
        this.setMax(maximum);
    }

    @Override
    public void setOnSeekBarChangeListener(
            OnSeekBarChangeListener onSeekBarChangeListener) {
        this.seekBarChangeListener = onSeekBarChangeListener;
    }

    /**
     * Sets progress from code. It moves the thumb the same way a drag does, and when the value
     * changed it notifies the listener with fromUser set to true.
     */
    public synchronized void setProgressAndThumb(int progress) {
        this.setProgress(progress);
        this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
        if(progress!=this.lastProgress){
            this.lastProgress=progress;
            if (this.seekBarChangeListener != null)
                this.seekBarChangeListener.onProgressChanged(this, progress,
                        true);
        }
    }

};
