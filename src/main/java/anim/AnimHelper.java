package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Show/hide animations for single views. A direction says where the view moves: LEFT, UP, RIGHT
 * or DOWN; any other value only fades. The running ObjectAnimator is kept as the view's tag, so a
 * caller can end it before starting another one.
 */
public class AnimHelper {
    public static final int LEFT = 0;
    public static final int UP = 1;
    public static final int RIGHT = 2;
    public static final int DOWN = 3;

    private static final long DEFAULT_DURATION = 300L;
    private static final long FADE_DURATION = 200L;

    /**
     * Makes the view visible and fades it in.
     */
    public static void animateIn(View view, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        endRunning(view);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        animator.setDuration(FADE_DURATION);
        start(view, animator, listener);
    }

    public static void show(View view, Animator.AnimatorListener listener) {
        animateIn(view, listener);
    }

    public static void animateIn(View view, int direction, Animator.AnimatorListener listener) {
        animateShow(view, direction, DEFAULT_DURATION, 0L, listener);
    }

    public static void animateOut(View view, int direction, Animator.AnimatorListener listener) {
        animateHide(view, direction, DEFAULT_DURATION, 0L, listener);
    }

    /**
     * Makes the view visible and slides it into place moving in the given direction, fading in.
     */
    public static void animateShow(View view, int direction, long duration, long delay,
                                   Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        endRunning(view);
        view.setVisibility(View.VISIBLE);
        float dx = -offsetX(view, direction);
        float dy = -offsetY(view, direction);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, dx, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, dy, 0f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        start(view, animator, listener);
    }

    /**
     * Slides the view out moving in the given direction while fading it, then makes it INVISIBLE
     * and puts its translation and alpha back.
     */
    public static void animateHide(View view, int direction, long duration, long delay,
                                   Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        endRunning(view);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, offsetX(view, direction)),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, offsetY(view, direction)),
                PropertyValuesHolder.ofFloat(View.ALPHA, view.getAlpha(), 0f));
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                view.setVisibility(View.INVISIBLE);
                view.setTranslationX(0f);
                view.setTranslationY(0f);
                view.setAlpha(1f);
            }
        });
        start(view, animator, listener);
    }

    /**
     * Makes the view visible and shakes it sideways the given number of times.
     */
    public static void shake(View view, int times, Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        float distance = 8f * view.getResources().getDisplayMetrics().density;
        TranslateAnimation animation = new TranslateAnimation(0f, distance, 0f, 0f);
        animation.setInterpolator(new CycleInterpolator(Math.max(times, 1)));
        animation.setDuration(Math.max(times, 1) * 100L);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Stops a shake and hides the view moving in the given direction.
     */
    public static void stop(View view, int direction, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        animateHide(view, direction, FADE_DURATION, 0L, listener);
    }

    /**
     * Clears a running view Animation such as a shake; the listener, if any, gets its end call.
     * Property animations started here are left running.
     */
    public static void cancelAnimation(View view, Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        Animation animation = view.getAnimation();
        if (animation != null && listener != null) {
            animation.setAnimationListener(listener);
        }
        view.clearAnimation();
    }

    private static float offsetX(View view, int direction) {
        switch (direction) {
            case LEFT:
                return -view.getWidth();
            case RIGHT:
                return view.getWidth();
            default:
                return 0f;
        }
    }

    private static float offsetY(View view, int direction) {
        switch (direction) {
            case UP:
                return -view.getHeight();
            case DOWN:
                return view.getHeight();
            default:
                return 0f;
        }
    }

    private static void endRunning(View view) {
        Object tag = view.getTag();
        if (tag instanceof Animator) {
            ((Animator) tag).end();
        }
    }

    private static void start(View view, ObjectAnimator animator, Animator.AnimatorListener listener) {
        if (listener != null) {
            animator.addListener(listener);
        }
        view.setTag(animator);
        animator.start();
    }
}
