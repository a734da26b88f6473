package com.ixmerex.yijiashuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.ixmerex.yijiashuo.login.LoginManager;
import com.ixmerex.yijiashuo.login.LoginPrensenter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Base of the app's tests: the backend stand-in on this machine, and the host's part (starting what the app starts). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("yjs.backend", server.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
        System.clearProperty("yjs.backend");
    }

    /** Each test starts from the app's first state: the mutable settings in Constants back to their initial values. */
    @Before
    public void resetConstants() throws Exception {
        for (java.lang.reflect.Field field : Constants.class.getFields()) {
            if (java.lang.reflect.Modifier.isFinal(field.getModifiers())) continue;
            Class<?> type = field.getType();
            field.set(null, type == String.class ? "" : type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : (Object) 0.0);
        }
    }

    /**
     * Lets the background requests a test started finish within it, so that none answers into the next test: the app's
     * requests run one after another (AsyncTask's serial executor), so a marker queued behind them runs once they are
     * done; their answers may queue more, hence three rounds.
     */
    @After
    public void drainBackground() {
        for (int round = 0; round < 3; round++) {
            AtomicBoolean done = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            waitFor(done::get);
        }
    }

    /** Runs the main looper until the condition holds (background requests finish on their own threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page's call into a bridge: the WebView runs it on its own thread, then the main looper runs what it handed over. */
    protected static void fromPage(Runnable call) {
        java.util.concurrent.atomic.AtomicReference<Throwable> failure = new java.util.concurrent.atomic.AtomicReference<>();
        Thread bridge = new Thread(() -> { try { call.run(); } catch (Throwable t) { failure.set(t); } }, "JavaBridge");
        bridge.start();
        try { bridge.join(); } catch (InterruptedException e) { throw new RuntimeException(e); }
        if (failure.get() != null) throw new AssertionError(failure.get());
        waitFor(() -> true);
    }

    /** The intent the activity started last, waiting for it; a time-out when none comes. */
    protected static Intent started(Activity from) {
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** A new user on the backend, signed in the way LoginManager keeps it after the backend's login. */
    protected static BackendServer.User signIn(String phone, String password) throws Exception {
        BackendServer.User u = server.addUser(phone, password);
        LoginPrensenter.setUserInfoModel(LoginManager.login(phone, password, ""));
        return u;
    }

    /** The shown dialog holding the view, waiting for it. */
    protected static Dialog dialogWith(int id) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** What the screen shows: the visible views' ids and texts; a React Native root's component and launch options. */
    protected static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        dump(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void dump(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ReactRootView) {
            Bundle options = ((ReactRootView) view).getAppProperties();
            out.append("  react component ").append(((ReactRootView) view).getJSModuleName());
            for (String key : options == null ? java.util.Collections.<String>emptySet() : options.keySet()) {
                out.append(' ').append(key).append('=').append(options.get(key));
            }
            out.append('\n');
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f || !text.isEmpty()) {
            out.append("  ").append(view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName());
            if (!text.isEmpty()) out.append(" \"").append(text).append('"');
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
