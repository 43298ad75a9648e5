/*
 * Toggle row of an icon and a label, inflated from history_selectable_button. Its selected state
 * shows as text color: black when selected and white otherwise. setImage, setText and setSelected
 * use the children found in onFinishInflate.
 */
package com.brinerix.android.v2.utils.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerix.android.R;

public class HistorySelectableButton extends LinearLayout {

    private ImageView image;
    private TextView text;

    public HistorySelectableButton(Context context) {
        super(context);
        initView();
    }

    public HistorySelectableButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HistorySelectableButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.history_selectable_button, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (ImageView) findViewById(R.id.icon_selectable_button);
        text = (TextView) findViewById(R.id.text_selectable_button);
    }

    @Override
    public void setSelected(boolean selected) {
        // The superclass call updates the selected state before the label color is set to match.
        super.setSelected(selected);
        text.setTextColor(selected ? Color.BLACK : Color.WHITE);
    }

    public void setImage(int resImage) {
        image.setImageResource(resImage);
    }

    public void setText(String text) {
        this.text.setText(text);
    }
}
