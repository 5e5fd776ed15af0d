/*
 * Shows one day of group classes for a gym, fetched from the REST endpoint
 * getAllGroupClassesMapByEmployee, and lets the user step between days, filter the list and open
 * class screens. Each response is cached in aulasDaSemana under its yyyy-MM-dd date, so revisiting
 * a day shows the cached list at once while a quiet reload refreshes it. The isLoading flag allows
 * one request at a time; when a request ends, loadShownDayIfChanged fetches the day now on screen
 * if the user moved on meanwhile. The filter dialog's lists are built once after the first
 * successful load. Its confirm callback either switches gym and reloads everything, or filters the
 * adapter and records the choice so later loads apply it again. Gym, role, employee number and
 * token come from the "com.ovg_manager" SharedPreferences.
 */
package com.syrevan.BalanceClub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.lazyImages.ImageLoaderImageGroupClass;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.CustomListViewClassesAdapter;
import com.syrevan.BalanceClub.library.DinamicFilterDialog;
import com.syrevan.BalanceClub.library.Filtro;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;
import com.syrevan.BalanceClub.library.TipoFiltros;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymListClassesActivity extends Fragment {


    /**
     * Set from the server response when present, and read in onCreateOptionsMenu to show or hide
     * calendar_add. Being static, it is shared by every instance of this fragment.
     */
    public static Boolean canUpdateGroupClassesMap = false;
    private String numFunc;
    private RelativeLayout relativeLayoutNoData;
    private LinearLayout BarraPrincipal;
    SharedPreferences prefs;
    /**
     * Key format for aulasDaSemana and loadedPosition, and the format of the selectedDate request
     * parameter, so all three must stay in step.
     */
    SimpleDateFormat mainDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat DATE_FORMAT_MES = new SimpleDateFormat("EEEE','");
    SimpleDateFormat DATE_FORMAT_ANO = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy");
    SimpleDateFormat DATE_FORMAT_DISPLAY = new SimpleDateFormat("EEEE',' dd 'de' MMMM 'de' yyyy");
    SimpleDateFormat DATE_FORMAT_DISPLAY1 = new SimpleDateFormat("EEEE");
    SimpleDateFormat DATE_FORMAT_DISPLAY2 = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy");

    /**
     * Copied from the response's modoPreReserva field when present; it keeps its last value across
     * requests because it is static.
     */
    public static int modoPreReserva;
    private ListView listViewHistory;
    public CustomListViewClassesAdapter adapter;
    private TextView textViewData;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView imageViewFilterList;
    private ProgressBuilder progressDialog;
    Date choosenDate;
    /**
     * Classes per day, keyed by yyyy-MM-dd. getAllClasses creates it lazily, and reload and a gym
     * change clear it.
     */
    private LinkedHashMap<String, ArrayList<ClassesItem>> aulasDaSemana;
    /**
     * Dates whose first response created their entry in aulasDaSemana; the day buttons check it to
     * choose between fetching with a progress dialog and showing the cache.
     */
    ArrayList<String> loadedPosition = new ArrayList<>();
    private String role;
    public ImageLoaderImageGroupClass imageLoaderGroupClasses;
    View rootView = null;
    private ArrayList<String> spinnerArray = new ArrayList<>();
    private int currentGymIndex = 0;
    /**
     * Gym captured on the first request only; confirm compares the chosen gym with it to decide
     * whether the filter icon looks active.
     */
    String defaultGym = null;
    /**
     * Guards getAllClasses against overlapping requests; the success and failure callbacks clear
     * it in their finally blocks.
     */
    private boolean isLoading = false;
    private ArrayList<String> arrayImagens;
    /**
     * Holds nomeAtividade values seen in the current response, so each activity name adds only one
     * class filter entry.
     */
    private ArrayList<String> idAtividadesGrupoList;
    /**
     * Remembered filter, applied again after every load and in filterArray. A format of 0 together
     * with an empty class list means no filter.
     */
    private Integer lastFilterFormatId = 0;
    private ArrayList<Integer> lastFilterClasseId = new ArrayList<>();

    //FILTROS DINAMICOS
    TipoFiltros ginasiosType;
    TipoFiltros formatoType;
    TipoFiltros classesType;
    private ArrayList<TipoFiltros> allFilters;
    /**
     * Per filter key ("ginasios", "formato", "classes"), maps each entry id to its selected state;
     * passed to DinamicFilterDialog with dynamicFilterKeys.
     */
    private HashMap<String, HashMap<Integer, Boolean>> dynamicFilter;
    /**
     * Per filter key, the Filtro entries shown in the dialog; confirm reads their active flags.
     */
    private HashMap<String, List<Filtro>> dynamicFilterKeys;

    /**
     * Receives the filter dialog's confirm; it reads the Filtro active flags, so it assumes
     * setFilter has already filled dynamicFilterKeys.
     */
    DinamicFilterDialog.ConfirmInterface confirmInterface = new DinamicFilterDialog.ConfirmInterface() {

        @Override
        public boolean showSecondGoBack() {
            return false;
        }

        @Override
        public void confirm() {

            // Only one format id is kept; if several entries were active, the last one in the list
            // wins, and 0 stays when the format type is inactive.
            Integer id_formato = 0;
            if (formatoType.active) {
                for (Filtro f : dynamicFilterKeys.get("formato")) {
                    if (f.active) {
                        id_formato = f.id;
                    }
                }
            }

            ArrayList<Integer> id_AtividadesGrupo = new ArrayList<>();
            if (classesType.active) {
                for (Filtro f : dynamicFilterKeys.get("classes")) {
                    if (f.active) {
                        id_AtividadesGrupo.add(f.id);
                    }
                }
            }

            Boolean needReload = false;

            // Looks at the first active gym only; needReload just marks the filter as in use when
            // that gym differs from the one loaded first.
            for (Filtro f : dynamicFilterKeys.get("ginasios")) {
                if (f.active) {
                    if (!defaultGym.equals(f.desc)) {
                        needReload = true;
                    }
                    break;
                }
            }


            // Stored before any reload so the load that follows applies the same filter to the new
            // data.
            lastFilterFormatId = id_formato;
            lastFilterClasseId = new ArrayList<>(id_AtividadesGrupo);


            // For example, format 2 with no classes gives true, a white circle and the selected
            // icon; format 0, no classes and the original gym gives false and the grey circle.
            Boolean hasFilter = (id_formato != 0 || id_AtividadesGrupo.size() != 0 || needReload);

            imageViewFilterList.setBackgroundResource(!hasFilter ? R.drawable.circle_dark_grey : R.drawable.circle_white);
            imageViewFilterList.setImageResource(!hasFilter ? R.drawable.filtros_branco : R.drawable.filtros_selec_18);


            // When the chosen gym differs from the saved one, it saves the gym, sets
            // lastOpenReservesGym from the preference named after that gym (default "2"), empties
            // both caches and fetches with the progress dialog. The return skips adapter.filter,
            // since the new load applies lastFilter* itself.
            for (Filtro f : dynamicFilterKeys.get("ginasios")) {
                if (f.active) {
                    if (!prefs.getString("ginasioActual", "").equals(f.desc)) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("ginasioActual", f.desc);
                        editor.apply();

                        prefs.edit().putInt("lastOpenReservesGym", Integer.parseInt(prefs.getString(f.desc, "2"))).apply();

                        loadedPosition.clear();
                        aulasDaSemana.clear();
                        getAllClasses(true);
                        return;
                    }

                    break;
                }
            }

            // Same gym: filter the list already shown without a new request.
            if (adapter != null) {
                adapter.filter(id_formato, id_AtividadesGrupo);
            }

        }

        @Override
        public void goBack(int index) {

        }
    };
    /**
     * Shared by reference with the "classes" entries of dynamicFilterKeys and dynamicFilter.
     * getAllClasses clears and refills them in place, so the dialog always lists the classes of
     * the latest response.
     */
    List<Filtro> classes = new ArrayList<>();
    HashMap<Integer, Boolean> classesAux = new HashMap<>();
    /**
     * Makes setFilter build the dialog data only once.
     */
    private boolean firstTimeFilter = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated on every call, but used only the first time; later calls return the stored
        // rootView.
        View v = inflater.inflate(R.layout.list_classes, container, false);

        // A null adapter is taken to mean this is the first creation, so views, listeners and the
        // image loader are set up only then.
        if (adapter == null) {
            importarAssets(v);
            imageLoaderGroupClasses = new ImageLoaderImageGroupClass(getActivity().getApplicationContext());
            // Local copy that shadows the prefs field; importarAssets has just filled the field
            // from the same file.
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    "com.ovg_manager", Context.MODE_PRIVATE);

            prefs.edit().remove("UpdateView").commit();

            this.numFunc = prefs.getString("numFuncionario", "");

            // Role sent with each request: cod_cargo when non-empty, otherwise cargo.
            if(prefs.getString("cod_cargo","").equals("")) {
                this.role = prefs.getString("cargo", "");
            }
            else {
                this.role = prefs.getString("cod_cargo", "");
            }

            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previousButton();
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextButton();

                }
            });

            setHasOptionsMenu(true);
            rootView = v;

            return rootView;
        } else {
            return rootView;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.users_menu, menu);

        // Este campo fica só visivel caso o funcionario tenha as permissoes para o fazer
        menu.findItem(R.id.calendar_add).setVisible(canUpdateGroupClassesMap);
        // Gyms are stored as one string split on ";". An empty preference gives a one-element list
        // holding "", so get(0) below still succeeds.
        ArrayList<String> listOfGyms = new ArrayList<>(Arrays.asList(prefs.getString("listOfGyms", "").split(";")));
        menu.findItem(R.id.calendartype_filter).setVisible(listOfGyms.size() > 1);
        // This later call decides the item's visibility, overriding the gym-count check above.
        menu.findItem(R.id.calendartype_filter).setVisible(false);
        SharedPreferences.Editor editor = prefs.edit();
        // With no gym chosen yet, the first listed gym becomes current before any request needs
        // it.
        if (prefs.getString("ginasioActual", "").equals("")) {
            editor.putString("ginasioActual", listOfGyms.get(0));
            editor.apply();
        }
        // Source of the gym picker dialog and of the gym entries that setFilter builds.
        spinnerArray = listOfGyms;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Opens the class editor for a new class: id "0", isEdit false and the day now on
            // screen.
            case R.id.calendar_add:
                Intent config = new Intent(getActivity()
                        .getApplicationContext(), VirtualGymEditGroupClassConfiguration.class);
                config.putExtra("idFuncionariosAtividadesGrupo", "" + 0);
                config.putExtra("data_atividade", mainDateFormat.format(choosenDate));
                config.putExtra("isEdit", false);
                startActivity(config);
                return true;
            // Gym picker: the chosen gym is saved, lastOpenReservesGym is read from the preference
            // named after it, and MainActivity is asked to reload.
            case R.id.calendartype_filter:

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.choose_gym_group_classes))
                        .setItems(spinnerArray.toArray(new CharSequence[spinnerArray.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                currentGymIndex = which;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("ginasioActual", spinnerArray.get(currentGymIndex));
                                editor.apply();

                                prefs.edit().putInt("lastOpenReservesGym", Integer.parseInt(prefs.getString(spinnerArray.get(currentGymIndex), "2"))).apply();

                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).reloadOnlineReservs();
                                }

                            }
                        });
                builder.create().show();
                return true;
            // Manual refresh: empties the caches and fetches the current day without a progress
            // dialog.
            case R.id.refreshItem:
                reload();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads with a progress dialog; later resumes, for example after the edit
        // screen closes, refresh the cached data quietly.
        if (adapter == null) {
            getAllClasses(true);
        } else {
            reload();
        }
    }

    /**
     * Both caches are cleared, so the day buttons will fetch again instead of showing old data.
     */
    private void reload() {
        loadedPosition.clear();
        aulasDaSemana.clear();
        getAllClasses(false);
    }

    /**
     * Must run before prefs, progressDialog or any view field is used; onCreateView calls it only
     * on first creation.
     */
    public void importarAssets(View view) {
        prefs = getActivity().getSharedPreferences(
                "com.ovg_manager", Context.MODE_PRIVATE);
        progressDialog = new ProgressBuilder(getActivity(), getString(R.string.VirtualGymTaskEditorActivity_21));
        BarraPrincipal = view.findViewById(R.id.BarraPrincipal);
        listViewHistory = view.findViewById(R.id.listHistory);
        previousButton = view.findViewById(R.id.previousButton);
        relativeLayoutNoData = view.findViewById(R.id.relativeLayoutNoData);
        nextButton = view.findViewById(R.id.nextButton);
        imageViewFilterList = view.findViewById(R.id.imageViewFilterList);
        textViewData = view.findViewById(R.id.textViewData);
    }

    /**
     * Does nothing until the first getAllClasses call has set choosenDate.
     */
    private void previousButton() {
        if (choosenDate == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(choosenDate);
        cal.add(Calendar.DATE, -1);
        choosenDate = cal.getTime();

        try {
            // RestClient.lang is expected as language_country. Any failure, such as a value
            // without "_", falls back to pt_PT. This changes the default locale for the whole
            // process, which the SimpleDateFormat instances created afterwards use.
            Locale.setDefault(new Locale(RestClient.lang.split("_")[0], RestClient.lang.split("_")[1]));
        } catch (Exception e) {
            Locale.setDefault(new Locale("pt", "PT"));
        }

        setDate(choosenDate);

        // An uncached day is fetched with the progress dialog. A cached day is shown at once
        // through filterArray, then refreshed without a dialog; isLoading drops that refresh if a
        // request is already running.
        if (!loadedPosition.contains(mainDateFormat.format(choosenDate)) && aulasDaSemana.get(mainDateFormat.format(choosenDate)) == null) {
            getAllClasses(true);

        } else {
            filterArray(mainDateFormat.format(choosenDate));
            getAllClasses(false);
        }
    }


    /**
     * Builds a label such as "Mon., ..." from the first letter of the weekday upper-cased, the
     * next two letters lower-cased, then the lower-cased day, month and year. A weekday shorter
     * than three letters throws, and the catch shows the full DATE_FORMAT_DISPLAY text instead.
     */
    private void setDate(Date choosenDate) {
        try {
            // When LayoutUtilities supplies a locale, the display formats are rebuilt with it on
            // every call; otherwise they keep the default locale.
            if (LayoutUtilities.getLocale() != null) {
                DATE_FORMAT_DISPLAY = new SimpleDateFormat("EEEE',' dd 'de' MMMM 'de' yyyy", LayoutUtilities.getLocale());
                DATE_FORMAT_DISPLAY1 = new SimpleDateFormat("EEEE", LayoutUtilities.getLocale());
                DATE_FORMAT_DISPLAY2 = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", LayoutUtilities.getLocale());
            }
            String diaSemana = DATE_FORMAT_DISPLAY1.format(choosenDate).substring(0, 1).toUpperCase() + DATE_FORMAT_DISPLAY1.format(choosenDate).substring(1, 3).toLowerCase();
            textViewData.setText(diaSemana + "., " + DATE_FORMAT_DISPLAY2.format(choosenDate).toLowerCase());
        } catch (Exception e) {
            textViewData.setText(DATE_FORMAT_DISPLAY.format(choosenDate));
        }
    }

    private void nextButton() {
        if (choosenDate == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(choosenDate);
        cal.add(Calendar.DATE, 1);
        choosenDate = cal.getTime();

        setDate(choosenDate);

        if (!loadedPosition.contains(mainDateFormat.format(choosenDate)) && aulasDaSemana.get(mainDateFormat.format(choosenDate)) == null) {
            getAllClasses(true);
        } else {
            filterArray(mainDateFormat.format(choosenDate));
            getAllClasses(false);
        }

    }

    /**
     * Hands the adapter a map holding only the given date's entry. It applies the remembered
     * filter again, or just redraws, and shows the no-data panel when the adapter has no items. An
     * uncached date only hides the list.
     */
    public void filterArray(String date) {
        LinkedHashMap<String, ArrayList<ClassesItem>> aulasDaSemana_Filtradas = new LinkedHashMap<>();

        for (Map.Entry<String, ArrayList<ClassesItem>> entry : aulasDaSemana.entrySet()) {
            String key = entry.getKey();
            if (key.equals(date)) {
                ArrayList<ClassesItem> lastClasses = entry.getValue();
                aulasDaSemana_Filtradas.put(key, lastClasses);
            }

        }

        if (aulasDaSemana_Filtradas.size() > 0) {
            listViewHistory.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new CustomListViewClassesAdapter(getContext(), aulasDaSemana_Filtradas, date, this);
                listViewHistory.setAdapter(adapter);
            } else {
                adapter.init(getContext(), aulasDaSemana_Filtradas, date, this);
                if (adapter != null && (lastFilterFormatId != 0 || !lastFilterClasseId.isEmpty())) {
                    adapter.filter(lastFilterFormatId, lastFilterClasseId);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
            relativeLayoutNoData.setVisibility(adapter != null && adapter.items != null && adapter.items.size() > 0 ? View.GONE : View.VISIBLE);
        } else {
            listViewHistory.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Fetches the shown day when it changed while the request for loadedDate ran, since
     * getAllClasses ignores a call made while another request is running.
     */
    private void loadShownDayIfChanged(String loadedDate) {
        // A progress dialog is shown only when the day now on screen has no cached entry; a cached
        // day is refreshed quietly.
        if (getActivity() != null && choosenDate != null && !loadedDate.equals(mainDateFormat.format(choosenDate))) {
            getAllClasses(!aulasDaSemana.containsKey(mainDateFormat.format(choosenDate)));
        }
    }

    /**
     * modo decides whether the progress dialog is shown. The response is stored under the date
     * requested, and the adapter is then pointed at the date currently shown.
     */
    private void getAllClasses(Boolean modo) {
        // Calls made during a running request are dropped, not queued; loadShownDayIfChanged makes
        // up for a day change.
        if (isLoading) {
            return;
        }
        // The first call defaults to today and sets the label before the request.
        if (choosenDate == null) {
            choosenDate = new Date();
            setDate(choosenDate);
        }

        isLoading = true;


        if (aulasDaSemana == null) {
            aulasDaSemana = new LinkedHashMap<>();
        }
        // Image names and seen activity names are rebuilt for each response.
        arrayImagens = new ArrayList<>();
        idAtividadesGrupoList = new ArrayList<>();

        // Cleared in place, not replaced, to keep the references shared with the filter dialog
        // maps.
        if (classes != null) {
            classes.clear();
        }
        if (classesAux != null) {
            classesAux.clear();
        }

        SharedPreferences prefs = getActivity().getSharedPreferences(
                "com.ovg_manager", Context.MODE_PRIVATE);


        // Without a gym nothing is requested, and isLoading is reset here because no callback will
        // do it.
        if (prefs.getString("ginasioActual", "").equals("")) {
            isLoading = false;
            return;
        }

        String gymName = prefs.getString("ginasioActual", "");

        RequestParams params = new RequestParams();
        params.put("role", role);
        params.put("numFuncionario", numFunc);
        params.put("gymName", prefs.getString("ginasioActual", ""));

        if (defaultGym == null) {
            defaultGym = prefs.getString("ginasioActual", "");
        }

        // Final so the callbacks store and report the date that was requested, even if choosenDate
        // moves meanwhile.
        final String selectedDate = mainDateFormat.format(choosenDate);


        params.put("selectedDate", selectedDate);
        if (modo) {
            progressDialog.showProgressDialog();

        }

        // Token from preferences; the literal "accessToken" is sent when none is stored.
        RestClient.currentToken = getActivity().getSharedPreferences(
                "com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.get("apiGroupClasses.php?method=getAllGroupClassesMapByEmployee", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A detached fragment drops the response before the try block.
                if (getActivity() == null) {
                    return;
                }

                try {
                    String content = "";
                    try {
                        // If decoding fails, content stays empty, new JSONObject throws
                        // JSONException and the catch below clears the list.
                        content = new String(response, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject jObj = new JSONObject(content);
                        // The flag arrives as a string. A value of 0 clears the list, shows any
                        // server message once for this date and returns; the finally block still
                        // runs.
                        int success = Integer
                                .parseInt(jObj.getString("successGetAllGroupClassesMapByEmployee"));

                        if (success == 0) {
                            listViewHistory.setAdapter(null);

                            if (getActivity() != null && jObj.has("message")) {
                                LayoutUtilities.showAlertDialogMessageOneTime(
                                        getActivity(),
                                        selectedDate,
                                        jObj.has("title")?jObj.getString("title"):"",
                                        jObj.getString("message"));
                            }

                            progressDialog.dismissProgressDialog();

                            return;
                        }

                        // Optional fields; when they are absent, the static values keep what
                        // earlier responses set.
                        if (new JSONObject(content).has("canUpdateGroupClassesMap")) {
                            canUpdateGroupClassesMap = new JSONObject(content).getBoolean("canUpdateGroupClassesMap");
                        }

                        if (getActivity() != null) {
                            // Re-runs onCreateOptionsMenu so calendar_add matches the permission
                            // just received.
                            getActivity().invalidateOptionsMenu();
                        }

                        if (new JSONObject(content).has("modoPreReserva")) {
                            modoPreReserva = new JSONObject(content).getInt("modoPreReserva");
                        }

                        JSONArray arr = new JSONObject(content).getJSONArray("getAllGroupClassesMapByEmployee");


                        // The first response for a date records it in loadedPosition and creates
                        // its empty entry.
                        if (!aulasDaSemana.containsKey(selectedDate)) {
                            loadedPosition.add(selectedDate);
                            aulasDaSemana.put(selectedDate, new ArrayList<ClassesItem>());
                        }

                        String day = "";

                        ArrayList<ClassesItem> lastClasses = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            day = obj.getString("dia");

                            // Filter entries are keyed by activity name, so the first id seen for
                            // a name is used. An entry starts selected when its id is in the
                            // remembered filter, which keeps the previous choice checked.
                            if (!idAtividadesGrupoList.contains(obj.getString("nomeAtividade"))) {
                                idAtividadesGrupoList.add(obj.getString("nomeAtividade"));

                                int id = obj.getInt("id_AtividadesGrupo");
                                boolean active = lastFilterClasseId.contains(id);

                                Filtro f = new Filtro(obj.getInt("id_AtividadesGrupo"), obj.getString("nomeAtividade"), active);
                                classes.add(f);
                                classesAux.put(obj.getInt("id_AtividadesGrupo"), active);
                            }

                            // The image starts null, and the lotacaoTotal value fills both lotacao
                            // and lotacaoTotal.
                            ClassesItem item = new ClassesItem(obj.getString("id_funcionariosAtividadesGrupo"),
                                    obj.getString("dia_semana"),
                                    obj.getString("hora"),
                                    obj.getString("localAtividade"),
                                    obj.getString("professorResponsavel"),
                                    obj.getString("numFuncionario"),
                                    obj.getString("nomeAtividade"),
                                    obj.getString("duracao"),
                                    obj.getString("nome_imagem"),
                                    obj.getString("gasto_calorico"),
                                    obj.getString("intensidadeAula"),
                                    obj.getString("code"),
                                    obj.getString("lotacaoTotal"),
                                    obj.getString("totalPreReservasLevantadas"),
                                    obj.getString("totalPreReservasEfetuadas"),
                                    obj.getString("totalReservas"),
                                    obj.getString("dia"),
                                    null,
                                    obj.getString("lotacaoPreReservas"),
                                    obj.getString("lotacaoTotalOnline"),
                                    obj.getString("totalPreReservas"),
                                    obj.getString("totalReservasOnline")
                            );

                            item.id_AtividadesGrupo = obj.getInt("id_AtividadesGrupo");

                            if (obj.has("message")) {
                                item.message = obj.getString("message");
                            }

                            // Every key holding "platform##" with a non-empty value becomes a link
                            // whose description is the key without that marker; key "platform##A"
                            // with value "v" gives addLink("A", "v").
                            Iterator<String> keys = obj.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                String value = obj.getString(key);
                                if (key.contains("platform##") && !value.equals("")) {
                                    item.addLink(key.replace("platform##", ""), value);
                                }
                            }

                            lastClasses.add(item);

                            // Keeps arrayImagens free of duplicates, so each image name is
                            // requested once below.
                            if (arrayImagens.size() > 0) {
                                boolean find = false;
                                for (String imagens_ : arrayImagens) {
                                    if (imagens_.equals(obj.getString("nome_imagem"))) {
                                        find = true;
                                    }
                                }
                                if (!find) {
                                    arrayImagens.add(obj.getString("nome_imagem"));
                                }
                            } else {
                                arrayImagens.add(obj.getString("nome_imagem"));
                            }
                        }

                        // The day's list is stored under the date that was asked for.
                        aulasDaSemana.put(selectedDate, lastClasses);
                        // Any exception from setFilter is ignored, so the list is still shown when
                        // the filter data can't be built.
                        try {
                            setFilter();
                        }catch (Exception e){}




                        // A top-level server message is also shown on success, through the same
                        // once-per-date helper.
                        if (getActivity() != null && jObj.has("message")) {
                            LayoutUtilities.showAlertDialogMessageOneTime(
                                    getActivity(),
                                    selectedDate,
                                    jObj.has("title")?jObj.getString("title"):"",
                                    jObj.getString("message"));

                        }


                        // Each image URL is the group-classes base URL plus the name plus ".jpg";
                        // the loader receives the whole day map with the name.
                        for (String imgName : arrayImagens) {
                            String urlImage = Constants.AMAZON_USER_IMAGES_URL_GROUP_CLASSES + imgName + ".jpg";
                            imageLoaderGroupClasses.DisplayImage(
                                    urlImage, aulasDaSemana, imgName);
                        }

                        // Compares the server time with the device clock at minute precision. With
                        // the device at 10:00 the window is 09:55 to 10:05, so a server time of
                        // 10:07 shows the warning and returns before the list is drawn. If parsing
                        // fails, the check is skipped.
                        String currDate = jObj.getString("currDateTime");

                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                        Calendar calendarMenos5Minutos = Calendar.getInstance();

                        Calendar calendarMais5Minutos = Calendar.getInstance();

                        calendarMenos5Minutos.add(Calendar.MINUTE, -5);

                        calendarMais5Minutos.add(Calendar.MINUTE, 5);

                        String dateMenos5Minutos = format.format(calendarMenos5Minutos.getTime());

                        String dateMais5Minutos = format.format(calendarMais5Minutos.getTime());

                        try {

                            Date date = format.parse(currDate);
                            Date dateMenos5 = format.parse(dateMenos5Minutos);
                            Date dateMais5 = format.parse(dateMais5Minutos);

                            if (date.before(dateMenos5) || date.after(dateMais5)) {


                                if (getActivity() != null) {
                                    showAlertDialogMessage(getString(R.string.VirtualGymListClassesActivity_8), getString(R.string.VirtualGymListClassesActivity_9) + "\n\n" + getString(R.string.VirtualGymListClassesActivity_10));
                                }

                                progressDialog.dismissProgressDialog();
                                return;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                        BarraPrincipal.setVisibility(View.VISIBLE);
                        listViewHistory.setVisibility(View.VISIBLE);


                        // The adapter receives the full cache and the date currently on screen,
                        // which may differ from selectedDate if the user moved during the request.
                        if (adapter == null) {
                            adapter = new CustomListViewClassesAdapter(getContext(), aulasDaSemana, mainDateFormat.format(choosenDate), VirtualGymListClassesActivity.this);
                            listViewHistory.setAdapter(adapter);
                        } else {
                            adapter.init(getContext(), aulasDaSemana, mainDateFormat.format(choosenDate), VirtualGymListClassesActivity.this);
                            adapter.notifyDataSetChanged();
                        }

                        // The remembered filter is applied again so a reload keeps the user's
                        // choice.
                        if (lastFilterFormatId != null && (lastFilterFormatId != 0 || !lastFilterClasseId.isEmpty())) {
                            adapter.filter(lastFilterFormatId, lastFilterClasseId);

                        }

                        relativeLayoutNoData.setVisibility(adapter != null && adapter.items != null && adapter.items.size() > 0 ? View.GONE : View.VISIBLE);
                        setDate(choosenDate);


                    } catch (JSONException e) {
                        // Malformed JSON or a missing field empties the list.
                        listViewHistory.setAdapter(null);
                        e.printStackTrace();
                    }

                } finally {

                    // Cleared before loadShownDayIfChanged, because getAllClasses would otherwise
                    // drop that follow-up call.
                    isLoading = false;


                    if (getActivity() != null && !getActivity().isFinishing()) {
                        progressDialog.dismissProgressDialog();
                    }
                    loadShownDayIfChanged(selectedDate);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        progressDialog.dismissProgressDialog();
                    }

                    if (getActivity() != null) {

                        showAlertDialogMessage(getString(R.string.warning), getString(R.string.no_comunication_message_try_again));
                    }
                } catch (Exception ee) {

                } finally {

                    isLoading = false;
                    loadShownDayIfChanged(selectedDate);
                }


            }

        });




    }


    /**
     * Single-button alert whose Ok only closes it; it requires an attached activity.
     */
    private void showAlertDialogMessage(String title, String message) {

        AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity());
        alert.setTitle(title);
        alert.setMessage(message);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        alert.setIcon(android.R.drawable.ic_dialog_alert);

        AlertDialog alertDialog = alert.create();

        alertDialog.show();
    }



    /**
     * Inner, not static, so setImagem can reach the fragment's adapter.
     */
    public class ClassesItem {

        public String id_funcionariosAtividadesGrupo, dia_semana, numFuncionario, data_atividade, dataRegistoReserva, favoritos;
        public String hora, localAtividade, professorResponsavel, nomeAtividade, duracao, nome_imagem, gasto_calorico, intensidadeAula, code, lotacao, totalPreReservasLevantadas, totalPreReservasEfetuadas, totalReservas, lotacaoTotalPreReservas, lotacaoTotal, lotacaoTotalOnline, totalPreReservas, totalReservasOnline;
        public String dia;
        public Bitmap imagem;
        public ArrayList<String> liveLinks = new ArrayList<>();
        public ArrayList<String> liveDescs = new ArrayList<>();
        public String message = "";
        public int id_AtividadesGrupo;


        public ClassesItem(String _id_funcionariosAtividadesGrupo, String _dia_semana, String _hora, String _localAtividade, String _professorResponsavel, String _numFuncionario, String _nomeAtividade, String _duracao, String _nome_imagem, String _gasto_calorico,
                           String _intensidadeAula, String _code, String _lotacao, String _totalPreReservasLevantadas, String _totalPreReservasEfetuadas, String _totalReservas, String _dia, Bitmap _imagem, String lotacaoTotalPreReservas, String lotacaoTotalOnline, String totalPreReservas, String totalReservasOnline) {
            this.id_funcionariosAtividadesGrupo = _id_funcionariosAtividadesGrupo;
            this.dia_semana = _dia_semana;
            this.hora = _hora;
            this.localAtividade = _localAtividade;
            this.professorResponsavel = _professorResponsavel;
            this.numFuncionario = _numFuncionario;
            this.nomeAtividade = _nomeAtividade;
            this.duracao = _duracao;
            this.nome_imagem = _nome_imagem;
            this.gasto_calorico = _gasto_calorico;
            this.intensidadeAula = _intensidadeAula;
            this.code = _code;
            this.lotacao = _lotacao;
            this.totalPreReservasLevantadas = _totalPreReservasLevantadas;
            this.totalPreReservasEfetuadas = _totalPreReservasEfetuadas;
            this.totalReservas = _totalReservas;
            this.dia = _dia;
            this.imagem = _imagem;
            // Fields not supplied by the response start as the strings "null" and "0".
            this.data_atividade = "null";
            this.dataRegistoReserva = "null";
            this.favoritos = "0";

            this.lotacaoTotalPreReservas = lotacaoTotalPreReservas;
            this.lotacaoTotal = _lotacao;
            this.lotacaoTotalOnline = lotacaoTotalOnline;
            this.totalPreReservas = totalPreReservas;
            this.totalReservasOnline = totalReservasOnline;
        }

        /**
         * Descriptions and links are kept in parallel lists, so index i of one matches index i of
         * the other.
         */
        public void addLink(String desc, String link) {
            this.liveDescs.add(desc);
            this.liveLinks.add(link);
        }


        /**
         * Storing a bitmap redraws the whole list so the new image appears.
         */
        public void setImagem(Bitmap imagem) {
            this.imagem = imagem;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }


        public Bitmap getImagem() {
            return imagem;
        }
    }


    /**
     * Orders dates newest first: a later date1 returns -1, so it sorts before date2.
     */
    public class MyDateCompator implements Comparator<Date> {

        public int compare(Date date1, Date date2)

        {
            if (date1.after(date2)) {
                return -1;
            } else if (date2.after(date1)) {
                return 1;
            } else {
                return 0;
            }
        }
    }


    /**
     * Opens the class detail screen with the item's fields. item.dia must be yyyy-MM-dd because it
     * is parsed to build dataLabel, for example "05 of_label March of_label ..." using the
     * translated of_label.
     */
    public void startInfo(ClassesItem item, String horario) {

        Intent config = new Intent(getActivity()
                .getApplicationContext(), VirtualGymDetailsGroupClasses_ClassesSector.class);
        config.putExtra("fk_idFuncionariosAtividadesGrupo", item.id_funcionariosAtividadesGrupo);
        config.putExtra("lotacao", item.lotacao);
        config.putExtra("totalReservas", item.totalReservas);
        config.putExtra("prereserves", item.totalPreReservas);
        config.putExtra("local", item.localAtividade);
        config.putExtra("duracao", item.duracao);
        config.putExtra("horario", horario);
        config.putExtra("nome", item.nomeAtividade);
        config.putExtra("nome_imagem", item.nome_imagem);
        config.putExtra("code", item.code);
        config.putExtra("intensidadeAula", item.intensidadeAula);
        config.putExtra("gasto_calorico", item.gasto_calorico);
        config.putExtra("professor", item.professorResponsavel);
        config.putExtra("dia", item.dia);
        config.putExtra("nomeAtividade", item.nomeAtividade);
        config.putExtra("numFuncionario", item.numFuncionario);
        // The translated of_label text is placed in quotes inside the pattern so it is printed
        // literally.
        SimpleDateFormat DATE_FORMAT_ANO = new SimpleDateFormat("dd '" + getString(R.string.of_label) + "' MMMM '" + getString(R.string.of_label) + "' yyyy");

        SimpleDateFormat formatSemana = new SimpleDateFormat("yyyy-MM-dd");

        if (LayoutUtilities.getLocale() != null) {
            DATE_FORMAT_ANO = new SimpleDateFormat("dd '" + getString(R.string.of_label) + "' MMMM '" + getString(R.string.of_label) + "' yyyy", LayoutUtilities.getLocale());
        }

        Date dateAux = null;
        try {
            dateAux = formatSemana.parse(item.dia);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        config.putExtra("data", item.dia);
        config.putExtra("dataLabel", DATE_FORMAT_ANO.format(dateAux));
        startActivity(config);
    }


    /**
     * Opens the editor on an existing class with isEdit true and the class's own date.
     */
    public void startEditClass(ClassesItem item) {

        Intent config = new Intent(getActivity()
                .getApplicationContext(), VirtualGymEditGroupClassConfiguration.class);
        config.putExtra("idFuncionariosAtividadesGrupo", item.id_funcionariosAtividadesGrupo);
        config.putExtra("data_atividade", item.dia);
        config.putExtra("isEdit", true);
        startActivity(config);
    }

    /**
     * Asks for confirmation in a two-button dialog, whose lists pair each label, background, text
     * colour and listener by index. Clone opens the editor with cloneClass true; both buttons
     * dismiss customDialog.
     */
    public void startCloneClass(ClassesItem item) {
        Dialog customDialog = LayoutUtilities.getCustomDialog(getActivity());
        ArrayList<String> messages = new ArrayList<>();
        ArrayList<Integer> backgrounds = new ArrayList<>();
        ArrayList<String> colors = new ArrayList<>();
        ArrayList<View.OnClickListener> listeners = new ArrayList<>();


        messages.add(getString(R.string.clonar_aula));
        backgrounds.add(R.drawable.dialog_button_white_background);
        colors.add("#121212");
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent config = new Intent(getActivity()
                        .getApplicationContext(), VirtualGymEditGroupClassConfiguration.class);
                config.putExtra("idFuncionariosAtividadesGrupo", item.id_funcionariosAtividadesGrupo);
                config.putExtra("data_atividade", item.dia);
                config.putExtra("cloneClass", true);
                startActivity(config);
                customDialog.dismiss();
            }
        });

        messages.add(getString(R.string.cancel));
        backgrounds.add(R.drawable.dialog_button_red_background);
        colors.add("#ffffff");
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        LayoutUtilities.showMessageDialog(LayoutInflater.from(getActivity()), getActivity().getString(R.string.clonar_aula), getString(R.string.clone_class_message),
                "#b4b4b4", messages, backgrounds, colors, listeners);
    }


    /**
     * Opens the evolution charts screen with the class's weekday name, followed by a comma, in the
     * default locale.
     */
    public void startHistoryChartsDetails(ClassesItem item) {

        Intent config = new Intent(getActivity()
                .getApplicationContext(), VirtualGymChartsEvolutionGroupClassesActivity.class);
        config.putExtra("fk_idFuncionariosAtividadesGrupo", item.id_funcionariosAtividadesGrupo);
        config.putExtra("horas", item.hora);
        config.putExtra("nome", item.nomeAtividade);

        SimpleDateFormat semana_format = new SimpleDateFormat("EEEE','");
        SimpleDateFormat semanaformat = new SimpleDateFormat("yyyy-MM-dd");

        Date dateAux = null;
        try {
            dateAux = semanaformat.parse(item.dia);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        config.putExtra("dia_semana", semana_format.format(dateAux));
        startActivity(config);
    }


    /**
     * Builds the three filter groups: gyms (one choice, entry id equal to its index in
     * spinnerArray, active when it is the saved gym), formats (fixed ids 0 to 2, with id 0 as the
     * entry meaning no format filter) and classes (the shared lists filled by getAllClasses).
     */
    private void setFilter() {
        if (firstTimeFilter) {
            //CRIA OS ITENS DO FILTRO E DEFINE MARCA A DESMARCA HASHMAPS

            allFilters = new ArrayList<>();
            dynamicFilterKeys = new HashMap<>();
            dynamicFilter = new HashMap<>();

            ginasiosType = new TipoFiltros(1, getString(R.string.ginasios), "ginasios");
            ginasiosType.active = true;
            ginasiosType.onlySelection = true;
            allFilters.add(ginasiosType);

            List<Filtro> ginasios = new ArrayList<>();
            HashMap<Integer, Boolean> ginasiosAux = new HashMap<>();

            for (int i = 0; i < spinnerArray.size(); i++) {
                String ginasio = spinnerArray.get(i);

                Boolean active = prefs.getString("ginasioActual", "").equals(ginasio);
                Filtro f = new Filtro(i, ginasio, active);
                ginasios.add(f);
                ginasiosAux.put(i, active);
            }
            dynamicFilterKeys.put("ginasios", ginasios);
            dynamicFilter.put("ginasios", ginasiosAux);


            formatoType = new TipoFiltros(2, getString(R.string.formato), "formato");
            formatoType.onlySelection = true;
            allFilters.add(formatoType);

            List<Filtro> formatos = new ArrayList<>();
            HashMap<Integer, Boolean> formatosAux = new HashMap<>();

            int formatoID = 0;
            Boolean active = true;
            // This entry's Filtro starts active, while its map value is false.
            Filtro f = new Filtro(formatoID, getString(R.string.VirtualGymListClassesActivity_3), active);
            formatos.add(f);
            formatosAux.put(formatoID, false);

            formatoID = 1;
            active = false;
            f = new Filtro(formatoID, getString(R.string.VirtualGymListClassesActivity_4), active);
            formatos.add(f);
            formatosAux.put(formatoID, active);

            formatoID = 2;
            active = false;
            f = new Filtro(formatoID, getString(R.string.VirtualGymListClassesActivity_5), active);
            formatos.add(f);
            formatosAux.put(formatoID, active);

            dynamicFilterKeys.put("formato", formatos);
            dynamicFilter.put("formato", formatosAux);


            classesType = new TipoFiltros(3, getString(R.string.aula), "classes");
            allFilters.add(classesType);

            dynamicFilterKeys.put("classes", classes);
            dynamicFilter.put("classes", classesAux);

            // The dialog is built on each tap from the current maps, so it shows the classes of
            // the latest response.
            imageViewFilterList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DinamicFilterDialog dynamicFilterFragment = new DinamicFilterDialog(confirmInterface, VirtualGymListClassesActivity.this.getActivity(), dynamicFilterKeys, dynamicFilter, allFilters);
                    dynamicFilterFragment.showFilterDialog();
                }
            });
        }

        // Later calls do nothing, so the gym list is not rebuilt from spinnerArray after the first
        // build.
        firstTimeFilter = false;
    }

    /**
     * Results from started activities are ignored; onResume refreshes the list instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
