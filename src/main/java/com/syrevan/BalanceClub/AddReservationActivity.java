package com.syrevan.BalanceClub;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.CustomAutoCompleteAdapter;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds one entry to one occurrence of a group class (request ConstantsNew.ADD_RESERVATION): a
 * member's reservation, pre-reservation (tab tag1), online reservation (tag4) or wait-list entry
 * (waitList), a guest, or several guest places (multipleReservation, up to
 * multipleReservationMax). Returns ConstantsNew.ADD_RESERVATION_RELOAD once the server took it.
 */
public class AddReservationActivity extends CustomAppCompatActivity {

    private String tabhost, dia, fk_idFuncionariosAtividadesGrupo;
    private boolean guest, waitList, multipleReservation;
    private int multipleReservationMax;
    private CustomAutoCompleteAdapter.AutoCompleteItem client;
    private AutoCompleteTextView autoCompleteCliente;
    private EditText editTextGuest, editTextCount, editTextObs;
    private ProgressBuilder progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_reservation);
        Bundle extras = getIntent().getExtras();
        tabhost = extras.getString("tabhost", "tag2");
        dia = extras.getString("dia");
        fk_idFuncionariosAtividadesGrupo = extras.getString("fk_idFuncionariosAtividadesGrupo");
        guest = extras.getBoolean("guest");
        waitList = extras.getBoolean("waitList");
        multipleReservation = extras.getBoolean("multipleReservation");
        multipleReservationMax = extras.getInt("multipleReservationMax");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (extras.getString("getSupportActionBarName") != null)
            getSupportActionBar().setTitle(extras.getString("getSupportActionBarName"));
        ((TextView) findViewById(R.id.textViewClass)).setText(getString(R.string.add_reservation_class,
                extras.getString("data"), extras.getString("inicio"), extras.getString("fim"), extras.getString("professor")));

        progressDialog = new ProgressBuilder(this, getString(R.string.VirtualGymTaskEditorActivity_21));
        autoCompleteCliente = (AutoCompleteTextView) findViewById(R.id.autoCompleteCliente);
        editTextGuest = (EditText) findViewById(R.id.editTextGuest);
        editTextCount = (EditText) findViewById(R.id.editTextCount);
        editTextObs = (EditText) findViewById(R.id.editTextObs);

        autoCompleteCliente.setVisibility(guest ? View.GONE : View.VISIBLE);
        editTextGuest.setVisibility(guest ? View.VISIBLE : View.GONE);
        editTextCount.setVisibility(multipleReservation ? View.VISIBLE : View.GONE);
        editTextCount.setHint(getString(R.string.add_reservation_count, multipleReservationMax));

        autoCompleteCliente.setAdapter(new CustomAutoCompleteAdapter(this));
        autoCompleteCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                client = (CustomAutoCompleteAdapter.AutoCompleteItem) parent.getItemAtPosition(position);
            }
        });

        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * The endpoint that fits the kind of entry.
     */
    private String endpoint() {
        if (multipleReservation) return ConstantsNew.ADD_MULTIPLE_RESERVATION;
        if (guest) return ConstantsNew.ADD_RESERVATION_OF_CLIENT_GUEST;
        if (tabhost.equals("tag1")) return ConstantsNew.URL_GROUP_CLASSES_MAKE_PRERESERVE;
        if (tabhost.equals("tag4")) return ConstantsNew.GO_TO_LIVE_RESERVATION;
        return ConstantsNew.ADD_RESERVATION_OF_CLIENT;
    }

    private void save() {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        JSONObject params = new JSONObject();
        try {
            if (guest) {
                String name = editTextGuest.getText().toString().trim();
                if (name.isEmpty()) {
                    showMessage("", getString(R.string.add_reservation_guest_name));
                    return;
                }
                params.put("nome", name);
                if (multipleReservation) {
                    int count = editTextCount.getText().toString().matches("\\d{1,4}") ? Integer.parseInt(editTextCount.getText().toString()) : 0;
                    if (count < 1 || count > multipleReservationMax) {
                        showMessage("", getString(R.string.add_reservation_count_wrong, multipleReservationMax));
                        return;
                    }
                    params.put("numReservations", count);
                }
            } else {
                if (client == null || !autoCompleteCliente.getText().toString().equals(client.nome)) {
                    showMessage("", getString(R.string.add_reservation_choose_client));
                    return;
                }
                params.put("numSocio", client.id);
                params.put("fk_numSocio", client.id);
            }
            params.put("data_atividade", dia);
            params.put("clientDateTime", new SimpleDateFormat("yyyy-MM-dd HH").format(new Date()));
            params.put("idFuncionariosAtividadesGrupo", fk_idFuncionariosAtividadesGrupo);
            params.put("gymName", prefs.getString("ginasioActual", ""));
            params.put("desktop", 1);
            params.put("ignoreIndicativeOfClub", 1);
            params.put("fk_numFuncionarioAtribuidor", prefs.getString("numFuncionario", ""));
            params.put("observacoes", editTextObs.getText().toString());
            if (waitList) params.put("waitList", 1);
        } catch (JSONException e) {
            return;
        }

        // The reply's flags are named after the method: success<Method>, message<Method>.
        String method = endpoint().substring(endpoint().indexOf("method=") + 7);
        final String name = Character.toUpperCase(method.charAt(0)) + method.substring(1);
        progressDialog.showProgressDialog();
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.postJson(this, Constants.BASE_URL, endpoint(), new StringEntity(params.toString(), "UTF-8"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismissProgressDialog();
                try {
                    JSONObject reply = new JSONObject(new String(response, "UTF-8"));
                    if (Integer.parseInt(reply.getString("success" + name)) == 1) {
                        setResult(ConstantsNew.ADD_RESERVATION_RELOAD);
                        finish();
                    } else {
                        showMessage(getString(R.string.VirtualGymDetailsGroupClasses_ClassesSector_20), reply.optString("message" + name, reply.optString("message")));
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
