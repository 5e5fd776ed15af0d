package com.syrevan.BalanceClub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.LoginUtilities;
import com.syrevan.BalanceClub.library.PreferencesHelper;
import com.syrevan.BalanceClub.library.RestClient;

/**
 * The launcher: a stored session opens MainActivity, else the login form.
 */
public class VirtualGymLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        route(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        route(intent);
    }

    private void route(Intent intent) {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        String lang = intent.getStringExtra("lang");
        if (lang != null) {
            prefs.edit().putString("choosenLang", lang).apply();
            RestClient.lang = lang;
        }
        LayoutUtilities.setAppLocale(this);

        Intent next;
        if (prefs.contains("accessToken") && new PreferencesHelper(this).getBoolAutomaticLogin()) {
            try {
                LoginUtilities.restoreLogin(prefs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            next = new Intent(this, MainActivity.class);
            next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if ("1".equals(intent.getStringExtra("carregamento_anexo")))
                next.putExtra("messageToRead", intent.getStringExtra("fk_idFuncionarioMensagens"));
        } else {
            next = new Intent(this, VirtualGymMainLoginActivity.class);
        }
        startActivity(next);
        finish();
    }
}
