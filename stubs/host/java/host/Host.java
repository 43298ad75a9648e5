package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

/**
 * The host's part of a run under Robolectric (what a device and its launcher would do): it starts
 * the stand-in server and points the API setting at it, grants the storage permission, lets
 * MediaPlayer know the raw sounds, starts the manifest's launcher activity and every activity the
 * app starts after it, and runs the main looper while the server answers. The app's own classes
 * do the rest.
 */
public final class Host {
    private static StubServer server;
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();
    private static final Set<Activity> stopped = new HashSet<>();

    private Host() {
    }

    /** The one stand-in server of this run; the API setting points at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("api.base_url", server.baseUrl());
        }
        return server;
    }

    /**
     * From the creation of an activity of this type on (its super.onCreate), the stand-in server
     * holds its answers until StubServer.release; returns the callbacks to unregister.
     */
    public static Application.ActivityLifecycleCallbacks holdServerFromCreating(Class<? extends Activity> type) {
        Application.ActivityLifecycleCallbacks hold = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                if (type.isInstance(activity)) {
                    server().hold();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        app().registerActivityLifecycleCallbacks(hold);
        return hold;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A new process for the app, as a device gives each start: the singletons that the app keeps in
     * static fields begin empty again (Robolectric gives each test a new application, not new statics).
     */
    public static void freshProcess() {
        String[][] singletons = {{"com.brinerix.android.utils.UserStorage", "instance"},
                {"com.brinerix.android.v2.utils.DynamicLinkStorage", "instance"},
                {"com.brinerix.android.dialogs.BaseFragmentDialog", "latestDialog"},
                {"com.brinerix.appodeal.AppodealInst", "appodealInst"},
                {"org.cocos2dx.cpp.Game", "instance"},
                {"clashiq.analytics.ClashIQAnalytics", "tracker"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
                {"com.appodeal.ads.Appodeal", "rewardedVideoCallbacks"},
                {"com.appodeal.ads.Appodeal", "rewardedVideoLoaded"},
                {"com.appodeal.ads.Appodeal", "rewardedVideoLoading"},
                {"com.nostra13.universalimageloader.core.ImageLoader", "instance"},
                {"com.brinerix.android.manager.SoundManager", "isSoundEnabledInApp"},
                {"com.brinerix.android.manager.SoundManager", "isSoundEnabledInGame"}};
        stack.clear();
        stopped.clear();
        requestCodes.clear();
        try {
            for (String[] singleton : singletons) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
            // FileProvider keeps each authority's folders (under the app's data dir, new in each test)
            Field fileProviderPaths = Class.forName("android.support.v4.content.FileProvider").getDeclaredField("sCache");
            fileProviderPaths.setAccessible(true);
            ((Map<?, ?>) fileProviderPaths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The main thread's animation clock starts again too (Robolectric keeps the last test's time in it).
        AnimationUtils.unlockAnimationClock();
        AnimationUtils.currentAnimationTimeMillis();
        app().onCreate();
    }

    /** Starts the app as its launcher would: the activity of the manifest's MAIN/LAUNCHER filter. */
    public static Activity launch() {
        stack.clear();
        stopped.clear();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ActivityInfo info = app().getPackageManager().resolveActivity(main, 0).activityInfo;
        return start(main.setClassName(info.packageName, info.name));
    }

    /** Starts an activity of the app, as the system would for the intent. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        if (stack.isEmpty()) {
            // a cold start, from the launcher or another entry (a notification's action)
            server();
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        try {
            String name = intent.getComponent().getClassName();
            ActivityInfo info = app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    finish(stack.get(stack.size() - 1));
                }
            }
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (int i = 0; i < stack.size(); i++) {
                    if (stack.get(i).get().getClass().getName().equals(name)) {
                        while (stack.size() > i + 1) {
                            finish(stack.get(stack.size() - 1));
                        }
                        stack.get(i).newIntent(intent);
                        showAgain(stack.get(i));
                        return stack.get(i).get();
                    }
                }
            }
            Integer requestCode = null;
            if (!stack.isEmpty()) {
                ShadowActivity.IntentForResult forResult = shadowOf(top()).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent.filterEquals(intent)) {
                    requestCode = shadowOf(top()).getNextStartedActivityForResult().requestCode;
                }
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            if (requestCode != null) {
                requestCodes.put(controller.get(), requestCode);
            }
            controller.setup();
            // The activity it covers is stopped once it shows, unless it lets that one show through.
            if (below != null && stack.contains(below) && !translucent(info)) {
                below.stop();
                stopped.add(below.get());
            }
            return controller.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void finish(ActivityController<? extends Activity> controller) {
        stack.remove(controller);
        if (stopped.remove(controller.get())) {
            controller.destroy();
        } else {
            controller.pause().stop().destroy();
        }
    }

    /** Shows a covered activity again: restarted if it was stopped, then resumed. */
    private static void showAgain(ActivityController<? extends Activity> controller) {
        if (stopped.remove(controller.get())) {
            controller.restart();
        }
        controller.resume();
    }

    private static boolean translucent(ActivityInfo info) {
        TypedArray a = app().obtainStyledAttributes(info.getThemeResource(), new int[]{android.R.attr.windowIsTranslucent});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    /** The activity on top, the one the user sees. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app until the screen settles: no activity started or finished, no request answered, for a while. */
    public static Activity settle() {
        int[] seen = {-1};
        int[] quiet = {0};
        settleUntil(() -> {
            int now = server().requestCount();
            quiet[0] = now == seen[0] ? quiet[0] + 1 : 0;
            seen[0] = now;
            return quiet[0] >= 15;
        }, 20000);
        return top();
    }

    /**
     * Runs the main looper (its clock moves on 50 ms a step), lets the server answer, and starts or
     * ends the activities the app starts or finishes, until the condition holds; false on time-out.
     */
    public static boolean settleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawFrame();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app().getPackageName())) {
                start(next);
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                if (controller.get().isFinishing()) {
                    boolean wasTop = controller == stack.get(stack.size() - 1);
                    finish(controller);
                    if (wasTop && !stack.isEmpty()) {
                        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                        if (stopped.remove(below.get())) {
                            below.restart();
                        }
                        deliverResult(controller.get(), below);
                        below.resume();
                    }
                }
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Draws the top activity's window, as a device draws a frame: views that move while drawn
     * (computeScroll, such as a sliding panel settling) go on moving.
     */
    private static void drawFrame() {
        View decor = top() == null ? null : top().getWindow().getDecorView();
        if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Hands a finished activity's result to the activity that started it for one. */
    private static void deliverResult(Activity finished, ActivityController<? extends Activity> caller) {
        Integer requestCode = requestCodes.remove(finished);
        if (requestCode != null) {
            shadowOf(caller.get()).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
    }

    /** The shown view with this id: on the top activity, else on a dialog showing over it; null if none. */
    public static View view(int id) {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (overTop(dialog)) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        for (View root : roots) {
            View view = find(root, candidate -> candidate.getId() == id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The first shown view under view (itself included) that matches; views in hidden groups are not looked at. */
    public static View find(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row at this position of the list, scrolled to as the user would. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the item with this id of the bottom sheet showing, then the app runs until it settles. */
    public static void pickSheetItem(int itemId) {
        AbsListView list = (AbsListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class::isInstance);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    /** A tap on the shown view with this id, then the app runs until it settles. */
    public static void click(int id) {
        View view = view(id);
        if (view == null) {
            throw new AssertionError("no shown view " + app().getResources().getResourceEntryName(id) + " in " + texts());
        }
        view.performClick();
        settle();
    }

    /** Types text into the shown field with this id. */
    public static void type(int id, String text) {
        ((TextView) view(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the user sees: the top activity's, then those of each dialog showing over it. */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        if (top() != null) {
            collect(top().getWindow().getDecorView(), out);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (overTop(dialog)) {
                collect(dialog.getWindow().getDecorView(), out);
            }
        }
        return out;
    }

    /** A showing dialog of the top activity (a device shows another activity's dialogs only with it). */
    private static boolean overTop(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return dialog.isShowing() && (!(context instanceof Activity) || context == top());
    }

    /** The shown texts of one view and its children. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
