package com.brinerix.android.v2.dialogs;

import android.view.View;

import com.brinerix.android.R;

/**
 * Asks the user to confirm a password change. The button reports to the click listener, which
 * sends a confirmation code to the user's phone; the cross only closes.
 */
public class ChangePasswordDialogV2 extends InfoDialogV2
{
    @Override
    protected void initViews(View view)
    {
        // The texts are read by the info dialog when its views are built, so they are set first.
        setTitle(getString(R.string.change_password));
        setMessage(getString(R.string.change_password_dialog_message));
        setButtonText(getString(R.string.change_password_dialog_button));
        super.initViews(view);
    }
}
