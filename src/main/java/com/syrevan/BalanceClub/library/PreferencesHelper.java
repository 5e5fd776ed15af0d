package com.syrevan.BalanceClub.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Caches values from the default shared preferences. Field changes persist only after
 * savePreferences is called.
 */
public class PreferencesHelper {

    //put here the global values stored in shared preferences
        Boolean boolAutomaticLogin;
        SharedPreferences settings;
        int currentPlan;

        public final static String PREF_AUTOMATIC_LOGIN ="automatic_login";
        public Boolean getBoolAutomaticLogin() {
            return boolAutomaticLogin;
        }

        public void setBoolAutomaticLogin(Boolean boolAutomaticLogin) {
            this.boolAutomaticLogin = boolAutomaticLogin;
        }



        /**
         * Automatic login defaults to true when it was never saved.
         */
        public PreferencesHelper(Context context) {
            this.settings = PreferenceManager.getDefaultSharedPreferences(context);
            //put here the values of the Stored Preferences in the local variables
            boolAutomaticLogin = settings.getBoolean(PREF_AUTOMATIC_LOGIN, true);
        }

        /**
         * Save current preferences
         */
        public void savePreferences() {
            // commit writes synchronously and blocks until the value is stored.
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(PREF_AUTOMATIC_LOGIN, boolAutomaticLogin);
            editor.commit();
        }


}
