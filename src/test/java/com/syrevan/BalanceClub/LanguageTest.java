/*
 * Checks that a language given to the launcher in the "lang" extra is saved as choosenLang, set
 * again on RestClient.lang when the application is created anew, and shown ticked in the language
 * settings list.
 */
package com.syrevan.BalanceClub;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.syrevan.BalanceClub.library.RestClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LanguageTest extends AppTestCase {

    @Test
    public void thePickedLanguageIsKeptAcrossTheRestart() throws Exception {
        // LanguageSettingsActivity restarts the launcher with the "lang" extra, then ends the process.
        Intent restart = new Intent(RuntimeEnvironment.getApplication(), VirtualGymLoginActivity.class);
        restart.putExtra("lang", "en_GB");
        Robolectric.buildActivity(VirtualGymLoginActivity.class, restart).setup();
        assertEquals("en_GB", prefs().getString("choosenLang", ""));

        // Clears the static language so the next assertion proves the application's onCreate reads
        // it back from the saved preference.
        RestClient.lang = "";
        ((OnVirtualGym) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("en_GB", RestClient.lang);

        Intent settings = new Intent(RuntimeEnvironment.getApplication(), LanguageSettingsActivity.class);
        settings.putExtra("mode", 1);
        LanguageSettingsActivity screen = open(LanguageSettingsActivity.class, settings);
        ListView list = (ListView) screen.findViewById(R.id.listViewNotificatioSettings);
        // Row 1 of the settings list must be the ticked one for en_GB.
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.checkBoxNotification)).isChecked());
    }
}
