package com.dravavik.bms.bmsv4_mrsmart;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Setting.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import gateway.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The host's part shared by the tests: a fresh gateway stand-in on 127.0.0.1 and the app's gateway row pointing at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Gateway gw;

    @Before
    public void startGateway() throws Exception {
        if (gw != null) gw.stop();
        gw = new Gateway();
        gw.start(0);
        gw.startPush(8080);
        program.IsMQTT = false;
        program._gridSenario = null;
        com.dravavik.bms.bmsv4_mrsmart.Desktop.MainDesktop.lblLight = null;
        new DBHelper(app()).insertGateway("خانه آزمایشی", "127.0.0.1", "127.0.0.1", String.valueOf(gw.port()), "1001", 0);
    }

    /** The push services this test started; their loops never end by themselves. */
    private static final List<SocketService> sockets = new ArrayList<>();
    /** MainActivity as startMain() built it. */
    protected static ActivityController<MainActivity> home;

    @After
    public void stopGateway() {
        // A loop waits for good at its next post to the screens, so it reaches no later test's stand-in or screen.
        for (SocketService s : sockets)
            s.handler = new Handler(Looper.getMainLooper()) {
                @Override
                public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                    while (true) LockSupport.park();
                }
            };
        sockets.clear();
        if (watched) Thread.setDefaultUncaughtExceptionHandler(watching);
        watched = false;
        if (gw != null) gw.stop();
        gw = null;
    }

    private static Thread.UncaughtExceptionHandler watching;
    private static boolean watched;

    /** From now to the end of the test, exceptions that no code catches on any other thread (an app crash) are collected here. */
    protected static List<Throwable> watchCrashes() {
        List<Throwable> crashes = java.util.Collections.synchronizedList(new ArrayList<>());
        if (!watched) watching = Thread.getDefaultUncaughtExceptionHandler();
        watched = true;
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        return crashes;
    }

    /** Idles the main looper for the given time (replies still on their way arrive meanwhile). */
    protected static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the push service MainActivity asked for, as Android would. */
    protected static ServiceController<SocketService> startSocket() {
        ServiceController<SocketService> c = Robolectric.buildService(SocketService.class, shadowOf(app()).getNextStartedService());
        sockets.add(c.get());
        return c.create().startCommand(0, 1);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens MainActivity as the launcher does and waits until the home screen is filled from the gateway. */
    protected static MainActivity startMain() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        waitFor(() -> program._gridSenario != null && com.dravavik.bms.bmsv4_mrsmart.Desktop.MainDesktop.lblLight != null
                && com.dravavik.bms.bmsv4_mrsmart.Desktop.MainDesktop.lblLight.getText().toString().contains("از"));
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (the gateway answers on OkHttp's threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a request to the gateway whose "METHOD path" contains the text. */
    protected static void waitForRequest(String text) {
        waitFor(() -> gw.requests().stream().anyMatch(r -> r.contains(text)));
    }

    /** The activity the screen started next, created as Android would create it. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next started activity of the application (screens started from a non-activity context). */
    protected static <T extends Activity> T nextFromApp(Class<T> cls) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (!v.isShown()) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
