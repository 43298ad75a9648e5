/*
 * Tracks whether a transition is under way: the flag turns true on start, pause and resume, and
 * false on end or cancel, so isAnimationStarted can be polled.
 */
package com.brinerix.android.v2.utils;

import android.support.annotation.NonNull;

import com.transitionseverywhere.Transition;

public class TransitionListenerImp implements Transition.TransitionListener {
    boolean isAnimationStarted = false;

    public boolean isAnimationStarted() {
        return isAnimationStarted;
    }

    @Override
    public void onTransitionStart(@NonNull Transition transition) {
        isAnimationStarted = true;
    }

    @Override
    public void onTransitionEnd(@NonNull Transition transition) {
        isAnimationStarted = false;
    }

    @Override
    public void onTransitionCancel(@NonNull Transition transition) {
        isAnimationStarted = false;
    }

    /**
     * A paused transition still counts as started.
     */
    @Override
    public void onTransitionPause(@NonNull Transition transition) {
        isAnimationStarted = true;
    }

    @Override
    public void onTransitionResume(@NonNull Transition transition) {
        isAnimationStarted = true;
    }
}
