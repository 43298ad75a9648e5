/*
 * Generic message dialog with a title, a message and one button; its texts and an extra click
 * handler are set through setters before the views are built. initViews copies the stored texts
 * into the views only once, so later setter calls do not reach a dialog already shown.
 * setCancelable is the exception, since it also updates the close icon. The button, the close icon
 * and a cancel each report onResult(null) to the inherited listener, so the three exits look the
 * same to it.
 */
package com.brinerix.android.v2.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.dialogs.BaseFragmentDialog;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.v2.utils.views.ButtonCQ;

public class InfoDialogV2 extends BaseFragmentDialog
{
    private TextView message;
    private TextView title;
    private ImageView close;
    private ButtonCQ button;

    private String messageText;
    private String buttonText;
    private String titleText;
    private View.OnClickListener clickListener;

    @Override
    protected void initViews(View view)
    {
        message = (TextView) view.findViewById(R.id.dialog_message);
        title = (TextView) view.findViewById(R.id.title);
        close = (ImageView) view.findViewById(R.id.close);
        // Reads the cancelable flag here because setCancelable may have run before the close icon
        // existed.
        this.close.setVisibility(isCancelable() ? View.VISIBLE : View.GONE);
        button = (ButtonCQ) view.findViewById(R.id.button);

        message.setText(messageText);
        title.setText(titleText);

        button.setModel(new ButtonCQ.ModelCQ(buttonText, true));
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismisses before notifying anyone. The base listener is told first, then the
                // extra click handler.
                dismiss();
                SoundManager.positiveClick(v);

                if (listener != null)
                    listener.onResult(null);

                if (clickListener != null)
                    clickListener.onClick(v);
            }
        });

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Unlike the button, the close icon notifies the listener before dismissing and
                // never calls clickListener.
                SoundManager.negativeClick(v);

                if (listener != null)
                    listener.onResult(null);
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_info_v2;
    }

    public void setMessage(String message)
    {
        this.messageText = message;
    }

    public void setButtonText(String buttonText)
    {
        this.buttonText = buttonText;
    }

    public void setTitle(String title)
    {
        this.titleText = title;
    }

    public void setClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public void setCancelable(boolean cancelable)
    {
        super.setCancelable(cancelable);
        // close is null until initViews runs; in that case the visibility is applied there from
        // isCancelable().
        if (close != null)
            close.setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        // A back press or outside tap also reports null, matching the two click paths.
        if (listener != null)
            listener.onResult(null);
    }
}
