/*
 * Shows a gift dialog whose only actions close it. The cross icon and the close button send their
 * clicks to one onClick, which picks the sound from the clicked view's id.
 */
package com.brinerix.android.v2.dialogs;

import android.view.View;
import android.widget.ImageView;

import com.brinerix.android.R;
import com.brinerix.android.dialogs.BaseFragmentDialog;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.v2.utils.views.ButtonCQ;

public class MenuGiftDialogV2 extends BaseFragmentDialog implements View.OnClickListener
{

    private ImageView crossIcon;
    private ButtonCQ closeBtn;

    @Override
    protected void initViews(View view)
    {
        crossIcon = ((ImageView) view.findViewById(R.id.close));
        closeBtn = ((ButtonCQ) view.findViewById(R.id.close_btn));
        crossIcon.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_menu_gift_v2;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // A view with the close id plays the negative sound and a view with the buttonViewCQ
            // id plays the positive one, and both dismiss. Any other id does nothing, and the
            // dialog stays open.
            case R.id.close:
                SoundManager.negativeClick(getContext());
                dismiss();
                break;
            case R.id.buttonViewCQ:
                SoundManager.positiveClick(getContext());
                dismiss();
                break;
        }
    }
}
