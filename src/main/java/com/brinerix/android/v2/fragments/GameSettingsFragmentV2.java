/*
 * Shows two game settings, a player count and a timeout in hours, and lets the user change each
 * one from a bottom-sheet list. newInstance seeds the fields and the listener. initViews binds the
 * two buttons and labels, then calls applyData to render the current values. Each sheet item's id
 * is the value itself, so the click listeners store which straight into filling or timeout and
 * redraw that label. onStop hands the final pair to the listener, so picks are reported when the
 * fragment stops rather than one by one.
 */
package com.brinerix.android.v2.fragments;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;

public class GameSettingsFragmentV2 extends BaseAnimatedFragment implements View.OnClickListener {

    private View fillingButton;
    private View timeoutButton;

    private TextView byFilling;
    private TextView byTimeout;

    /**
     * Timeout in hours. The timeout sheet offers 1 to 24, and the value is rendered through the
     * in_N_hours plural.
     */
    private int timeout = 12;
    /**
     * Player count, where -1 means not indicated and renders the not_indicated string instead of a
     * plural.
     */
    private int filling = -1;
    private GameSettingListener settingListener;

    /**
     * Sets the fields directly on the new instance, with no argument bundle; the listener receives
     * the values later, in onStop.
     */
    public static GameSettingsFragmentV2 newInstance(GameSettingListener settingListener, int timeout, int filling) {
        GameSettingsFragmentV2 fragment = new GameSettingsFragmentV2();
        fragment.settingListener = settingListener;
        fragment.timeout = timeout;
        fragment.filling = filling;
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_game_settings_v2;
    }

    @Override
    protected void initViews(View view) {


        fillingButton = view.findViewById(R.id.fillingBtn);
        timeoutButton = view.findViewById(R.id.timeoutBtn);

        byFilling = (TextView) view.findViewById(R.id.by_filling_text);
        byTimeout = (TextView) view.findViewById(R.id.by_timeout_text);

        fillingButton.setOnClickListener(this);
        timeoutButton.setOnClickListener(this);

        // Runs after the lookups above, because applyData writes into byTimeout and byFilling.
        applyData();
    }

    protected void applyData() {
        // The quantity and the format argument are both timeout, so a value of 3 selects the
        // plural form for 3 and also prints the number 3.
        byTimeout.setText(getResources().getQuantityString(R.plurals.in_N_hours, timeout, timeout));

        // For -1 the plural lookup is skipped entirely and the not_indicated text is shown
        // instead.
        byFilling.setText(filling != -1 ? getContext().getResources()
                .getQuantityString(R.plurals.N_players, filling, filling) : getString(R.string.not_indicated));
    }

    @Override
    public String getTitle() {
        return getString(R.string.new_game);
    }

    @Override
    public void onClick(View v) {
        // A fresh builder is made on each click, so the title, listener and items never carry over
        // from one sheet to the other.
        BottomSheet.Builder builder = new BottomSheet.Builder(getBaseActivity());
        switch (v.getId()) {
            case R.id.fillingBtn: {
                SoundManager.positiveClick(getContext());
                builder.title(getString(R.string.select_number_of_participants))
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SoundManager.positiveClick(getContext());
                                // which is the id given to builder.sheet below, so it is the
                                // chosen player count itself, or -1 for not indicated.
                                filling = which;

                                byFilling.setText(filling != -1 ? getContext().getResources()
                                        .getQuantityString(R.plurals.N_players, filling, filling) : getString(R.string.not_indicated));
                            }
                        });

                // The ids double as the values: -1, 2, 6, 12 and 24 players.
                builder.sheet(-1, getString(R.string.not_indicated));
                builder.sheet(2, getContext().getResources().getQuantityString(R.plurals.N_players, 2, 2));
                builder.sheet(6, getContext().getResources().getQuantityString(R.plurals.N_players, 6, 6));
                builder.sheet(12, getContext().getResources().getQuantityString(R.plurals.N_players, 12, 12));
                builder.sheet(24, getContext().getResources().getQuantityString(R.plurals.N_players, 24, 24));
                builder.show();

                break;
            }
            case R.id.timeoutBtn: {
                SoundManager.positiveClick(getContext());
                builder.title(getString(R.string.select_timeout))
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SoundManager.positiveClick(getContext());
                                // which is the hour count i given to builder.sheet in the loop
                                // below.
                                timeout = which;

                                byTimeout.setText(getResources().getQuantityString(R.plurals.in_N_hours, timeout, timeout));

                            }
                        });
                // Adds one item per hour, from 1 to 24 inclusive.
                for (int i = 1; i < 25; i++) {
                    builder.sheet(i, getContext().getResources().getQuantityString(R.plurals.in_N_hours, i, i));
                }

                // The sheet is built and shown here, rather than through builder.show, so its
                // window can be resized afterwards.
                BottomSheet sheet = builder.build();

                sheet.show();

                // Limit the sheet to half the screen height, anchored at the bottom
                final WindowManager.LayoutParams params = sheet.getWindow().getAttributes();
                // The height is half the display height; for example, a 1920 px display gives a
                // 960 px sheet.
                params.height = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2;
                params.gravity = Gravity.BOTTOM;
                final TypedArray styledAttributes = getContext().obtainStyledAttributes(
                        new int[]{android.R.attr.layout_width});
                try {
                    // Reads layout_width from the current theme and falls back to MATCH_PARENT
                    // when the theme doesn't set it.
                    params.width = styledAttributes.getLayoutDimension(0, ViewGroup.LayoutParams.MATCH_PARENT);
                } finally {
                    // Recycled in finally, so the TypedArray is released even if the read throws.
                    styledAttributes.recycle();
                }

                // Writes the edited params back to the window; changing the object alone does not
                // update the window.
                sheet.getWindow().setAttributes(params);
                break;

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Reports the current pair whether or not the user changed anything; when there is no
        // listener, nothing is reported.
        if (settingListener != null) {
            settingListener.onChangeSettings(timeout, filling);
        }
    }

    /**
     * Package-private callback that receives the timeout in hours and the player count, where -1
     * means not indicated.
     */
    interface GameSettingListener {
        void onChangeSettings(int timeout, int filling);
    }
}
