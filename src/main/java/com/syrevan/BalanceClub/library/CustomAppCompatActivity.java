package com.syrevan.BalanceClub.library;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: the chosen language takes before the screen inflates.
 */
public class CustomAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutUtilities.setAppLocale(this);
        super.onCreate(savedInstanceState);
    }
}
