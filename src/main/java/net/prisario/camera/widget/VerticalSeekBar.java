/*
 * Makes a SeekBar vertical by swapping width and height in measuring and in size changes, then
 * rotating the canvas, so the superclass lays out and draws as if it were horizontal. Touches
 * bypass the superclass and are mapped straight from y to progress. display shows the bar and can
 * schedule hideTask to hide it later.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** A SeekBar drawn and touched vertically, bottom to top: the zoom level. */
public class VerticalSeekBar extends SeekBar {
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass gets the sizes swapped, so its track runs along this view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swaps the measured sizes back, so the parent sees a tall, narrow view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees points the superclass's x axis up. Translating by -height then
        // brings the drawing back into view, so the superclass's x = 0 lands at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Calling onSizeChanged again makes the superclass recompute the thumb position with the
        // swapped sizes, so the thumb follows the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // The top edge (y = 0) gives max and the bottom gives 0. For example, with max 30,
            // height 600 and y 150: 30 * 150 / 600 = 7.5, which rounds to 8, so progress is 22.
            setProgress(getMax() - Math.round(getMax() * event.getY() / getHeight()));
        }
        return true;
    }

    /** Shows the bar; with autoHide it hides itself again 2 s after the last call. */
    public void display(boolean autoHide) {
        // Removing the pending hide first means each call restarts the 2 s count instead of adding
        // a second timer.
        removeCallbacks(hideTask);
        setVisibility(VISIBLE);
        if (autoHide) {
            postDelayed(hideTask, 2000);
        }
    }
}
