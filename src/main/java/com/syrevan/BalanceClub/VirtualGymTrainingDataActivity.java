/*
 * Reads stored plan fields from the shared preferences and builds one labelled row per field, in
 * the order of KEYS. KEYS and LABELS are parallel arrays: entry i of one belongs with entry i of
 * the other, so both must keep the same length and order. The two date fields are reformatted for
 * display, and every other value is shown as stored, trimmed. The subtitle shows the client number
 * taken from the intent.
 */
package com.syrevan.BalanceClub;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.LayoutUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The training data of the plan loaded last (TrainingPlanLoader stores it, already worded, in the
 * preferences): programme, trainer, dates, method, the client's measures and pathologies.
 */
public class VirtualGymTrainingDataActivity extends CustomAppCompatActivity {

    /**
     * Preference keys, matched by index to LABELS. A new field must be added to both arrays at the
     * same position.
     */
    private static final String[] KEYS = {"programaTreino", "tipoPlanoTreino", "professor", "emailProf", "inicioPlano",
            "fimPlano", "metodoTreino", "modoAplicacao", "tipoTrabalhoMuscular", "intensidade", "frequenciaTreino",
            "idade", "sexo", "altura", "peso", "massa_gorda", "patologias", "observacoesTreino"};
    private static final int[] LABELS = {R.string.training_data_program, R.string.training_data_type, R.string.training_data_trainer,
            R.string.training_data_email, R.string.training_data_start, R.string.training_data_end, R.string.training_data_method,
            R.string.training_data_mode, R.string.training_data_muscular_work, R.string.training_data_intensity,
            R.string.training_data_frequency, R.string.training_data_age, R.string.training_data_sex, R.string.training_data_height,
            R.string.training_data_weight, R.string.training_data_body_fat, R.string.training_data_pathologies,
            R.string.training_data_observations};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_data);
        LayoutUtilities.correctRotation(this);
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        LinearLayout rows = (LinearLayout) findViewById(R.id.linearLayoutTrainingData);
        for (int i = 0; i < KEYS.length; i++) {
            // A missing key gives an empty string, so its row is still shown with a blank value
            // rather than skipped.
            String value = prefs.getString(KEYS[i], "").trim();
            // Of these keys, only inicioPlano and fimPlano end in "Plano". Any key added later
            // with that suffix would also be parsed as a date.
            if (KEYS[i].endsWith("Plano")) {
                try {
                    // Parses the stored yyyy-MM-dd text and rewrites it in the pattern held by
                    // R.string.date_format. If parsing fails, for example on an empty value, value
                    // is not reassigned and the stored text is shown unchanged.
                    value = new SimpleDateFormat(getString(R.string.date_format)).format(new SimpleDateFormat("yyyy-MM-dd").parse(value));
                } catch (ParseException e) {
                }
            }
            View row = LayoutInflater.from(this).inflate(R.layout.item_training_data, rows, false);
            ((TextView) row.findViewById(R.id.textViewLabel)).setText(LABELS[i]);
            ((TextView) row.findViewById(R.id.textViewValue)).setText(value);
            rows.addView(row);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.training_data_title);
        // The client number is read as an int extra and shows 0 when absent.
        getSupportActionBar().setSubtitle(getString(R.string.client_number, getIntent().getIntExtra("numSocio", 0)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply closes the screen; nothing is returned to the caller.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
