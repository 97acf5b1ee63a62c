/*
 * Shows or hides views with a slide animation and runs a follow-up task once the view reaches the
 * requested state. A VerticalSlider wraps one view with a duration and a start delay. animate
 * compares the requested state with the view's visibility and starts an animation only when they
 * differ. A static set shared by all sliders records which views are mid-animation, for
 * isViewAnimating.
 */
package com.zenvovo.Messaging.UI.Utils;

import android.view.View;
import android.view.animation.Animation;

import com.zenvovo.imprivatalib.ui.animation.SlideAnimation;

import java.util.HashSet;

public class ViewEffects {

    /**
     * Make a view opening/closing in an animation fashion
     */
    public static class VerticalSlider {

        private static final int iDefaultDuration = 500;
        private static final int iDefaultStartOffset = 10;
        /**
         * Static, so a view started by any slider stays listed until its own animation ends.
         */
        private static HashSet<View> animating = new HashSet<>();
        View _view;
        private int _iDuration;
        private int _iStartOffset;

        public VerticalSlider(View view) {
            this(view, iDefaultDuration, iDefaultStartOffset);
        }

        public VerticalSlider(View view, int duration, int startOffset) {
            _view = view;
            _iDuration = duration;
            _iStartOffset = startOffset;
        }

        public static boolean isViewAnimating(View _view) {
            return animating.contains(_view);
        }

        /*
         * With a given run status to monitor the start of this
         * operation and to take appropriate action to undo the status
         * on its end.
         */
        public synchronized boolean animate(final boolean toOpen, final Runnable animationEndTask) {
            boolean bAnim = false;

            if (_view != null) {
                boolean bViewStatus = _view.getVisibility() == View.VISIBLE;

                // Only VISIBLE counts as open, so opening an INVISIBLE or GONE view animates. A
                // request for the state the view is already in runs the task at once and returns
                // false.
                if (toOpen != bViewStatus) {
                    final SlideAnimation set = new SlideAnimation(_view, !toOpen);
                    set.setDuration(_iDuration);
                    set.setStartOffset(_iStartOffset);
                    set.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation anim) {
                            // Final visibility is set only here, after the slide, which is why the
                            // view is made visible before starting even when closing.
                            _view.setVisibility(toOpen ? View.VISIBLE : View.GONE);
                            _view.clearAnimation();
                            _view.setAnimation(null);
                            animating.remove(_view);

                            if (animationEndTask != null) {
                                animationEndTask.run();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                    });
                    // Visible in both directions so the slide can be drawn; closing ends in GONE.
                    _view.setVisibility(View.VISIBLE);
                    animating.add(_view);
                    _view.clearAnimation();
                    _view.startAnimation(set);

                    bAnim = true;
                } else if (animationEndTask != null) {
                    animationEndTask.run();
                }
            }
            return bAnim;
        }
    }
}
