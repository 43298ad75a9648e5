/*
 * Robolectric tests drive the profile, settings, promo-code and log-out screens against a stub
 * server, checking both what the screens show and which requests reach the server. setUp gives
 * each test a fresh process. Most tests then call registered, which creates a server user, stores
 * its token and data, launches the app and marks how many requests the server has seen so far.
 * requests and lastRequest look only past that mark, so launch traffic never enters an assertion.
 * The tap, menu and result helpers end in Host.settle, so pending work has run before a test
 * checks anything.
 */
package com.brinerix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.requests.AuthRequest;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.activities.ConfigActivityV2;
import com.brinerix.android.v2.activities.SplashActivityV2;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Game;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import host.Host;
import stubserver.StubServer;

/** The profile, its settings, promo codes and log-out, from the header of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Stub server from Host, used by every helper and test for seeding users and reading the
     * request log.
     */
    private StubServer server;
    /**
     * Set by registered; tests compare against phone.substring(1), because screens and request
     * bodies carry it without the leading plus.
     */
    private String phone;
    /**
     * Request count at the end of registered; requests skips this many, and in a test that never
     * calls registered it stays 0.
     */
    private int seen;
    /**
     * Counts media players as Robolectric creates them, not sounds played; tests reset it to tell
     * whether a tap built a player.
     */
    private int sounds;

    @Before
    public void setUp() {
        server = Host.server();
        Host.freshProcess();
        // Registered per test because the listener is static in ShadowMediaPlayer and must point
        // at this instance's counter.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds++);
    }

    /** A registered user (a phone of its own) on the main screen; its token. */
    private String registered() {
        // The remainder of nanoTime by 10,000,000 adds up to seven digits, giving each run its own
        // phone number, e.g. +491524821937.
        phone = "+49152" + (System.nanoTime() % 10000000);
        String token = server.addRegisteredUser(phone, "secret1");
        UserStorage.getInstance().setToken(token);
        // is_register 1 makes the stored user a registered one before launch, matching the token
        // set just above.
        UserStorage.getInstance().saveUserData(new Gson().fromJson("{\"id\":1,\"is_register\":1}", UserData.class));
        Host.launch();
        Host.settle();
        // Taken after settle, so requests the launch sends are not seen as the test's own.
        seen = server.requests().size();
        return token;
    }

    private List<String> requests() {
        List<String> all = server.requests();
        return all.subList(seen, all.size());
    }

    private String lastRequest() {
        // Yields an empty string when nothing was sent since the mark, so equality checks fail
        // with a message instead of an index exception.
        return requests().isEmpty() ? "" : requests().get(requests().size() - 1);
    }

    private static UserData user() {
        return UserStorage.getInstance().getUserData();
    }

    /** The user as the server now has it, asked through the app's REST client. */
    private static UserData serverUser() throws IOException {
        // Runs synchronously on the test thread with whatever token UserStorage holds at the time;
        // body is null if the server refuses.
        return RestFactory.getInstance().getClient().getUserData().execute().body();
    }

    private static String text(int id) {
        // Fails by ClassCastException if the view is not a TextView, and by NullPointerException
        // if no view has the id.
        return ((TextView) Host.view(id)).getText().toString();
    }

    private static Menu menu() {
        return ((Toolbar) Host.top().findViewById(R.id.toolbar)).getMenu();
    }

    private static void menuClick(int id) {
        // The test fails if the item is hidden before the action is run.
        assertTrue(menu().findItem(id).isVisible());
        menu().performIdentifierAction(id, 0);
        Host.settle();
    }

    /** A tap on the two-line button with this id (its inner clickable layer). */
    private static void press(int id) {
        Host.view(id).findViewById(R.id.buttonViewCQ).performClick();
        Host.settle();
    }

    /** A tap whose result is an intent for another app: returns that intent. */
    private static Intent clickForIntent(int id) {
        Host.view(id).performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // call yields the next one, or null if the tap started nothing.
        return shadowOf(Host.top()).getNextStartedActivity();
    }

    /** Picks an item of the bottom sheet showing; returns the intent it starts for a result. */
    private static Intent pick(int itemId) {
        Host.pickSheetItem(itemId);
        // If nothing was started for a result the call returns null and reading intent throws.
        return shadowOf(Host.top()).getNextStartedActivityForResult().intent;
    }

    private static File image() throws IOException {
        File file = File.createTempFile("shot", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // A real JPEG of 2048 by 1536 pixels so the picker and cropper have a decodable file
            // to work on.
            Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void profileSummaryShowsTheUserAndSharesThePromoCode() {
        registered();
        Host.click(R.id.settings);

        assertTrue(Host.top() instanceof ConfigActivityV2);
        // Opening settings must end with one fetch of the current user.
        assertEquals("GET users/me", lastRequest());
        String code = user().getPromoCode().getCode();
        List<String> texts = Host.texts();
        // The assertion message prints all visible texts when the check fails.
        assertTrue(texts.toString(), texts.contains(user().getName()) && texts.contains(phone.substring(1))
                && texts.contains(code) && texts.contains("1000"));

        // One tap both copies the code to the clipboard and starts a share intent carrying it.
        Intent share = clickForIntent(R.id.copy_btn);
        ClipboardManager clipboard = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
        Intent invite = clickForIntent(R.id.invite_btn);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        Intent about = clickForIntent(R.id.about_app_btn);
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertTrue(about.getDataString(), about.getDataString().endsWith("/en/about.html"));
        Intent terms = clickForIntent(R.id.terms);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertTrue(terms.getDataString(), terms.getDataString().endsWith("/en/terms.html"));
    }

    @Test
    public void aGuestIsSentToSignInAndToRegisterForPromoCodes() {
        Host.launch();
        Host.settle();
        Host.click(R.id.enter);
        // A guest's tap on the avatar must not open the profile screen.
        Host.click(R.id.avatar);
        assertFalse(Host.top() instanceof ConfigActivityV2);
        Host.click(R.id.settings);

        assertTrue(Host.top() instanceof ConfigActivityV2);
        assertFalse(menu().findItem(R.id.logout).isVisible());
        // Phone and invite views are not in the guest's layout at all, hence null rather than
        // hidden.
        assertNull(Host.view(R.id.phoneNumber));
        assertNull(Host.view(R.id.invite_btn));
        Host.click(R.id.promoCodes_btn);
        assertTrue(Host.texts().contains(Host.app().getString(R.string.register_for_use_promocode)));
        // Confirming the register prompt leads back to the splash screen with its sign-in view
        // showing.
        press(R.id.button);
        assertTrue(Host.top() instanceof SplashActivityV2);
        assertEquals(View.VISIBLE, Host.top().findViewById(R.id.enterView).getVisibility());

        Host.click(R.id.enter);
        Host.click(R.id.settings);
        Host.click(R.id.signin_or_signup);
        assertTrue(Host.top() instanceof SplashActivityV2);
        assertEquals(View.VISIBLE, Host.top().findViewById(R.id.enterView).getVisibility());
    }

    @Test
    public void settingsSendThePushChoiceAndSwitchTheSounds() throws Exception {
        registered();
        Host.click(R.id.settings);
        Host.click(R.id.settings_btn);

        CompoundButton push = (CompoundButton) Host.view(R.id.switch_push);
        assertTrue(push.isChecked());
        Host.click(R.id.switch_push);
        assertEquals("POST users/me", lastRequest());
        assertFalse(push.isChecked());
        // Read from the server, so the switch is only held as passed when the stored value
        // changed, not just the widget.
        assertFalse(serverUser().isPushEnabled());

        // App sounds go off here; a game-sound toggle while they are off must build no player, and
        // turning them back on must build one.
        Host.click(R.id.switch_sound_app);
        sounds = 0;
        Host.click(R.id.switch_sound_game);
        assertEquals(0, sounds);
        Host.click(R.id.switch_sound_app);
        assertTrue(sounds > 0);
        // with the audio device busy no player can be made, and taps go on without a sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);

        // Two back presses return to the main screen, whose room list is then searched for the row
        // named duel.
        Host.top().onBackPressed();
        Host.top().onBackPressed();
        Host.settle();
        RecyclerView rooms = (RecyclerView) Host.find(Host.top().getWindow().getDecorView(), RecyclerView.class::isInstance);
        for (int i = 0; i < rooms.getChildCount(); i++) {
            View row = rooms.getChildAt(i);
            if (Host.app().getString(R.string.duel).equals(((TextView) row.findViewById(R.id.gameName)).getText().toString())) {
                row.findViewById(R.id.cell).performClick();
                break;
            }
        }
        Host.settle();
        // This press starts the game; the loop below polls up to 20 seconds, idling the main
        // looper 50 ms and sleeping 20 ms a round until an activity start shows up.
        Host.view(R.id.button).findViewById(R.id.buttonViewCQ).performClick();
        Intent game = null;
        for (long end = System.currentTimeMillis() + 20000; game == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // peekNextStartedActivity reads without removing, so the later settle still sees the
            // started activity.
            game = shadowOf(Host.app()).peekNextStartedActivity();
        }
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        // The default true makes a missing extra fail too; the extra must be present and false,
        // matching the switched-off sound.
        assertFalse(game.getBooleanExtra(Game.KEY_ENABLE_SOUND, true));
        Host.settle();
    }

    @Test
    public void editTheProfileWithACroppedPhotoFromTheCamera() throws Exception {
        registered();
        Host.click(R.id.avatar);
        Host.type(R.id.name, "Alexander");
        Host.type(R.id.email, "alex@example.org");
        Host.click(R.id.camera_btn);
        // Choosing the camera item from the picker sheet starts an image-capture intent for a
        // result.
        Intent camera = pick(R.id.camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes the photo behind EXTRA_OUTPUT (a file of the picker's cache folder).
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The copy goes to the EasyImage folder in the cache under the file name at the end of the
        // EXTRA_OUTPUT uri, where the app looks for the shot.
        Files.copy(image().toPath(), new File(new File(Host.app().getCacheDir(), "EasyImage"), output.getLastPathSegment()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Null data, as the photo arrives through the file, not through the result intent.
        shadowOf(Host.top()).receiveResult(camera, Activity.RESULT_OK, null);
        Host.settle();
        assertTrue(Host.top() instanceof CropImageActivity);
        // Taps the view with the platform's positive-button id on the crop screen, then saves the
        // profile.
        Host.click(android.R.id.button1);
        menuClick(R.id.save);

        assertEquals(Host.app().getString(R.string.changes_saved), ShadowToast.getTextOfLatestToast());
        UserData saved = serverUser();
        assertEquals("Alexander", saved.getName());
        assertEquals("alex@example.org", saved.getEmail());
        // The cropper writes its output into the cache with a cropped_ prefix; the first match is
        // compared below.
        File[] cropped = Host.app().getCacheDir().listFiles((dir, name) -> name.startsWith("cropped_"));
        try (InputStream avatar = new URL(saved.getAvatar()).openStream()) {
            // Equal bytes show the server stored the cropped image, not the raw 2048 by 1536 shot.
            assertArrayEquals(Files.readAllBytes(cropped[0].toPath()), readAll(avatar));
        }

        Intent feedback = clickForIntent(R.id.feedback_btn);
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        // The chooser wraps the real mail intent in EXTRA_INTENT.
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops when read returns 0 or -1; each pass copies only the n bytes actually read.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void aPickedAvatarIsDroppedOnlyAfterTheUserSaysYes() throws Exception {
        registered();
        Host.click(R.id.avatar);
        String ask = Host.app().getString(R.string.are_you_sure_to_delete_your_avatar);
        // With no avatar set, the close button asks nothing.
        Host.click(R.id.close_btn);
        assertFalse(Host.texts().contains(ask));

        Host.click(R.id.avatar);
        Intent gallery = pick(R.id.gallery);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(Host.top()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));
        Host.settle();
        assertTrue(Host.top() instanceof CropImageActivity);
        // Leaving the cropper by back still leaves an avatar, so the next close must ask before
        // dropping it.
        Host.top().onBackPressed();
        Host.settle();

        Host.click(R.id.close_btn);
        assertTrue(Host.texts().contains(ask));
        press(R.id.button);
        // The delete goes out as soon as the user says yes, before the profile is saved.
        assertEquals("DELETE user/delete-avatar", lastRequest());
        Host.type(R.id.email, "alex@example.org");
        menuClick(R.id.save);
        assertTrue(requests().toString(), requests().contains("POST users/me"));
        assertNull(serverUser().getAvatar());
    }

    @Test
    public void theNameAndTheEmailAreCheckedBeforeAnythingIsSent() throws IOException {
        registered();
        Host.click(R.id.avatar);
        // Each row holds name, email, then the string-resource names of the expected name and
        // email errors; an empty name means that error field stays blank.
        String[][] cases = {{"", "a@b.org", "user_name_is_empty_validation", ""},
                {"Alex1", "a@b.org", "user_name_validation", ""},
                {"Alex12", "", "", "email_is_empty_validation"},
                {"Alex12", "a@b", "", "invalid_email_format_validation"}};
        for (String[] c : cases) {
            Host.type(R.id.name, c[0]);
            Host.type(R.id.email, c[1]);
            menuClick(R.id.save);
            // Every rejected row must send no request at all.
            assertTrue(requests().toString(), requests().isEmpty());
            assertEquals(string(c[2]), text(R.id.nameError));
            assertEquals(string(c[3]), text(R.id.emailError));
        }
        // The name is still Alex12 from the last row, so only the email needs fixing for the save
        // to go through.
        Host.type(R.id.email, "a@b.org");
        menuClick(R.id.save);
        assertEquals("", text(R.id.emailError));
        assertEquals("Alex12", serverUser().getName());
    }

    private static String string(String name) {
        // Resolves a resource name such as email_is_empty_validation to its text at runtime; an
        // empty name stands for a blank error field.
        return name.isEmpty() ? "" : Host.app().getString(Host.app().getResources().getIdentifier(name, "string", Host.app().getPackageName()));
    }

    @Test
    public void changeThePasswordWithACodeAndLogInWithIt() throws IOException {
        registered();
        Host.click(R.id.avatar);
        Host.click(R.id.changePWD_btn);
        press(R.id.button);
        // The reset request carries the phone without its leading plus.
        assertTrue(lastRequest(), lastRequest().startsWith("POST users/forget-password {\"phone\":\"" + phone.substring(1)));

        int[] boxes = {R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5, R.id.digit6};
        // Each digit goes into whichever box has focus, so the screen must move focus on after
        // every digit; settleUntil lets queued work run for a bounded span first.
        for (char digit : server.lastCode(phone).toCharArray()) {
            for (int box : boxes) {
                if (Host.view(box).isFocused()) {
                    ((TextView) Host.view(box)).append(String.valueOf(digit));
                    break;
                }
            }
            Host.settleUntil(() -> false, 100);
        }
        Host.settle();
        Host.type(R.id.pwd, "secret2");
        Host.click(R.id.login);
        assertTrue(lastRequest(), lastRequest().startsWith("POST users/forget-password-confirm"));
        // After confirming, the profile screen with its change-password button is shown again.
        assertNotNull(Host.view(R.id.changePWD_btn));

        // The new password must now log in and the old one must fail.
        assertTrue(RestFactory.getInstance().getClient().oauth(new AuthRequest("x", phone, "secret2", "en")).execute().isSuccessful());
        assertFalse(RestFactory.getInstance().getClient().oauth(new AuthRequest("x", phone, "secret1", "en")).execute().isSuccessful());
    }

    @Test
    public void promoCodesListTheCodeAppliedAndTheInvitesPageByPage() throws IOException {
        // A second user is created first and its token stored, so serverUser returns that user's
        // own promo code.
        UserStorage.getInstance().setToken(server.addRegisteredUser("+49153" + (System.nanoTime() % 10000000), "secret1"));
        String theirs = serverUser().getPromoCode().getCode();
        // registered returns the new user's token, so the other user's code is applied to the
        // registered user.
        server.applyPromoCode(registered(), theirs);
        String mine = user().getPromoCode().getCode();
        for (int i = 0; i < 25; i++) {
            server.applyPromoCode(server.addRegisteredUser("+49154" + (System.nanoTime() % 10000000), "secret1"), mine);
        }
        Host.click(R.id.settings);
        Host.click(R.id.promoCodes_btn);

        RecyclerView list = (RecyclerView) Host.find(Host.top().getWindow().getDecorView(), RecyclerView.class::isInstance);
        assertEquals("GET user/my-promo-codes-feed", lastRequest());
        // The first page holds 20 entries; scrolling to the end loads the rest, 25 invites plus
        // the one applied code for 26.
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(Host.texts().contains(Host.app().getString(R.string.invite_code)));
        list.scrollBy(0, 100000);
        Host.settle();
        assertEquals(26, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        Host.settle();
        // A second scroll past the end must not fetch a third page.
        assertEquals(2, Collections.frequency(requests(), "GET user/my-promo-codes-feed"));
        List<String> texts = Host.texts();
        assertTrue(texts.toString(), texts.contains(theirs) && texts.contains(Host.app().getString(R.string.applied_promocode)));
    }

    @Test
    public void logOutRestartsTheAppAsANewGuest() throws IOException {
        String token = registered();
        Host.click(R.id.settings);
        // Hold the splash screen so the cleared user data can be checked between log-out and the
        // new guest start; the finally block lifts the hold whatever happens.
        Application.ActivityLifecycleCallbacks hold = Host.holdServerFromCreating(SplashActivityV2.class);
        try {
            menuClick(R.id.logout);
            assertNull(user());
        } finally {
            Host.app().unregisterActivityLifecycleCallbacks(hold);
            server.release();
        }
        Host.settle();

        List<String> requests = requests();
        assertTrue(requests.get(1), requests.get(1).startsWith("POST users/logout"));
        assertTrue(requests.get(3), requests.get(3).startsWith("POST oauth/token"));
        // The new token request must carry a different device uuid from the one the log-out sent.
        assertFalse(requests.get(3).contains(uuid(requests.get(1))));
        assertTrue(Host.top() instanceof SplashActivityV2);
        assertEquals(View.VISIBLE, Host.top().findViewById(R.id.enterView).getVisibility());
        assertFalse(user().isRegister());
        assertFalse(token.equals(UserStorage.getInstance().getToken()));
        UserStorage.getInstance().setToken(token);
        // The old token must be dead on the server as well.
        assertEquals(401, RestFactory.getInstance().getClient().getUserData().execute().code());
    }

    private static String uuid(String request) {
        // The greedy match keeps the last uuid value in the request, e.g. a body holding
        // "uuid":"a1b2" yields a1b2; without a uuid the whole request comes back unchanged.
        return request.replaceAll(".*\"uuid\":\"([^\"]+)\".*", "$1");
    }
}
