/*
 * Filter panel of five toggle buttons and a clear button, inflated from history_panel_view. Each
 * toggle flips its selected state when clicked. The clear button is shown only while at least one
 * toggle is selected, and after each toggle click the listener receives all five states. Clear
 * resets every toggle and reports all false. The child views, labels and icons are set up in
 * onFinishInflate.
 */
package com.brinerix.android.v2.utils.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;

public class HistoryPanelView extends LinearLayout implements View.OnClickListener {

    private HistorySelectableButton results;
    private HistorySelectableButton otherEvents;
    private HistorySelectableButton points;
    private HistorySelectableButton real;
    private HistorySelectableButton rating;
    private Button clear;

    private OnHistoryInfoListener historyListener;

    public HistoryPanelView(Context context) {
        super(context);
        initView();
    }

    public HistoryPanelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HistoryPanelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        results = (HistorySelectableButton) findViewById(R.id.results_games_btn);
        otherEvents = (HistorySelectableButton) findViewById(R.id.other_events_btn);
        points = (HistorySelectableButton) findViewById(R.id.points_btn);
        // This field is bound to the iqcoin button and reported as the iqcoin argument.
        real = (HistorySelectableButton) findViewById(R.id.iqcoin_btn);
        rating = (HistorySelectableButton) findViewById(R.id.rating_btn);
        clear = (Button) findViewById(R.id.clear_btn);

        results.setText(getContext().getResources().getString(R.string.results_of_games));
        otherEvents.setText(getContext().getResources().getString(R.string.other_events));
        points.setText(getContext().getResources().getString(R.string.points));
        real.setText(getContext().getResources().getString(R.string.iqcoin));
        rating.setText(getContext().getResources().getString(R.string.rating));
        // Only three toggles get icons; results and otherEvents keep whatever the layout defines.
        points.setImage(R.drawable.icon_coins_v2);
        real.setImage(R.drawable.icon_real_v2);
        rating.setImage(R.drawable.icon_rating_v2);

        results.setOnClickListener(this);
        otherEvents.setOnClickListener(this);
        points.setOnClickListener(this);
        real.setOnClickListener(this);
        rating.setOnClickListener(this);
        clear.setOnClickListener(this);
    }

    private void initView() {
        inflate(getContext(), R.layout.history_panel_view, this);
    }

    @Override
    public void onClick(View view) {
        // Selection flips first, so the visibility of the clear button reflects the new state of
        // all five toggles.
        if (view instanceof HistorySelectableButton) {
            SoundManager.positiveClick(getContext());
            view.setSelected(!view.isSelected());
            if (isDeselectedAll()) {
                clear.setVisibility(GONE);
            } else {
                clear.setVisibility(VISIBLE);
            }
        }

        switch (view.getId()) {
            // The clear button is not a toggle, so it skips the block above; deselectAll hides it
            // and sends the all-false report.
            case R.id.clear_btn:
                SoundManager.positiveClick(getContext());
                results.setSelected(false);
                otherEvents.setSelected(false);
                points.setSelected(false);
                real.setSelected(false);
                rating.setSelected(false);
                deselectAll();
                break;
            default:
                // Arguments map results, otherEvents, points, real and rating to history, bonus,
                // points, iqcoin and rating; selecting only points reports false, false, true,
                // false, false.
                if (historyListener != null) historyListener.onHistoryInfoChange(results.isSelected(), otherEvents.isSelected(),
                        points.isSelected(), real.isSelected(), rating.isSelected());
        }
    }

    /**
     * Reports all false even when nothing was selected, and plays no sound.
     */
    public void deselectAll() {
        results.setSelected(false);
        otherEvents.setSelected(false);
        points.setSelected(false);
        real.setSelected(false);
        rating.setSelected(false);
        clear.setVisibility(GONE);
        if (historyListener != null) historyListener.onHistoryInfoChange(false, false, false, false, false);
    }

    public void setHistoryListener(OnHistoryInfoListener historyListener) {
        this.historyListener = historyListener;
    }

    /**
     * True only when none of the five toggles is selected.
     */
    private boolean isDeselectedAll() {
        return !(results.isSelected() || otherEvents.isSelected() || points.isSelected() || real.isSelected() || rating.isSelected());
    }

    public interface OnHistoryInfoListener {
        void onHistoryInfoChange(boolean history, boolean bonus, boolean points, boolean iqcoin, boolean rating);
    }
}
