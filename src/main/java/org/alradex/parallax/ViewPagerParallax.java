/*
 * Draws one bitmap behind the pages, scaled to the view's height and slid sideways by a share of
 * its extra width as the pager scrolls. setBackgroundAsset and setMaxPages store their input and
 * request a redraw. onDraw paints the image before super.onDraw, so the pages appear above it.
 */
package org.alradex.parallax;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that draws an image behind its pages, shifted in step with the scroll over
 * maxPages pages, and reports the page it turns to.
 */
public class ViewPagerParallax extends ViewPager {
    private int maxPages = 1;
    private Bitmap background;

    public interface PageScrollListener {
        void onPageScrolled(int position);
    }

    public ViewPagerParallax(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxPages(int maxPages) {
        this.maxPages = maxPages;
        invalidate();
    }

    /** The image is a raw resource. */
    public void setBackgroundAsset(int rawResId) {
        background = BitmapFactory.decodeStream(getResources().openRawResource(rawResId));
        invalidate();
    }

    /**
     * Each call adds another listener and earlier ones stay registered. The position reported is
     * the newly selected page, not a scroll offset.
     */
    public void setPageScrollListener(final PageScrollListener listener) {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageScrolled(position);
            }
        });
    }

    /** The image fills the height; its extra width is spread over the scroll of all pages. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (background != null && getWidth() > 0 && getHeight() > 0) {
            float scale = (float) getHeight() / background.getHeight();
            float extra = Math.max(0, background.getWidth() * scale - getWidth());
            // The total scroll over maxPages pages, kept at least 1 so one page or fewer never
            // divides by zero.
            float range = Math.max(1, (maxPages - 1) * (getWidth() + getPageMargin()));
            canvas.save();
            // Adding getScrollX() pins the image to the visible area, then it slides left by the
            // scrolled fraction of extra. For example, a 1080x1920 view and a 2000x1000 image give
            // scale 1.92 and extra 2760. With 3 pages and no margin, range is 2160, so at scroll
            // 1080 the image shifts 1380 left.
            canvas.translate(getScrollX() - extra * Math.min(1, getScrollX() / range), 0);
            // An image that is narrower than the view once scaled is stretched sideways to fill
            // the width.
            canvas.scale(Math.max(scale, (float) getWidth() / background.getWidth()), scale);
            canvas.drawBitmap(background, 0, 0, null);
            canvas.restore();
        }
        super.onDraw(canvas);
    }
}
