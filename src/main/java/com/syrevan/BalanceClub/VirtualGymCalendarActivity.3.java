package com.syrevan.BalanceClub;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.library.Filtro;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.ManagerUtilities;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;
import com.syrevan.BalanceClub.library.TipoFiltros;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Week calendar fragment that loads one Monday-to-Sunday week per request and turns tasks, task
 * previsions, staff schedules and task spaces into WeekViewEvents. Each source gets its own id
 * offset so events from different lists do not share an id, as long as source ids stay below
 * 10000000.
 */
public class VirtualGymCalendarActivity extends Fragment implements WeekView.EventClickListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, ManagerUtilities.Observer {
    //Screen element identifiers
    ImageView imageViewFilterList;

    /**
     * Filter types whose active flag and filterResult are rewritten by displayChoosenFitler from
     * the server's filter details.
     */
    private ArrayList<TipoFiltros> allFilters;

    /**
     * Keyed by filter table name, such as "relacaoFiltrosFuncionarios". Each list must have a
     * matching map in dynamicFilter, because the two are updated together.
     */
    private HashMap<String, List<Filtro>> dynamicFilterKeys;

    String fk_idGinasio;
    /**
     * Static, so every instance of this fragment shares it. Employees are appended to it the first
     * time a response lists them.
     */
    public static List<Filtro> filtrosFuncKeys;
    /**
     * Employee number to shown/hidden. An employee already present keeps its state across reloads.
     */
    public HashMap<Integer, Boolean> filtroFunc;
    /**
     * Table name to (filter id to active). It mirrors the active flags of the Filtro objects in
     * dynamicFilterKeys.
     */
    private HashMap<String, HashMap<Integer, Boolean>> dynamicFilter;

    /**
     * Count of week requests still pending. filterEvents runs only once it reaches zero, and it is
     * never decremented below zero.
     */
    private int n;

    /**
     * While false, getCalendarAndSchedule only refreshes the filter icon and sends no request.
     */
    private boolean filterDone;

    /**
     * Compared with the offset event id of a schedule, for example schedule 5 is 10000005. It is
     * cleared once its dialog has opened, so a reload does not open it again.
     */
    Long idToOpen;
    /**
     * Compared together with data_tarefaToOpen, so a task opens only on the matching day.
     */
    String idTarefaToOpen;
    String data_tarefaToOpen;

    /**
     * Sent as idFiltros when not null. Null or 0 means no saved filter is applied.
     */
    Integer currentFilter;
    Integer lastCalledFilter;
    String statusTarefas;
    ArrayList<Integer> customFilterID;

    //HashMap for caching calendar requests
    private HashMap<String, List<WeekViewEvent>> events;
    //HashMap for holding calendar requests status
    private HashMap<String, Boolean> eventsAreLoading;

    //Shared Preferences for global storage
    private SharedPreferences prefs;

    //Progress Bar declaraction
    private ProgressBuilder progressDialog;

    /**
     * Requests one week and caches the parsed events under year + week. For example, year 2024 and
     * week 7 give the key "20247". The same key format is used in eventsAreLoading and events.
     */
    private void getCalendarAndSchedule(Integer pYear, Integer pWeek) {

        progressDialog.showProgressDialog();

        // Remembers which filter this request was made with, before the icon below reads it.
        lastCalledFilter = currentFilter;
        if (customFilterID != null) {
            setPinnedFilters();
        }
        // Null or 0 shows the white icon for "no filter"; any other filter id shows the dark grey
        // one.
        imageViewFilterList.setBackgroundResource((lastCalledFilter == null || lastCalledFilter.equals(0) ? R.drawable.circle_white : R.drawable.circle_dark_grey));
        imageViewFilterList.setImageResource((lastCalledFilter == null || lastCalledFilter.equals(0) ? R.drawable.filtros_selec_18 : R.drawable.filtros_branco));

        // Filter lists must be loaded first, since the response handler adds employees into them
        // and filterEvents needs them.
        if (!filterDone) {
            return;
        }

        eventsAreLoading.put("" + pYear + pWeek, true);
        //Prepare dates
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Monday is set as first day before the week is chosen, so the computed start is the
        // Monday of pWeek. Week numbering still follows the default locale's minimal days in the
        // first week.
        Calendar cal = GregorianCalendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cal.set(Calendar.YEAR, pYear);
        cal.set(Calendar.WEEK_OF_YEAR, pWeek);
        String dataInicio = serverFormat.format(cal.getTime());

        // Adding six days gives the Sunday, so the range sent covers seven days inclusive.
        cal.add(Calendar.DAY_OF_YEAR, 6);
        String dataFim = serverFormat.format(cal.getTime());

        String idGinasio = prefs.getString("ginasioActual", "");
        String password = prefs.getString(idGinasio, "");
        String numFuncionario = prefs.getString("numFuncionario", "");

        // The request is sent only when both a stored password for the current gym and an employee
        // number exist; otherwise nothing is requested.
        if (!password.equals("") && !numFuncionario.equals("")) {

            RequestParams params = new RequestParams();
            params.put("dataInicio", dataInicio);
            params.put("dataFim", dataFim);

            // Index 0 holds the task statuses and index 1 the gym ids; the same indexes are read
            // in displayChoosenFitler.
            String[] gabinetesAndStatus = getStringArrays();
            statusTarefas = gabinetesAndStatus[0];
            fk_idGinasio = gabinetesAndStatus[1];

            // An empty status list is left out of the request rather than sent empty.
            if (!statusTarefas.equals("")) {
                params.put("statusTarefas", statusTarefas);
            }

            params.put("fk_idGinasio", fk_idGinasio);
            params.put("numFuncionario", numFuncionario);
            params.put("isMobile", 1);

            params.put("version", 1);

            params.put("showTaskPrevision", 1);

            // Both flags default to "0" when never stored.
            params.put("cutTaskSpaces", prefs.getString("cutTaskSpaces", "0"));
            params.put("cutDisp", prefs.getString("cutDisp", "0"));

            if (!params.has("cutTaskSpaces"))
                params.put("cutTaskSpaces", 0);

            if (!params.has("cutDisp"))
                params.put("cutDisp", 0);

            if (currentFilter != null) {
                params.put("idFiltros", currentFilter);
            }

            // RestClient.currentToken is a static shared by all RestClient calls, so it is
            // refreshed here just before the request.
            RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken","accessToken");

            RestClient.get("apiCalendarAndSchedule.php?method=getCalendarAndSchedules", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // If decoding fails this stays empty, and parsing it throws JSONException,
                    // which ends in the no-communication alert.
                    String jsonReceived = "";

                    //Weekly calender is CLOSED
                    if (getActivity() == null)
                        return;

                    try {
                        jsonReceived = new String(responseBody, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-mm-dd HH:mm:ss");
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                    ArrayList<WeekViewEvent> newEvents = new ArrayList<>();

                    try {

                        JSONObject resposta = new JSONObject(jsonReceived);

                        // Any value other than 1 skips all parsing. The empty list is still cached
                        // for this week further down, and filterEvents may still run.
                        Integer success = Integer.valueOf(resposta.getInt("successGetCalendarAndSchedules"));

                        if (success == 1) {

                            JSONArray employees = resposta.getJSONArray("getEmployeesWithTasks");
                            // Employees not seen before are added to both employee filters as
                            // enabled. The label has the form "nickname - 12" for employee 12.
                            for (int i = 0; i < employees.length(); i++) {
                                JSONObject employee = employees.getJSONObject(i);
                                Integer employeeId = employee.getInt("numFuncionario");
                                String nickname = employee.getString("nickname") + " - " + employeeId;

                                if (!filtroFunc.containsKey(employeeId)) {
                                    filtrosFuncKeys.add(new Filtro(employeeId, nickname, true));
                                    filtroFunc.put(employeeId, true);
                                }

                                // The dynamic employee filter is extended only when that filter
                                // table was loaded.
                                if (dynamicFilter.get("relacaoFiltrosFuncionarios") != null && !dynamicFilter.get("relacaoFiltrosFuncionarios").containsKey(employeeId)) {
                                    Filtro newEmployee = new Filtro(employeeId, nickname, true);
                                    dynamicFilterKeys.get("relacaoFiltrosFuncionarios").add(newEmployee);
                                    dynamicFilter.get("relacaoFiltrosFuncionarios").put(newEmployee.id, newEmployee.active);
                                }
                            }

                            // Apply the filter chosen on the server
                            if (new JSONObject(jsonReceived).has("filterDetails"))
                                displayChoosenFitler(new JSONObject(jsonReceived).getJSONObject("filterDetails"));

                            // Each of the four lists is optional and is treated as empty when
                            // missing.
                            JSONArray eventsArray = new JSONArray();
                            if (resposta.has("getCalendarTasks")) {
                                eventsArray = resposta.getJSONArray("getCalendarTasks");
                            }
                            JSONArray previsionsArray = new JSONArray();
                            if (resposta.has("getCalendarTaskPrevision")) {
                                previsionsArray = resposta.getJSONArray("getCalendarTaskPrevision");
                            }
                            JSONArray scheduleArray = new JSONArray();
                            if (resposta.has("getHorarioFuncionarioByGinasio")) {
                                scheduleArray = resposta.getJSONArray("getHorarioFuncionarioByGinasio");
                            }
                            JSONArray tasksSpacesArray = new JSONArray();
                            if (resposta.has("getTaskSpacesValues")) {
                                tasksSpacesArray = resposta.getJSONArray("getTaskSpacesValues");
                            }

                            // Scheduled tasks become events. Type "1" tasks are tagged "TT" and
                            // moved up by 30000000; others are tagged "T".
                            for (int i = 0; i < eventsArray.length(); i++) {

                                JSONObject jsonSMS = eventsArray.getJSONObject(i);

                                int fk_idStatusGlobalTarefas = jsonSMS.getInt("fk_idStatusGlobalTarefas");
                                String data_tarefa = jsonSMS.getString("data_tarefa");
                                String hora_tarefa = jsonSMS.getString("hora_tarefa");
                                String dataFimTarefa = jsonSMS.getString("dataFimTarefa");

                                // A JSON null read with getString comes back as the text "null".
                                // Such entries have no start hour or end and are not drawn.
                                if (hora_tarefa.equals("null") || dataFimTarefa.equals("null")) {
                                    continue;
                                }

                                Integer idTarefa = jsonSMS.getInt("idTarefas");

                                String typeId = "T";
                                if (jsonSMS.getString("type").equals("1")) {
                                    idTarefa += 30000000;
                                    typeId = "TT";
                                }

                                String tipoTarefa = jsonSMS.getString("tipoTarefa");

                                Date timeI = dateFormat.parse(data_tarefa + " " + hora_tarefa);
                                String formattedI = sdf.format(timeI);
                                Date timeF = dateFormat.parse(dataFimTarefa);
                                String formattedF = sdf.format(timeF);

                                String titulo = jsonSMS.getString("nome");
                                // data_tarefa is split as year-month-day. Calendar months are
                                // zero-based, hence month - 1 below.
                                Integer day = Integer.parseInt(data_tarefa.split("-")[2]);
                                Integer month = Integer.parseInt(data_tarefa.split("-")[1]);
                                Integer year = Integer.parseInt(data_tarefa.split("-")[0]);
                                int color = LayoutUtilities.getColorFromString(jsonSMS.getString("color"));

                                Calendar startTime = Calendar.getInstance();
                                startTime.set(Calendar.DAY_OF_MONTH, day);
                                startTime.set(Calendar.MONTH, month - 1);
                                startTime.set(Calendar.YEAR, year);
                                // hora_tarefa is expected as HH:mm:ss. For example "09:30:00" sets
                                // 9, 30 and 0.
                                startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hora_tarefa.split(":")[0]));
                                startTime.set(Calendar.MINUTE, Integer.parseInt(hora_tarefa.split(":")[1]));
                                startTime.set(Calendar.SECOND, Integer.parseInt(hora_tarefa.split(":")[2]));
                                // Milliseconds are cleared so the start falls exactly on the
                                // second given.
                                startTime.set(Calendar.MILLISECOND, 0);

                                Calendar endTime = Calendar.getInstance();
                                SimpleDateFormat fullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                endTime.setTime(fullDate.parse(dataFimTarefa));

                                // The title reads as "09:30 - 10:30 - name", with start and end
                                // times before the task name.
                                final WeekViewEvent event = new WeekViewEvent(idTarefa, formattedI + " - " + formattedF + " - " + titulo, startTime, endTime);
                                event.setColor(color);
                                event.setTaskDetails(typeId, jsonSMS.getString("idTipoTarefa"), jsonSMS.getString("tipoTarefa"), jsonSMS.getString("nome"),
                                        jsonSMS.getString("fk_numSocio"), jsonSMS.getString("codRegisto"), jsonSMS.getString("gestorCliente"), jsonSMS.getString("statusTarefa"),
                                        jsonSMS.getString("corStatusTarefa"), jsonSMS.getString("Responsavel"), jsonSMS.getString("idStatusConfirmacao"),
                                        jsonSMS.getString("corStatusConfirmacao"), jsonSMS.getString("observacoes"), jsonSMS.getString("dataFimTarefa"), String.valueOf(idTarefa),
                                        jsonSMS.getString("data_tarefa"), jsonSMS.getString("hora_tarefa"), jsonSMS.getString("showDateTime"), jsonSMS.getString("NumFuncionario"),
                                        jsonSMS.getString("cargoResponsavel"), jsonSMS.getString("temCodigo"), jsonSMS.getString("temPt"), jsonSMS.getString("temDataHora"),
                                        jsonSMS.getString("finalizarMobile"), jsonSMS.getString("codigo"), jsonSMS.getString("fk_idStatusTarefa"), jsonSMS.getString("numeroTelemovel"), jsonSMS.getString("email"),
                                        jsonSMS.getString("hasApp"), jsonSMS.getString("profiles"), jsonSMS.getString("idStatusClientes"), jsonSMS.getString("dataInscricao"),
                                        jsonSMS.getString("dataUltimaEntrada"), jsonSMS.getString("dataDeNascimento"), jsonSMS.getString("isPT"), jsonSMS.getString("archived"));
                                event.getTaskDetails().put("fk_idGinasio", jsonSMS.getString("fk_idGinasio"));
                                event.getTaskDetails().put("dataUltimaAlteracao", jsonSMS.getString("dataUltimaAlteracao"));

                                if (jsonSMS.has("logObservacoes")) {
                                    event.getTaskDetails().put("logObservacoes", jsonSMS.getString("logObservacoes"));
                                }
                                // Missing permission flags default to "may notify" (1) and "may
                                // not confirm attendance" (0).
                                if (jsonSMS.has("podeNotificar")) {
                                    event.getTaskDetails().put("podeNotificar", jsonSMS.getString("podeNotificar"));
                                } else {
                                    event.getTaskDetails().put("podeNotificar", "1");
                                }
                                if (jsonSMS.has("podeConfirmarPresenca")) {
                                    event.getTaskDetails().put("podeConfirmarPresenca", jsonSMS.getString("podeConfirmarPresenca"));
                                } else {
                                    event.getTaskDetails().put("podeConfirmarPresenca", "0");
                                }
                                if (jsonSMS.has("descStatusConfirmacao")) {
                                    event.getTaskDetails().put("descStatusConfirmacao", jsonSMS.getString("descStatusConfirmacao"));
                                } else {
                                    event.getTaskDetails().put("descStatusConfirmacao", "");
                                }

                                if (jsonSMS.has("tipoSocio")) {
                                    event.getTaskDetails().put("tipoSocio", jsonSMS.getString("tipoSocio"));
                                } else {
                                    // getString needs an attached fragment, so the localized
                                    // default is set only when the activity is still present.
                                    if (getActivity() != null) {
                                        event.getTaskDetails().put("tipoSocio", getString(R.string.socio));
                                    }
                                }
                                event.getTaskDetails().put("nomeCompleto", jsonSMS.getString("nomeCompleto"));

                                if (jsonSMS.has("statusTarefa")) {
                                    event.getTaskDetails().put("statusTarefa", jsonSMS.getString("statusTarefa"));
                                } else {
                                    event.getTaskDetails().put("statusTarefa", "");
                                }

                                if (jsonSMS.has("corStatusTarefa")) {
                                    event.getTaskDetails().put("corStatusTarefa", jsonSMS.getString("corStatusTarefa"));
                                } else {
                                    event.getTaskDetails().put("corStatusTarefa", "");
                                }

                                event.getTaskDetails().put("fk_idStatusGlobalTarefas", String.valueOf(fk_idStatusGlobalTarefas));

                                if (jsonSMS.has("descStatusGlobalTarefas")) {
                                    event.getTaskDetails().put("descStatusGlobalTarefas", jsonSMS.getString("descStatusGlobalTarefas"));
                                } else {
                                    event.getTaskDetails().put("descStatusGlobalTarefas", "");
                                }

                                if (jsonSMS.has("corStatusGlobalTarefas")) {
                                    event.getTaskDetails().put("corStatusGlobalTarefas", jsonSMS.getString("corStatusGlobalTarefas"));
                                } else {
                                    event.getTaskDetails().put("corStatusGlobalTarefas", "");
                                }

                                if (jsonSMS.has("descStatusCliente")) {
                                    event.getTaskDetails().put("descStatusCliente", jsonSMS.getString("descStatusCliente"));
                                } else {
                                    event.getTaskDetails().put("descStatusCliente", "");
                                }

                                if (jsonSMS.has("corStatusCliente")) {
                                    event.getTaskDetails().put("corStatusCliente", jsonSMS.getString("corStatusCliente"));
                                } else {
                                    event.getTaskDetails().put("corStatusCliente", "");
                                }

                                // Opens the requested task while parsing is still going on, before
                                // this week is cached.
                                if (event.getTaskDetails().get("idTarefa").equals(idTarefaToOpen) && event.getTaskDetails().get("data_tarefa").equals(data_tarefaToOpen)) {
                                    //openTask
                                    showDialog(getActivity(), event.getStartTime(), event.getEndTime(), event.getName(), event.getTaskDetails(), event);
                                }

                                // Handles all related secondary clients
                                event.getTaskDetails().put("secondaryClients", "");
                                // These keys are always present, empty when there are no secondary
                                // clients.
                                event.getTaskDetails().put("secondaryClientsNumber", "");
                                event.getTaskDetails().put("secondaryClientsNames", "");
                                if (jsonSMS.has("secondaryClientsInformation") && jsonSMS.getJSONArray("secondaryClientsInformation").length() > 0) {

                                    StringBuilder concatClientCodes = new StringBuilder();
                                    StringBuilder concatClientNumbers = new StringBuilder();
                                    StringBuilder concatClientName = new StringBuilder();

                                    for (int j = 0; j < jsonSMS.getJSONArray("secondaryClientsInformation").length(); j++) {
                                        JSONObject secundario = jsonSMS.getJSONArray("secondaryClientsInformation").getJSONObject(j);

                                        // Entries are joined with "##", in the same order in all
                                        // three strings. For clients 12 and 34 the numbers string
                                        // is "12##34".
                                        if (j > 0) {
                                            concatClientCodes.append("##"); // Dois cardinais separam entradas
                                            concatClientNumbers.append("##");
                                            concatClientName.append("##");
                                        }
                                        concatClientCodes.append(getString(R.string.VirtualGymTaskEditorActivity_1)).append(secundario.getString("fk_numSocio"));
                                        concatClientName.append(secundario.getString("nome"));
                                        concatClientNumbers.append(secundario.getString("fk_numSocio"));
                                    }

                                    event.getTaskDetails().put("secondaryClients", concatClientCodes.toString());
                                    event.getTaskDetails().put("secondaryClientsNumber", concatClientNumbers.toString());
                                    event.getTaskDetails().put("secondaryClientsNames", concatClientName.toString());
                                }
                                if (jsonSMS.has("managers")) {
                                    JSONArray managerArray = jsonSMS.getJSONArray("managers");
                                    for (int j = 0; j < managerArray.length(); j++) {
                                        JSONObject managerObject = managerArray.getJSONObject(j);
                                        // Missing manager fields default to an empty text or
                                        // employee 0.
                                        event.addManager(managerObject.optString("areaResponsabilidade", ""), managerObject.optString("nickname", ""), managerObject.optInt("fk_numFuncionario", 0));
                                    }
                                }
                                newEvents.add(event);

                            }

                            // Task previsions are tagged "TP". Their event id is the raw idTarefas
                            // with no offset.
                            for (int i = 0; i < previsionsArray.length(); i++) {

                                JSONObject jsonSMS = previsionsArray.getJSONObject(i);

                                int fk_idStatusGlobalTarefas = jsonSMS.getInt("fk_idStatusGlobalTarefas");
                                String data_tarefa = jsonSMS.getString("data_tarefa");
                                String hora_tarefa = jsonSMS.getString("hora_tarefa");
                                String dataFimTarefa = jsonSMS.getString("dataFimTarefa");

                                if (hora_tarefa.equals("null") || dataFimTarefa.equals("null")) {
                                    continue;
                                }

                                Integer idPrevisao = jsonSMS.getInt("idTarefas");

                                String tipoTarefa = jsonSMS.getString("tipoTarefa");

                                Date timeI = dateFormat.parse(data_tarefa + " " + hora_tarefa);
                                String formattedI = sdf.format(timeI);
                                Date timeF = dateFormat.parse(dataFimTarefa);
                                String formattedF = sdf.format(timeF);

                                String titulo = jsonSMS.getString("nome");
                                Integer day = Integer.parseInt(data_tarefa.split("-")[2]);
                                Integer month = Integer.parseInt(data_tarefa.split("-")[1]);
                                Integer year = Integer.parseInt(data_tarefa.split("-")[0]);
                                int color = LayoutUtilities.getColorFromString(jsonSMS.getString("color"));

                                Calendar startTime = Calendar.getInstance();
                                startTime.set(Calendar.DAY_OF_MONTH, day);
                                startTime.set(Calendar.MONTH, month - 1);
                                startTime.set(Calendar.YEAR, year);
                                startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hora_tarefa.split(":")[0]));
                                startTime.set(Calendar.MINUTE, Integer.parseInt(hora_tarefa.split(":")[1]));
                                startTime.set(Calendar.SECOND, Integer.parseInt(hora_tarefa.split(":")[2]));
                                startTime.set(Calendar.MILLISECOND, 0);

                                Calendar endTime = Calendar.getInstance();
                                SimpleDateFormat fullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                endTime.setTime(fullDate.parse(dataFimTarefa));

                                final WeekViewEvent event = new WeekViewEvent(idPrevisao, formattedI + " - " + formattedF + " - " + titulo, startTime, endTime);
                                event.setColor(color);
                                event.getTaskDetails().put("type", "TP");
                                event.getTaskDetails().put("idTarefa", jsonSMS.getString("idTarefas"));
                                event.getTaskDetails().put("idTipoTarefa", jsonSMS.getString("fk_idTipoTarefa"));
                                event.getTaskDetails().put("tipoTarefa", jsonSMS.getString("tipoTarefa"));
                                event.getTaskDetails().put("data_tarefa", jsonSMS.getString("data_tarefa"));
                                event.getTaskDetails().put("hora_tarefa", jsonSMS.getString("hora_tarefa"));
                                event.getTaskDetails().put("dataFimTarefa", jsonSMS.getString("dataFimTarefa"));
                                event.getTaskDetails().put("dataFinalTarefa", jsonSMS.getString("dataFimTarefa"));
                                event.getTaskDetails().put("fk_idGinasio", jsonSMS.getString("fk_idGinasio"));
                                event.getTaskDetails().put("nome", jsonSMS.getString("nome"));
                                event.getTaskDetails().put("numFuncionarioResponsavel", jsonSMS.getString("numFuncionario"));
                                event.getTaskDetails().put("profiles", jsonSMS.getString("profiles"));
                                event.getTaskDetails().put("idStatusClientes", jsonSMS.getString("fk_idStatusClientes"));
                                event.getTaskDetails().put("numSocio", jsonSMS.getString("fk_numSocio"));

                                // Previsions are always stored with confirmation "3" and cannot
                                // confirm attendance.
                                event.getTaskDetails().put("idConfirmacao", "3");
                                event.getTaskDetails().put("hasApp", "0");
                                if (jsonSMS.has("hasApp"))
                                    event.getTaskDetails().put("hasApp", jsonSMS.getString("hasApp"));

                                event.getTaskDetails().put("email", "");
                                if (jsonSMS.has("email"))
                                    event.getTaskDetails().put("email", jsonSMS.getString("email"));

                                event.getTaskDetails().put("numeroTelemovel", "");
                                if (jsonSMS.has("numeroTelemovel"))
                                    event.getTaskDetails().put("numeroTelemovel", jsonSMS.getString("numeroTelemovel"));

                                event.getTaskDetails().put("fk_idStatusGlobalTarefas", jsonSMS.getString("fk_idStatusGlobalTarefas"));
                                // If the prevision has no task status of its own, getString throws
                                // and the global status and colour are used instead.
                                try {
                                    event.getTaskDetails().put("statusTarefa", jsonSMS.getString("statusTarefa"));
                                    event.getTaskDetails().put("corStatusTarefa", jsonSMS.getString("corStatusTarefa"));
                                } catch (Exception e) {
                                    event.getTaskDetails().put("statusTarefa", jsonSMS.getString("descStatusGlobalTarefas"));
                                    event.getTaskDetails().put("corStatusTarefa", jsonSMS.getString("corStatusGlobalTarefas"));
                                }

                                // These keys, unlike the optional ones above, must be present; a
                                // missing one aborts parsing of the whole response.
                                event.getTaskDetails().put("descStatusGlobalTarefas", jsonSMS.getString("descStatusGlobalTarefas"));
                                event.getTaskDetails().put("corStatusGlobalTarefas", jsonSMS.getString("corStatusGlobalTarefas"));
                                event.getTaskDetails().put("descStatusCliente", jsonSMS.getString("descStatusCliente"));
                                event.getTaskDetails().put("corStatusCliente", jsonSMS.getString("corStatusCliente"));
                                event.getTaskDetails().put("podeConfirmarPresenca", "0");


                                event.getTaskDetails().put("tipoSocio", jsonSMS.getString("tipoSocio"));
                                event.getTaskDetails().put("nomeCompleto", jsonSMS.getString("nomeCompleto"));
                                event.getTaskDetails().put("responsavel", jsonSMS.getString("responsavel"));
                                event.getTaskDetails().put("idOpcoesTarefaRepetitiva", jsonSMS.getString("idOpcoesTarefaRepetitiva"));

                                if (jsonSMS.has("archived"))
                                    event.getTaskDetails().put("archived", jsonSMS.getString("archived"));
                                else
                                    event.getTaskDetails().put("archived", "0");
                                if (jsonSMS.has("dataDeNascimento")) {
                                    event.getTaskDetails().put("dataDeNascimento", jsonSMS.getString("dataDeNascimento"));
                                }
                                newEvents.add(event);
                            }

                            // Staff schedules. fk_idTipoHorario "1000000" marks a blocked slot,
                            // offset by 20000000 and tagged "B". Any other type is offset by
                            // 10000000 and tagged "AG".
                            for (int i = 0; i < scheduleArray.length(); i++) {

                                JSONObject jsonSchedule = scheduleArray.getJSONObject(i);

                                Integer id = jsonSchedule.getInt("id");
                                String start = jsonSchedule.getString("start");
                                String end = jsonSchedule.getString("end");
                                String title = jsonSchedule.getString("title");
                                String red;
                                String blue;
                                String green;

                                try {
                                    // Colour arrives as "rgb(r, g, b)". For example "rgb(10, 200,
                                    // 30)" gives red 10, green 200 and blue 30.
                                    red = jsonSchedule.getString("color").replace("rgb(", "").replace(")", "").split(",")[0].replace(" ", "");
                                    green = jsonSchedule.getString("color").replace("rgb(", "").replace(")", "").split(",")[1].replace(" ", "");
                                    blue = jsonSchedule.getString("color").replace("rgb(", "").replace(")", "").split(",")[2].replace(" ", "");
                                } catch (Exception e) {
                                    // Fall back to grey when the color is missing or malformed
                                    red = "120";
                                    blue = "120";
                                    green = "120";
                                }

                                // The grey fallback covers a missing key or fewer than three
                                // parts. Each part must still be an integer for parseInt.
                                int color = Color.rgb(Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));

                                Calendar startTime = Calendar.getInstance();
                                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                startTime.setTime(sdf2.parse(start));

                                Calendar endTime = Calendar.getInstance();
                                endTime.setTime(sdf2.parse(end));

                                StringBuilder sb1 = new StringBuilder("");
                                sb1.append(sdf.format(dateFormat.parse(start)));
                                sb1.append(" - ");
                                sb1.append(sdf.format(dateFormat.parse(end)));
                                sb1.append(" - ");
                                sb1.append(title);

                                // Events are built only when both ends are set.
                                if (!start.equals("null") && !end.equals("null")) {
                                    if (!jsonSchedule.getString("fk_idTipoHorario").equals("1000000")) {
                                        final WeekViewEvent event1 = new WeekViewEvent(id + 10000000, sb1.toString(), startTime, endTime);
                                        event1.setColor(color);
                                        event1.setTaskDetails("AG", jsonSchedule.getString("fk_idTipoHorario"), jsonSchedule.getString("TipoHorario"), jsonSchedule.getString("nickname"), jsonSchedule.getString("titulo"), jsonSchedule.getString("cargoResponsavel"), jsonSchedule.getString("numFuncionario"), jsonSchedule.getString("observacoes"));


                                        if (jsonSchedule.has("fk_idGinasio")) {
                                            event1.getTaskDetails().put("fk_idGinasio", jsonSchedule.getString("fk_idGinasio"));
                                        } else {
                                            // Schedules without a gym default to gym "1".
                                            event1.getTaskDetails().put("fk_idGinasio", "1");
                                        }

                                        // Only a non-zero showCustomStatus adds the suggestion
                                        // bubble key.
                                        if (jsonSchedule.has("showCustomStatus") && jsonSchedule.getInt("showCustomStatus") != 0) {
                                            event1.getTaskDetails().put("addSugestionBubble", jsonSchedule.getString("showCustomStatus"));
                                        }

                                        if (jsonSchedule.has("numFuncionarioSecundario")) {
                                            event1.getTaskDetails().put("numFuncionarioSecundario", jsonSchedule.getString("numFuncionarioSecundario"));
                                        } else {
                                            event1.getTaskDetails().put("numFuncionarioSecundario", "0");
                                        }

                                        if (idToOpen != null && idToOpen.equals(event1.getId())) {
                                            // Open Dialog
                                            showDialog(getActivity(), event1.getStartTime(), event1.getEndTime(), event1.getName(), event1.getTaskDetails(), event1);
                                            idToOpen = null;
                                        }
                                        newEvents.add(event1);
                                    } else {
                                        // Employee, task type and schedule type ids are joined
                                        // with ";" and no trailing separator. For example
                                        // ["3","7"] gives "3;7".
                                        StringBuilder sbEmpregados = new StringBuilder("");
                                        JSONArray empregados = jsonSchedule.getJSONArray("employees");
                                        for (int e = 0; e < empregados.length(); e++) {
                                            sbEmpregados.append(empregados.getString(e));
                                            if (e != empregados.length() - 1) {
                                                sbEmpregados.append(";");
                                            }
                                        }

                                        StringBuilder sbTipoTarefa = new StringBuilder("");
                                        JSONArray tipoTarefa = jsonSchedule.getJSONArray("taskTypes");
                                        for (int e = 0; e < tipoTarefa.length(); e++) {
                                            sbTipoTarefa.append(tipoTarefa.getString(e));
                                            if (e != tipoTarefa.length() - 1) {
                                                sbTipoTarefa.append(";");
                                            }
                                        }

                                        StringBuilder sbTipoAgendamento = new StringBuilder("");
                                        JSONArray tipoAgendamento = jsonSchedule.getJSONArray("scheduleTypes");
                                        for (int e = 0; e < tipoAgendamento.length(); e++) {
                                            sbTipoAgendamento.append(tipoAgendamento.getString(e));
                                            if (e != tipoAgendamento.length() - 1) {
                                                sbTipoAgendamento.append(";");
                                            }
                                        }
                                        // Blocked schedule
                                        final WeekViewEvent event1 = new WeekViewEvent(id + 20000000, sb1.toString(), startTime, endTime);
                                        event1.setColor(color);
                                        event1.setTaskDetails("B", jsonSchedule.getString("fk_idTipoHorario"), "Horário Bloqueado", jsonSchedule.getString("titulo"), jsonSchedule.getString("observacoes"), sbEmpregados.toString(), sbTipoTarefa.toString(), sbTipoAgendamento.toString(), jsonSchedule.getString("id"));

                                        if (jsonSchedule.has("fk_idGinasio")) {
                                            event1.getTaskDetails().put("fk_idGinasio", jsonSchedule.getString("fk_idGinasio"));
                                        } else {
                                            event1.getTaskDetails().put("fk_idGinasio", "1");
                                        }
                                        newEvents.add(event1);
                                    }
                                }

                            }

                            // Task spaces are tagged "S" and offset by 40000000. The colour
                            // parsing here has no fallback, so a malformed colour ends parsing of
                            // the response.
                            for (int i = 0; i < tasksSpacesArray.length(); i++) {

                                JSONObject jsonSMS = tasksSpacesArray.getJSONObject(i);

                                Integer idGabinete = jsonSMS.getInt("idGabinetes");
                                String start = jsonSMS.getString("start");
                                String end = jsonSMS.getString("end");
                                String title = jsonSMS.getString("title");
                                String red = jsonSMS.getString("color").replace("rgb(", "").replace(")", "").split(",")[0].replace(" ", "");
                                String green = jsonSMS.getString("color").replace("rgb(", "").replace(")", "").split(",")[1].replace(" ", "");
                                String blue = jsonSMS.getString("color").replace("rgb(", "").replace(")", "").split(",")[2].replace(" ", "");

                                int color = Color.rgb(Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));

                                Calendar startTime = Calendar.getInstance();
                                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                startTime.setTime(sdf2.parse(start));

                                Calendar endTime = Calendar.getInstance();
                                endTime.setTime(sdf2.parse(end));

                                StringBuilder sb1 = new StringBuilder("");
                                sb1.append(sdf.format(dateFormat.parse(start)));
                                sb1.append(" - ");
                                sb1.append(sdf.format(dateFormat.parse(end)));
                                sb1.append(" - ");
                                sb1.append(title);

                                if (!start.equals("null") && !end.equals("null")) {
                                    final WeekViewEvent gEvent = new WeekViewEvent(idGabinete + 40000000, sb1.toString(), startTime, endTime);
                                    gEvent.setColor(color);

                                    gEvent.getTaskDetails().put("type", "S");
                                    gEvent.getTaskDetails().put("idGabinetes", jsonSMS.getString("idGabinetes"));
                                    gEvent.getTaskDetails().put("descricao", jsonSMS.getString("descricao"));
                                    gEvent.getTaskDetails().put("title", jsonSMS.getString("title"));
                                    // A null observation is stored as empty text.
                                    gEvent.getTaskDetails().put("observacoes", (jsonSMS.getString("observacoes").equals("null") ? "" : jsonSMS.getString("observacoes")));

                                    newEvents.add(gEvent);
                                }

                            }


                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismissProgressDialog();
                            }
                        }

                    } catch (JSONException e) {
                        // Returns before caching, so a response that fails to parse leaves no
                        // cached list for this week.
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismissProgressDialog();
                        }
                        if (getActivity() != null)
                            showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        return;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismissProgressDialog();
                        }
                        if (getActivity() != null)
                            showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        return;
                    }

                    // Stored under the same year + week key that was marked as loading.
                    events.put(String.valueOf(pYear) + String.valueOf(pWeek), newEvents);
                    if (n > 0) {
                        n--;
                    }
                    // Filtering runs once, after the last pending week has arrived and the filter
                    // lists are ready.
                    if (n <= 0 && filterDone) {
                        filterEvents();
                    }
                }

                // No events are cached for the week on failure. Only the progress dialog is closed
                // and an alert is shown if the fragment is still attached.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    ///Failed to access server
                    if (progressDialog != null) {
                        progressDialog.dismissProgressDialog();
                    }
                    if (getActivity() != null)
                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                }
            });
        }
    }

    //          //
    // Filtros  //
    //          //
    public void displayChoosenFitler(JSONObject jsonSMS) {
        // Rebuilds every filter type from the server's filter details. Each type is reset to
        // inactive first, except "relacaoFiltrosGabinetes", which always stays active.
        try {
            for (TipoFiltros tipoFiltro : allFilters) {
                tipoFiltro.active = false;
                if (tipoFiltro.tableName.equals("relacaoFiltrosGabinetes")) {
                    tipoFiltro.active = true;
                }

                if (jsonSMS.has(tipoFiltro.tableName)) {
                    tipoFiltro.active = true;

                    ArrayList<Integer> ids = new ArrayList<>();
                    // The value may be an array of ids or a single int. A single 0 means no id is
                    // selected.
                    try {
                        JSONArray array = jsonSMS.getJSONArray(tipoFiltro.tableName);
                        for (int e = 0; e < array.length(); e++) {
                            ids.add(array.getInt(e));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();

                        try {
                            Integer intValue = jsonSMS.getInt(tipoFiltro.tableName);
                            if (intValue != 0)
                                ids.add(intValue);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Each known filter is active exactly when its id was listed, and the result
                    // is copied into dynamicFilter under the same table.
                    List<Filtro> filtros = dynamicFilterKeys.get(tipoFiltro.tableName);
                    if (filtros != null) {
                        for (Filtro filtro : filtros) {
                            filtro.active = false;
                            if (ids.contains(filtro.id)) {
                                filtro.active = true;
                            }
                            dynamicFilter.get(tipoFiltro.tableName).put(filtro.id, filtro.active);
                        }
                    }
                } else if (tipoFiltro.tableName.equals("relacaoFiltrosGabinetes")) {
                    List<Filtro> filtros = dynamicFilterKeys.get(tipoFiltro.tableName);
                    if (filtros != null) {
                        for (Filtro filtro : filtros) {
                            filtro.active = false;
                            dynamicFilter.get(tipoFiltro.tableName).put(filtro.id, filtro.active);
                        }
                    }
                } else if (jsonSMS.has("otherFilter")) {
                    // Has Other Filters
                    JSONArray arrayFilters = jsonSMS.getJSONArray("otherFilter");
                    for (int i = 0; i < arrayFilters.length(); i++) {
                        JSONObject filter = arrayFilters.getJSONObject(i);
                        if (tipoFiltro.idTiposFiltro == filter.getInt("fk_idTiposFiltro")) {
                            tipoFiltro.active = true;
                            tipoFiltro.filterResult = filter.getString("valor");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Recomputed from the filter states just set. Index 1 holds the gym ids, as in
        // getCalendarAndSchedule.
        String[] gabinetesAndStatus = getStringArrays();
        fk_idGinasio = gabinetesAndStatus[0];
        fk_idGinasio = gabinetesAndStatus[1];
    }

}
