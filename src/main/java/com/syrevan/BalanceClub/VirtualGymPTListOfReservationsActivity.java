package com.syrevan.BalanceClub;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alamkanak.weekview.Reservation;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.CustomAutoCompleteAdapter;
import com.syrevan.BalanceClub.library.CustomAutoCompleteAdapter.AutoCompleteItem;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The PT slots of one availability (from the calendar's event dialog, request 3000) with their
 * pre-reservations: a free slot is pre-reserved for a client, a pre-reservation confirmed or
 * cancelled. Returns 3001 when something changed, 30012 otherwise.
 */
public class VirtualGymPTListOfReservationsActivity extends CustomAppCompatActivity {

    SharedPreferences prefs;
    ProgressBuilder progressDialog;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");

    String dataInicio;
    int duracao;
    String idGinasio;
    String tiposHorario;
    String numFuncionario;
    boolean changed;

    ArrayList<Reservation> slots = new ArrayList<>();
    ArrayList<Reservation> reservations = new ArrayList<>();
    LinearLayout linearLayoutSlots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_reservations);
        prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        progressDialog = new ProgressBuilder(this, getString(R.string.VirtualGymTaskEditorActivity_9));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.pt_reservations_title);
        Bundle extras = getIntent().getExtras();
        dataInicio = extras.getString("dataInicio");
        duracao = extras.getInt("duracao");
        idGinasio = extras.getString("idGinasio");
        tiposHorario = extras.getString("tiposHorario");
        numFuncionario = extras.getString("numFuncionarioToOverride");
        linearLayoutSlots = (LinearLayout) findViewById(R.id.linearLayoutSlots);
        load();
    }

    /** The availability's slots and the reservations made in it. */
    void load() {
        RequestParams params = new RequestParams();
        params.put("numFuncionario", numFuncionario);
        params.put("fk_idGinasio", idGinasio);
        params.put("dataInicio", dataInicio);
        params.put("duracao", duracao);
        params.put("tiposHorario", tiposHorario);
        progressDialog.showProgressDialog();
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.get(ConstantsNew.GET_AVAILABILITY_PT, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismissProgressDialog();
                try {
                    JSONObject reply = new JSONObject(new String(response, "UTF-8"));
                    if (reply.getInt("successGetPtAvailabilityOfEmployee") != 1) {
                        Toast.makeText(VirtualGymPTListOfReservationsActivity.this, reply.optString("message"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    slots.clear();
                    JSONArray rows = reply.getJSONArray("getPtAvailabilityOfEmployee");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        slots.add(new Reservation(row.optInt("idHorarioFuncionarios"), calendar(row.getString("start")), calendar(row.getString("end")),
                                row.getInt("duration"), row.getInt("state")));
                    }
                    reservations.clear();
                    rows = reply.getJSONArray("reservations");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        Reservation reservation = new Reservation(row.getInt("idReservation"), calendar(row.getString("regist")), calendar(row.getString("start")),
                                calendar(row.getString("end")), row.optInt("idRelacaoTipoTarefaDuracao"), row.getInt("duracao"), row.getInt("state"),
                                row.getInt("fk_numSocio"), row.getInt("fk_numFuncionario"), row.getString("codRegisto"));
                        reservation.nome = row.getString("nome");
                        reservation.confirmadoPorProf = row.getInt("confirmadoPorProf");
                        reservations.add(reservation);
                    }
                    Collections.sort(slots, Reservation.orderByStart);
                    Collections.sort(reservations, Reservation.orderByRegist);
                    show();
                } catch (Exception e) {
                    onFailure(statusCode, headers, response, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                progressDialog.dismissProgressDialog();
                Toast.makeText(VirtualGymPTListOfReservationsActivity.this, R.string.task_editor_no_communication, Toast.LENGTH_LONG).show();
            }
        });
    }

    private Calendar calendar(String text) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(text));
        return calendar;
    }

    /** One row a slot: its hours, then the client who holds it and what may be done with it. */
    void show() {
        linearLayoutSlots.removeAllViews();
        for (final Reservation slot : slots) {
            View row = getLayoutInflater().inflate(R.layout.pt_reservation_row, linearLayoutSlots, false);
            ((TextView) row.findViewById(R.id.textViewHora)).setText(hourFormat.format(slot.start.getTime()) + " - " + hourFormat.format(slot.end.getTime()));
            Reservation held = null;
            for (Reservation reservation : reservations) if (reservation.start.equals(slot.start)) held = reservation;
            final Reservation reservation = held;
            TextView textViewCliente = (TextView) row.findViewById(R.id.textViewCliente);
            TextView textViewConfirmar = (TextView) row.findViewById(R.id.textViewConfirmar);
            TextView textViewCancelar = (TextView) row.findViewById(R.id.textViewCancelar);
            if (reservation == null) {
                textViewCliente.setText(R.string.pt_slot_free);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseClient(slot);
                    }
                });
            } else {
                textViewCliente.setText(getString(reservation.confirmadoPorProf == 1 ? R.string.pt_slot_confirmed : R.string.pt_slot_pre_reserved,
                        reservation.nome, reservation.fk_numSocio));
            }
            boolean open = reservation != null && reservation.confirmadoPorProf == 0;
            textViewConfirmar.setVisibility(open ? View.VISIBLE : View.GONE);
            textViewCancelar.setVisibility(open ? View.VISIBLE : View.GONE);
            textViewConfirmar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    post(ConstantsNew.CONFIRM_PRE_RESERVATION_PT, "successConfirmClientReservation", "idReservation", reservation.idReservation);
                }
            });
            textViewCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    post(ConstantsNew.CANCEL_PRE_RESERVATION_PT, "successCancelMultiplePreReservations", "reservations", new JSONArray().put(reservation.idReservation));
                }
            });
            linearLayoutSlots.addView(row);
        }
    }

    /** A client picker; the client picked gets a pre-reservation of the slot. */
    void chooseClient(final Reservation slot) {
        final AutoCompleteTextView picker = new AutoCompleteTextView(this);
        picker.setHint(R.string.task_editor_client_hint);
        picker.setAdapter(new CustomAutoCompleteAdapter(this));
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.pt_reserve_for).setView(picker).show();
        picker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutoCompleteItem client = (AutoCompleteItem) parent.getItemAtPosition(position);
                dialog.dismiss();
                try {
                    JSONObject body = new JSONObject().put("fk_numSocio", client.id).put("fk_numFuncionario", numFuncionario)
                            .put("fk_idGinasio", idGinasio).put("idHorarioFuncionarios", slot.idHorarioFuncionarios)
                            .put("start", format.format(slot.start.getTime())).put("end", format.format(slot.end.getTime()));
                    post(ConstantsNew.ADD_PRE_RESERVATION_PT, "successAddPreReservationOfPtByEmployee", body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void post(String url, String success, String field, Object value) {
        try {
            post(url, success, new JSONObject().put(field, value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends one change; on success the list is loaded again. */
    private void post(String url, final String success, JSONObject body) {
        progressDialog.showProgressDialog();
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.postJson(this, url, new StringEntity(body.toString(), "UTF-8"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismissProgressDialog();
                try {
                    JSONObject reply = new JSONObject(new String(response, "UTF-8"));
                    if (reply.getInt(success) == 1) {
                        changed = true;
                        load();
                    } else {
                        Toast.makeText(VirtualGymPTListOfReservationsActivity.this, reply.optString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    onFailure(statusCode, headers, response, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                progressDialog.dismissProgressDialog();
                Toast.makeText(VirtualGymPTListOfReservationsActivity.this, R.string.task_editor_no_communication, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(changed ? ConstantsNew.PRE_RESERVES_REQUEST_SUCCESS : ConstantsNew.PRE_RESERVES_REQUEST_NO_SUCCESS);
        finish();
    }
}
