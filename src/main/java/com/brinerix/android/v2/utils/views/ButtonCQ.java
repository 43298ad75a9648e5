/*
 * Compound button view: an inner clickable LinearLayout over a base background view, with an icon
 * and two lines of text inflated from button_cq. XML attributes are read into a ModelCQ and two
 * drawables during construction. onFinishInflate then finds the child views, applies those
 * drawables and applies the model. Later setModel calls reapply the texts, icon, backgrounds and
 * visibility. Clicks on the inner layout are forwarded to the listener passed to
 * setOnClickListener.
 */
package com.brinerix.android.v2.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinerix.android.R;

public class ButtonCQ extends RelativeLayout implements View.OnClickListener {

    private OnClickListener listener;
    private Drawable backgroundDrawable;
    private Drawable buttonDrawable;
    private View baseDrawable;
    private LinearLayout button;
    private ModelCQ model;
    private TextView firstText;
    private TextView secondText;
    private ImageView icon;

    /**
     * Reads no attributes and inflates no layout, so the child fields stay unset and setModel
     * returns early on the null icon.
     */
    public ButtonCQ(Context context) {
        super(context);
    }

    public ButtonCQ(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context, attrs);
    }

    public ButtonCQ(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context, attrs);
    }

    /**
     * An icon of -1 means none.
     */
    private void initializeViews(Context context, AttributeSet attrs) {
        // Drawables or strings missing from the XML come back null here.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ButtonCQ, 0, 0);
        backgroundDrawable = a.getDrawable(R.styleable.ButtonCQ_backgroundDrawable);
        buttonDrawable = a.getDrawable(R.styleable.ButtonCQ_buttonDrawable);
        String firstText = a.getString(R.styleable.ButtonCQ_firstText);
        String secondText = a.getString(R.styleable.ButtonCQ_secondText);
        int icon = a.getResourceId(R.styleable.ButtonCQ_srcIcon, -1);
        // The attribute model is always visible; it is applied in onFinishInflate, once the child
        // views can be found.
        model = new ModelCQ(firstText, secondText, icon, true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_cq, this);
        // Recycled only after every attribute has been read, because a TypedArray must not be used
        // after recycle.
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        button = (LinearLayout) findViewById(R.id.buttonViewCQ);
        baseDrawable = findViewById(R.id.baseDrawableCQ);
        firstText = (TextView) findViewById(R.id.firstText);
        secondText = (TextView) findViewById(R.id.secondText);
        icon = (ImageView) findViewById(R.id.icon);
        // A null drawable leaves the background that the layout defines.
        if (backgroundDrawable != null) {
            baseDrawable.setBackground(backgroundDrawable);
        }
        if (buttonDrawable != null) {
            button.setBackground(buttonDrawable);
        }
        // Only the inner layout receives touches for clicking, and onClick relays them.
        button.setOnClickListener(this);
        if (model != null)
            applyDataByModel();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public void setBaseDrawable(View baseDrawable) {
        this.baseDrawable = baseDrawable;
    }

    public void setButtonDrawable(Drawable buttonDrawable) {
        this.buttonDrawable = buttonDrawable;
    }

    public void setModel(ModelCQ model) {
        this.model = model;
        applyDataByModel();
    }

    private void applyDataByModel() {
        if (model == null) return;
        if (icon == null) return;
        // An icon of -1 leaves the icon view as the layout defines it.
        if (model.resIcon != -1) {
            icon.setImageResource(model.resIcon);
            icon.setVisibility(VISIBLE);
        }
        // The yellow clickable background is paired with the yellow base, and any other custom
        // resource gets the green base; -1 gives the green base with the green clickable
        // background.
        if (model.resBackground != -1) {
            if (model.resBackground == R.drawable.btn_yellow_clickable_v2) {
                baseDrawable.setBackgroundResource(R.drawable.btn_yellow_bg_v2);
            } else {
                baseDrawable.setBackgroundResource(R.drawable.btn_green_bg);
            }
            button.setBackgroundResource(model.resBackground);
        } else {
            baseDrawable.setBackgroundResource(R.drawable.btn_green_bg);
            button.setBackgroundResource(R.drawable.btn_green_clickable);
        }
        firstText.setText(model.firstStr);
        secondText.setText(model.secondStr);
        // show false makes the view GONE, so it takes no space in its parent.
        setVisibility(model.show ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the first line of text is changed.
     */
    public void setAllTextCaps(boolean caps) {
        firstText.setAllCaps(caps);
    }

    public void setFirstText(String firstText) {
        this.firstText.setText(firstText);
    }


    /**
     * Constructors without resIcon or resBackground leave them at -1, meaning none. Constructors
     * without isShow leave show false, so ModelCQ("Play") hides the button when applied.
     */
    public static class ModelCQ {
        private String firstStr;
        private String secondStr;
        private int resIcon = -1;
        private boolean show;
        private int resBackground = -1;

        public ModelCQ(String first, String second, int resIcon, boolean isShow) {
            this.firstStr = first;
            this.secondStr = second;
            this.resIcon = resIcon;
            this.show = isShow;
        }

        public ModelCQ(String first, boolean isShow) {
            this.firstStr = first;
            this.show = isShow;
        }

        public ModelCQ(boolean isShow) {
            show = isShow;
        }

        public ModelCQ(String first, String second, int resIcon, int resBackground, boolean isShow) {
            this.firstStr = first;
            this.secondStr = second;
            this.resIcon = resIcon;
            this.show = isShow;
            this.resBackground = resBackground;
        }

        public ModelCQ(String firstStr) {
            this.firstStr = firstStr;
        }

        public ModelCQ(int background, boolean isShow) {
            show = isShow;
            resBackground = background;
        }
    }
}
