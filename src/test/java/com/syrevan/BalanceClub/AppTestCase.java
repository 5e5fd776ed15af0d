package com.syrevan.BalanceClub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.backend.Backend;
import standin.host.HostRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the stand-in backend, reseeded before each test.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

    /**
     * loopj's client shares one HttpContext among the requests it runs at once, so under load
     * one request can pick up another's released connection ("Connection has been shut down").
     * The host runs the app's requests one at a time.
     */
    private static final ExecutorService ONE_AT_A_TIME = Executors.newSingleThreadExecutor();

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        backend.reset();
        RestClient.currentToken = "";
        RestClient.lang = "";
        RestClient.getInstance().setThreadPool(ONE_AT_A_TIME);
    }

    /**
     * Lets the requests a test left running (the client list loads as soon as MainActivity opens)
     * and those their replies start end within the test, not in the next one.
     */
    @After
    public void finishRequests() throws Exception {
        for (int i = 0; i < 4; i++) {
            ONE_AT_A_TIME.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, while replies arrive from the backend. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Idles the main looper long enough for pending replies to arrive. */
    protected void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that `from` started, checked to be of the given class. */
    protected Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Types the credentials into the login form and taps the button. */
    protected void typeLogin(VirtualGymMainLoginActivity form, String username, String password) {
        ((EditText) form.findViewById(R.id.editTextUsername)).setText(username);
        ((EditText) form.findViewById(R.id.editTextPassword)).setText(password);
        form.findViewById(R.id.buttonLogin).performClick();
    }

    /** Logs the seeded trainer in through the launcher and the login form; returns MainActivity. */
    protected MainActivity signIn() throws Exception {
        VirtualGymLoginActivity launcher = Robolectric.buildActivity(VirtualGymLoginActivity.class).setup().get();
        VirtualGymMainLoginActivity form = open(VirtualGymMainLoginActivity.class, nextStarted(launcher, VirtualGymMainLoginActivity.class));
        typeLogin(form, "ana.trainer", "balance2026");
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        return open(MainActivity.class, nextStarted(form, MainActivity.class));
    }
}
