// Stand-in for Zoomy (com.ablanco.zoomy.Zoomy; not served by any registry):
// its builder registers pinch-to-zoom on a view, which is scaled while it is pinched.
package com.ablanco.zoomy;

import android.app.Activity;
import android.view.ScaleGestureDetector;
import android.view.View;

public class Zoomy {

    /** Largest zoom a pinch can reach. */
    private static final float MAX_SCALE = 4f;

    public static class Builder {

        private final Activity activity;
        private View target;
        private boolean animateZooming = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The view to zoom. */
        public Builder target(View target) {
            this.target = target;
            return this;
        }

        /** Whether the view eases back to its size when the pinch ends; otherwise it snaps back. */
        public Builder animateZooming(boolean animateZooming) {
            this.animateZooming = animateZooming;
            return this;
        }

        /** Registers pinch-to-zoom on the target. */
        public void register() {
            final View view = target;
            final boolean animate = animateZooming;
            final ScaleGestureDetector detector = new ScaleGestureDetector(activity,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        private float scale = 1f;

                        @Override
                        public boolean onScaleBegin(ScaleGestureDetector d) {
                            scale = 1f;
                            view.setPivotX(d.getFocusX());
                            view.setPivotY(d.getFocusY());
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        }

                        @Override
                        public boolean onScale(ScaleGestureDetector d) {
                            scale = Math.max(1f, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                            return true;
                        }

                        @Override
                        public void onScaleEnd(ScaleGestureDetector d) {
                            if (animate) {
                                view.animate().scaleX(1f).scaleY(1f);
                            } else {
                                view.setScaleX(1f);
                                view.setScaleY(1f);
                            }
                        }
                    });
            view.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        }
    }
}
