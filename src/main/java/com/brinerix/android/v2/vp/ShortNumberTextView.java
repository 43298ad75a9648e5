/*
 * Text view that can shorten integer text to thousands or millions with a K or M suffix.
 * Shortening is on by default, can be set by the shortNumbersIsEnabled XML attribute, and can be
 * changed later through the setter, which takes effect on the next setText(String).
 */
package com.brinerix.android.v2.vp;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brinerix.android.R;

public class ShortNumberTextView extends TextView {
    private boolean shortNumbersIsEnabled = true;

    /**
     * This constructor reads no attributes, so shortening stays enabled.
     */
    public ShortNumberTextView(Context context) {
        super(context);
    }

    public ShortNumberTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ShortNumberTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public void initAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ShortNumberTextView, 0, 0);
        shortNumbersIsEnabled = attributes.getBoolean(R.styleable.ShortNumberTextView_shortNumbersIsEnabled, shortNumbersIsEnabled);
        // The typed array must be recycled once the value has been read.
        attributes.recycle();
    }

    /**
     * This overloads TextView's setText(CharSequence) rather than overriding it, so only calls
     * with a String argument are shortened.
     */
    public void setText(String text) {
        if (shortNumbersIsEnabled) {
            super.setText(createShortNumber(text));
        } else {
            super.setText(text);
        }
    }

    private String createShortNumber(String text) {
        int number = 0;
        try {
            // Text that does not parse as an int has its stack trace printed and is shown
            // unchanged.
            number = Integer.valueOf(text);
        } catch (Exception ex) {
            ex.printStackTrace();
            return text;
        }

        String suffix = "";
        // Integer division truncates: 1500 gives "1K", 999 stays "999", and 1234567 becomes 1234,
        // then 1 with suffix M, giving "1M".
        if (number >= 1000) {
            number = number / 1000;
            suffix = "K";
        }
        if (number >= 1000) {
            number = number / 1000;
            suffix = "M";
        }
        return String.valueOf(number) + suffix;
    }

    public void setShortNumbersIsEnabled(boolean shortNumbersIsEnabled) {
        this.shortNumbersIsEnabled = shortNumbersIsEnabled;
    }
}
