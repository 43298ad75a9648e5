package com.brinerix.android.v2.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.dialogs.BaseFragmentDialog;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.v2.utils.views.ButtonCQ;

/**
 * Thanks the user for a rating. A high rating offers the app's store page to rate it there, a low
 * one offers to write to support by mail.
 */
public class AfterRateDialogV2 extends BaseFragmentDialog implements View.OnClickListener
{
    /**
     * Ratings from this number of stars up count as high.
     */
    private static final float HIGH_RATING = 4f;

    private float rating;

    public static AfterRateDialogV2 newInstance(float rating)
    {
        AfterRateDialogV2 dialog = new AfterRateDialogV2();
        dialog.rating = rating;
        return dialog;
    }

    private boolean isHighRating()
    {
        return rating >= HIGH_RATING;
    }

    @Override
    protected void initViews(View view)
    {
        TextView message = (TextView) view.findViewById(R.id.dialog_message);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        ButtonCQ button = (ButtonCQ) view.findViewById(R.id.button);

        message.setText(isHighRating() ? R.string.after_rate_high_message : R.string.after_rate_low_message);
        button.setModel(new ButtonCQ.ModelCQ(getString(isHighRating() ? R.string.after_rate_store : R.string.after_rate_feedback), true));

        close.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_after_rate_v2;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.close)
        {
            SoundManager.negativeClick(v);
        }
        else
        {
            SoundManager.positiveClick(v);
            if (isHighRating())
                openStorePage();
            else
                openFeedback();
        }
        dismiss();
    }

    private void openStorePage()
    {
        String appPackageName = getContext().getPackageName();
        try
        {
            // The market: scheme needs a store app; without one the web page of the same package
            // opens.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }
        catch (ActivityNotFoundException e)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void openFeedback()
    {
        // The same support address and subject as the profile's feedback button.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto: support@quizapp.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "QUIZAPP. Feedback.");
        startActivity(Intent.createChooser(emailIntent, "QUIZAPP. Feedback."));
    }
}
