/*
 * Shows the rating pager in the history layout, with a toolbar item that pushes the reward details
 * fragment onto the back stack; back presses pop fragments until one entry remains, then play a
 * sound and close the activity.
 */
package com.brinerix.android.v2.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.v2.fragments.RatingDetailsFragmentV2;
import com.brinerix.android.v2.fragments.rating.RatingPagerFragmentV2;

public class RatingActivityV2 extends BaseBottomDialogActivityV2 {

    private RatingPagerFragmentV2 ratingPagerFragmentV2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_v2);
        initViews();
    }

    @Override
    protected void initViews() {
        // The toolbar and pager fragment are set up before the base class initViews runs.
        initToolbar();
        ratingPagerFragmentV2 = RatingPagerFragmentV2.newInstance();
        replaceFragment(ratingPagerFragmentV2, true);
        super.initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rating_menu_on_v2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.reward:
                SoundManager.positiveClick(this);
                replaceFragment(RatingDetailsFragmentV2.newInstance(), true);
                break;
        }
        // Every item, the reward item included, still reaches the base handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // One entry or fewer means only the initial pager is left, so back closes the activity
        // instead of emptying the container.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            SoundManager.negativeClick(getContext());
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
