package com.syrevan.BalanceClub;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates an availability (from the calendar's menu or a long press, request 200) or edits one or
 * a block (from the event dialog, request 300): its type, employee, day, start and end, title and
 * observations. Availabilities are saved through saveHorarioFuncionario, blocks through
 * updateScheduleRestrictions. Returns 101 after a save, 102 when left without one.
 */
public class VirtualGymCreateEventActivity extends CustomAppCompatActivity {

    SharedPreferences prefs;
    ProgressBuilder progressDialog;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    boolean edit;
    boolean block;
    String id;
    String fk_idGinasio;
    String numFuncionario;
    String tipoHorario;
    int fk_idTipoHorario;
    /** How many days back the start may lie; null when there is no limit. */
    Integer maxDays;
    String employees;
    String taskTypes;
    String scheduleTypes;
    Calendar start = Calendar.getInstance();
    Calendar end = Calendar.getInstance();

    /** The availability types offered ({id, desc, days}) and the employees ({id, desc}). */
    ArrayList<JSONObject> types = new ArrayList<>();
    ArrayList<JSONObject> funcs = new ArrayList<>();

    Spinner spinnerTipoHorario;
    Spinner spinnerFuncionario;
    TextView textViewData;
    TextView textViewHoraInicio;
    TextView textViewHoraFim;
    EditText editTextTitulo;
    EditText editTextObservacoes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_event);
        prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        progressDialog = new ProgressBuilder(this, getString(R.string.VirtualGymTaskEditorActivity_9));
        spinnerTipoHorario = (Spinner) findViewById(R.id.spinnerTipoHorario);
        spinnerFuncionario = (Spinner) findViewById(R.id.spinnerFuncionario);
        textViewData = (TextView) findViewById(R.id.textViewData);
        textViewHoraInicio = (TextView) findViewById(R.id.textViewHoraInicio);
        textViewHoraFim = (TextView) findViewById(R.id.textViewHoraFim);
        editTextTitulo = (EditText) findViewById(R.id.editTextTitulo);
        editTextObservacoes = (EditText) findViewById(R.id.editTextObservacoes);
        try {
            readExtras(getIntent().getExtras());
        } catch (Exception e) {
            e.printStackTrace();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(block ? R.string.create_event_block : edit ? R.string.create_event_edit : R.string.create_event_new);

        spinnerTipoHorario.setAdapter(spinnerAdapter(types));
        spinnerTipoHorario.setVisibility(block ? View.GONE : View.VISIBLE);
        for (int i = 0; i < types.size(); i++) if (types.get(i).optInt("id") == fk_idTipoHorario) spinnerTipoHorario.setSelection(i);
        spinnerFuncionario.setAdapter(spinnerAdapter(funcs));
        spinnerFuncionario.setVisibility(funcs.isEmpty() ? View.GONE : View.VISIBLE);
        for (int i = 0; i < funcs.size(); i++) if (funcs.get(i).optString("id").equals(numFuncionario)) spinnerFuncionario.setSelection(i);

        textViewData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(VirtualGymCreateEventActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        start.set(year, month, day);
                        end.set(year, month, day);
                        show();
                    }
                }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        textViewHoraInicio.setOnClickListener(timeListener(start));
        textViewHoraFim.setOnClickListener(timeListener(end));
        show();
    }

    /**
     * New: date, arrayDisp, arrayFunc. Edit: dateInitial, dateFinal, the availability's or block's
     * fields and id, arrayDisp, maxDays and (when the employee may change) arrayFunc; block marks
     * a block.
     */
    private void readExtras(Bundle bundle) throws Exception {
        edit = bundle.getBoolean("edit", false);
        block = bundle.getBoolean("block", false);
        JSONArray disp = new JSONArray(bundle.getString("arrayDisp", "[]"));
        for (int i = 0; i < disp.length(); i++) types.add(disp.getJSONObject(i));
        JSONArray func = new JSONArray(bundle.getString("arrayFunc", "[]"));
        for (int i = 0; i < func.length(); i++) funcs.add(func.getJSONObject(i));
        if (edit) {
            start.setTime(format.parse(bundle.getString("dateInitial")));
            end.setTime(format.parse(bundle.getString("dateFinal")));
            id = bundle.getString("id");
            fk_idTipoHorario = Integer.parseInt(bundle.getString("fk_idTipoHorario"));
            tipoHorario = bundle.getString("TipoHorario");
            fk_idGinasio = bundle.getString("fk_idGinasio");
            numFuncionario = bundle.getString("numFuncionario");
            editTextTitulo.setText(bundle.getString("titulo"));
            editTextObservacoes.setText(bundle.getString("observacoes"));
            employees = bundle.getString("employees");
            taskTypes = bundle.getString("taskTypes");
            scheduleTypes = bundle.getString("scheduleTypes");
            if (bundle.containsKey("maxDays")) maxDays = bundle.getInt("maxDays");
            boolean listed = false;
            for (JSONObject type : types) listed |= type.getInt("id") == fk_idTipoHorario;
            if (!listed && !block) types.add(0, new JSONObject().put("id", fk_idTipoHorario).put("desc", tipoHorario));
        } else {
            start.setTime(format.parse(bundle.getString("date")));
            end.setTime(start.getTime());
            end.add(Calendar.HOUR_OF_DAY, 1);
            fk_idGinasio = prefs.getString(prefs.getString("ginasioActual", ""), "");
            numFuncionario = prefs.getString("numFuncionario", "");
        }
    }

    private ArrayAdapter<String> spinnerAdapter(ArrayList<JSONObject> rows) {
        ArrayList<String> names = new ArrayList<>();
        for (JSONObject row : rows) names.add(row.optString("desc"));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private View.OnClickListener timeListener(final Calendar time) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(VirtualGymCreateEventActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        time.set(Calendar.HOUR_OF_DAY, hour);
                        time.set(Calendar.MINUTE, minute);
                        show();
                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true).show();
            }
        };
    }

    void show() {
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
        textViewData.setText(getString(R.string.task_editor_date, new SimpleDateFormat("EEE dd-MM-yyyy").format(start.getTime())));
        textViewHoraInicio.setText(getString(R.string.create_event_start, hour.format(start.getTime())));
        textViewHoraFim.setText(getString(R.string.create_event_end, hour.format(end.getTime())));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_editor_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(ConstantsNew.NO_SUCCESS_TASK_EDITOR);
        finish();
    }

    /** The first day the start may lie on: today less the type's (or the caller's) days. */
    private Calendar firstDay() {
        Integer days = maxDays;
        if (!edit && !types.isEmpty()) days = types.get(spinnerTipoHorario.getSelectedItemPosition()).optInt("days");
        if (days == null) return null;
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DAY_OF_MONTH, -days);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        return first;
    }

    private void save() {
        Calendar first = firstDay();
        if (!end.after(start)) {
            Toast.makeText(this, R.string.create_event_end_before_start, Toast.LENGTH_LONG).show();
            return;
        }
        if (first != null && start.before(first)) {
            Toast.makeText(this, getString(R.string.create_event_too_old, new SimpleDateFormat("dd-MM-yyyy").format(first.getTime())), Toast.LENGTH_LONG).show();
            return;
        }
        String role = prefs.getString("cod_cargo", "").equals("") ? prefs.getString("cargo", "") : prefs.getString("cod_cargo", "");
        String numFuncionarioAtribuidor = prefs.getString("numFuncionario", "");
        String url;
        final String success;
        String body;
        try {
            if (block) {
                JSONObject restriction = new JSONObject().put("id", id).put("status", "2")
                        .put("start", format.format(start.getTime())).put("end", format.format(end.getTime()))
                        .put("titulo", editTextTitulo.getText().toString()).put("observacoes", editTextObservacoes.getText().toString())
                        .put("employees", ids(employees)).put("taskTypes", ids(taskTypes)).put("scheduleTypes", ids(scheduleTypes));
                body = new JSONObject().put("fk_idGinasio", fk_idGinasio).put("fk_numFuncionarioAtribuidor", numFuncionarioAtribuidor)
                        .put("override", 0).put("role", role).put("restrictions", new JSONArray().put(restriction)).toString();
                url = ConstantsNew.UPDATE_SCHEDULE_RESTRICTIONS;
                success = "successUpdateScheduleRestrictions";
            } else {
                JSONObject type = types.get(spinnerTipoHorario.getSelectedItemPosition());
                JSONObject schedule = new JSONObject().put("fk_idGinasio", fk_idGinasio).put("status", edit ? "edited" : "new")
                        .put("fk_idTipoHorario", type.getInt("id")).put("TipoHorario", type.getString("desc"))
                        .put("start", format.format(start.getTime())).put("end", format.format(end.getTime()))
                        .put("titulo", editTextTitulo.getText().toString()).put("observacoes", editTextObservacoes.getText().toString())
                        .put("numFuncionario", funcs.isEmpty() ? numFuncionario : funcs.get(spinnerFuncionario.getSelectedItemPosition()).getString("id"));
                if (edit) schedule.put("id", id);
                body = new JSONArray().put(schedule).toString();
                url = ConstantsNew.SAVE_HORARIO_FUNCIONARIO + "&fk_numFuncionarioAtribuidor=" + numFuncionarioAtribuidor + "&role=" + URLEncoder.encode(role, "UTF-8");
                success = "successSaveHorarioFuncionario";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.VirtualGymListTasksActivity_4, Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog.showProgressDialog();
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.postJson(this, url, new StringEntity(body, "UTF-8"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismissProgressDialog();
                try {
                    JSONObject reply = new JSONObject(new String(response, "UTF-8"));
                    if (Integer.parseInt(reply.getString(success)) == 1) {
                        setResult(ConstantsNew.SUCCESS_TASK_EDITOR);
                        finish();
                    } else {
                        Toast.makeText(VirtualGymCreateEventActivity.this, reply.optString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    onFailure(statusCode, headers, response, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                progressDialog.dismissProgressDialog();
                Toast.makeText(VirtualGymCreateEventActivity.this, R.string.task_editor_no_communication, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** The ids of a ";"-joined list, as the calendar passes a block's employees and types. */
    private static JSONArray ids(String joined) {
        JSONArray ids = new JSONArray();
        if (joined != null) for (String id : joined.split(";")) if (!id.isEmpty()) ids.put(Integer.parseInt(id));
        return ids;
    }
}
