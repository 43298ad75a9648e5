/*
 * Lets the user set up and create a game room: a coin or real-currency stake chosen by tab, a
 * stake amount typed in or stepped with plus and minus buttons, a room size of 2, 6, 12 or 24, and
 * public-visibility settings handed back from GameSettingsFragmentV2. The choices live in fields
 * that updateRate renders into the rate field and the play button. On a click from the view with
 * id buttonViewCQ, the stake is checked against the stored balance. It then either opens a top-up
 * prompt built from the in-app list or posts a create-room request, whose JSON reply starts a
 * GameManager. When that room finishes or closes, the room details are fetched and a share dialog
 * is shown.
 */
package com.brinerix.android.v2.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.dialogs.BaseFragmentDialog;
import com.brinerix.android.manager.GameManager;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.Balance;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.rest.models.requests.CreateRoomRequest;
import com.brinerix.android.rest.models.response.FinishResponse;
import com.brinerix.android.rest.models.response.InAppsResponse;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.dialogs.BuyPointsDialogV2;
import com.brinerix.android.v2.dialogs.InfoDialogV2;
import com.brinerix.android.v2.dialogs.SelfRoomShareDialogV2;
import com.brinerix.android.v2.utils.SimpleTextWatcher;
import com.brinerix.android.v2.utils.views.ButtonCQ;

import java.text.DecimalFormat;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class CreateRoomFragmentV2 extends BaseAnimatedFragment implements View.OnClickListener, GameManager.GameProcessListener, GameSettingsFragmentV2.GameSettingListener
{
    /**
     * Real-currency stake, stepped by 0.1 and shown with at most two decimals by getRate.
     */
    private float currentRealRate = 0;
    /**
     * Coin stake; coins are whole numbers, and the minus button never takes it below 1.
     */
    private int currentCoinRate = 0;
    private TextView room6;
    private TextView room2;
    private TextView room12;
    private TextView room24;
    /**
     * True whenever the selected tab's custom view is not the coins view; every rate read and
     * write picks its field by this flag.
     */
    boolean isReal = false;
    /**
     * Must match the selected room-size button; the default of 24 agrees with room24 being
     * selected in applyData.
     */
    private int capacity = 24;
    /**
     * Sent unchanged in every create request; nothing in this class changes it.
     */
    private int duration = 24;
    private TabLayout tabLayout;
    /**
     * Player count at which the room becomes public, or null for no such threshold;
     * GameSettingsFragmentV2 exchanges it as -1.
     */
    private Integer publicInCapacity = null;
    /**
     * Hours until the room becomes public, used as the plural count in the timeout text.
     */
    private int publicTimeIn = 12;
    private TextView timeout;
    private EditText rate;
    private Button plusRate;
    private Button minusRate;
    private SimpleTextWatcher simpleTextWatcher;
    private GameManager gameManager;
    private ButtonCQ playBtn;
    private View coinsView;
    private View realView;
    boolean adsEnabled = false;
    /**
     * Short deep link from the create reply, later handed to the share dialog.
     */
    private String deepLink;
    private DeepLinkListener deepLinkListener;
    private Button settings;
    /**
     * Inflated once and reused, so widgets and typed text survive when the view is recreated.
     */
    private View mainView;

    /**
     * Both values are stored in fields: the listener receives the short deep link of each created
     * room, and the flag is passed on to the top-up dialog.
     */
    public static CreateRoomFragmentV2 newInstance(DeepLinkListener deepLinkListener, boolean adsEnabled)
    {
        final CreateRoomFragmentV2 fragment = new CreateRoomFragmentV2();
        fragment.deepLinkListener = deepLinkListener;
        fragment.adsEnabled = adsEnabled;
        return fragment;
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.fragment_create_game_v2;
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflates only on the first call; after returning from the back stack, the same view and
        // its state are handed back.
        if (mainView == null)
        {
            mainView = super.onCreateView(inflater, container, savedInstanceState);
        }
        return mainView;
    }

    @Override
    public void onDestroyView()
    {
        // The cached view must leave its old parent before the next onCreateView returns it,
        // because Android refuses to add a view that already has a parent.
        super.onDestroyView();
        ((ViewGroup)mainView.getParent()).removeView(mainView);
    }

    /**
     * Order matters: applyData needs rate, playBtn and timeout, so it runs after they are found.
     * The tab listener is registered before the tabs are added, so that adding the first (coins)
     * tab selects it and runs the coin-mode setup.
     */
    @Override
    protected void initViews(View view)
    {
        playBtn = view.findViewById(R.id.playBtn);
        playBtn.setOnClickListener(this);


        rate = view.findViewById(R.id.rate_count);
        // The watcher passes itself on, so checkInputText can detach it while rewriting the text.
        simpleTextWatcher = new SimpleTextWatcher(rate)
        {
            @Override
            public void afterTextChanged(final Editable s)
            {
                super.afterTextChanged(s);
                checkInputText(s, this);
            }
        };
        rate.addTextChangedListener(simpleTextWatcher);


        room2 = view.findViewById(R.id.room_size_2);
        room6 = view.findViewById(R.id.room_size_6);
        room12 = view.findViewById(R.id.room_size_12);
        room24 = view.findViewById(R.id.room_size_24);
        timeout = view.findViewById(R.id.timeout);
        minusRate = view.findViewById(R.id.minus_btn);
        plusRate = view.findViewById(R.id.plus_btn);
        settings = view.findViewById(R.id.settings_btn);
        room2.setOnClickListener(this);
        room6.setOnClickListener(this);
        room12.setOnClickListener(this);
        room24.setOnClickListener(this);
        minusRate.setOnClickListener(this);
        plusRate.setOnClickListener(this);
        settings.setOnClickListener(this);
        applyData();

        tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                if (tab.getCustomView() != null)
                {
                    select(tab.getCustomView());
                    // Any tab other than the coins view switches to real-currency mode.
                    isReal = tab.getCustomView().getId() != R.id.coins;
                    tabLayout.setSelectedTabIndicatorColor(tabLayout.getContext().getResources().getColor(isReal ? R.color.colorAccent :
                            R.color.tabIndicationColor));
                    SoundManager.positiveClick(tab.getCustomView().getContext());
                    // Decimal input is allowed only for real stakes; coin stakes stay
                    // integer-only.
                    rate.setRawInputType(isReal ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
                    // Rewrites the field with the stake of the newly chosen mode.
                    updateRate(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                if (tab.getCustomView() != null)
                {
                    unSelect(tab.getCustomView());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
        tabLayout.addTab(tabLayout.newTab().setCustomView(coinsView = View.inflate(tabLayout.getContext(), R.layout.item_navagation_panel_coins, null)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(realView = View.inflate(tabLayout.getContext(), R.layout.item_navagation_panel_real, null)));
        tabLayout.setSelectedTabIndicatorColor(tabLayout.getContext().getResources().getColor(R.color.tabIndicationColor));
        applyDataTabs();
    }

    /**
     * Parses the typed text into the stake of the active mode. For a real stake "1.234", the dot
     * is at index 1 and 5 - 1 = 4 > 3, so the last character is deleted, giving "1.23". For a coin
     * stake, "12.5" loses its dot and becomes 125. Deleting from the Editable fires this watcher
     * again on the shortened text.
     */
    private void checkInputText(final Editable s, final SimpleTextWatcher simpleTextWatcher)
    {
        boolean isEmpty = false;
        // Empty text counts as a stake of 0, and the field is rewritten to show it.
        if (TextUtils.isEmpty(s))
        {
            if (isReal)
            {
                currentRealRate = 0;
            } else
            {
                currentCoinRate = 0;
            }
            isEmpty = true;
        } else
        {
            try
            {
                final String str = s.toString();
                final int indexOfDot = str.indexOf('.');
                if (isReal)
                {
                    currentRealRate = Float.parseFloat(s.toString());
                    // keep at most two digits after the dot
                    if (indexOfDot >= 0 && str.length() - indexOfDot > 3)
                    {
                        s.delete(s.length() - 1, s.length());
                    }
                } else
                {
                    // coin rates are whole numbers
                    if (indexOfDot >= 0)
                    {
                        s.delete(indexOfDot, indexOfDot + 1);
                    }
                    currentCoinRate = Integer.valueOf(s.toString());
                }

            } catch (final Exception e)
            {
                e.printStackTrace();
                if (isReal)
                {
                    currentRealRate = 0;
                } else
                {
                    currentCoinRate = 0;
                }
                return;
            }
        }
        // The watcher is detached so that updateRate's setText does not call back into this
        // method. The field is rewritten only when it was empty; otherwise only the button
        // changes, which keeps the user's typing intact.
        rate.removeTextChangedListener(simpleTextWatcher);
        updateRate(isEmpty);
        rate.addTextChangedListener(simpleTextWatcher);
    }

    /**
     * Shows the stored coin and real balances on the counters of the two tabs.
     */
    public void applyDataTabs()
    {
        final UserData userData = UserStorage.getInstance().getUserData();
        final ViewHolder coinsViewHolder = getVH(coinsView);
        coinsViewHolder.counter.setText(String.valueOf(userData.getBalance().getCoins()));

        final ViewHolder realViewHolder = getVH(realView);
        realViewHolder.counter.setText(String.valueOf(userData.getBalance().getReal()));
    }

    private void select(final View customView)
    {
        final ViewHolder vh = getVH(customView);
        vh.title.setTextColor(Color.BLACK);
        vh.counter.setTextColor(Color.BLACK);
    }

    private void unSelect(final View customView)
    {
        final ViewHolder vh = getVH(customView);
        vh.title.setTextColor(getResources().getColor(R.color.textColorGrey_v2));
        vh.counter.setTextColor(getResources().getColor(R.color.textColorGrey_v2));
    }

    /**
     * Keeps each tab view's holder in its tag, so findViewById runs once per tab view.
     */
    private ViewHolder getVH(final View customView)
    {
        ViewHolder vh = (ViewHolder)customView.getTag();
        if (vh == null)
        {
            vh = new ViewHolder(customView);
            customView.setTag(vh);
        }
        return vh;
    }

    /**
     * A filling of -1 means no player threshold and is stored as null.
     */
    @Override
    public void onChangeSettings(final int timeout, final int filling)
    {
        publicInCapacity = filling == -1 ?
                null : filling;
        publicTimeIn = timeout;

        // A failure while building the text is only logged; the new settings are already stored
        // either way.
        try
        {
            this.timeout.setText((getResources().getQuantityString(R.plurals.your_room_will_be_public_in_N_hours, publicTimeIn,
                    publicTimeIn)
                    + (publicInCapacity != null ? (" " + getResources().getQuantityString(R.plurals.or_fulling_N_players, publicInCapacity,
                    publicInCapacity)) : "")));
        } catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.new_game);
    }

    /**
     * Initial render: the stake of the current mode, the visibility text, and the 24-player button
     * to match capacity's default.
     */
    public void applyData()
    {
        updateRate(true);
        timeout.setText((getResources().getQuantityString(R.plurals.your_room_will_be_public_in_N_hours, publicTimeIn, publicTimeIn)
                + (publicInCapacity != null ? (" " + getResources().getQuantityString(R.plurals.or_fulling_N_players, publicInCapacity
                , publicInCapacity)) : "")));
        room24.setSelected(true);
    }

    /**
     * Room-size buttons act as a single choice; each size click clears all four before selecting
     * one.
     */
    private void clearRoomSize()
    {
        room2.setSelected(false);
        room6.setSelected(false);
        room12.setSelected(false);
        room24.setSelected(false);
    }

    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
            case R.id.buttonViewCQ:
            {
                SoundManager.playButtonSound(getContext());
                createNewRoom();
                break;
            }
            case R.id.settings_btn:
            {
                SoundManager.positiveClick(getContext());
                // A null threshold is sent as -1, the reverse of onChangeSettings.
                replaceFragment(GameSettingsFragmentV2.newInstance(this, publicTimeIn, publicInCapacity == null ? -1 :
                        publicInCapacity), true);
                break;
            }
            case R.id.minus_btn:
            {
                SoundManager.positiveClick(getContext());
                if (isReal)
                {
                    // The real stake drops only while above 0.1, so it does not go to zero or
                    // below by stepping. Float steps carry rounding error, which getRate hides by
                    // showing two decimals.
                    if (currentRealRate > 0.1f)
                    {
                        currentRealRate -= 0.1f;
                    }
                } else
                {
                    if (currentCoinRate > 1)
                    {
                        currentCoinRate--;
                    }
                }
                updateRate(true);
                break;
            }
            case R.id.plus_btn:
            {
                SoundManager.positiveClick(getContext());
                if (isReal)
                {
                    currentRealRate += 0.1f;
                } else
                {
                    currentCoinRate++;
                }
                updateRate(true);
                break;
            }
            case R.id.room_size_2:
            {
                SoundManager.positiveClick(getContext());
                clearRoomSize();
                room2.setSelected(true);
                capacity = 2;
                break;
            }
            case R.id.room_size_6:
            {
                SoundManager.positiveClick(getContext());
                clearRoomSize();
                room6.setSelected(true);
                capacity = 6;
                break;
            }
            case R.id.room_size_12:
            {
                SoundManager.positiveClick(getContext());
                clearRoomSize();
                room12.setSelected(true);
                capacity = 12;
                break;
            }
            case R.id.room_size_24:
            {
                SoundManager.positiveClick(getContext());
                clearRoomSize();
                room24.setSelected(true);
                capacity = 24;
                break;
            }
        }
    }

    /**
     * A zero stake in the active mode makes the click do nothing.
     */
    private void createNewRoom()
    {
        if (isReal && currentRealRate == 0)
        {
            return;
        }
        if (!isReal && currentCoinRate == 0)
        {
            return;
        }
        final Balance balance = UserStorage.getInstance().getUserData().getBalance();
        // Only the balance matching the active mode is compared. For example, a stake of 5 coins
        // against a coin balance of 3 opens the top-up prompt.
        if (isReal && currentRealRate > Float.valueOf(balance.getReal()) || !isReal && currentCoinRate > Float.valueOf(balance.getCoins()))
        {
            final InfoDialogV2 dialog = new InfoDialogV2();
            dialog.setTitle("");
            dialog.setMessage(getString(R.string.have_not_enough_coins));
            dialog.setButtonText(getString(R.string.top_up));
            dialog.setClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The prompt's button leads on to the purchase dialog.
                    showNotEnoughCoinsDialog();
                }
            });
            dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());

        } else
        {
            // The conditional has type float, so a coin stake of 5 is sent as 5.0f.
            // publicInCapacity may be null here.
            enqueue(getClient().createRoom(new CreateRoomRequest(capacity, isReal ? currentRealRate : currentCoinRate, duration, isReal ?
                    "real" : "coin", publicInCapacity, publicTimeIn)), new RestFactory.CallbackResponse<ResponseBody>()
            {
                @Override
                public void result(ResponseBody data)
                {
                    cancelProgressDialog();
                    startRoom(data);
                }

                @Override
                public void showProgressDialogCallback()
                {
                    super.showProgressDialogCallback();
                }
            });
        }
    }

    /**
     * Loads the in-app offers first, then shows the coin or real offers to match the tab active
     * when the reply arrives.
     */
    private void showNotEnoughCoinsDialog()
    {
        final BuyPointsDialogV2 dialog = new BuyPointsDialogV2();
        enqueue(getClient().getInApps(), new RestFactory.CallbackResponse<InAppsResponse>()
        {
            @Override
            public void result(InAppsResponse data)
            {
                cancelDialog();
                if(!isReal)
                    dialog.setInAppsList(data.getCoinsList(), data.getInvite(), data.getAdvertising(), adsEnabled, false);
                else
                    dialog.setInAppsList(data.getRealList(), data.getInvite(), data.getAdvertising(), adsEnabled, true);
                dialog.show(getFragmentManager(), BuyPointsDialogV2.class.getSimpleName());
            }
        });
    }

    /**
     * The body is read once into a string. A reply counts as success only when its status is "ok"
     * (any case), and it must then carry id and ShortDeeplink. Any other status does nothing, and
     * parsing errors are only logged.
     */
    private void startRoom(ResponseBody data)
    {
        try
        {
            final String json = data.string();
            final JSONObject jsonObject = new JSONObject(json);
            final String status = jsonObject.getString("status");
            if ("ok".equalsIgnoreCase(status))
            {
                long roomId = jsonObject.getInt("id");
                // Stored for the share dialog shown when this room ends.
                deepLink = jsonObject.getString("ShortDeeplink");

                if (deepLinkListener != null)
                {
                    deepLinkListener.onGetDeepLink(deepLink);
                }
                gameManager = new GameManager(getBaseActivity(), roomId, this, this);
                // The whole reply is passed on, so GameManager can read whatever room data it
                // needs from it.
                gameManager.prepareDataForGames(jsonObject);
            }
        } catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onRoomJoined(final Room room)
    {

    }

    /**
     * Null finish data is handled like a closed room: the dialog is shown with no time.
     */
    @Override
    public void onRoomFinished(final FinishResponse data)
    {
        if (data != null)
        {
            showFinishResultInfoDialog(gameManager.getRoomId(), data.getTime());
        } else
        {
            onRoomClosed();
        }
    }

    @Override
    public void onRoomClosed()
    {
        // Uses the room id held by the GameManager that startRoom created.
        showFinishResultInfoDialog(gameManager.getRoomId(), null);
    }

    /**
     * Fetches the room by id and shows the share dialog with its finish time (null when closed)
     * and the deep link saved from the create reply.
     */
    private void showFinishResultInfoDialog(final long roomId, final Float time)
    {
        RestFactory.enqueue(RestFactory.getInstance().getClient().getRoomDetails(roomId), new RestFactory.CallbackResponse<Room>()
        {
            @Override
            public void result(final Room data)
            {
                cancelProgressDialog();
                showBottomDialog(SelfRoomShareDialogV2.newInstance(data, new BaseFragmentDialog.ResultListener()
                {
                    @Override
                    public void onResult(final Object result)
                    {

                    }
                }, time, deepLink));
            }
        }, getActivity());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the GameManager created in startRoom.
        gameManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pass false while the user is typing, so their text is not replaced. The button is always
     * refreshed with the stake and the icon for its currency.
     */
    public void updateRate(final boolean updateEditText)
    {
        if (updateEditText)
        {
            rate.setText(getRate());
        }
        playBtn.setModel(new ButtonCQ.ModelCQ(getString(R.string.play), getRate(), isReal ? R.drawable.icon_real_border_v2 : R.drawable
                .icon_coins_border_v2, true));
    }

    @Override
    protected boolean isAnimatedForFirstInsert()
    {
        return false;
    }


    /**
     * The pattern "##.##" gives up to two decimals and drops trailing zeros, so 1.5f shows as
     * "1.5" and 0.3f as ".3". Commas are turned into dots so that text written in a comma-decimal
     * locale can be parsed again by Float.parseFloat in checkInputText.
     */
    public String getRate()
    {
        if (isReal)
        {
            DecimalFormat decimalFormat = new DecimalFormat("##.##");
            return decimalFormat.format(currentRealRate).replace(',', '.');
        } else
        {
            return String.valueOf(currentCoinRate).replace(',', '.');
        }
    }

    /**
     * Receives the ShortDeeplink of each room created here.
     */
    public interface DeepLinkListener
    {
        void onGetDeepLink(String deepLink);
    }

    /**
     * Holds the icon, title and counter views of one tab's custom view.
     */
    public class ViewHolder
    {
        ImageView icon;
        TextView title;
        TextView counter;

        public ViewHolder(final View view)
        {
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            counter = view.findViewById(R.id.counter);
        }
    }
}
