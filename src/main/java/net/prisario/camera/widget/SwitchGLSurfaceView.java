package net.prisario.camera.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.prisario.camera.filter.data.FilterResources;
import net.prisario.settings.FilterState;

/**
 * The GLSurfaceView the preview is drawn on. A horizontal swipe across it switches to the next
 * filter (right to left) or the previous one (left to right); the touches still go on to the
 * view's touch listener.
 */
public class SwitchGLSurfaceView extends GLSurfaceView {
    public interface OnSwitchFilterListener {
        void onSwitchFilter();
    }

    private OnSwitchFilterListener switchFilterListener;
    private float downX, downY;

    public SwitchGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwitchFilter(OnSwitchFilterListener listener) {
        switchFilterListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > getWidth() / 5f && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                int step = dx < 0 ? 1 : FilterResources.COUNT - 1;
                FilterState.setFilter((FilterState.getFilter() + step) % FilterResources.COUNT);
                requestRender();
                if (switchFilterListener != null) {
                    switchFilterListener.onSwitchFilter();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
