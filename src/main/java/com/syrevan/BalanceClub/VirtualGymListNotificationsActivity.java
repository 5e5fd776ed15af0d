package com.syrevan.BalanceClub;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.DinamicFilterDialog;
import com.syrevan.BalanceClub.library.Filtro;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.RestClient;
import com.syrevan.BalanceClub.library.TipoFiltros;
import com.syrevan.LayoutRes.SwipeController;
import com.syrevan.LayoutRes.SwipeControllerButtonHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymListNotificationsActivity extends Fragment {
    private ArrayList<Notification> notificacoes,notificacoesFiltered;
    private RecyclerView listViewNotifications;
    private RelativeLayout relativeLayoutSearch;
    private EditText inputSearch,inputSearchSubject;
    private ProgressDialog progressDialog;
    private String numFuncLogado;
    private HashMap<String, List<Filtro>> dynamicFilterKeys;
    private HashMap<String, HashMap<Integer, Boolean>> dynamicFilter;
    private Notification openNotification;
    Integer page;
    private CustomRecyclerViewAdapter adapter;
    private ArrayList<TipoFiltros> allFilters;
    ItemTouchHelper itemTouchhelper;
    LinearLayoutManager layoutManager;
    private View viewCorrect;
    private ProgressBar progressBarAddMoreItems;

    boolean nonReadedFilter, readedFilter;
    boolean nonArchivedFilter, archivedFilter;

    TextWatcher textWatcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The cancel buttons set this flag before clearing the text. The clear then filters at
            // once and drops any pending delayed search, instead of waiting the usual second.
            // Every other edit restarts the one-second debounce.
            if (statusSearchCanceled) {
                filter();
                stopDisconnectTimer();
            }else
                resetDisconnectTimer();

            // The flag covers only the single change caused by the cancel button.
            statusSearchCanceled = false;
        }
    };

    TextWatcher textWatcher2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (statusSearchCanceled2) {
                filter();
                stopDisconnectTimer();
            }else
                resetDisconnectTimer();

            statusSearchCanceled2 = false;
        }
    };

    boolean textWatcherSeted = false;

    /**
     * This does nothing until the search fields exist. remove=true always detaches; remove=false
     * attaches only if not already attached.
     */
    private void setTextWatchers(boolean remove){
        if (inputSearch == null || inputSearchSubject == null)
            return;

        if (remove){
            textWatcherSeted = false;
            inputSearch.removeTextChangedListener(textWatcher1);
            inputSearchSubject.removeTextChangedListener(textWatcher2);
        }else if (!textWatcherSeted){
            textWatcherSeted = true;
            inputSearch.addTextChangedListener(textWatcher1);
            inputSearchSubject.addTextChangedListener(textWatcher2);
        }
    }
    boolean firstTime = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_notifications, container, false);
        // This dialog instance is reused by every request in this class, which call setMessage and
        // show on it. It must exist before any request starts.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait_please_label));
        LayoutUtilities.dismissProgressDialog(getActivity(),progressDialog);
        setHasOptionsMenu(true);

        numFuncLogado="";
        // The filter definitions are built once per fragment instance, so the user's selections
        // survive a recreated view.
        if (dynamicFilterKeys==null || dynamicFilter==null || allFilters==null) {
            setFilterArrays();
        }

        importarAssets(v);
        SharedPreferences prefs = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        // The search watchers stay detached from here until a load succeeds and re-attaches them.
        // Text changes in the meantime start no search.
        setTextWatchers(true);

        numFuncLogado = prefs.getString("numFuncionario","");
        // The first view loads page 1 by appending. A later recreation of the view refreshes,
        // reloading every page already fetched.
        getAllNotifications(!firstTime);
        firstTime = false;

        return v;
    }

    public void importarAssets(View v){
        listViewNotifications = (RecyclerView) v.findViewById(R.id.listNotifications);
        progressBarAddMoreItems = (ProgressBar) v.findViewById(R.id.progressBarAddMoreItems);
        viewCorrect = (View) v.findViewById(R.id.viewCorrect);

        progressBarAddMoreItems.setVisibility(View.GONE);
        viewCorrect.setVisibility(View.GONE);

        relativeLayoutSearch = (RelativeLayout) v.findViewById(R.id.relativeLayoutSearch);

        inputSearch = (EditText) v.findViewById(R.id.inputSearch);
        inputSearchSubject = (EditText) v.findViewById(R.id.inputSearchSubject);

        Button cancel = (Button) v.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag must be set before setText(""), because setText fires afterTextChanged
                // synchronously.
                statusSearchCanceled = true;
                inputSearch.setText("");
                hideKeyboard();
                relativeLayoutSearch.setVisibility(View.GONE);
            }
        });

        Button cancel2 = (Button) v.findViewById(R.id.cancelSubject);
        cancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusSearchCanceled2 = true;
                inputSearchSubject.setText("");
                hideKeyboard();
                relativeLayoutSearch.setVisibility(View.GONE);
            }
        });

        inputSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter searches at once and cancels the pending debounced search, so only one
                // request is sent.
                if((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)){
                    hideKeyboard();
                    filter();
                    stopDisconnectTimer();
                    return true;

                }
                return false;
            }
        });

        inputSearchSubject.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard();
                    filter();
                    stopDisconnectTimer();
                    return true;

                }
                return false;
            }
        });
    }

    public void resetDisconnectTimer(){
        // Each call replaces any pending search, so the search runs one second after the last
        // change.
        searchHandler.removeCallbacks(searchCallback);
        searchHandler.postDelayed(searchCallback, 1000);
    }

    public void stopDisconnectTimer(){
        searchHandler.removeCallbacks(searchCallback);
    }

    boolean statusSearchCanceled = false, statusSearchCanceled2 = false;
    private Handler searchHandler = new Handler();

    private Runnable searchCallback = new Runnable(){
        public void run() {
            Log.d("RESTCLIENT", "run: ");
            filter();
        }
    };

    /**
     * There may be no focused view; any error while hiding the keyboard is ignored.
     */
    private void hideKeyboard() {
        InputMethodManager inm = (InputMethodManager) getActivity().getSystemService(MainActivity.INPUT_METHOD_SERVICE);
        try {
            if (inm.isAcceptingText()) {
                inm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notifications_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.notifications_add:
                startNewNotification();
                return true;

            case R.id.notifications_refresh:
                getAllNotifications(true);
                return true;

            case R.id.notifications_filter:
                DinamicFilterDialog noFilterDialog = new DinamicFilterDialog(confirmInterface, getActivity(), dynamicFilterKeys, dynamicFilter, allFilters);
                noFilterDialog.showFilterDialog();
                return true;

            case R.id.action_search:
                if (relativeLayoutSearch.getVisibility()==View.VISIBLE)
                    relativeLayoutSearch.setVisibility(View.GONE);
                else
                    relativeLayoutSearch.setVisibility(View.VISIBLE);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    int pageSize = 25;
    boolean isLoadingMoreItems = false;

    private void getAllNotifications(final boolean refresh) {
        if (getActivity() == null)
            return;

        lastPage = false;
        final SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        isLoadingMoreItems = true;

        // The side paddings are captured before the request so both callbacks restore them. Only
        // the bottom padding changes while more items load.
        final int leftPadding = listViewNotifications.getPaddingLeft();
        final int rightPadding = listViewNotifications.getPaddingRight();
        // Dropping the adapter makes setAdapter build a new adapter, layout manager, swipe helper
        // and scroll listener for this load.
        if (refresh) {
            adapter = null;
        }

        // Appending is only possible when a list already exists. Otherwise the list restarts empty
        // and the blocking progress dialog is shown.
        if (!refresh && notificacoes!=null) {
            // show add more items progress
            progressBarAddMoreItems.setVisibility(View.VISIBLE);
            viewCorrect.setVisibility(View.VISIBLE);
            listViewNotifications.setEnabled(false);
            // The 40dp bottom padding makes room for the bottom progress bar. Disabling the list
            // and showing viewCorrect, which consumes clicks, blocks touches until the response
            // arrives.
            listViewNotifications.setPadding(leftPadding,0,rightPadding,LayoutUtilities.dp2px(getContext(),40));
        }else{
            notificacoes = new ArrayList<>();
            if (getActivity() != null)
                progressDialog.setMessage(getString(R.string.VirtualGymListNotificationsActivity_1));

            progressDialog.show();
        }

        JSONObject jsonBody = new JSONObject();

        try {
            // The filter ids checked in this loop are the ones created in setFilterArrays.
            // Changing an id there silently drops its part of the request.
            for (TipoFiltros filtro : allFilters) {
                if (filtro.idTiposFiltro == 1000001 && filtro.active) {
                    // The date filter result must split into exactly three "$"-separated parts
                    // once "DATE?" is removed. Part 0 is ignored, part 1 is the start and part 2
                    // is the end. For example, "DATE?a$b$c" gives start "b" and end "c". Any other
                    // shape sends no dates.
                    String[] segments = filtro.filterResult.replace("DATE?", "").split("\\$");
                    if (segments.length == 3) {
                        JSONObject dates = new JSONObject();
                        dates.put("dataInicio", segments[1]);
                        dates.put("dataFim", segments[2]);
                        jsonBody.put("dates", dates);
                    }
                }
                if (filtro.idTiposFiltro == 1000002 && filtro.active) {
                    JSONArray notificationTypesArray = new JSONArray();
                    // Filter option 1 maps to server type "1", option 2 to types "2" and "3", and
                    // option 3 to type "4". The adapter follows the same grouping: types 2 and 3
                    // share one icon.
                    if (dynamicFilter.get("conversationType").get(1) == true) {
                        notificationTypesArray.put("1");
                    }
                    if (dynamicFilter.get("conversationType").get(2) == true) {
                        notificationTypesArray.put("2");
                        notificationTypesArray.put("3");
                    }
                    if (dynamicFilter.get("conversationType").get(3) == true) {
                        notificationTypesArray.put("4");
                    }
                    jsonBody.put("notificationTypes", notificationTypesArray);
                } else if (filtro.idTiposFiltro == 1000002) {
                    JSONArray notificationTypesArray = new JSONArray();
                    notificationTypesArray.put("1");
                    notificationTypesArray.put("2");
                    notificationTypesArray.put("3");
                    notificationTypesArray.put("4");
                    jsonBody.put("notificationTypes", notificationTypesArray);
                }
                // The archived/non-archived flags are copied from the dialog here.
                // makeArchiveConversationRequest reads them to decide whether a toggled row still
                // belongs in the list.
                if (filtro.idTiposFiltro == 1000003 && filtro.active) {
                    archivedFilter = dynamicFilter.get("archived").get(1);
                    nonArchivedFilter = dynamicFilter.get("archived").get(2);
                    // A key is sent only when exactly one option is checked: option 1 sends
                    // archived "1" and option 2 sends "0". With both or neither checked, no
                    // archived key is sent.
                    if (dynamicFilter.get("archived").get(1) && dynamicFilter.get("archived").get(2)==false) {
                        jsonBody.put("archived", "1");
                    }
                    if (dynamicFilter.get("archived").get(2) && dynamicFilter.get("archived").get(1)== false) {
                        jsonBody.put("archived", "0");
                    }
                }else if (filtro.idTiposFiltro == 1000003) {
                    archivedFilter = false;
                    nonArchivedFilter = true;
                    jsonBody.put("archived", "0");
                }

                // Option 1 sends statusLeitura "1" and option 2 sends "0". With both or neither
                // checked, no key is sent. There is no inactive branch, so readedFilter and
                // nonReadedFilter keep their last values when this filter is off.
                if (filtro.idTiposFiltro == 1000004 && filtro.active) {
                    readedFilter = dynamicFilter.get("readed").get(1);
                    nonReadedFilter = dynamicFilter.get("readed").get(2);
                    if (dynamicFilter.get("readed").get(1) && dynamicFilter.get("readed").get(2)==false) {
                        jsonBody.put("statusLeitura", "1");
                    }
                    if (dynamicFilter.get("readed").get(2) && dynamicFilter.get("readed").get(1) == false) {
                        jsonBody.put("statusLeitura", "0");
                    }
                }
            }

            if (inputSearch.getText().toString().length() != 0)
                jsonBody.put("numOrName", inputSearch.getText().toString());

            if (inputSearchSubject.getText().toString().length() != 0)
                jsonBody.put("subject", inputSearchSubject.getText().toString());

            if (refresh) {
                // A refresh reloads every page loaded so far in one request, starting at offset 0.
                // For example, after three pages the limit is 25 * 3 = 75 rows. This relies on
                // page having been set by an earlier non-refresh call. The first load from
                // onCreateView is always a non-refresh call.
                int newSize = pageSize * this.page;
                jsonBody.put("limitOffset", 0);
                jsonBody.put("limitSize", newSize);
            } else {
                // Appending moves to the next page. The first append starts at page 1.
                if (this.page == null)
                    this.page = 1;
                else
                    this.page += 1;

                // This is the zero-based row offset of the page. For example, page 3 gives offset
                // (3 - 1) * 25 = 50 with a size of 25.
                pageOffset = (this.page - 1) * pageSize;
                jsonBody.put("limitOffset", pageOffset);
                jsonBody.put("limitSize", pageSize);
            }

            jsonBody.put("numFuncionario", numFuncLogado);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = null;
        entity = new StringEntity(jsonBody.toString(), "UTF-8");
        RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(getContext(), Constants.BASE_URL, "apiPushNotifications.php?method=" + "getAllEmployeeNotificationsWithFilters", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The loading flag is cleared on both success and failure, so a later scroll can
                // request again.
                isLoadingMoreItems = false;
                if (getActivity() != null)
                    LayoutUtilities.dismissProgressDialog(getActivity(),progressDialog);

                progressBarAddMoreItems.setVisibility(View.GONE);
                viewCorrect.setVisibility(View.GONE);
                listViewNotifications.setEnabled(true);
                listViewNotifications.setPadding(leftPadding,0,rightPadding,0);

                String errorResponse = "";
                try {
                    errorResponse = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject obj = new JSONObject(errorResponse);
                    // The rows are under a key named after the API method.
                    JSONArray jsonArray = new JSONArray(obj.getJSONArray("getAllEmployeeNotificationsWithFilters").toString());
                    JSONObject resps = new JSONObject(errorResponse);
                    if (resps.has("deletedByIntervenient")) {
                        // Rows the server reports as deleted by this participant are counted
                        // toward the page. A page only counts as the last one when returned rows
                        // plus deleted rows fall short of pageSize. For example, 20 returned + 5
                        // deleted = 25, so more pages are still requested.
                        if (jsonArray.length() + resps.getInt("deletedByIntervenient") < pageSize)
                            lastPage = true;
                    }else {
                        // Without the deleted count, any response shorter than a full page marks
                        // the end. More scroll loads are blocked until lastPage is reset by the
                        // next request.
                        if (jsonArray.length() < pageSize)
                            lastPage = true;
                    }

                    for(int i = 0; i<jsonArray.length(); i++){
                        JSONObject o = jsonArray.getJSONObject(i);
                        String readedStatus;
                        // Any read status other than "1" is treated as unread.
                        if (o.getString("statusLeitura").equals("1"))
                            readedStatus = "1";
                        else
                            readedStatus = "0";

                        // org.json returns the text "null" for JSON null values. The code compares
                        // against "null" for that reason, and a null group id becomes "0".
                        Notification not = new Notification(o.getString("id_funcionarios_mensagens"),o.getString("fk_idGrupoNotificacoes").equals("null") ? "0" : o.getString("fk_idGrupoNotificacoes"),o.getString("data_registo"),
                                o.getString("numFuncionarioRemetente"), o.getString("nicknameRemetente"),
                                o.getString("numFuncionarioDestino"), o.getString("nicknameDestino"),
                                o.getString("numSocioRemetente"), o.getString("nomeSocioRemetente"),
                                o.getString("numSocioDestino"), o.getString("nomeSocioDestino"),
                                readedStatus,

                                o.getString("fk_idFuncionarioMensagensAssunto"), o.getString("assunto"),
                                o.getString("countMensagens"), o.getInt("type"));

                        // The first line names the other party. A message count above 1 is
                        // appended, e.g. "<name> (3)". The counts "0" and "1" show the name alone.
                        // If no participant pair matches, the line stays empty.
                        not.firstLineName = "";
                        // A member recipient name takes precedence over every other rule. Like the
                        // other party fields, an absent one reads "null".
                        if (!not.nomeSocioDestino.equals("") && !not.nomeSocioDestino.equals("null"))
                            if (not.countMensagens.equals("0") || not.countMensagens.equals("1"))
                                not.firstLineName = not.nomeSocioDestino;
                            else
                                not.firstLineName = not.nomeSocioDestino + " (" + not.countMensagens + ")";
                        else {
                            if (!not.numFuncionarioRemetente.equals("null") && !not.numFuncionarioDestino.equals("null")){

                                // For employee-to-employee types other than 2 and 3, the name
                                // shown is whichever nickname is not the logged-in employee. Types
                                // 2 and 3 always show the sender.
                                if (not.type != 2 && not.type != 3) {
                                    if (not.numFuncionarioRemetente.equals(sharedPreferences.getString("numFuncionario", ""))) {
                                        if (not.countMensagens.equals("0") || not.countMensagens.equals("1"))
                                            not.firstLineName = not.nicknameDestino;
                                        else
                                            not.firstLineName = not.nicknameDestino + " (" + not.countMensagens + ")";

                                    } else {
                                        if (not.countMensagens.equals("0") || not.countMensagens.equals("1"))
                                            not.firstLineName = not.nicknameRemetente;
                                        else
                                            not.firstLineName = not.nicknameRemetente + " (" + not.countMensagens + ")";
                                    }
                                }else{
                                    if (not.countMensagens.equals("0") || not.countMensagens.equals("1"))
                                        not.firstLineName = not.nicknameRemetente;
                                    else
                                        not.firstLineName = not.nicknameRemetente + " (" + not.countMensagens + ")";
                                }

                            } else if (!not.numFuncionarioRemetente.equals("null") && !not.numSocioDestino.equals("null")){
                                if (not.countMensagens.equals("0") || not.countMensagens.equals("1"))
                                    not.firstLineName = not.nomeSocioDestino;
                                else
                                    not.firstLineName = not.nomeSocioDestino + " (" + not.countMensagens + ")";

                            } else if (!not.numFuncionarioDestino.equals("null") && !not.numSocioRemetente.equals("null")){
                                if (not.countMensagens.equals("0") || not.countMensagens.equals("1"))
                                    not.firstLineName = not.nomeSocioRemetente;
                                else
                                    not.firstLineName = not.nomeSocioRemetente + " (" + not.countMensagens + ")";
                            }
                        }

                        // Only an archived value of 1 marks the row archived. Anything else keeps
                        // the constructor's 0.
                        if (o.getInt("archived")==1) {
                            not.arquivada=1;
                        }

                        if (notificacoes == null)
                            notificacoes = new ArrayList<>();

                        notificacoes.add(not);
                        if (readedStatus.equals("0") && !readedFilter){

                        }
                    }
                    // In append mode the list already holds earlier pages, so this alert appears
                    // only when there are no rows at all.
                    if (notificacoes.size()==0 && getActivity()!=null) {
                        showAlertDialogMessage(getString(R.string.VirtualGymListNotificationsActivity_2),getString(R.string.VirtualGymListNotificationsActivity_3));
                    }

                    // The list is bound before any details screen is opened below.
                    setAdapter();
                    if (getActivity() != null) {
                        // A message id handed over by MainActivity is opened once if it is among
                        // the loaded rows. It is then cleared even when it was not found.
                        String messageToRead = ((MainActivity) getActivity()).messageToRead;
                        if (messageToRead != null) {
                            for (Notification notification : notificacoes) {
                                if (notification.id_funcionarios_mensagens.equals(messageToRead)) {
                                    startDetailsActivity(notification);
                                    break;
                                }
                            }
                            ((MainActivity) getActivity()).messageToRead = null;
                        }
                    }

                    // Both ids come from a 1001 result of the compose screen and must be positive.
                    if(fk_idFuncionarioMensagensToOpen > 0 && fk_idFuncionarioMensagensAssuntoToOpen > 0){
                        for (Notification notification : notificacoes) {
                            if (notification.id_funcionarios_mensagens.equals(fk_idFuncionarioMensagensToOpen.toString())){
                                if (notification.fk_idFuncionarioMensagensAssunto.equals(fk_idFuncionarioMensagensAssuntoToOpen.toString())){
                                    startDetailsActivity(notification);
                                    break;
                                }
                            }
                        }
                    }
                    // The ids are reset after every successful load, so a later reload does not
                    // open the conversation again.
                    fk_idFuncionarioMensagensToOpen = 0;
                    fk_idFuncionarioMensagensAssuntoToOpen = 0;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Watchers are re-attached after every successful load. The textWatcherSeted flag
                // keeps them from being added twice.
                setTextWatchers(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                isLoadingMoreItems = false;
                LayoutUtilities.dismissProgressDialog(getActivity(),progressDialog);

                progressBarAddMoreItems.setVisibility(View.GONE);
                viewCorrect.setVisibility(View.GONE);
                listViewNotifications.setEnabled(true);
                listViewNotifications.setPadding(leftPadding,0,rightPadding,0);

                if (getActivity()!=null)
                    showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        // The "realodNot" preference triggers one refresh. It is removed on every resume, so it
        // acts only once.
        if (sharedPreferences.contains("realodNot")){
            getAllNotifications(true);
        }
        sharedPreferences.edit().remove("realodNot").commit();
    }

    private void showAlertDialogMessage(String title, String message){
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    public void startNewNotification(){
        Intent intent = new Intent(getActivity(), VirtualGymChooseForWhoSendNotification.class);
        startActivityForResult(intent, ConstantsNew.SEND_NOTIFICATION_REQUEST_CODE);
    }

    Integer fk_idFuncionarioMensagensToOpen = 0;
    Integer fk_idFuncionarioMensagensAssuntoToOpen = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The compose screen and the details screen both use request code 1000. Result 1001
        // reloads and opens the new conversation. Results 1003, 1004 and 1005 delete, toggle
        // archive or mark unread the conversation opened by startDetailsActivity.
        if (requestCode == ConstantsNew.SEND_NOTIFICATION_REQUEST_CODE ){
            if( resultCode == ConstantsNew.SEND_NOTIFICATION_REQUEST_SUCCESS){
                data.putExtra("result_selected_item_Notifications",data.getStringExtra("result_selected_item_Notifications"));
                fk_idFuncionarioMensagensToOpen = data.getIntExtra("fk_idFuncionarioMensagens",0);
                fk_idFuncionarioMensagensAssuntoToOpen = data.getIntExtra("fk_idFuncionarioMensagensAssunto",0);

                // recarregar msg
                getAllNotifications(true);
            } else if (resultCode == ConstantsNew.SEND_NOTIFICATION_REQUEST_DELETE_NOTIFICATION) {
                if (openNotification != null) {
                    makeDeleteConversationRequest(openNotification);
                }
            }else if (resultCode == ConstantsNew.SEND_NOTIFICATION_REQUEST_ARCHIVE_NOTIFICATION) {
                if (openNotification != null) {
                    makeArchiveConversationRequest(openNotification);
                }
            }else if (resultCode == ConstantsNew.SEND_NOTIFICATION_REQUEST_MARK_UNREADED_NOTIFICATION) {
                if (openNotification != null) {
                    markAsUnReaded(openNotification);
                }
            }
        }
        // The opened conversation is forgotten after any result, so an action code can act on it
        // only once.
        openNotification = null;
    }

    /**
     * Fields hold the server strings verbatim, with missing values as the text "null". arquivada
     * starts at 0 and type is the server's conversation type.
     */
    public class Notification{
        public String id_funcionarios_mensagens, data_registo, numFuncionarioRemetente,
                nicknameRemetente, numFuncionarioDestino, nicknameDestino,
                numSocioRemetente, nomeSocioRemetente, numSocioDestino,
                nomeSocioDestino, statusLeitura, fk_idFuncionarioMensagensAssunto,
                assunto, firstLineName, countMensagens, fk_idGrupoNotificacoes;
        public Integer arquivada, type;

        public Notification(String id_func_msg, String fk_idGrupoNotificacoes, String date, String rem,
                            String remN, String dest, String destN,
                            String socRem, String socNRem, String socDest, String socNDest,
                            String status, String id_msg_asn, String subject, String countMensagens, Integer type) {
            this.id_funcionarios_mensagens=id_func_msg;
            this.fk_idGrupoNotificacoes=fk_idGrupoNotificacoes;
            this.data_registo=date;
            this.numFuncionarioRemetente=rem;
            this.nicknameRemetente=remN;
            this.numFuncionarioDestino=dest;
            this.nicknameDestino=destN;
            this.numSocioRemetente=socRem;
            this.nomeSocioRemetente=socNRem;
            this.numSocioDestino=socDest;
            this.nomeSocioDestino=socNDest;
            this.statusLeitura=status;
            this.fk_idFuncionarioMensagensAssunto = id_msg_asn;
            this.assunto = subject;
            this.countMensagens = countMensagens;
            this.arquivada=0;
            this.type =type;
        }
    }

    /**
     * This remembers the item for onActivityResult and marks it read on the server while the
     * details screen opens.
     */
    public void startDetailsActivity(Notification item){
        openNotification = item;
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        Intent intent = new Intent(getActivity().getApplicationContext(),VirtualGymNotificationDetails.class);
        intent.putExtra("fk_idFuncionarioMensagens",item.id_funcionarios_mensagens);
        intent.putExtra("fk_idFuncionarioMensagensAssunto",item.fk_idFuncionarioMensagensAssunto);
        intent.putExtra("assunto",item.assunto);
        intent.putExtra("statusLeitura",item.statusLeitura);
        intent.putExtra("filtroArchives",item.arquivada==1);
        intent.putExtra("type",item.type);

        // The extras are oriented from the logged-in employee's side. The "Destino" fields always
        // hold the other party, and "toRead" is "SIM" only when the logged-in employee received
        // the message.
        if (!item.numFuncionarioRemetente.equals("null") && !item.numFuncionarioDestino.equals("null")){
            if (item.numFuncionarioRemetente.equals(sharedPreferences.getString("numFuncionario",""))){
                intent.putExtra("numFuncionarioDestino",item.numFuncionarioDestino);
                intent.putExtra("nicknameDestino",item.nicknameDestino);
                intent.putExtra("numFuncionarioRemetente",item.numFuncionarioRemetente);
            }else{
                intent.putExtra("numFuncionarioDestino",item.numFuncionarioRemetente);
                intent.putExtra("nicknameDestino",item.nicknameRemetente);
                intent.putExtra("numFuncionarioRemetente",item.numFuncionarioDestino);
                intent.putExtra("toRead","SIM");
            }
        }else{
            // For employee-to-member rows, the member extras are added only when the logged-in
            // employee is the sender.
            if (!item.numFuncionarioRemetente.equals("null") && !item.numSocioDestino.equals("null")){
                if (item.numFuncionarioRemetente.equals(sharedPreferences.getString("numFuncionario",""))) {
                    intent.putExtra("numSocioDestino", item.numSocioDestino);
                    intent.putExtra("nomeSocioDestino", item.nomeSocioDestino);
                    intent.putExtra("numFuncionarioRemetente", numFuncLogado);
                    intent.putExtra("funcParaSocio", "paraSocio");
                }
            }else{
                if (!item.numFuncionarioDestino.equals("null") && !item.numSocioRemetente.equals("null")){
                    intent.putExtra("numSocioDestino", item.numSocioRemetente);
                    intent.putExtra("nomeSocioDestino", item.nomeSocioRemetente);
                    intent.putExtra("numFuncionarioRemetente", item.numFuncionarioDestino);
                    intent.putExtra("funcParaSocio", "paraSocio");
                    intent.putExtra("toRead","SIM");
                }
            }
        }
        // The read request and the details screen run side by side. The local status changes only
        // if the server confirms.
        changeReadedStatus(item, 1);
        startActivityForResult(intent, ConstantsNew.SEND_NOTIFICATION_REQUEST_CODE);
    }

    /**
     * Deleting asks for confirmation; archiving and marking unread do not.
     */
    public void deleteConversation(final Notification item){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.VirtualGymListNotificationsActivity_4);
        builder.setIcon(android.R.drawable.ic_delete);
        builder.setMessage(R.string.VirtualGymListNotificationsActivity_5)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        makeDeleteConversationRequest(item);
                    }
                })

                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void makeDeleteConversationRequest(final Notification item){
        if ((getActivity())!=null){
            progressDialog.setMessage(getString(R.string.VirtualGymListNotificationsActivity_6));
        }
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("id_funcionarios_mensagens",item.id_funcionarios_mensagens);
        // A missing subject id is sent as "0".
        if (item.fk_idFuncionarioMensagensAssunto.equals("null")){
            params.put("fk_idFuncionarioMensagensAssunto","0");
        }else{
            params.put("fk_idFuncionarioMensagensAssunto",item.fk_idFuncionarioMensagensAssunto);
        }
        params.put("numFuncionario",numFuncLogado);
        RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiUsers.php?method=deleteAllNotificationOfClientOrEmployeeBySubject", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LayoutUtilities.dismissProgressDialog(getActivity(),progressDialog);
                String errorResponse = "";
                try {
                    errorResponse = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject obj = new JSONObject(errorResponse);
                    // A server result of 0 means the delete failed. The row stays and the method
                    // returns early; the dialog was already dismissed.
                    if (Integer.parseInt(obj.getString("successDeleteAllNotificationOfClientOrEmployeeBySubject"))==0) {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), getString(R.string.VirtualGymListNotificationsActivity_7) + "\n" + getString(R.string.VirtualGymListNotificationsActivity_8), Toast.LENGTH_LONG).show();
                        return;
                    }else {
                        // The row is removed from both lists, because the adapter reads the
                        // filtered copy.
                        notificacoes.remove(item);
                        notificacoesFiltered.remove(item);
                        if (adapter!=null) {
                            adapter.notifyDataSetChanged();
                        }

                        if (getActivity() != null)
                            Toast.makeText(getActivity(), R.string.VirtualGymListNotificationsActivity_9, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LayoutUtilities.dismissProgressDialog(getActivity(),progressDialog);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
                LayoutUtilities.dismissProgressDialog(getActivity(), progressDialog);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), getString(R.string.VirtualGymListNotificationsActivity_7) + "\n" + getString(R.string.VirtualGymListNotificationsActivity_8), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Archiving toggles at once, with no confirmation dialog.
     */
    public void archiveConversation(final Notification item) {
        makeArchiveConversationRequest(item);
    }

    /**
     * The request sets the opposite of the current archive state. For example, an archived row (1)
     * is sent 0.
     */
    private void makeArchiveConversationRequest(final Notification item) {
        JSONObject jsonBody = new JSONObject();
        Integer finalArquivada = 0;
        if (item.arquivada == 1)
            finalArquivada = 0;
        else
            finalArquivada = 1;

        if (getActivity() != null) {
            if (finalArquivada==0)
                progressDialog.setMessage(getString(R.string.VirtualGymListNotificationsActivity_10));
            else
                progressDialog.setMessage(getString(R.string.VirtualGymListNotificationsActivity_11));
        }
        progressDialog.show();

        try {
            jsonBody.put("fk_idFuncionarioMensagensAssunto", item.fk_idFuncionarioMensagensAssunto);
            jsonBody.put("fk_idGrupoNotificacoes", item.fk_idGrupoNotificacoes);
            jsonBody.put("intervenient", numFuncLogado);
            jsonBody.put("intervenientType", 2);
            jsonBody.put("notificationType", item.type);
            jsonBody.put("archived", finalArquivada);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = null;

        entity = new StringEntity(jsonBody.toString(), "UTF-8");

        RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        final Integer finalArquivada1 = finalArquivada;

        RestClient.postJson(getContext(), Constants.BASE_URL, "apiPushNotifications.php?method=" + "updateArchiveStatus", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LayoutUtilities.dismissProgressDialog(getActivity(), progressDialog);
                String errorResponse = "";
                try {
                    errorResponse = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject resp = new JSONObject(errorResponse);
                    int success = Integer.parseInt(resp.getString("successUpdateArchiveStatus"));

                    String message = getString(R.string.VirtualGymListNotificationsActivity_12);
                    // A server message replaces the default toast text. The toast is shown whether
                    // or not the update succeeded.
                    if (resp.has("message"))
                        message = resp.getString("message");

                    if (getActivity() != null)
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                    // The local state changes only on success.
                    if (success == 1) {
                        item.arquivada = finalArquivada1;
                        // The row stays only if its new state is still shown by the current
                        // archive filter. For example, archiving while only non-archived rows are
                        // listed removes it.
                        if (item.arquivada==1 && !archivedFilter) {
                            notificacoes.remove(item);
                            notificacoesFiltered.remove(item);

                        }else if (item.arquivada==0 && !nonArchivedFilter) {
                            notificacoes.remove(item);
                            notificacoesFiltered.remove(item);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    if (getActivity()!=null)
                        Toast.makeText(getActivity(), getString(R.string.VirtualGymListNotificationsActivity_12), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LayoutUtilities.dismissProgressDialog(getActivity(), progressDialog);
                if (getActivity()!=null)
                    Toast.makeText(getActivity(), getString(R.string.VirtualGymListNotificationsActivity_12), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void markAsUnReaded(final Notification notification) {
        changeReadedStatus(notification, 0);
    }

    /**
     * A status of 1 marks the conversation read and 0 unread. Local state and the bold styling
     * change only after the server confirms.
     */
    private void changeReadedStatus(final Notification item, final int status){
        if((getActivity())!=null){
            progressDialog.setMessage(getString(R.string.wait_please_label));
        }
        progressDialog.show();
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("fk_idFuncionarioMensagensAssunto", item.fk_idFuncionarioMensagensAssunto);
            jsonBody.put("fk_idGrupoNotificacoes", item.fk_idGrupoNotificacoes);
            jsonBody.put("intervenient", numFuncLogado);
            jsonBody.put("intervenientType", 2);
            jsonBody.put("notificationType", item.type);
            jsonBody.put("statusLeitura", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = null;

        entity = new StringEntity(jsonBody.toString(), "UTF-8");
        RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(getContext(), Constants.BASE_URL, "apiPushNotifications.php?method=" + "setNotificationAsReaded", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String errorResponse = "";
                try {
                    errorResponse = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject obj = new JSONObject(errorResponse);
                    Integer success = Integer.valueOf(obj.getInt("successSetNotificationAsReaded"));
                    if (success == 1) {
                        item.statusLeitura= String.valueOf(status);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    LayoutUtilities.dismissProgressDialog(getActivity(), progressDialog);
                }catch (Exception e){}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LayoutUtilities.dismissProgressDialog(getActivity(), progressDialog);
            }
        });
    }

    /**
     * Each swipe button performs its action by type: 1 deletes with confirmation, 2 toggles
     * archive and 3 marks unread.
     */
    class HiddenMenuButton extends com.syrevan.LayoutRes.HiddenMenuButton {

        public HiddenMenuButton(Integer underlayColor, Bitmap icon, Integer type) {
            super(underlayColor, icon, type);
        }

        @Override
        public void onButtonClick(int position) {
            // The position must index the filtered list the adapter shows; -1 means no row.
            if ((notificacoesFiltered.size()-1 >= position) && position != -1) {
                if (getType()==1){
                    deleteConversation(notificacoesFiltered.get(position));
                }else if (getType()==2){
                    archiveConversation(notificacoesFiltered.get(position));
                }else if (getType()==3){
                    markAsUnReaded(notificacoesFiltered.get(position));
                }
            }
        }
    }

    /**
     * The swipe helper and its bitmaps are built once. A recreated list only gets the existing
     * helper attached again.
     */
    public void setSwipeController(){
        if (getActivity()==null)
            return;

        if (itemTouchhelper==null || listViewNotifications==null || layoutManager==null){
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
            Bitmap btm = Bitmap.createScaledBitmap(bitmap, 80, 80, false);

            Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.unarchive);
            Bitmap btm2 = Bitmap.createScaledBitmap(bitmap2, 80, 80, false);

            Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.mark_unread);
            Bitmap btm3 = Bitmap.createScaledBitmap(bitmap3, 80, 80, false);

            HiddenMenuButton button1 = new HiddenMenuButton(ResourcesCompat.getColor(getResources(),R.color.hidden_button_color, null),btm, 1);
            HiddenMenuButton button2 = new HiddenMenuButton(ResourcesCompat.getColor(getResources(),R.color.hidden_button_color, null),btm2, 2);
            HiddenMenuButton button3 = new HiddenMenuButton(ResourcesCompat.getColor(getResources(),R.color.hidden_button_color, null),btm3, 3);

            ArrayList<SwipeControllerButtonHandler> buttons = new ArrayList<>();
            // The button order, archive then delete then unread, sets how the buttons are laid out
            // behind a swiped row.
            buttons.add(button2);
            buttons.add(button1);
            buttons.add(button3);

            SwipeController lSwipeHelper = new SwipeController(buttons,150);

             itemTouchhelper = new ItemTouchHelper(lSwipeHelper);
            if (listViewNotifications !=null)
                itemTouchhelper.attachToRecyclerView(listViewNotifications);

        }else{
            itemTouchhelper.attachToRecyclerView(listViewNotifications);
        }
    }

    /**
     * The filtered list is a full copy of the loaded rows, because filtering happens on the
     * server. The same list object is reused so the adapter keeps reading it.
     */
    public void addAllNotification() {
        if (notificacoesFiltered==null)
            notificacoesFiltered = new ArrayList<>();
        else
            notificacoesFiltered.clear();

        notificacoesFiltered.addAll(notificacoes);
        if (adapter!=null) {
            setSwipeController();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Confirming the filter dialog reloads from the server. The dialog receives the same map
     * instances that getAllNotifications reads.
     */
    DinamicFilterDialog.ConfirmInterface confirmInterface = new DinamicFilterDialog.ConfirmInterface() {

        @Override
        public void goBack(int stage) {

        }

        @Override
        public void confirm() {
            filter();
        }

        @Override
        public boolean showSecondGoBack() {
            return false;
        }
    };

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView
                txtTitle,
                itemTextViewAssunto,
                itemTextViewData;
        RelativeLayout layout;
        ImageView imageExercise;
        public View vi;

        public ViewHolder(View itemView) {
            super(itemView);
            vi = itemView;
            layout = (RelativeLayout) vi.findViewById(R.id.itemRelativeLayoutExercises);
            imageExercise = (ImageView) vi.findViewById(R.id.itemImageViewExercise);
            txtTitle = (TextView) vi.findViewById(R.id.itemTextViewTitle);
            itemTextViewAssunto = (TextView) vi.findViewById(R.id.itemTextViewAssunto);
            itemTextViewData = (TextView) vi.findViewById(R.id.itemTextViewData);
        }
    }

    /**
     * The adapter always reads notificacoesFiltered, so every list change must go through that
     * list before notifying.
     */
    public class CustomRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> {
        Context context;
        public CustomRecyclerViewAdapter() {
            context = getContext();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_notification, parent, false);
            ViewHolder holder = new ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Notification item = notificacoesFiltered.get(position);
            String subject = "";
            if (!item.fk_idFuncionarioMensagensAssunto.equals("null"))
                subject=item.assunto;

            holder.itemTextViewAssunto.setText( LayoutUtilities.decodeFromNonLossyAscii(item.assunto));
            // The server date format is parsed and shown in the app's date format, using the app
            // locale when one is set. On parse failure the date text is left unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sd2 = new SimpleDateFormat(getString(R.string.dateFormat));
            if (LayoutUtilities.getLocale()!=null)
                sd2 = new SimpleDateFormat(getString(R.string.dateFormat), LayoutUtilities.getLocale());

            try {
                Date date = sdf.parse(item.data_registo);
                holder.itemTextViewData.setText(sd2.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SharedPreferences prefs = context.getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
            // The icon follows the type grouping used by the type filter: 1, 2 or 3, and 4.
            if (item.type == 1){
                holder.imageExercise.setImageResource(R.drawable.icon_notification_manager);
            }else if (item.type == 2 || item.type == 3){
                holder.imageExercise.setImageResource(R.drawable.icon_group_classes);
            }else if (item.type == 4){
                holder.imageExercise.setImageResource(R.drawable.alerts);
            }
            holder.txtTitle.setText(item.firstLineName);

            // Both branches set background and typeface, because recycled rows keep the previous
            // row's styling.
            if (item.statusLeitura.equals("0")) {
                holder.vi.setBackgroundColor(Color.argb(64,184, 184, 184));
                holder.txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
                holder.itemTextViewAssunto.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.vi.setBackgroundColor(Color.TRANSPARENT);
                holder.txtTitle.setTypeface(Typeface.DEFAULT);
                holder.itemTextViewAssunto.setTypeface(Typeface.DEFAULT);

            }

            holder.vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks go through the fragment found in R.id.container. This requires the
                    // context to be MainActivity with this fragment shown there.
                    MainActivity mainActivity = ((MainActivity) context);
                    ((VirtualGymListNotificationsActivity) mainActivity.getSupportFragmentManager()
                            .findFragmentById(R.id.container)).startDetailsActivity(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return notificacoesFiltered.size();
        }
    }

    Integer statusToReload;

    /**
     * The filter ids 1000001 to 1000004 and the keys "conversationType", "archived" and "readed"
     * must match the checks in getAllNotifications.
     */
    public void setFilterArrays() {
        allFilters = new ArrayList<>();

        String label = getString(R.string.VirtualGymListNotificationsActivity_16);
        allFilters.add(new TipoFiltros(1000002, label, "conversationType", "null"));

        label = getString(R.string.VirtualGymListNotificationsActivity_17);
        allFilters.add(new TipoFiltros(1000003, label, "archived", "null"));

        label = getString(R.string.VirtualGymListNotificationsActivity_18);
        allFilters.add(new TipoFiltros(1000004, label, "readed", "null"));

        label = getString(R.string.VirtualGymListNotificationsActivity_15);
        allFilters.add(new TipoFiltros(1000001, label, "null", "null"));

        dynamicFilterKeys = new HashMap<>();
        dynamicFilter = new HashMap<>();

        // All three conversation types start selected.
        List<Filtro> filtrosDataItems = new ArrayList<>();
        HashMap<Integer, Boolean> filtrosDataStatus = new HashMap<>();

        label = getString(R.string.VirtualGymListNotificationsActivity_19);
        filtrosDataItems.add(new Filtro(1, label, true));
        filtrosDataStatus.put(1, true);

        label = getString(R.string.VirtualGymListNotificationsActivity_20);
        filtrosDataItems.add(new Filtro(2, label, true));
        filtrosDataStatus.put(2, true);

        label = getString(R.string.VirtualGymListNotificationsActivity_21);
        filtrosDataItems.add(new Filtro(3, label, true));
        filtrosDataStatus.put(3, true);
        dynamicFilterKeys.put("conversationType", filtrosDataItems);
        dynamicFilter.put("conversationType", filtrosDataStatus);

        filtrosDataItems = new ArrayList<>();
        filtrosDataStatus = new HashMap<>();

        // Archive options default to non-archived only, matching the request sent when that filter
        // is inactive.
        label = getString(R.string.VirtualGymListNotificationsActivity_22);
        filtrosDataItems.add(new Filtro(1, label, false));
        filtrosDataStatus.put(1, false);

        label = getString(R.string.VirtualGymListNotificationsActivity_23);
        filtrosDataItems.add(new Filtro(2, label, true));
        filtrosDataStatus.put(2, true);

        dynamicFilterKeys.put("archived", filtrosDataItems);
        dynamicFilter.put("archived", filtrosDataStatus);

        filtrosDataItems = new ArrayList<>();
        filtrosDataStatus = new HashMap<>();

        // Read options default to option 2 only. If that filter is activated without changes, only
        // statusLeitura "0" is requested.
        label = getString(R.string.VirtualGymListNotificationsActivity_13);
        filtrosDataItems.add(new Filtro(1, label, false));
        filtrosDataStatus.put(1, false);
        label = getString(R.string.VirtualGymListNotificationsActivity_14);
        filtrosDataItems.add(new Filtro(2, label, true));
        filtrosDataStatus.put(2, true);

        dynamicFilterKeys.put("readed", filtrosDataItems);
        dynamicFilter.put("readed", filtrosDataStatus);
    }

    /**
     * Filtering always reloads from the server with the current filters and search text. The same
     * number of pages is reloaded, starting from a fresh list.
     */
    public void filter(){
        notificacoes = null;
        adapter = null;
        getAllNotifications(true);
    }

    int pageOffset;
    boolean lastPage = false;

    public void setAdapter(){
        addAllNotification();
        if (adapter==null) {
            adapter = new CustomRecyclerViewAdapter();
            listViewNotifications.setAdapter(adapter);

            layoutManager = new LinearLayoutManager(getContext());
            listViewNotifications.setLayoutManager(layoutManager); // set LayoutManager to RecyclerView

            setSwipeController();

            viewCorrect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // consume touches
                }
            });

            listViewNotifications.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Visible positions are derived from the first and last visible indexes.
                    int visibleItemCount  = layoutManager.findLastVisibleItemPosition() -layoutManager. findFirstVisibleItemPosition( ) + 1;
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();

                    if( firstVisibleItem == 0 && visibleItemCount == 0 ) {
                        // cant load more, list is empty
                    }else {
                        // More rows are requested when the last item comes into view. For example,
                        // first 20 + 5 visible = 25 of 25. Requests are skipped while one is in
                        // flight or after the last page.
                        if( (firstVisibleItem+visibleItemCount) == totalItemCount ) { //buscar mais
                            if( !isLoadingMoreItems && !lastPage ) {
                                // Go search
                                getAllNotifications(false);
                            }
                        }
                    }
                }
            });
        }else{
            adapter.notifyDataSetChanged();
        }
    }
}
