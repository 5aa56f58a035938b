package com.tordevik.youmiyou.seller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevik.youmiyou.seller.activity.SplashActivity;
import com.tordevik.youmiyou.seller.cache.AppSharedPreference;
import com.tordevik.youmiyou.seller.stub.StubServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in server once for the test run, points the app's endpoint table at it and
 * drives the app's start the way a user does.
 */
public class TestServer {

    private static StubServer server;

    /** The running stand-in, its state put back to the seed. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer(new File("stubs/server/seed.json"));
            server.start(0, 0);
            server.pointAppHere();
        }
        server.reset();
        return server;
    }

    /** Lets the pool threads and the main looper run until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Idles the main looper for a while, letting requests finish, where nothing is to be waited for. */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /**
     * Starts the app from its launcher with the seed dealer's user name and password stored, as after
     * an earlier login, and returns the screen that SplashActivity opens, started.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startLoggedIn(Class<T> expected) throws Exception {
        StubServer s = server();
        AppSharedPreference prefs = AppSharedPreference.getInstance();
        prefs.setUserName(s.dealer().optString("username"));
        prefs.setPassword(s.dealer().optString("password"));
        prefs.setUid("");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        if (!next[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        }
        return (T) Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Waits for the toast of a request the stand-in failed and for every progress dialog to be gone. */
    public static void failed() throws Exception {
        waitFor(() -> "请求失败.".equals(ShadowToast.getTextOfLatestToast())
                && ShadowDialog.getShownDialogs().stream()
                        .noneMatch(d -> d.getClass().getSimpleName().endsWith("ProgressDialog") && d.isShowing()));
        ShadowToast.reset();
    }

    /** Pulls an XListView down by its own touch handling, as a finger does to refresh it. */
    public static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 300, 0));
    }

    /** Whether an XListView's header still says it is refreshing. */
    public static boolean refreshing(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString().startsWith("正在刷新");
    }

    /** Starts the screen the intent names, as Android would. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
