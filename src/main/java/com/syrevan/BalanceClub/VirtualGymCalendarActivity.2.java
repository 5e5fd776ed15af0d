package com.syrevan.BalanceClub;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.library.Filtro;
import com.syrevan.BalanceClub.library.ManagerUtilities;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;
import com.syrevan.BalanceClub.library.TipoFiltros;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Loads the dynamic filter data from the server and builds the filter lists used by the week view.
public class VirtualGymCalendarActivity extends Fragment implements
        WeekView.EventClickListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, ManagerUtilities.Observer {

    public WeekView mWeekView;
    private boolean filterDone;
    private ProgressBuilder progressDialog;

    public static List<Filtro> filtrosTarefasKeys; /* This obj saves all the filters that will be displayed in the menu filter */
    public static List<Filtro> filtrosDispKeys;
    public static List<Filtro> filtrosFuncKeys;

    public HashMap<Integer, Boolean> filtroTarefas; /* This obj saves the task filter */
    public HashMap<Integer, Boolean> filtroDisp;
    public HashMap<Integer, Boolean> filtroFunc;
    public HashMap<Integer, Boolean> filtroCargos;
    public HashMap<Integer, Boolean> filtroConfirm;
    public HashMap<String, Integer> cargosId;
    private List<Filtro> filtrosCargosKeys;
    private List<Filtro> filtrosConfirmKeys;

    private HashMap<String, List<WeekViewEvent>> eventsFiltered;
    private HashMap<String, List<Filtro>> dynamicFilterKeys;
    private HashMap<String, HashMap<Integer, Boolean>> dynamicFilter;
    private HashMap<String, Boolean> dynamicSelectAll;

    private ArrayList<TipoFiltros> allFilters;
    private HashMap<String, TipoFiltros> allFiltersByTableName;

    private Integer nTasksToCreate;
    private SharedPreferences prefs;

    String actionBarMenu;
    ArrayList<String> customFilterDescs;
    ArrayList<Integer> customFilterID;
    Integer currentFilter;
    Integer predefined;

    Integer minNumSocioEmployee;
    Integer maxNumSocioEmployee;
    Integer minNumSocioGuest;
    Integer maxNumSocioGuest;

    /**
     * Fetches every filter definition for the current employee and role, then rebuilds all filter
     * lists and the action bar title. A progress dialog is shown until success or failure handling
     * closes it.
     */
    public void getAllMobileFilters(){
        progressDialog.showProgressDialog();

        RequestParams params = new RequestParams();
        String gymID = prefs.getString("ginasioActual", "");
        params.put("fk_idGinasio", prefs.getString(gymID,""));
        String employee = prefs.getString("numFuncionario","");
        String cargo = prefs.getString("cod_cargo","");
        params.put("numFuncionario", employee);
        params.put("cod_cargo", cargo);
        params.put("idAreas", 2);

        // Without a stored token, the literal "accessToken" is sent.
        RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager",Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiDynamicFilters.php?method=getAllMobileFilters", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String jsonString = "";
                try {
                    // UTF-8 is always available on Android. If the catch ever ran, jsonString
                    // would stay "" and the parse below would throw JSONException, which ends in
                    // the error dialog.
                    jsonString =  new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    Integer success = jsonObj.getInt("successGetAllMobileFilters");
                    // The shared static task type lists are cleared before the rebuild, so a
                    // reload replaces their contents rather than appending to them.
                    if(VirtualGymTaskEditorActivity.todosTiposTarefas != null && VirtualGymTaskEditorActivity.todosTiposTarefasDescs != null){
                        VirtualGymTaskEditorActivity.todosTiposTarefas.clear();
                        VirtualGymTaskEditorActivity.todosTiposTarefasDescs.clear();
                    }else{
                        VirtualGymTaskEditorActivity.todosTiposTarefas = new ArrayList<>();
                        VirtualGymTaskEditorActivity.todosTiposTarefasDescs = new ArrayList<>();
                    }
                    if (success == 1){
                        minNumSocioEmployee = jsonObj.getInt("minNumSocioEmployee");
                        maxNumSocioEmployee = jsonObj.getInt("maxNumSocioEmployee");
                        minNumSocioGuest = jsonObj.getInt("minNumSocioGuest");
                        maxNumSocioGuest = jsonObj.getInt("maxNumSocioGuest");
                        // currentFilter only changes when the response carries "predefined";
                        // otherwise the previous value is kept.
                        if(jsonObj.has("predefined")){
                            currentFilter = jsonObj.getInt("predefined");
                            predefined = jsonObj.getInt("predefined");
                        }
                        // Order matters: the custom filter list must exist before the title loop
                        // reads it, and getFuncFilter must come after the other builders.
                        allFilters(jsonObj);

                        getAllFilterByEmployeeAndTypeAux(jsonObj);

                        // If no custom filter id matches currentFilter, the action bar title is
                        // left unchanged.
                        for (int j=0; j < customFilterDescs.size(); j++) {
                            // equals compares the Integer values. Using == would compare
                            // identities and could fail for ids above the small cached range.
                            if (customFilterID.get(j).equals(currentFilter)) {
                                actionBarMenu = customFilterDescs.get(j);
                                if (getActivity() != null)
                                    ((MainActivity) getActivity()).setActionBarTitle(actionBarMenu);
                                break;
                            }
                        }


                        getTaskFilter(jsonObj);

                        getDispFilter(jsonObj);

                        getCargoFilter(jsonObj);

                        getConfirmFilter(jsonObj);

                        getFuncFilter(jsonObj);

                        setPinnedFilters();
                    }else {
                        progressDialog.dismissProgressDialog();
                        if (getActivity() != null)
                            showAlertDialogMessage(getString(R.string.no_comunication), jsonObj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismissProgressDialog();
                    if (getActivity() != null)
                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                }
                if(getActivity() != null)
                    getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismissProgressDialog();
                if (getActivity() != null)
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
            }
        });

    }
    /**
     * Rebuilds the custom filter names and ids as parallel lists, so index j in one matches index
     * j in the other.
     */
    public void getAllFilterByEmployeeAndTypeAux(JSONObject allObj) throws JSONException {
        customFilterDescs = new ArrayList<>();
        customFilterID = new ArrayList<>();
        JSONArray aux = allObj.getJSONArray("getAllFilterByEmployeeAndTypeAux");
        for(int j = 0; j < aux.length(); j++){
            JSONObject obj = aux.getJSONObject(j);
            customFilterDescs.add(obj.getString("descricao"));
            customFilterID.add(obj.getInt("idFiltros"));
        }
        if(getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    /**
     * Rebuilds the filter type list and its lookup by table name, and loads the items of each type
     * that names a table.
     */
    private void allFilters(JSONObject allFilterObj) throws JSONException {
        allFilters = new ArrayList<>();
        allFiltersByTableName = new HashMap<>();
        JSONArray allFiltersArray = allFilterObj.getJSONArray("allFilters");
        for(int j = 0; j < allFiltersArray.length(); j++){
            JSONObject obj = allFiltersArray.getJSONObject(j);
            TipoFiltros temp_filter = new TipoFiltros(obj.getInt("idTiposFiltro"), obj.getString("descricao"),
                    obj.getString("tableName"), obj.getString("widgetTypeTag"));
            // relacaoFiltrosGabinetes is the only filter type active from the start.
            if(obj.getString("tableName").equals("relacaoFiltrosGabinetes")){
                temp_filter.active = true;
            }
            allFilters.add(temp_filter);
            allFiltersByTableName.put(obj.getString("tableName"), temp_filter);
            // When tableName is JSON null, getString returns the text "null", and such a type gets
            // no item list.
            if(!temp_filter.tableName.equals("null")) {
                saveFilterList(allFilterObj, temp_filter.tableName);
            }
        }
    }

    /**
     * Registers the key list, the id-to-active map and the select-all flag for one filter table,
     * then fills them from the response array of the same name. Existing entries are kept, so a
     * later call for the same table appends items and keeps its select-all flag.
     */
    private void saveFilterList(JSONObject allJSONFilters, String tableName) throws JSONException {
        if (this.dynamicFilterKeys == null) {
            this.dynamicFilterKeys = new HashMap<>();
        }

        if (!this.dynamicFilterKeys.containsKey(tableName)) {
            this.dynamicFilterKeys.put(tableName, new ArrayList<Filtro>());
        }

        if (this.dynamicFilter == null) {
            this.dynamicFilter = new HashMap<>();
        }

        if (!this.dynamicFilter.containsKey(tableName)) {
            this.dynamicFilter.put(tableName, new HashMap<Integer, Boolean>());
        }

        if (this.dynamicSelectAll == null) {
            this.dynamicSelectAll = new HashMap<>();
        }

        if (!this.dynamicSelectAll.containsKey(tableName)) {
            // Select-all defaults to true only the first time a table is seen.
            this.dynamicSelectAll.put(tableName, true);
        }

        // A table missing from the response still gets an empty list and map.
        if(allJSONFilters.has(tableName)) {
            JSONArray customFilterArray = allJSONFilters.getJSONArray(tableName);
            for (int j = 0; j < customFilterArray.length(); j++) {
                JSONObject obj = customFilterArray.getJSONObject(j);
                Filtro temp_Filtro_item;
                if (tableName.equals("relacaoFiltrosTipoTarefa")) {
                    Integer id = obj.getInt("idTipoTarefa");
                    String desc = obj.getString("descricao");
                    temp_Filtro_item = new Filtro(id, desc, true);
                    temp_Filtro_item.addTask = obj.getInt("podeCriar");
                    temp_Filtro_item.editTaskHour = obj.getInt("podeEditar");
                    temp_Filtro_item.editTaskEmp = obj.getInt("podeEditarResponsavel");
                    temp_Filtro_item.cancelTask = obj.getInt("podeCancelar");

                    temp_Filtro_item.reopenTask = obj.getInt("podeReabrir");
                }else if (tableName.equals("relacaoFiltrosCodCargo")){
                    Integer id = obj.getInt("cod_cargo");
                    String desc = obj.getString("descricao");
                    temp_Filtro_item = new Filtro(id, desc, true);
                }else if (tableName.equals("relacaoFiltrosStatusConfirmacao")){
                    Integer id = obj.getInt("idStatusConfirmacao");
                    String desc = obj.getString("descricao");
                    temp_Filtro_item = new Filtro(id, desc, true);
                }else if (tableName.equals("relacaoFiltrosFuncionarios")) {
                    Integer id = obj.getInt("numFuncionario");
                    // The label is the nickname followed by the employee number, for example "nick
                    // - 42".
                    String desc = obj.getString("nickname") + " - " + id;
                    temp_Filtro_item = new Filtro(id, desc, true);
                }
                else if (tableName.equals("relacaoFiltrosTipoHorario")){
                    Integer id = obj.getInt("idREF_TipoHorario");
                    String desc = obj.getString("descricao");
                    temp_Filtro_item = new Filtro(id, desc, true);
                }
                else {
                    Integer id = obj.getInt("id");
                    String desc = obj.getString("desc");
                    temp_Filtro_item = new Filtro(id, desc, !tableName.equals("relacaoFiltrosTipoHorario"));
                }
                this.dynamicFilterKeys.get(tableName).add(temp_Filtro_item);
                this.dynamicFilter.get(tableName).put(temp_Filtro_item.id, temp_Filtro_item.active);
            }
            // After the server rows, this table gets the blocked-time sentinel with id 1000000,
            // active.
            if (tableName.equals("relacaoFiltrosTipoHorario") ) {
                Integer auxID = 1000000;
                Filtro temp_filtro_all = new Filtro(auxID, "Horário Bloqueado", true);
                this.dynamicFilterKeys.get(tableName).add(temp_filtro_all);
                this.dynamicFilter.get(tableName).put(temp_filtro_all.id, temp_filtro_all.active);
            }
        }
    }

    /**
     * Rebuilds the task type filter and the shared task type lists read by
     * VirtualGymTaskEditorActivity. Every task type starts active.
     */
    private void getTaskFilter(JSONObject allJSONFilters) throws JSONException {
        filtrosTarefasKeys = new ArrayList<>();
        filtroTarefas = new HashMap<>();
        if(VirtualGymTaskEditorActivity.todosTiposTarefas != null && VirtualGymTaskEditorActivity.todosTiposTarefasDescs != null){
            VirtualGymTaskEditorActivity.todosTiposTarefas.clear();
            VirtualGymTaskEditorActivity.todosTiposTarefasDescs.clear();
        }else{
            VirtualGymTaskEditorActivity.todosTiposTarefas = new ArrayList<>();
            VirtualGymTaskEditorActivity.todosTiposTarefasDescs = new ArrayList<>();
        }
        JSONArray tasksFiltersArray = allJSONFilters.getJSONArray("relacaoFiltrosTipoTarefa");

        for(int j = 0; j < tasksFiltersArray.length(); j++) {
            JSONObject obj = tasksFiltersArray.getJSONObject(j);
            Integer id = obj.getInt("idTipoTarefa");
            String desc = obj.getString("descricao");
            Filtro temp_filtro_item = new Filtro(id, desc, true);
            temp_filtro_item.addTask = obj.getInt("podeCriar");
            temp_filtro_item.editTaskHour = obj.getInt("podeEditar");
            temp_filtro_item.editTaskEmp = obj.getInt("podeEditarResponsavel");
            temp_filtro_item.cancelTask = obj.getInt("podeCancelar");
            temp_filtro_item.reopenTask = obj.getInt("podeReabrir");
            temp_filtro_item.hasTaskSpaceConfig = obj.getInt("hasTaskSpaceConfig");
            temp_filtro_item.podeAlternar = obj.getInt("podeAlternar");
            temp_filtro_item.isWorkflowTask = obj.getInt("isWorkflowTask");
            temp_filtro_item.hasSubTasks = obj.getInt("hasSubTasks");
            temp_filtro_item.isRepeatable = obj.getInt("isRepeatable");

            JSONArray scheduls = obj.getJSONArray("allowedSchedules");
            for(int k = 0; k < scheduls.length(); k++){
                String scheduleName = scheduls.getString(k);
                // Empty schedule names are skipped.
                if(!scheduleName.equals("")){
                    temp_filtro_item.allowedSchedules.add(scheduleName);
                }
            }
            filtrosTarefasKeys.add(temp_filtro_item);
            filtroTarefas.put(id, true);
            // A type is blockable only when both tarefaPrincipal and showDateTime are 1.
            if(obj.getInt("tarefaPrincipal") == 1 && obj.getInt("showDateTime") == 1){
                temp_filtro_item.blockable = true;
            }

            JSONArray durations = obj.getJSONArray("duracoes");
            ArrayList<Integer> temp_duracoes = new ArrayList<>();
            for(int h = 0; h < durations.length(); h++){
                temp_duracoes.add(durations.getInt(h));
            }

            /*create a static obj to access this information in other activities*/
            VirtualGymTaskEditorActivity.todosTiposTarefas.add(new VirtualGymTaskEditorActivity.TipoTarefa(
                    id, desc, obj.getInt("showDateTime"), temp_filtro_item.addTask, temp_filtro_item.editTaskHour,
                    temp_filtro_item.editTaskEmp, temp_filtro_item.cancelTask, temp_duracoes, obj.getString("color"),
                    temp_filtro_item.allowedSchedules, temp_filtro_item.hasTaskSpaceConfig,
                    temp_filtro_item.podeAlternar,
                    temp_filtro_item.isWorkflowTask, temp_filtro_item.hasSubTasks, temp_filtro_item.isRepeatable));
            VirtualGymTaskEditorActivity.todosTiposTarefasDescs.add(desc);
            // Counts task types whose addTask is 1 or 2. The count is added to the existing value
            // and is not reset here, and it must be non-null before this runs or unboxing throws
            // NullPointerException.
            if (temp_filtro_item.addTask == 1 || temp_filtro_item.addTask == 2) {
                nTasksToCreate = nTasksToCreate + 1;
            }

        }
    }

    /**
     * Rebuilds the availability filter from relacaoFiltrosTipoHorario and adds the blocked-time
     * entry at the end.
     */
    private void getDispFilter(JSONObject allJSONFilters) throws JSONException {
        filtrosDispKeys = new ArrayList<>();
        filtroDisp = new HashMap<>();
        JSONArray dispFiltersArray = allJSONFilters.getJSONArray("relacaoFiltrosTipoHorario");

        for(int j = 0; j < dispFiltersArray.length(); j++) {
            JSONObject obj = dispFiltersArray.getJSONObject(j);
            Integer id = obj.getInt("idREF_TipoHorario");
            String desc = obj.getString("descricao");
            Filtro temp_filtro_item = new Filtro(id, desc, false);
            // Type 3 gets every permission off and every limit at 0, and its permission fields are
            // never read from the response.
            if (id == 3) {
                temp_filtro_item.add = false;
                temp_filtro_item.edit = false;
                temp_filtro_item.remove = false;

                temp_filtro_item.editInt = 0;
                temp_filtro_item.addInt = 0;
                temp_filtro_item.removeInt = 0;

                temp_filtro_item.addTime = 0;
                temp_filtro_item.editTime = 0;
                temp_filtro_item.removeTime = 0;

            }else{
                temp_filtro_item.add = convertIntToBool(obj.getInt("podeCriar"));
                temp_filtro_item.edit = convertIntToBool(obj.getInt("podeEditar"));
                temp_filtro_item.remove = convertIntToBool(obj.getInt("podeRemover"));

                temp_filtro_item.editInt = obj.getInt("podeCriar");
                temp_filtro_item.addInt = obj.getInt("podeEditar");
                temp_filtro_item.removeInt = obj.getInt("podeRemover");

                temp_filtro_item.addTime = obj.getInt("maxDiasCriar");
                temp_filtro_item.editTime = obj.getInt("maxDiasEditar");
                temp_filtro_item.removeTime = obj.getInt("maxDiasRemover");

            }
            filtrosDispKeys.add(temp_filtro_item);
            filtroDisp.put(id, false);
            // All availability types start inactive except type 4 and the sentinel below.
            if (id == 4) {
                temp_filtro_item.active = true;
                filtroDisp.put(id, true);
            }
        }
        // Sentinel entry for blocked time, appended after the server rows and active by default.
        // It shares id 1000000 with the entry saveFilterList adds, so a server row with that id
        // would be overwritten in the map.
        Integer auxID = 1000000;
        // The label is empty when the fragment is detached, because getString needs an attached
        // activity.
        Filtro temp_filtro_all = new Filtro(auxID, this.getActivity() != null ? getString(R.string.VirtualGymCalendarActivity_11): "", true);
        filtrosDispKeys.add(temp_filtro_all);
        temp_filtro_all.add = false;
        temp_filtro_all.edit = false;
        temp_filtro_all.remove = false;
        temp_filtro_all.addTime = 1;
        temp_filtro_all.editTime = 1;
        temp_filtro_all.removeTime = 1;
        filtroDisp.put(auxID, true);
    }

    private void getCargoFilter(JSONObject allJSONFilters) throws JSONException {
        filtrosCargosKeys = new ArrayList<>();
        filtroCargos = new HashMap<>();
        cargosId = new HashMap<>();
        JSONArray cargoFiltersArray = allJSONFilters.getJSONArray("relacaoFiltrosCodCargo");

        for(int j = 0; j < cargoFiltersArray.length(); j++) {
            JSONObject obj = cargoFiltersArray.getJSONObject(j);
            Integer id = obj.getInt("cod_cargo");
            String desc = obj.getString("descricao");
            filtrosCargosKeys.add(new Filtro(id, desc, true));
            filtroCargos.put(id, true);
            // Maps a description to its code. Duplicate descriptions keep the last code read.
            cargosId.put(desc,id);
        }
    }

    /**
     * Rebuilds the confirmation status filter; every status starts active.
     */
    private void getConfirmFilter(JSONObject allJSONFilters) throws JSONException {
        filtrosConfirmKeys = new ArrayList<>();
        filtroConfirm = new HashMap<>();
        JSONArray confirmFiltersArray = allJSONFilters.getJSONArray("relacaoFiltrosStatusConfirmacao");

        for(int j = 0; j < confirmFiltersArray.length(); j++) {
            JSONObject obj = confirmFiltersArray.getJSONObject(j);
            Integer id = obj.getInt("idStatusConfirmacao");
            String desc = obj.getString("descricao");
            filtrosConfirmKeys.add(new Filtro(id, desc, true));
            filtroConfirm.put(id, true);
        }
    }

    /**
     * Must run last among the filter builders: it sets filterDone and refreshes the week view, so
     * every other filter map has to be built first.
     */
    private void getFuncFilter(JSONObject allJSONFilters) throws JSONException {
        filtrosFuncKeys = new ArrayList<>();
        filtroFunc = new HashMap<>();
        JSONArray funcFiltersArray = allJSONFilters.getJSONArray("relacaoFiltrosFuncionarios");

        for(int j = 0; j < funcFiltersArray.length(); j++) {
            JSONObject obj = funcFiltersArray.getJSONObject(j);
            Integer id = obj.getInt("numFuncionario");
            String desc = obj.getString("nickname") +" - " + id;
            filtrosFuncKeys.add(new Filtro(id, desc, true));
            filtroFunc.put(id, true);
        }

        this.filterDone = true;
        // Refresh view.
        Calendar firstVisibleDay = mWeekView.getFirstVisibleDay();
        // Before the week view has a visible day, the current date is used and the progress dialog
        // is closed here.
        if (firstVisibleDay == null) {
            firstVisibleDay = Calendar.getInstance();
            progressDialog.dismissProgressDialog();
        }
        Integer week = firstVisibleDay.get(Calendar.WEEK_OF_YEAR);
        // The cache key is the year digits followed by the week number without padding, so week 5
        // adds one digit and week 15 adds two. Removing that key drops the cached filtered events
        // for the visible week before the refresh asks for them again.
        String key = "" + firstVisibleDay.get(Calendar.YEAR) + week;
        eventsFiltered.remove(key);
        mWeekView.notifyDatasetChanged();

    }

    /**
     * Returns { global status ids, gym ids }, each as a comma-separated list, for example active
     * ids 3 and 7 give "3,7". If nothing matches, the entry is "".
     */
    private String[] getStringArrays() {
        String[] arrays = new String[2];
        StringBuilder glo = new StringBuilder("");
        StringBuilder gym = new StringBuilder("");
        try {
            if (allFiltersByTableName.get("relacaoFiltrosStatusGlobalTarefas").active) {
                for (Filtro filtro : dynamicFilterKeys.get("relacaoFiltrosStatusGlobalTarefas")) {
                    if (filtro.active) {
                        if (glo.toString().equals("")) {
                            glo.append(filtro.id);
                        } else {
                            glo.append(",").append(filtro.id);
                        }
                    }
                }
            }
            if (allFiltersByTableName.get("relacaoFiltrosGinasios").active) {
                for (Filtro filtro : dynamicFilterKeys.get("relacaoFiltrosGinasios")) {
                    if (filtro.active) {
                        if (gym.toString().equals("")) {
                            gym.append(filtro.id);
                        } else {
                            gym.append(",").append(filtro.id);
                        }
                    }
                }
            } else {
                for (Filtro filtro : dynamicFilterKeys.get("relacaoFiltrosGinasios")) {
                    if (gym.toString().equals("")) {
                        gym.append(filtro.id);
                    } else {
                        gym.append(",").append(filtro.id);
                    }
                }
            }
        }catch(Exception e){

        }
        arrays[0] = glo.toString();
        arrays[1] = gym.toString();
        return arrays;
    }


}
