/*
 * Base for screens hosted in the app's activities. It forwards toolbar, back button, snackbar,
 * toast and progress-dialog calls to the host BaseActivity, and REST calls to the shared
 * RestFactory. onCreate sets TAG to the subclass name, and onStart writes getTitle into the action
 * bar, so subclasses override getTitle to label themselves. Fragment swaps go through
 * FragmentUtils into the R.id.container view. Most helpers cast getActivity directly, so they must
 * only be used while the fragment is attached to a BaseActivity.
 */
package com.brinerix.android.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinerix.android.R;
import com.brinerix.android.activities.BaseActivity;
import com.brinerix.android.rest.RestClient;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.v2.activities.MainActivityV2;

import retrofit2.Call;

public abstract class BaseFragment extends Fragment {

    protected abstract void initViews(View rootView);

    /**
     * Empty until onCreate, then holds the subclass's simple name, such as "HomeFragment" for a
     * class of that name.
     */
    public String TAG = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title is set again when returning to this fragment; the
        // default empty title shows no text.
        getBaseActivity().getSupportActionBar().setTitle(getTitle());
    }

    protected String getTitle() {
        return "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // The platform default returns no view, so a subclass that shows a layout must override
        // this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    protected MainActivityV2 getMainActivity() {
        // Throws ClassCastException when the host is any other activity.
        return (MainActivityV2) getActivity();
    }

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected RestClient getClient() {
        return getBaseActivity().getClient();
    }

    protected <T> void enqueue(Call<T> call, RestFactory.CallbackResponse<T> result) {
        RestFactory.enqueue(call, result, getActivity());
    }

    protected void showSnackbar(String message) {
        ((BaseActivity) getActivity()).showSnackbar(message);
    }

    protected void runOnUIThread(Runnable runnable) {
        // Posts to the main looper, so the runnable runs later even when this is called from the
        // main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected void runPostDelay(Runnable runnable, int delay){
        // A Handler created with no argument binds to the calling thread's looper, so this needs a
        // thread that has one, normally the main thread; delay is in milliseconds.
        new Handler().postDelayed(runnable, delay);

    }

    protected void hideToolbar() {
        ((BaseActivity) getActivity()).hideToolbar();
    }


    protected void hideToolbarAnimated() {
        ((BaseActivity) getActivity()).hideToolbarAnimated();
    }

    protected void showToolbar() {
        showToolbar(false);
    }

    /**
     * The back button is always set one way or the other, so the no-argument showToolbar also
     * hides it.
     */
    protected void showToolbar(boolean withBackButton) {
        ((BaseActivity) getActivity()).showToolbar();
        if (withBackButton) {
            ((BaseActivity) getActivity()).showBackButton();
        } else {
            ((BaseActivity) getActivity()).hideBackButton();
        }
    }

    protected void showToolbarAnimated() {
        ((BaseActivity) getActivity()).showToolbarAnimated();
    }

    protected void showBackButton() {
        ((BaseActivity) getActivity()).showBackButton();
    }

    protected void hideBackButton() {
        ((BaseActivity) getActivity()).hideBackButton();

    }

    protected void showProgressDialog() {
        BaseActivity activity = getBaseActivity();
        // Null-checked, unlike most helpers here, so it does nothing once the fragment is
        // detached.
        if (activity != null) {
            activity.showProgressDialog();
        }
    }

    protected void showToastMessage(String message) {
        getBaseActivity().showToastMessage(message);
    }

    protected void showToastMessage(int stringMessage) {
        getBaseActivity().showToastMessage(stringMessage);
    }

    protected void cancelProgressDialog() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.cancelProgressDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected void replaceFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentUtils.replaceFragment(R.id.container, fragment, getFragmentManager(), addToBackStack);
    }

    protected Drawable changeBackButtonImage(@DrawableRes int res) {
        Drawable upArrow = getResources().getDrawable(res);
        getBaseActivity().getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Returns the drawable so callers can tint it, as toDefaultBackButtonImage does.
        return upArrow;
    }

    protected void toDefaultBackButtonImage() {
        Drawable upArrow = changeBackButtonImage(R.drawable.abc_ic_ab_back_material);
        // SRC_ATOP paints the icon white while keeping its shape.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getBaseActivity().getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }
}
