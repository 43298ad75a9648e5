/*
 * Drives the history and rating screens through the app's own views on Robolectric, with
 * StubServer holding the data. Each test first builds server-side state, partly through StubServer
 * calls and partly over HTTP with api, the way other screens of the app would. It then stores a
 * token with signIn, opens a screen through Host and reads what the adapters draw. Rows are read
 * by binding every adapter position into a fresh view holder and joining its texts, so assertions
 * compare plain strings. The requests the server records let tests check which call a tap made.
 */
package com.brinerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.activities.HistoryActivityV2;
import com.brinerix.android.v2.activities.MainActivityV2;
import com.brinerix.android.v2.activities.RatingActivityV2;
import com.brinerix.android.v2.fragments.BasePagingFragment;
import com.brinerix.android.v2.fragments.HistoryFragmentV2;
import com.brinerix.android.v2.fragments.rating.RatingPagerFragmentV2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import host.Host;
import stubserver.StubServer;

/** History feed and rating from the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRatingTest {
    /**
     * Seeded from the clock modulo one million, so numbers differ from run to run. newUser and
     * register each take the next value and pad it to eight digits: 123456 becomes "+491700123456"
     * in newUser, and the following register call uses "491700123457".
     */
    private static int phones = (int) (System.nanoTime() % 1000000);
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        // Each test gets the server from Host and a fresh app process before it creates any users
        // or signs in.
        Host.freshProcess();
    }

    private String newUser() {
        // The returned string serves as the user's bearer token in api, me and signIn.
        return server.addRegisteredUser(String.format("+4917%08d", phones++), "secret1");
    }

    private JsonObject me(String token) throws IOException {
        // Each call makes a new request, so name, code and signIn see the user as the server holds
        // it at that moment, for example after a name change.
        return api("GET", "users/me", token, null);
    }

    /** A call to the server's REST API, for what another screen of the app does. */
    private JsonObject api(String method, String path, String token, String json) throws IOException {
        // The path is appended to baseUrl with no separator, so callers pass it without a leading
        // slash and put any query string in it, as in "rating?query=total&page=1".
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // A null token sends no Authorization header; register relies on this for the guest
        // oauth/token call.
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (json != null) {
            // A null json sends no body. Otherwise the body goes out as UTF-8 JSON, and
            // setDoOutput has to come before getOutputStream.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws an IOException for an error status, so a rejected call fails the
        // test. A reply that is not a JSON object fails in getAsJsonObject.
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static HistoryFragmentV2 openHistory() {
        Host.launch();
        Host.settle();
        // Fails early, naming the top activity, when launch does not land on MainActivityV2 or the
        // history button does not open HistoryActivityV2. The fragment is then found by the tag
        // equal to its simple class name.
        assertTrue(String.valueOf(Host.top()), Host.top() instanceof MainActivityV2);
        Host.click(R.id.history);
        assertTrue(String.valueOf(Host.top()), Host.top() instanceof HistoryActivityV2);
        return (HistoryFragmentV2) ((HistoryActivityV2) Host.top()).getSupportFragmentManager()
                .findFragmentByTag(HistoryFragmentV2.class.getSimpleName());
    }

    /** Each row the list's adapter draws, as the texts it shows. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding each position into a new holder also reads rows that are off screen, without
        // scrolling. A row whose texts are "a" and "b" becomes "a | b".
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(String.join(" | ", Host.texts(holder.itemView)));
        }
        return rows;
    }

    private static String str(int id, Object... args) {
        // The args fill the format placeholders of the string resource.
        return Host.app().getString(id, args);
    }

    /** Registers a new phone as the app's registration does, with a promo code; returns the token. */
    private String register(String promo) throws IOException {
        // Follows the app's sign-up: a guest token from a random device uuid, then confirm-phone
        // with phone, password and promo code, then register with the code the server last issued
        // for that phone. Here access_token is an object holding value, while oauth/token answers
        // with a plain string.
        String guest = api("POST", "oauth/token", null, "{\"uuid\":\"" + UUID.randomUUID() + "\"}").get("access_token").getAsString();
        String phone = String.format("4917%08d", phones++);
        api("POST", "users/confirm-phone", guest, "{\"phone\":\"" + phone + "\",\"password\":\"secret1\",\"promo_code\":\"" + promo + "\"}");
        return api("POST", "users/register", guest, "{\"phone\":\"" + phone + "\",\"code\":\"" + server.lastCode(phone) + "\"}")
                .getAsJsonObject("access_token").get("value").getAsString();
    }

    private void signIn(String token) throws IOException {
        UserStorage.getInstance().setToken(token);
        // get("id") returns a JsonElement whose text is spliced into the JSON, so a numeric id
        // stays unquoted. The stored data is otherwise fixed to is_register 1.
        UserStorage.getInstance().saveUserData(new Gson().fromJson("{\"id\":" + me(token).get("id") + ",\"is_register\":1}", UserData.class));
    }

    private String code(String token) throws IOException {
        return me(token).getAsJsonObject("promo_code").get("code").getAsString();
    }

    private String name(String token) throws IOException {
        return me(token).get("name").getAsString();
    }

    private void buyReal(String token) throws IOException {
        // A random purchase token on each call keeps every purchase distinct.
        api("POST", "in-app", token, "{\"token\":\"" + UUID.randomUUID() + "\",\"in_app_package_id\":3,\"service\":\"android\"}");
    }

    /** The rows without their date. */
    private static List<String> items(RecyclerView list) {
        List<String> items = new ArrayList<>();
        // Drops everything up to and including the first " | ", which is the date column, so "d |
        // a | b" becomes "a | b".
        for (String row : rows(list)) items.add(row.substring(row.indexOf(" | ") + 3));
        return items;
    }

    @Test
    public void historyDrawsEachKindOfItem() throws IOException {
        String inviter = newUser();
        // The inviter's code signs token up. token's own code then signs friend up and is applied
        // by other, so token's feed holds one promo entry and two invite entries.
        String token = register(code(inviter));
        String friend = register(code(token));
        String other = newUser();
        api("POST", "users/apply-promo-code", other, "{\"code\":\"" + code(token) + "\"}");
        buyReal(token);
        // The steps so far are promo code, invites and purchase, followed by a month close, a
        // duel, an expired play and another month close. The feed lists them newest first, so
        // index 0 is the last closing's rating and index 6 the applied promo code.
        server.closeMonth();
        server.play(token, "coin", 2, 5f);
        server.expire(server.play(token, "coin", null, 0.01f));
        server.closeMonth();
        signIn(token);

        List<String> items = items(openHistory().getRecyclerView());

        assertEquals(7, items.size());
        assertEquals(str(R.string.monthly_rating) + " | 1 | 50", items.get(0));
        // The expired play may show under either the game of the day's or the month's name, so the
        // regex accepts both names and any player count.
        assertTrue(items.get(1), items.get(1).matches("(" + str(R.string.game_of_day) + "|" + str(R.string.game_of_month) + ") \\| System \\| 1 of \\d+ \\| .*"));
        assertEquals(str(R.string.duel) + " | System | 1 of 2 | 100 | 20", items.get(2));
        assertEquals(str(R.string.purchase) + " | 5", items.get(3));
        assertEquals(name(other) + " | Invite code | 100 | 0", items.get(4));
        assertEquals(name(friend) + " | Invite code | 100 | 0", items.get(5));
        assertEquals(code(inviter) + " | Promo code applied | 100", items.get(6));
    }

    @Test
    public void historyLoadsTheNextPageAsTheUserScrolls() throws IOException {
        String token = newUser();
        // Twenty-five duels are more than the first page, which holds 20 rows.
        for (int i = 0; i < 25; i++) server.play(token, "coin", 2, 5f);
        signIn(token);
        RecyclerView list = openHistory().getRecyclerView();
        assertEquals(20, list.getAdapter().getItemCount());

        // Scrolling to position 19, the last loaded row, makes the list fetch the next page and
        // brings the count to 25. The oldest duel ends up last, at index 24.
        list.scrollToPosition(19);
        Host.settle();

        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(str(R.string.duel) + " | System | 1 of 2 | 100 | 20", items(list).get(24));
    }

    @Test
    public void theSortPanelFiltersTheFeedAndClosingItClearsTheFilters() throws IOException {
        String token = newUser();
        server.play(token, "coin", 2, 5f);
        buyReal(token);
        // The feed now holds three items: a duel, a purchase and an applied promo code.
        api("POST", "users/apply-promo-code", token, "{\"code\":\"" + code(newUser()) + "\"}");
        signIn(token);
        RecyclerView list = openHistory().getRecyclerView();
        View panel = Host.view(R.id.rootView).findViewById(R.id.historyPanel);
        assertEquals(View.GONE, panel.getVisibility());

        Host.click(R.id.sort);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Each click changes the chosen filters, and the count after it is what the adapter shows
        // for the filters chosen so far: 1 duel, then 3, then only the purchase, then 2.
        Host.click(R.id.results_games_btn);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(items(list).get(0).startsWith(str(R.string.duel)));
        Host.click(R.id.other_events_btn);
        assertEquals(3, list.getAdapter().getItemCount());
        Host.click(R.id.iqcoin_btn);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(items(list).get(0).startsWith(str(R.string.purchase)));
        Host.click(R.id.rating_btn);
        assertEquals(2, list.getAdapter().getItemCount());
        // Clearing brings back all 3 items, and the clear button is no longer found among the
        // views Host returns.
        Host.click(R.id.clear_btn);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(null, Host.view(R.id.clear_btn));
        Host.click(R.id.points_btn);
        assertEquals(2, list.getAdapter().getItemCount());

        // Closing the panel with the sort button brings back all items and deselects the points
        // filter, which was still selected when the panel closed.
        Host.click(R.id.sort);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(panel.findViewById(R.id.points_btn).isSelected());
    }

    private static void tapRow(RecyclerView list, int position) {
        Host.row(list, position).findViewById(R.id.cell).performClick();
        Host.settle();
    }

    @Test
    public void aRoomInTheHistoryOpensItsResults() throws IOException {
        String token = newUser();
        // The plays are a six-player room, a duel and a play of type real that then expires. The
        // history lists them newest first, so row 0 is the day's game, row 1 the duel and row 2
        // the small room.
        server.setBalance(token, 1000, 5);
        long small = server.play(token, "coin", 6, 7f);
        long duel = server.play(token, "coin", 2, 5f);
        long day = server.play(token, "real", null, 0.01f);
        server.expire(day);
        signIn(token);
        RecyclerView list = openHistory().getRecyclerView();
        // seen is the request count before the tap, so requests().get(seen) is the first request
        // that the tap made.
        int seen = server.requests().size();

        tapRow(list, 1);
        assertEquals("GET rooms/" + duel + "/real-score", server.requests().get(seen));
        // The duel's row has to ask for its real-score, and the dialog then shows its texts in
        // this order.
        assertEquals("[" + str(R.string.duel) + ", 2/2, 1, 00:05'00, 100, 20, 2, Bot 2, 01:00'00, 0, 10]", dialogTexts().toString());

        // closed, then a second room of the same kind shows its own results
        Host.click(R.id.close);
        // seen is taken again after closing, so the check looks only at the second tap's request.
        seen = server.requests().size();
        tapRow(list, 2);
        assertEquals("GET rooms/" + small + "/real-score", server.requests().get(seen));
        assertEquals(str(R.string.small), text(R.id.gameName));
        assertEquals("6/6", text(R.id.capacity));

        Host.click(R.id.close);
        seen = server.requests().size();
        tapRow(list, 0);
        assertEquals("GET rooms/" + day + "/real-score", server.requests().get(seen));
        assertEquals(str(R.string.game_of_day), text(R.id.gameName));
        // The results of the day's game show no tryCount view.
        assertEquals(null, Host.view(R.id.tryCount));

        // back closes the results, then leaves the history
        Host.top().onBackPressed();
        // The first back only closes the results dialog and leaves HistoryActivityV2 on top; the
        // second back returns to the main screen.
        Host.settle();
        assertTrue(Host.top() instanceof HistoryActivityV2);
        Host.top().onBackPressed();
        Host.settle();
        assertTrue(String.valueOf(Host.top()), Host.top() instanceof MainActivityV2);
    }

    private static RecyclerView ratingList(int page) {
        Fragment pager = ((RatingActivityV2) Host.top()).getSupportFragmentManager().findFragmentByTag(RatingPagerFragmentV2.class.getSimpleName());
        // The page fragment is found by the tag format FragmentPagerAdapter gives its pages,
        // "android:switcher:<pager id>:<position>". In these tests page 0 is the month list and
        // page 1 the overall list.
        return ((BasePagingFragment) pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)).getRecyclerView();
    }

    private static String text(int id) {
        return ((TextView) Host.view(id)).getText().toString();
    }

    @Test
    public void ratingShowsTheMonthAndOverallListsAtTheUsersPlace() throws IOException {
        server.closeMonth();
        String token = newUser();
        server.play(token, "coin", 2, 5f);
        // Fourteen other users each play a six-player game. namesake takes the user's name and
        // plays a duel, so the user's own row can be told apart from a row that only shares the
        // name.
        for (int i = 0; i < 14; i++) server.play(newUser(), "coin", 6, 5f);
        String namesake = newUser();
        api("POST", "users/me", namesake, "{\"name\":\"" + name(token) + "\"}");
        server.play(namesake, "coin", 2, 5f);
        signIn(token);
        Host.launch();
        Host.settle();

        // The try/finally removes the lifecycle callback and releases the server even when a click
        // throws, so the settle below and later tests do not run against a held server.
        Application.ActivityLifecycleCallbacks hold = Host.holdServerFromCreating(RatingActivityV2.class);
        try {
            Host.click(R.id.rating);
            // the overall tab picked before the lists have come, then the month's again
            TabLayout tabs = (TabLayout) Host.view(R.id.tabLayout);
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        } finally {
            Host.app().unregisterActivityLifecycleCallbacks(hold);
            server.release();
        }
        Host.settle();

        assertTrue(String.valueOf(Host.top()), Host.top() instanceof RatingActivityV2);
        RecyclerView month = ratingList(0);
        List<String> rows = rows(month);
        // Row 15 carries the my_result label, while the namesake's equal score at 16 shows the
        // shared name, so the label follows the user's identity. The list has scrolled to keep row
        // 15 visible, and the panel stays absent.
        assertEquals("15 | " + str(R.string.my_result) + " | 20", rows.get(14));
        assertEquals("16 | " + name(token) + " | 20", rows.get(15));
        assertTrue(((LinearLayoutManager) month.getLayoutManager()).findLastVisibleItemPosition() >= 14);
        assertEquals(null, Host.view(R.id.currentUserView));
        // The overall list is fetched through the API first, so the expectations use the same data
        // the tab then shows.
        JsonObject total = api("GET", "rating?query=total&page=1", token, null);
        TabLayout tabs = (TabLayout) Host.view(R.id.tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // Tapping the second tab strip child selects tab 1 and loads the overall list.
        Host.settle();
        assertEquals(1, tabs.getSelectedTabPosition());
        JsonObject first = total.getAsJsonObject("chart_data").getAsJsonArray("data").get(0).getAsJsonObject();
        assertTrue(rows(ratingList(1)).get(0).endsWith(" | " + first.get("total_rating").getAsString()));
        int place = total.getAsJsonObject("user_data").get("current_place").getAsInt();
        View panel = Host.view(R.id.currentUserView);
        // The panel appears only when the user's overall place is past the 20 rows of the first
        // page, and it then shows that place.
        assertEquals(place > 20, panel != null);
        if (panel != null) assertEquals(String.valueOf(place), ((TextView) panel.findViewById(R.id.position)).getText().toString());
    }

    @Test
    public void aUserPastTheListSeesTheirPlaceAndTheCountInThePanel() throws IOException {
        server.closeMonth();
        String token = newUser();
        // Twenty other users each play a duel while the user plays nothing, which fills the first
        // page of 20 rows and puts the user past it.
        for (int i = 0; i < 20; i++) server.play(newUser(), "coin", 2, 5f);
        signIn(token);
        JsonObject month = api("GET", "rating?query=current&page=1", token, null);
        Host.launch();
        Host.settle();

        Host.click(R.id.rating);

        assertEquals(20, ratingList(0).getAdapter().getItemCount());
        int place = month.getAsJsonObject("user_data").get("current_place").getAsInt();
        assertTrue(place > 20);
        assertEquals(String.valueOf(place), ((TextView) Host.view(R.id.currentUserView).findViewById(R.id.position)).getText().toString());
        // total is a JsonElement, and a number prints as bare digits, so a total of 21 expects
        // "...21".
        assertEquals("..." + month.getAsJsonObject("chart_data").get("total"), text(R.id.count_of_users));
    }

    /** The prize ladder of the month's rating; the user's row as "me: ...". */
    private static List<String> ladder() {
        RecyclerView list = (RecyclerView) Host.view(R.id.recyclerView);
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Each position is bound a second time to check whether its userSelector marker is
            // visible, because the joined texts alone do not show which row belongs to the user.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            if (holder.itemView.findViewById(R.id.userSelector).getVisibility() == View.VISIBLE) rows.set(i, "me: " + rows.get(i));
        }
        return rows;
    }

    /** The pull gesture ends in the layout's refresh listener (its spinner animation does not run here). */
    private static void pullToRefresh() throws ReflectiveOperationException {
        // mListener is the support library's private field that holds the listener set by the
        // screen. Reading it by reflection lets the test call onRefresh directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(Host.view(R.id.swipeRefreshLayout))).onRefresh();
        Host.settle();
    }

    @Test
    public void ratingDetailsPlaceTheUsersRowInThePrizeLadder() throws Exception {
        server.closeMonth();
        String token = newUser();
        server.play(token, "coin", 2, 5f);
        signIn(token);
        Host.launch();
        Host.settle();
        Host.click(R.id.rating);

        Host.click(R.id.reward);

        List<String> ladder = Arrays.asList("Place 2 | 30.00", "Place 3 | 20.00", "4+ | 1000.00", "11+ | 500.00");
        // LLLL gives the stand-alone month name for the current date in the default locale, and it
        // is filled into the header string.
        assertEquals(str(R.string.rating_for_month, new SimpleDateFormat("LLLL").format(new Date())), text(R.id.headerText));
        // With the user alone in the month, the user's row takes place 1 at the top of the ladder.
        assertEquals("[me: Place 1 | 50.00, " + String.join(", ", ladder) + "]", ladder().toString());
        // Five more players of six-player games finish ahead, so the user drops to place 6 and is
        // shown in place of the "4+" band.
        for (int i = 0; i < 5; i++) server.play(newUser(), "coin", 6, 5f);
        pullToRefresh();
        assertEquals("[Place 1 | 50.00, " + String.join(", ", ladder.subList(0, 3)) + ", me: 6 | 1000.00, 11+ | 500.00]", ladder().toString());
        // Six more push the user to place 12, past the "11+" band, so the full ladder shows and
        // the user's row comes last.
        for (int i = 0; i < 6; i++) server.play(newUser(), "coin", 6, 5f);
        pullToRefresh();
        assertEquals("[Place 1 | 50.00, " + String.join(", ", ladder) + ", me: 12 | 500.00]", ladder().toString());
    }

    @Test
    public void aCancelledRoomShowsCancelledAndItsResultsWithoutPrizes() throws IOException {
        String token = newUser();
        // A two-seat room that the user plays alone and that then expires is listed as cancelled
        // under the user's name.
        long room = server.createRoom(token, "coin", 2, 10, null);
        server.play(token, room, 5f);
        server.expire(room);
        signIn(token);
        RecyclerView list = openHistory().getRecyclerView();
        assertEquals("[" + str(R.string.duel) + " | " + name(token) + " | " + str(R.string.cancelled) + "]", items(list).toString());

        tapRow(list, 0);

        // Its results show 1 of 2 seats taken and zero for both prize values.
        assertEquals("[" + str(R.string.duel) + ", 1/2, 1, 00:05'00, 0, 0]", dialogTexts().toString());
    }

    private static List<String> dialogTexts() {
        return Host.texts(Host.view(R.id.containerDialog));
    }
}
