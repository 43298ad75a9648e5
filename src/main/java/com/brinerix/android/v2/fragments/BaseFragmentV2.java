package com.brinerix.android.v2.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinerix.android.R;
import com.brinerix.android.activities.BaseActivity;
import com.brinerix.android.rest.RestClient;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.v2.activities.BaseBottomDialogActivityV2;
import com.brinerix.android.v2.activities.MainActivityV2;
import com.brinerix.android.v2.dialogs.BaseBottomDialogFragmentV2;

import retrofit2.Call;

/**
 * Base for the v2 screens hosted in a BaseActivity. The view is inflated from getLayoutRes, handed
 * to initViews, and then onViewCreate runs. Like the older BaseFragment, the helpers cast
 * getActivity() to the host type they need.
 */
public abstract class BaseFragmentV2 extends Fragment {

    @LayoutRes
    protected abstract int getLayoutRes();

    protected abstract void initViews(View view);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), container, false);
        initViews(view);
        onViewCreate();
        return view;
    }

    /**
     * Runs once the views of initViews are set, including those a subclass finds after calling
     * super.initViews.
     */
    protected void onViewCreate() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host's title follows the fragment on screen; fragments shown inside another screen
        // (bottom dialogs) turn this off.
        if (isUseTitle() && getBaseActivity() != null) {
            ActionBar actionBar = getBaseActivity().getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getTitle());
            }
        }
    }

    protected String getTitle() {
        return "";
    }

    protected boolean isUseTitle() {
        return true;
    }

    /**
     * False keeps the host from leaving the screen on Back.
     */
    public boolean isBackCanBePressed() {
        return true;
    }

    public MainActivityV2 getMainActivity() {
        return (MainActivityV2) getActivity();
    }

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected BaseBottomDialogActivityV2 getBaseBottomDialogActivity() {
        return (BaseBottomDialogActivityV2) getActivity();
    }

    protected RestClient getClient() {
        return getBaseActivity().getClient();
    }

    protected <T> void enqueue(Call<T> call, RestFactory.CallbackResponse<T> result) {
        RestFactory.enqueue(call, result, getActivity());
    }

    protected void showProgressDialog() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showProgressDialog();
        }
    }

    protected void cancelProgressDialog() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.cancelProgressDialog();
        }
    }

    protected void showToastMessage(int stringMessage) {
        getBaseActivity().showToastMessage(stringMessage);
    }

    /**
     * Replaces the host's container; an entry of the same fragment class already on the back stack
     * is shown again instead of the given instance (see FragmentUtilsV2).
     */
    protected void replaceFragment(Fragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, addToBackStack, getFragmentManager());
    }

    /**
     * Same as replaceFragment, into the container of the given manager (e.g. the child manager,
     * whose layout holds its own R.id.container).
     */
    protected void replaceFragment(Fragment fragment, boolean addToBackStack, FragmentManager fragmentManager) {
        FragmentUtilsV2.replaceFragment(R.id.container, fragment, fragmentManager, addToBackStack);
    }

    protected void showBottomDialog(BaseBottomDialogFragmentV2 fragment) {
        getBaseBottomDialogActivity().showBottomDialogFragment(fragment);
    }

    /**
     * Pops the back stack down to the entry named tag, keeping that entry on screen.
     */
    protected void moveToFragmentInBackStack(String tag) {
        getFragmentManager().popBackStack(tag, 0);
    }

    protected void hideBackButton() {
        getBaseActivity().hideBackButton();
    }

    protected void hideToolbar() {
        getBaseActivity().hideToolbar();
    }

    protected void showToolbar(boolean withBackButton) {
        getBaseActivity().showToolbar();
        if (withBackButton) {
            getBaseActivity().showBackButton();
        } else {
            getBaseActivity().hideBackButton();
        }
    }

    /**
     * Always posts to the main looper, so the runnable is deferred even when called on the main
     * thread.
     */
    protected void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Runs runFuture on a background thread, then hands its result to done.
     */
    protected <I, O> void runWithCallback(final Run<I, O> run) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final O result = run.runFuture(run.input);
                if (run.resultOnUIThread) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            run.done(result);
                        }
                    });
                } else {
                    run.done(result);
                }
            }
        }).start();
    }

    /**
     * Work for runWithCallback: runFuture gets the input off the UI thread; done gets its result on
     * the UI thread when resultOnUIThread is true, otherwise on the same background thread.
     */
    public static abstract class Run<I, O> {
        private final I input;
        private final boolean resultOnUIThread;

        public Run(I input, boolean resultOnUIThread) {
            this.input = input;
            this.resultOnUIThread = resultOnUIThread;
        }

        public abstract O runFuture(I input);

        public abstract void done(O result);
    }
}
