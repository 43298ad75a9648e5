/*
 * Fills the user bar with avatar, name, rating and ticket status, and runs a minute-by-minute
 * countdown for the first ticket of the selected currency. checkTicket works out the remaining
 * time from the ticket's end time and then either hides the ticket row or starts a Timer. The
 * timer's task runs on a background thread, so every view change it causes is posted through a
 * Handler on the main looper. The selected currency arrives from the tabs through
 * onCurrencySelected, which runs checkTicket again.
 */
package com.brinerix.android.v2.vp;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class VPUserDataBarV2 implements UserStorage.UserDataListener, VPTabsV2.CurrencyListener {
    private final View mainView;
    private final VPTabsV2 vpTabsV2;
    private final View.OnClickListener onClickListener;
    private ImageView avatar;
    private ShortNumberTextView ratingCount;
    private ImageView ticketIcon;
    private TextView ticketsTimer;
    private TextView immortalTicketsCount;
    private View ticketLayout;
    private View immortalTicketLayout;
    private ImageView settings;
    private Timer timer;
    /**
     * Remaining ticket time in milliseconds; startTimer sets it and the timer task reduces it.
     */
    private long timeLeft;
    private UpdateTimerTask task;
    private TextView userName;
    private Handler uiHandler;
    /**
     * Starts on coins, matching the tabs' first selection of index 0.
     */
    private boolean isCoin = true;

    public VPUserDataBarV2(View rootView, final VPTabsV2 vpTabsV2, View.OnClickListener onClickListener, Context context) {
        this.mainView = rootView;
        this.vpTabsV2 = vpTabsV2;
        this.vpTabsV2.addCurrencyListener(this);
        this.onClickListener = onClickListener;
        // Binding the handler to the main looper lets the background timer thread hand view
        // updates over to the UI thread.
        uiHandler = new Handler(context.getMainLooper());
        initViews();
        applyDataForUser();
    }

    public void applyDataForUser() {
        UserData userData = UserStorage.getInstance().getUserData();
        ImageLoader.getInstance().displayImage(userData.getAvatar(), avatar);
        ratingCount.setText(String.valueOf(userData.getCurrentRating()));
        userName.setText(userData.getName());
        // Ticket state is checked again on every user data update, which may restart the countdown
        // from fresh data.
        checkTicket();
    }

    private void initViews() {
        avatar = (ImageView) mainView.findViewById(R.id.avatar);
        settings = (ImageView) mainView.findViewById(R.id.settings);
        ticketIcon = (ImageView) mainView.findViewById(R.id.ticket_icon);
        userName = (TextView) mainView.findViewById(R.id.userName);
        ratingCount = (ShortNumberTextView) mainView.findViewById(R.id.ratingCount);
        ticketsTimer = (TextView) mainView.findViewById(R.id.ticketsCount);
        immortalTicketsCount = (TextView) mainView.findViewById(R.id.immortalTicketsCount);
        ticketLayout = mainView.findViewById(R.id.ticket_layout);
        // Both ticket rows start hidden until checkTicket finds tickets.
        ticketLayout.setVisibility(View.GONE);
        immortalTicketLayout = mainView.findViewById(R.id.immortal_ticket_layout);
        immortalTicketLayout.setVisibility(View.GONE);
        avatar.setOnClickListener(onClickListener);
        settings.setOnClickListener(onClickListener);

    }

    public void startTimer(long timeLeft) {
        // Any running countdown is stopped first, so only one timer runs at a time.
        cancelTimer();

        this.timeLeft = timeLeft;
        ticketLayout.setVisibility(View.VISIBLE);
        updateTimerText(timeLeft);

        ticketIcon.setImageResource(isCoin ? R.drawable.icon_ticket_red_v2 : R.drawable.icon_ticket_blue_v2);
        timer = new Timer();
        // The first tick comes after a full minute and then every minute after that, each tick
        // removing 60000 ms.
        timer.schedule(task = new UpdateTimerTask(), 60000, 60000);
    }

    public void cancelTimer() {
        if (timer != null) {
            // Timer.cancel ends the timer thread; the task is also cancelled, and both references
            // are cleared so that a later startTimer begins fresh.
            timer.cancel();
            timer = null;
            if (task != null) {
                task.cancel();
                task = null;
            }
        }
    }

    @Override
    public void onUserUpdate() {
        try {
            applyDataForUser();
            vpTabsV2.applyDataTabs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTimerText(final long time) {
        uiHandler.post(new Runnable() {
            public void run() {
                try {
                    ticketsTimer.setText(Utils.getTimeHHMM(time));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void hideTicket() {
        uiHandler.post(new Runnable() {
            public void run() {
                try {
                    ticketLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void checkTicket() {
        UserData userData = UserStorage.getInstance().getUserData();

        // The coins branch hides the immortal row, which only the real branch shows.
        if (isCoin) {
            immortalTicketLayout.setVisibility(View.GONE);
            if (userData.getListCoinTickets() == null || userData.getListCoinTickets().isEmpty()) {
                hideTicket();
            } else {
                // Only the first ticket in the list drives the countdown.
                long dateTimeFromTicket = Utils.getTimeFromString(userData.getListCoinTickets().get(0).getAvailableTo());
                // The device's raw time-zone offset is added to the difference. For example, an
                // end time 1,800,000 ms after now with a zero offset starts a 30-minute countdown,
                // which the task hides on its 30th tick.
                long time = dateTimeFromTicket - System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
                if (time <= 0) {
                    hideTicket();
                } else {
                    startTimer(time);
                }
            }
        } else {
            if (userData.getListImmortalRealTickets() == null || userData.getListImmortalRealTickets().isEmpty()) {
                immortalTicketLayout.setVisibility(View.GONE);
            } else {
                immortalTicketLayout.setVisibility(View.VISIBLE);
                // The immortal row shows how many immortal tickets the list holds.
                immortalTicketsCount.setText(String.valueOf(userData.getListImmortalRealTickets().size()));
            }

            if (userData.getListRealTickets() == null || userData.getListRealTickets().isEmpty()) {
                hideTicket();
            } else {
                long dateTimeFromTicket = Utils.getTimeFromString(userData.getListRealTickets().get(0).getAvailableTo());
                long time = dateTimeFromTicket - System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
                if (time <= 0) {
                    hideTicket();
                } else {
                    startTimer(time);
                }
            }
        }
    }

    @Override
    public void onCurrencySelected(int currencySelectedIndex) {
        isCoin = currencySelectedIndex == 0;
        checkTicket();
    }

    class UpdateTimerTask extends TimerTask {
        @Override
        public void run() {
            // runs once per minute, so one minute has passed since the last tick
            timeLeft = timeLeft - 60000;
            // The task cancels itself once the time runs out, while the Timer object remains until
            // cancelTimer or the next startTimer.
            if (timeLeft <= 0) {
                hideTicket();
                this.cancel();
            } else {
                updateTimerText(timeLeft);
            }
        }
    }
}
