package com.brinerix.android.v2.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * A TextWatcher with empty callbacks, so a subclass overrides only what it needs (usually
 * afterTextChanged). It keeps the view it watches.
 */
public class SimpleTextWatcher implements TextWatcher {

    protected final TextView textView;

    public SimpleTextWatcher(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
