/*
 * Plays rooms and creates one as a signed-in user, through the main screen, the room details and
 * the game screen. Each test checks the server's logged requests, the texts on screen, cached
 * resource files and timing hits. Each test seeds a token and registered user data into
 * UserStorage, then launches. Behaviour is bent by server switches such as timeout, served
 * resources, refused joins, balance and expiry. Each switch is set inside try/finally, so the
 * default comes back even when a step fails. requests() reads the server log from the offset seen,
 * which tests move forward before each new phase.
 */
package com.brinerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import clashiq.analytics.ClashIQAnalytics;

import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.utils.Utils;
import com.brinerix.android.v2.activities.CreateRoomActivityV2;
import com.brinerix.android.v2.activities.MainActivityV2;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;
import stubserver.StubServer;

/** Playing a room and creating one, through the game screen and its engine, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private StubServer server;
    private String token;
    private int seen;

    @Before
    public void setUp() {
        server = Host.server();
        Host.freshProcess();
        // Set before launch, so unlike AuthTest the requests made on launch are counted.
        seen = server.requests().size();
    }

    private List<String> requests() {
        List<String> all = server.requests();
        return all.subList(seen, all.size());
    }

    private static String text(int id) {
        return Host.app().getString(id);
    }

    private void launchAsRegisteredUser() {
        // A German-style number made unique per test: nanoTime 1234567 gives 34567, so
        // "+491510034567"; the remainder is not padded. The returned token is kept for later
        // server calls.
        token = server.addRegisteredUser("+4915100" + (System.nanoTime() % 100000), "secret1");
        UserStorage.getInstance().setToken(token);
        // With the token and a saved user whose is_register is 1, the app starts signed in on the
        // main screen.
        UserStorage.getInstance().saveUserData(new Gson().fromJson("{\"id\":1,\"is_register\":1}", UserData.class));
        Host.launch();
        Host.settle();
    }

    /** A tap on the first row of the shown room list with this name. */
    private static void tapRoom(String name) {
        // The first RecyclerView found in the top activity's view tree.
        RecyclerView list = (RecyclerView) Host.find(Host.top().getWindow().getDecorView(), RecyclerView.class::isInstance);
        // Only rows currently laid out are children, so a room scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.gameName)).getText().toString())) {
                row.findViewById(R.id.cell).performClick();
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no room " + name + " in " + Host.texts());
    }

    /** A tap on the two-line button with this id (its inner clickable layer). */
    private static void press(int id) {
        // Waits up to 10000 ms for the button to appear, then clicks the inner view with id
        // buttonViewCQ rather than the outer one.
        assertTrue("no button in " + Host.texts(), Host.settleUntil(() -> Host.view(id) != null, 10000));
        Host.view(id).findViewById(R.id.buttonViewCQ).performClick();
        Host.settle();
    }

    /** The id of the room last asked for with GET rooms/{id}. */
    private long playedRoom() {
        long id = -1;
        for (String request : requests()) {
            Matcher m = Pattern.compile("GET rooms/(\\d+)").matcher(request);
            // matches() needs the whole line, so "GET rooms/5/details" is skipped. The last
            // matching line wins, and -1 remains when none matches.
            id = m.matches() ? Long.parseLong(m.group(1)) : id;
        }
        return id;
    }

    /** The body of the last finish posted for this room. */
    private JsonObject finishBody(long room) {
        JsonObject body = null;
        for (String request : requests()) {
            // The trailing space keeps, say, room 5 from also matching room 51. The body is parsed
            // from the first '{', and the last finish wins; null means none was posted.
            if (request.startsWith("POST rooms/" + room + "/finish ")) {
                body = new JsonParser().parse(request.substring(request.indexOf('{'))).getAsJsonObject();
            }
        }
        return body;
    }

    private static float playedSeconds(JsonObject finish) {
        float time = 0;
        for (Map.Entry<String, JsonElement> game : finish.getAsJsonObject("results").entrySet()) {
            // Sums the per-game durations of the results object: 1.5, 2 and 3.25 seconds give
            // 6.75.
            time += game.getValue().getAsJsonObject().get("gameDurationInSeconds").getAsFloat();
        }
        return time;
    }

    @Test
    public void aRoomIsPlayedFromItsDetailsAndItsResultShown() {
        launchAsRegisteredUser();
        assertTrue(Host.texts().contains("1K"));
        tapRoom(text(R.string.duel));
        server.setZombieTimeout(1);
        try {
            press(R.id.button);
        } finally {
            // Restored to 10 in finally, so a failed press cannot leave the short timeout for
            // later steps.
            server.setZombieTimeout(10);
        }

        long room = playedRoom();
        List<String> requests = requests();
        int asked = requests.indexOf("GET rooms/" + room), joined = requests.indexOf("POST rooms/" + room + "/join");
        // The join must follow the fetch of the same room.
        assertTrue(requests.toString(), asked >= 0 && joined > asked);
        List<String> resources = requests.subList(asked + 1, joined);
        // Exactly three requests sit between fetch and join. Each must have left a file, named by
        // its last path segment, in the image loader's cache directory.
        assertEquals(3, resources.size());
        for (String resource : resources) {
            String file = resource.substring(resource.lastIndexOf('/') + 1);
            assertTrue(new File(StorageUtils.getCacheDirectory(Host.app()), file).exists());
        }
        JsonObject finish = finishBody(room);
        assertEquals(32, finish.get("attach_id").getAsString().length());
        assertEquals(3, finish.getAsJsonObject("results").size());
        // The room details are fetched only after the finish is posted.
        assertTrue(requests().indexOf("GET rooms/" + room + "/details") > requests().indexOf("POST rooms/" + room + "/finish " + finish));
        // The room list is fetched again after the join.
        assertTrue(requests().lastIndexOf("GET rooms") > joined);

        List<String> texts = Host.texts();
        // The result shows the summed play time formatted by Utils.getTime, and a place made of
        // digits plus the "th" suffix.
        assertTrue(texts.toString(), texts.contains(Utils.getTime(playedSeconds(finish))));
        assertTrue(texts.stream().anyMatch(place -> place.matches("\\d+" + text(R.string.th))));
        assertTrue(texts.contains("950"));
        assertTrue(Host.top() instanceof MainActivityV2);
        long timed = 0;
        for (Map<String, String> hit : ClashIQAnalytics.getGoogleAnalytics(Host.app()).getHits()) {
            // Adds the "utt" value of every timing hit, ignoring other hit types.
            timed += "timing".equals(hit.get("t")) ? Long.parseLong(hit.get("utt")) : 0;
        }
        // The total must equal the played seconds in milliseconds, truncated: 6.75 s gives 6750.
        assertEquals((long) (playedSeconds(finish) * 1000), timed);
    }

    @Test
    public void aGameOfTheDayTimedOutOffersATryAgainThatPlaysItAgain() {
        launchAsRegisteredUser();
        server.setZombieTimeout(0);
        try {
            tapRoom(text(R.string.game_of_day));
            press(R.id.button);
            long room = playedRoom();
            assertTrue(requests().contains("POST rooms/" + room + "/join"));
            // With a timeout of 0 the room is joined, yet no finish is posted.
            assertEquals(null, finishBody(room));
            assertTrue(Host.texts().toString(), Host.texts().contains(text(R.string.try_again)));
        } finally {
            server.setZombieTimeout(10);
        }
        // Skips what the timed-out attempt logged, so playedRoom and finishBody see only the
        // retry.
        seen = server.requests().size();
        press(R.id.button);

        long room = playedRoom();
        JsonObject finish = finishBody(room);
        assertNotNull(requests().toString(), finish);
        List<String> texts = Host.texts();
        assertTrue(texts.toString(), texts.contains(Utils.getTime(playedSeconds(finish))));
        // After the retry finishes, eight tries remain, and another start leaves seven.
        assertTrue(texts.contains(Host.app().getResources().getQuantityString(R.plurals.gamesLast, 8, 8)));
        seen = server.requests().size();
        press(R.id.button);
        assertTrue(requests().contains("POST rooms/" + room + "/join"));
        assertTrue(Host.texts().contains(Host.app().getResources().getQuantityString(R.plurals.gamesLast, 7, 7)));
    }

    @Test
    public void aGameOfTheDayWithoutTriesLeftShowsItsResult() {
        launchAsRegisteredUser();
        for (int i = 0; i < 10; i++) {
            // Ten plays recorded directly on the server use up the daily tries. The app is
            // launched again so it reads that state.
            server.play(token, "coin", null, 5f);
        }
        Host.launch();
        Host.settle();
        tapRoom(text(R.string.game_of_day));
        List<String> texts = Host.texts();
        assertTrue(texts.toString(), texts.contains(Host.app().getResources().getQuantityString(R.plurals.gamesLast, 0, 0)));
        assertTrue(texts.contains(text(R.string.ok)));
    }

    @Test
    public void leavingTheGameScreenOrARefusedJoinReportsTheRoomClosed() {
        launchAsRegisteredUser();
        Application.ActivityLifecycleCallbacks holdTheJoin = Host.holdServerFromCreating(AppActivity.class);
        tapRoom(text(R.string.duel));
        try {
            press(R.id.button);
            assertTrue(Host.top() instanceof AppActivity);
            Host.top().onBackPressed();
            // Back on the game screen finishes it with the cancel result, and the app returns to
            // the main screen within 5000 ms.
            assertTrue(Host.settleUntil(() -> Host.top() instanceof MainActivityV2, 5000));
        } finally {
            Host.app().unregisterActivityLifecycleCallbacks(holdTheJoin);
            // Unregistering the callbacks and releasing the server in finally lets later steps
            // create and join normally.
            server.release();
        }
        Host.settle();
        long room = playedRoom();
        assertEquals(null, finishBody(room));
        assertTrue(requests().toString(), requests().indexOf("GET rooms/" + room + "/details") > requests().indexOf("GET rooms/" + room));
        // No finish, the details are fetched after the room, and the result reads "N/A".
        assertTrue(Host.texts().contains("N/A"));

        seen = server.requests().size();
        tapRoom(text(R.string.normal));
        server.setJoinsRefusedInBody(true);
        try {
            press(R.id.button);
        } finally {
            server.setJoinsRefusedInBody(false);
        }
        room = playedRoom();
        assertTrue(requests().toString(), requests().contains("POST rooms/" + room + "/join"));
        assertEquals(null, finishBody(room));
        assertTrue(requests().contains("GET rooms/" + room + "/details"));
        assertTrue(Host.texts().contains("N/A"));

        seen = server.requests().size();
        tapRoom(text(R.string.small));
        // With a zero balance, the join is still posted but the game ends without a finish, back
        // on the main screen.
        server.setBalance(token, 0, 0);
        press(R.id.button);
        room = playedRoom();
        assertTrue(requests().toString(), requests().contains("POST rooms/" + room + "/join"));
        assertEquals(null, finishBody(room));
        assertTrue(requests().contains("GET rooms/" + room + "/details"));
        assertTrue(Host.top() instanceof MainActivityV2);
        assertTrue(Host.texts().contains("N/A"));
    }

    @Test
    public void noGameStartsWhenItsResourcesFailToLoadOrTheRoomClosedMeanwhile() {
        launchAsRegisteredUser();
        tapRoom(text(R.string.duel));
        server.setResourcesServed(false);
        try {
            press(R.id.button);
        } finally {
            server.setResourcesServed(true);
        }
        assertTrue(Host.texts().contains(text(R.string.load_failed)));
        // Without its resources no join is sent, and the load-failed text shows.
        assertFalse(requests().toString().contains("/join"));

        tapRoom(text(R.string.duel));
        // Expires the last fetched room, so the next press sends only the room fetch and stops
        // there.
        server.expire(playedRoom());
        seen = server.requests().size();
        press(R.id.button);
        assertEquals(1, requests().size());
        assertEquals("GET rooms/" + playedRoom(), requests().get(0));
        assertTrue(Host.top() instanceof MainActivityV2);
        // The loading text must be gone, not left showing.
        assertFalse(Host.texts().contains(text(R.string.loading)));
    }

    @Test
    public void aRoomIsCreatedWithItsSettingsPlayedAndItsLinkShared() {
        launchAsRegisteredUser();
        Host.click(R.id.createNewRoom);
        assertTrue(Host.top() instanceof CreateRoomActivityV2);
        Host.click(R.id.plus_btn);
        Host.click(R.id.plus_btn);
        Host.click(R.id.plus_btn);
        Host.click(R.id.minus_btn);
        // Together with the rate steps above, the clicks should yield capacity 6 and cost 2.0 in
        // the create-room body below.
        Host.click(R.id.room_size_6);
        Host.click(R.id.settings_btn);
        Host.click(R.id.fillingBtn);
        Host.pickSheetItem(6);
        Host.click(R.id.timeoutBtn);
        // Sheet items 6 and 3 become public_capacity_in 6 and public_time_in 3, echoed by the
        // summary line checked below.
        Host.pickSheetItem(3);
        Host.top().onBackPressed();
        Host.settle();
        // The summary joins the hours plural and the players plural with one space.
        assertTrue(Host.texts().toString(), Host.texts().contains(Host.app().getResources().getQuantityString(R.plurals.your_room_will_be_public_in_N_hours, 3, 3)
                + " " + Host.app().getResources().getQuantityString(R.plurals.or_fulling_N_players, 6, 6)));
        press(R.id.playBtn);

        List<String> requests = requests();
        assertTrue(requests.toString(), requests.contains("POST users/create-room {\"capacity\":6,\"cost\":2.0,\"duration\":24,"
                + "\"currency\":\"coin\",\"public_capacity_in\":6,\"public_time_in\":3}"));
        long room = -1;
        for (String request : requests) {
            Matcher m = Pattern.compile("POST rooms/(\\d+)/join").matcher(request);
            // The created room's id, taken from the last join line.
            room = m.matches() ? Long.parseLong(m.group(1)) : room;
        }
        assertNotNull(finishBody(room));
        assertTrue(requests.contains("GET rooms/" + room + "/details"));
        String link = ((TextView) Host.view(R.id.link)).getText().toString();
        // The link must end in "action=room&hash=" followed by its own last 10 characters, so the
        // hash is exactly 10 characters long, and the whole link must exceed 30 characters.
        assertTrue(link, link.endsWith("action=room&hash=" + link.substring(link.length() - 10)) && link.length() > 30);
        assertTrue(Host.texts().contains(Utils.getTime(playedSeconds(finishBody(room)))));

        assertTrue(Host.settleUntil(() -> Host.view(R.id.button) != null, 10000));
        Host.view(R.id.button).findViewById(R.id.buttonViewCQ).performClick();
        Intent share = shadowOf(Host.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing sends the share text, a space and the link, and also puts the bare link on the
        // clipboard.
        assertEquals(text(R.string.share_link_text) + " " + link, share.getStringExtra(Intent.EXTRA_TEXT));
        ClipboardManager clipboard = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theRateStepsByCurrencyAndAZeroOrTooHighRateCreatesNothing() {
        launchAsRegisteredUser();
        Host.click(R.id.createNewRoom);
        TextView rate = (TextView) Host.view(R.id.rate_count);
        assertTrue(Host.texts().contains("1000"));
        Host.click(R.id.minus_btn);
        assertEquals("0", rate.getText().toString());
        // A rate of 0 starts nothing.
        press(R.id.playBtn);
        Host.click(R.id.plus_btn);
        Host.click(R.id.minus_btn);
        assertEquals("1", rate.getText().toString());
        Host.type(R.id.rate_count, "1001");
        press(R.id.playBtn);
        // 1001 is refused with the not-enough-coins dialog, which is dismissed so the tab can be
        // switched.
        assertTrue(Host.texts().contains(text(R.string.have_not_enough_coins)));
        ShadowDialog.getLatestDialog().dismiss();

        ((TabLayout) Host.view(R.id.tabLayout)).getTabAt(1).select();
        Host.settle();
        Host.click(R.id.plus_btn);
        Host.click(R.id.plus_btn);
        Host.click(R.id.plus_btn);
        Host.click(R.id.minus_btn);
        assertEquals("0.2", rate.getText().toString());
        Host.click(R.id.minus_btn);
        Host.click(R.id.minus_btn);
        assertEquals("0.1", rate.getText().toString());
        press(R.id.playBtn);
        assertTrue(Host.texts().contains(text(R.string.have_not_enough_coins)));
        // None of the refused attempts, in either currency, sent create-room.
        assertFalse(requests().toString().contains("create-room"));
    }

    @Test
    public void theRateDialogOpensOnceAtTheEighthGameStartAndANonZeroRatingIsThanked() {
        launchAsRegisteredUser();
        // Brings the session count to one below USER_SESSION_RATE, so the next game start reaches
        // it.
        for (int i = 1; i < UserStorage.USER_SESSION_RATE; i++) {
            UserStorage.increaseUserSession(Host.app());
        }
        tapRoom(text(R.string.duel));
        press(R.id.button);
        RatingBar bar = (RatingBar) Host.view(R.id.ratingBar);
        assertNotNull(Host.texts().toString(), bar);
        press(R.id.rate_button);
        // A press with no stars leaves the dialog open.
        assertNotNull(Host.view(R.id.ratingBar));
        bar.setRating(5);
        press(R.id.rate_button);
        assertEquals(null, Host.view(R.id.ratingBar));
        assertTrue(Host.texts().contains(text(R.string.after_rate_high_message)));

        tapRoom(text(R.string.small));
        press(R.id.button);
        // The second game refreshes the list after its join and shows no rating bar, so the dialog
        // opened only once.
        assertTrue(requests().toString(), requests().lastIndexOf("GET rooms") > requests().lastIndexOf("POST rooms/" + playedRoom() + "/join"));
        assertEquals(null, Host.view(R.id.ratingBar));
    }
}
