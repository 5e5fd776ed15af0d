/*
 * Lets the user pick either the screen orientation or the app language from a checkbox list,
 * chosen by the "mode" extra (2 for orientation, anything else for language). Both lists reuse the
 * Notification row class and NotificationItemAdapter, and the adapter handles row taps. An
 * orientation pick is saved to shared preferences and applied at once. A language pick sets
 * RestClient.lang and restarts the app through setLocale.
 */
package com.syrevan.BalanceClub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.RestClient;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageSettingsActivity extends CustomAppCompatActivity {


    private ListView listView;
    SharedPreferences prefs;
    /**
     * Defaults to 1 (language), which also applies when the extras lack "mode".
     */
    int mode = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_settings);
        LayoutUtilities.correctRotation(this);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mode = extras.getInt("mode", 1);
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listViewNotificatioSettings);

        // Must be set before either adapter method runs, because both read it.
        prefs = this.getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        if (mode == 2) {
            setOrientationAdapter();
        } else {
            setLanguageAdapter();
        }
    }


    private void setOrientationAdapter() {

        getSupportActionBar().setTitle(R.string.settings_options_orientation_title);
        // A stored 1 means portrait and 0 means landscape, with 1 as the default. Rows compare as
        // strings, so a stored 0 gives "0".equals("0") and checks the landscape row.
        Integer currenOrientation = prefs.getInt("currenOrientation", 1);


        ArrayList<Notification> notifications = new ArrayList<>();
        notifications.add(new Notification(
                String.valueOf(1),
                String.valueOf(1).equals(String.valueOf(currenOrientation)),
                getString(R.string.settings_options_orientation_potrait)
        ));
        notifications.add(new Notification(
                String.valueOf(0),
                String.valueOf(0).equals(String.valueOf(currenOrientation)),
                getString(R.string.settings_options_orientation_landscape)));


        listView.setAdapter(
                new NotificationItemAdapter(
                        getApplicationContext(),
                        android.R.layout.simple_list_item_1,
                        notifications
                )
        );
    }

    private void setLanguageAdapter() {

        getSupportActionBar().setTitle(R.string.change_lang);
        // With nothing saved, the device locale string is used; for example "en_US" contains "en"
        // and checks the English row. "pt" is tested first, and a value that matches none leaves
        // all three rows unchecked.
        String myLocale = Locale.getDefault().toString();
        String choosenLang = prefs.getString("choosenLang", myLocale);

        Boolean pt_active = false; //Pt
        Boolean de_active = false; //En
        Boolean it_active = false; //Es

        if (choosenLang.contains("pt")) {
            pt_active = true;
        } else if (choosenLang.contains("en")) {
            // English
            de_active = true;
        } else if (choosenLang.contains("es")) {
            // Espanhol
            it_active = true;
        }


        ArrayList<Notification> notifications = new ArrayList<>();
        // The row ids "1", "2" and "3" are what the click handler matches to pick pt_PT, en_GB or
        // es_ES.
        notifications.add(new Notification("1", pt_active, getString(R.string.pt_label)));
        notifications.add(new Notification("2", de_active, getString(R.string.en_label)));
        notifications.add(new Notification("3", it_active, getString(R.string.es_label)));

        listView.setAdapter(
                new NotificationItemAdapter(
                        getApplicationContext(),
                        android.R.layout.simple_list_item_1,
                        notifications
                )
        );
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Integer id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Row model: idNotification is the option code, active says whether its box starts checked,
     * and title is the label.
     */
    public class Notification {
        public String idNotification;
        public Boolean active;
        public String title;


        public Notification(String idNotification, Boolean active, String title) {
            this.idNotification = idNotification;
            this.active = active;
            this.title = title;
        }
    }

    public class NotificationItemAdapter extends ArrayAdapter<Notification> {

        /**
         * Each getView call appends its checkbox, so with recycled views the list can hold the
         * same box more than once; the unchecking loop works the same either way.
         */
        ArrayList<CheckBox> allCheckBox = new ArrayList<>();
        private ArrayList<Notification> rows;

        public NotificationItemAdapter(Context context,
                                       int textViewResourceId, ArrayList<Notification> rows) {
            super(context, textViewResourceId, rows);
            this.rows = rows;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Notification row = rows.get(position);
            final View v;

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reuses the recycled row view when one is given and inflates a new one otherwise.
            if (convertView == null) {
                v = inflater.inflate(R.layout.item_list_notification_settings, null);
            } else {
                v = convertView;
            }


            final CheckBox checkBoxNotification = (CheckBox) v.findViewById(R.id.checkBoxNotification);
            allCheckBox.add(checkBoxNotification);


            if (row != null) {
                if (row.title != null) {
                    TextView title = (TextView) v.findViewById(R.id.titleNotification);
                    TextView description = (TextView) v.findViewById(R.id.descriptionNotification);

                    if (title != null)
                        title.setText(row.title);

                    // The description line is always hidden, so these lists show only a title and
                    // a checkbox.
                    description.setVisibility(View.GONE);

                    checkBoxNotification.setChecked(row.active);

                }
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // row.active holds the state from when the list was built. Tapping the current
                    // language shows a hint to choose another one; tapping the current orientation
                    // does nothing.
                    if (row.active) {
                        if(mode != 2) {
                            showAlertDialogMessage("", getString(R.string.select_other_lang));
                        }

                    } else {

                        if (mode == 2) {
                            // Unchecks every tracked box first, so only the tapped row ends up
                            // checked.
                            for (CheckBox checkBox : allCheckBox)
                                checkBox.setChecked(false);

                            //set selected
                            checkBoxNotification.setChecked(true);

                            // The row id ("1" or "0") is stored as the orientation before
                            // correctRotation is called again.
                            prefs.edit().putInt("currenOrientation", Integer.parseInt(row.idNotification)).apply();
                            LayoutUtilities.correctRotation(LanguageSettingsActivity.this);

                        } else {
                            if (row.idNotification.equals("1")) {
                                //pt
                                Locale locale = new Locale("pt", "PT");
                                setLocale("pt_PT", locale, Integer.parseInt(row.idNotification));
                            } else if (row.idNotification.equals("2")) {
                                // Inglês - GB
                                Locale locale = new Locale("en", "GB");
                                setLocale("en_GB", locale, Integer.parseInt(row.idNotification));
                            } else if (row.idNotification.equals("3")) {
                                // Espanhol
                                Locale locale = new Locale("es", "ES");
                                setLocale("es_ES", locale, Integer.parseInt(row.idNotification));
                            }
                        }

                    }
                }
            });
            return v;
        }
    }


    /**
     * Informational dialog whose Ok button only closes it.
     */
    private void showAlertDialogMessage(String title, String text) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(text)
                .setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                });

        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * idLang picks RestClient.lang, and values other than 1 to 3 leave it unchanged; lang travels
     * on as the "lang" extra of the restart intent.
     */
    public void setLocale(String lang, Locale locale, int idLang) {

        if (idLang == 1)
            RestClient.lang = "pt_PT";
        else if (idLang == 2)
            RestClient.lang = "en_GB";
        else if (idLang == 3)
            RestClient.lang = "es_ES";

        // Restart the app so the chosen language is applied
        Intent refresh = Intent.makeRestartActivityTask(getApplicationContext()
                .getPackageManager()
                .getLaunchIntentForPackage(getApplicationContext()
                        .getPackageName())
                .getComponent());

        refresh.putExtra("lang", lang);
        getApplicationContext().startActivity(refresh);
        // makeRestartActivityTask starts the launcher activity as a fresh task. The process then
        // exits so every screen is rebuilt in the new language, and the exit comes after
        // startActivity so the restart is requested first.
        Runtime.getRuntime().exit(0);

    }

}
