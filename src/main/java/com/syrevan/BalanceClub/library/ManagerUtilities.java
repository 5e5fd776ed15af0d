/*
 * Builds the manager-side dialogs for acting on one gym client: picking an employee and an area of
 * responsibility, reassigning the client's responsible employee, choosing a training plan, and a
 * full-screen client menu with shortcuts to other activities. Server lookups go through RestClient
 * with a token read from the "com.ovg_manager" preferences. Each response handler either fills
 * lists and opens the next dialog or reports back through the Observer. Employee data lands in the
 * paired funcDescs/func lists, and dialog choices are kept in index fields, in
 * selectedArea/selectedProf and in the client fields numSocio, nome, managers and managerNums. The
 * change-manager icon in showClientMenu creates managerDialog, and fillManagersDialog and the
 * redraw after changeManager both depend on it, so that icon must be tapped before the manager
 * list can be drawn or changed.
 */
package com.syrevan.BalanceClub.library;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.GenericWebView;
import com.syrevan.BalanceClub.R;
import com.syrevan.BalanceClub.VirtualGymClienteInfo;
import com.syrevan.BalanceClub.VirtualGymInquiryHistoryActivity;
import com.syrevan.BalanceClub.VirtualGymListExercisesActivity;
import com.syrevan.BalanceClub.VirtualGymListUsersActivity;
import com.syrevan.BalanceClub.VirtualGymPhysicalEvaluationActivity;
import com.syrevan.BalanceClub.VirtualGymTaskEditorActivity;
import com.syrevan.BalanceClub.VirtualGymTrainingPlanHistoryActivity;
import com.syrevan.BalanceClub.library.tokenObserver.Subject;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a context, an inflater and an observer for its whole life, and keeps the last employee
 * list and the last dialog choices in instance fields, so successive calls on one instance see
 * each other's results.
 */
public class ManagerUtilities {

    /**
     * Used for every dialog, preference read, string lookup and activity start in this class.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives every final choice made in the dialogs; the dialogs themselves only change local
     * fields until a confirm button reports through it.
     */
    private Observer observer;

    private Subject mAccessTokenUtilities;

    /**
     * Area list read by createAreaDialog and createAreaAndEmployeesDialog; it is not assigned in
     * this class, so it must already hold the areas before either dialog is built.
     */
    public static ArrayList<SpinnerItem> spinnerItems;
    /**
     * Replaced with a fresh list on each successful plan lookup in startTrainningPlan, then read
     * by createPlansDialog, both to build its spinner and to map the chosen position back to a
     * plan.
     */
    public static ArrayList<SpinnerItem> spinnerItemsPlans;

    /**
     * Spinner labels: index 0 is the "none" string and each later entry is "nickname - number", so
     * funcDescs entry i+1 describes func entry i.
     */
    private ArrayList<String> funcDescs;
    /**
     * Employees only, with no "none" entry, in the same order as funcDescs after its first
     * element.
     */
    private ArrayList<Funcionario> func;

    private Integer requestToReload = null;
    private Integer numFuncionarioToReload = null;
    private Integer typeToReload = null;
    /**
     * Title for the employee and area dialogs; it starts from a string resource and is replaced
     * through setSpinnerTitleMessage, as the manager row click does before reloading employees.
     */
    private String spinnerTitleMessage = "";



    /**
     * Callbacks for the selections made here; area-only and area-plus-employee results may carry
     * null for the part that was not chosen.
     */
    public interface Observer{
        void onSelectedAreaAndProf(SpinnerItem si, Funcionario p);
        void onSelectedArea(SpinnerItem si);
        void onSelectedProf(Funcionario p);

        /**
         * In this class it is only called with operation 1, right after a training plan has been
         * picked, either automatically or from the plans dialog.
         */
        void genericOperation(SpinnerItem si, int operation);
    }

    /**
     * Spinner position minus one, so -1 means the header or "none" row and any other value indexes
     * func directly.
     */
    int choosenIndex = 0;
    /**
     * Same offset as choosenIndex but for the area spinner: -1 is the "choose type" header and 0
     * upward indexes spinnerItems.
     */
    int choosenManagerTypeIndex = 0;
    /**
     * Taken from the spinner position with no offset, because the plans spinner has no header row.
     */
    int choosenPlanIndex = 0;

    /**
     * Pairs an employee number with the nickname shown in the spinners; the number is what the
     * confirm handlers compare against the current responsible employee.
     */
    public static class Funcionario{
        private int _id;
        private String _name;

        public Funcionario(int id, String name){
            this._id = id;
            this._name = name;
        }

        public void setId(int id){ this._id = id; }

        public int getId(){ return _id; }

        public void setName(String name){ this._name = name; }

        public String getName(){ return this._name; }
    }

    /**
     * Generic id/description pair shared by the area list and the training plan list.
     */
    public static class SpinnerItem{
        public int id;
        public String desc;
        public int aditionalConfig;

        public SpinnerItem(int id, String desc){
            this.id = id;
            this.desc = desc;
        }
        /**
         * The two-argument constructor leaves aditionalConfig at 0; only this one sets it.
         */
        public SpinnerItem(int id, int aditionalConfig, String desc){
            this.id = id;
            this.aditionalConfig = aditionalConfig;
            this.desc = desc;
        }
    }

    /**
     * Both employee lists start empty, so the employee dialogs show their "too few employees"
     * toast until getAllEmployees has filled them.
     */
    public ManagerUtilities(Context context, LayoutInflater inflater, Observer observer){
        this.context = context;
        this.inflater = inflater;
        this.observer = observer;

        funcDescs = new ArrayList<>();
        func = new ArrayList<>();

        spinnerTitleMessage = this.context.getString(R.string.ManagerUtilities_1);
    }

    public void setSpinnerTitleMessage(String msg){ spinnerTitleMessage = msg; }

    /**
     * Loads employees for the gym named in preferences and passes no dialog on, so nothing is
     * dismissed when the request ends.
     */
    public void getAllEmployees(final Integer numFuncionario, final Integer type, final String areaDesc, final ProgressDialog progressDialog){
        getAllEmployees(numFuncionario, type, null, areaDesc, null);
    }
    /**
     * Same lookup, but the supplied progress dialog is dismissed once the response or failure
     * arrives.
     */
    public void getAllEmployeesWithDialog(final Integer numFuncionario, final Integer type, final String areaDesc, final ProgressDialog progressDialog){
        getAllEmployees(numFuncionario, type, null, areaDesc, progressDialog);
    }


    /**
     * tipos: 1 - alterar socio em atendimento, 2 e 3 - alterar manager
     */
    public void getAllEmployees(final Integer numFuncionario, final Integer type, final Integer idGym, final String areaDesc, final ProgressDialog progressDialog){
        final SharedPreferences sPref = context.getSharedPreferences("com.ovg_manager",0);

        RequestParams params = new RequestParams();
        params.put("method", "getAllEmployeesOfGym");
        // An explicit gym id takes priority; without one the server is given the current gym name
        // stored in preferences.
        if (idGym != null)
            params.put("fk_idGinasio", idGym);
        else
            params.put("gymName", sPref.getString("ginasioActual", ""));

        // Refreshes the static RestClient token from stored preferences just before the request;
        // when none is stored, the fallback string is used.
        RestClient.currentToken = context.getSharedPreferences("com.ovg_manager",0).getString("accessToken", "accessToken");
        RestClient.get("apiUsers.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str ="";
                try {
                    // A failed decode only logs and leaves str empty, and the JSON parse below
                    // then throws and is caught.
                    str = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {

                    JSONObject obj = new JSONObject(str);
                    // A flag of 0 means no employees. The dialog is dismissed and nothing is
                    // shown, and the previous func and funcDescs contents stay as they were.
                    if (Integer.parseInt(obj.getString("successGetAllEmployeesOfGym")) == 0){
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        return;
                    }

                    // Only a flag of 1 rebuilds the lists and opens a dialog; any other value
                    // falls through to the dismiss at the end.
                    if (Integer.parseInt(obj.getString("successGetAllEmployeesOfGym")) == 1){
                        JSONArray arr = new JSONObject(str).getJSONArray("getAllEmployeesOfGym");

                        //adicionar opcao nenhum
                        funcDescs.clear();
                        // Both lists are cleared together so they keep their one-entry offset; a
                        // second load replaces rather than appends.
                        func.clear();
                        funcDescs.add(context.getString(R.string.nenhum));

                        for (int i=0;i<arr.length();i++){
                            JSONObject o = arr.getJSONObject(i);

                            // The label format matters: the confirm handlers split it on " - " to
                            // recover the number, so an employee with nickname "coach" and number
                            // 17 becomes "coach - 17", and splitting that gives 17 back.
                            Funcionario p = new Funcionario(Integer.parseInt(o.getString("numFuncionario")), o.getString("nickname"));
                            String desc = p.getName() + " - " +p.getId();
                            funcDescs.add(desc);
                            func.add(p);
                        }

                        // Type 1 opens the employee-only picker and types 2 and 3 open the
                        // combined area and employee picker; any other type loads the lists but
                        // opens nothing.
                        if (type == 1)
                            createEmployeesDialog(numFuncionario);
                        else if (type == 2 || type == 3)
                            createAreaAndEmployeesDialog(numFuncionario, areaDesc, type);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after a flag of 1 or a parse error, so the dialog is dismissed on every
                // success path.
                if (progressDialog!=null)
                    progressDialog.dismiss();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network failure the lists are left unchanged and only the progress dialog
                // is closed.
                if (progressDialog!=null)
                    progressDialog.dismiss();
            }

        });
    }

    /**
     * Shows a spinner of funcDescs and reports the chosen employee through onSelectedProf, unless
     * "none" or the employee already given as numFuncionario is picked.
     */
    public void createEmployeesDialog(int numFuncionario){

        // func has no "none" entry, so this check counts real employees: zero or one loaded
        // employee shows a toast instead of a dialog.
        if (func.size() <= 1){
            Toast.makeText(context, R.string.ManagerUtilities_3, Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View convertView = inflater.inflate(R.layout.dialog_spinner, null);

        builder.setTitle(spinnerTitleMessage);

        final Spinner mSpinner = (Spinner) convertView.findViewById(R.id.spinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, funcDescs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one for the leading "none" row: position 3 gives choosenIndex 2, which
                // is func entry 2, and position 0 gives -1.
                choosenIndex = position - 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Compared by label text, so picking the "none" row shows a toast instead of
                // reporting a choice.
                if (!mSpinner.getSelectedItem().toString().equalsIgnoreCase(context.getString(R.string.nenhum))) {

                    SharedPreferences sPref = context.getSharedPreferences("com.ovg_manager",0);

                    //nome e número são separados por "-"
                    String[] choice = mSpinner.getSelectedItem().toString().split(" - ");
                    // Recovers the employee number from the "nickname - number" label; picking the
                    // employee already assigned only shows a toast.
                    int numFunc = Integer.parseInt(choice[1]);
                    if (numFuncionario == numFunc){
                        Toast.makeText(context, R.string.ManagerUtilities_4, Toast.LENGTH_LONG).show();
                    }else{
                        // Relies on the offset kept in choosenIndex so the label and the func
                        // entry refer to the same employee.
                        observer.onSelectedProf(func.get(choosenIndex));
                    }

                    dialog.dismiss();
                } else {
                    Toast.makeText(context, R.string.ManagerUtilities_5, Toast.LENGTH_LONG).show();
                }

            }
        });

        builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(convertView);
        builder.create().show();
    }


    public ArrayList<String> managerTypesDescs;

    /**
     * Shows a single spinner of areas with a leading "choose type" header and reports the chosen
     * SpinnerItem through onSelectedArea.
     */
    public void createAreaDialog(){
        // Rebuilt on every call, so its header stays at index 0 and entry i+1 is spinnerItems
        // entry i.
        managerTypesDescs = new ArrayList<>();
        managerTypesDescs.add(context.getString(R.string.choose_manager_type));
        for (SpinnerItem si: spinnerItems){
            managerTypesDescs.add(si.desc);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View convertView = inflater.inflate(R.layout.dialog_spinner, null);

        builder.setTitle(spinnerTitleMessage);

        final Spinner mSpinner = (Spinner) convertView.findViewById(R.id.spinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, managerTypesDescs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one for the header, so position 2 maps to spinnerItems entry 1.
                choosenManagerTypeIndex = position - 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Picking the header only shows a toast and reports nothing; otherwise the area at
                // the offset index goes to the observer.
                if (!mSpinner.getSelectedItem().toString().equalsIgnoreCase(context.getString(R.string.choose_manager_type))) {
                    observer.onSelectedArea(spinnerItems.get(choosenManagerTypeIndex));
                }
                else {
                    Toast.makeText(context, context.getString(R.string.choose_manager_type), Toast.LENGTH_LONG).show();
                }

            }
        });

        builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reports null, so the observer can tell a dismissed area choice from a
                // real one.
                observer.onSelectedArea(null);
            }
        });

        builder.setView(convertView);
        builder.create().show();
    }

    /**
     * Shows two spinners, employees and areas, preselecting the employee numbered numProf and the
     * area described by areaDesc. Type 2 reports the pair directly, and type 3 asks for
     * confirmation and then saves the change on the server through changeManager.
     */
    public void createAreaAndEmployeesDialog(int numProf, String areaDesc, final Integer type){
        if (func.size() <= 1){
            Toast.makeText(context, context.getString(R.string.ManagerUtilities_3), Toast.LENGTH_LONG).show();
            return;
        }

        managerTypesDescs = new ArrayList<>();
        managerTypesDescs.add(context.getString(R.string.choose_manager_type));

        // Index into spinnerItems of the area whose description equals areaDesc; if several match,
        // the last one wins, and it stays null when areaDesc is null or unmatched.
        Integer selectAreaId = null;
        int x = 0;
        for (SpinnerItem si: spinnerItems){
            managerTypesDescs.add(si.desc);
            if (areaDesc != null && si.desc.equals(areaDesc))
                selectAreaId = x;

            x++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View convertView = inflater.inflate(R.layout.dialog_spinner, null);

        builder.setTitle(spinnerTitleMessage);

        // Index into funcDescs of the employee with number numProf, used to preselect them; it
        // stays null when none match.
        Integer selectedItem = null;
        int index = 0;
        for (String s : funcDescs){
            try{
                // The "none" label has no " - ", so reading choice[1] throws for it and the catch
                // skips that row; every other label yields its number.
                String[] choice = s.split(" - ");
                int numFunc = Integer.parseInt(choice[1]);
                if (numFunc == numProf){
                    selectedItem = index;
                    break;
                }
            }catch(Exception ex){
                //pass
            }
            index++;
        }


        final Spinner mSpinner = (Spinner) convertView.findViewById(R.id.spinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, funcDescs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                choosenIndex = position - 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // setSelection takes the funcDescs index directly, because selectedItem was counted over
        // funcDescs, header included.
        if (selectedItem != null) {
            mSpinner.setSelection(selectedItem);
        }

        final Spinner mSpinner2 = (Spinner) convertView.findViewById(R.id.spinner2);
        mSpinner2.setVisibility(View.VISIBLE);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, managerTypesDescs);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner2.setAdapter(adapter2);
        mSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                choosenManagerTypeIndex = position - 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (selectAreaId != null) {
            // Adds one because the area spinner has the header before the spinnerItems entries: an
            // area at spinnerItems index 2 sits at spinner position 3.
            mSpinner2.setSelection(selectAreaId + 1);
        }

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A real employee choice is checked first; the "none" branch below lets an area be
                // reported with no employee.
                if (!mSpinner.getSelectedItem().toString().equalsIgnoreCase(context.getString(R.string.nenhum))) {

                    //nome e número são separados por "-"
                    String[] choice = mSpinner.getSelectedItem().toString().split(" - ");

                    // A label that does not split into two parts is treated as no employee chosen,
                    // and only the area is reported.
                    if (choice.length < 2){
                        //não escolheu um responsável
                        observer.onSelectedAreaAndProf(spinnerItems.get(choosenManagerTypeIndex), null);
                        dialog.dismiss();
                        return;
                    }

                    int numFunc = Integer.parseInt(choice[1]);

                    // Choosing the employee already assigned returns without telling the observer
                    // or showing a confirmation.
                    if (numProf == numFunc){
                        //não fez alteração
                        return;
                    }
                    //foi escolhido outro manager então verificar se escolheu um tipo de employee
                }
                else {
                    //não escolheu manager..
                    if (choosenManagerTypeIndex != -1){
                        //mas escolheu um tipo de manager..
                        observer.onSelectedAreaAndProf(spinnerItems.get(choosenManagerTypeIndex), null);
                        dialog.dismiss();
                        return;
                    }
                }

                // Reached when an employee is chosen, or when "none" is chosen with no area; in
                // both cases the area spinner must be off its header, or a toast is shown and
                // nothing is reported.
                if (mSpinner2.getSelectedItem().toString().equalsIgnoreCase(context.getString(R.string.choose_manager_type))) {
                    Toast.makeText(context, context.getString(R.string.choose_manager_type), Toast.LENGTH_LONG).show();
                    return;
                }


                // Type 2 reports the pair at once; any other type goes through the confirmation
                // below.
                if (type == 2) {
                    observer.onSelectedAreaAndProf(spinnerItems.get(choosenManagerTypeIndex), func.get(choosenIndex));
                } else {
                    // The choice is copied into selectedArea and selectedProf because
                    // changeManager reads them after the confirmation dialog returns.
                    final SpinnerItem si = spinnerItems.get(choosenManagerTypeIndex);
                    final Funcionario f = func.get(choosenIndex);

                    if (si == null || f == null) {
                        return;
                    }

                    selectedArea = si;
                    selectedProf = f;

                    // The prompt mixes string resources with the area description, the client name
                    // stored by showClientMenu and the chosen employee's nickname.
                    String message = context.getString(R.string.CustomListViewUsersAdapter_9) + selectedArea.desc + context.getString(R.string.CustomListViewUsersAdapter_10) + nome + context.getString(R.string.CustomListViewUsersAdapter_11)+ selectedProf.getName() + context.getString(R.string.CustomListViewUsersAdapter_12);
                    showAlertDialogConfirm(context.getString(R.string.warning), message);
                }

            }
        });

        builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(convertView);
        builder.create().show();
    }

    /**
     * Variant with no view, so dialogs use the stored context and no view is re-enabled
     * afterwards.
     */
    public void startTrainningPlan(final int numSocio, final String action){
        startTrainningPlan(numSocio, action, null);
    }

    /**
     * Non-cancelable yes/no prompt; only "yes" starts the server update in changeManager.
     */
    private void showAlertDialogConfirm(String title, String message){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changeManager();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.create().show();
    }

    /**
     * Written by the type 3 confirm handler and read by changeManager and its response handler;
     * they hold the pending reassignment between the two dialogs.
     */
    private SpinnerItem selectedArea;
    private Funcionario selectedProf;

    private ProgressBuilder progressDialogChangeManager;

    /**
     * Posts the pending area and employee reassignment for the client in numSocio. On success it
     * updates the local maps, redraws the manager list and notifies the observer.
     */
    private void changeManager(){
        progressDialogChangeManager = new ProgressBuilder(context, context.getString(R.string.VirtualGymTaskEditorActivity_9));
        progressDialogChangeManager.showProgressDialog();

        JSONObject allData = new JSONObject();
        try {
            allData.put("fk_idAreaResponsavel", selectedArea.id);
            // The assigning employee is the logged-in one from preferences, sent as the stored
            // string; an empty string is sent when none is stored.
            allData.put("numFuncionarioAtribuidor", context.getSharedPreferences("com.ovg_manager", 0).getString("numFuncionario", ""));
            allData.put("numFuncionarioResponsavel", selectedProf.getId());

            JSONArray arr = new JSONArray();
            // The server takes an array of clients, but only the one client in numSocio is ever
            // placed in it here.
            arr.put(numSocio);

            allData.put("socios", arr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON body is sent UTF-8 encoded; the method name travels in the path's query string
        // rather than in the body.
        StringEntity entity = new StringEntity(allData.toString(), "UTF-8");
        RestClient.currentToken = context.getSharedPreferences("com.ovg_manager", 0).getString("accessToken", "accessToken");
        RestClient.postJson(context, Constants.BASE_URL, "apiUsers.php?method=updateClientsResponsables", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str ="";
                try {
                    str = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try{
                    JSONObject obj = new JSONObject(str);
                    // The success flag arrives as a string and is parsed; a missing key or a
                    // non-numeric value goes to the catch below, which shows the generic error.
                    int successUpdate = Integer.parseInt(obj.getString("successUpdateClientsResponsables"));
                    String tit = context.getString(R.string.CustomListViewUsersAdapter_14);
                    String msg = "";

                    // Server-supplied title and message override the defaults, and are shown only
                    // when the update was refused.
                    if (obj.has("title"))
                        tit = obj.getString("title");

                    if (obj.has("message"))
                        msg = obj.getString("message");

                    if (successUpdate == 1){
                        // Only entries whose area description equals the chosen area are changed.
                        // Putting an existing key into a HashMap replaces its value without a
                        // structural change, so the key iterator stays valid.
                        Iterator<String> it = managers.keySet().iterator();
                        while(it.hasNext()){
                            String key = it.next();
                            if (key.equals(selectedArea.desc)){
                                managerNums.put(key, selectedProf.getId());
                                managers.put(key, selectedProf.getName());
                            }
                        }

                        //resort é feito dentro do método fillManagersDialog
                        fillManagersDialog();
                        // The observer is told after the redraw, and only when the server reported
                        // success.
                        observer.onSelectedAreaAndProf(selectedArea, selectedProf);

                    }else{
                        // A refused update leaves the local maps and the manager list as they
                        // were.
                        showAlertDialogMessage(tit, msg);

                    }

                }catch(Exception ex){
                    ex.printStackTrace();
                    // Also covers exceptions from the redraw in fillManagersDialog, which shows
                    // the same generic error.
                    showAlertDialogMessage(context.getString(R.string.CustomListViewUsersAdapter_14), context.getString(R.string.CustomListViewUsersAdapter_16));
                }

                // Runs after both the success branch and the catch, so the progress dialog always
                // closes once a response arrives.
                progressDialogChangeManager.dismissProgressDialog();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showAlertDialogMessage(context.getString(R.string.CustomListViewUsersAdapter_14) , context.getString(R.string.CustomListViewUsersAdapter_16));
                progressDialogChangeManager.dismissProgressDialog();
            }
        });


    }

    /**
     * Non-cancelable message with a single OK button, used for server refusals and request
     * failures.
     */
    private void showAlertDialogMessage(String title, String message){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.create().show();
    }

    /**
     * Looks up the training plans the logged-in employee may open for the client. One plan is
     * picked automatically, and several go to createPlansDialog. The view v, when given, supplies
     * the dialog context and is re-enabled on every path that ends here.
     */
    public void startTrainningPlan(final int numSocio, final String action, final View v){
        // Dialogs use the tapped view's context when one is given; the stored context is used
        // otherwise.
        final Context dialogContext = v != null ? v.getContext() : context;

        // Without a connection, a warning is shown and no request is made.
        if (!LayoutUtilities.isInternetAvailable(context)) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(dialogContext);
            builder.setTitle(dialogContext.getString(R.string.warning))
                    .setMessage(dialogContext.getString(R.string.error_server))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            if (v != null)
                v.setEnabled(true);

            return;
        }


        RequestParams params = new RequestParams();
        // The client number goes as an int and the employee number as the string stored in
        // preferences.
        params.put("numSocio", numSocio);
        params.put("numFuncionario", context.getSharedPreferences("com.ovg_manager", 0).getString("numFuncionario", ""));

        RestClient.currentToken = context.getSharedPreferences("com.ovg_manager", 0).getString("accessToken", "accessToken");
        RestClient.get("api.php?method=getAllTrainingPlanThatProfCanOpen", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = "";
                try {
                    str = new String(responseBody, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject response = new JSONObject(str);

                    // getInt accepts either a number or a numeric string for the flag; any value
                    // other than 1 leaves the plan list untouched and shows nothing.
                    Integer successGetAllTrainingPlanThatProfCanOpen = response.getInt("successGetAllTrainingPlanThatProfCanOpen");

                    if (successGetAllTrainingPlanThatProfCanOpen == 1) {
                        // A new list replaces the static one, so plans from an earlier client
                        // never mix with this one.
                        spinnerItemsPlans = new ArrayList<>();

                        JSONArray jsonRes = response.getJSONArray("getAllTrainingPlanThatProfCanOpen");
                        for (int i = 0; i < jsonRes.length(); i++) {
                            JSONObject o = jsonRes.getJSONObject(i);
                            SpinnerItem obj = new SpinnerItem(o.getInt("id_planoTreino"), o.getString("descricao"));
                            spinnerItemsPlans.add(obj);
                        }

                        // Exactly one plan skips the dialog: the observer is told and, for the
                        // "openTrainPlan" action, the exercise list opens at once. Zero or several
                        // plans go to createPlansDialog, which shows a toast for zero.
                        if (jsonRes.length() == 1) {
                            SpinnerItem obj = spinnerItemsPlans.get(0);
                            observer.genericOperation(obj, 1);

                            // Plan and client numbers are passed as strings in the extras.
                            if (action.equals("openTrainPlan")) {
                                Intent intentListUsers = new Intent(context.getApplicationContext(), VirtualGymListExercisesActivity.class);

                                intentListUsers.putExtra("numSocio", String.valueOf(numSocio));
                                intentListUsers.putExtra("id_planoTreino", String.valueOf(obj.id));
                                context.startActivity(intentListUsers);
                            }

                        } else {
                            //temos mais de um plano de treino
                            createPlansDialog(numSocio, action);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after the success branch and after a JSON error alike, so the view is
                // re-enabled either way.
                if (v != null)
                    v.setEnabled(true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // A failure with a body shows the server's "errorMessage", falling back to
                // "message" and then to an empty text; a failure with no body shows nothing.
                if (responseBody != null){
                    try {
                        String str = "";
                        str = new String(responseBody, "UTF-8");

                        JSONObject response = new JSONObject(str);

                        String errorMsg = response.optString("errorMessage", response.optString("message", ""));

                        new android.app.AlertDialog.Builder(dialogContext)
                                .setTitle(dialogContext.getString(R.string.warning))
                                .setMessage(errorMsg)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (v != null)
                    v.setEnabled(true);
            }
        });

    }


    /**
     * Lets the user pick one of spinnerItemsPlans; the confirm button reports it through
     * genericOperation and, for "openTrainPlan", opens that plan's exercise list.
     */
    public void createPlansDialog(final int numSocio, final String action){
        // An empty plan list shows a toast instead of an empty dialog.
        if (spinnerItemsPlans.size()<1){
            Toast.makeText(context, R.string.ManagerUtilities_6, Toast.LENGTH_LONG).show();
            return;
        }

        ArrayList<String> plans = new ArrayList<>();
        for(SpinnerItem si: spinnerItemsPlans){
            plans.add(si.desc);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View convertView = inflater.inflate(R.layout.dialog_spinner, null);

        builder.setTitle(R.string.ManagerUtilities_7);



        final Spinner mSpinner = (Spinner) convertView.findViewById(R.id.spinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, plans);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // No header row here, so the spinner position indexes spinnerItemsPlans directly:
                // position 1 is the second plan.
                choosenPlanIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        builder.setPositiveButton(R.string.ManagerUtilities_8, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Mirrors the single-plan path of startTrainningPlan, so the observer sees the
                // same call whether the plan was picked automatically or by hand.
                SpinnerItem obj = spinnerItemsPlans.get(choosenPlanIndex);
                observer.genericOperation(obj, 1);

                if (action.equals("openTrainPlan")) {
                    Intent intentListUsers = new Intent(context.getApplicationContext(), VirtualGymListExercisesActivity.class);

                    intentListUsers.putExtra("numSocio", String.valueOf(numSocio));
                    intentListUsers.putExtra("id_planoTreino", String.valueOf(obj.id));
                    context.startActivity(intentListUsers);
                }

            }
        });

        builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(convertView);
        builder.create().show();
    }

    /**
     * Client state shared by the manager list: set through fillManagersDialog, with nome also set
     * by showClientMenu, and read again by the redraw after changeManager.
     */
    Integer numSocio;
    String nome;
    /**
     * Both maps are keyed by area description: managers holds the responsible employee's nickname
     * and managerNums that employee's number.
     */
    HashMap<String, String> managers;
    HashMap<String, Integer> managerNums;

    /**
     * Redraws with the stored client state, as changeManager does after a successful update.
     */
    public void fillManagersDialog() {
        fillManagersDialog(null, null, null, null);
    }

    /**
     * Set when the change-manager icon is tapped and cleared when it is closed; fillManagersDialog
     * looks up its manager layout here.
     */
    Dialog managerDialog;
    /**
     * Non-null arguments replace the stored fields and null ones keep the previous values. The
     * rows are then rebuilt with one entry per area that has both a name and a number.
     */
    public void fillManagersDialog(Integer numSocio, String nome, HashMap<String, String> managers, HashMap<String, Integer> managerNums){
        if (numSocio != null)
            this.numSocio = numSocio;

        if (nome != null)
            this.nome = nome;

        if (managers != null)
            this.managers = managers;

        if (managerNums != null)
            this.managerNums = managerNums;

        // Without a client number or both maps nothing is drawn. managerDialog itself is not
        // checked, so it must already exist.
        if (this.numSocio == null || this.managers == null || this.managerNums == null)
            return;

        // Existing rows are removed first, so a redraw after an update replaces the list instead
        // of appending to it.
        LinearLayout linearLayoutAllManagers = (LinearLayout)managerDialog.findViewById(R.id.linearLayoutAllManagers);

        linearLayoutAllManagers.removeAllViews();

        LayoutInflater i = LayoutInflater.from(context);

        ArrayList<String> allM = new ArrayList<>();


        // The shared manager order is used only when it has as many entries as managers; otherwise
        // the map's own key order is used.
        if (CustomListViewUsersAdapter.managerOrder != null && CustomListViewUsersAdapter.managerOrder.size() == this.managers.size())
            allM.addAll(CustomListViewUsersAdapter.managerOrder);
        else
            allM.addAll(this.managers.keySet());

        int x = 0;
        for (final String key : allM){
            // Keys from the shared order that are missing from either map produce no row.
            if (!this.managers.containsKey(key) || !this.managerNums.containsKey(key))
                continue;

            final String manager = this.managers.get(key);
            final Integer managerNum = this.managerNums.get(key);
            final View ll = i.inflate(R.layout.show_all_managers_row, null);
            RelativeLayout relativeLayoutManager = (RelativeLayout)ll.findViewById(R.id.RelativeLayoutMain);
            TextView tvManager = (TextView)ll.findViewById(R.id.textView);

            // Names longer than one character become capitalized and lower-cased, so "JOAO"
            // becomes "Joao"; a one-character name is shown as given.
            String managerName = manager;
            if (managerName.length() > 1){
                managerName = managerName.substring(0, 1).toUpperCase() + managerName.substring(1).toLowerCase();
            }

            tvManager.setText(managerName);

            TextView tvManagerType = (TextView)ll.findViewById(R.id.textViewType);
            tvManagerType.setText(key);

            linearLayoutAllManagers.addView(ll);

            ImageView imageViewEdit = (ImageView)ll.findViewById(R.id.imageViewEdit);
            // Rows can be edited only when the list activity's static flag allows it; otherwise
            // the pencil icon is hidden and the row takes no clicks.
            if (VirtualGymListUsersActivity.canUpdateManagers){
                imageViewEdit.setVisibility(View.VISIBLE);

                relativeLayoutManager.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ProgressDialog pd = new ProgressDialog(context);
                        pd.setMessage(context.getString(R.string.VirtualGymCompareImages_1));
                        pd.setCancelable(false);
                        pd.show();

                        setSpinnerTitleMessage(context.getString(R.string.CustomListViewUsersAdapter_8));
                        // Type 3 with this row's area description preselects the area and leads to
                        // the confirmation and changeManager. Passing 0 as the current employee
                        // preselects no employee unless one is numbered 0.
                        getAllEmployeesWithDialog(0, 3, key, pd);


                    }
                });
            }else {
                imageViewEdit.setVisibility(View.GONE);
            }

            ImageView imageViewManager = (ImageView)ll.findViewById(R.id.imageView);

            // The photo address is built from the manager's employee number; the placeholder stays
            // when no image loads.
            final String urlManager = "https://cdn.example/images/club/users/employees/" + managerNum + ".jpg";

            try{
                Picasso.get()
                        .load(urlManager)
                        .placeholder(R.drawable.client_manager_padded)
                        .into(imageViewManager);

                imageViewManager.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Zooming needs an Activity, so with any other context the photo tap does
                        // nothing.
                        if (context instanceof Activity)
                            LayoutUtilities.zoomPic((Activity)context, urlManager);
                    }
                });
            }catch(Exception ex){
                //pass
            }

            View separator = ll.findViewById(R.id.viewSeparator);
            // Hides the separator for the row at the last position counted over the map size, so
            // the bottom row has no divider below it.
            separator.setVisibility(x == this.managers.keySet().size() -1 ? View.GONE : View.VISIBLE);
            x++;

        }




    }

    Dialog customDialog;
    /**
     * Shows a full-screen menu for one client. A row of icons opens notifications, tasks,
     * managers, history, profiles, the registration code and general info; a list of text options
     * below opens training plans, evaluations and extra questionnaires. Icons that do not fit the
     * screen width move into an "other operations" dialog.
     */
    public void showClientMenu(final int numSocio, final String nome, String tipoSocio, final Integer idStatusClientes, String status, String cor, final String codRegisto, final String email, final String numeroTelemovel, String hasApp, final HashMap<String, String> managers, final HashMap<String, Integer> managerNums){

        // Stored so the reassignment prompt and addTask can use the client name later.
        this.nome = nome;
        SharedPreferences prefs = context.getSharedPreferences("com.ovg_manager",0);
        String arrayModulos = prefs.getString("arrayModulos", null);

        // The modules pref is a JSON array of strings; module "5" decides whether the task option
        // is listed.
        String[] values = new Gson().fromJson(arrayModulos, String[].class);

        boolean hasModuloPT = false;
        for(String s : values){
            if (s.equals("5")){
                hasModuloPT = true;
            }
        }

        CharSequence[] sequences = null;
        if (VirtualGymListUsersActivity.extraOptions == null)
            VirtualGymListUsersActivity.extraOptions = new ArrayList<>();

        // With the module there are four fixed options, then the extra questionnaire names, then
        // cancel: two extras give seven entries, extras at 4 and 5 and cancel at 6.
        if (hasModuloPT){
            sequences = new CharSequence[5 + VirtualGymListUsersActivity.extraOptions.size()];

            sequences[0] = context.getString(R.string.ManagerUtilities_13);
            sequences[1] = context.getString(R.string.ManagerUtilities_14);
            sequences[2] = context.getString(R.string.ManagerUtilities_9);
            sequences[3] = context.getString(R.string.ManagerUtilities_10);

            int x = 4;
            for (String nameInquiry : VirtualGymListUsersActivity.extraOptions){
                sequences[x++] = nameInquiry;
            }

            // Cancel always takes the last slot, which the extras loop never reaches because the
            // array was sized one larger than the fixed options plus extras.
            sequences[sequences.length - 1] = context.getString(R.string.cancel_label);
        }else{
            sequences = new CharSequence[4 + VirtualGymListUsersActivity.extraOptions.size()];

            sequences[0] = context.getString(R.string.ManagerUtilities_14);
            sequences[1] = context.getString(R.string.ManagerUtilities_9);
            sequences[2] = context.getString(R.string.ManagerUtilities_10);

            int x = 3;
            for (String nameInquiry : VirtualGymListUsersActivity.extraOptions){
                sequences[x++] = nameInquiry;
            }

            sequences[sequences.length - 1] = context.getString(R.string.cancel_label);

        }

        // The app_widget_options and finalOptions names both point to this same array; it is
        // copied only so the listeners below can read it as a final variable.
        final CharSequence[] app_widget_options = sequences;


        // A fresh dialog is built on every call, so listeners never carry over between clients.
        final Dialog dialog = new Dialog(context, R.style.full_screen_dialog_2);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.manage_client_dialog);

        ImageView imageViewCliente = (ImageView)dialog.findViewById(R.id.imageViewClient);

        final String url = "https://cdn.example/images/Tests/users/" + numSocio + ".jpg";
        try{
            Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.icon_notification_manager_237_padded)
                    .into(imageViewCliente);
        }catch(Exception ex){
            //pass
        }



        // Counts how many 56dp icon slots fit in the screen width less 40dp of margin: a 1080px
        // screen at density 3 gives (1080-120)/168 = 5.
        int maxOptionsSupport = (LayoutUtilities.getScreenWidth(context) - LayoutUtilities.dp2px(context, 40)) / LayoutUtilities.dp2px(context, 56);
        if (LayoutUtilities.getScreenWidth(context) <= 0)
            maxOptionsSupport = 5;



        final ArrayList<String> buttonsString = new ArrayList<>();
        final ArrayList<Integer> buttonsBackGround = new ArrayList<>();
        final ArrayList<String> buttonsTextColor = new ArrayList<>();
        final ArrayList<View.OnClickListener> buttonsListner = new ArrayList<>();

        final ArrayList<String> titlesToImages = new ArrayList<>();
        final ArrayList<Integer> imagesDraw = new ArrayList<>();

        titlesToImages.add(context.getString(R.string.choose_notification_type));
        imagesDraw.add(R.id.imageViewSendNotification);

        titlesToImages.add(context.getString(R.string.tasks_adapter_3));
        imagesDraw.add(R.id.imageViewObservacoes);

        titlesToImages.add(context.getString(R.string.profissionais_responsaveis));
        imagesDraw.add(R.id.imageViewChangeManager);

        titlesToImages.add(context.getString(R.string.historico));
        imagesDraw.add(R.id.imageViewClientHistory);

        titlesToImages.add(context.getString(R.string.perfis));
        imagesDraw.add(R.id.imageViewPerfis);

        titlesToImages.add(context.getString(R.string.codReg));
        imagesDraw.add(R.id.imageViewCopyRegCode);

        titlesToImages.add(context.getString(R.string.InfGeral));
        imagesDraw.add(R.id.imageViewInfGeral);



        // Created once per instance and kept across calls.
        if (customDialog == null)
            customDialog = LayoutUtilities.getCustomDialog(context);

        ImageView imageViewMultipleOptions = (ImageView)dialog.findViewById(R.id.imageViewMultipleOptions);

        // Seven or more slots fit all seven icons, so the overflow icon is hidden and no overflow
        // buttons are built.
        if (maxOptionsSupport >= 7) {
            imageViewMultipleOptions.setVisibility(View.GONE);
        }else {
            imageViewMultipleOptions.setVisibility(View.VISIBLE);

            // One slot is kept for the overflow icon, so indices 0 to max-2 stay visible: with 5
            // slots, icons 0 to 3 show and icons 4, 5 and 6 (profiles, registration code, general
            // info) move into the overflow dialog.
            for (int x = 0; x < titlesToImages.size(); x++) {
                final String title = titlesToImages.get(x);

                final ImageView imageView = (ImageView) dialog.findViewById(imagesDraw.get(x));

                // options that do not fit go to the "other operations" dialog
                if (x > maxOptionsSupport - 2) {

                    imageView.setVisibility(View.GONE);

                    buttonsString.add(title);
                    buttonsBackGround.add(R.drawable.dialog_button_white_background);
                    buttonsTextColor.add("#121212");

                    // Each overflow button clicks the hidden icon, so it runs whatever listener
                    // that icon has when tapped, including those attached further down.
                    buttonsListner.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageView.performClick();
                        }
                    });
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }

            }
        }

        // The overflow dialog is built from the lists filled above; errors while showing it are
        // swallowed.
        imageViewMultipleOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LayoutUtilities.showMessageDialog(LayoutInflater.from(context), context.getString(R.string.outras_operacoes), "", "#b4b4b4", buttonsString, buttonsBackGround, buttonsTextColor, buttonsListner, null, true);
                } catch (Exception ex) {
                    //pass
                }
            }
        });



        ImageView imageViewSendNotification = (ImageView)dialog.findViewById(R.id.imageViewSendNotification);
        imageViewSendNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationsUtilites.chooseNotificationToSend(context, email, numeroTelemovel, hasApp, numSocio);
            }
        });

        ImageView imageViewObservacoes = (ImageView)dialog.findViewById(R.id.imageViewObservacoes);
        imageViewObservacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, VirtualGymClienteInfo.class);
                // NEW_TASK is added here and for the history page, while the profile and
                // general-info intents start without it.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("numSocio", String.valueOf(numSocio));
                i.putExtra("tab", 1);
                context.startActivity(i);
            }
        });

        ImageView imageViewChangeManager = (ImageView)dialog.findViewById(R.id.imageViewChangeManager);
        imageViewChangeManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created here before the fill call below, because
                // fillManagersDialog looks up its layout through this field.
                managerDialog = new Dialog(context, R.style.full_screen_dialog_2);
                managerDialog.setCancelable(true);
                managerDialog.setContentView(R.layout.show_all_managers);

                CardView cardView = (CardView)managerDialog.findViewById(R.id.cardView);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cardView.setElevation(0);
                }


                ImageView imageViewClient = (ImageView)managerDialog.findViewById(R.id.imageViewClient);

                if (!url.equals("")){
                    try{
                        Picasso.get()
                                .load(url)
                                .placeholder(R.drawable.icon_notification_manager_237_padded)
                                .into(imageViewClient);
                    }catch(Exception ex){
                        //pass
                    }
                }

                TextView textViewNome = (TextView)managerDialog.findViewById(R.id.textViewNome);
                textViewNome.setText(nome);

                TextView textViewType = (TextView)managerDialog.findViewById(R.id.textViewNumber);
                // The type line reads as the client type, then " nº: " and the client number.
                textViewType.setText(tipoSocio + " nº: " + numSocio);

                TextView textViewStatus = (TextView)managerDialog.findViewById(R.id.textViewStatus);
                String statusName = status;
                if (status != null && status.length() > 1){
                    statusName = status.substring(0, 1).toUpperCase() + status.substring(1).toLowerCase();
                }
                textViewStatus.setText(statusName);

                // Expects a colour such as "rgb(12,34,56)": stripping the wrapper and splitting on
                // commas gives 12, 34 and 56; any parse error leaves the default text colour.
                if (cor != null){
                    try{
                        String[] corStr = cor.replace("rgb(", "").replace(")", "").split(",");
                        textViewStatus.setTextColor(Color.rgb(Integer.parseInt(corStr[0]), Integer.parseInt(corStr[1]), Integer.parseInt(corStr[2])));
                    }catch(Exception ex){

                    }
                }

                ImageView imageViewClientStatus = (ImageView)managerDialog.findViewById(R.id.imageViewClientStatus);
                int cliente = R.drawable.cliente_ativo;
                // Status ids 2 to 5 pick the pending, suspended, sleeper and inactive icons; any
                // other id keeps the active icon.
                if (idStatusClientes.equals(2)) {
                    cliente = R.drawable.cliente_pendente;
                } else if (idStatusClientes.equals(3)) {
                    cliente = R.drawable.cliente_suspenso;
                } else if (idStatusClientes.equals(4)) {
                    cliente = R.drawable.cliente_sleeper;
                } else if (idStatusClientes.equals(5)) {
                    cliente = R.drawable.cliente_inativo;
                }

                imageViewClientStatus.setImageResource(cliente);



                //show all managers
                fillManagersDialog(numSocio, nome, managers, managerNums);



                TextView tvClose = (TextView)managerDialog.findViewById(R.id.textViewClose);
                tvClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed and the field cleared, so a later redraw needs the
                        // change-manager icon to build it again.
                        if (managerDialog != null)
                            managerDialog.dismiss();

                        managerDialog = null;
                    }
                });

                // The list is filled before showing, so the dialog appears with its rows already
                // built.
                managerDialog.show();

            }
        });

        ImageView imageViewClientHistory = (ImageView)dialog.findViewById(R.id.imageViewClientHistory);
        imageViewClientHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, GenericWebView.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Opens this client's timeline page inside GenericWebView, with the client number
                // in the query.
                i.putExtra("directUrl", "https://club.example/userUtilities/clientTimeline/clientTimeline.php?fk_numSocio=" + numSocio + "&types=1&fk_numFuncionarioAtribuidor=1");
                i.putExtra("customBarName", R.string.historico);
                context.startActivity(i);
            }
        });

        ImageView imageViewPerfis = (ImageView)dialog.findViewById(R.id.imageViewPerfis);
        imageViewPerfis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VirtualGymClienteInfo.class);
                intent.putExtra("numSocio", String.valueOf(numSocio));
                intent.putExtra("tab", 2);

                context.startActivity(intent);
            }
        });

        // Declared final so its own listener can check whether it was reached from the icon row or
        // from the overflow dialog.
        final ImageView imageViewCopyRegCode = (ImageView)dialog.findViewById(R.id.imageViewCopyRegCode);
        imageViewCopyRegCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    ArrayList<String> codeButtonsString = new ArrayList<>();
                    ArrayList<Integer> codeButtonsBackGround = new ArrayList<>();
                    ArrayList<String> codeButtonsTextColor = new ArrayList<>();
                    ArrayList<View.OnClickListener> codeButtonsListner = new ArrayList<>();

                    codeButtonsString.add(context.getString(R.string.copiar_codigo));
                    codeButtonsBackGround.add(R.drawable.dialog_button_white_background);
                    codeButtonsTextColor.add("#121212");
                    codeButtonsListner.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies only a non-empty code; an empty or null code still restyles
                            // the button but puts nothing on the clipboard.
                            if (codRegisto != null && !codRegisto.isEmpty()) {
                                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("", codRegisto);
                                clipboard.setPrimaryClip(clip);
                            }

                            try{

                                // Assumes the tapped button is a LinearLayout whose children are
                                // all TextViews; it turns grey and each child shows the "copied"
                                // text in white, and any mismatch is ignored.
                                LinearLayout linearLayoutButton = (LinearLayout)v;

                                linearLayoutButton.setBackground(context.getResources().getDrawable(R.drawable.circle_dark_grey));

                                for (int x=0;x<linearLayoutButton.getChildCount();x++){
                                    TextView tv = (TextView)linearLayoutButton.getChildAt(x);
                                    tv.setText(R.string.copiado);
                                    tv.setTextColor(Color.WHITE);
                                }
                            }catch (Exception ex){

                            }
                        }
                    });

                    LayoutInflater inflater = LayoutInflater.from(context);
                    View.OnClickListener l = null;
                    // When the icon is hidden, the code dialog was opened from the overflow
                    // dialog, so it gets an extra listener that reopens the overflow dialog.
                    if (imageViewCopyRegCode.getVisibility() != View.VISIBLE){
                        l = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LayoutUtilities.showMessageDialog(LayoutInflater.from(context), context.getString(R.string.outras_operacoes), "", "#b4b4b4", buttonsString, buttonsBackGround, buttonsTextColor, buttonsListner, null, true);
                            }
                        };
                    }

                    // Shows the registration code as the message, with the single copy button
                    // built above.
                    LayoutUtilities.showMessageDialog(inflater, context.getString(R.string.copy_cod_reg), codRegisto, "#b4b4b4", codeButtonsString, codeButtonsBackGround, codeButtonsTextColor, codeButtonsListner, null, true, l);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        ImageView imageViewInfGeral = (ImageView)dialog.findViewById(R.id.imageViewInfGeral);
        imageViewInfGeral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VirtualGymClienteInfo.class);
                intent.putExtra("numSocio", String.valueOf(numSocio));
                intent.putExtra("tab", 0);
                context.startActivity(intent);
            }
        });




        // Same status-to-icon mapping as the manager dialog, applied to this menu's header.
        ImageView imageViewClientStatus = (ImageView)dialog.findViewById(R.id.imageViewClientStatus);
        int cliente = R.drawable.cliente_ativo;
        if (idStatusClientes.equals(2)) {
            cliente = R.drawable.cliente_pendente;
        } else if (idStatusClientes.equals(3)) {
            cliente = R.drawable.cliente_suspenso;
        } else if (idStatusClientes.equals(4)) {
            cliente = R.drawable.cliente_sleeper;
        } else if (idStatusClientes.equals(5)) {
            cliente = R.drawable.cliente_inativo;
        }

        imageViewClientStatus.setImageResource(cliente);

        CardView cardView = (CardView)dialog.findViewById(R.id.cardView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardView.setElevation(0);
        }

        TextView textViewNome = (TextView)dialog.findViewById(R.id.textViewNome);
        textViewNome.setText(nome);
        // Missing name, type or status hide their views with INVISIBLE, so the header layout keeps
        // its spacing.
        textViewNome.setVisibility(nome==null?View.INVISIBLE:View.VISIBLE);

        TextView textViewType = (TextView)dialog.findViewById(R.id.textViewNumber);
        textViewType.setText(tipoSocio + " nº: " + numSocio);
        textViewType.setVisibility(tipoSocio==null?View.INVISIBLE:View.VISIBLE);

        TextView textViewStatus = (TextView)dialog.findViewById(R.id.textViewStatus);
        if (status != null){
            String statusName = status;
            if (status.length() > 1){
                statusName = status.substring(0, 1).toUpperCase() + status.substring(1).toLowerCase();
            }
            textViewStatus.setText(statusName);
        }
        textViewStatus.setVisibility(status==null?View.INVISIBLE:View.VISIBLE);

        // Same "rgb(r,g,b)" parsing as the manager dialog; a parse error leaves the status in its
        // default colour.
        if (cor != null){
            try{
                String[] corStr = cor.replace("rgb(", "").replace(")", "").split(",");
                textViewStatus.setTextColor(Color.rgb(Integer.parseInt(corStr[0]), Integer.parseInt(corStr[1]), Integer.parseInt(corStr[2])));
            }catch(Exception ex){

            }
        }

        LinearLayout linearLayoutOptions = (LinearLayout)dialog.findViewById(R.id.linearLayoutOptions);
        linearLayoutOptions.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        final CharSequence[] finalOptions = app_widget_options;
        // Builds one row per option; the listener attached to each row is chosen by matching the
        // option text against the string resources.
        for (int x=0;x<finalOptions.length;x++){

            if (finalOptions[x] == context.getString(R.string.cancel_label))
                continue;

            View viewLayout = layoutInflater.inflate(R.layout.manage_client_dialog_row, null);

            TextView tv = (TextView)viewLayout.findViewById(R.id.textView);
            tv.setText(finalOptions[x]);

            ImageView imageView = (ImageView)viewLayout.findViewById(R.id.imageView);
            imageView.setImageResource(R.drawable.historico_branco);
            // The task option opens the task editor at once if task types are already cached;
            // otherwise it loads them first and opens the editor when the load succeeds.
            if (finalOptions[x].equals(context.getString(R.string.ManagerUtilities_13))){
                imageView.setImageResource(R.drawable.attach_white);

                final SharedPreferences sPref = prefs;

                viewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (VirtualGymTaskEditorActivity.todosTiposTarefas != null && VirtualGymTaskEditorActivity.todosTiposTarefas.size() > 0){
                            addTask(numSocio);
                        }else{
                            getAllMobileFilters(sPref, true, numSocio);
                        }


                    }
                });
            }else if (finalOptions[x].equals(context.getString(R.string.ManagerUtilities_9))) {
                viewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentTrainingPlanHistory = new Intent(context.getApplicationContext(), VirtualGymTrainingPlanHistoryActivity.class);
                        intentTrainingPlanHistory.putExtra("numSocio", String.valueOf(numSocio));

                        context.startActivity(intentTrainingPlanHistory);
                    }
                });
            }else if (finalOptions[x].equals(context.getString(R.string.ManagerUtilities_14))) {
                imageView.setImageResource(R.drawable.play_white);

                viewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row itself is passed, so its context is used for dialogs and it is
                        // re-enabled when the plan lookup ends.
                        startTrainningPlan(numSocio, "openTrainPlan", v);
                    }
                });
            }else if (finalOptions[x].equals(context.getString(R.string.ManagerUtilities_10))){
                viewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentPhysicalEvaluationPlan = new Intent(context.getApplicationContext(), VirtualGymPhysicalEvaluationActivity.class);
                        intentPhysicalEvaluationPlan.putExtra("numSocio", String.valueOf(numSocio));

                        context.startActivity(intentPhysicalEvaluationPlan);
                    }
                });
            }else if (finalOptions[x].equals(context.getString(R.string.cancel_label))){
                imageView.setVisibility(View.GONE);
                viewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }else if (VirtualGymListUsersActivity.extraOptionsMap.containsKey(finalOptions[x])){
                // Extra questionnaire rows look up both the type id and the title by their option
                // text in the list activity's static maps.
                final int finalA = x;
                viewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context.getApplicationContext(), VirtualGymInquiryHistoryActivity.class);
                        intent.putExtra("numSocio", String.valueOf(numSocio));
                        intent.putExtra("idTipoQuestionario", VirtualGymListUsersActivity.extraOptionsMap.get(finalOptions[finalA]));
                        intent.putExtra("title", VirtualGymListUsersActivity.extraOptionsMapTitle.get(finalOptions[finalA]));

                        context.startActivity(intent);
                    }
                });
            }



            // Every row except the first gets 30dp of top padding, spacing the rows apart.
            viewLayout.setPadding(0 ,x == 0 ? 0:LayoutUtilities.dp2px(context, 30),0,0);

            linearLayoutOptions.addView(viewLayout);

        }

        TextView tvClose = (TextView)dialog.findViewById(R.id.textViewClose);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Opens the task editor in create mode, stamped with the current time as "yyyy-MM-dd HH:mm".
     */
    public void addTask(Integer numSocio){

        // Create a new Intent for the activity
        Intent addTaskIntent = new Intent(context, VirtualGymTaskEditorActivity.class);

        addTaskIntent.putExtra("edit", false);
        addTaskIntent.putExtra("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        // Client number and name are added only when known, so the editor can be opened without a
        // client.
        if (numSocio != null)
            addTaskIntent.putExtra("numSocio", numSocio);
        if (nome != null)
            addTaskIntent.putExtra("nome", nome);

        // Passes this class's toString form, "class " followed by its full name, as the caller
        // tag.
        addTaskIntent.putExtra("classFrom", getClass().toString());

        // Start the add activity
        context.startActivity(addTaskIntent);

    }

    /**
     * Loads the task types the logged-in employee may use into the task editor's static lists,
     * then opens the editor for numSocio when openAddTaskOnSucess is true.
     */
    public void getAllMobileFilters(SharedPreferences sPref, final Boolean openAddTaskOnSucess, final Integer numSocio){
        final ProgressDialog progressDialog;
        // The blocking dialog is dismissed on every response path below, including parse errors
        // and network failure.
        progressDialog = ProgressDialog.show(context, "", "A carregar tarefas.\n\nPor favor aguarde...");

        // Two-step lookup: the value stored under "ginasioActual" is itself used as the preference
        // key, and the value found there is sent as the gym id.
        String nomeGinasio = sPref.getString(sPref.getString("ginasioActual", ""),"");

        RequestParams params = new RequestParams();
        params.put("fk_idGinasio", nomeGinasio);
        params.put("numFuncionario", sPref.getString("numFuncionario",""));

        RestClient.currentToken = context.getSharedPreferences("com.ovg_manager",0).getString("accessToken", "accessToken");
        RestClient.get("apiTasks.php?method=getAllTaskTypeByEmployee", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str ="";
                try {
                    str = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    Integer successGetAllTaksTypeByEmployee = jsonObject.getInt("successGetAllTaskTypeByEmployee");

                    // The static lists are emptied before the success flag is checked, so a flag
                    // other than 1 leaves them empty rather than stale.
                    if (VirtualGymTaskEditorActivity.todosTiposTarefas != null && VirtualGymTaskEditorActivity.todosTiposTarefasDescs != null){
                        VirtualGymTaskEditorActivity.todosTiposTarefas.clear();
                        VirtualGymTaskEditorActivity.todosTiposTarefasDescs.clear();
                    }else{
                        VirtualGymTaskEditorActivity.todosTiposTarefas = new ArrayList<>();
                        VirtualGymTaskEditorActivity.todosTiposTarefasDescs = new ArrayList<>();
                    }


                    if (successGetAllTaksTypeByEmployee == 1){

                        JSONArray arr = jsonObject.getJSONArray("getAllTaskTypeByEmployee");
                        for (int i=0;i<arr.length();i++){
                            JSONObject json = arr.getJSONObject(i);
                            Integer idArea = json.getInt("idTipoTarefa");
                            String name = json.getString("descricao");

                            // Permission flags are copied onto a Filtro first and then passed into
                            // TipoTarefa, so both carry the same values.
                            Filtro filtro = new Filtro(idArea, name, true);
                            filtro.addTask = json.getInt("podeCriar");
                            filtro.editTaskHour = json.getInt("podeEditar");
                            filtro.editTaskEmp = json.getInt("podeEditarResponsavel");
                            filtro.cancelTask = json.getInt("podeCancelar");
                            filtro.reopenTask = json.getInt("podeReabrir");
                            filtro.hasTaskSpaceConfig = json.getInt("hasTaskSpaceConfig");
                            filtro.podeAlternar = json.getInt("podeAlternar");
                            filtro.isWorkflowTask = json.getInt("isWorkflowTask");
                            filtro.hasSubTasks = json.getInt("hasSubTasks");
                            filtro.isRepeatable = json.getInt("isRepeatable");

                            JSONArray allowedSchedules = json.getJSONArray("allowedSchedules");
                            for (int x=0;x<allowedSchedules.length();x++){
                                String idArrFuncionario = allowedSchedules.getString(x);
                                // Empty schedule ids are dropped; every other id is kept as its
                                // string.
                                if (!idArrFuncionario.equals("")){
                                    filtro.allowedSchedules.add(idArrFuncionario);
                                }
                            }

                            JSONArray duracoes = json.getJSONArray("duracoes");
                            ArrayList<Integer> arrDuracoes = new ArrayList<>();
                            for (int x=0;x<duracoes.length();x++){
                                arrDuracoes.add(duracoes.getInt(x));
                            }

                            // Each task type is added to both static lists in the same step, so
                            // the description list lines up with the task type list index for
                            // index.
                            VirtualGymTaskEditorActivity.TipoTarefa tipoTarefa = new VirtualGymTaskEditorActivity.TipoTarefa(idArea, name, json.getInt("showDateTime"), filtro.addTask, filtro.editTaskHour, filtro.editTaskEmp, filtro.cancelTask, arrDuracoes, json.getString("color"), filtro.allowedSchedules, filtro.hasTaskSpaceConfig, filtro.podeAlternar, filtro.isWorkflowTask, filtro.hasSubTasks, filtro.isRepeatable);
                            VirtualGymTaskEditorActivity.todosTiposTarefas.add(tipoTarefa);
                            VirtualGymTaskEditorActivity.todosTiposTarefasDescs.add(name);
                        }

                        // The editor opens only after every task type has been added, so it finds
                        // the lists complete.
                        if (openAddTaskOnSucess)
                            addTask(numSocio);

                        progressDialog.dismiss();


                    } else {
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure only closes the progress dialog; the task type lists keep
                // whatever they held before.
                progressDialog.dismiss();
            }
        });


    }

}
