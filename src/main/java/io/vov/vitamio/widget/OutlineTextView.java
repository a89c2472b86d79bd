/*
 * Paints the text twice with TextView's own paint: first as a black stroke one eighth of the text
 * size wide, then filled in the view's current colour. The drawing flag brackets both passes, so
 * the invalidate calls that setTextColor triggers are dropped.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text drawn twice, a dark outline first and the fill over it, so subtitles stay readable on any
 * picture.
 */
public class OutlineTextView extends TextView {
    private boolean drawing = false;

    public OutlineTextView(Context context) {
        super(context);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void invalidate() {
        // The colour swaps in onDraw must not schedule another draw.
        if (!drawing)
            super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawing = true;
        // The colour is saved before it is replaced with black, so the second pass can restore it
        // and the view keeps its own colour after the draw.
        int fill = getCurrentTextColor();
        getPaint().setStyle(Paint.Style.STROKE);
        // At a 40 px text size the stroke is 5 px wide, centred on the glyph edge.
        getPaint().setStrokeWidth(getTextSize() / 8);
        setTextColor(Color.BLACK);
        super.onDraw(canvas);
        getPaint().setStyle(Paint.Style.FILL);
        setTextColor(fill);
        super.onDraw(canvas);
        drawing = false;
    }
}
