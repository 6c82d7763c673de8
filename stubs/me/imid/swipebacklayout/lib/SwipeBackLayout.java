// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib.SwipeBackLayout, not served by any
// registry): a layout around the activity's content that follows a drag from the left edge and
// finishes the activity once the content is let go past the threshold, telling its swipe listeners.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the left edge is tracked and no shadow or scrim is drawn, while the library offers every
 * edge and draws both.
 */
public class SwipeBackLayout extends FrameLayout {

    /** Share of the width past which a released drag finishes the activity. */
    private static final float SCROLL_THRESHOLD = 0.3f;

    private final Activity activity;
    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private int contentLeft;
    private float scrollPercent;
    private boolean overThreshold;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /** Adds a listener for the swipe's state, its edge touch and its passing the threshold. */
    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new layout pass keeps the content where the drag left it.
        View content = getChildAt(0);
        if (content != null) {
            content.offsetLeftAndRight(contentLeft - content.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            boolean fromEdge = dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            if (fromEdge) {
                overThreshold = false;
                for (SwipeListener listener : listeners) {
                    listener.onEdgeTouch(ViewDragHelper.EDGE_LEFT);
                }
            }
            return fromEdge;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(getWidth(), Math.max(0, left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            scrollPercent = (float) left / getWidth();
            if (scrollPercent >= SCROLL_THRESHOLD && !overThreshold) {
                overThreshold = true;
                for (SwipeListener listener : listeners) {
                    listener.onScrollOverThreshold();
                }
            }
            if (left >= getWidth() && !activity.isFinishing()) {
                activity.finish();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // xvel is ignored, so only the release position decides; the library finishes on any
            // rightward fling and springs back on a leftward one.
            dragHelper.settleCapturedViewAt(scrollPercent > SCROLL_THRESHOLD ? getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : listeners) {
                listener.onScrollStateChange(state, scrollPercent);
            }
        }
    }

    /** Swipe listener; each call is a no-op until overridden. */
    public static abstract class SwipeListener {

        /** The drag state changed (0 idle, 1 dragging, 2 settling); scrollPercent is the share of the width moved. */
        public void onScrollStateChange(int state, float scrollPercent) {
        }

        /** A drag started at an edge (1 = the left edge). */
        public void onEdgeTouch(int edgeFlag) {
        }

        /** The drag passed the threshold: letting go now finishes the activity. */
        public void onScrollOverThreshold() {
        }
    }
}
