/*
 * Drives the lobby on Robolectric against StubServer, starting the app as a user would: balances
 * and tabs, public and private room lists, room dialogs, registration prompts for guests,
 * invitation links and push messages. Helpers find the pager's current page, read rows after
 * scrolling to them, count registration prompts among shown dialogs and count requests the server
 * recorded since setUp. The seen field marks where this test's requests begin, and tearDown
 * expires each room added to opened. Reflection reaches a private deep-link method and
 * SwipeRefreshLayout's listener, which the host does not reach by itself.
 */
package com.brinerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.fcm.ClashIQMessagingService;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.activities.ConfigActivityV2;
import com.brinerix.android.v2.activities.HistoryActivityV2;
import com.brinerix.android.v2.activities.MainActivityV2;
import com.brinerix.android.v2.activities.SplashActivityV2;
import com.brinerix.android.v2.fragments.BasePagingFragment;
import com.brinerix.android.v2.fragments.lobby.PrivateRoomsListFragmentV2;
import com.brinerix.android.v2.fragments.lobby.PublicRoomsListFragmentV2;
import com.brinerix.android.v2.utils.DynamicLinkStorage;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import host.Host;
import stubserver.StubServer;

/** The lobby from the app's start: main screen, room lists, room details, invitation links and pushes. */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
    /**
     * Starts at 0 in each run and grows with every user() call, which appends 10000 plus the
     * count, so the first user is "+491577010000" and each user in a run gets its own number.
     */
    private static int phones;
    private StubServer server;
    /**
     * The request count at setUp; requests() counts only entries after it, so calls from earlier
     * tests are left out.
     */
    private int seen;
    /** The rooms a test lets into the public list, closed after it (the server keeps them for the next tests). */
    private final List<Long> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = Host.server();
        Host.freshProcess();
        seen = server.requests().size();
    }

    @After
    public void tearDown() {
        // Expires every room the test added to opened, also after a failed assertion, since @After
        // runs either way.
        for (long room : opened) server.expire(room);
    }

    /** A registered user of the server (another player's device). */
    private String user() {
        return server.addRegisteredUser("+4915770" + (10000 + phones++), "secret1");
    }

    /** A registered user whose sign-in this device keeps, as StartTest does. */
    private String signedIn() {
        String token = user();
        UserStorage.getInstance().setToken(token);
        // The stored user data is fixed: id 1, rating 0, and balances of "1000.00" coins and
        // "0.00" real, whatever the server's user holds.
        UserStorage.getInstance().saveUserData(new Gson().fromJson("{\"id\":1,\"is_register\":1,\"current_rating\":0,\"balance\":{\"coins\":\"1000.00\",\"real\":\"0.00\"}}", UserData.class));
        return token;
    }

    private static void lobby() {
        Host.launch();
        Host.settle();
    }

    private static void guest() {
        lobby();
        // No token is stored before the enter tap, so the lobby opens for a guest.
        Host.click(R.id.enter);
    }

    private static String string(int id) {
        return Host.app().getString(id);
    }

    private static ViewPager pager() {
        return Host.top().findViewById(R.id.pager);
    }

    private static Fragment page() {
        ViewPager pager = pager();
        // instantiateItem returns the fragment the FragmentStatePagerAdapter already holds for the
        // current position and creates one only when none exists.
        return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
    }

    private static RecyclerView list() {
        return ((BasePagingFragment<?>) page()).getRecyclerView();
    }

    /** The row at this position of the shown page, scrolled to as the user would. */
    private static View row(int position) {
        return Host.row(list(), position);
    }

    private static int rowWith(int id, String text) {
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            // text gives null for a view that is not shown, so hidden fields never match. Each
            // check goes through row(), which scrolls to the row, and no match throws an
            // AssertionError naming the text.
            if (text.equals(text(row(i), id))) return i;
        }
        throw new AssertionError("no row with " + text);
    }

    private static void tap(int position) {
        row(position).findViewById(R.id.cell).performClick();
        Host.settle();
    }

    private static void selectTab(int index) {
        // The click goes to the parent of the tab's custom view, which is the tab view itself, so
        // the tab is selected as a user's tap would select it.
        TabLayout tabs = Host.top().findViewById(R.id.tabLayout);
        ((View) tabs.getTabAt(index).getCustomView().getParent()).performClick();
        Host.settle();
    }

    /**
     * The user pulls the shown list down: SwipeRefreshLayout calls its refresh listener when its
     * spinner's animation ends, and view animations do not run on this host, so the test calls it.
     */
    private static void pull() throws Exception {
        // This reads the listener of the current page's own SwipeRefreshLayout, so only that page
        // reloads.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page().getView().findViewById(R.id.swipeRefreshLayout))).onRefresh();
        Host.settle();
    }

    /** The texts of the lobby's main button (the bottom dialog's action), none while it is hidden. */
    private static List<String> mainButton() {
        View button = Host.top().findViewById(R.id.button);
        // isShown is false when the button or any ancestor is hidden, and then the list is empty.
        return button.isShown() ? Host.texts(button) : Collections.<String>emptyList();
    }

    private static int prompts() {
        int n = 0;
        // getShownDialogs also keeps dialogs that were shown earlier. Only those still showing,
        // owned by the top activity and containing the register_for_lobby text are counted, so a
        // prompt that was replaced drops out of the count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getOwnerActivity() == Host.top() && Host.texts(dialog.getWindow().getDecorView()).contains(string(R.string.register_for_lobby))) n++;
        }
        return n;
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    /** How many times this test's requests include this one. */
    private int requests(String request) {
        List<String> all = server.requests();
        // With seen at 10 and 15 requests recorded, only the last 5 are searched.
        return Collections.frequency(all.subList(seen, all.size()), request);
    }

    /**
     * App Invites answers MainActivityV2 with the invitation's intent, which needs Play services (absent
     * here, so its answer never comes): the test makes the call its callback makes with that intent.
     */
    private static void openInvitation(String link) throws Exception {
        // The link is packed into an intent and read back with getDeepLink, then passed to the
        // private useDeepLink of the top activity. If the top activity is not a MainActivityV2,
        // invoke throws IllegalArgumentException.
        Intent invitation = AppInviteReferral.addReferralDataToIntent("invitation", link, new Intent());
        Method useDeepLink = MainActivityV2.class.getDeclaredMethod("useDeepLink", String.class);
        useDeepLink.setAccessible(true);
        useDeepLink.invoke(Host.top(), AppInviteReferral.getDeepLink(invitation));
        Host.settle();
    }

    private static void push(String... data) {
        Bundle bundle = new Bundle();
        // The arguments are key and value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last key. Each push builds and creates a new
        // service instance.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        Robolectric.buildService(ClashIQMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        Host.settle();
    }

    private static Intent byAction(String action) {
        Intent intent = new Intent(action);
        // The action is resolved to the activity that declares it and set as an explicit class.
        // resolveActivity returns null when nothing matches, and the test then fails with a
        // NullPointerException.
        return intent.setClassName(Host.app(), Host.app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void theMainScreenShowsTheUserTheirBalancesAndBothPagesOfRooms() {
        String token = signedIn();
        // 2500 coins and 7 real, which the coin tab shows as "2K" and the real tab as "7".
        server.setBalance(token, 2500, 7);
        server.giveTicket(token, "coin", 125);
        server.giveTicket(token, "real", -5);
        lobby();

        assertTrue(Host.top() instanceof MainActivityV2);
        View header = Host.top().findViewById(R.id.userDataBar);
        assertEquals(UserStorage.getInstance().getUserData().getName(), text(header, R.id.userName));
        assertEquals("0", text(header, R.id.ratingCount));
        assertTrue(text(header, R.id.ticketsCount), text(header, R.id.ticketsCount).matches("02:0[34]"));
        TabLayout tabs = Host.top().findViewById(R.id.tabLayout);
        assertEquals("2K", text(tabs.getTabAt(0).getCustomView(), R.id.counter));
        assertEquals("7", text(tabs.getTabAt(1).getCustomView(), R.id.counter));
        assertEquals(2, pager().getAdapter().getCount());
        assertTrue(page() instanceof PublicRoomsListFragmentV2);
        // The first page lists coin rooms, and its first row costs "1". After tab 1 is selected,
        // the first row costs "0.5" with the real icon, and the ticket time in the header is
        // hidden.
        assertEquals("1", text(row(0), R.id.cost));

        selectTab(1);
        assertEquals(1, pager().getCurrentItem());
        assertEquals("0.5", text(row(0), R.id.cost));
        assertEquals(R.drawable.icon_real_v2, shadowOf(((ImageView) row(0).findViewById(R.id.iconCount)).getDrawable()).getCreatedFromResId());
        assertEquals(null, text(header, R.id.ticketsCount));

        Host.click(R.id.privateRooms);
        assertTrue(page() instanceof PrivateRoomsListFragmentV2);
        // Opening the private rooms must have sent search-ids at least once since setUp.
        assertTrue(requests("GET rooms/search-ids") > 0);
        Host.click(R.id.publicRooms);
        assertTrue(page() instanceof PublicRoomsListFragmentV2);

        Host.click(R.id.settings);
        assertTrue(Host.top() instanceof ConfigActivityV2);
        // Settings opens ConfigActivityV2 without OPEN_PROFILE; the avatar opens it with
        // OPEN_PROFILE set to true.
        assertFalse(Host.top().getIntent().getBooleanExtra("OPEN_PROFILE", false));
        Host.top().onBackPressed();
        Host.settle();
        Host.click(R.id.avatar);
        assertTrue(Host.top() instanceof ConfigActivityV2);
        assertTrue(Host.top().getIntent().getBooleanExtra("OPEN_PROFILE", false));
    }

    @Test
    public void aGuestIsAskedToRegisterForPrivateRoomsNewRoomsAndRealRooms() {
        guest();
        assertTrue(Host.top() instanceof MainActivityV2);

        Host.click(R.id.privateRooms);
        // A guest stays on the public page and gets exactly one prompt.
        assertEquals(1, prompts());
        assertTrue(page() instanceof PublicRoomsListFragmentV2);
        Host.click(R.id.createNewRoom); // a second prompt takes the place of the first
        assertEquals(1, prompts());
        assertTrue(Host.top() instanceof MainActivityV2);
        Host.click(R.id.close);
        // After close, no prompt is left showing.
        assertEquals(0, prompts());

        selectTab(1);
        // Selecting the real tab prompts as well, and closing that prompt puts the pager back on
        // tab 0.
        assertEquals(1, prompts());
        Host.click(R.id.close);
        assertEquals(0, pager().getCurrentItem());

        Host.click(R.id.avatar);
        // For a guest, the avatar does not leave the main screen.
        assertTrue(Host.top() instanceof MainActivityV2);

        Host.click(R.id.privateRooms);
        // The prompt's button opens SplashActivityV2 with first_launch set.
        Host.click(R.id.buttonViewCQ);
        assertTrue(Host.top() instanceof SplashActivityV2);
        assertTrue(Host.top().getIntent().getBooleanExtra("first_launch", false));
    }

    @Test
    public void publicRoomsAreDrawnAndReloadedOnPull() throws Exception {
        for (int i = 0; i < 128; i++) user(); // "my game" needs ids past the cached Longs
        String token = signedIn();
        String other = user();
        // The user's room costs 101 for six seats and the other user's costs 102 for twelve, and
        // rowWith finds each row by its cost. The count column shows seats times cost: 6 × 101 =
        // 606 and 12 × 102 = 1224.
        opened.add(server.createRoom(token, "coin", 6, 101, 1));
        opened.add(server.createRoom(other, "coin", 12, 102, 1));
        lobby();

        View day = row(0);
        assertEquals(string(R.string.game_of_day), text(day, R.id.gameName));
        assertEquals("20", text(day, R.id.cost));
        // The day's game counts down the whole hours left in the UTC day, so at 14:xx UTC its
        // label starts with "9 ".
        int hours = 23 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        assertTrue(text(day, R.id.timeForGameOfDay).startsWith(hours + " "));
        View mine = row(rowWith(R.id.cost, "101"));
        assertEquals(Arrays.asList(string(R.string.small), string(R.string.my_game), "1/6", "606"),
                Arrays.asList(text(mine, R.id.gameName), text(mine, R.id.timeForGameOfDay), text(mine, R.id.capacity), text(mine, R.id.count)));
        View others = row(rowWith(R.id.cost, "102"));
        assertEquals(Arrays.asList(string(R.string.normal), "1/12", "1224"),
                Arrays.asList(text(others, R.id.gameName), text(others, R.id.capacity), text(others, R.id.count)));
        // Only the user's own room carries the my_game label.
        assertFalse(string(R.string.my_game).equals(text(others, R.id.timeForGameOfDay)));

        int rows = list().getAdapter().getItemCount();
        // A room created after the list loaded shows up only after the pull, adding one row.
        opened.add(server.createRoom(other, "coin", 24, 103, 1));
        pull();
        assertEquals(rows + 1, list().getAdapter().getItemCount());
        rowWith(R.id.cost, "103");
    }

    @Test
    public void joinableRoomsComeFirstAfterTheGamesOfTheDay() {
        String token = signedIn();
        String rich = user();
        server.setBalance(rich, 100000, 0);
        // The 5104 room is created by a user given a large balance, and the 104 room by an
        // ordinary user.
        opened.add(server.createRoom(rich, "coin", 6, 5104, 1));
        opened.add(server.createRoom(user(), "coin", 6, 104, 1));
        // Ten plays of the day's game leave its row 0 showing the disabled mark.
        for (int i = 0; i < 10; i++) server.play(token, "coin", null, 30 + i);
        lobby();

        assertEquals(string(R.string.game_of_day), text(row(0), R.id.gameName));
        assertTrue(row(0).findViewById(R.id.disabled).isShown());
        int cheap = rowWith(R.id.cost, "104");
        // A duel comes before the 104 room, which comes before the 5104 room; the 5104 cost is
        // above the 1000 coins in the stored balance.
        assertTrue(rowWith(R.id.gameName, string(R.string.duel)) < cheap);
        assertTrue(cheap < rowWith(R.id.cost, "5104"));
    }

    @Test
    public void aRoomOpensTheDialogItsStateCallsFor() {
        String token = signedIn();
        String rich = user();
        server.setBalance(rich, 100000, 0);
        long dear = server.createRoom(rich, "coin", 6, 5105, 1);
        long played = server.createRoom(rich, "coin", 6, 105, 1);
        long ending = server.createRoom(rich, "coin", 6, 106, 1);
        opened.addAll(Arrays.asList(dear, played, ending));
        // The user has already played in played with a score of 42, and ending is set to end in 5.
        server.play(token, played, 42);
        server.endsIn(ending, 5);
        for (int i = 0; i < 10; i++) server.play(token, "coin", null, 30 + i);
        lobby();

        // A room the user has not joined asks for theoretical-score. Its cost of 5105 is above the
        // stored 1000 coins, so the main button offers top_up.
        tap(rowWith(R.id.cost, "5105"));
        assertEquals(1, requests("GET rooms/" + dear + "/theoretical-score"));
        assertEquals(Collections.singletonList(string(R.string.top_up)), mainButton());

        // A room the user has played asks for real-score, shows the 42 as "00:42'00" and has no
        // main button.
        tap(rowWith(R.id.cost, "105"));
        assertEquals(1, requests("GET rooms/" + played + "/real-score"));
        assertTrue(Host.texts().toString(), Host.texts().contains("00:42'00"));
        assertEquals(Collections.emptyList(), mainButton());
        Host.view(R.id.share).performClick();
        // Sharing starts an ACTION_SEND whose text ends with the room's short link, and it also
        // puts that link on the clipboard.
        Intent share = shadowOf(Host.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + server.shortLink(played)));
        ClipboardManager clipboard = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.shortLink(played), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Taken before the tap on the ending room, so the check fails if that tap, its dialog's
        // button or the tap on the disabled day row sends any request.
        int before = server.requestCount();
        tap(rowWith(R.id.cost, "106"));
        // A room about to end shows ten_min_dialog, and buttonViewCQ dismisses it.
        assertTrue(Host.texts().contains(string(R.string.ten_min_dialog)));
        Host.click(R.id.buttonViewCQ);
        assertFalse(Host.texts().contains(string(R.string.ten_min_dialog)));
        tap(0);
        assertEquals(before, server.requestCount());
    }

    @Test
    public void roomDetailsShowThePrizesTheTriesAndThePlayButton() throws Exception {
        String token = signedIn();
        lobby();

        tap(rowWith(R.id.gameName, string(R.string.duel)));
        // The duel's request is kept to check that the next room asks for its own score.
        String duel = lastRequest();
        assertTrue(duel.endsWith("/theoretical-score"));
        assertEquals(Arrays.asList(string(R.string.play), "50"), mainButton());

        // closed with back, then a second room of the same kind shows its own details
        Host.top().onBackPressed();
        // Back closes the details and hides the main button.
        Host.settle();
        assertEquals(Collections.emptyList(), mainButton());
        tap(rowWith(R.id.gameName, string(R.string.small)));
        assertTrue(lastRequest().endsWith("/theoretical-score"));
        assertFalse(lastRequest().equals(duel));
        View details = Host.view(R.id.containerDialog);
        assertEquals(string(R.string.small), text(details, R.id.gameName));
        assertTrue(text(details, R.id.capacity).endsWith("/6"));
        assertEquals(Arrays.asList(string(R.string.play), "50"), mainButton());
        // The path holds no other digits, so stripping non-digits from "GET
        // rooms/57/theoretical-score" leaves the id 57.
        long small = Long.parseLong(lastRequest().replaceAll("\\D", ""));
        Host.view(R.id.button).findViewById(R.id.buttonViewCQ).performClick();
        Host.settle();
        // The play button has to send exactly one join for that room.
        assertEquals(1, requests("POST rooms/" + small + "/join"));

        tap(0);
        assertTrue(lastRequest().endsWith("/theoretical-score"));
        // Before any play, the day's game shows ten tries left and play with 20.
        List<String> tries = Collections.singletonList(Host.app().getResources().getQuantityString(R.plurals.gamesLast, 10, 10));
        assertTrue(Host.texts().containsAll(tries));
        assertEquals(Arrays.asList(string(R.string.play), "20"), mainButton());

        // After one play scoring 31 and a pull, the day row asks for real-score and shows
        // "00:31'00", nine tries left and try_again.
        server.play(token, "coin", null, 31);
        pull();
        tap(0);
        assertTrue(lastRequest().endsWith("/real-score"));
        assertTrue(Host.texts().contains("00:31'00"));
        assertTrue(Host.texts().contains(Host.app().getResources().getQuantityString(R.plurals.gamesLast, 9, 9)));
        assertEquals(Arrays.asList(string(R.string.try_again), "20"), mainButton());

        // back closes the details, then leaves the lobby
        Host.top().onBackPressed();
        Host.settle();
        assertTrue(Host.top() instanceof MainActivityV2);
        // The second back finishes MainActivityV2 itself.
        Host.top().onBackPressed();
        assertTrue(Host.top().isFinishing());
    }

    private String lastRequest() {
        List<String> all = server.requests();
        return all.get(all.size() - 1);
    }

    @Test
    public void privateRoomsShowTheKeptRoomsAndThePlayedOnesPageByPage() {
        String token = signedIn();
        long kept = server.createRoom(user(), "coin", 2, 5, null);
        for (int i = 0; i < 21; i++) server.createRoom(token, "coin", 2, 1, null);
        // kept belongs to another user and is known only through DynamicLinkStorage, like a room
        // saved from a link. With the user's own 21 rooms, that makes 22 in all.
        DynamicLinkStorage.getInstance(Host.app()).addNewIdCoins(kept);
        lobby();

        Host.click(R.id.privateRooms);
        // The first page shows 21 rows: the kept room first, then the user's own rooms under the
        // user's name.
        assertEquals(21, list().getAdapter().getItemCount());
        assertTrue(Host.texts(row(0)).containsAll(Arrays.asList(string(R.string.duel), "1/2", "5")));
        assertTrue(Host.texts(row(1)).containsAll(Arrays.asList(UserStorage.getInstance().getUserData().getName(), "1/2", "1")));
        // Reaching row 20 makes the list fetch more, and settleUntil waits, with a limit of 5000,
        // for the 22nd row.
        row(20);
        assertTrue(Host.settleUntil(() -> list().getAdapter().getItemCount() == 22, 5000));
    }

    @Test
    public void anInvitationLinkShowsItsRoomAndKeepsItForThePrivateList() throws Exception {
        signedIn();
        long room = server.createRoom(user(), "coin", 2, 5, null);
        lobby();

        openInvitation(server.shortLink(room));
        // The link makes one search-hash lookup, stores the room id for the private list and shows
        // the room with play and a cost of 5.
        assertEquals(1, requests("GET rooms/search-hash"));
        assertTrue(DynamicLinkStorage.getInstance(Host.app()).getSaveIdsCoins().contains(room));
        assertEquals(Arrays.asList(string(R.string.play), "5"), mainButton());
        // the same link handed over wrapped in a "link" parameter
        openInvitation("https://invite.example/?link=" + URLEncoder.encode(server.shortLink(room), "UTF-8") + "&apn=" + Host.app().getPackageName());
        // The wrapped form, with the short link URL-encoded in link and the package name in apn,
        // leads to the same lookup.
        assertEquals(2, requests("GET rooms/search-hash"));

        openInvitation(server.shortLink(room).replaceAll("hash=.*", "hash=unknown"));
        openInvitation(server.shortLink(room).replace("action=room", "action=promo"));
        // An unknown hash and a non-room action add only one search-hash between them, and neither
        // leaves a registration prompt.
        assertEquals(3, requests("GET rooms/search-hash"));
        assertEquals(0, prompts());
    }

    @Test
    public void aGuestOpeningAnInvitationIsAskedToRegister() throws Exception {
        long room = server.createRoom(user(), "coin", 2, 5, null);
        guest();

        openInvitation(server.shortLink(room));
        // A guest gets the prompt instead, and nothing is saved for the private list.
        assertEquals(1, prompts());
        assertTrue(DynamicLinkStorage.getInstance(Host.app()).getSaveIdsCoins().isEmpty());
    }

    @Test
    public void anUpdatePushReloadsThePublicRooms() {
        guest();
        int rows = list().getAdapter().getItemCount();
        opened.add(server.createRoom(user(), "coin", 6, 107, 1));

        push("update", "1");
        // With no pull, the update push reloads the public list, which gains the room created
        // after it loaded.
        assertEquals(rows + 1, list().getAdapter().getItemCount());
    }

    @Test
    public void roomInviteAndRevenuePushesNotifyWithTheHistory() {
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Four click actions, of which the first two carry a room_id. The others get a filler
        // "x"/"y" pair so push always receives key and value pairs.
        String[][] pushes = {{"com.clashiq.android.roomclosed", "room_id", "42"}, {"com.clashiq.android.game_of_day_roomclosed", "room_id", "43"},
                {"com.clashiq.android.invite_code"}, {"com.clashiq.monthly_revenue"}};
        for (String[] p : pushes) {
            // cancelAll before each push makes getNotification(0) that push's own notification.
            manager.cancelAll();
            push("gcm.notification.e", "1", "gcm.notification.title", "T", "gcm.notification.body", "B",
                    "gcm.notification.click_action", p[0], p.length > 1 ? p[1] : "x", p.length > 1 ? p[2] : "y");
            Intent open = shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent();
            assertEquals(HistoryActivityV2.class.getName(), open.getComponent().getClassName());
            // Each notification opens HistoryActivityV2 with notification_message set, and passes
            // room_id on when the push had one.
            assertTrue(open.getBooleanExtra("notification_message", false));
            if (p.length > 1) assertEquals(p[2], open.getStringExtra("room_id"));
        }
        manager.cancelAll();
        // A push without a body and one with an unknown click action both post no notification.
        push("gcm.notification.e", "1", "gcm.notification.title", "T", "gcm.notification.click_action", "com.clashiq.android.roomclosed");
        push("gcm.notification.e", "1", "gcm.notification.title", "T", "gcm.notification.click_action", "other", "room_id", "42");
        assertEquals(0, notifications.size());
    }

    @Test
    public void theLobbyStartedWithAPushActionOpensTheHistory() {
        signedIn();
        // With a signed-in user, starting the activity that handles the room-closed action ends on
        // HistoryActivityV2, and back returns to MainActivityV2.
        Host.start(byAction("com.clashiq.android.roomclosed"));
        Host.settle();
        assertTrue(Host.top() instanceof HistoryActivityV2);

        Host.top().onBackPressed();
        Host.settle();
        assertTrue(Host.top() instanceof MainActivityV2);
        // The monthly revenue action leads to the history as well.
        Host.start(byAction("com.clashiq.monthly_revenue"));
        Host.settle();
        assertTrue(Host.top() instanceof HistoryActivityV2);
    }
}
