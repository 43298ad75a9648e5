/*
 * Static helpers that put a fragment into a container, using the fragment's simple class name as
 * both its tag and its back-stack entry name. Each helper first notifies a process-wide
 * MainContainerListener, set through setMainContainerListener, whenever the move is not NONE.
 * replaceFragment and replaceFragmentShared first try to pop back to an existing entry of that
 * name. They commit a new replace only when nothing was popped and no fragment already carries
 * that tag. simpleReplaceFragment always commits, and every helper commits allowing state loss.
 */
package com.brinerix.android.v2.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public class FragmentUtilsV2
{
    /**
     * Move directions; NONE skips the listener notification, and LEFT or RIGHT is passed on as the
     * side.
     */
    public static final int NONE = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    /**
     * One static listener is shared by all callers; the last one set wins.
     */
    public static MainContainerListener mainContainerListener;

    /**
     * commitNowAllowingStateLoss runs at once, so the container is already empty when this
     * returns.
     */
    public static void removeFragmentByContainer(final int containerDialog, final FragmentManager supportFragmentManager)
    {
        final Fragment fragmentById = supportFragmentManager.findFragmentById(containerDialog);
        if (fragmentById != null)
        {
            supportFragmentManager.beginTransaction().remove(fragmentById).commitNowAllowingStateLoss();
        }
    }

    public static void setMainContainerListener(MainContainerListener mainContainerListener)
    {
        FragmentUtilsV2.mainContainerListener = mainContainerListener;
    }

    public static void replaceFragment(final int container, final Fragment fragment, final FragmentManager fragmentManager,
            final boolean addToBackStack)
    {
        replaceFragment(container, fragment, fragmentManager, addToBackStack, NONE);
    }

    public static void replaceFragmentShared(View view, String transitionName, final int container, final Fragment fragment, final FragmentManager fragmentManager,
            final boolean addToBackStack)
    {
        replaceFragmentShared(view, transitionName, container, fragment, fragmentManager, addToBackStack, NONE);
    }

    /**
     * If an entry of this class name is on the back stack, the states above it are popped and its
     * earlier fragment comes back; the instance passed in is then not used. If that class is
     * already present under the tag, the call does nothing. A failing pop, for example after state
     * has been saved, is only logged, and the tag check still applies.
     */
    public static void replaceFragment(final int container, final Fragment fragment, final FragmentManager fragmentManager,
            final boolean addToBackStack, int move)
    {
        if (mainContainerListener != null && move != NONE)
        {
            mainContainerListener.startFragmentTransaction(move);
        }
        final String backStateName = fragment.getClass().getSimpleName();
        boolean fragmentPopped = false;
        try
        {
            fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (!fragmentPopped && fragmentManager.findFragmentByTag(backStateName) == null)
        {
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(container, fragment, backStateName);
            if (addToBackStack)
            {
                ft.addToBackStack(backStateName);
            }
            ft.commitAllowingStateLoss();
        }
    }

    public static void replaceFragmentShared(View view, String transitionName, final int container, final Fragment fragment, final FragmentManager fragmentManager,
            final boolean addToBackStack, int move)
    {
        if (mainContainerListener != null && move != NONE)
        {
            mainContainerListener.startFragmentTransaction(move);
        }
        final String backStateName = fragment.getClass().getSimpleName();
        boolean fragmentPopped = false;
        try
        {
            fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (!fragmentPopped && fragmentManager.findFragmentByTag(backStateName) == null)
        {
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(container, fragment, backStateName);
            if (addToBackStack)
            {
                ft.addToBackStack(backStateName);
            }
            // Maps the given view to the transition name in the incoming fragment's layout.
            ft.addSharedElement(view, transitionName);
            ft.commitAllowingStateLoss();
        }
    }

    public static void simpleReplaceFragment(final int container, final Fragment fragment, final FragmentManager fragmentManager,
            final boolean addToBackStack)
    {
        simpleReplaceFragment(container, fragment, fragmentManager, addToBackStack, NONE);
    }

    /**
     * Skips the pop and tag checks, so several fragments of the same class can pile up on the back
     * stack.
     */
    public static void simpleReplaceFragment(final int container, final Fragment fragment, final FragmentManager fragmentManager,
            final boolean addToBackStack, int move)
    {
        if (mainContainerListener != null && move != NONE)
        {
            mainContainerListener.startFragmentTransaction(move);
        }
        final String backStateName = fragment.getClass().getSimpleName();
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(container, fragment, backStateName);
        if (addToBackStack)
        {
            ft.addToBackStack(backStateName);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Notified with LEFT or RIGHT before a directed transaction is committed.
     */
    public interface MainContainerListener
    {
        void startFragmentTransaction(final int side);
    }
}
