/*
 * Drives the app's sign-in, registration and password-reset screens under Robolectric through the
 * Host helpers. Each test checks both the screen that results and the exact lines the server
 * logged, written as "METHOD path body". Each test starts from a fresh process and reaches a form
 * from the splash. Its requests are then read as a slice of the server's ever-growing log,
 * starting at the offset seen. Helpers type into fields, feed the six code boxes one key at a time
 * as a keyboard would, and read which fragment fills the registration activity's container.
 */
package com.brinerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.activities.CountrySelectActivity;
import com.brinerix.android.v2.activities.MainActivityV2;
import com.brinerix.android.v2.activities.RegistrationActivityV2;
import com.brinerix.android.v2.fragments.auth.ConfirmCodeFragmentV2;
import com.brinerix.android.v2.fragments.auth.ForgotPwdFragmentV2;
import com.brinerix.android.v2.fragments.auth.LoginFragmentV2;
import com.brinerix.android.v2.fragments.auth.NewPwdFragmentV2;
import com.brinerix.android.v2.fragments.auth.RegistrationFragmentV2;
import com.brinerix.android.v2.fragments.auth.SetUpUserDataFragmentV2;
import com.brinerix.android.v2.utils.Country;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import host.Host;
import stubserver.StubServer;

/** Sign-in, registration, password reset and the country picker, from the splash, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    private StubServer server;
    /**
     * Index in the server log of this test's first request; fromSplash sets it after the splash
     * tap, so traffic from launch is never counted.
     */
    private int seen;
    /** A Russian mobile number of this test's own (the server lives on from test to test); Russia (+7) is the form's country when the SIM names none. */
    private String number, phone;

    @Before
    public void setUp() {
        server = Host.server();
        Host.freshProcess();
        // "95" plus eight zero-padded digits taken from the clock in microseconds, so each test
        // gets its own ten-digit number: nanoTime 123456789012345 gives 123456789012 µs, mod 10^8
        // is 56789012, so the number is "9556789012".
        number = String.format("95%08d", System.nanoTime() / 1000 % 100000000);
        // The number with the country digit 7 in front and no plus sign, the form in which the
        // server is seeded and in which the app sends it; the example above becomes "79556789012".
        phone = "7" + number;
    }

    private List<String> requests() {
        List<String> all = server.requests();
        // A live view from seen to the end, so index 0 is this test's first request, whatever
        // earlier tests left in the log.
        return all.subList(seen, all.size());
    }

    private static Fragment shown() {
        // Valid only while the registration activity is on top; on any other activity the cast
        // throws ClassCastException.
        return ((RegistrationActivityV2) Host.top()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(int id) {
        return ((TextView) Host.view(id)).getText().toString();
    }

    private static String string(int id) {
        // Resolved through the application's resources, so expected messages follow the same
        // locale as the screen.
        return Host.app().getString(id);
    }

    /** Launches the app, taps a button of the splash's enter view; requests are counted from here. */
    private void fromSplash(int button) {
        Host.launch();
        Host.settle();
        Host.click(button);
        // Taken after the click settles in Host.click, so requests fired by the splash itself are
        // excluded.
        seen = server.requests().size();
    }

    private static void logIn(String number, String password) {
        // Only the national part is typed; the country code comes from the form's code field, "+7"
        // unless a country is picked.
        Host.type(R.id.number, number);
        Host.type(R.id.pwd, password);
        Host.click(R.id.login);
    }

    private static final int[] BOXES = {R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5, R.id.digit6};

    /** Types the code key by key into whichever box has the focus, at its caret, as a keyboard would. */
    private static void typeCode(String code) {
        // For each digit, the box that has focus receives it at its caret, replacing any
        // selection. This relies on the app moving focus to the next box after each key. If no box
        // has focus, the digit is silently dropped.
        for (char digit : code.toCharArray()) {
            for (int id : BOXES) {
                EditText box = (EditText) Host.view(id);
                if (box.isFocused()) {
                    box.getText().replace(box.getSelectionStart(), box.getSelectionEnd(), String.valueOf(digit));
                    break;
                }
            }
            // Lets posted callbacks and short delays run between keys, so focus has moved before
            // the next digit arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // After the sixth digit the app submits the code, and settling lets that request and its
        // answer finish.
        Host.settle();
    }

    private static String boxes() {
        StringBuilder all = new StringBuilder();
        for (int id : BOXES) {
            // A bar follows each box, so six empty boxes read "||||||" and a full code
            // "1|2|3|4|5|6|".
            all.append(text(id)).append('|');
        }
        return all.toString();
    }

    @Test
    public void logInFromTheSplashOpensTheMainScreen() {
        server.addRegisteredUser(phone, "secret1");
        fromSplash(R.id.login);
        assertTrue(shown() instanceof LoginFragmentV2);
        assertEquals("+7", text(R.id.code));

        logIn(number, "secret1");

        List<String> requests = requests();
        // The regex pins the phone and password but lets uuid be any non-empty string without
        // quotes and language any lowercase word, and the trailing .* allows more fields after it.
        assertTrue(requests.toString(), requests.get(0).matches("POST oauth/token \\{\"uuid\":\"[^\"]+\",\"phone\":\"" + phone
                + "\",\"password\":\"secret1\",\"language\":\"[a-z]+\".*"));
        // The order is part of the rule: token first, then the profile, then the device
        // registration.
        assertEquals("GET users/me", requests.get(1));
        assertTrue(requests.toString(), requests.get(2).startsWith("POST devices"));
        assertTrue(String.valueOf(Host.top()), Host.top() instanceof MainActivityV2);
        assertTrue(UserStorage.getInstance().getUserData().isRegister());
    }

    @Test
    public void aWrongPasswordIsAnsweredWithTheWrongLoginDataMessage() {
        server.addRegisteredUser(phone, "secret1");
        fromSplash(R.id.login);
        logIn(number, "secret2");

        assertEquals(string(R.string.message_wrong_login_data), ShadowToast.getTextOfLatestToast());
        // A refused login stops after the token request; no profile or device call follows.
        assertEquals(1, requests().size());
        assertTrue(shown() instanceof LoginFragmentV2);
    }

    @Test
    public void registrationConfirmsTheCodeResendsItAndSetsUpTheProfileWithAnAvatar() throws Exception {
        fromSplash(R.id.buttonViewCQ);
        assertTrue(shown() instanceof RegistrationFragmentV2);
        Host.type(R.id.number, number);
        Host.type(R.id.pwd, "secret1");
        Host.click(R.id.registration);
        assertEquals("POST users/confirm-phone {\"phone\":\"" + phone + "\",\"password\":\"secret1\",\"promo_code\":\"\"",
                requests().get(0).replaceAll(",\"timestamp.*", ""));
        assertTrue(shown() instanceof ConfirmCodeFragmentV2);

        // a wrong code: the boxes are cleared and the wrong-code message shows
        String code = server.lastCode(phone);
        // Changes only the first digit so the code is surely wrong: a real "123456" becomes
        // "223456", and "987654" becomes "187654".
        typeCode((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        // The sixth digit submits the code even when it is wrong; the rejection comes back from
        // the register request.
        assertTrue(requests().get(1).startsWith("POST users/register"));
        assertTrue(Host.texts().contains(string(R.string.wrong_code)));
        assertEquals("||||||", boxes());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("the loading dialog is still up", dialog instanceof ProgressDialog && dialog.isShowing());
        }
        Host.click(R.id.close);

        // "send again" does nothing while the countdown runs, then asks the server for a new code
        Host.click(R.id.sendAgain);
        // Still two requests: a tap while the countdown runs sends nothing.
        assertEquals(2, requests().size());
        // Waits for up to 40000 ms until the timer view is gone, which is when the button starts
        // sending again.
        assertTrue(Host.settleUntil(() -> Host.view(R.id.timer) == null, 40000));
        Host.click(R.id.sendAgain);
        assertTrue(requests().get(2).startsWith("POST users/confirm-phone"));
        // The server's newest code, which the register request below must carry in place of the
        // first one.
        String resent = server.lastCode(phone);

        typeCode(resent);
        assertTrue(requests().get(3).startsWith("POST users/register {\"phone\":\"" + phone + "\",\"code\":\"" + resent + "\""));
        assertTrue(shown() instanceof SetUpUserDataFragmentV2);
        assertTrue(UserStorage.getInstance().getUserData().isRegister());
        String token = UserStorage.getInstance().getToken();
        Host.top().onBackPressed();
        // Back does not leave the profile step once the account exists.
        assertTrue(shown() instanceof SetUpUserDataFragmentV2);

        // the avatar: bottom sheet -> camera -> compress -> crop
        Host.click(R.id.camera);
        AbsListView sheet = (AbsListView) Host.view(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        // The first cell of the bottom sheet's grid is the camera choice, which starts an
        // image-capture activity for a result.
        sheet.performItemClick(sheet.getChildAt(0), 0, 0);
        Host.settle();
        ShadowActivity registration = shadowOf(Host.top());
        Intent camera = registration.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes the photo where EXTRA_OUTPUT points (the FileProvider's cache-path "EasyImage/")
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 2048x1536 JPEG into the app cache at EasyImage/<last segment of the
        // EXTRA_OUTPUT uri>, playing the camera app's part.
        try (OutputStream out = new FileOutputStream(new File(new File(Host.app().getCacheDir(), "EasyImage"), output.getLastPathSegment()))) {
            Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with null data: the app must find the photo at the path it gave in
        // EXTRA_OUTPUT, not in the result intent.
        registration.receiveResult(camera, Activity.RESULT_OK, null);
        Host.settle();
        assertEquals("CropImageActivity", Host.top().getClass().getSimpleName());
        Host.click(android.R.id.button1);
        assertTrue(shown() instanceof SetUpUserDataFragmentV2);
        // With an avatar set, the camera button is hidden.
        assertEquals(View.GONE, Host.top().findViewById(R.id.camera).getVisibility());

        // name at least 6 characters, then a valid e-mail
        int before = requests().size();
        Host.type(R.id.userName, "alice");
        Host.type(R.id.email, "alice@example.com");
        Host.click(R.id.next);
        // The e-mail is valid here, so only the name check can fail.
        assertEquals(string(R.string.user_name_validation), text(R.id.errorName));
        Host.type(R.id.userName, "alice1");
        Host.type(R.id.email, "alice@");
        Host.click(R.id.next);
        // The name error clears once the name passes, even though the e-mail now fails.
        assertEquals("", text(R.id.errorName));
        assertEquals(string(R.string.invalid_email_format_validation), text(R.id.errorEmail));
        assertEquals(before, requests().size());

        Host.type(R.id.email, "alice@example.com");
        Host.click(R.id.next);
        assertEquals("POST users/me", requests().get(before));
        assertTrue(String.valueOf(Host.top()), Host.top() instanceof MainActivityV2);
        // Updating the profile keeps the token saved at registration.
        assertEquals(token, UserStorage.getInstance().getToken());
        assertEquals("alice1", UserStorage.getInstance().getUserData().getName());
        assertEquals("alice@example.com", UserStorage.getInstance().getUserData().getEmail());
        assertNotNull("the avatar part reached the server", UserStorage.getInstance().getUserData().getAvatar());
    }

    @Test
    public void aForgottenPasswordIsReplacedAndOnlyTheNewOneSignsIn() {
        server.addRegisteredUser(phone, "oldpass1");
        fromSplash(R.id.login);
        Host.click(R.id.forgotPwd);
        assertTrue(shown() instanceof ForgotPwdFragmentV2);
        Host.type(R.id.number, number);
        Host.click(R.id.sendData);
        assertTrue(requests().get(0).startsWith("POST users/forget-password {\"phone\":\"" + phone + "\""));
        assertTrue(shown() instanceof ConfirmCodeFragmentV2);

        String code = server.lastCode(phone);
        typeCode(code);
        // After the code is typed, the check is a GET with no body.
        assertEquals("GET users/forget-password-check", requests().get(1));
        assertTrue(shown() instanceof NewPwdFragmentV2);
        Host.type(R.id.pwd, "newpass1");
        Host.click(R.id.login);
        // The confirm carries the code typed before together with the new password, in this field
        // order.
        assertEquals("POST users/forget-password-confirm {\"phone\":\"" + phone + "\",\"code\":\"" + code + "\",\"password\":\"newpass1\"}",
                requests().get(2));

        assertTrue(shown() instanceof LoginFragmentV2);
        assertEquals("+7", text(R.id.code));
        // The login form returns prefilled with the same country and number.
        assertEquals(number, text(R.id.number));
        Host.type(R.id.pwd, "oldpass1");
        Host.click(R.id.login);
        // The old password no longer signs in.
        assertEquals(string(R.string.message_wrong_login_data), ShadowToast.getTextOfLatestToast());
        Host.type(R.id.pwd, "newpass1");
        Host.click(R.id.login);
        assertTrue(String.valueOf(Host.top()), Host.top() instanceof MainActivityV2);
    }

    @Test
    public void aCountryIsPickedFromTheFilteredListAndShownOnTheForm() {
        fromSplash(R.id.login);
        Host.click(R.id.iconFlag);
        assertTrue(Host.top() instanceof CountrySelectActivity);
        RecyclerView list = (RecyclerView) Host.view(R.id.recyclerView);
        // Before filtering, the list holds the whole Country.COUNTRIES table.
        assertEquals(Country.COUNTRIES.length, list.getAdapter().getItemCount());
        assertTrue(Host.texts().containsAll(Arrays.asList("Afghanistan", "+93")));

        Host.click(R.id.search);
        View search = Host.view(R.id.searchView);
        assertNotNull(search);
        ((EditText) search.findViewById(R.id.search)).setText("GER");
        assertTrue(Host.settleUntil(() -> list.getAdapter().getItemCount() == 1, 5000));
        // A second settle lets the RecyclerView lay out that single row before child 0 is read.
        Host.settle();
        assertEquals("Germany", ((TextView) list.getChildAt(0).findViewById(R.id.rowTitle)).getText().toString());

        list.getChildAt(0).findViewById(R.id.cell).performClick();
        Host.settle();
        assertTrue(shown() instanceof LoginFragmentV2);
        assertEquals("+49", text(R.id.code));
        // Germany's flag is the placeholder drawable, checked through the resource id it was
        // created from.
        assertEquals(R.drawable.ic_flag_placeholder, shadowOf(((ImageView) Host.view(R.id.iconFlag)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theFormsCheckThePhoneAndThePasswordBeforeAsking() {
        fromSplash(R.id.login);
        // Each row gives the number, the password, and the expected number and password errors,
        // where "" means no error. Each case types over the previous one, so stale errors must be
        // replaced.
        String[][] cases = {{"", "secret1", string(R.string.number_is_empty_validation), ""},
                {"912345678a", "secret1", string(R.string.invalid_num_format_validation), ""}, // not a phone pattern
                {"123", "secret1", string(R.string.invalid_num_format_validation), ""}, // a pattern libphonenumber rejects
                {number, "", "", string(R.string.pwd_is_empty_validation)}};
        for (String[] c : cases) {
            logIn(c[0], c[1]);
            // c[0] is the assertion message, naming the failing case.
            assertEquals(c[0], c[2], text(R.id.numError));
            assertEquals(c[0], c[3], text(R.id.pwdError));
        }
        // None of the four cases reached the server.
        assertTrue(requests().toString(), requests().isEmpty());

        Host.top().onBackPressed();
        Host.settle();
        Host.click(R.id.buttonViewCQ);
        Host.type(R.id.number, number);
        // Five characters fail the registration form's password-length check before any request is
        // sent.
        Host.type(R.id.pwd, "abc12");
        Host.click(R.id.registration);
        assertEquals(string(R.string.pwd_lenght_validation), text(R.id.pwdError));
        assertTrue(requests().toString(), requests().isEmpty());
    }
}
