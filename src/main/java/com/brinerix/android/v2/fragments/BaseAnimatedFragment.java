package com.brinerix.android.v2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A screen whose content fades in the first time its view is put on screen. Coming back to it
 * (from the back stack, or a kept view) shows it at once.
 */
public abstract class BaseAnimatedFragment extends BaseFragmentV2 {

    private static final int FIRST_INSERT_DURATION = 300;

    private boolean firstInsert = true;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (firstInsert && isAnimatedForFirstInsert()) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(FIRST_INSERT_DURATION);
        }
        firstInsert = false;
    }

    /**
     * Whether the content fades in on its first insert; screens that must show at once return
     * false.
     */
    protected boolean isAnimatedForFirstInsert() {
        return true;
    }
}
