/*
 * Subclasses implement initViews and call initToolbar once their content view holding R.id.toolbar
 * is set. Until then the toolbar field stays null and every toolbar show or hide method does
 * nothing. replaceFragment swaps screens in R.id.container, and onBackPressed asks the fragment
 * found there whether Back is allowed. REST calls use the client from RestFactory, and enqueue
 * hands this activity to RestFactory.enqueue. The progress dialog is built on first use, reused
 * afterwards and dismissed in onDestroy.
 */
package com.brinerix.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.brinerix.android.R;
import com.brinerix.android.rest.RestClient;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.v2.activities.SplashActivityV2;
import com.brinerix.android.v2.fragments.BaseFragmentV2;
import com.brinerix.android.v2.fragments.FragmentUtilsV2;

import retrofit2.Call;

/**
 * Base of every screen: fragments go into R.id.container, the toolbar is R.id.toolbar. Also holds
 * the REST helpers and the progress dialog, snackbar and toast used by the callbacks.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Milliseconds, shared by both toolbar animations.
     */
    private static final int TOOLBAR_ANIMATION_DURATION = 200;

    /**
     * Null until the first showProgressDialog call; cancelProgressDialog accepts that.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null until initToolbar runs, which every toolbar method checks first.
     */
    private Toolbar toolbar;

    protected abstract void initViews();

    public Context getContext() {
        return this;
    }

    protected void initToolbar() {
        initToolbar(false);
    }

    protected void initToolbar(boolean showBack) {
        // Must run after the layout holding R.id.toolbar is set, or findViewById returns null.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (showBack) {
            showBackButton();
        } else {
            hideBackButton();
        }
    }

    public void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void hideToolbarAnimated() {
        if (toolbar != null) {
            // Slides the toolbar up by its own height so it leaves the top edge. It is set to GONE
            // only when the slide ends, so the layout space collapses after the animation rather
            // than before it.
            toolbar.animate()
                    .translationY(-toolbar.getHeight())
                    .setDuration(TOOLBAR_ANIMATION_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    public void showToolbar() {
        if (toolbar != null) {
            // Clears the offset left by hideToolbarAnimated; without it the toolbar would be
            // visible but still above the top edge.
            toolbar.setTranslationY(0);
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    public void showToolbarAnimated() {
        if (toolbar != null) {
            // Made visible first so the slide back to offset 0 can be seen, starting from wherever
            // hideToolbarAnimated left it.
            toolbar.setVisibility(View.VISIBLE);
            toolbar.animate()
                    .translationY(0)
                    .setDuration(TOOLBAR_ANIMATION_DURATION);
        }
    }

    public void showBackButton() {
        setBackButtonVisible(true);
    }

    public void hideBackButton() {
        setBackButtonVisible(false);
    }

    /**
     * Does nothing while no support action bar is set, for example before initToolbar.
     */
    private void setBackButtonVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visible);
            actionBar.setHomeButtonEnabled(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow acts as the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tags the fragment and names its back stack entry with its simple class name.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentUtilsV2.replaceFragment(R.id.container, fragment, getSupportFragmentManager(), addToBackStack);
    }

    @Override
    public void onBackPressed() {
        // The fragment on screen may refuse Back (e.g. a form that must be completed).
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // Fragments that are not BaseFragmentV2 never block Back.
        if (current instanceof BaseFragmentV2 && !((BaseFragmentV2) current).isBackCanBePressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Starts the launcher screen again in a fresh task, dropping every screen of the current one.
     */
    public void restartApplication() {
        Intent intent = new Intent(this, SplashActivityV2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public RestClient getClient() {
        // Asks RestFactory on every call; this activity keeps no client of its own.
        return RestFactory.getInstance().getClient();
    }

    public <T> void enqueue(Call<T> call, RestFactory.CallbackResponse<T> result) {
        // The callback is passed on to RestFactory.enqueue together with this activity.
        RestFactory.enqueue(call, result, this);
    }

    public void showProgressDialog() {
        // A finishing activity gets no dialog, since its window is about to go away.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            // With cancelable set to false, Back cannot close it; only cancelProgressDialog, which
            // onDestroy also calls, dismisses it.
            progressDialog.setCancelable(false);
        }
        // Repeated calls while the dialog is shown change nothing: there is one dialog, shown
        // once.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showSnackbar(String message) {
        // Anchored to android.R.id.content, the root view every activity has.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public void showSnackbar(int message) {
        // message must be a string resource id; getString throws Resources.NotFoundException for
        // an unknown id.
        showSnackbar(getString(message));
    }

    public void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastMessage(int message) {
        // This int goes to Toast's resource-id overload, so it must be a string resource id and
        // not a number to display.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the window goes away would leak it.
        cancelProgressDialog();
        super.onDestroy();
    }
}
