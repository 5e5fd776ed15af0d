package com.syrevan.BalanceClub;

import android.app.Application;
import android.content.Context;

import com.squareup.picasso.Picasso;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.RestClient;

public class OnVirtualGym extends Application {

    public static OnVirtualGym onVirtualGym;

    @Override
    public void onCreate() {
        super.onCreate();
        onVirtualGym = this;
        RestClient.lang = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString("choosenLang", "");
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
        }
    }
}
