/*
 * Static helpers that swap the fragment in a container view, tagging each transaction and back
 * stack entry with the fragment's simple class name. replaceFragment first tries to pop back to an
 * entry with that name, and commits a new replace only when nothing was popped and no fragment
 * with that tag exists. simpleReplaceFragment always replaces. A static listener, when set, is
 * told the move direction before any transition whose move is not NONE.
 */
package com.brinerix.android.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    /**
     * Static, so it is held until replaced; setting it to null turns off the direction callback.
     */
    public static MainContainerListener mainContainerListener;

    public static void setMainContainerListener(MainContainerListener mainContainerListener) {
        FragmentUtils.mainContainerListener = mainContainerListener;
    }

    /**
     * Move directions passed to the listener; NONE skips the callback.
     */
    public static final int NONE = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    public static void replaceFragment(int container, Fragment fragment, FragmentManager fragmentManager, boolean addToBackStack) {
        replaceFragment(container, fragment, fragmentManager, addToBackStack, NONE);
    }

    public static void replaceFragment(int container, Fragment fragment, FragmentManager fragmentManager, boolean addToBackStack, int move) {
        if (mainContainerListener != null && move != NONE) {
            mainContainerListener.startFragmentTransaction(move);
        }
        boolean fragmentPopped = false;

        final String backStateName = fragment.getClass().getSimpleName();


        // Reuse an existing back stack entry of the same fragment class if there is one
        try {
            // Flag 0 pops the entries above the named one and keeps that entry. For a stack A, B,
            // C with target A, C and B are popped, A is on top again and the passed instance is
            // not used.
            fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If a fragment with this tag is already added but was not popped, nothing is committed
        // and the passed instance is never shown.
        if (!fragmentPopped && fragmentManager.findFragmentByTag(backStateName) == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(container, fragment, backStateName);

            if (addToBackStack) {
                ft.addToBackStack(backStateName);
            }

            // Allows committing after the state is saved, at the cost of losing this change if the
            // activity is later restored.
            ft.commitAllowingStateLoss();
        }
    }

    public static void simpleReplaceFragment(int container, Fragment fragment, FragmentManager fragmentManager, boolean addToBackStack) {
        simpleReplaceFragment(container, fragment, fragmentManager, addToBackStack, NONE);
    }

    public static void simpleReplaceFragment(int container, Fragment fragment, FragmentManager fragmentManager, boolean addToBackStack, int move) {

        if (mainContainerListener != null && move != NONE) {
            mainContainerListener.startFragmentTransaction(move);
        }
        final String backStateName = fragment.getClass().getSimpleName();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(container, fragment, backStateName);

        if (addToBackStack) {
            ft.addToBackStack(backStateName);
        }
        ft.commitAllowingStateLoss();

    }

    public interface MainContainerListener {
        void startFragmentTransaction(int move);
    }
}
