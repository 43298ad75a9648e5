/*
 * Exercises the buy-points dialog: opening it from the lobby and the create-room screen, the rows
 * it lists, and the path from a billing callback to the server. It also covers the rewarded video,
 * the invite share and the daily prize video. setUp registers a new phone user on the shared
 * StubServer and stores its token and registered user data, so a launch lands on the main screen.
 * mark() records the request log's size, and requests() returns only what came after it. Helpers
 * draw frames until views show, search nested fragment managers for the dialog, and read each
 * laid-out row's texts in order.
 */
package com.brinerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.appodeal.ads.Appodeal;
import com.brinerix.android.rest.models.InAppProduct;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.activities.MainActivityV2;
import com.brinerix.android.v2.adapters.BuyPointAdapterV2;
import com.brinerix.android.v2.dialogs.BuyPointsDialogV2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import stubserver.StubServer;

/** Topping up: the buy-points dialog from the lobby and the create screen, buying, the video, the invite, the daily bonus. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
    private StubServer server;
    private String token;
    /**
     * Set by mark(); JUnit makes a new instance per test, so before mark() it is 0 and requests()
     * returns the whole log.
     */
    private int seen;

    @Before
    public void setUp() {
        server = Host.server();
        Host.freshProcess();
        // The phone number takes nanoTime modulo 10000000, which varies it per test; a remainder
        // of 1234567 gives +491521234567.
        token = server.addRegisteredUser("+49152" + System.nanoTime() % 10000000, "secret1");
        UserStorage.getInstance().setToken(token);
        UserStorage.getInstance().saveUserData(new Gson().fromJson("{\"id\":1,\"is_register\":1}", UserData.class));
    }

    private List<String> requests() {
        List<String> all = server.requests();
        return all.subList(seen, all.size());
    }

    private void mark() {
        seen = server.requests().size();
    }

    /** Launches to the lobby, opens its first room (dearer than the balance) and taps top up. */
    private BuyPointsDialogV2 topUpFromLobby() {
        // Set before launch, so the main screen's first users/me already reports a balance of 10
        // coins.
        server.setBalance(token, 10, 0);
        Host.launch();
        Host.settle();
        assertTrue(String.valueOf(Host.top()), Host.top() instanceof MainActivityV2);
        Host.click(R.id.cell);
        // Marked after the room tap, so requests() then holds only what pressing top up caused.
        mark();
        press(R.id.button);
        return shownDialog();
    }

    /** The screen drawn frame by frame, as a device does, until the view with this id shows (the bottom panel slides up). */
    private static View shown(int id) {
        View decor = Host.top().getWindow().getDecorView();
        // One bitmap the size of the window is reused for every frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 200 passes, each drawing a frame and then running the looper for about 20 ms of
        // wall time; if the view never shows, the null returned makes the caller fail.
        for (int i = 0; i < 200 && Host.view(id) == null; i++) {
            decor.draw(canvas);
            Host.settleUntil(() -> false, 20);
        }
        return Host.view(id);
    }

    /** A tap on the two-line button with this id (its clickable layer). */
    private static void press(int id) {
        // The click goes to the inner buttonViewCQ layer, not to the outer view found by id.
        shown(id).findViewById(R.id.buttonViewCQ).performClick();
        Host.settle();
    }

    /** The top-up dialog shown by any fragment of the top activity, or null. */
    private static BuyPointsDialogV2 shownDialog() {
        return find(((FragmentActivity) Host.top()).getSupportFragmentManager());
    }

    private static BuyPointsDialogV2 find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            // A dialog fragment counts only while its dialog is showing, so one that is dismissed
            // but still held by the manager is skipped.
            if (fragment instanceof BuyPointsDialogV2 && ((BuyPointsDialogV2) fragment).getDialog().isShowing()) {
                return (BuyPointsDialogV2) fragment;
            }
            // Depth first: only added fragments are searched below, through their child managers.
            BuyPointsDialogV2 found = fragment.isAdded() ? find(fragment.getChildFragmentManager()) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of each row the dialog lists. */
    private static List<List<String>> rows() {
        List<List<String>> rows = new ArrayList<>();
        RecyclerView list = (RecyclerView) Host.view(R.id.recyclerView);
        // A RecyclerView's children are only its laid-out rows, so rows off screen are not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(Host.texts(list.getChildAt(i)));
        }
        return rows;
    }

    /** Taps the buy button of the row showing this text (the app is not run on). */
    private static void tapRow(String text) {
        RecyclerView list = (RecyclerView) Host.view(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text)) {
                // performClick runs the buy action at once; callers settle themselves when the app
                // must go on.
                list.getChildAt(i).findViewById(R.id.get_btn).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows());
    }

    /** A purchase as the store reports it to the billing library. */
    private static TransactionDetails purchase(String productId, String purchaseToken) {
        // orderId is derived from the token, so token-1 gives o-token-1.
        return new TransactionDetails(new PurchaseInfo("{\"productId\":\"" + productId + "\",\"orderId\":\"o-" + purchaseToken
                + "\",\"purchaseToken\":\"" + purchaseToken + "\",\"purchaseTime\":0}", ""));
    }

    private static String text(int res, Object... args) {
        return Host.app().getString(res, args);
    }

    @Test
    public void topUpFromTheLobbyListsTheCoinProductsTheVideoAndTheInvite() {
        assertNotNull(topUpFromLobby());

        // Opening the dialog costs one request, the product list.
        assertEquals("[GET in-app]", requests().toString());
        // The free rows come first, showing the server's amounts, then the coin products in the
        // server's order.
        assertEquals("[[+10, " + text(R.string.watch_video) + ", Get], [+100, " + text(R.string.invite_a_friend) + ", Get], [+500, Get], [+2000, Get]]",
                rows().toString());
        // The loading text is gone once the products have arrived.
        assertFalse(Host.texts().contains(text(R.string.loading)));
    }

    @Test
    public void topUpWhileCreatingARoomListsTheProductsOfTheCreateScreensTab() {
        Host.launch();
        Host.settle();
        Host.click(R.id.createNewRoom);
        ((View) Host.view(R.id.real).getParent()).performClick();
        Host.type(R.id.rate_count, "1");
        // Play with a rate of 1 must bring the not-enough-coins text, whose button then opens the
        // dialog.
        press(R.id.playBtn);
        assertTrue(Host.texts().contains(text(R.string.have_not_enough_coins)));
        mark();
        press(R.id.button);

        assertNotNull(shownDialog());
        assertEquals("[GET in-app]", requests().toString());
        // On the real tab only the real products are listed, with no free rows.
        assertEquals("[[+5, Get], [+20, Get]]", rows().toString());
        assertFalse(Host.texts().contains(text(R.string.loading)));
    }

    @Test
    public void aProductStaysUnpaidWithoutAStoreAndAStoreReportedPurchaseOfAListedOneIsSentAndTheUserFetched() {
        BuyPointsDialogV2 dialog = topUpFromLobby();
        mark();
        tapRow("+500");
        Host.settle();

        // Without a store the buy fails: a toast, no request, and the same dialog stays open.
        assertEquals(text(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", requests().toString());
        assertEquals(dialog, shownDialog());

        // real_5 is not among the coin products listed here, so its report sends nothing.
        dialog.onProductPurchased("real_5", purchase("real_5", "token-0"));
        Host.settle();
        assertEquals("[]", requests().toString());
        // coins_500 is listed, so its purchase token and the product's server id 1 are posted.
        dialog.onProductPurchased("coins_500", purchase("coins_500", "token-1"));
        Host.settle();

        assertEquals("POST in-app {\"token\":\"token-1\",\"in_app_package_id\":1,\"service\":\"android\"}", requests().get(0));
        assertTrue(requests().contains("GET users/me"));
        // After the refetch the balance is the 10 coins set in topUpFromLobby plus 500.
        assertEquals("510", UserStorage.getInstance().getUserData().getBalance().getCoins());
        // A completed purchase closes the dialog.
        assertNull(shownDialog());
    }

    @Test
    public void watchingTheVideoFetchesTheUserWhenItFinishes() {
        topUpFromLobby();
        mark();
        tapRow(text(R.string.watch_video));

        // The dialog closes at once; the refetch comes only when the video ends, hence the long
        // time-out.
        assertNull(shownDialog());
        assertTrue(Host.settleUntil(() -> requests().contains("GET users/me"), 30000));
    }

    @Test
    public void theInviteSharesThePromoCode() {
        topUpFromLobby();
        tapRow(text(R.string.invite_a_friend));

        // ACTION_SEND has no component of this app, so settleUntil does not start it, and peek
        // reads it without taking it off.
        Intent share = shadowOf(Host.top()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text(R.string.share_promo, UserStorage.getInstance().getUserData().getPromoCode().getCode(),
                "https://play.google.com/store/apps/details?id=" + Host.app().getPackageName()), share.getStringExtra(Intent.EXTRA_TEXT));
        Host.settle();
        // After settling, the share has also closed the dialog.
        assertNull(shownDialog());
    }

    @Test
    public void aDailyPrizeGetsTheBonusVideoWhenTheMainScreenOpensAndIsClearedWhenItFinishes() {
        server.giveDailyPrize(token, 50, "coin");
        // The main screen's own refetches would bring the server's prize back: they wait until the video has played.
        Host.holdServerFromCreating(MainActivityV2.class);
        Host.launch();

        // Polled for up to 10 s while the server holds its answers, so a null prize can only come
        // from the app clearing it.
        boolean cleared = Host.settleUntil(() -> Host.top() instanceof MainActivityV2 && UserStorage.getInstance().getUserData().getDailyPrize() == null, 10000);
        // Released before the assertions, so a failure does not leave the shared server holding
        // answers for later tests.
        server.release();
        Host.settle();
        assertTrue(Host.top() + " " + UserStorage.getInstance().getUserData().getDailyPrize(), cleared);
        // The ad user id is the user's id with a minus sign in front; id 1 gives -1.
        assertEquals("-" + UserStorage.getInstance().getUserData().getId(), Appodeal.getUserSettings(Host.app()).getUserId());
        int videos = 0;
        // Counts the rewarded video shows logged under the Appodeal tag; exactly one must have
        // played.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Appodeal")) if (item.msg.equals("rewarded video shown")) videos++;
        assertEquals(1, videos);
    }

    @Test
    public void theLobbysRealTabListsTheRealProductsWithoutTheFreeRows() {
        server.setBalance(token, 10, 0);
        Host.launch();
        Host.settle();
        ((View) Host.view(R.id.real).getParent()).performClick();
        Host.settle();
        Host.click(R.id.cell);
        press(R.id.button);

        assertEquals("[[+5, Get], [+20, Get]]", rows().toString());
    }

    @Test
    public void theFreeRowsNeedTheAdsTheServersAmountsAndAPromoCodeAndOnlyTheCoinList() {
        Host.launch();
        Host.settle();
        // One coin product; each call below changes one condition from the full set.
        List<InAppProduct> coins = new Gson().fromJson("[{\"id\":1,\"store_id\":\"coins_500\",\"rewards\":[{\"currency\":\"coin\",\"amount\":\"500.00\"}]}]",
                new TypeToken<List<InAppProduct>>() { }.getType());
        String video = "[+10, " + text(R.string.watch_video) + ", Get]", invite = "[+100, " + text(R.string.invite_a_friend) + ", Get]";

        // ads false drops the video row, but the invite stays.
        assertEquals("[" + invite + ", [+500, Get]]", rowsOf(coins, 100, 10, false, false));
        // A null invite amount drops the invite row.
        assertEquals("[" + video + ", [+500, Get]]", rowsOf(coins, null, 10, true, false));
        // A null advertising amount drops the video row.
        assertEquals("[" + invite + ", [+500, Get]]", rowsOf(coins, 100, null, true, false));
        // real true lists only the products.
        assertEquals("[[+500, Get]]", rowsOf(coins, 100, 10, true, true));
        // The stored user data now has no promo code, which drops the invite row even with every
        // other condition met.
        UserStorage.getInstance().saveUserData(new Gson().fromJson("{\"id\":1,\"is_register\":1}", UserData.class));
        assertEquals("[" + video + ", [+500, Get]]", rowsOf(coins, 100, 10, true, false));
    }

    private static String rowsOf(List<InAppProduct> list, Integer invite, Integer advertising, boolean ads, boolean real) {
        BuyPointsDialogV2 dialog = new BuyPointsDialogV2();
        // The dialog gets its rows straight from the arguments, so nothing is fetched from the
        // server.
        dialog.setInAppsList(list, invite, advertising, ads, real);
        dialog.show(((FragmentActivity) Host.top()).getSupportFragmentManager(), "rows");
        Host.settle();
        String rows = rows().toString();
        // Dismissed and settled, so the next call's rows() finds only its own dialog.
        dialog.dismiss();
        Host.settle();
        return rows;
    }

    @Test
    public void eachRowShowsOnlyTheRewardsOfItsProductWhenItsHolderIsReused() {
        Host.launch();
        Host.settle();
        List<InAppProduct> list = new Gson().fromJson("[{\"id\":5,\"store_id\":\"mixed\",\"rewards\":[{\"currency\":\"coin\",\"amount\":\"300.00\"},"
                + "{\"currency\":\"real\",\"amount\":\"2.50\"}]},{\"id\":3,\"store_id\":\"real_5\",\"rewards\":[{\"currency\":\"real\",\"amount\":\"5.00\"}]}]",
                new TypeToken<List<InAppProduct>>() { }.getType());
        // Position 0 becomes the video row, so position 1 is the mixed product and position 2 the
        // real one.
        list.add(0, InAppProduct.newAdvertising(10));
        // The billing processor is only needed to build the adapter; nothing is bought here.
        BuyPointAdapterV2 adapter = new BuyPointAdapterV2(Host.top(), list, null, new BillingProcessor(Host.top(), "", null));
        RecyclerView parent = new RecyclerView(Host.top());
        parent.setLayoutManager(new LinearLayoutManager(Host.top()));
        // One holder is rebound to several positions, as a scrolling list reuses it.
        BuyPointAdapterV2.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);

        adapter.onBindViewHolder(holder, 0);
        assertEquals("[+10, " + text(R.string.watch_video) + ", Get]", Host.texts(holder.itemView).toString());
        // The real-only product shows +5 in its cell and hides the coin layout.
        adapter.onBindViewHolder(holder, 2);
        assertEquals("[+5]", Host.texts(holder.itemView.findViewById(R.id.cell)).subList(0, 1).toString());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.coinLayout).getVisibility());
        // Rebinding to the mixed product must show the coin layout again and both rewards, with
        // 300.00 shown as +300 and 2.50 as +2.5.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.coinLayout).getVisibility());
        assertEquals("[+300, +2.5]", Host.texts(holder.itemView).subList(0, 2).toString());
    }
}
