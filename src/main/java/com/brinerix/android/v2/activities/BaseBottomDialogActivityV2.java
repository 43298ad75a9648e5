/*
 * Base for activities that show a fragment as a bottom sheet inside a SlidingUpPanelLayout.
 * initViews wires a panel listener that fades bottomDialogLayout in once the panel is more than
 * half open and out at 35% or below, and reacts to panel state changes. showBottomDialogFragment
 * puts the fragment into containerDialog, waits for the next layout pass to record its scrollable
 * view, then anchors the panel. onBackPressed hides the panel first; the fragment is removed only
 * when the HIDDEN state later arrives through slideListener.
 */
package com.brinerix.android.v2.activities;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.brinerix.android.R;
import com.brinerix.android.activities.BaseActivity;
import com.brinerix.android.v2.dialogs.BaseBottomDialogFragmentV2;
import com.brinerix.android.v2.fragments.FragmentUtilsV2;
import com.brinerix.android.v2.utils.TransitionListenerImp;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.transitionseverywhere.AutoTransition;
import com.transitionseverywhere.TransitionManager;

public abstract class BaseBottomDialogActivityV2 extends BaseActivity {

    protected SlidingUpPanelLayout slidingUpPanelLayout;
    protected View bottomDialogLayout;
    protected TransitionListenerImp transitionListenerImp = new TransitionListenerImp();
    protected View containerDialog;
    /**
     * In this class slideListener is set only by onBackPressed, and it clears itself after one
     * HIDDEN event. If the panel is hidden some other way, nothing removes the fragment.
     */
    protected SlideListener slideListener;
    /**
     * Stays null until a bottom dialog has been laid out. getScrollableView hands it to the panel
     * on EXPANDED and ANCHORED.
     */
    protected View scrollableView = null;

    @Override
    protected void initViews() {
        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                super.onPanelSlide(panel, slideOffset);
                // Offsets above 1 are ignored, and so are slide events while transitionListenerImp
                // reports a started animation, so a new fade never begins on top of a running one.
                if (slideOffset > 1f || transitionListenerImp.isAnimationStarted()) {
                    return;
                }
                // The band between 0.35 and 0.5 keeps the current visibility. For example, at 0.4
                // nothing changes, so small drags near one threshold don't toggle the layout back
                // and forth. Showing animates over 300 ms and hiding over 100 ms.
                if (slideOffset > 0.5 && bottomDialogLayout.getVisibility() != View.VISIBLE) {
                    TransitionManager.beginDelayedTransition((ViewGroup) bottomDialogLayout, new AutoTransition().addListener(transitionListenerImp).setDuration(300));
                    bottomDialogLayout.setVisibility(View.VISIBLE);
                } else if (bottomDialogLayout.getVisibility() != View.GONE && slideOffset <= 0.35) {
                    TransitionManager.beginDelayedTransition((ViewGroup) bottomDialogLayout, new AutoTransition().addListener(transitionListenerImp).setDuration(100));
                    bottomDialogLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                super.onPanelStateChanged(panel, previousState, newState);
                // Expanded and anchored states let the panel coordinate with the fragment's inner
                // scrolling. HIDDEN clears the view and fires the pending slideListener.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingUpPanelLayout.setScrollableView(getScrollableView());
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    slidingUpPanelLayout.setScrollableView(getScrollableView());
                    slidingUpPanelLayout.setTouchEnabled(true);
                } else if (newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                    if (slideListener != null) {
                        slideListener.onHidden();
                    }
                    slidingUpPanelLayout.setScrollableView(null);
                    slidingUpPanelLayout.setTouchEnabled(true);
                } else if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        // Collapsing is routed through onBackPressed. In this class that hides the
                        // panel and then removes the fragment; a subclass override of
                        // onBackPressed changes what happens here.
                        onBackPressed();
                }

            }
        });
        bottomDialogLayout = findViewById(R.id.bottomDialogLayout);
    }

    public void showBottomDialogFragment(final BaseBottomDialogFragmentV2 fragment) {
        // containerDialog is looked up lazily on the first call and reused afterwards.
        if (containerDialog == null) {
            containerDialog = findViewById(R.id.containerDialog);
        }
        slidingUpPanelLayout.setAnchorPoint(getAnchorPoint());
        // The listener is registered before the fragment is added and removes itself on the first
        // layout. This way the fragment's scrollable view is read after its views exist, and the
        // panel is anchored once.
        containerDialog.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                containerDialog.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollableView = fragment.getScrollableView();
                openBottomDialog(fragment);
            }
        });
        FragmentUtilsV2.replaceFragment(R.id.containerDialog, (Fragment) fragment, getSupportFragmentManager(), false);
    }

    /**
     * The fraction of the panel's height used as the anchored position; subclasses may override
     * it, as CreateRoomActivityV2 does with 0.9.
     */
    protected float getAnchorPoint() {
        return 0.8f;
    }

    public void openBottomDialog(BaseBottomDialogFragmentV2 fragment) {
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
    }

    protected View getScrollableView() {
        return scrollableView;
    }

    @Override
    public void onBackPressed() {
        // While the panel is visible in any state, back only hides it and defers fragment removal
        // to onHidden. With the panel already hidden and exactly one back-stack entry, the
        // activity finishes instead of popping that last entry.
        if (slidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            slideListener = new SlideListener() {
                @Override
                public void onHidden() {
                    FragmentUtilsV2.removeFragmentByContainer(R.id.containerDialog, getSupportFragmentManager());
                    // Clearing the listener means later HIDDEN events do not remove the
                    // container's fragment again.
                    slideListener = null;
                }
            };
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    protected interface SlideListener {
        void onHidden();
    }

}
