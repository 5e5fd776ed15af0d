/*
 * Shows one member's training plan as a list of exercises and lets the user switch sub-plans,
 * start a plan, record results and finalize it. onCreate reads numSocio, id_planoTreino and
 * numEsquema from the intent and starts a TrainingPlanLoader. The screen is drawn in initPlan,
 * which this class implements as a loader callback; it fills the header from shared preferences
 * and rebuilds the rows from the ListaPlanoTreino singleton for the current plano. Starting and
 * finishing post JSON through RestClient. A successful start reloads the plan, and a successful
 * finish removes plano from the singleton's openPlans, which updateFinalize reads to decide
 * between the start button and the duration, finalize and observation controls. Edit screens
 * report back through onActivityResult, which triggers a reload.
 */
package com.syrevan.BalanceClub;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.library.AulasGrupo;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.CustomExpandableListViewTrainingClassesAdapter;
import com.syrevan.BalanceClub.library.CustomListViewExercisesAdapter;
import com.syrevan.BalanceClub.library.EvolucaosPlanoTreino;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.ListaPlanoTreino;
import com.syrevan.BalanceClub.library.RestClient;
import com.syrevan.BalanceClub.library.SubPlanoTreino;
import com.syrevan.BalanceClub.library.TrainPlanUtilities;
import com.syrevan.BalanceClub.library.TrainingPlanConfigSingleton;
import com.syrevan.BalanceClub.library.TrainingPlanLoader;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymListExercisesActivity extends CustomAppCompatActivity implements TrainingPlanLoader.Observer,
                                                                    TrainingPlanConfigSingleton.CallBack,CustomListViewExercisesAdapter.ExerciseAtivity {
    /**
     * Member id as received from the launching intent. It is kept as a String but parsed with
     * Integer.parseInt before every load and every adapter call, so it must hold a decimal
     * integer.
     */
    private String numSocio;
    private Integer id_planoTreino;
    /**
     * Defaults to "0" but is overwritten by the intent extra, which may be null; initPlan then
     * falls back to the numEsquema preference, which defaults to "1".
     */
    private String numEsquemaInt = "0";
    /**
     * Code of the sub-plan currently shown. It is taken from the loader's plan in initPlan only
     * while null, then changed by the plan picker or the two tab buttons. It keys the exercise
     * list, openPlans and the start and finish requests, and is concatenated with "" there, so a
     * null goes out as the text "null".
     */
    private String plano;

    private SharedPreferences prefs;												  // Preferências
    /**
     * Parses server timestamps in changeDateTime. It is created in importarAssets, so
     * changeDateTime relies on onCreate having run first.
     */
    SimpleDateFormat simpleDateFormatDataBase;
    ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance(); // Recebe singleton

    private LinearLayout linearLayoutListViewExercises;
    /**
     * Static, so it is shared by every instance of this screen. loadListOfExercises increments it,
     * and the tab and picker handlers reset it to 0 just before calling that method, so afterwards
     * it reads 1.
     */
    private static int varStatic;
    private CustomListViewExercisesAdapter adapter;

    private TextView inicioPlanoTextView,fimPlanoTextView,nomePlanoTextView,statusPlanoTextView;
    private ListView listViewExercises;
    private List<ListViewItem> items;
    private ImageView separatorData,firstSeparator,secondSeparator;
    private RelativeLayout relativeLayoutSize;
    /**
     * A Button used as a plan picker: its text holds the current plan code, and tapping it opens
     * escolherTipoValor with the codes stored in preferences.
     */
    private Button spinnerPlanoTreino;
    private Button botaoPlanoTreino;
    private Button botaoMapaAulas;
    private LinearLayout linearLayoutTreinoAulas;
    private TextView textViewMensagemAulas;
    private ExpandableListView expandableListExercisesListView;
    private CustomExpandableListViewTrainingClassesAdapter listAdapter;
    List<String> listDataHeader;
    HashMap<String, List<ListViewItemClasses>> listDataChild;
    private TextView numEsquemaTextView;
    private ArrayList<SubPlanoTreino> listExercises;
    private ImageButton imageButtonShowColorCode;
    Parcelable state;
    StringBuilder histPreviewString;
    /**
     * Filled by getPreview as exercise name, then record label, then the values in response order.
     * For example, two rows for one exercise and label with values 10 and 12 give {name: {label:
     * [10, 12]}}.
     */
    public HashMap<String, HashMap<String, List<Integer>>> histPreview;
    private LinearLayout linearLayoutBirthday;
    LinearLayout linearLayoutObs,linearLayoutFinalize,linearLayoutDuration;

    TextView textViewDuration;
    private int cont = 0;
    private int numAuxiliar = 0;

    private ProgressDialog progressDialog;
    Date currDateTime;
    /**
     * Only the first loadTrainingPlan shows the blocking progress dialog; that call clears this
     * flag, so later reloads run without a dialog.
     */
    Boolean loadTrainingPlanShowDialog = true;
    /**
     * Set by loadTrainingPlan and cleared at the end of a full draw in initPlan. While it is set,
     * taps on the finalize and observation controls return early, so they never act on half-loaded
     * data.
     */
    Boolean isTrainningPlanLoading = false;
    public int choosenFinalizeIndex = 0;

    /**
     * Counts recomputed by updateFinalizados from the current rows; nTotal is simply the number of
     * rows.
     */
    int nFinalizados = 0;
    int nTotal = 0;

    Button buttonInitPlan;

    private LinearLayout linearLayoutExpandableList;

    TrainPlanUtilities trainPlanUtilities;
    TrainingPlanConfigSingleton trainingPlanConfigSingleton;

    /**
     * Binds every view this screen uses and creates the preferences handle and the server date
     * parser. onCreate calls it right after setContentView, because findViewById finds nothing
     * before a layout is set, and all later methods assume these fields are bound.
     */
    public void importarAssets() {
        prefs = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        simpleDateFormatDataBase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        linearLayoutListViewExercises = (LinearLayout)findViewById(R.id.linearLayoutExercisesListView);
        expandableListExercisesListView = (ExpandableListView)findViewById(R.id.expandableListExercisesListView);
        linearLayoutExpandableList = (LinearLayout)findViewById(R.id.linearLayoutExpandableList);
        linearLayoutBirthday = (LinearLayout)findViewById(R.id.linearLayoutBirthday);
        imageButtonShowColorCode = (ImageButton)findViewById(R.id.imageButtonShowColorCode);
        listViewExercises = (ListView)findViewById(R.id.listExercisesListView);

        numEsquemaTextView = (TextView)findViewById(R.id.numEsquemaTextView);

        inicioPlanoTextView = (TextView)findViewById(R.id.inicioPlanoTextView);
        fimPlanoTextView = (TextView)findViewById(R.id.fimPlanoTextView);
        nomePlanoTextView = (TextView)findViewById(R.id.nomePlanoTextView);
        statusPlanoTextView = (TextView)findViewById(R.id.statusPlanoTextView);
        linearLayoutTreinoAulas=(LinearLayout) findViewById(R.id.linearLayoutTreinoAulas);
        textViewMensagemAulas = (TextView)findViewById(R.id.textViewMensagemAulas);
        spinnerPlanoTreino=(Button) findViewById(R.id.spinnerPlanoTreino);
        botaoPlanoTreino=(Button) findViewById(R.id.botaoPlanoTreino);
        botaoMapaAulas=(Button) findViewById(R.id.botaoMapaAulas);
        relativeLayoutSize = (RelativeLayout)findViewById(R.id.relativeLayoutSize);
        separatorData = (ImageView)findViewById(R.id.separatorData);
        firstSeparator = (ImageView)findViewById(R.id.firstSeparator);
        secondSeparator = (ImageView)findViewById(R.id.secondSeparator);

        linearLayoutDuration = (LinearLayout)findViewById(R.id.linearLayoutDuration);
        linearLayoutFinalize = (LinearLayout)findViewById(R.id.linearLayoutFinalize);
        linearLayoutObs = (LinearLayout)findViewById(R.id.linearLayoutObs);
        buttonInitPlan = (Button)findViewById(R.id.buttonInitPlan);
        textViewDuration = (TextView)findViewById(R.id.textViewDuration);
    }

    /**
     * Order matters here. The layout must be set before importarAssets binds the views, and the
     * extras must be read before loadTrainingPlan, which parses numSocio and passes id_planoTreino
     * to the loader.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_exercises_listview);
        LayoutUtilities.correctRotation(this);
        trainPlanUtilities = new TrainPlanUtilities();

        importarAssets();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            numSocio = extras.getString("numSocio");
            // The plan id arrives as a String extra. A missing or non-numeric value makes parseInt
            // throw here, and onCreate does not complete.
            id_planoTreino = Integer.parseInt(extras.getString("id_planoTreino"));
            numEsquemaInt = extras.getString("numEsquema");
        }

        loadTrainingPlan();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.Train_plan_label);
    }

    /**
     * Runs on every return to the screen, so the REST token is re-read from preferences each time.
     * When no token is stored, RestClient gets the literal default "accessToken".
     */
    @Override
    public void onResume(){
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        RestClient.currentToken = prefs.getString("accessToken","accessToken");

        // The config singleton is fetched with this activity as both context and CallBack, keyed
        // by the numFuncionario preference, or "0" when that is absent. singletonCreated below
        // ignores its notification.
        trainingPlanConfigSingleton = TrainingPlanConfigSingleton.getSingletonInstance(this, this,
                getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("numFuncionario","0"));
    }

    /**
     * Each matching request and result pair triggers loadTrainingPlan, which rebuilds the list
     * from freshly loaded data. Any other result, such as a cancelled edit, leaves the screen as
     * it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == ConstantsNew.REQUEST_CODE_TRAINING_PLAN && resultCode == ConstantsNew.CHANGE_VALUES_PLAN_TRAINNING) {
            loadTrainingPlan();
        }

        if(requestCode == ConstantsNew.EDIT_GENERAL_INFO && resultCode == ConstantsNew.EXERCISE_SUCCESS) {
            loadTrainingPlan();
        }

        // The observation editor and the per-exercise value editors share EDIT_VALUES. The
        // observation launch sends no elementId, so the default 0 is used, and only an exercise
        // whose id equals 0 would be changed before the reload.
        if(requestCode == ConstantsNew.EDIT_VALUES && resultCode == ConstantsNew.EXERCISE_SUCCESS) {

            try {
                // The returned list replaces the exercise's prescriptions: they are cleared first,
                // then only entries with addParameter set are added back, so unchecking a
                // parameter removes it. Any exception here, such as a null intent or list, skips
                // the update, but the reload below still runs.
                ArrayList<TrainingPlanConfigSingleton.Item> items1 = (ArrayList<TrainingPlanConfigSingleton.Item>) data.getSerializableExtra("prescriptionParameters");
                int elementId = data.getIntExtra("elementId", 0);

                ListViewItem item = null;
                // Linear search by id over the rows built in loadListOfExercises; the first match
                // wins.
                for (ListViewItem item1 : items) {
                    if (item1.exercicio.getId_planoExercicio().equals(elementId)) {
                        item = item1;
                        break;
                    }
                }

                if (item != null) {
                    item.exercicio.clearPrescriptions();
                    for (TrainingPlanConfigSingleton.Item item1 : items1) {
                        if (item1.addParameter) {
                            item.exercicio.addPrescriptionValues(new SubPlanoTreino.PrescriptionValue(item1.id, item1.tag, item1.desc, item1.result));
                        }
                    }
                }
            }
            catch (Exception e) {

            }

            loadTrainingPlan();
        }
    }

    /**
     * Starts an asynchronous load. The adapter, once it exists, is told the list is updating, and
     * initPlan clears that flag when it is called back. numSocio must parse as an integer or this
     * call throws.
     */
    public void loadTrainingPlan() {
        if(loadTrainingPlanShowDialog)
            progressDialog = ProgressDialog.show(VirtualGymListExercisesActivity.this, "", getString(R.string.wait_please_label));

        loadTrainingPlanShowDialog = false;
        isTrainningPlanLoading = true;

        // A new loader is made for each call, with this activity as both context and observer.
        TrainingPlanLoader trainingPlanLoader = new TrainingPlanLoader(this, this);

        if(adapter != null) {
            adapter.setListIsUpdating(true);
        }

        trainingPlanLoader.loadTrainingPlan(Integer.parseInt(numSocio), id_planoTreino);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item_menu) {
        Integer id = item_menu.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Opens the training data screen for this member. CLEAR_TOP brings back an instance of
        // that screen already in the task instead of stacking a new one. If numSocio is not a
        // number, the tap is reported as unhandled and nothing starts.
        if(id == R.id.dados_treino_branco) {
            Intent trainingDataIntent;

            trainingDataIntent = new Intent(getApplicationContext(), VirtualGymTrainingDataActivity.class);
            trainingDataIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try {
                trainingDataIntent.putExtra("numSocio", Integer.parseInt(numSocio));
            } catch(Exception e) {
                return false;
            }

            startActivity(trainingDataIntent);

            return true;
        }

        return super.onOptionsItemSelected(item_menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.see_tranning_plan_menu, menu);

        MenuItem item1 = menu.findItem(R.id.dados_treino_branco);

        // The icon is scaled to a fixed 35 by 35 pixels, not dp, so its physical size changes with
        // screen density.
        Bitmap bitmapImage1 = ((BitmapDrawable)getResources().getDrawable(R.drawable.dados_treino_branco)).getBitmap();

        Bitmap newSizedMPDrawable1 = Bitmap.createScaledBitmap(bitmapImage1, 35, 35, true);

        item1.setIcon(new BitmapDrawable(getResources(), newSizedMPDrawable1));

        return true;
    }

    @Override
    public void initPlan(Boolean showDialog, String plan) {
        if(adapter != null) {
            adapter.setListIsUpdating(false);
        }

        if (showDialog == false) return;

        planoTreino = ListaPlanoTreino.getSingletonInstance();

        if(plano == null) {
            if(plan != null) {
                plano = plan;
            }
        }

        // The picker button shows the current code with a swap icon on its right, sized 14 dp, and
        // fixed side padding of 50 pixels.
        spinnerPlanoTreino.setText(plano);
        LayoutUtilities.setRightDrawable(this, spinnerPlanoTreino, R.drawable.troca_white, LayoutUtilities.dp2px(this, 14));
        spinnerPlanoTreino.setPadding(50, spinnerPlanoTreino.getPaddingTop(), 50, spinnerPlanoTreino.getPaddingBottom());
        spinnerPlanoTreino.setCompoundDrawablePadding(30);

        // The scheme number from the intent wins; preferences are read only when that extra was
        // absent.
        if(numEsquemaInt==null) {
            numEsquemaTextView.setText(String.format(getString(R.string.format_n_esquema),prefs.getString("numEsquema", "1")));
        }
        else{
            numEsquemaTextView.setText(String.format(getString(R.string.format_n_esquema),numEsquemaInt));
        }

        inicioPlanoTextView.setText(prefs.getString("inicioPlano", ""));
        String odlIn=prefs.getString("inicioPlano", "");
        String oldFim=prefs.getString("fimPlano", "");
        String dateFormat=getString(R.string.date_format);

        inicioPlanoTextView.setText(formatarData(odlIn,dateFormat));
        fimPlanoTextView.setText(formatarData(oldFim,dateFormat));

        nomePlanoTextView.setText(prefs.getString("nomePlano",""));
        // Expiry compares now with the end date parsed as midnight at the start of that day, so on
        // the end day itself the plan already reads as expired. An end date that cannot be parsed
        // leaves the status text unchanged.
        try{
            SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd") ;


            Date fimPlano=new Date();

            fimPlano=sf.parse(oldFim);
            Date hoje= new Date();
            if(hoje.before(fimPlano))
                statusPlanoTextView.setText(R.string.nao_expirado);
            else
                statusPlanoTextView.setText(R.string.expirado);


        }catch(ParseException p){

        }

        checkDateOfTraning();
        checkBirthdayDateOfUser();

        // Listeners are attached before the rows are built. updateFinalize runs after plano has
        // been settled above, because its choice depends only on plano.
        configButtons();
        loadListOfExercises();

        // Each full draw hides both tab buttons and their container, leaving the exercise list as
        // the visible mode.
        botaoMapaAulas.setVisibility(View.GONE);
        botaoPlanoTreino.setVisibility(View.GONE);

        linearLayoutTreinoAulas.setVisibility(View.GONE);

        // A height of 0 with weight 9.3 makes the list area share the parent's vertical space with
        // its siblings according to their weights.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 9.3f);
        relativeLayoutSize.setLayoutParams(layoutParams);
        updateFinalize();

        // The dialog is dismissed only while it is showing and the activity is not finishing, so
        // there is no dismiss on a window that is going away.
        if(progressDialog != null) {
            if (progressDialog.isShowing()) {
                if (!isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        }

        isTrainningPlanLoading = false;

        separatorData.setVisibility(View.VISIBLE);
        firstSeparator.setVisibility(View.VISIBLE);
        secondSeparator.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses a progress dialog that is still visible before the window goes, so a load or
     * request that outlives the activity does not leave it attached. Any failure there is ignored.
     */
    @Override
    protected void onDestroy() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
        catch(Exception e) {}

        super.onDestroy();
    }

    /**
     * Attaches all click listeners. It is called from initPlan on each draw; setOnClickListener
     * replaces the previous listener on each view, so listeners do not pile up.
     */
    private void configButtons(){
        // Switches to exercise-list mode. It highlights this tab, shows the list and the plan
        // picker, hides the class views, then rebuilds the rows for the code shown on the picker
        // button.
        botaoPlanoTreino.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                botaoMapaAulas.setBackgroundResource(R.color.blackColor);
                botaoPlanoTreino.setBackgroundResource(R.color.gymColor);
                imageButtonShowColorCode.setVisibility(View.VISIBLE);
                VirtualGymListExercisesActivity.this.plano = spinnerPlanoTreino.getText().toString();
                spinnerPlanoTreino.setVisibility(View.VISIBLE);
                textViewMensagemAulas.setVisibility(View.GONE);
                expandableListExercisesListView.setVisibility(View.GONE);
                linearLayoutExpandableList.setVisibility(View.GONE);
                listViewExercises.setVisibility(View.VISIBLE);
                setBottomFooterVisibility(true);

                varStatic = 0;
                loadListOfExercises();


            }
        });

        // Switches to class mode. plano becomes "Z", and the expandable list replaces the exercise
        // list before the rows are rebuilt for that code.
        botaoMapaAulas.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                botaoMapaAulas.setBackgroundResource(R.color.gymColor);
                botaoPlanoTreino.setBackgroundResource(R.color.blackColor);
                imageButtonShowColorCode.setVisibility(View.GONE);
                spinnerPlanoTreino.setVisibility(View.GONE);
                textViewMensagemAulas.setVisibility(View.VISIBLE);
                VirtualGymListExercisesActivity.this.plano = "Z";
                expandableListExercisesListView.setVisibility(View.VISIBLE);
                linearLayoutExpandableList.setVisibility(View.VISIBLE);
                listViewExercises.setVisibility(View.GONE);
                setBottomFooterVisibility(false);
                varStatic = 0;
                loadListOfExercises();



            }
        });

        spinnerPlanoTreino.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Plan codes come from the listOfPlans preference as one semicolon-separated
                // string; for example, "A;B;C" offers three choices. An empty preference yields
                // one empty choice, because splitting "" returns a single empty string.
                String codigo=prefs.getString("listOfPlans","");
                List<String> codigoTemp= Arrays.asList(codigo.split(";"));
                ArrayList<String> escolhidos=new ArrayList<>(codigoTemp);
                escolherTipoValor(escolhidos);
            }

        });

        buttonInitPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a double tap cannot send two requests;
                // startTrainingPlanRequest re-enables it in both its success and failure handlers.
                buttonInitPlan.setEnabled(false);
                startTrainingPlanRequest();
            }
        });

        linearLayoutFinalize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isTrainningPlanLoading)
                    return;

                finalizeTrainingPlanRequest();
            }
        });

        linearLayoutObs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isTrainningPlanLoading)
                    return;

                // The observation editor is opened with an empty parameter list and hideParameters
                // set, carrying the loader's current observacoes. Its result comes back as
                // EDIT_VALUES.
                ArrayList<TrainingPlanConfigSingleton.Item> items;
                items = new ArrayList<>();

                Intent trainningMainDataVisitorSearch = new Intent(VirtualGymListExercisesActivity.this, VirtualGymManageExercisesValuesActivity.class);
                trainningMainDataVisitorSearch.putExtra("fromTrainPlanObservations", true);
                trainningMainDataVisitorSearch.putExtra("observacoes", TrainingPlanLoader.observacoes);
                trainningMainDataVisitorSearch.putExtra("prescriptionParameters", items);
                trainningMainDataVisitorSearch.putExtra("id_planoTreino", id_planoTreino);
                trainningMainDataVisitorSearch.putExtra("hideParameters", true);

                startActivityForResult(trainningMainDataVisitorSearch, ConstantsNew.EDIT_VALUES);
            }
        });

        imageButtonShowColorCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing opens while the loaded plan has no entries.
                if(planoTreino.receberTamanho()==0) return;

                Intent showColorCodePageOnListView;
                showColorCodePageOnListView = new Intent(getApplicationContext(), VirtualGymPlanosListViewActivity.class);
                showColorCodePageOnListView.putExtra("plano", spinnerPlanoTreino.getText().toString());
                startActivity(showColorCodePageOnListView);
            }
        });
    }

    /**
     * Posts numSocio, id_planoTreino, plano and numFuncionario to startTrainningPlan. On success
     * flag 1, the server's currDateTime resets the duration display, and the plan is reloaded so
     * the new open state is read back from the server.
     */
    public void startTrainingPlanRequest() {
        try {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.saving_train_data_progress_message));
        }catch(Exception e){}

        JSONObject planoOuterObj = new JSONObject();

        try {
            planoOuterObj.put("numSocio", numSocio);
            planoOuterObj.put("id_planoTreino", id_planoTreino);
            planoOuterObj.put("plano", "" + plano);
            planoOuterObj.put("numFuncionario",prefs.getString("numFuncionario",""));

        } catch (JSONException je) {
            je.printStackTrace();
        }
        // The body is sent as UTF-8 JSON. A failed put above is only printed, so the request still
        // goes out with whatever keys were added before the failure.
        StringEntity stringEntity = new StringEntity(planoOuterObj.toString(), "UTF-8");

        SharedPreferences pre = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        RestClient.currentToken = pre.getString("accessToken","accessToken");
        RestClient.postJson(getApplicationContext(), Constants.BASE_URL, "api.php?method=startTrainningPlan", stringEntity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = "";
                try {
                    response = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // successStartTrainningPlan arrives as a string and is parsed. A missing key,
                    // an unparsable reply or a non-numeric value lands in the catch below and
                    // shows the generic start error.
                    if(Integer.parseInt(jsonObject.getString("successStartTrainningPlan")) == 1) {
                        String jsonDataTime = jsonObject.getString("currDateTime");
                        changeDateTime(jsonDataTime);
                        progressDialog.dismiss();
                        loadTrainingPlan();
                    }
                    else {
                        progressDialog.dismiss();
                        if (!isFinishing()) {
                            // A message supplied by the server is shown in preference to the
                            // generic error text.
                            if(jsonObject.has("message")) {
                                showMessage(jsonObject.getString("message"));
                            }
                            else {
                                showMessage(getString(R.string.error_starting_train_data_toast_message));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    if (!isFinishing()) {
                        showMessage(getString(R.string.error_starting_train_data_toast_message));
                    }
                }

                // Re-enabled after every path through onSuccess, including errors reported by the
                // server.
                buttonInitPlan.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                if(!isFinishing()) {
                    showMessage(getString(R.string.error_starting_train_data_toast_message));
                }
                buttonInitPlan.setEnabled(true);
            }

        });
    }

    /**
     * Shows the text in the app's custom dialog with a single OK button that dismisses it. Any
     * exception while building the dialog is printed, and no dialog appears.
     */
    private void showMessage(String message_) {
        try {
            Dialog customDialog;
            customDialog = LayoutUtilities.getCustomDialog(this);
            ArrayList<String> buttonsText = new ArrayList<>();
            ArrayList<Integer> drawables = new ArrayList<>();
            ArrayList<String> textColors = new ArrayList<>();
            final Dialog finalCustomDialog = customDialog;
            ArrayList<View.OnClickListener> onClickListeners = new ArrayList<>();
            buttonsText.add("OK");
            drawables.add(R.drawable.dialog_button_white_background);
            textColors.add("#121212");
            onClickListeners.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalCustomDialog.dismiss();
                }
            });
            LayoutUtilities.showMessageDialog(LayoutInflater.from(this), "", message_, "#ffffff",buttonsText, drawables, textColors, onClickListeners);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Fetches the finalization preview for the current plan. When the server reports success 1, it
     * groups the rows into histPreview, renders them into histPreviewString and opens the finalize
     * confirmation, which appends that text. Other replies and parse errors open nothing, and
     * linearLayoutFinalize is re-enabled in every case.
     */
    public void getPreview() {
        // The map is kept across calls and emptied first, so a second preview does not merge with
        // the previous one.
        if(histPreview == null) {
            histPreview = new HashMap<>();
        }
        else {
            histPreview.clear();
        }

        RequestParams params = new RequestParams();
        params.put("id_planoTreino",id_planoTreino);
        params.put("plano",""+plano);
        params.put("numSocio",numSocio);
        params.put("numFuncionario",prefs.getString("numFuncionario",""));
        SharedPreferences pre= getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        RestClient.currentToken = pre.getString("accessToken","accessToken");
        // This is a GET with form parameters, unlike the JSON POSTs used to start and finish a
        // plan.
        RestClient.get("api.php?method=getPlanFinalizationPreview", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = "";
                try {
                    response = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Integer successGetPlanFinalizationPreview = jsonObject.getInt("successGetPlanFinalizationPreview");
                    if (successGetPlanFinalizationPreview == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("getPlanFinalizationPreview");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String exerciseName = jsonObject1.getString("descricaoExercicio");
                            String recordAbrev = jsonObject1.getString("descricaoEvolucao");
                            Integer value = jsonObject1.getInt("registo");

                            // Creates the inner map and list the first time an exercise or label
                            // is seen, so the add below always has a list to append to.
                            if(!histPreview.containsKey(exerciseName)) {
                                histPreview.put(exerciseName, new HashMap<String, List<Integer>>());
                                histPreview.get(exerciseName).put(recordAbrev, new ArrayList<Integer>());
                            }
                            else if(!histPreview.get(exerciseName).containsKey(recordAbrev)) {
                                histPreview.get(exerciseName).put(recordAbrev, new ArrayList<Integer>());
                            }
                            histPreview.get(exerciseName).get(recordAbrev).add(value);
                        }

                        // Rendered as one block per exercise, with each label on a tab-indented
                        // line and its values joined by "; ", for example "name\n\tlabel: 10;
                        // 12\n". Exercise and label order follow HashMap iteration, not the
                        // server's order.
                        histPreviewString = new StringBuilder();

                        histPreviewString.append("\n\n");
                        for(String exerciseName : histPreview.keySet()) {
                            histPreviewString.append(exerciseName).append("\n");
                            for (String recordAbrev : histPreview.get(exerciseName).keySet()) {
                                String records = TextUtils.join("; ", histPreview.get(exerciseName).get(recordAbrev));
                                histPreviewString.append("\t").append(recordAbrev).append(": ").append(records).append("\n");
                            }
                        }

                        finalizeTrainingPlanRequest();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                linearLayoutFinalize.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                linearLayoutFinalize.setEnabled(true);
                return;
            }
        });
    }

    /**
     * Asks for confirmation before finishing. Only Yes calls finalizeTrainingPlanRequestAux; No
     * just closes the dialog. histPreviewString, once built by getPreview, is appended below the
     * fixed question.
     */
    public void finalizeTrainingPlanRequest() {
        String message = getString(R.string.finalize_train_confirm_dialog_message);

        if(histPreviewString != null) {
            message += "\n" + histPreviewString.toString();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.finalize_train_confirm_dialog_title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finalizeTrainingPlanRequestAux();
                    }
                })
                .setNegativeButton(getString(R.string.no), null);


        // The finalize layout is inflated, but its spinner and text field are hidden, so the
        // dialog shows only the message and the buttons.
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_finalize_plan, null);

        Spinner spinner = (Spinner)promptsView.findViewById(R.id.spinner);
        EditText editText = (EditText)promptsView.findViewById(R.id.editText);

        spinner.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);

        builder.setView(promptsView);

        AlertDialog dialog = builder.create();


        try {
            dialog.show();
        }catch (Exception ex){}
    }

    /**
     * Posts the plan id, plano, numFuncionario and the answered finalization questions. numSocio
     * travels in the query string as fk_numSocio rather than in the body.
     */
    public void finalizeTrainingPlanRequestAux() {
        try {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.saving_train_data_progress_message));
        }catch(Exception e){}
        StringEntity stringEntity = null;

        JSONObject planoOuterObj = new JSONObject();

        try {
            planoOuterObj.put("id_planoTreino", id_planoTreino);
            planoOuterObj.put("plano", "" + plano);

            JSONArray finalizationParams = new JSONArray();

            // Only evolutions with a non-empty resposta are sent; for example, three questions
            // with one blank answer give two entries.
            for (EvolucaosPlanoTreino evolucaosPlanoTreino : planoTreino.getEvolucoesFinalizarPlanoTreino()) {
                if(!evolucaosPlanoTreino.resposta.equals("")) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("idEvolucoesTreino", evolucaosPlanoTreino.idEvolucoesTreino);
                    jsonObject.put("resposta", evolucaosPlanoTreino.resposta);
                    finalizationParams.put(jsonObject);
                }
            }

            planoOuterObj.put("finalizationParams", finalizationParams);
            planoOuterObj.put("numFuncionario",prefs.getString("numFuncionario",""));



            stringEntity = new StringEntity(planoOuterObj.toString(), "UTF-8");
        } catch(Exception e) {
            e.printStackTrace();
        }

        SharedPreferences pre= getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        RestClient.currentToken = pre.getString("accessToken","accessToken");
        RestClient.postJson(this, Constants.BASE_URL, "api.php?method=finishTrainingPlanOfClient&fk_numSocio=" + numSocio, stringEntity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismiss();

                String response = "";
                try {
                    response = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // 0 means refused and 1 means finished; any other value shows nothing. On 1,
                    // the plan code is dropped from the singleton's openPlans, so updateFinalize
                    // now finds it not open and brings back the start button.
                    if(Integer.parseInt(jsonObject.getString("successFinishTrainingPlanOfClient")) == 0) {
                        Toast.makeText(VirtualGymListExercisesActivity.this.getBaseContext(), R.string.finalize_train_error_toast_message, Toast.LENGTH_LONG).show();
                    } else if(Integer.parseInt(jsonObject.getString("successFinishTrainingPlanOfClient")) == 1) {
                        planoTreino.openPlans.remove(String.valueOf(plano));

                        updateFinalize();
                        adapter.notifyDataSetChanged();

                        Toast.makeText(VirtualGymListExercisesActivity.this, getString(R.string.finalize_train_success_toast_message1) + " " + plano + " " + getString(R.string.finalize_train_success_toast_message2), Toast.LENGTH_LONG).show();
                    }
                } catch(JSONException e) {
                    Toast.makeText(VirtualGymListExercisesActivity.this.getBaseContext(), R.string.error_saving_train_data_toast_message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                Toast.makeText(VirtualGymListExercisesActivity.this.getBaseContext(), R.string.error_saving_train_data_toast_message, Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Lists the given codes in a single-choice dialog. Picking one sets the button text and plano,
     * recomputes the duration from currDateTime, returns to list mode, rebuilds the rows and
     * updates the footer for the new plan. No server call is made.
     */
    public void escolherTipoValor(ArrayList<String> planos) {

        // Copied into a final list so the click handler can map the tapped index back to a code.
        final ArrayList<String> nomeSpiner = new ArrayList<>();
        try{
            for (String s : planos) {
                nomeSpiner.add(s);
            }
            android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(
                    this);
            builderSingle.setTitle(R.string.select_train_plan);
            builderSingle.setItems(nomeSpiner.toArray(new CharSequence[nomeSpiner.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    spinnerPlanoTreino.setText(nomeSpiner.get(which));
                    VirtualGymListExercisesActivity.this.plano = nomeSpiner.get(which);
                    trainPlanUtilities.setDuration(true, VirtualGymListExercisesActivity.this.plano, currDateTime, VirtualGymListExercisesActivity.this, textViewDuration);

                    expandableListExercisesListView.setVisibility(View.GONE);
                    linearLayoutExpandableList.setVisibility(View.GONE);
                    listViewExercises.setVisibility(View.VISIBLE);
                    setBottomFooterVisibility(true);
                    varStatic = 0;
                    loadListOfExercises();
                    updateFinalize();
                }
            });
            android.app.AlertDialog dialogEscolherTipoAtividade = builderSingle.create();
            dialogEscolherTipoAtividade.show();// Mostrar a Dialog
        }catch (Exception e){}
    }

    public void checkDateOfTraning(){

        SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
        SharedPreferences pre= getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        Date fimPlano=null;
        try {
            fimPlano=sf.parse(pre.getString("fimPlano", ""));
        }
        catch (ParseException p){
            p.printStackTrace();
        }
        Date hoje=new Date();
        if(fimPlano != null && hoje.after(fimPlano)){
        }

    }

    /**
     * Highlights the birthday layout and shows a greeting when today's day and month, taken as
     * "dd-MM", match the first two dash-separated fields of dataDeNascimento. The stored value
     * must therefore start with the day, then the month. The default "-" splits into an empty
     * array, so the index access throws and the catch clears the background.
     */
    public void checkBirthdayDateOfUser(){
        try {
            SimpleDateFormat sf = new SimpleDateFormat("dd-MM");
            Date hoje = new Date();
            String diaHoje = sf.format(hoje);

            String dataNasc = prefs.getString("dataDeNascimento", "-");

            String[] dataNascArray = new String[2];
            String[] hojeArray = new String[2];
            if (diaHoje.contains("-") && dataNasc.contains("-")) {
                hojeArray = diaHoje.split("-");
                dataNascArray = dataNasc.split("-");
            } else {
                linearLayoutBirthday.setBackgroundResource(0);
            }

            // The background is cleared before the check, so an earlier highlight does not persist
            // once the day no longer matches.
            linearLayoutBirthday.setBackgroundResource(0);
            if (Integer.parseInt(hojeArray[1]) == Integer.parseInt(dataNascArray[1])) {//se for o mm certo
                if (Integer.parseInt(hojeArray[0]) == Integer.parseInt(dataNascArray[0])) {
                    linearLayoutBirthday.setBackgroundResource(R.drawable.background_parabens);
                    //Mensagem
                    try {
                        showAlertDialogMessage(getString(R.string.congrats), getString(R.string.congrats_message1) + "\n\n" + "ExampleGym" + getString(R.string.congrats_message2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){linearLayoutBirthday.setBackgroundResource(0);}

    }

    /**
     * Rebuilds the rows from the singleton's exercises for plano. The adapter is created once and
     * later given the new list through changeDataSet, so the ListView keeps the same adapter
     * instance.
     */
    private void loadListOfExercises() {
        varStatic++;
        this.items = new ArrayList<>();
        this.listExercises = planoTreino.receberListaExercicios(this.plano);

        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        for (int i = 0; i < listExercises.size(); i++) {
            SubPlanoTreino outSubPlanoTreino = (SubPlanoTreino)listExercises.get(i);
            String observacoes = "";

            // Empty observations and a lone "-" both become an empty string.
            if(!outSubPlanoTreino.getObservacoes().isEmpty() && !outSubPlanoTreino.getObservacoes().equalsIgnoreCase("-")) {
                observacoes = observacoes + outSubPlanoTreino.getObservacoes();
            }

            // AulasGrupo entries get typePlan -1 instead of a main category. The unused text
            // fields are passed as empty strings.
            ListViewItem item = new ListViewItem(
                    outSubPlanoTreino.getImageExercise(),
                    outSubPlanoTreino.getNome(),
                    "",
                    "",
                    "",
                    observacoes,
                    outSubPlanoTreino.getSequencia(),
                    outSubPlanoTreino instanceof AulasGrupo ? -1 : outSubPlanoTreino.exerciseMainCategory,
                    outSubPlanoTreino.getPlano(),
                    "","","","","","",
                    outSubPlanoTreino.getLastRecord());

            // The source exercise is kept on the row so later edits, such as the prescription
            // update in onActivityResult, can change it directly.
            item.exercicio = outSubPlanoTreino;
            item.videoLink = outSubPlanoTreino.getVideo();
            item.finalizado = outSubPlanoTreino.getFinalizado();
            item.datafinalizado = outSubPlanoTreino.getDatafinalizado();
            this.items.add(item);
        }

        if(this.adapter == null) {
            this.adapter = new CustomListViewExercisesAdapter(this, items, id_planoTreino, Integer.parseInt(numSocio));
            listViewExercises.setAdapter(adapter);
        } else {
            this.adapter.changeDataSet(this, items, id_planoTreino, Integer.parseInt(numSocio));
            this.adapter.notifyDataSetChanged();
        }

        // The counts are refreshed after every rebuild so they match the new rows.
        updateFinalizados();

    }

    @Override
    public void updateFinalizados() {
        nFinalizados = 0;
        nTotal = 0;

        for(ListViewItem listViewItem : items) {
            if(listViewItem.finalizado) {
                nFinalizados++;
            }
            nTotal++;
        }
    }

    /**
     * When isFinalize is true, meaning plano is not among the open plans, only the start button
     * shows. Otherwise the duration, finalize and observation controls replace it.
     */
    public void updateFinalize() {
        if(isFinalize()) {
            buttonInitPlan.setVisibility(View.VISIBLE);
            linearLayoutDuration.setVisibility(View.GONE);
            linearLayoutFinalize.setVisibility(View.GONE);
            linearLayoutObs.setVisibility(View.GONE);
        }
        else {
            buttonInitPlan.setVisibility(View.GONE);
            linearLayoutDuration.setVisibility(View.VISIBLE);
            linearLayoutFinalize.setVisibility(View.VISIBLE);
            linearLayoutObs.setVisibility(View.VISIBLE);
        }
    }

    private void setBottomFooterVisibility(boolean isVisible) {
    }

    /**
     * True when String.valueOf(plano) is absent from openPlans; a null plano is looked up as the
     * text "null".
     */
    public boolean isFinalize() {
        return planoTreino.openPlans.contains(String.valueOf(plano))?false:true;
    }

    @Override
    public void singletonCreated(Boolean isTrainningConfigLoading) {

    }

    /**
     * Opens data entry for one row under REQUEST_CODE_TRAINING_PLAN, and onActivityResult reloads
     * when it returns CHANGE_VALUES_PLAN_TRAINNING. idExercicio is added only when the singleton
     * finds an id for the row's title, so a row with an unmatched name opens without it.
     */
    @Override
    public void registTrainingData(ListViewItem listViewItem) {
        Intent trainningMainDataVisitorSearch;
        trainningMainDataVisitorSearch = new Intent(getApplicationContext(), VirtualGymInsertDataActivity.class);
        trainningMainDataVisitorSearch.putExtra("nomeExercicio", listViewItem.title);
        trainningMainDataVisitorSearch.putExtra("id_planoTreino",id_planoTreino);
        trainningMainDataVisitorSearch.putExtra("exerciseMainCategory",listViewItem.exercicio.exerciseMainCategory);

        String idExercicio_=planoTreino.receberIdExerciciosPorNome(listViewItem.title);
        if(idExercicio_ != null) {
            trainningMainDataVisitorSearch.putExtra("idExercicio", idExercicio_);
        }

        trainningMainDataVisitorSearch.putExtra("numSocio", numSocio);
        trainningMainDataVisitorSearch.putExtra("tipoPlanoTreino", "TREINO FUNCIONAL");
        trainningMainDataVisitorSearch.putExtra("plano", listViewItem.plano);
        trainningMainDataVisitorSearch.putExtra("sequence", listViewItem.sequence);

        startActivityForResult(trainningMainDataVisitorSearch, ConstantsNew.REQUEST_CODE_TRAINING_PLAN);
    }

    @Override
    public void changeDateTime(String changeDateTime) {
        try {
            currDateTime = simpleDateFormatDataBase.parse(changeDateTime);
            trainPlanUtilities.diffOriginal = null;
            trainPlanUtilities.setDuration(true, plano, currDateTime, this, textViewDuration);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Row data for the class schedule list. The constructor's argument order differs from the
     * field order: nomeImagem_ comes before descBreve_, and the last argument fills observacoes.
     * videoLink is not set by the constructor.
     */
    public static class ListViewItemClasses {
        String diaSemana;
        public String hora;
        public String descricaoAula;
        public String duracao;
        String gastoCalorico;
        public String localAtividade;
        public String nickname;
        public String numFuncionario;
        String descricao_breve;
        public String code;
        String lotacaoTotal;
        String nome_imagem;
        public String observacoes;
        public String videoLink;

        ListViewItemClasses(String diaSemana_,String hora_,String descricao_Aula,String duracao_,String gastoCalorico_,String localAtividade_,String nickName_,String numFunionario_,String nomeImagem_,String descBreve_,String code_,String lotacaoTotal_,String desc){

            this.diaSemana=diaSemana_;
            this.hora=hora_;
            this.descricaoAula=descricao_Aula;
            this.duracao=duracao_;
            this.gastoCalorico=gastoCalorico_;
            this.localAtividade=localAtividade_;
            this.nickname=nickName_;
            this.numFuncionario=numFunionario_;
            this.descricao_breve=descBreve_;
            this.code=code_;
            this.lotacaoTotal=lotacaoTotal_;
            nome_imagem=nomeImagem_;
            this.observacoes=desc;
        }
    }

    /**
     * One exercise row. exercicio, finalizado, datafinalizado and videoLink are not constructor
     * arguments; loadListOfExercises fills them afterwards.
     */
    public static class ListViewItem {
        public Bitmap image;
        public String title;
        public String camposLeft;
        public String camposRight;
        public String observacoes;
        public String sequence;
        public Integer typePlan;
        public String plano;
        public String regCarga;
        public String regRepeticoesTF;
        public String maquina;

        public String regDistanciaC;
        public String regCaloriasC;
        public String regFrequenciaCardiacaC;
        public String regCargaRMM;

        public SubPlanoTreino exercicio;
        public Boolean finalizado;
        public Date datafinalizado;
        public String videoLink;

        public ArrayList<SubPlanoTreino.Record> lastRecord;
        /**
         * Arguments are positional. maquina_ is third, and regCargaRMM_ comes before the distance,
         * calorie and heart-rate values, so callers must follow this order, not the field order.
         */
        public ListViewItem(Bitmap image_,
                        String title_,
                        String maquina_,
                        String camposLeft_,
                        String camposRight_,
                        String observacoes_,
                        String sequence_,
                        Integer typePlan_,
                        String plano_,
                        String regCarga_,
                        String regRepeticoesTF_,
                        String regCargaRMM_,
                        String regDistanciaC_,
                        String regCaloriasC_,
                        String regFrequenciaCardiacaC_,
                        ArrayList<SubPlanoTreino.Record> lastRecord_) {
            this.image = image_;
            this.title = title_;
            this.maquina = maquina_;
            this.camposLeft = camposLeft_;
            this.camposRight = camposRight_;
            this.observacoes = observacoes_;
            this.sequence = sequence_;
            this.typePlan = typePlan_;
            this.plano = plano_;
            this.regCarga = regCarga_;
            this.regRepeticoesTF = regRepeticoesTF_;
            this.regDistanciaC = regDistanciaC_;
            this.regCaloriasC = regCaloriasC_;
            this.regFrequenciaCardiacaC = regFrequenciaCardiacaC_;
            this.regCargaRMM = regCargaRMM_;
            this.lastRecord = lastRecord_;
        }
    }

    @Override
    public void showAlertDialogMessage (String titulo, String mensagem){
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(titulo);
        alertDialogBuilder.setMessage(mensagem);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.create().show();
    }

    @Override
    public ArrayList<String> getOpenPlans() {
        return planoTreino.openPlans;
    }

    // Converts a yyyy-MM-dd date to the given format; keeps the input if it cannot be parsed
    private String formatarData(String odlIn,String dateFormat){
        String dataFinal=odlIn;
        try{
            SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
            Date inicioPlano = sf.parse(odlIn);
            dataFinal=new SimpleDateFormat(dateFormat).format(inicioPlano);
        }
        catch(ParseException p){

        }
        return dataFinal;
    }

}
