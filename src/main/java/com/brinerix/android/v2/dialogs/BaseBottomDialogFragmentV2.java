package com.brinerix.android.v2.dialogs;

import android.content.Context;
import android.view.View;

import com.brinerix.android.v2.utils.views.ButtonCQ;

/**
 * A fragment shown in the sliding bottom panel of a BaseBottomDialogActivityV2. The activity
 * hands the panel the fragment's scrollable view, takes the model of its main button from it and
 * calls startRoom when that button is pressed.
 */
public interface BaseBottomDialogFragmentV2
{
    /**
     * The view the panel lets scroll inside it; null when there is none.
     */
    View getScrollableView();

    ButtonCQ.ModelCQ getDialogButtonModel(Context context);

    void startRoom();
}
