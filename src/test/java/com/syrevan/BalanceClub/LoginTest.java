/*
 * Covers the login path from the launcher activity, which starts either the login form or
 * MainActivity. A successful login stores the session, the employee's data, the gym list with each
 * gym's id, and the profile groups. Wrong or empty input must leave no session in the preferences
 * and start nothing. `openForm` builds a launcher with no extras and opens the form it started,
 * and `shownMessage` reads the body text of the latest dialog.
 */
package com.syrevan.BalanceClub;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.syrevan.BalanceClub.library.LoginUtilities;
import com.syrevan.BalanceClub.library.PreferencesHelper;
import com.syrevan.BalanceClub.library.Profiles;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    private VirtualGymMainLoginActivity openForm() {
        // With no stored session the launcher must start the form, which nextStarted expects.
        VirtualGymLoginActivity launcher = Robolectric.buildActivity(VirtualGymLoginActivity.class).setup().get();
        return open(VirtualGymMainLoginActivity.class, nextStarted(launcher, VirtualGymMainLoginActivity.class));
    }

    private String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the body text view of the latest dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void typedCredentialsOpenMainWithTheSessionStored() throws Exception {
        MainActivity main = signIn();

        assertEquals(main, MainActivity.instance);
        assertFalse(prefs().getString("accessToken", "").isEmpty());
        assertEquals("ana.trainer", prefs().getString("username", ""));
        assertEquals("balance2026", prefs().getString("password", ""));
        assertEquals("7", prefs().getString("numFuncionario", ""));
        assertEquals("Ana Trainer", prefs().getString("nickname", ""));
        assertEquals("2", prefs().getString("cod_cargo", ""));
        assertEquals("[\"2\",\"5\"]", prefs().getString("arrayModulos", ""));
        // Gyms are kept as a semicolon-joined list of names, and each name is also a key holding
        // that gym's id; the first gym becomes the current one.
        assertEquals("Centro;Norte", prefs().getString("listOfGyms", ""));
        assertEquals("2", prefs().getString("Centro", ""));
        assertEquals("3", prefs().getString("Norte", ""));
        assertEquals("Centro", prefs().getString("ginasioActual", ""));
        assertTrue(LoginUtilities.newInquiry);
        assertEquals(2, Profiles.getSingletonInstance().agrupadores.size());
        // Profiles is a singleton filled during login; gym "2" holds three profiles here.
        assertEquals(3, Profiles.getSingletonInstance().profilesPerGym.get("2").size());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
        VirtualGymMainLoginActivity form = openForm();
        typeLogin(form, "ana.trainer", "wrong");
        // The server's refusal arrives asynchronously, so the test waits for the support
        // AlertDialog before reading it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);

        assertEquals("Wrong username or password.", shownMessage());
        assertFalse(prefs().contains("accessToken"));
        assertFalse(prefs().contains("numFuncionario"));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyCall() throws Exception {
        VirtualGymMainLoginActivity form = openForm();
        typeLogin(form, "ana.trainer", "");

        // The empty password is caught before any request, so the message is already showing
        // without a wait.
        assertEquals(form.getString(R.string.login_fill_fields), shownMessage());
        // Settling lets any pending work run, so the checks below also prove that nothing was
        // stored afterwards.
        settle();
        assertFalse(prefs().contains("accessToken"));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void theLauncherSkipsTheFormOnlyForAStoredSessionWithAutomaticLogin() throws Exception {
        // signIn leaves a stored session with automatic login on, so a new launcher goes straight
        // to MainActivity.
        signIn();
        VirtualGymLoginActivity launcher = Robolectric.buildActivity(VirtualGymLoginActivity.class).setup().get();
        nextStarted(launcher, MainActivity.class);

        PreferencesHelper helper = new PreferencesHelper(RuntimeEnvironment.getApplication());
        // With automatic login saved as off, the next launcher shows the form despite the stored
        // session.
        helper.setBoolAutomaticLogin(false);
        helper.savePreferences();
        launcher = Robolectric.buildActivity(VirtualGymLoginActivity.class).setup().get();
        nextStarted(launcher, VirtualGymMainLoginActivity.class);
    }

    @Test
    public void theUploadNotificationOpensMainWithItsConversation() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VirtualGymLoginActivity.class);
        // These two extras mark the intent as the upload notice, and the message id is passed on
        // to MainActivity as messageToRead.
        intent.putExtra("carregamento_anexo", "1");
        intent.putExtra("fk_idFuncionarioMensagens", "41");
        VirtualGymLoginActivity launcher = Robolectric.buildActivity(VirtualGymLoginActivity.class, intent).setup().get();
        // The messages list takes the id from MainActivity (MessagesTest follows it to the conversation).
        assertEquals("41", nextStarted(launcher, MainActivity.class).getStringExtra("messageToRead"));
    }
}
