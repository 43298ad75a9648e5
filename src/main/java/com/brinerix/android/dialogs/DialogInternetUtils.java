package com.brinerix.android.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.brinerix.android.R;

/**
 * Dialogs about the connection.
 */
public class DialogInternetUtils {

    /**
     * Shows a message with two buttons that both report to the listener: the positive one
     * ("try again", BUTTON_POSITIVE) and the negative one ("close", BUTTON_NEGATIVE).
     */
    public static void showOkDialog(Context context, String title, String message, boolean cancelable,
                                    DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.try_again, listener)
                .setNegativeButton(R.string.close, listener)
                .show();
    }
}
