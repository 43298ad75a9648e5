/*
 * Dialog with one text field that is prefilled from a private preferences file. The yes button
 * writes the edited text back under the same key and closes the dialog; the no button only closes
 * it.
 */
package com.brinerix.android.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.brinerix.android.R;

public class IdDialog extends BaseFragmentDialog {

    public static IdDialog newInstance() {
        return new IdDialog();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_id;
    }

    @Override
    protected void initViews(View view) {
        EditText id = (EditText) view.findViewById(R.id.id);
        // The file name and key are both "IdDialog"; the field starts empty when nothing has been
        // saved yet.
        id.setText(getContext().getSharedPreferences(IdDialog.class.getSimpleName(), Context.MODE_PRIVATE).getString(IdDialog.class
                .getSimpleName(), ""));

        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the value is stored before the dialog is
                // dismissed.
                getContext().getSharedPreferences(IdDialog.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                        .putString(IdDialog.class.getSimpleName(), id.getText().toString()).commit();
                dismiss();
            }
        });
    }
}
