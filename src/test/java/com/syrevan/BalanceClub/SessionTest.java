/*
 * Robolectric tests of session handling against the fake backend that AppTestCase provides. They
 * cover three cases: an expired token is renewed without the caller noticing, refused credentials
 * during renewal send the user back to the login screen, and logout ends the session. Each test
 * signs in first. It then checks the stored accessToken preference, MainActivity.instance, the
 * next started activity and the static ProgressBuilder.allOpenDialogs registry, so every spinner
 * opened before the session ends must be closed by it.
 */
package com.syrevan.BalanceClub;

import android.content.Intent;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.atomic.AtomicReference;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTestCase {

    @Test
    public void aCallAnswered110GetsANewTokenAndItsReplyReachesTheCaller() throws Exception {
        MainActivity main = signIn();
        String oldToken = prefs().getString("accessToken", "");
        backend.expireTokens();

        AtomicReference<String> outcome = new AtomicReference<>();
        // Pins the client to the token that backend.expireTokens just invalidated, so the request
        // is refused first and must be renewed before it can succeed.
        RestClient.currentToken = oldToken;
        RestClient.postJson(main, "apiDynamicFilters.php?method=setPredefinedFilter",
                new StringEntity("{\"idAreas\":3,\"idFiltros\":5,\"numFuncionario\":\"7\"}", "UTF-8"),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        outcome.set(new String(bytes));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        // Failures also fill outcome, so the wait below ends either way and the
                        // assertion message shows the status, body and exception.
                        outcome.set("failure " + statusCode + " " + (bytes == null ? null : new String(bytes)) + " " + throwable);
                    }
                });
        waitUntil(() -> outcome.get() != null);

        // A body holding the filter call's success marker shows that the original request was
        // replayed after renewal and that its reply reached this handler.
        assertTrue(outcome.get(), outcome.get().contains("successSetPredefinedFilter"));
        assertNotEquals(oldToken, prefs().getString("accessToken", ""));
        // After renewal the in-memory token and the stored preference must agree.
        assertEquals(RestClient.currentToken, prefs().getString("accessToken", ""));
    }

    @Test
    public void refusedCredentialsOnRenewalSendTheUserToTheLoginFormAndCloseEverySpinner() throws Exception {
        MainActivity main = signIn();
        ProgressBuilder clients = new ProgressBuilder(main);
        ProgressBuilder classes = new ProgressBuilder(main);
        clients.showProgressDialog();
        classes.showProgressDialog();
        // With tokens expired and the stored password changed, the re-login that renewal attempts
        // is refused.
        backend.expireTokens();
        prefs().edit().putString("password", "changed").apply();

        // Any authenticated request starts the renewal, and this filter call is one.
        LayoutUtilities.setPredefinedFilter(main, 2, 9, "7");
        // The refusal is handled asynchronously, so the test polls until MainActivity.instance is
        // cleared before checking its effects.
        waitUntil(() -> MainActivity.instance == null);

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VirtualGymMainLoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(clients.getDialog().isShowing());
        assertFalse(classes.getDialog().isShowing());
        // Both dialogs came from separate builders and must be gone from the shared registry, not
        // only hidden.
        assertTrue(ProgressBuilder.allOpenDialogs.isEmpty());
    }

    @Test
    public void logoutEndsTheSessionAndClosesTheSpinners() throws Exception {
        MainActivity main = signIn();
        ProgressBuilder spinner = new ProgressBuilder(main);
        spinner.showProgressDialog();

        // Logout runs straight through the menu handler, so the assertions follow without any
        // wait.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));

        assertFalse(spinner.getDialog().isShowing());
        assertFalse(ProgressBuilder.allOpenDialogs.contains(spinner));
        assertFalse(prefs().contains("accessToken"));
        assertNull(MainActivity.instance);
        nextStarted(main, VirtualGymMainLoginActivity.class);
    }
}
