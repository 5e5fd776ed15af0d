/*
 * Shows one gym client's record across three tabs (general info, observations and profiles), lets
 * staff edit it and sends the changes back to a REST API. onCreate binds the views, builds the tab
 * strip and starts one asynchronous load. When the load succeeds, the response is kept in
 * resquestRes and the starting tab is drawn. Each tab takes its own part of that response the
 * first time it is shown. After that, edits are written straight into the shared getClientInfo
 * object and the profile items, and saveInfoOrProfiles builds its request from them.
 */
package com.syrevan.BalanceClub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ScaleXSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.CustomHorizontalTabsAdapter;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.Profiles;
import com.syrevan.BalanceClub.library.RestClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymClienteInfo extends CustomAppCompatActivity implements CustomHorizontalTabsAdapter.TabsInterface{

    LinearLayout linearLayoutSave;
    TextView buttonSave;

    View client_info_general_info;
    EditText editTextName;
    TextView textViewBirthday,textViewSex;
    EditText editTextOcupation;
    TextView textViewFreq,textViewInsc;
    EditText editTextChip,editTextExtCode;
    TextView textViewLastEntry;
    CheckBox checkboxEmails;

    View client_info_observations;
    ImageView imageViewObsMsg;
    TextView textViewObsMsg;
    TextView textViewTypeHistory,textViewTypeHistory2;
    RecyclerView recyclerViewObs;

    View viewShadow;
    EditText editTextAddObs;
    ImageView imageViewAddOvs;

    View client_info_profiles;
    TextView buttonAgregadorProfile;
    RecyclerView recyclerViewProfiles;

    private RecyclerView listViewFilterCategories;
    private SharedPreferences prefs;
    private ProgressDialog progressDialog;
    /**
     * Client number read from the intent extras. "0" means none was given, and it is sent as
     * numSocio in every request this screen makes.
     */
    String numSocio = "0";
    /**
     * Tab to open first, from the intent. 0 is general info, 1 observations and 2 profiles. It
     * picks the action bar title, the highlighted tab and the first call to action.
     */
    int tab = 0;
    /**
     * Whole parsed response from getClientInfo. It stays null until that request succeeds, and the
     * tab builders return early while it is null.
     */
    JSONObject resquestRes;
    /**
     * The client's general-info object, taken from resquestRes on first use. Text watchers,
     * pickers and the checkbox all write their edits into it, and saveInfoOrProfiles reads every
     * field from it.
     */
    JSONObject getClientInfo;
    /**
     * Observation list shown by adapterOBS. The add and delete responses replace it with a new
     * array instead of changing it in place.
     */
    JSONArray clientObservations;
    /**
     * Date-only formats: yyyy-MM-dd as the server sends and stores it, and dd-MM-yyyy for display.
     * Both are built in importarAssets.
     */
    SimpleDateFormat simpleDateFormatDataDataBase,simpleDateFormatDataDisplay;
    /**
     * Date-and-time versions of the same pair. They add HH:mm:ss and are used for the last-entry
     * value and observation timestamps.
     */
    SimpleDateFormat simpleDateFormatDataHoraDataBase,simpleDateFormatDataHoraDisplay;
    CustomAdapterObservations adapterOBS;

    private Handler handler = new Handler();
    /**
     * True while the current tab has a bottom save bar. The keyboard listener only brings the bar
     * back after the keyboard closes when this is set.
     */
    private boolean shouldShowSaveButton = false;

    /**
     * Profiles of the client's gym with their active flags, built once by loadAllProfiles. The
     * items are the same objects held by the Profiles singleton, so toggling a checkbox changes
     * the singleton's items too.
     */
    ArrayList<Profiles.Item> allProfiles = null;
    /**
     * Position of the chosen profile group in Profiles.agrupadores. It starts at 0, and
     * changeProfileAdapter shows only profiles of this group.
     */
    int indexAgregadores = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters. importarAssets must bind views and load prefs
        // before configTabs and getClientInfo use them, and the listeners are attached to views
        // that already exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_info);
        LayoutUtilities.correctRotation(this);
        Bundle e = getIntent().getExtras();
        if (e != null) {
            numSocio = e.getString("numSocio","0");
            tab = e.getInt("tab",0);
        }
        // A missing or "0" client number asks the activity to close.
        if(numSocio.equals("0")){
            finish();
        }
        importarAssets();

        configTabs();
        // The request is asynchronous. The tab content stays empty until its success handler calls
        // action(tab).
        getClientInfo();

        setupKeyboardVisibilityListener();
        setupGeneralInfoListeners();

        // Touches on the general-info and observations panels close the soft keyboard, so a tap
        // outside a text field ends editing.
        setupHideKeyboardOnTouch(client_info_general_info,client_info_observations);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            // The title follows only the tab given at start. Switching tabs later does not change
            // it.
            switch (tab) {
                case 0: {
                    actionBar.setTitle(R.string.InfGeral);
                }break;
                case 1: {
                    actionBar.setTitle(R.string.label_observacoes);
                }break;
                case 2: {
                    actionBar.setTitle(R.string.perfis);
                }break;
                default: {
                    actionBar.setTitle("");
                }break;
            }
        }
    }

    /**
     * Takes any number of views and gives each the same listener.
     */
    private void setupHideKeyboardOnTouch(View... views) {
        View.OnTouchListener hideKeyboardListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(getCurrentFocus());
                // Returning false leaves the touch unconsumed, so scrolling and clicks inside the
                // panel still work after the keyboard is hidden.
                return false;
            }
        };
        for (View view : views) {
            view.setOnTouchListener(hideKeyboardListener);
        }
    }

    /**
     * Whether the save item shows in the action bar. The tab builders set it and then call
     * invalidateOptionsMenu, which reruns onCreateOptionsMenu to apply it.
     */
    Boolean showSaveOnTop = false;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Reuses a menu resource that has more items than this screen needs, so the unused two are
        // hidden and only the save item's visibility depends on the tab.
        getMenuInflater().inflate(R.menu.edit_group_class_menu, menu);
        menu.findItem(R.id.inativate_group_class).setVisible(false);
        menu.findItem(R.id.clonar_aula).setVisible(false);
        menu.findItem(R.id.save).setVisible(showSaveOnTop);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen without saving. Edits kept in getClientInfo are lost
        // unless save was pressed.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.save) {
            // Closes the keyboard before saving. The text watchers copy text into getClientInfo as
            // it is typed, so nothing in the open field is lost.
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            View currentFocus = getCurrentFocus();
            if (inputMethodManager != null && currentFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
            saveInfoOrProfiles();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getClientInfo() {
        try {
            // The progress dialog is shown inside a try so that a failure to show it, for example
            // while the window is not ready, does not stop the request. Both response handlers
            // dismiss it the same guarded way.
            progressDialog = ProgressDialog.show(VirtualGymClienteInfo.this,"", getString(R.string.VirtualGymTaskEditorActivity_9));
        }
        catch (Exception e){  }

        final RequestParams params = new RequestParams();
        params.put("numSocio", numSocio);
        params.put("numFuncionario", prefs.getString("numFuncionario", ""));

        // The access token is read again from the shared preferences before each request, and
        // every request in this class does the same. "accessToken" is the fallback when none is
        // stored.
        RestClient.currentToken = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiUsers.php?method=getClientInfo", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String responseString = "";
                try {  responseString = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {  e.printStackTrace();
                }

                try {
                    JSONObject res = new JSONObject(responseString);
                    // Only a value of 1 counts as success. Any other value shows the server's
                    // title and message when both are present, or else a generic no-communication
                    // alert.
                    int successGetClientInfo = Integer.valueOf(res.getInt("successGetClientInfo"));
                    if (successGetClientInfo == 1) {
                        resquestRes = res;
                        // Draws the starting tab now that data is present. Tabs chosen later pull
                        // their part from resquestRes when shown.
                        action(tab);

                    } else {
                        if (res.has("title") && res.has("message")){
                            showAlertDialogMessage(res.getString("title"),res.getString("message"),false);

                        } else{
                            showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message),false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message),false);
                }
                // Runs after both the success and error paths, so the loading dialog closes
                // whatever the response held.
                try { progressDialog.dismiss();
                } catch (Exception e){ }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message),false);
                try {progressDialog.dismiss();
                } catch (Exception ee){    }
            }
        });
    }
    /**
     * Builds a non-cancelable alert with one Ok button. Every call in this class passes false for
     * finish, so Ok only closes the dialog and the screen stays open.
     */
    private void showAlertDialogMessage(String title, String message, final boolean finish){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set dialog message
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        if (finish){
                            VirtualGymClienteInfo.this.finish();
                        }
                    }
                });

        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    private void configTabs() {

        // The three tabs are added in the same order as the cases in action, so tab index 0, 1 and
        // 2 map to general info, observations and profiles.
        ArrayList<CustomHorizontalTabsAdapter.TabItem> tab = new ArrayList<>();
        tab.add(new CustomHorizontalTabsAdapter.TabItem(getString(R.string.InfGeral),R.drawable.tipo_tarefa_branco,R.drawable.tipo_tarefa_b4b4b4));
        tab.add(new CustomHorizontalTabsAdapter.TabItem(getString(R.string.observa_es),R.drawable.notes,R.drawable.notes_b4));
        tab.add(new CustomHorizontalTabsAdapter.TabItem(getString(R.string.perfis),R.drawable.listas_branco,R.drawable.listas_branco_b4b4b4));


        LinearLayoutManager tabLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Passes this activity as the adapter's TabsInterface, so the tab strip reports selections
        // through action.
        CustomHorizontalTabsAdapter tabAdapter = new CustomHorizontalTabsAdapter(tab, this, listViewFilterCategories);
        // Marks the intent's starting tab as active and scrolls to it, so the highlight matches
        // what getClientInfo will draw.
        tabAdapter.activePos = this.tab;
        listViewFilterCategories.setAdapter(tabAdapter);
        listViewFilterCategories.setLayoutManager(tabLayoutManager);
        listViewFilterCategories.smoothScrollToPosition(this.tab);
    }
    @Override
    public void action(int position) {
        switch (position) {
            case 0: {
                setGeneralInfoLayout();
            }break;
            case 1: {
                setObservationsLayout();
            }break;
            case 2: {
                setProfileLayout();
            }break;
        }
    }

    private void setupKeyboardVisibilityListener() {
        final View rootView = findViewById(R.id.relativeLayoutMain);

        // Runs on every layout pass of the root view and guesses whether the soft keyboard is open
        // from how much of the screen the visible frame covers.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = rootView.getRootView().getHeight();
                        // The keyboard counts as open when more than 15% of the root height is
                        // hidden below the visible frame. For a root 2000 px tall, r.bottom under
                        // 1700 means open.
                        boolean isKeyboardVisible = (screenHeight - r.bottom) > (screenHeight * 0.15);

                        // Hides the save bar while typing so that it does not sit on top of the
                        // keyboard.
                        if (isKeyboardVisible) {
                            findViewById(R.id.viewSeparator).setVisibility(View.GONE);
                            findViewById(R.id.linearLayoutSave).setVisibility(View.GONE);
                        } else if (shouldShowSaveButton) {
                            // Posted with no delay, so the visibility change runs after the
                            // current layout pass instead of inside it. Only tabs that set
                            // shouldShowSaveButton get the bar back.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.viewSeparator).setVisibility(View.VISIBLE);
                                    findViewById(R.id.linearLayoutSave).setVisibility(View.VISIBLE);
                                }
                            }, 0);
                        }

                        // Leaving the observation field focused after the keyboard closes would
                        // keep the cursor in it, so focus is cleared once the keyboard is gone.
                        if (!isKeyboardVisible && editTextAddObs.hasFocus()) {
                            editTextAddObs.clearFocus();
                        }

                    }
                });
    }

    private void setGeneralInfoLayout() {
        client_info_general_info.setVisibility(View.VISIBLE);
        client_info_observations.setVisibility(View.GONE);
        client_info_profiles.setVisibility(View.GONE);

        // The save bar and the top save item are turned on before the data check, so they show
        // even if the method returns early below.
        linearLayoutSave.setVisibility(View.VISIBLE);
        shouldShowSaveButton = true;

        showSaveOnTop = true;
        invalidateOptionsMenu();

        try {
            // The object is taken from the response only once. A later visit reuses the same
            // edited object, so changes made earlier on this tab are kept.
            if (getClientInfo == null) {
                if (resquestRes == null) {
                    return;
                }
                getClientInfo = resquestRes.getJSONObject("getClientInfo");
            }

            // Setting text here fires the text watchers added in setupGeneralInfoListeners.
            // getClientInfo is already set, so each watcher writes the same value back.
            editTextName.setText(getClientInfo.getString("nome"));

            LayoutUtilities.setRightDrawable(this, textViewBirthday, R.drawable.down_branco, LayoutUtilities.dp2px(this, 15));
            // A birth or enrolment date that is empty, missing or fails to parse leaves its field
            // blank. A last-entry date that fails to parse jumps to the catch at the end, and all
            // fields below it are then left unfilled.
            try {
                textViewBirthday.setText(simpleDateFormatDataDisplay.format(simpleDateFormatDataDataBase.parse(getClientInfo.optString("dataDeNascimento"))));
            } catch (ParseException e) {
                textViewBirthday.setText("");
            }

            LayoutUtilities.setRightDrawable(this, textViewSex, R.drawable.down_branco, LayoutUtilities.dp2px(this, 15));
            // The server value "M" shows the first label. Any other value, including empty, shows
            // the second.
            textViewSex.setText(getClientInfo.getString("sexo").equals("M") ? getSafeString(R.string.DinamicFilterDialog_10) : getSafeString(R.string.DinamicFilterDialog11));

            editTextOcupation.setText(getClientInfo.getString("profissao"));

            LayoutUtilities.setRightDrawable(this, textViewFreq, R.drawable.down_branco, LayoutUtilities.dp2px(this, 15));
            // The stored value is seven ";"-separated 0/1 flags, Monday first, which getFreqString
            // turns into a short label.
            textViewFreq.setText(getFreqString(getClientInfo.getString("frequencia_treino")));

            LayoutUtilities.setRightDrawable(this, textViewInsc, R.drawable.down_branco, LayoutUtilities.dp2px(this, 15));
            try {
                textViewInsc.setText(simpleDateFormatDataDisplay.format(simpleDateFormatDataDataBase.parse(getClientInfo.optString("dataIncricao"))));
            } catch (ParseException e) {
                textViewInsc.setText("");
            }

            // Chip
            String tagRFID = getClientInfo.optString("tagRFID", "");
            String externCode = getClientInfo.optString("externClientId", "");

            // A JSON null is read back as the text null through optString, so it is turned into an
            // empty field. The chip watcher then writes "" back into getClientInfo in its place.
            tagRFID = "null".equals(tagRFID) ? "" : tagRFID;
            externCode = "null".equals(externCode) ? "" : externCode;

            editTextChip.setText(tagRFID);
            editTextExtCode.setText(externCode);

            // Shows a plus icon on the last-entry field, which opens changeLastEntry when tapped.
            LayoutUtilities.setRightDrawable(this, textViewLastEntry, R.drawable.add_white, LayoutUtilities.dp2px(this, 15));

            String dataUltimaEntrada = getClientInfo.getString("dataUltimaEntrada");

            // "null" here is the text that getString returns for a JSON null, and it shows a
            // no-entries message instead of a date.
            if (!"null".equals(dataUltimaEntrada)) {
                Date inputDate =  simpleDateFormatDataHoraDataBase.parse(dataUltimaEntrada);
                String formattedDate =  simpleDateFormatDataHoraDisplay.format(inputDate);
                String[] dateAndTime = formattedDate.split(" ");
                // The display format puts one space between the date and time, so a normal value
                // splits into two parts.
                if (dateAndTime.length == 2) {
                    SpannableString wideTimeSpannableString = new SpannableString(dateAndTime[0] + " " + dateAndTime[1]);

                    // Calculate the index to insert the scaled span
                    int startIndex = dateAndTime[0].length();

                    // Set the desired scaling factor (e.g., 3.0F for 3 times the width)
                    float scaleX = 3.0F;
                    // Widens only the separating space, at the index equal to the date part's
                    // length (10 for dd-MM-yyyy), to three times its width. This leaves a visible
                    // gap between date and time.
                    wideTimeSpannableString.setSpan(new ScaleXSpan(scaleX), startIndex, startIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textViewLastEntry.setText(wideTimeSpannableString);

                } else {
                    textViewLastEntry.setText(formattedDate);
                }

            } else {
                textViewLastEntry.setText(getSafeString(R.string.not_entries));
            }
            //checkboxEmails

            checkboxEmails.setChecked(getClientInfo.getString("blackList").equals("1"));
            // Attached after setChecked so that the first call's programmatic check is not sent to
            // the listener. The box maps checked to blackList "1" and unchecked to "0".
            checkboxEmails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (getClientInfo != null){
                        try {
                            getClientInfo.put("blackList", isChecked ? "1" : "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    private void setupGeneralInfoListeners() {
        // Each watcher copies the field's whole text into getClientInfo after every change. This
        // runs only once getClientInfo exists, so typing before the data loads changes nothing
        // stored.
        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (getClientInfo != null){
                        getClientInfo.put("nome",s.toString());
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

        editTextOcupation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (getClientInfo != null){
                        getClientInfo.put("profissao",s.toString());
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

        editTextChip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (getClientInfo != null){
                        getClientInfo.put("tagRFID",s.toString());
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

        editTextExtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (getClientInfo != null){
                        getClientInfo.put("externClientId",s.toString());
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

        textViewFreq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] dias = {
                        getSafeString(R.string.monday_ext), getSafeString(R.string.tuesday_ext), getSafeString(R.string.wednesday_ext),
                        getSafeString(R.string.thursday_ext), getSafeString(R.string.friday_ext), getSafeString(R.string.saturday_ext),
                        getSafeString(R.string.sunday_ext)};

                // One flag for each of the seven day names, filled from the stored value. Days
                // without a part, or with a non-numeric part, start unchecked.
                boolean[] diasSelecionados = new boolean[dias.length];

                try {
                    String frequencia = getClientInfo.getString("frequencia_treino");
                    ArrayList<Integer> fre = getFreqArrayList(frequencia);
                    for (int i = 0; i < fre.size(); i++) {
                        diasSelecionados[i] = fre.get(i) == 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymClienteInfo.this);
                builder.setTitle(R.string.selecione_fre_semanal);
                builder.setMultiChoiceItems(dias, diasSelecionados, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Ticks only change the local array. Nothing is stored until the close
                        // button is pressed.
                        diasSelecionados[which] = isChecked;
                    }
                });
                builder.setPositiveButton(R.string.fechar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Joins the seven flags back into the stored form. For example, Monday and
                        // Friday ticked give "1;0;0;0;1;0;0".
                        StringBuilder diasSelecionadosString = new StringBuilder();
                        for (int i = 0; i < diasSelecionados.length; i++) {
                            diasSelecionadosString.append(diasSelecionados[i] ? "1" : "0");
                            if (i < diasSelecionados.length - 1) {
                                diasSelecionadosString.append(";");
                            }
                        }
                        // The label and the stored value change only on the positive button.
                        // Dismissing the dialog any other way drops the ticks.
                        textViewFreq.setText(getFreqString(diasSelecionadosString.toString()));

                        try {
                            getClientInfo.put("frequencia_treino", diasSelecionadosString.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        textViewSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] sexos = {getSafeString(R.string.DinamicFilterDialog_10), getSafeString(R.string.DinamicFilterDialog11)};

                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymClienteInfo.this);
                builder.setTitle(R.string.selecione_o_sexo);
                builder.setItems(sexos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list order matches sexos, so position 0 stores "M" and position 1
                        // stores "F".
                        String selectedSexo = (which == 0) ? "M" : "F";
                        try {
                            getClientInfo.put("sexo", selectedSexo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        textViewSex.setText(sexos[which]);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        textViewBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                changeBirthDay();
            }
        });
        textViewInsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                changeInscriptionDate();
            }
        });
        textViewLastEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                changeLastEntry();
            }
        });
    }

    /**
     * Shared date parts for the two date pickers. Each picker opening recomputes them, so values
     * left by an earlier pick are never read.
     */
    private Integer day = null;
    private Integer month = null;
    private Integer year = null;
    private void changeBirthDay() {

        // The picker opens on the stored birth date. An empty value, a missing key or text that
        // fails to parse falls back to today's date.
        Calendar c = Calendar.getInstance();
        try {
            String birthDateString = getClientInfo.getString("dataDeNascimento");
            if (!birthDateString.isEmpty()) {
                Date datanscimento = simpleDateFormatDataDataBase.parse(birthDateString);
                c.setTime(datanscimento);
                year = c.get(Calendar.YEAR);
                // Calendar months start at 0, which is what DatePickerDialog expects for its
                // starting month.
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

            } else {
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }
        } catch (JSONException | ParseException e) {
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                VirtualGymClienteInfo.this.year = year;
                // The picker reports months from 0, so 1 is added to build the d-M-yyyy text.
                // Picking the fifth day of the third month gives "5-3-" followed by the year,
                // which sdf reads back into that date.
                month = monthOfYear + 1;
                day = dayOfMonth;

                SimpleDateFormat sdf = new SimpleDateFormat("d-M-yyyy");
                String dateString = dayOfMonth + "-" + month + "-" + year;
                try {
                    Date pickedDate = sdf.parse(dateString);
                    setBirthday(pickedDate);
                } catch (ParseException e) {
                    // Error parsing date
                }
            }

        }, year, month, day);

        datePickerDialog.show();
    }

    private void setBirthday(Date nascimento) {
        // The field shows dd-MM-yyyy while getClientInfo stores yyyy-MM-dd, the form the server
        // sends and that saveInfoOrProfiles sends back.
        textViewBirthday.setText(simpleDateFormatDataDisplay.format(nascimento));
        try {
            getClientInfo.put("dataDeNascimento", simpleDateFormatDataDataBase.format(nascimento));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void changeInscriptionDate() {
        Calendar calendar = Calendar.getInstance();
        try {

            String dateString = "";
            try {
                dateString = getClientInfo.getString("dataIncricao");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The picker opens on the stored enrolment date. A value that is missing or fails to
            // parse opens it on today.
            Date date = simpleDateFormatDataDataBase.parse(dateString);

            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    VirtualGymClienteInfo.this.year = year;
                    // Unlike changeBirthDay, the month field keeps the picker's 0-based value, and
                    // the +1 is added only inside the date text below.
                    month = monthOfYear;
                    day = dayOfMonth;

                    SimpleDateFormat sdf = new SimpleDateFormat("d-M-yyyy");
                    String dateString = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                    try {
                        Date pickedDate = sdf.parse(dateString);
                        setInscriptionDate(pickedDate);
                    } catch (ParseException e) {
                        // Error parsing date
                        e.printStackTrace();
                    }
                }
            }, year, month, day);

            datePickerDialog.show();
    }

    private void setInscriptionDate(Date nSocio) {
        // Same display and storage split as setBirthday, applied to the enrolment date.
        textViewInsc.setText(simpleDateFormatDataDisplay.format(nSocio));
        try {
            getClientInfo.put("dataIncricao", simpleDateFormatDataDataBase.format(nSocio));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void changeLastEntry() {

        // Earliest date the picker allows. It stays 0, the start of epoch time, when the stored
        // last entry is missing, empty or not parsable, so then no real lower limit applies.
        long lastDate = 0;

        try {
            String dateString = getClientInfo.getString("dataUltimaEntrada");
            if (!dateString.isEmpty()) {
                lastDate = simpleDateFormatDataHoraDataBase.parse(dateString).getTime();
            }
        } catch (JSONException | ParseException e) {
        }

        Calendar calendar = Calendar.getInstance();

        // The date and time pickers both open on the current moment, not on the stored last entry.
        int selectedYear = calendar.get(Calendar.YEAR);
        int selectedMonth = calendar.get(Calendar.MONTH);
        int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        int selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        int selectedMinute = calendar.get(Calendar.MINUTE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // A fresh Calendar at the current moment gets the picked date and then the picked
                // time. Its seconds are not reset, so the stored value carries the current
                // seconds.
                final Calendar selectedDateTime = Calendar.getInstance();

                selectedDateTime.set(Calendar.YEAR, year);
                selectedDateTime.set(Calendar.MONTH, monthOfYear);
                selectedDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The time picker opens only after a date is chosen, in 24-hour mode. Cancelling
                // either dialog leaves the stored value unchanged.
                TimePickerDialog timePickerDialog = new TimePickerDialog(VirtualGymClienteInfo.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        selectedDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        selectedDateTime.set(Calendar.MINUTE, minute);

                        setLastEntry(selectedDateTime.getTime());
                    }
                }, selectedHour, selectedMinute, true);

                timePickerDialog.show();
            }
        }, selectedYear, selectedMonth, selectedDay);

        // Limits the choice to between the stored last entry and now, so the new value can never
        // be earlier than the old one or in the future.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.getDatePicker().setMinDate(lastDate);

        datePickerDialog.show();

    }

    private void setLastEntry(Date nSocio) {
        // Shown in the plain display format, without the widened space that setGeneralInfoLayout
        // adds when it first draws this field.
        textViewLastEntry.setText(simpleDateFormatDataHoraDisplay.format(nSocio));
        try {
            getClientInfo.put("dataUltimaEntrada", simpleDateFormatDataHoraDataBase.format(nSocio));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the frequency label from the flags. No 1s gives the no-training-days text, more than
     * one gives the count through the n_dias_selecionados format, and exactly one gives that day's
     * name. For "0;1;0;0;0;0;0" the only hit is index 1, so the result is the Tuesday name.
     */
    private String getFreqString(String freq) {
        int i = 0;
        int numSelected = 0;
        String week = "";
        for (Integer selected : getFreqArrayList(freq)){
            if (selected.equals(1)){
                numSelected += 1;
                // Holds the day of the most recent 1. It is used only when exactly one flag is
                // set.
                week = getDiaDaSemana(i);
            }
            i += 1;
        }

        if (numSelected == 0){
            return getSafeString(R.string.sem_dias_treino);
        } else if (numSelected > 1){
            return String.format(getSafeString(R.string.n_dias_selecionados), String.valueOf(numSelected));
        } else{
            return week;
        }
    }
    /**
     * Maps 0 to 6 onto Monday to Sunday, the same order as the stored flags and the frequency
     * dialog.
     */
    public String getDiaDaSemana(int index) {
        final String[] diasDaSemana = {
                getSafeString(R.string.monday_ext),
                getSafeString(R.string.tuesday_ext),
                getSafeString(R.string.wednesday_ext),
                getSafeString(R.string.thursday_ext),
                getSafeString(R.string.friday_ext),
                getSafeString(R.string.saturday_ext),
                getSafeString(R.string.sunday_ext)
        };
        return diasDaSemana[index];
    }
    private String[] getFreqArray(String freq) {
        // An empty string gives a single empty part, which getFreqArrayList turns into one 0.
        return freq.split(";");
    }
    /**
     * A part that is empty or not an integer counts as 0.
     */
    private ArrayList<Integer> getFreqArrayList(String freq) {
        String[] fre = getFreqArray(freq);
        ArrayList<Integer> result = new ArrayList<>();
        for (String f: fre) {
            try {
                result.add(Integer.parseInt(f));
            } catch (NumberFormatException e) {
                result.add(0);
            }
        }
        return result;
    }
    /**
     * Returns the resource text, or an empty string if the lookup throws for any reason.
     */
    public String getSafeString(int id){
        try{
            return getString(id);

        } catch (Exception r){
        }
        return "";
    }


    private void setObservationsLayout() {

        client_info_general_info.setVisibility(View.GONE);
        client_info_observations.setVisibility(View.VISIBLE);
        client_info_profiles.setVisibility(View.GONE);

        // Observations are saved one at a time through their own requests, so this tab hides both
        // save controls.
        linearLayoutSave.setVisibility(View.GONE);
        shouldShowSaveButton = false;

        showSaveOnTop = false;
        invalidateOptionsMenu();

        try {
            // Taken from the response only on the first visit. Later visits reuse the list as
            // changed by add and delete.
            if (clientObservations == null) {
                if (resquestRes == null) {
                    return;
                }
                clientObservations = resquestRes.getJSONArray("clientObservations");
            }

            textViewTypeHistory.setText(getSafeString(R.string.observa_es));
            // The count label shows how many observations are loaded and is refreshed after each
            // add or delete.
            textViewTypeHistory2.setText(String.valueOf(clientObservations.length()));

            // Posted so that it runs after the count has its new text. The title gets right
            // padding equal to the count's measured width plus 10 dp, so a long title stops before
            // the count instead of running under it.
            textViewTypeHistory2.post(new Runnable() {
                @Override
                public void run() {
                    // Measuring with unspecified size (0, 0) gives the text's natural width
                    // whatever its current layout.
                    textViewTypeHistory2.measure(0, 0);
                    textViewTypeHistory.setPadding(0, 0, textViewTypeHistory2.getMeasuredWidth() + LayoutUtilities.dp2px(VirtualGymClienteInfo.this, 10), 0);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textViewTypeHistory2.getLayoutParams();
                    lp.rightMargin = 0;

                    textViewTypeHistory2.setLayoutParams(lp);
                }
            });

            checkObservationVisibility();

            LinearLayoutManager taskAdapter = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // A new adapter is made on every visit. The add button reaches the server through
            // adapterOBS, so observations can only be added after this tab has been shown once.
            adapterOBS = new CustomAdapterObservations(0);
            recyclerViewObs.setAdapter(adapterOBS);
            recyclerViewObs.setLayoutManager(taskAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * An empty list shows the empty-state image and text and hides the list with its header. Any
     * other size does the reverse.
     */
    private void checkObservationVisibility() {
        if (clientObservations.length() == 0){
            imageViewObsMsg.setVisibility(View.VISIBLE);
            textViewObsMsg.setVisibility(View.VISIBLE);
            recyclerViewObs.setVisibility(View.GONE);
            textViewTypeHistory.setVisibility(View.GONE);
            textViewTypeHistory2.setVisibility(View.GONE);

        } else{
            imageViewObsMsg.setVisibility(View.GONE);
            textViewObsMsg.setVisibility(View.GONE);
            recyclerViewObs.setVisibility(View.VISIBLE);
            textViewTypeHistory.setVisibility(View.VISIBLE);
            textViewTypeHistory2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws clientObservations and holds the add and delete requests. Only type 0 binds rows or
     * reports items, and this class only creates type 0.
     */
    class CustomAdapterObservations extends RecyclerView.Adapter<ViewHolderObservations> {

        int type = 0;

        public CustomAdapterObservations(int type){
            this.type = type;
        }

        @Override
        public ViewHolderObservations onCreateViewHolder(ViewGroup parent, int type) {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_editor_obs_item, parent, false);
            ViewHolderObservations viewHolder = new ViewHolderObservations(vi);
            return viewHolder;
        }
        @Override
        public void onBindViewHolder(ViewHolderObservations holder, int position) {
            if (type == 0) {
                setObs(holder,position);
            }
        }

        /**
         * Posts the text with the client and staff numbers as a JSON body. On success the server's
         * full observation list replaces the local one, so the new entry shows without any local
         * insert.
         */
        private void addObservation(String txt) {

            JSONObject params = new JSONObject();
            StringEntity entidade=null;
            try {
                params.put("fk_numSocio", numSocio);
                params.put("fk_numFuncionario",  prefs.getString("numFuncionario", ""));
                params.put("observacoes", txt);

                // If building the body throws, entidade stays null and the request is still sent.
                entidade = new StringEntity(params.toString(),"UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            RestClient.currentToken = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
            RestClient.postJson(VirtualGymClienteInfo.this.getApplicationContext(), Constants.BASE_URL,"apiUsers.php?method=addClientObservation",entidade, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String responseString = new String(response, "UTF-8");
                        JSONObject res = new JSONObject(responseString);
                        int successUpdateAlertClass = Integer.valueOf(res.optInt("successAddClientObservation", 0));
                        if (successUpdateAlertClass == 1) {
                            // A success without a returned list changes nothing on screen.
                            if (res.has("clientObservations")) {
                                try {
                                    clientObservations = res.getJSONArray("clientObservations");

                                    textViewTypeHistory2.setText(String.valueOf(clientObservations.length()));
                                    adapterOBS.notifyDataSetChanged();
                                    checkObservationVisibility();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else if (res.has("title") && res.has("message")){
                            showAlertDialogMessage(res.optString("title"),res.optString("message"), false);

                        } else {
                            showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message),false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message),false);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message),false);
                }
            });
        }

        /**
         * Posts the client number and observation id. After a confirmed delete the list is rebuilt
         * locally instead of being fetched again.
         */
        private void deleteObservation(final String idObs, final int position) {

            JSONObject params = new JSONObject();
            StringEntity entidade=null;
            try {
                params.put("fk_numSocio", numSocio);
                params.put("idObservationsClients", idObs);

                entidade = new StringEntity(params.toString(),"UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            RestClient.currentToken = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
            RestClient.postJson(VirtualGymClienteInfo.this.getApplicationContext(), Constants.BASE_URL,"apiUsers.php?method=deleteClientObservation",entidade, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String responseString = new String(response, "UTF-8");
                        JSONObject res = new JSONObject(responseString);
                        int successUpdateAlertClass = Integer.valueOf(res.optInt("successDeleteClientObservation", 0));
                        // A failure uses the server's title and message when present, and generic
                        // texts for whichever is missing.
                        if (successUpdateAlertClass == 1) {

                            // Copies every observation except the deleted one. The server
                            // deletes by id, and the local list is trimmed by the same id.
                            JSONArray tmp = new JSONArray();
                            for (int i = 0; i < clientObservations.length(); i++) {
                                if(!idObs.equals(clientObservations.optJSONObject(i).optString("idObservationsClients"))) {
                                    try {
                                        tmp.put(clientObservations.getJSONObject(i));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            clientObservations = tmp;
                            textViewTypeHistory2.setText(String.valueOf(clientObservations.length()));
                            adapterOBS.notifyDataSetChanged();
                            checkObservationVisibility();

                        } else {
                            showAlertDialogMessage(res.optString("title", getString(R.string.no_comunication)),res.optString("message",getString(R.string.no_comunication_message)),false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message),false);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message),false);
                }
            });
        }

        private void setObs(ViewHolderObservations holder, final int position) {
            try {

                // Reads the row by adapter position from the current array, so a row rebound after
                // a list change shows the new item at that place.
                final JSONObject jSonItem = clientObservations.getJSONObject(position);

                final String idObs = jSonItem.getString("idObservationsClients");

                holder.textViewFunc.setText(jSonItem.getString("nickname"));
                holder.textViewObs.setText(jSonItem.getString("observacoes"));

                String firstItemString = getString(R.string.dataformat1);
                // The date uses the pattern from R.string.dataformat1 in the app's locale. The
                // time uses HH:mm:ss, and both come from the same data_registo value.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(firstItemString, LayoutUtilities.getLocale());
                SimpleDateFormat simpleDateFormatHora = new SimpleDateFormat("HH:mm:ss");
                try {
                    holder.textViewData.setText(simpleDateFormat.format(simpleDateFormatDataHoraDataBase.parse(jSonItem.getString("data_registo"))));
                    holder.textViewHora.setText(simpleDateFormatHora.format(simpleDateFormatDataHoraDataBase.parse(jSonItem.getString("data_registo"))));
                } catch (ParseException e) {
                }

                // The id is kept as the view tag, and the delete runs only after the user confirms
                // it in a dialog.
                holder.imageViewDeleteObs.setTag(idObs);
                holder.imageViewDeleteObs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String tag = (String)v.getTag();
                        AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymClienteInfo.this.getActivity());
                        builder.setMessage(getString(R.string.eliminar_obs_message));
                        builder.setCancelable(true);
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteObservation(idObs,position);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                });

                //Copy obs
                final String stringOBS = holder.textViewObs.getText().toString();
                holder.imageViewCopyObs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (stringOBS!=null && !stringOBS.isEmpty()) {
                            Context context=v.getContext();
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                            ClipData clip = ClipData.newPlainText("Observação", stringOBS);
                            clipboard.setPrimaryClip(clip);
                        }
                        // The toast appears even when there was nothing to copy.
                        Toast.makeText(v.getContext(),getString(R.string.copiado),Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Reads the current array every time, so replacing clientObservations and then calling
            // notifyDataSetChanged is enough to redraw.
            return (type == 0)  ?   clientObservations.length()  :   0;
        }
    }
    /**
     * Looks up the row's views once when the holder is made, so rebinding only sets text and
     * listeners.
     */
    class ViewHolderObservations extends RecyclerView.ViewHolder {
        TextView textViewFunc,textViewObs,textViewData,textViewHora;
        ImageView imageViewCopyObs;
        ImageView imageViewDeleteObs;
        View vi;
        public ViewHolderObservations(View vi){
            super(vi);
            this.vi = vi;
            textViewFunc = (TextView) vi.findViewById(R.id.textViewFunc);
            textViewObs = (TextView) vi.findViewById(R.id.textViewObs);
            textViewData = (TextView) vi.findViewById(R.id.textViewData);
            textViewHora = (TextView) vi.findViewById(R.id.textViewHora);

            imageViewCopyObs = (ImageView) vi.findViewById(R.id.imageViewCopyObs);
            imageViewDeleteObs = (ImageView) vi.findViewById(R.id.imageViewDeleteObs);
        }
    }

    /**
     * Must run first. It builds the four date formats, loads the preferences that getClientInfo
     * and saves read, binds every view used elsewhere, and attaches the add-observation and
     * save-bar handlers.
     */
    private void importarAssets() {
        // Server-side patterns yyyy-MM-dd and yyyy-MM-dd HH:mm:ss, with display forms in
        // day-month-year order. All use the app's locale.
        simpleDateFormatDataDataBase = new SimpleDateFormat("yyyy-MM-dd",LayoutUtilities.getLocale());
        simpleDateFormatDataDisplay = new SimpleDateFormat("dd-MM-yyyy",LayoutUtilities.getLocale());
        simpleDateFormatDataHoraDataBase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",LayoutUtilities.getLocale());
        simpleDateFormatDataHoraDisplay = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",LayoutUtilities.getLocale());

        prefs = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);

        listViewFilterCategories = (RecyclerView) findViewById(R.id.listViewFilterCategories);

        linearLayoutSave = (LinearLayout) findViewById(R.id.linearLayoutSave);
        buttonSave = (TextView) findViewById(R.id.buttonSave);
        LayoutUtilities.setLeftDrawable(this, buttonSave, R.drawable.guardar_18, LayoutUtilities.dp2px(this, 12));

        //General info
        client_info_general_info = findViewById(R.id.client_info_general_info);
        editTextName = (EditText) findViewById(R.id.editTextName);

        textViewBirthday = (TextView) findViewById(R.id.textViewBirthday);
        textViewSex = (TextView) findViewById(R.id.textViewSex);


        editTextOcupation = (EditText) findViewById(R.id.editTextOcupation);
        textViewFreq = (TextView) findViewById(R.id.textViewFreq);

        textViewInsc = (TextView) findViewById(R.id.textViewInsc);
        editTextChip = (EditText) findViewById(R.id.editTextChip);
        editTextExtCode = (EditText) findViewById(R.id.editTextExtCode);

        textViewLastEntry = (TextView) findViewById(R.id.textViewLastEntry);
        checkboxEmails = (CheckBox) findViewById(R.id.checkboxEmails);

        //Observations
        client_info_observations = findViewById(R.id.client_info_observations);
        imageViewObsMsg = (ImageView) findViewById(R.id.imageViewObsMsg);
        textViewObsMsg = (TextView) findViewById(R.id.textViewObsMsg);

        textViewTypeHistory = (TextView) findViewById(R.id.textViewTypeHistory);
        textViewTypeHistory2 = (TextView) findViewById(R.id.textViewTypeHistory2);

        recyclerViewObs = (RecyclerView) findViewById(R.id.recyclerViewObs);

        viewShadow = (View) findViewById(R.id.viewShadow);
        editTextAddObs = (EditText) findViewById(R.id.editTextAddObs);
        imageViewAddOvs = (ImageView) findViewById(R.id.imageViewAddOvs);

        //profiles

        client_info_profiles = findViewById(R.id.client_info_profiles);
        buttonAgregadorProfile = (TextView) findViewById(R.id.buttonAgregadorProfile);
        recyclerViewProfiles = (RecyclerView) findViewById(R.id.recyclerViewProfiles);

        imageViewAddOvs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the observations tab has been shown and its adapter exists.
                if (adapterOBS == null){
                    return;
                }
                // Text that is empty after trimming spaces shows a hint instead of sending. The
                // field is cleared right away, before the server answers.
                String txt = editTextAddObs.getText().toString().trim();
                if (!txt.isEmpty()) {
                    adapterOBS.addObservation(txt);
                    editTextAddObs.setText("");
                    editTextAddObs.clearFocus();
                    hideKeyboard(v);
                } else {
                    Toast.makeText(VirtualGymClienteInfo.this.getApplicationContext(),getString(R.string.write_observation),Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The bottom bar and the top menu item call the same save, which sends general info and
        // profiles together whichever tab is open.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfoOrProfiles();
            }
        });
    }
    /**
     * Works on whichever view has focus, not on the one passed in. It closes the keyboard and
     * clears focus, so an open field loses its cursor.
     */
    private void hideKeyboard(View v) {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            view.clearFocus();
        }
    }

    /**
     * Row holder for a profile line. The layout also has a plain label and a delete icon, which
     * CustomAdapterProfiles hides.
     */
    class ViewHolderProfiles extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView textView;
        TextView textViewSub;
        ImageView imageViewDelete;
        View vi;

        View viewToClick;
        RelativeLayout relativeLayoutMain;

        public ViewHolderProfiles(View vi){
            super(vi);
            this.vi = vi;

            viewToClick = (View) vi.findViewById(R.id.viewToClick);
            checkBox = (CheckBox) this.vi.findViewById(R.id.checkBox);
            textView = (TextView) this.vi.findViewById(R.id.textView);
            textViewSub = (TextView) this.vi.findViewById(R.id.textViewSub);
            imageViewDelete = (ImageView) this.vi.findViewById(R.id.imageViewDelete);

            relativeLayoutMain = (RelativeLayout) this.vi.findViewById(R.id.relativeLayoutMain);
        }
    }
    /**
     * Lists the profiles passed in as checkboxes. Toggling changes the item's active flag
     * directly, which is the state that saveInfoOrProfiles sends.
     */
    class CustomAdapterProfiles extends RecyclerView.Adapter<ViewHolderProfiles> {
        ArrayList<Profiles.Item> itemsFiltered;
        int type = 0;
        public CustomAdapterProfiles(ArrayList<Profiles.Item> itemsFiltered, int type) {
            this.itemsFiltered = itemsFiltered;
            this.type = type;
        }

        @Override
        public ViewHolderProfiles onCreateViewHolder(ViewGroup parent, int type) {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_group_class_profile_line, parent, false);
            ViewHolderProfiles viewHolder = new ViewHolderProfiles(vi);
            return viewHolder;
        }
        @Override
        public void onBindViewHolder(final ViewHolderProfiles holder, int position) {
            final Profiles.Item item = itemsFiltered.get(position);
            holder.imageViewDelete.setVisibility(View.GONE);
            holder.textView.setVisibility(View.GONE);

            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(item.active);
            holder.checkBox.setText(item.descricao);

            // Clicks on the row or its click area flip the item's flag and then set the checkbox
            // to match.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.active = !item.active;
                    holder.checkBox.setChecked(item.active);
                }
            };

            holder.relativeLayoutMain.setOnClickListener(onClickListener);
            holder.viewToClick.setOnClickListener(onClickListener);
        }
        @Override
        public int getItemCount() {
            return itemsFiltered.size();
        }
    }

    private void setProfileLayout(){
        client_info_general_info.setVisibility(View.GONE);
        client_info_observations.setVisibility(View.GONE);
        client_info_profiles.setVisibility(View.VISIBLE);

        // Profiles are saved through the same bottom bar and top item as general info.
        linearLayoutSave.setVisibility(View.VISIBLE);
        shouldShowSaveButton = true;

        showSaveOnTop = true;
        invalidateOptionsMenu();

        final Profiles profiles = Profiles.getSingletonInstance();

        loadAllProfiles();

        if (allProfiles != null && !allProfiles.isEmpty()) {

            // The group selector is set up only while its text is empty, so it is set up on the
            // first visit that has profiles and kept after that.
            if (buttonAgregadorProfile.getText() == null || buttonAgregadorProfile.getText().toString().isEmpty()){
                final ArrayList<String> agregadoresString = new ArrayList<>();

                for (Profiles.Item a:profiles.agrupadores){
                    agregadoresString.add(a.descricao);
                }

                // With no groups, the selector stays blank and the list stays empty, because
                // changeProfileAdapter finds no group at indexAgregadores.
                if (profiles.agrupadores.size() > 0){
                    buttonAgregadorProfile.setText(profiles.agrupadores.get(0).descricao);
                    LayoutUtilities.setRightDrawable(VirtualGymClienteInfo.this,buttonAgregadorProfile,R.drawable.down_branco,LayoutUtilities.dp2px(VirtualGymClienteInfo.this,15));
                    buttonAgregadorProfile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymClienteInfo.this);
                            builder.setTitle("");
                            builder.setItems(agregadoresString.toArray(new CharSequence[agregadoresString.size()]), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing a group saves its index and rebuilds the list with
                                    // only that group's profiles. Active flags live on the items,
                                    // so ticks in other groups are kept.
                                    indexAgregadores = which;
                                    buttonAgregadorProfile.setText(profiles.agrupadores.get(indexAgregadores).descricao);
                                    changeProfileAdapter();
                                }
                            });
                            builder.create().show();
                        }
                    });
                }
            }
            changeProfileAdapter();
        }
    }

    /**
     * Requires allProfiles to be built. Each call creates a new adapter over the profiles of the
     * group at indexAgregadores, or an empty one when there is no such group.
     */
    public void changeProfileAdapter() {
        final Profiles profiles = Profiles.getSingletonInstance();
        ArrayList<Profiles.Item> itemFiltered = new ArrayList<>();
        for (Profiles.Item p:allProfiles){
            // The index is checked before the lookup, so an index past the end of the group list
            // gives an empty result instead of an exception.
            if(indexAgregadores < profiles.agrupadores.size() && p.idAgrupador == profiles.agrupadores.get(indexAgregadores).id){
                itemFiltered.add(p);
            }
        }


        LinearLayoutManager lyoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        CustomAdapterProfiles adapter = new CustomAdapterProfiles(itemFiltered, 1);
        recyclerViewProfiles.setAdapter(adapter);
        recyclerViewProfiles.setLayoutManager(lyoutManager);
    }
    private void loadAllProfiles() {
        // Builds the list only once, and not before the response is available. Later calls keep
        // the existing flags, including unsaved toggles.
        if (allProfiles != null || resquestRes == null){
            return;
        }

        Profiles profiles = Profiles.getSingletonInstance();

        try {
            if (getClientInfo == null) {
                getClientInfo = resquestRes.getJSONObject("getClientInfo");
            }

            allProfiles = new ArrayList<>();
            ArrayList<String> selectedProfileIds = new ArrayList<>();

            // Collects the ids of the client's selected profiles as strings. Only a selected value
            // of 1 counts.
            JSONArray getClientProfilesArray = resquestRes.getJSONArray("getClientProfiles");
            for (int i = 0 ; i<getClientProfilesArray.length() ; i++){
                JSONObject getClientProfile = getClientProfilesArray.getJSONObject(i);
                if (getClientProfile.getInt("selected") == 1) {
                    selectedProfileIds.add(getClientProfile.getString("idPerfis"));
                }
            }

            // Profiles are looked up for the client's gym (fk_idGinasio) in the singleton's
            // per-gym map. If the map has no entry, allProfiles stays empty.
            ArrayList<Profiles.Item> profile = profiles.profilesPerGym.get(getClientInfo.getString("fk_idGinasio"));
            if (profile != null) {
                for (Profiles.Item p : profile) {
                    if (p.id < 1000000) { // ids from 1000000 up are skipped
                        // The numeric id is turned into text to match the string ids from the
                        // response.
                        p.active = selectedProfileIds.contains(String.valueOf(p.id));
                        allProfiles.add(p);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends general info and profiles in one updateClientInfo request. Any exception while
     * building the body, such as allProfiles or getClientInfo still being null because the load
     * never succeeded, closes the dialog, shows the generic alert and sends nothing.
     */
    private void saveInfoOrProfiles() {


        try {
            progressDialog = ProgressDialog.show(VirtualGymClienteInfo.this,"", getString(R.string.VirtualGymTaskEditorActivity_9));
        }
        catch (Exception e){  }


        JSONObject res = new JSONObject();
        JSONArray resultPerfisArray = new JSONArray();
        StringEntity entidade = null;

        try {
            // Makes sure the profile list exists even if the profiles tab was never opened, so
            // saving from the first tab still sends the client's current selections.
            loadAllProfiles();

            // Only profiles with active set go into arrayOfProfiles, each with a fixed
            // numMaxReservasSemana of 0.
            for (Profiles.Item p:allProfiles){
                if (p.active) {
                    JSONObject aa = new JSONObject();

                    aa.put("fk_idPerfil", p.id);
                    aa.put("numMaxReservasSemana", 0);

                    resultPerfisArray.put(aa);
                }
            }

            // A status of "5" sends active 0, and any other status, including a missing one, sends
            // 1.
            res.put("active", "5".equals(getClientInfo.optString("fk_idStatusClientes")) ? 0 : 1);
            res.put("arrayOfProfiles", resultPerfisArray);
            res.put("blackList", getClientInfo.optString("blackList","0"));
            res.put("cidade", getClientInfo.optString("cidade"));
            res.put("cidade", getClientInfo.optString("cidade", ""));
            res.put("codigoPostalZip1", getClientInfo.optString("codigoPostalZip1", "0"));
            res.put("codigoPostalZip2", getClientInfo.optString("codigoPostalZip2", ""));


            res.put("contribuinte", getClientInfo.optString("contribuinte", ""));
            res.put("dataDeNascimento", getClientInfo.optString("dataDeNascimento", ""));
            res.put("dataIncricao", getClientInfo.optString("dataIncricao", ""));
            res.put("dataUltimaEntrada", getClientInfo.optString("dataUltimaEntrada", ""));

            // Splits the seven stored day flags. Index 0 is Monday through index 6 Sunday, and
            // each goes under its own key below. With no stored value, all seven are "0".
            String[] opts = getClientInfo.optString("frequencia_treino", "0;0;0;0;0;0;0").split(";");

            res.put("dom", opts[6]);
            res.put("email", getClientInfo.optString("email", ""));
            res.put("externClientId", getClientInfo.optString("externClientId", ""));
            res.put("isPT", getClientInfo.optString("isPT", "0"));

            res.put("morada", getClientInfo.optString("morada", ""));
            res.put("nome", getClientInfo.optString("nome", ""));
            // The staff member doing the save comes from the shared preferences, not from the
            // client record.
            res.put("numFuncionarioAtribuidor", prefs.getString("numFuncionario", ""));
            res.put("numSocio", getClientInfo.optString("numSocio", ""));
            res.put("numeroTelemovel", getClientInfo.optString("numeroTelemovel", "911111111"));

            res.put("pais", getClientInfo.optString("pais", ""));
            res.put("profilesOperation", 2);
            res.put("profissao", getClientInfo.optString("profissao", ""));

            res.put("qua", opts[2]);
            res.put("qui", opts[3]);
            res.put("sab", opts[5]);
            res.put("seg", opts[0]);
            res.put("sex", opts[4]);

            res.put("sexo", getClientInfo.optString("sexo", ""));
            res.put("tagRFID", getClientInfo.optString("tagRFID", ""));
            res.put("ter", opts[1]);

            entidade = new StringEntity(res.toString(),"UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message),false);
            return;
        }

        RestClient.currentToken = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(VirtualGymClienteInfo.this.getApplicationContext(), Constants.BASE_URL,"apiUsers.php?method=updateClientInfo",entidade, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The dialog is closed first, so it goes away whatever the body holds.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    String responseString = new String(response, "UTF-8");
                    JSONObject res = new JSONObject(responseString);
                    int successUpdateAlertClass = res.optInt("successUpdateClientInfo", 0);
                    if (successUpdateAlertClass == 1) {

                        // For each local profile whose id is in the server's list, the active flag
                        // is inverted and all others are left as they are. The list is then
                        // redrawn to show the result.
                        if (res.has("notEditableProfiles")){
                            final JSONArray notEditableProfiles = res.optJSONArray("notEditableProfiles");
                            if (notEditableProfiles != null){
                                Set<Integer> ids = new HashSet<>();
                                for (int i = 0 ; i<notEditableProfiles.length() ; i++){
                                    ids.add(notEditableProfiles.optInt(i));
                                }
                                for (Profiles.Item p:allProfiles){
                                    if (p.active && ids.contains(p.id)){
                                        p.active = false;
                                    } else if (!p.active && ids.contains(p.id)){
                                        p.active = true;
                                    }
                                }
                            }
                        }

                        changeProfileAdapter();

                        // A successful save shows the server's title and message only when both
                        // are sent, and nothing otherwise.
                        if (res.has("title") && res.has("message")){
                            showAlertDialogMessage(res.getString("title"), res.getString("message"), false);
                        }

                    } else {
                        showAlertDialogMessage(res.optString("title", getString(R.string.no_comunication)),res.optString("message",getString(R.string.no_comunication_message)),false);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message),false);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showAlertDialogMessage(getString(R.string.no_comunication),getString(R.string.no_comunication_message),false);

            }
        });
    }

    /**
     * Returns this activity, and the observation adapter uses it as the context for its
     * delete-confirmation dialog.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
