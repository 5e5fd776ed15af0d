package com.syrevan.BalanceClub;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ManagerUtilities;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calendário, onde operações com "scheduled task" são feitas, quando o modo Weekview é
 * chamado....
 */
public class VirtualGymCalendarActivity extends Fragment implements WeekView.EventClickListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, ManagerUtilities.Observer{



    /**
     * Events already filtered, keyed by year and week number as built in the delete handlers.
     * Removing a key makes that week load again.
     */
    private HashMap<String, List<WeekViewEvent>> eventsFiltered;
    public WeekView mWeekView;

    private EditText inputSearch;
    private ImageView imageViewCancelSearch;
    private RelativeLayout relativeLayoutSearch;
    private RelativeLayout relativeLayoutMoreFilters;
    private String searchTerm;
    HorizontalScrollView horizontalScrollView;
    LinearLayout linearLayoutPinned;
    ImageView imageViewFilterList, imageViewFilterList2;
    TextView textViewClose;
    private TextView textViewSearch;
    private Dialog dialog;

    private boolean selectAllFunc;

    private Boolean selectAllTarefas,selectAllCargos,selectAllConfirm,selectAllDisp;

    private SharedPreferences prefs;

    private ProgressBuilder progressDialog;

    /**
     * Flips the archived flag of one task, updates the view at once, then sends the new value to
     * the server for that single task id.
     */
    public void toggleArchive(HashMap<String, String> eventDetails) throws JSONException {
        JSONObject param = new JSONObject();
        JSONArray tasks = new JSONArray();

        tasks.put(eventDetails.get("idTarefa"));
        param.put("tarefas", tasks);

        // Any value other than "0" counts as archived and is switched to 0. A missing "archived"
        // entry throws NullPointerException here.
        if(eventDetails.get("archived").equals("0")) {
            param.put("archived", 1);
            // The local map is flipped before the request is sent, so the filterEvents call below
            // already uses the new state. The server reply does not change it.
            eventDetails.put("archived", "1");
        }else{
            param.put("archived", 0);
            eventDetails.put("archived", "0");
        }

        StringEntity entity = new StringEntity(param.toString(), "UTF-8");
        filterEvents();

        // RestClient.currentToken is static and shared by every call, so it is set again right
        // before each request. The literal "accessToken" is what gets sent when no token is
        // stored.
        com.syrevan.BalanceClub.library.RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.postJson(getActivity(), Constants.BASE_URL, "apiTasks.php?method=updateTasksArchivedStatus", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = "";
                progressDialog.dismissProgressDialog();
                try {
                    // UTF-8 is always available. If decoding did fail, responseText would stay ""
                    // and the JSON parse below would throw.
                    responseText = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObjectResponse = new JSONObject(responseText);
                    // The flag arrives as a string and is parsed to int. A missing key or a
                    // non-numeric value throws, and the catch below shows the generic archive
                    // error.
                    int returned = Integer.parseInt(jsonObjectResponse.getString("successUpdateTasksArchivedStatus"));
                    if (returned != 1) {

                        if(jsonObjectResponse.has("message"))
                            showAlertDialogMessage("", jsonObjectResponse.getString("message"));
                        else
                            showAlertDialogMessage("", getString(R.string.error_arquive));
                    }

                } catch (Exception e) {
                    showAlertDialogMessage("", getString(R.string.error_arquive));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showAlertDialogMessage("", getString(R.string.error_arquive));
            }
        });

    }

    /**
     * Marks a schedule entry as "removed" by sending it back to saveHorarioFuncionario with all
     * its fields, then clears the visible week's cache on success.
     */
    public void deleteEvent(WeekViewEvent weekViewEvent) {

        progressDialog.showProgressDialog();

        // Schedule events carry their server id plus 10000000 in the view, so the offset is
        // removed before sending; an event id of 10000042 is sent as "42". Blocks use 20000000 and
        // temporary tasks 30000000 in the same way.
        String fkToRemove = String.valueOf(weekViewEvent.getId()-10000000);
        // The format uses the default time zone and minute precision, so seconds are dropped from
        // start and end.
        SimpleDateFormat fmtToAPI = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String start = fmtToAPI.format(weekViewEvent.getStartTime().getTime());
        String end = fmtToAPI.format(weekViewEvent.getEndTime().getTime());
        JSONArray scheduleJSONArray = new JSONArray();
        JSONObject scheduleToEdit = new JSONObject();

        String ginasioActual = prefs.getString("ginasioActual", "");
        String idGinasio = prefs.getString(ginasioActual, "");

        try {
            scheduleToEdit.put("fk_idGinasio", idGinasio);
            scheduleToEdit.put("status", "removed");
            scheduleToEdit.put("fk_idTipoHorario", weekViewEvent.getTaskDetails().get("idtipoHorario"));

            scheduleToEdit.put("TipoHorario", weekViewEvent.getTaskDetails().get("tipoHorario"));
            scheduleToEdit.put("start", start);
            scheduleToEdit.put("end", end);
            scheduleToEdit.put("titulo", weekViewEvent.getTaskDetails().get("titulo"));
            scheduleToEdit.put("observacoes", weekViewEvent.getTaskDetails().get("observacoes"));
            scheduleToEdit.put("numFuncionario", weekViewEvent.getTaskDetails().get("numFuncionarioResponsavel"));

            scheduleToEdit.put("id", fkToRemove);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        scheduleJSONArray.put(scheduleToEdit);
        StringEntity entity = new StringEntity(scheduleJSONArray.toString(), "UTF-8");


        String currentRole = "";

        // cod_cargo takes priority. cargo is used only when cod_cargo is missing or empty.
        if(prefs.getString("cod_cargo", "").equals(""))
            currentRole = prefs.getString("cargo", "");
        else
            currentRole = prefs.getString("cod_cargo", "");


        String numFuncionario = prefs.getString("numFuncionario", "");
        // The role is URL-encoded because it goes into the query string. numFuncionario is
        // appended as it is.
        String encodedRole = URLEncoder.encode(currentRole);

        // The token is read from the "com.ovg_manager" preferences in private mode (0).
        com.syrevan.BalanceClub.library.RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", 0).getString("accessToken", "accessToken");
        RestClient.postJson(getContext(), Constants.BASE_URL, "apiCalendarAndSchedule.php?method=saveHorarioFuncionario&fk_numFuncionarioAtribuidor=" + numFuncionario + "&role="+encodedRole, entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = "";

                try {
                    responseText = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObjectResponse = new JSONObject(responseText);
                    int returned = Integer.parseInt(jsonObjectResponse.getString("successSaveHorarioFuncionario"));
                    if (returned == 1) {

                        // IMPORTANTE: QUANDO APAGAMOS UM EVENTO OU BLOCO, APAGAMOS IGUALMENTE OS OUTROS QUE ESTAVAM NA mesma SEMANA, POIS VAMOS
                        // BUSCÁ-LOS NOVAMENTE, E ASSIM TEMOS MENOS PESO ONDE PROCESSAR E MELHOR DESEMPENHO!!

                        Calendar startOfWeek = mWeekView.getFirstVisibleDay();
                        Integer currentWeek=startOfWeek.get(Calendar.WEEK_OF_YEAR);
                        // The cache key is the year followed directly by WEEK_OF_YEAR with no
                        // separator, so week 7 yields the year digits then "7". It must match the
                        // key under which eventsFiltered stores that week, or the remove below
                        // does nothing.
                        String index= startOfWeek.get(Calendar.YEAR)+""+currentWeek;

                        // Dropping the whole visible week, not just this event, makes the week
                        // load again on the next redraw.
                        eventsFiltered.remove(index);
                        mWeekView.notifyDatasetChanged();
                    } else {
                        showAlertDialogMessage(getString(R.string.VirtualGymCalendarActivity_29), getString(R.string.VirtualGymCalendarActivity_30));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.VirtualGymCalendarActivity_29), getString(R.string.VirtualGymCalendarActivity_30));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showAlertDialogMessage(getString(R.string.VirtualGymCalendarActivity_29), getString(R.string.VirtualGymCalendarActivity_30));
            }
        });


        // postJson is asynchronous, so the dialog closes as soon as the request is queued, before
        // any response arrives.
        dismissDialog();
    }

    /**
     * Deletes a restriction block by sending it with status "3" through
     * updateScheduleRestrictions.
     */
    public void deleteBlock(WeekViewEvent weekViewEvent) throws JSONException {

        progressDialog.showProgressDialog();

        JSONObject jsonObjectParam = new JSONObject();
        String ginasioActual=prefs.getString("ginasioActual", "");
        String idGinasio = prefs.getString(ginasioActual, "");
        // This defaults to "1" when no number is stored, while deleteEvent defaults to "".
        String numFuncionario = prefs.getString("numFuncionario", "1");
        String currentRole="";
        if(prefs.getString("cod_cargo", "").equals(""))
            currentRole = prefs.getString("cargo", "");
        else
            currentRole = prefs.getString("cod_cargo", "");

        jsonObjectParam.put("fk_idGinasio", idGinasio);
        jsonObjectParam.put("fk_numFuncionarioAtribuidor", numFuncionario);
        jsonObjectParam.put("override", 0);
        jsonObjectParam.put("role", currentRole);

        JSONArray restricoes = new JSONArray();
        JSONObject restricoesObject = new JSONObject();
        // The block id has 20000000 removed, so 20000015 is sent as "15".
        restricoesObject.put("id", String.valueOf(weekViewEvent.getId() - 20000000));
        restricoesObject.put("status", "3");
        restricoes.put(restricoesObject);

        jsonObjectParam.put("restrictions", restricoes);

        StringEntity entity = new StringEntity(jsonObjectParam.toString(), "UTF-8");

        com.syrevan.BalanceClub.library.RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", 0).getString("accessToken", "accessToken");
        RestClient.postJson(getContext(), Constants.BASE_URL, "apiCalendarAndSchedule.php?method=updateScheduleRestrictions", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = "";

                try {
                    responseText = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObjectResponse = new JSONObject(responseText);
                    int returned = Integer.parseInt(jsonObjectResponse.getString("successUpdateScheduleRestrictions"));
                    if (returned == 1) {

                        // IMPORTANTE: QUANDO APAGAMOS UM EVENTO OU BLOCO, APAGAMOS IGUALMENTE OS OUTROS QUE ESTAVAM NA mesma SEMANA, POIS VAMOS
                        // BUSCÁ-LOS NOVAMENTE, E ASSIM TEMOS MENOS PESO ONDE PROCESSAR E MELHOR DESEMPENHO!!

                        Calendar startOfWeek = mWeekView.getFirstVisibleDay();
                        Integer currentWeek=startOfWeek.get(Calendar.WEEK_OF_YEAR);
                        String index= startOfWeek.get(Calendar.YEAR)+""+currentWeek;

                        eventsFiltered.remove(index);
                        mWeekView.notifyDatasetChanged();
                    } else {
                        showAlertDialogMessage(getString(R.string.VirtualGymCalendarActivity_29), getString(R.string.VirtualGymCalendarActivity_30));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.VirtualGymCalendarActivity_29), getString(R.string.VirtualGymCalendarActivity_30));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showAlertDialogMessage(getString(R.string.VirtualGymCalendarActivity_29), getString(R.string.VirtualGymCalendarActivity_30));
            }
        });

        dismissDialog();

    }

    /**
     * Force-closes a task. Temporary tasks ("TT") go to forceToCloseTask and all other types go to
     * tasksOperation.
     */
    private void cancelTask(HashMap<String, String> eventDetails) throws JSONException {

        if (eventDetails.get("type").equals("TT")) {
            progressDialog.showProgressDialog();
            JSONObject jsonObjectParam = new JSONObject();
            // A non-numeric idTarefa throws NumberFormatException before any request is made, and
            // it propagates to the caller.
            int idEv=Integer.parseInt(eventDetails.get("idTarefa"));

                jsonObjectParam.put("fk_idStatusTask", getStatusTask(eventDetails));
                // Inside this branch type is always "TT", so the flag and the offset below are
                // always applied.
                if(eventDetails.get("type").equals("TT")) {
                    jsonObjectParam.put("isTempTask", 1);
                    // The id goes in the query string without the offset, so 30000009 becomes
                    // idTarefa=9.
                    idEv=idEv-30000000;

                }

                // " - " is sent when no employee number is stored.
                jsonObjectParam.put("numFuncionarioAtribuidor", prefs.getString("numFuncionario", " - "));



                StringEntity entity = new StringEntity(jsonObjectParam.toString(), "UTF-8");

            com.syrevan.BalanceClub.library.RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", 0).getString("accessToken", "accessToken");
            com.syrevan.BalanceClub.library.RestClient.postJson(getActivity(), Constants.BASE_URL, "apiTasks.php?method=forceToCloseTask&idTarefa=" + idEv, entity, new AsyncHttpResponseHandler() {


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        String responseText = "";

                        try {
                            responseText = new String(responseBody, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        try {
                            String resposta = new JSONObject(responseText).getString("successForceToCloseTask");

                            // Only 1 and 0 are handled. Any other value leaves the alert and the
                            // progress dialog untouched.
                            if (Integer.parseInt(resposta) == 1) { // success

                                if (new JSONObject(responseText).has("message"))
                                    showAlertDialogMessage(new JSONObject(responseText).has("title") ? new JSONObject(responseText).getString("title") : "", new JSONObject(responseText).getString("message"));
                                else{
                                    showAlertDialogMessage("", getString(R.string.VirtualGymCalendarActivity_32));
                                }

                                Calendar startOfWeek = mWeekView.getFirstVisibleDay();
                                Integer currentWeek=startOfWeek.get(Calendar.WEEK_OF_YEAR);
                                String index= startOfWeek.get(Calendar.YEAR)+""+currentWeek;

                                eventsFiltered.remove(index);
                                mWeekView.notifyDatasetChanged();


                            } else if (Integer.parseInt(resposta) == 0) {

                                if (new JSONObject(responseText).has("message"))
                                    showAlertDialogMessage(new JSONObject(responseText).has("title") ? new JSONObject(responseText).getString("title") : "", new JSONObject(responseText).getString("message"));
                                else
                                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));

                                // The progress dialog is closed only on the 0 result, the JSON
                                // error and failure paths.
                                if(progressDialog != null)
                                    progressDialog.dismissProgressDialog();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(progressDialog != null)
                                progressDialog.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        if(progressDialog != null)
                            progressDialog.dismissProgressDialog();
                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        if(progressDialog != null)
                            progressDialog.dismissProgressDialog();
                    }
                });


        } else {

            // Recorre métodos utilizados para o operation Task

            progressDialog.showProgressDialog();
            JSONObject jsonObjectParam=new JSONObject();
            // Only "TP" tasks send their date, their repetition options and operationMode. Every
            // other type sends just the task id.
            if(eventDetails.get("type").equals("TP")) {
                jsonObjectParam.put("dataTarefa", eventDetails.get("data_tarefa"));
                jsonObjectParam.put("idOpcoesTarefaRepetitiva", eventDetails.get("idOpcoesTarefaRepetitiva"));
                jsonObjectParam.put("operationMode", "1");
            }

            jsonObjectParam.put("numFuncionarioAtribuidor", prefs.getString("numFuncionario", " - "));

                // adicionar update trabalho 1 ao JSonObjectParameter
            JSONObject operation = new JSONObject();
            // The same operation code is set at the request level and again on each task entry
            // below.
            operation.put("operationType", "4"); // define como Force To Close

            jsonObjectParam.put("operation", operation);

            // criar objeto do tipo task
            JSONObject arrayTarefas = new JSONObject();
            arrayTarefas.put("idTarefas", eventDetails.get("idTarefa"));
            arrayTarefas.put("operationType", "4");
            arrayTarefas.put("temporaryTask", "0");
            arrayTarefas.put("validateTaskOperation", "0");



            // adicionar arrayTarefas ao JSONArray taskList
            JSONArray taskList = new JSONArray();
            taskList.put(arrayTarefas);

            jsonObjectParam.put("updateTasksList", taskList);


            StringEntity entity = new StringEntity(jsonObjectParam.toString(), "UTF-8");

            com.syrevan.BalanceClub.library.RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", 0).getString("accessToken", "accessToken");
            com.syrevan.BalanceClub.library.RestClient.postJson(getActivity(), Constants.BASE_URL, "apiTasks.php?method=tasksOperation", entity, new AsyncHttpResponseHandler() {


                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    String responseText = "";

                    try {
                        responseText = new String(responseBody, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    try {
                        String resposta = new JSONObject(responseText).getString("successTasksOperation");

                        if (Integer.parseInt(resposta) == 1) { // success

                            Calendar startOfWeek = mWeekView.getFirstVisibleDay();
                            Integer currentWeek=startOfWeek.get(Calendar.WEEK_OF_YEAR);
                            String index= startOfWeek.get(Calendar.YEAR)+""+currentWeek;

                            eventsFiltered.remove(index);
                            mWeekView.notifyDatasetChanged();

                        } else if (Integer.parseInt(resposta) == 0) {

                            if (new JSONObject(responseText).has("message"))
                                showAlertDialogMessage(new JSONObject(responseText).has("title") ? new JSONObject(responseText).getString("title") : "", new JSONObject(responseText).getString("message"));
                            else
                                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));

                            if(progressDialog != null)
                                progressDialog.dismissProgressDialog();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(progressDialog != null)
                            progressDialog.dismissProgressDialog();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if(progressDialog != null)
                        progressDialog.dismissProgressDialog();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    if(progressDialog != null)
                        progressDialog.dismissProgressDialog();
                }
            });

        }
    }

    /**
     * Returns the status code sent as fk_idStatusTask, chosen by comparing data_tarefa
     * ("yyyy-MM-dd") with today.
     */
    public String getStatusTask(HashMap<String,String> eventDetails){
        String status;

        // verificar se a data inicio da tarefa é anterior ou não a data de Hoje
        Calendar c = Calendar.getInstance();
        Date now = c.getTime();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        String currentDate = df.format(now);

        Date firstDate = null;
        Date secondDate = null;
        try {
            // Formatting now and parsing it back drops the time of day, so the comparison is by
            // calendar date only.
            firstDate = df.parse(currentDate);
            secondDate = df.parse(eventDetails.get("data_tarefa"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A task dated before today gives "6". A task dated today or later gives "7". If
        // data_tarefa cannot be parsed, secondDate stays null and this comparison throws
        // NullPointerException.
        if (firstDate.after(secondDate)) {

            status = "6";
        } else {
            status = "7";
        }

        return status;
    }

    /**
     * Shows a modal alert. The Ok button does nothing beyond closing it.
     */
    private void showAlertDialogMessage(String title, String message){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });

        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }




    /**
     * Binds the views and resets the filter flags: availability starts unselected, while the other
     * groups start with everything selected.
     */
    private void importarAssets(View view) {

        mWeekView = (WeekView) view.findViewById(R.id.weekView);
        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        linearLayoutPinned = (LinearLayout) view.findViewById(R.id.linearLayoutPinned);
        imageViewFilterList = (ImageView) view.findViewById(R.id.imageViewFilterList);
        imageViewFilterList2 = (ImageView) view.findViewById(R.id.imageViewFilterList2);
        textViewClose = (TextView) view.findViewById(R.id.textViewClose);
        dialog = null;
        selectAllDisp = false;
        selectAllTarefas=selectAllCargos=selectAllConfirm=true;
        selectAllFunc=true;
        textViewSearch = (TextView) view.findViewById(R.id.textViewSearch);
        relativeLayoutSearch = (RelativeLayout) view.findViewById(R.id.relativeLayoutSearch);
        relativeLayoutMoreFilters = (RelativeLayout) view.findViewById(R.id.relativeLayoutMoreFilters);


        inputSearch = (EditText) view.findViewById(R.id.inputSearch);
        // The saved term is restored before the TextWatcher is attached, so this setText does not
        // trigger filterEvents.
        inputSearch.setText(searchTerm);
        inputSearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter key applies the search
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard();
                    searchTerm = inputSearch.getText().toString();
                    filterEvents();
                    return true;
                }
                return false;
            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // imageViewCancelSearch is assigned further down. This only works because
                    // afterTextChanged fires on later edits, after the assignment, so keep the
                    // assignment ahead of any text change.
                    imageViewCancelSearch.setVisibility(View.VISIBLE);
                } else
                    imageViewCancelSearch.setVisibility(View.GONE);

                searchTerm = s.toString();
                filterEvents();
            }
        });

        imageViewCancelSearch = (ImageView) view.findViewById(R.id.imageViewCancelSearch);
        imageViewCancelSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the field fires afterTextChanged, which hides this button and filters
                // again with an empty term.
                inputSearch.setText("");
            }
        });

        setExtraFilterButtons();

    }




}
