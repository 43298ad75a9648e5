/*
 * Base for dialogs built from a layout. Subclasses supply a layout id and wire their views in
 * initViews, which onCreateView calls after inflating the layout and styling the window. onStart
 * then sizes the window to full width and centres it, and onActivityCreated sets its animation.
 * show keeps a static reference to the last dialog shown and dismisses it if it is still visible,
 * so opening one dialog closes the one before. The helpers pass REST calls to the shared factory
 * and progress-dialog cancelling to the host activity.
 */
package com.brinerix.android.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.brinerix.android.R;
import com.brinerix.android.activities.BaseActivity;
import com.brinerix.android.rest.RestClient;
import com.brinerix.android.rest.RestFactory;

import retrofit2.Call;

abstract public class BaseFragmentDialog extends DialogFragment {

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    /**
     * Static, so it is shared by all subclasses and keeps the last dialog passed to show until
     * another replaces it.
     */
    private static BaseFragmentDialog latestDialog;

    /**
     * Stays null unless setOnResultListener is called; when it is invoked is up to each subclass.
     */
    protected ResultListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutId(), container);

        getDialog().getWindow().setBackgroundDrawableResource(getBackgroundWindowId());

        // Requested here, before the returned view becomes the dialog's content, because Android
        // rejects feature requests once content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        initViews(view);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Width fills the screen and height follows the content, replacing the window's default
        // size.
        getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.CENTER);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    protected int getBackgroundWindowId() {
        return R.drawable.shape_dialog_clash;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Only one dialog of this kind is kept on screen at a time
        if (latestDialog != null && latestDialog.isVisible() && latestDialog.isAdded()) {
            latestDialog.dismiss();
        }
        latestDialog = this;
        // Showing can throw, for example after the host's state is saved; the error is only
        // logged, and latestDialog already points to this dialog.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public <T> BaseFragmentDialog setOnResultListener(ResultListener<T> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Uses the subclass's simple name as the tag, so an IdDialog is tagged "IdDialog".
     */
    public BaseFragmentDialog show(FragmentManager fragmentManager) {
        show(fragmentManager, getClass().getSimpleName());
        return this;
    }

    public <T> void enqueue(Call<T> call, RestFactory.CallbackResponse<T> result, Context context) {
        RestFactory.enqueue(call, result, context);
    }

    public interface ResultListener<T> {
        void onResult(T result);
    }

    public RestClient getClient() {
        return RestFactory.getInstance().getClient();
    }

    /**
     * Casts the host to BaseActivity, so this fails under any other activity.
     */
    public void cancelProgressDialog() {
        ((BaseActivity) this.getActivity()).cancelProgressDialog();
    }
}
