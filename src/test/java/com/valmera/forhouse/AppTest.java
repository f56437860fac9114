package com.valmera.forhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmera.forhouse.Asosiy.Asosiy_oyna;
import com.valmera.forhouse.Reg.Reg_oyna;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.PhpServer;

/**
 * Each test gets its own stub server (seed stubs/seed.sql), the app pointed at it, and the
 * permissions a user grants on first start.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    protected PhpServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = PhpServer.start(0, Paths.get("stubs/seed.sql"));
        System.setProperty("forhouse.baseUrl", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Reg_oyna.appPermissions);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("forhouse.baseUrl");
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the server task's progress dialog has closed. */
    public static void waitTask() {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog) || !d.isShowing();
        });
    }

    /** The account row that logging in leaves (holati "1" = blocked). */
    protected void loggedIn(String userId, String holati) {
        Splash.createTables(app);
        Splash.Mal_ulanish(app);
        Splash.database.insertEightValues(userId, "+998901234567", "1234", "Алишер Каримов", holati, "", "", "0001",
                "INSERT INTO konstanta (Id, user_id, telefon, parol, nomi, holati, kurs, kurs_vaqti, filial_id) VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?)");
        Splash.Mal_uzish();
    }

    /** The main screen of a logged-in agent, loaded from the stub. */
    protected Asosiy_oyna mainScreen(String userId) {
        loggedIn(userId, "0");
        Asosiy_oyna main = Robolectric.buildActivity(Asosiy_oyna.class).setup().get();
        waitTask();
        return main;
    }

    /** Asserts that `from` started `cls` last. */
    protected static Intent started(Activity from, Class<? extends Activity> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Asserts that `from` started `cls` last, and starts it as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** Whether a shown TextView under root contains the text. */
    protected static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks once the snackbars shown so far have timed out, so the click's own one shows at once. */
    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
