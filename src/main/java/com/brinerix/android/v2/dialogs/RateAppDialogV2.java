/*
 * Asks the user for a star rating and, on confirm, passes it on to AfterRateDialogV2. The close
 * icon, the rate button and the rating bar share one onClick that branches on the view id. Only
 * the close path, or a confirm with a nonzero rating, dismisses the dialog.
 */
package com.brinerix.android.v2.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.brinerix.android.R;
import com.brinerix.android.dialogs.BaseFragmentDialog;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.v2.utils.views.ButtonCQ;

public class RateAppDialogV2 extends BaseFragmentDialog implements View.OnClickListener
{
    private RatingBar ratingBar;
    private ButtonCQ rateButton;
    private ImageView close;

    public static RateAppDialogV2 newInstance()
    {
        return new RateAppDialogV2();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(View view)
    {
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        rateButton = (ButtonCQ) view.findViewById(R.id.rate_button);
        close = (ImageView) view.findViewById(R.id.close);
        rateButton.setAllTextCaps(false);

        close.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        ratingBar.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_rate_app_v2;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.close:
                SoundManager.negativeClick(getContext());
                dismiss();
                break;
            // Tapping the bar only plays a sound; it neither closes the dialog nor submits the
            // rating.
            case R.id.ratingBar:
                SoundManager.positiveClick(getContext());
                break;
            case R.id.buttonViewCQ:
                SoundManager.positiveClick(getContext());
                // A rating of 0 means no star is chosen, so the click plays a sound and leaves the
                // dialog open.
                if (ratingBar.getRating() != 0)
                {
                    // The follow-up dialog is shown before dismiss, while this fragment still has
                    // its fragment manager, and it is tagged with its simple class name. A rating
                    // of 4.0, for example, is passed on as 4.0.
                    AfterRateDialogV2.newInstance(ratingBar.getRating()).show(getFragmentManager(), AfterRateDialogV2.class
                            .getSimpleName());
                    dismiss();
                }
                break;
        }
    }
}
