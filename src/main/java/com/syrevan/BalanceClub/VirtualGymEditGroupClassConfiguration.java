package com.syrevan.BalanceClub;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates, edits or clones one scheduled group class of the current gym: the class, its teacher,
 * start, duration, room and places. A new class (id "0") starts on data_atividade's weekday; a
 * clone (cloneClass) starts from the settings of an existing one and is saved as a new class.
 */
public class VirtualGymEditGroupClassConfiguration extends CustomAppCompatActivity {

    private interface Reply {
        void read(JSONObject reply) throws JSONException;
    }

    private String idFuncionariosAtividadesGrupo, dataAtividade;
    private boolean isEdit, cloneClass;
    private final ArrayList<String> classIds = new ArrayList<>(), teacherIds = new ArrayList<>();
    private Spinner spinnerClass, spinnerTeacher;
    private EditText editTextHour, editTextDuration, editTextRoom, editTextCapacity, editTextCapacityPre, editTextCapacityOnline;
    private ProgressBuilder progressDialog;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_group_class);
        prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        idFuncionariosAtividadesGrupo = extras.getString("idFuncionariosAtividadesGrupo", "0");
        dataAtividade = extras.getString("data_atividade");
        isEdit = extras.getBoolean("isEdit");
        cloneClass = extras.getBoolean("cloneClass");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(cloneClass ? R.string.edit_class_clone : isEdit ? R.string.edit_class_edit : R.string.edit_class_new);
        ((TextView) findViewById(R.id.textViewDate)).setText(getString(R.string.edit_class_date, dataAtividade));
        spinnerClass = (Spinner) findViewById(R.id.spinnerClass);
        spinnerTeacher = (Spinner) findViewById(R.id.spinnerTeacher);
        editTextHour = (EditText) findViewById(R.id.editTextHour);
        editTextDuration = (EditText) findViewById(R.id.editTextDuration);
        editTextRoom = (EditText) findViewById(R.id.editTextRoom);
        editTextCapacity = (EditText) findViewById(R.id.editTextCapacity);
        editTextCapacityPre = (EditText) findViewById(R.id.editTextCapacityPre);
        editTextCapacityOnline = (EditText) findViewById(R.id.editTextCapacityOnline);
        progressDialog = new ProgressBuilder(this, getString(R.string.VirtualGymTaskEditorActivity_21));
        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // The class types, then the gym's teachers, then the class itself unless it is new.
        RequestParams params = new RequestParams();
        params.put("gymName", prefs.getString("ginasioActual", ""));
        get(ConstantsNew.GET_GROUP_CLASSES, params, new Reply() {
            @Override
            public void read(JSONObject reply) throws JSONException {
                fill(spinnerClass, classIds, reply.getJSONArray("getAllGroupClassesTypeOnTrainPlan"), "id_AtividadesGrupo", "nomeAtividade");
                RequestParams params = new RequestParams();
                params.put("gymName", prefs.getString("ginasioActual", ""));
                get(ConstantsNew.GET_ALL_EMPLOYEES_GYM, params, new Reply() {
                    @Override
                    public void read(JSONObject reply) throws JSONException {
                        fill(spinnerTeacher, teacherIds, reply.getJSONArray("getAllEmployeesOfGym"), "numFuncionario", "nickname");
                        if (idFuncionariosAtividadesGrupo.equals("0")) return;
                        RequestParams params = new RequestParams();
                        params.put("idFuncionariosAtividadesGrupo", idFuncionariosAtividadesGrupo);
                        get("apiGroupClasses.php?method=getGroupClassConfiguration", params, new Reply() {
                            @Override
                            public void read(JSONObject reply) throws JSONException {
                                show(reply.getJSONObject("getGroupClassConfiguration"));
                            }
                        });
                    }
                });
            }
        });
    }

    private void fill(Spinner spinner, ArrayList<String> ids, JSONArray rows, String idKey, String nameKey) throws JSONException {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            ids.add(rows.getJSONObject(i).getString(idKey));
            names.add(rows.getJSONObject(i).getString(nameKey));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private void show(JSONObject config) throws JSONException {
        spinnerClass.setSelection(Math.max(0, classIds.indexOf(config.getString("id_AtividadesGrupo"))));
        spinnerTeacher.setSelection(Math.max(0, teacherIds.indexOf(config.getString("numFuncionario"))));
        editTextHour.setText(config.getString("hora"));
        editTextDuration.setText(config.getString("duracao"));
        editTextRoom.setText(config.getString("localAtividade"));
        editTextCapacity.setText(config.getString("lotacaoTotal"));
        editTextCapacityPre.setText(config.getString("lotacaoPreReservas"));
        editTextCapacityOnline.setText(config.getString("lotacaoTotalOnline"));
    }

    private void get(String url, RequestParams params, final Reply reply) {
        progressDialog.showProgressDialog();
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.get(url, params, handler(url, reply));
    }

    /**
     * Reads the reply's success flag (success<Method>); a refusal shows the server's message.
     */
    private AsyncHttpResponseHandler handler(String url, final Reply reply) {
        String method = url.substring(url.indexOf("method=") + 7);
        final String flag = "success" + Character.toUpperCase(method.charAt(0)) + method.substring(1);
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(new String(response, "UTF-8"));
                    if (Integer.parseInt(json.getString(flag)) == 1) {
                        reply.read(json);
                    } else {
                        showMessage(getString(R.string.warning), json.optString("message", getString(R.string.no_comunication_message)));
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
        };
    }

    private void save() {
        if (spinnerClass.getSelectedItemPosition() < 0 || spinnerTeacher.getSelectedItemPosition() < 0
                || !editTextHour.getText().toString().matches("([01]\\d|2[0-3]):[0-5]\\d")
                || !editTextDuration.getText().toString().matches("\\d{1,3}") || !editTextCapacity.getText().toString().matches("\\d{1,4}")) {
            showMessage("", getString(R.string.edit_class_wrong));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("idFuncionariosAtividadesGrupo", cloneClass ? "0" : idFuncionariosAtividadesGrupo);
            params.put("data_atividade", dataAtividade);
            params.put("gymName", prefs.getString("ginasioActual", ""));
            params.put("id_AtividadesGrupo", classIds.get(spinnerClass.getSelectedItemPosition()));
            params.put("numFuncionario", teacherIds.get(spinnerTeacher.getSelectedItemPosition()));
            params.put("hora", editTextHour.getText().toString());
            params.put("duracao", editTextDuration.getText().toString());
            params.put("localAtividade", editTextRoom.getText().toString());
            params.put("lotacaoTotal", editTextCapacity.getText().toString());
            params.put("lotacaoPreReservas", number(editTextCapacityPre));
            params.put("lotacaoTotalOnline", number(editTextCapacityOnline));
        } catch (JSONException e) {
            return;
        }
        String url = "apiGroupClasses.php?method=saveGroupClassConfiguration";
        progressDialog.showProgressDialog();
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.postJson(this, Constants.BASE_URL, url, new StringEntity(params.toString(), "UTF-8"), handler(url, new Reply() {
            @Override
            public void read(JSONObject reply) {
                Toast.makeText(getApplicationContext(), R.string.edit_class_saved, Toast.LENGTH_LONG).show();
                finish();
            }
        }));
    }

    private static String number(EditText editText) {
        return editText.getText().toString().matches("\\d{1,4}") ? editText.getText().toString() : "0";
    }

    private void showMessage(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("Ok", null).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
