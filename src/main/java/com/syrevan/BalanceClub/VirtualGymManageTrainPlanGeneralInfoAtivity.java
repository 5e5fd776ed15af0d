package com.syrevan.BalanceClub;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Edits the general information of a set of exercises (name, rounds, round time, rest and notes)
 * and saves it on the server; the set is found through one of its exercises (elementId). Answers
 * ConstantsNew.EXERCISE_SUCCESS once saved.
 */
public class VirtualGymManageTrainPlanGeneralInfoAtivity extends CustomAppCompatActivity {

    EditText editTextName, editTextRounds, editTextRoundTime, editTextRest, editTextNotes;
    int elementId;
    ArrayList<String> namesToValidate;
    ProgressBuilder progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_train_plan_general_info);
        LayoutUtilities.correctRotation(this);
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextRounds = (EditText) findViewById(R.id.editTextRounds);
        editTextRoundTime = (EditText) findViewById(R.id.editTextRoundTime);
        editTextRest = (EditText) findViewById(R.id.editTextRest);
        editTextNotes = (EditText) findViewById(R.id.editTextNotes);
        Bundle b = getIntent().getExtras();
        elementId = b.getInt("elementId");
        namesToValidate = b.getStringArrayList("namestoValidate");
        editTextName.setText(b.getString("name", ""));
        editTextRounds.setText(String.valueOf(b.getInt("nRondas")));
        editTextRoundTime.setText(String.valueOf(b.getInt("durRondas")));
        editTextRest.setText(String.valueOf(b.getInt("intRondas")));
        editTextNotes.setText(b.getString("notasCliente", ""));
        TextView buttonGuardar = (TextView) findViewById(R.id.buttonGuardar);
        LayoutUtilities.setLeftDrawable(this, buttonGuardar, R.drawable.guardar_18, LayoutUtilities.dp2px(this, 12));
        buttonGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.set_info_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static int number(EditText editText) {
        try {
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    void save() {
        String name = editTextName.getText().toString().trim();
        if (name.isEmpty() || (namesToValidate != null && namesToValidate.contains(name))) {
            showMessage("", getString(name.isEmpty() ? R.string.set_name_missing : R.string.set_name_taken));
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("elementId", elementId);
            request.put("nome", name);
            request.put("numRondas", number(editTextRounds));
            request.put("tempoRonda", number(editTextRoundTime));
            request.put("intervaloDescanso", number(editTextRest));
            request.put("observacoes", editTextNotes.getText().toString());
            request.put("fk_numFuncionarioAtribuidor", getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString("numFuncionario", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progressDialog = new ProgressBuilder(this, getString(R.string.VirtualGymTaskEditorActivity_21));
        progressDialog.showProgressDialog();
        RestClient.currentToken = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(getApplicationContext(), Constants.BASE_URL, "apiTrainingPlan.php?method=updateSetInfo",
                new StringEntity(request.toString(), "UTF-8"), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        progressDialog.dismissProgressDialog();
                        try {
                            JSONObject data = new JSONObject(new String(response, "UTF-8"));
                            if (data.getInt("successUpdateSetInfo") == 1) {
                                setResult(ConstantsNew.EXERCISE_SUCCESS);
                                finish();
                            } else {
                                showMessage(data.getString("title"), data.getString("message"));
                            }
                        } catch (Exception e) {
                            showMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                        progressDialog.dismissProgressDialog();
                        showMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    }
                });
    }

    private void showMessage(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("Ok", null).show();
    }
}
