/*
 * Drives cold starts of the app through Host and checks where each start lands and which calls it
 * makes, read from the StubServer's recorded request log. setUp resets the process and sets the
 * server's version to the one the app goes on with. It then notes how many requests the log
 * already holds, so requests() returns only this test's calls. Each test seeds storage or the
 * server first, launches and settles, then asserts on the top activity, its views and the request
 * order.
 */
package com.brinerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.activities.MainActivityV2;
import com.brinerix.android.v2.activities.SplashActivityV2;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Host;
import stubserver.StubServer;

/** The app's start from its launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;
    /**
     * Size of the server's request log when setUp ends; Host.server() keeps one server for the
     * whole run, so requests from earlier tests stay in its log.
     */
    private int seen;

    @Before
    public void setUp() {
        server = Host.server();
        server.setVersion("v.2.0.0-alpha");
        Host.freshProcess();
        // Taken after freshProcess, so nothing logged before this test is counted.
        seen = server.requests().size();
    }

    private List<String> requests() {
        List<String> all = server.requests();
        // A view from this test's first request on, read again on each call; a log of 7 entries
        // with seen at 4 gives entries 4 to 6.
        return all.subList(seen, all.size());
    }

    private static void storeRegisteredUser(String token) {
        UserStorage.getInstance().setToken(token);
        // Stored before launch so the start finds a token and a registered user (is_register 1)
        // already in storage.
        UserStorage.getInstance().saveUserData(new Gson().fromJson("{\"id\":1,\"is_register\":1}", UserData.class));
    }

    @Test
    public void newDeviceGetsAGuestTokenAndSeesTheEnterView() {
        Host.launch();
        Host.settle();

        assertTrue(Host.top() instanceof SplashActivityV2);
        List<String> requests = requests();
        assertEquals("GET version", requests.get(0));
        // The token request must carry a non-empty device uuid and a lowercase language code; the
        // message argument prints the actual request on failure.
        assertTrue(requests.get(1), requests.get(1).matches("POST oauth/token \\{\"uuid\":\"[^\"]+\",\"language\":\"[a-z]+\".*"));
        assertEquals("GET users/me", requests.get(2));
        assertEquals(View.VISIBLE, Host.top().findViewById(R.id.enterView).getVisibility());
        assertFalse(UserStorage.getInstance().getUserData().isRegister());
        assertTrue(Host.texts().contains(Host.app().getString(R.string.registration)));
    }

    @Test
    public void anotherVersionShowsTheUpdateDialogAndGoesNoFurther() {
        server.setVersion("v.1.0.0");
        Host.launch();
        Host.settle();

        assertTrue(Host.texts().contains(Host.app().getString(R.string.version_text_dialog)));
        // Only the version check is made; nothing after it is requested.
        assertEquals(1, requests().size());
        assertEquals(View.GONE, Host.top().findViewById(R.id.enterView).getVisibility());
    }

    @Test
    public void aStoredRegisteredUserGoesStraightToTheMainScreen() {
        storeRegisteredUser(server.addRegisteredUser("+491510000001", "secret1"));
        Host.launch();
        Host.settle();

        assertTrue(String.valueOf(Host.top()), Host.top() instanceof MainActivityV2);
        // The stored token is used as it is: no new token is asked for.
        assertFalse(requests().toString(), requests().toString().contains("oauth/token"));
    }

    @Test
    public void aRejectedTokenIsDroppedAndANewOneAsked() {
        storeRegisteredUser("stale");
        Host.launch();
        Host.settle();

        List<String> requests = requests();
        // Index 0 is the version check. The stale token's users/me comes next, then a new token
        // request and a second users/me.
        assertEquals("GET users/me", requests.get(1));
        assertTrue(requests.get(2).startsWith("POST oauth/token"));
        assertEquals("GET users/me", requests.get(3));
        assertNotEquals("stale", UserStorage.getInstance().getToken());
        assertTrue(Host.top() instanceof SplashActivityV2);
        assertEquals(View.VISIBLE, Host.top().findViewById(R.id.enterView).getVisibility());
    }
}
