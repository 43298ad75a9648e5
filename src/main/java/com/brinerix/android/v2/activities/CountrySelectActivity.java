/*
 * A country picker. A RecyclerView lists countries through CountryAdapterV2, and a search field
 * re-filters the adapter on every text change. A search menu item toggles the search row with a
 * transition. Tapping a country returns it to the caller as a RESULT_OK extra under COUNTRY and
 * closes the activity, which itself serves as the adapter's click listener.
 */
package com.brinerix.android.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.transition.TransitionManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.activities.BaseActivity;
import com.brinerix.android.adapters.RVClickListener;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.utils.Utils;
import com.brinerix.android.v2.adapters.CountryAdapterV2;
import com.brinerix.android.v2.utils.Country;
import com.brinerix.android.v2.utils.SimpleTextWatcher;

public class CountrySelectActivity extends BaseActivity implements RVClickListener<Country> {

    private CountryAdapterV2 adapter;
    private Menu menu;
    private View searchView;
    private TextInputEditText searchEditText;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Key of the result-intent extra that holds the chosen Country.
     */
    public static final String COUNTRY = "COUNTRY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        initToolbar(true);
        setTitle("Укажите страну");
        initViews();
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager = new LinearLayoutManager(this));
        // Passing the activity as the listener routes row taps to onCellClick.
        recyclerView.setAdapter(adapter = new CountryAdapterV2(this));
        searchView = findViewById(R.id.searchView);
        searchEditText = (TextInputEditText) findViewById(R.id.search);
        searchEditText.addTextChangedListener(new SimpleTextWatcher(searchEditText){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Every edit reruns the adapter's filter with the full current text, including an
                // empty text after clearing. Android's Filter publishes its results
                // asynchronously, so the list updates shortly after typing.
                adapter.getFilter().filter(s);
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as the keyboard's search or done key, only hides the
                // keyboard. Returning true consumes it so the default action does not run.
                Utils.hideKeyboard(CountrySelectActivity.this);
                return true;
            }
        });
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.positiveClick(getContext());
            }
        });
    }

    @Override
    public void onCellClick(Country item) {
        SoundManager.positiveClick(this);
        // The selected Country travels back in a fresh result intent, and finish ends the picker
        // right after the result is set.
        setResult(Activity.RESULT_OK, new Intent().putExtra(COUNTRY, item));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        this.menu = menu;
        menuInflater.inflate(R.menu.country_search_menu_v2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                SoundManager.positiveClick(this);
                // The list's scrolling is stopped so it is not still moving while the root view's
                // layout change animates.
                recyclerView.stopScroll();
                recyclerView.stopNestedScroll();
                TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.activity_root_view));
                if (searchView.getVisibility() == View.VISIBLE) {
                    searchView.setVisibility(View.GONE);
                    // Closing search clears the query, and the text watcher then runs the filter
                    // with it, so reopening search shows an empty query over the whole list.
                    searchEditText.setText("");
                } else {
                    searchView.setVisibility(View.VISIBLE);
                }
                break;
        }
        // The superclass result is returned even after handling search, so this method does not
        // report the item as consumed itself.
        return super.onOptionsItemSelected(item);
    }

}
