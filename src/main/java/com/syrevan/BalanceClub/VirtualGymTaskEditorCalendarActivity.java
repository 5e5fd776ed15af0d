/*
 * Shows a one-day calendar on which the user places a task of fixed length and picks, depending on
 * `type`, a staff availability (0), a room (1) or both (2), then hands the choice back to the
 * caller as the activity result. WeekView asks the loader for a week; the loader serves it from
 * the `eventsFiltered` cache or else stores an empty placeholder list and posts one or two
 * availability requests, whose responses append events, create the task event from the intent
 * extras and ask WeekView to load again. Taps on empty space move the task and clear the
 * selection, taps on events select staff or rooms, and the save item returns the result, asking
 * through a spinner dialog when several choices overlap the task. Confirming the filter dialog
 * rebuilds the id lists sent with each request and empties the cache so every week is fetched
 * again. The extras must be read before `importAssets` parses them, and `importAssets` must run
 * before `setLayout`, which uses the views it finds.
 */
package com.syrevan.BalanceClub;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.alamkanak.weekview.WeekViewLoader;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.DinamicFilterDialog;
import com.syrevan.BalanceClub.library.Filtro;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.RestClient;
import com.syrevan.BalanceClub.library.TipoFiltros;
import com.syrevan.BalanceClub.library.tokenObserver.TokenObserver;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own WeekView click and long-press listener and as a token observer; the long-press
 * and token callbacks do nothing.
 */
public class VirtualGymTaskEditorCalendarActivity extends CustomAppCompatActivity implements WeekView.EventClickListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, WeekView.EmptyViewClickListener, TokenObserver {


    /**
     * Mode of the screen: 0 picks staff availability, 1 picks a room, 2 allows both; with no title
     * extra, any other value finishes the activity in onCreate.
     */
    int type = 0;
    /**
     * Task date, parsed as yyyy-MM-dd when joined with hora_tarefa.
     */
    String data_tarefa;
    /**
     * Task time as HH:mm; the responses append ":00" to it so it can be parsed with seconds.
     */
    String hora_tarefa;
    /**
     * Task length in minutes, added to the start time to get the end of the task event.
     */
    int duracao = 0;
    /**
     * Gym and task type ids, sent unchanged in every availability request.
     */
    int fk_idGinasio = 0;
    int fk_idTipoTarefa = 0;

    /**
     * Current selection; 0 and "" mean that nothing is chosen. A numFuncionario of 0 is left out
     * of the result intent.
     */
    int idGabinete = 0;
    String descGabinete = "";
    int numFuncionario = 0;

    LinearLayout linearLayoutGabinete;
    TextView textViewGabineteSeleccionado;

    SimpleDateFormat simpleDateFormatDay;
    SimpleDateFormat simpleDateFormatHour;
    SimpleDateFormat simpleDateFormatDataBase;

    /**
     * Tapping viewCortarHorario opens the cut settings dialog; the checkbox only mirrors the two
     * saved settings.
     */
    View viewCortarHorario;
    CheckBox checkBoxCortarHorario;

    /**
     * The white task event with id 1000000 whose times the user moves; its start time is what the
     * result carries. It is built from the extras by the first successful response, or by the
     * first empty-space tap.
     */
    WeekViewEvent currentTask;

    /**
     * Filter types, added as responses deliver filter lists; the list stays empty until one does,
     * which keeps the filter button inert.
     */
    private ArrayList<TipoFiltros> allFilters;
    /**
     * Maps each table name ("funcs" or "gabinetes") to its Filtro entries; confirm reads their
     * active flags from here.
     */
    private HashMap<String, List<Filtro>> dynamicFilterKeys;
    /**
     * Maps each table name to an id-to-active map, built with every entry false; it is handed to
     * the filter dialog with the other two collections.
     */
    private HashMap<String, HashMap<Integer, Boolean>> dynamicFilter;
    /**
     * Callback of the filter dialog; its confirm turns the ticked entries into the request
     * parameters and forces a reload.
     */
    DinamicFilterDialog.ConfirmInterface confirmInterface = new DinamicFilterDialog.ConfirmInterface() {
        @Override
        public void confirm() {
            // Rebuilds the comma-separated id lists sent as "funcs" (filter type 1) and
            // "gabinetes" (filter type 2). A comma goes before every active entry except the first
            // active one. For example, ids 3 active, 7 inactive and 9 active give "3,9". An
            // active filter type with nothing ticked gives "" rather than null.
            for(TipoFiltros tipoFiltros : allFilters){
                // Filter type 1 holds staff numbers and feeds the "funcs" parameter of getDisp.
                if(tipoFiltros.idTiposFiltro == 1){
                    if(tipoFiltros.active){
                        funcFiltersResult = null;
                        for(Filtro f : dynamicFilterKeys.get(tipoFiltros.tableName)){
                            if(funcFiltersResult == null){
                                funcFiltersResult = "";
                            } else if(f.active && !funcFiltersResult.equals("")){
                                funcFiltersResult += ",";
                            }
                            if(f.active){
                                funcFiltersResult += f.id;
                            }
                        }
                    } else {
                        // An inactive type resets the list to null, which leaves the parameter out
                        // of the next request.
                        funcFiltersResult = null;
                    }
                }
                // Filter type 2 holds room ids and feeds the "gabinetes" parameter of
                // getGabinetes.
                if(tipoFiltros.idTiposFiltro == 2){
                    if(tipoFiltros.active){
                        gabinetesiltersResult = null;
                        for(Filtro f : dynamicFilterKeys.get(tipoFiltros.tableName)){
                            if(gabinetesiltersResult == null){
                                gabinetesiltersResult = "";
                            } else if(f.active && !gabinetesiltersResult.equals("")){
                                gabinetesiltersResult += ",";
                            }
                            if(f.active){
                                gabinetesiltersResult += f.id;
                            }
                        }
                    } else {
                        gabinetesiltersResult = null;
                    }
                }
            }

            // The button is highlighted whenever either list is non-null, including an active type
            // with nothing ticked, which gives "".
            if(funcFiltersResult != null || gabinetesiltersResult != null){
                linearLayoutFiltrar.setBackground(getResources().getDrawable(R.drawable.circle_white_2));
                imageViewFilterList.setImageResource(R.drawable.filtros_selec_18);
                textViewFiltrar.setTextColor(Color.parseColor("#000000"));

            } else {
                linearLayoutFiltrar.setBackground(getResources().getDrawable(R.drawable.circle_dark_grey));
                imageViewFilterList.setImageResource(R.drawable.filtros_branco);
                textViewFiltrar.setTextColor(Color.parseColor("#FFFFFF"));
            }

            // Emptying the cache makes onLoad treat every week as not loaded, so the notify below
            // refetches with the new filters. Clearing currentTask lets the next response rebuild
            // the task at the time given in the extras, which drops any position the user set.
            eventsFiltered.clear();
            currentTask = null;
            mWeekView.notifyDatasetChanged();

        }

        // No second back level is offered, so this callback has nothing to do.
        @Override
        public void goBack(int typeSubMenu) {

        }

        @Override
        public boolean showSecondGoBack() {
            return false;
        }
    };
    /**
     * Filter button and its icon and label, restyled by confirm.
     */
    LinearLayout linearLayoutFiltrar;
    ImageView imageViewFilterList;
    TextView textViewFiltrar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_editor_calendar);
        allFilters = new ArrayList<>();
        dynamicFilter = new HashMap<>();
        dynamicFilterKeys = new HashMap<>();
        // Extras are read first because importAssets parses data_tarefa and hora_tarefa to
        // position the calendar.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.type = bundle.getInt("type");
            this.duracao = bundle.getInt("duracao");
            this.fk_idGinasio = bundle.getInt("fk_idGinasio");
            this.fk_idTipoTarefa = bundle.getInt("fk_idTipoTarefa");
            this.data_tarefa = bundle.getString("data_tarefa");
            this.hora_tarefa = bundle.getString("hora_tarefa");
            this.idGabinete = bundle.getInt("idGabinete", 0);
            this.descGabinete = bundle.getString("descGabinete", "");
            this.numFuncionario = bundle.getInt("numFuncionario", 0);
            // -1 means no custom title, so the title then follows type.
            this.title = bundle.getInt("title", -1);
        }
        // Snapshot of the starting selection; in type 2 onEventClick restores one half of it when
        // the other half is picked.
        previousIdGabinete = idGabinete;
        previousdescGabinete = descGabinete;
        previousnumFuncionario = numFuncionario;
        // importAssets finds the views and clears waitToStart; setLayout then attaches the loader,
        // so the first load already sees the parsed date.
        importAssets();
        setLayout();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A title extra of 0 or more wins over the title chosen by type, and then no type value
        // finishes the activity.
        if (title != null && title >= 0) {
            getSupportActionBar().setTitle(title);
        } else {
            if (type == 0) {
                getSupportActionBar().setTitle(R.string.ver_disp_label);
            } else if (type == 1) {
                getSupportActionBar().setTitle(R.string.gabinetes_label);
            } else if (type == 2) {
                getSupportActionBar().setTitle(R.string.calend_rio);
            } else {
                finish();
            }
        }
    }
    /**
     * Null until onCreate reads the extras, so a missing bundle leaves the title to follow type.
     */
    Integer title = null;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared calendar menu is reused; only the save item stays visible.
        getMenuInflater().inflate(R.menu.calendar_menu, menu);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_filter2).setVisible(false);
        menu.findItem(R.id.add_task).setVisible(false);
        menu.findItem(R.id.action_filter).setVisible(false);
        menu.findItem(R.id.action_today).setVisible(false);
        menu.findItem(R.id.action_GoTo).setVisible(false);
        menu.findItem(R.id.action_reload).setVisible(false);
        menu.findItem(R.id.see_all_events).setVisible(false);
        menu.findItem(R.id.see_own_events).setVisible(false);
        menu.findItem(R.id.action_day_view).setVisible(false);
        menu.findItem(R.id.action_three_day_view).setVisible(false);
        menu.findItem(R.id.action_week_view).setVisible(false);
        menu.findItem(R.id.save).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Integer id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Save: type 2 returns at once; types 0 and 1 gather the choices overlapping the task and
        // may ask the user first.
        if (id == R.id.save) {
            if(type == 2){
                setDispAndGabinetes();
            } else if(type == 0){
                // Index 0 is a placeholder with id 0, so the names and ids stay aligned by
                // position and the spinner index picks the id.
                final ArrayList<String> dispsNomes = new ArrayList<>();
                dispsNomes.add(getString(R.string.não_alterar_label));
                final ArrayList<Integer> dispsIDS = new ArrayList<>();
                dispsIDS.add(0);

                // collect availabilities that overlap the current task
                if(currentTask != null)
                for (Map.Entry<String, List<WeekViewEvent>> entry : eventsFiltered.entrySet()) {
                    for(WeekViewEvent event : entry.getValue()){
                        // An event counts if the task start lies strictly inside it, the task end
                        // lies strictly inside it, or both bounds are equal. For example, with an
                        // availability from 10:00 to 11:00, a task from 10:30 to 11:30 counts by
                        // its start, and a task from 10:00 to 10:30 counts by its end.
                        if(
                                (currentTask.getStartTime().after(event.getStartTime()) && currentTask.getStartTime().before(event.getEndTime())) ||
                                        (currentTask.getEndTime().after(event.getStartTime()) && currentTask.getEndTime().before(event.getEndTime())) ||
                                        (currentTask.getStartTime().equals(event.getStartTime()) && currentTask.getEndTime().equals(event.getEndTime()))
                                ){
                            // The id is parsed before either list is changed, so an entry whose id
                            // does not parse, such as one without details, adds to neither list
                            // and the lengths stay equal.
                            try{
                                dispsIDS.add(Integer.parseInt(event.getTaskDetails().get("id")));
                                dispsNomes.add(event.getTaskDetails().get("desc"));
                            } catch(Exception e){

                            }
                        }
                    }
                }

                // The dialog appears only when at least two real choices overlap (size above 2,
                // counting the placeholder) and no staff member is chosen yet. With exactly one
                // choice (size 2), its id replaces numFuncionario even if one was chosen. With
                // none, the current value is returned.
                if(!(dispsNomes.size() > 2 && dispsIDS.size() > 2 && numFuncionario == 0)) {
                    if (dispsNomes.size() == 2 && dispsIDS.size() == 2) {
                        numFuncionario = dispsIDS.get(1);
                        setDisp();
                    } else {
                        setDisp();
                    }
                } else{
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymTaskEditorCalendarActivity.this);
                    View dialogView = inflater.inflate(R.layout.dialog_spinner, null);
                    builder.setMessage(R.string.select_disp_message);
                    Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinner);
                    // Leaving the placeholder selected sets numFuncionario to 0, which setDisp
                    // then leaves out of the result.
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dispsNomes);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(spinnerArrayAdapter);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            numFuncionario = dispsIDS.get(i);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    builder.setPositiveButton(R.string.save_label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Saves whatever the spinner last set and closes the activity with the
                            // result.
                            setDisp();
                            dialog.dismiss();
                        }
                    });

                    // Cancel keeps the screen open, but numFuncionario keeps any value the spinner
                    // already wrote.
                    builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setView(dialogView);
                    builder.create().show();
                }
            }  else if(type == 1){
                // Same flow as type 0, for rooms; the placeholder again has id 0.
                final ArrayList<String> gabinetesNomes = new ArrayList<>();
                gabinetesNomes.add(getString(R.string.select_gabinetes));
                final ArrayList<Integer> gabinetesIDS = new ArrayList<>();
                gabinetesIDS.add(0);
                // collect rooms that overlap the current task
                if(currentTask != null)
                for (Map.Entry<String, List<WeekViewEvent>> entry : eventsFiltered.entrySet()) {
                    for(WeekViewEvent event : entry.getValue()){
                        if(
                                (currentTask.getStartTime().after(event.getStartTime()) && currentTask.getStartTime().before(event.getEndTime())) ||
                                        (currentTask.getEndTime().after(event.getStartTime()) && currentTask.getEndTime().before(event.getEndTime())) ||
                                        (currentTask.getStartTime().equals(event.getStartTime()) && currentTask.getEndTime().equals(event.getEndTime()))
                                ){
                            try{
                                gabinetesIDS.add(Integer.parseInt(event.getTaskDetails().get("id")));
                                gabinetesNomes.add(event.getTaskDetails().get("desc"));
                            } catch(Exception e){

                            }
                        }
                    }
                }

                // Here the dialog also requires that no room description is set, not just a zero
                // id.
                if(!(gabinetesNomes.size() > 2 && gabinetesIDS.size() > 2 && idGabinete == 0 && descGabinete.equals(""))) {
                    if (gabinetesNomes.size() == 2 && gabinetesIDS.size() == 2) {
                        // A single overlapping room is taken automatically, both id and
                        // description.
                        idGabinete = gabinetesIDS.get(1);
                        descGabinete = gabinetesNomes.get(1);
                        setGabinetes();
                    } else {
                        setGabinetes();
                    }
                } else{
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymTaskEditorCalendarActivity.this);
                    View dialogView = inflater.inflate(R.layout.dialog_spinner, null);
                    builder.setMessage(R.string.select_gabinte_message);
                    Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinner);
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, gabinetesNomes);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(spinnerArrayAdapter);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Index 0 sets idGabinete to 0 and descGabinete to the placeholder
                            // text, and setGabinetes returns that text as well.
                            idGabinete = gabinetesIDS.get(i);
                            descGabinete = gabinetesNomes.get(i);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    builder.setPositiveButton(R.string.save_label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setGabinetes();
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setView(dialogView);
                    builder.create().show();
                }
            }
            // Save is consumed here even if it only opened a dialog.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Result with code 1: staff number only when non-zero, room id and description always, and the
     * task start as a Calendar extra when a task exists.
     */
    private void setDispAndGabinetes() {
        Intent returnIntent = new Intent();
        if(numFuncionario != 0){
            returnIntent.putExtra("numFuncionario", numFuncionario);
        }
        returnIntent.putExtra("idGabinete", idGabinete);
        returnIntent.putExtra("descGabinete", descGabinete);

        if(currentTask != null){
            if(returnIntent == null){
                returnIntent = new Intent();
            }
            returnIntent.putExtra("startTime", currentTask.getStartTime());
        }

        if (returnIntent != null) {
            setResult(1, returnIntent);
        }
        finish();
    }


    /**
     * Result with code 1 carrying only the staff number, when non-zero, and the task start.
     */
    private void setDisp() {
        Intent returnIntent = new Intent();
        if(numFuncionario != 0){
            returnIntent.putExtra("numFuncionario", numFuncionario);
        }
        if(currentTask != null){
            if(returnIntent == null){
                returnIntent = new Intent();
            }
            returnIntent.putExtra("startTime", currentTask.getStartTime());
        }

        if (returnIntent != null) {
            setResult(1, returnIntent);
        }
        finish();
    }

    /**
     * Result with code 1 carrying the room id and description, even when 0 and "", plus the task
     * start.
     */
    private void setGabinetes() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("idGabinete", idGabinete);
        returnIntent.putExtra("descGabinete", descGabinete);

        if(currentTask != null){
            if(returnIntent == null){
                returnIntent = new Intent();
            }
            returnIntent.putExtra("startTime", currentTask.getStartTime());
        }

        if (returnIntent != null) {
            setResult(1, returnIntent);
        }
        finish();
    }

    /**
     * Finds the views, sets up the one-day WeekView and scrolls it to the task's date and hour.
     */
    void importAssets() {
        // The same preferences file supplies the access token and the two cut settings.
        prefs = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        mWeekView = (WeekView) findViewById(R.id.weekView);
        viewCortarHorario = findViewById(R.id.viewCortarHorario);
        checkBoxCortarHorario = (CheckBox) findViewById(R.id.checkBoxCortarHorario);
        linearLayoutGabinete = (LinearLayout) findViewById(R.id.linearLayoutGabinete);
        textViewGabineteSeleccionado = (TextView) findViewById(R.id.textViewGabineteSeleccionado);
        linearLayoutFiltrar = (LinearLayout) findViewById(R.id.linearLayoutFiltrar);
        imageViewFilterList = (ImageView) findViewById(R.id.imageViewFilterList);
        textViewFiltrar = (TextView) findViewById(R.id.textViewFiltrar);

        // One visible day; the gap and text sizes are converted from dp and sp to pixels for this
        // screen's density.
        mWeekView.setNumberOfVisibleDays(1);
        mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

        simpleDateFormatDataBase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        simpleDateFormatDay = new SimpleDateFormat("dd-MM-yyyy");
        simpleDateFormatHour = new SimpleDateFormat("HH:mm");

        Calendar calendar = Calendar.getInstance();
        try {
            // For example, hora_tarefa 14:30 scrolls the view to hour 14 on the task's date.
            calendar.setTime(simpleDateFormat2.parse(this.data_tarefa + " " + this.hora_tarefa));
            mWeekView.goToHour(calendar.get(Calendar.HOUR_OF_DAY));
            mWeekView.goToDate(calendar);
            // Loading is enabled only after a successful parse; if the extras do not parse,
            // waitToStart stays true and onLoad keeps returning empty lists.
            waitToStart = false;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        linearLayoutFiltrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to filter until a response has delivered at least one filter type.
                if(allFilters.size() == 0){return;}
                new DinamicFilterDialog(confirmInterface, VirtualGymTaskEditorCalendarActivity.this, dynamicFilterKeys, dynamicFilter, allFilters).showFilterDialog();
            }
        });
        configCuts();
    }

    /**
     * Syncs the checkbox with the saved cut settings, each stored as "1" or "0" with "0" as
     * default, and wires the dialog.
     */
    private void configCuts() {
        String cutDisp = prefs.getString("cutDisp", "0");
        String cutTaskSpaces = prefs.getString("cutTaskSpaces", "0");
        // The checkbox shows checked when either setting is on.
        if(cutDisp.equals("1") || cutTaskSpaces.equals("1")){
            checkBoxCortarHorario.setChecked(true);
        } else {
            checkBoxCortarHorario.setChecked(false);
        }

        viewCortarHorario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any failure while building the dialog is printed and the tap is ignored.
                    openDialogToCutSpacesOrDisp();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Full-screen dialog with one checkbox per cut setting, each preset from preferences.
     */
    private void openDialogToCutSpacesOrDisp() throws Exception {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        mBuilder = new AlertDialog.Builder(VirtualGymTaskEditorCalendarActivity.this, R.style.full_screen_dialog_4);
        mView = LayoutInflater.from(this).inflate(R.layout.dialog_cut_spaces_or_disp, null);
        ((LinearLayout) mView.findViewById(R.id.linearLayoutMain)).setMinimumHeight(height);
        String cutDisp = prefs.getString("cutDisp", "0");
        String cutTaskSpaces = prefs.getString("cutTaskSpaces", "0");

        final CheckBox checkBoxCortarDisp = (CheckBox) mView.findViewById(R.id.checkBoxCortarDisp);
        checkBoxCortarDisp.setChecked(cutDisp.equals("1"));
        final CheckBox checkBoxCortarGab = (CheckBox) mView.findViewById(R.id.checkBoxCortarGab);
        checkBoxCortarGab.setChecked(cutTaskSpaces.equals("1"));

        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        dialog.show();

        TextView textViewConfirm = (TextView) mView.findViewById(R.id.textViewConfirm);
        LayoutUtilities.setLeftDrawable(VirtualGymTaskEditorCalendarActivity.this, textViewConfirm, R.drawable.guardar_18, LayoutUtilities.dp2px(VirtualGymTaskEditorCalendarActivity.this, 12));
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cutDisp;
                if(checkBoxCortarDisp.isChecked()){
                    cutDisp = "1";
                } else {
                    cutDisp = "0";
                }
                String cutTaskSpaces;
                if(checkBoxCortarGab.isChecked()){
                    cutTaskSpaces = "1";
                } else {
                    cutTaskSpaces = "0";
                }
                // Each setting is written and applied in its own edit.
                prefs.edit()
                        .putString("cutDisp", cutDisp)
                        .apply();
                prefs.edit()
                        .putString("cutTaskSpaces", cutTaskSpaces)
                        .apply();
                dialog.dismiss();
                // Refreshes the checkbox. The cache is not cleared, so the new settings only reach
                // requests for weeks fetched later.
                configCuts();
            }
        });
    }

    /**
     * Returns the resource string, or "" if the lookup throws.
     */
    public String getSafeString(int resId){
        String result = "";
        try{
            result = getString(resId);
        } catch (Exception e){}
        return result;
    }

    int height;
    AlertDialog.Builder mBuilder;
    View mView;
    WeekView mWeekView;
    int width;
    /**
     * Bridges WeekView and the cache: maps dates to period indexes and supplies a week's events.
     */
    WeekViewLoader mWeekViewLoader = new WeekViewLoader() {


        // Week 1 in December is counted in the next year. Years up to 999 are raised by 1000 so
        // the year part always has four digits; for example, year 500, week 7 gives 15007.
        public double toWeekViewPeriodIndex(Calendar instance) {
            int week = instance.get(Calendar.WEEK_OF_YEAR);
            int year = instance.get(Calendar.YEAR);
            if(week == 1 && instance.get(Calendar.MONTH) == Calendar.DECEMBER){year++;}
            String yearStr = year + "";
            if(year <= 999){yearStr = (year + 1000) + "";}

            // period index is the year followed by the week number
            return Integer.parseInt(yearStr + week);
        }

        // Decodes the period index, returns the cached list for that week, and starts fetching on
        // a miss.
        public List<WeekViewEvent> onLoad(int periodIndex, Boolean skipCache) {

            String periodIndexStr = String.valueOf(periodIndex);
            // The first four digits are the year; the week is what remains once that text is
            // removed, so 15007 gives 1500 and 7.
            int pYear = Integer.parseInt(periodIndexStr.substring(0, 4));
            int pWeek = Integer.parseInt(periodIndexStr.replace(String.valueOf(pYear), ""));


            try {
                // Sets the process-wide default locale from RestClient.lang, split at "_" into
                // language and country; any failure, such as a value with no "_", falls back to
                // pt_PT.
                Locale.setDefault(new Locale(RestClient.lang.split("_")[0], RestClient.lang.split("_")[1]));
            } catch (Exception e) {
                Locale.setDefault(new Locale("pt", "PT"));
            }

            // Cache keys are the year text followed by the week text, the same shape as the period
            // index.
            Boolean loadedFilter = eventsFiltered.containsKey((pYear + "") + (pWeek + ""));
            // Returns an empty list and caches nothing, so the week is fetched on a later call
            // once loading is enabled.
            if(waitToStart){
                List<WeekViewEvent> events = new ArrayList<>();
                return events;
            }
            List<WeekViewEvent> events;
            // A cached list is returned as is, and it may still be the empty placeholder while
            // requests are pending.
            if(loadedFilter){
                events = eventsFiltered.get((pYear + "") + (pWeek + ""));
            } else {
                // Storing the empty list before requesting keeps repeated loads of the same week
                // from sending more requests; the response then merges its events into this entry.
                if (!eventsFiltered.containsKey((pYear + "") + (pWeek + ""))) {
                    eventsFiltered.put((pYear + "") + (pWeek + ""), new ArrayList<WeekViewEvent>());
                }
                events = eventsFiltered.get((pYear + "") + (pWeek + ""));

                // Type 2 sends both requests; both append to the same week's entry, in whatever
                // order they return.
                if(type  == 0){
                    try {
                        getDisp(pYear, pWeek);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if(type  == 1){
                    try {
                        getGabinetes(pYear, pWeek);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if(type  == 2){
                    try {
                        getDisp(pYear, pWeek);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        getGabinetes(pYear, pWeek);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The list returned is the one cached now; the events arrive later through
            // notifyDatasetChanged and a fresh call.
            return events;
        }
    };

    private ProgressDialog progressDialog;
    /**
     * Event id counter shared by both responses; it grows across all weeks and reloads.
     */
    int id = 0;
    /**
     * Only the first request of each kind asks the server for its filter lists; each flag is
     * cleared as soon as that request is built, even if the request then fails.
     */
    boolean getFiltersDisp = true;
    boolean getFiltersGabinetes = true;
    /**
     * Comma-separated ids built by confirm; null leaves the key out, because JSONObject.put
     * removes the key when given null.
     */
    String funcFiltersResult = null;
    String gabinetesiltersResult = null;
    /**
     * Requests staff availability for the Monday to Sunday week given by year and week, then
     * caches the result under that week's key.
     */
    void getDisp(Integer year, Integer week) throws JSONException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendarInicioSemana = GregorianCalendar.getInstance();
        // With Monday as first day, setting the day, year and week gives that week's Monday;
        // adding 6 days gives its Sunday.
        calendarInicioSemana.setFirstDayOfWeek(Calendar.MONDAY);
        calendarInicioSemana.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendarInicioSemana.set(Calendar.YEAR, year);
        calendarInicioSemana.set(Calendar.WEEK_OF_YEAR, week);
        String inicioSemana = simpleDateFormat.format(calendarInicioSemana.getTime());
        calendarInicioSemana.add(Calendar.DAY_OF_YEAR, 6);
        String fimSemana = simpleDateFormat.format(calendarInicioSemana.getTime());


        JSONObject params = new JSONObject();
        params.put("dataInicio", inicioSemana);
        params.put("dataFim", fimSemana);
        params.put("fk_idGinasio", fk_idGinasio);
        params.put("fk_idTipoTarefa", fk_idTipoTarefa);

        // The cut setting is read on each request, so changes apply to weeks fetched afterwards.
        String cutDisp = prefs.getString("cutDisp", "0");
        params.put("cutDisp", cutDisp);

        params.put("getFilters", getFiltersDisp ? 1 : 0);
        getFiltersDisp = false;

        params.put("funcs", funcFiltersResult);

        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        // Token taken from preferences, with the literal "accessToken" when none is stored.
        RestClient.currentToken = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(getApplicationContext(), Constants.BASE_URL, "apiCalendarAndSchedule.php?method=getTaskTypeRelatedSchedulesAvailability", entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String str = "";
                try {
                    str = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(str);
                    // Only a success flag of 1 updates the cache; any other value leaves the
                    // week's placeholder empty.
                    if (Integer.parseInt(jsonObject.getString("successGetTaskTypeRelatedSchedulesAvailability")) == 1) {

                        // A filter type is added each time a response carries "funcs", with every
                        // entry starting as not active.
                        if(jsonObject.has("funcs")){
                            JSONArray filtersArray = jsonObject.getJSONArray("funcs");
                            allFilters.add(new TipoFiltros(1, getSafeString(R.string.add_event_9), "funcs"));
                            ArrayList<Filtro> filtros = new ArrayList<>();
                            HashMap<Integer, Boolean> filtro2 = new HashMap<>();
                            for(int e = 0 ; e < filtersArray.length() ; e++){
                                JSONObject jsonObjectFiltros = filtersArray.getJSONObject(e);
                                filtros.add(new Filtro(jsonObjectFiltros.getInt("numFuncionario"), jsonObjectFiltros.getString("nickname"), false));
                                filtro2.put(jsonObjectFiltros.getInt("numFuncionario"), false);
                            }
                            dynamicFilterKeys.put("funcs", filtros);
                            dynamicFilter.put("funcs", filtro2);
                        }

                        List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
                        JSONArray events_db = jsonObject.getJSONArray("getTaskTypeRelatedSchedulesAvailability");
                        for (int i = 0; i < events_db.length(); i++) {
                            JSONObject item = events_db.getJSONObject(i);
                            // Color arrives as "rgb(r, g, b)": the wrapper is removed, the text is
                            // split at commas and spaces are dropped, so "rgb(12, 34, 56)" gives
                            // 12, 34 and 56.
                            int cR = Color.rgb(Integer.parseInt(item.getString("color").replace("rgb(", "").replace(")", "").split(",")[0].replace(" ", "")), Integer.parseInt(item.getString("color").replace("rgb(", "").replace(")", "").split(",")[1].replace(" ", "")), Integer.parseInt(item.getString("color").replace("rgb(", "").replace(")", "").split(",")[2].replace(" ", "")));
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Calendar cal = Calendar.getInstance();
                            // Date and start time are joined and parsed with seconds, so
                            // horaInicio and horaFim must be HH:mm:ss.
                            cal.setTime(simpleDateFormat.parse(item.getString("dataHorario") + " " + item.getString("horaInicio")));

                            Calendar calEnd = Calendar.getInstance();
                            calEnd.setTime(simpleDateFormat.parse(item.getString("dataHorario") + " " + item.getString("horaFim")));

                            WeekViewEvent event = new WeekViewEvent(id++, item.getString("descricao"), cal, calEnd);
                            event.setColor(cR);
                            // id holds the staff number, and type "0" marks an availability so
                            // onEventClick in type 2 can tell it from a room.
                            event.getTaskDetails().put("id", item.getString("fk_numFuncionario"));
                            event.getTaskDetails().put("desc", item.getString("descricao"));
                            event.getTaskDetails().put("type", "0");
                            events.add(event);
                        }


                        // The first successful response builds the task from the extras and adds
                        // it to this week's events. For example, hora_tarefa 09:15 with duracao 45
                        // gives 09:15 to 10:00.
                        if(currentTask == null){
                            try {
                                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(simpleDateFormat2.parse(data_tarefa + " " + hora_tarefa + ":00"));
                                Calendar calendarEnd = Calendar.getInstance();
                                calendarEnd.setTime(simpleDateFormat2.parse(data_tarefa + " " + hora_tarefa + ":00"));
                                calendarEnd.add(Calendar.MINUTE, duracao);

                                currentTask = new WeekViewEvent(1000000, getString(R.string.tarefa_label), calendar, calendarEnd);
                                currentTask.setColor(Color.WHITE);
                                events.add(currentTask);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // Keeps what is already cached for the week, such as the other request's
                        // events in type 2, and appends the new events.
                        List<WeekViewEvent> eventsToAdd = new ArrayList<>();
                        if (eventsFiltered.containsKey(String.valueOf(year) + String.valueOf(week))) {
                            eventsToAdd.addAll(eventsFiltered.get(String.valueOf(year) + String.valueOf(week)));
                        }
                        eventsToAdd.addAll(events);

                        eventsFiltered.put(String.valueOf(year) + String.valueOf(week), eventsToAdd);

                        // Makes WeekView load again, now served from the filled cache.
                        mWeekView.notifyDatasetChanged();
                    }

                } catch (Exception e) {
                    // Any parse failure drops the whole response, and the week keeps the events
                    // cached before it.
                    e.printStackTrace();
                }

                // The progress dialog, when set, is closed after every response, success or not.
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable t) {
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                }

            }
        });

    }

    /**
     * Registers this activity and the loader on the WeekView; the room label is shown only in
     * modes that pick rooms.
     */
    void setLayout() {
        mWeekView.setOnEventClickListener(this);
        mWeekView.setEmptyViewClickListener(this);
        mWeekView.setWeekViewLoader(mWeekViewLoader);
        mWeekView.setEventLongPressListener(this);
        mWeekView.setEmptyViewLongPressListener(this);
        if(type == 1 || type == 2){
            linearLayoutGabinete.setVisibility(View.VISIBLE);
            setGabineteLabel();
        } else {
            linearLayoutGabinete.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as getDisp, for rooms: it sends cutTaskSpaces and the "gabinetes" filter, and tags
     * events with the room id and type "1".
     */
    void getGabinetes(Integer year, Integer week) throws JSONException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendarInicioSemana = GregorianCalendar.getInstance();
        calendarInicioSemana.setFirstDayOfWeek(Calendar.MONDAY);
        calendarInicioSemana.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendarInicioSemana.set(Calendar.YEAR, year);
        calendarInicioSemana.set(Calendar.WEEK_OF_YEAR, week);
        String inicioSemana = simpleDateFormat.format(calendarInicioSemana.getTime());
        calendarInicioSemana.add(Calendar.DAY_OF_YEAR, 6);
        String fimSemana = simpleDateFormat.format(calendarInicioSemana.getTime());


        JSONObject params = new JSONObject();
        params.put("dataInicio", inicioSemana);
        params.put("dataFim", fimSemana);
        params.put("fk_idGinasio", fk_idGinasio);
        params.put("fk_idTipoTarefa", fk_idTipoTarefa);

        String cutTaskSpaces = prefs.getString("cutTaskSpaces", "0");
        params.put("cutTaskSpaces", cutTaskSpaces);

        // Asks for the room filter list only on the first room request.
        params.put("getFilters", getFiltersGabinetes ? 1 : 0);
        getFiltersGabinetes = false;
        params.put("gabinetes", gabinetesiltersResult);


        StringEntity entity = new StringEntity(params.toString(), "UTF-8");
        RestClient.currentToken = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(getApplicationContext(), Constants.BASE_URL, "apiCalendarAndSchedule.php?method=getTaskSpacesAvailability", entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String str = "";
                try {
                    str = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(str);
                    // Only a success flag of 1 updates the cache.
                    if (Integer.parseInt(jsonObject.getString("successGetTaskSpacesAvailability")) == 1) {



                        // Adds the room filter type, with every room starting as not active.
                        if(jsonObject.has("gabinetes")){
                            JSONArray filtersArray = jsonObject.getJSONArray("gabinetes");
                            allFilters.add(new TipoFiltros(2, getSafeString(R.string.gabinetes_label), "gabinetes"));
                            ArrayList<Filtro> filtros = new ArrayList<>();
                            HashMap<Integer, Boolean> filtro2 = new HashMap<>();
                            for(int e = 0 ; e < filtersArray.length() ; e++){
                                JSONObject jsonObjectFiltros = filtersArray.getJSONObject(e);
                                filtros.add(new Filtro(jsonObjectFiltros.getInt("idGabinetes"), jsonObjectFiltros.getString("descricao"), false));
                                filtro2.put(jsonObjectFiltros.getInt("idGabinetes"), false);
                            }
                            dynamicFilterKeys.put("gabinetes", filtros);
                            dynamicFilter.put("gabinetes", filtro2);
                        }

                        List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
                        JSONArray events_db = jsonObject.getJSONArray("getTaskSpacesAvailability");
                        for (int i = 0; i < events_db.length(); i++) {
                            JSONObject item = events_db.getJSONObject(i);
                            int cR = Color.rgb(Integer.parseInt(item.getString("color").replace("rgb(", "").replace(")", "").split(",")[0].replace(" ", "")), Integer.parseInt(item.getString("color").replace("rgb(", "").replace(")", "").split(",")[1].replace(" ", "")), Integer.parseInt(item.getString("color").replace("rgb(", "").replace(")", "").split(",")[2].replace(" ", "")));
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(simpleDateFormat.parse(item.getString("dataHorario") + " " + item.getString("horaInicio")));

                            Calendar calEnd = Calendar.getInstance();
                            calEnd.setTime(simpleDateFormat.parse(item.getString("dataHorario") + " " + item.getString("horaFim")));

                            WeekViewEvent event = new WeekViewEvent(id++, item.getString("descricao"), cal, calEnd);
                            event.setColor(cR);
                            // The room id is what onEventClick and the save dialog parse from the
                            // details.
                            event.getTaskDetails().put("id", item.getString("idGabinetes"));
                            event.getTaskDetails().put("desc", item.getString("descricao"));
                            event.getTaskDetails().put("type", "1");
                            events.add(event);
                        }

                        // In type 2, whichever of the two responses succeeds first creates the
                        // task.
                        if(currentTask == null){
                            try {
                                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(simpleDateFormat2.parse(data_tarefa + " " + hora_tarefa + ":00"));
                                Calendar calendarEnd = Calendar.getInstance();
                                calendarEnd.setTime(simpleDateFormat2.parse(data_tarefa + " " + hora_tarefa + ":00"));
                                calendarEnd.add(Calendar.MINUTE, duracao);

                                currentTask = new WeekViewEvent(1000000, getString(R.string.tarefa_label), calendar, calendarEnd);
                                currentTask.setColor(Color.WHITE);
                                events.add(currentTask);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // Merges with the existing entry, which in type 2 may already hold the
                        // availability events.
                        List<WeekViewEvent> eventsToAdd = new ArrayList<>();
                        if (eventsFiltered.containsKey(String.valueOf(year) + String.valueOf(week))) {
                            eventsToAdd.addAll(eventsFiltered.get(String.valueOf(year) + String.valueOf(week)));
                        }
                        eventsToAdd.addAll(events);

                        eventsFiltered.put(String.valueOf(year) + String.valueOf(week), eventsToAdd);

                        mWeekView.notifyDatasetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable t) {
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                }

            }
        });

    }

    /**
     * Token changes need no action on this screen.
     */
    @Override
    public void onTokenChange(Integer response) {

    }



    private SharedPreferences prefs;

    /**
     * An empty description shows the prompt text instead of a room name.
     */
    void setGabineteLabel() {
        if (descGabinete.equals(""))
            textViewGabineteSeleccionado.setText(R.string.select_gabinetes_2);
        else textViewGabineteSeleccionado.setText(descGabinete);
    }

    /**
     * Gate for onLoad; importAssets clears it only after the task date parses.
     */
    boolean waitToStart = true;
    /**
     * Events per week, keyed by year text plus week text; confirm empties it to force refetching.
     */
    private HashMap<String, List<WeekViewEvent>> eventsFiltered = new HashMap<>();

    /**
     * Applies a tapped event to the selection by mode; events without details, such as the task
     * event, are ignored.
     */
    @Override
    public void onEventClick(final WeekViewEvent event, RectF eventRect) {

        if(type == 1){
            if(event.getTaskDetails().size() > 0){
                // The label blinks only when a different room is picked; tapping the room already
                // chosen just refreshes the label.
                if(Integer.parseInt(event.getTaskDetails().get("id")) != idGabinete){
                    idGabinete = Integer.parseInt(event.getTaskDetails().get("id"));
                    descGabinete = event.getTaskDetails().get("desc");


                    changedColor = event.getColor();
                    changeColorGabineteColor(0);
                }
                setGabineteLabel();
            }
        } else if(type == 0){
            // Type 0 takes the staff number on every tap, with no visual cue.
            if(event.getTaskDetails().size() > 0){
                numFuncionario = Integer.parseInt(event.getTaskDetails().get("id"));
            }
        } else if(type == 2){
            if(event.getTaskDetails().size() > 0){
                // Tapping an availability takes its staff number and restores the room snapshot,
                // and tapping a room restores the staff snapshot. For example, starting from staff
                // 5 and room 3, an empty tap clears both, a tap on room 8 gives staff 5 and room
                // 8, and then a tap on staff 9 gives staff 9 and room 3.
                if(event.getTaskDetails().get("type").equals("0")){
                    numFuncionario = Integer.parseInt(event.getTaskDetails().get("id"));
                    idGabinete = previousIdGabinete;
                    descGabinete = previousdescGabinete;
                    setGabineteLabel();
                } else if(event.getTaskDetails().get("type").equals("1")){
                    numFuncionario = previousnumFuncionario;
                    if(Integer.parseInt(event.getTaskDetails().get("id")) != idGabinete){
                        idGabinete = Integer.parseInt(event.getTaskDetails().get("id"));
                        descGabinete = event.getTaskDetails().get("desc");

                        changedColor = event.getColor();
                        changeColorGabineteColor(0);
                    }
                    setGabineteLabel();
                }
            }
        }
    }
    /**
     * Color of the tapped room event, used by the blink.
     */
    int changedColor = 0;

    // blinks the selected room label between the event color and white
    private void changeColorGabineteColor(final int i) {
        // Runs from step 0 to step 4 at 200 ms intervals: even steps use the event color and odd
        // steps white, and step 4 sets white and stops, so the label ends white after 800 ms.
        if(i % 2 == 0){
            textViewGabineteSeleccionado.setTextColor(changedColor);
        } else {
            textViewGabineteSeleccionado.setTextColor(Color.WHITE);
        }

        if(i == 4){
            textViewGabineteSeleccionado.setTextColor(Color.WHITE);
        } else {
            textViewGabineteSeleccionado.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops the chain once the activity is finishing.
                    if (!isFinishing()) {
                        changeColorGabineteColor(i + 1);
                    }
                }
            }, 200);
        }
    }

    /**
     * Selection saved at start and before each empty-space tap; restored in part by type 2 event
     * taps.
     */
    int previousIdGabinete = 0;
    String previousdescGabinete = "";
    int previousnumFuncionario = 0;

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {

    }

    @Override
    public void onEmptyViewClicked(Calendar time) {
        // The snapshot is taken before clearing, so type 2 can bring back the half that was not
        // re-picked.
        previousIdGabinete = idGabinete;
        previousdescGabinete = descGabinete;
        previousnumFuncionario = numFuncionario;
        // Moving the task clears the choices the mode uses, so they must be picked again for the
        // new time.
        if(type == 1 || type == 2){
            idGabinete = 0;
            descGabinete = "";
        }
        if(type == 0 || type == 2){
            numFuncionario = 0;
        }
        // start time rounded down to a quarter of an hour
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(time.getTime());
        // Only the minutes are changed, so the tap's seconds remain. For example, a tap at 10:37
        // with duracao 45 gives 10:30 to 11:15.
        startTime.set(Calendar.MINUTE, ((startTime.get(Calendar.MINUTE) / 15) * 15));
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(startTime.getTime());
        endTime.add(Calendar.MINUTE, duracao);
        if(currentTask == null){
            currentTask = new WeekViewEvent(1000000, getString(R.string.tarefa_label), startTime, endTime);
            currentTask.setColor(Color.WHITE);
        }
        // A task built by a response is held in the cached week list, so moving it in place makes
        // the next load return it with the new times.
        currentTask.setStartTime(startTime);
        currentTask.setEndTime(endTime);
        mWeekView.notifyDatasetChanged();
        // Clears the room again and resets the label to the prompt.
        if(type == 1 || type == 2){
            idGabinete = 0;
            descGabinete = "";
            setGabineteLabel();
        }
    }

    @Override
    public void onEmptyViewLongPress(Calendar time) {

    }
}
