/*
 * Shows one exercise of a training plan and lets the member record, edit and delete measured
 * values for it through a server API. onCreate reads the exercise identity from the intent extras
 * and takes a list of EvolucaosPlanoTreino from the ListaPlanoTreino singleton. It fills the
 * parallel spinnerEscolhasId and spinnerEscolhasDesc lists from that list, and currentIndex then
 * picks the active entry, which supplies the validation regex, the input hint, the history query
 * and the insert, update and delete payloads. Every change of the selected value reloads the
 * history list from the server. A countdown panel, set up from the exercise's prescription values,
 * drives CountdownTimerService through its static fields and receives ticks by a local "time_info"
 * broadcast. All network calls share progressDialog, and blockInsert stops a second insert from
 * starting while one is in flight.
 */
package com.syrevan.BalanceClub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.library.CardioFitness;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CountdownTimerService;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.CustomListViewHistoricByParameter;
import com.syrevan.BalanceClub.library.EvolucaosPlanoTreino;
import com.syrevan.BalanceClub.library.Exercicio;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.ListaPlanoTreino;
import com.syrevan.BalanceClub.library.Musculacao;
import com.syrevan.BalanceClub.library.RestClient;
import com.syrevan.BalanceClub.library.SubPlanoTreino;
import com.syrevan.BalanceClub.library.TreinoFuncional;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnTouchListener: onTouch hides the soft keyboard and returns true, so it
 * consumes the touch on any view it is attached to.
 */
public class VirtualGymInsertDataActivity extends CustomAppCompatActivity implements View.OnTouchListener {

    private Button spinnerTipoValor, buttonSave, buttonRest, buttonDuration;
    /**
     * Cancelled in selectChangeTimer whenever the timer mode is reset.
     */
    CountDownTimer timer;
    /**
     * Shared by every network call. Each response handler dismisses whatever dialog this field
     * holds when the response arrives, so a newer show replaces the reference that older handlers
     * dismiss.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Rebuilt on every successful history load, with the fresh items list.
     */
    private CustomListViewHistoricByParameter adapter;
    private EditText editTextValor, editTextValorClearFocus;
    private TextView nomeExercicio, textViewTimer;
    private ImageView imagemExercicio, imageViewPlay;
    private ListView listViewHistoricByParameter;
    private Musculacao exercicioM;
    private CardioFitness exercicioC;
    /**
     * Display texts for the value-type chooser, in the same order as evolucaosPlanoTreinos.
     */
    ArrayList<String> spinnerEscolhasDesc;
    /**
     * Ids in the same order as spinnerEscolhasDesc and evolucaosPlanoTreinos, so one currentIndex
     * addresses all three lists; it is sent as fk_idRelacaoEvolucaoGruposTreino in the history
     * query.
     */
    ArrayList<Integer> spinnerEscolhasId;
    /**
     * Filled only by preencherArrayValores.
     */
    private ArrayList<classeMusculacao> arrayValoresMusc;
    private ArrayList<classeCardio> arrayValoresCardio;
    /**
     * History rows from the last successful load; replaced, not appended to, on each load.
     */
    private List<ListViewItem> items;
    /**
     * Process-wide plan data; onCreate reads it again before using it.
     */
    ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
    private RelativeLayout linearLayoutInsertData;
    private LinearLayout linearLayoutTimer;
    private String idExercicio, cargaM, cargaRM, calorias, distancia, freq_cardiaca, numSocio, tipoPlanoTreino;
    /**
     * Both come from intent extras; exerciseMainCategory 0 means no category was passed and the
     * plan type label chooses the list instead.
     */
    private Integer idPlanoTreino = null, exerciseMainCategory = null;
    /**
     * isPaused and isCanceled are always set together; when either is true the play button starts
     * the countdown service instead of stopping it.
     */
    private boolean isPaused = true;
    private boolean isCanceled = true;
    private long reminingTime = 0;
    /**
     * initTime is the full length in seconds of the selected timer mode, tempo or intervalo, shown
     * whenever the timer is reset.
     */
    private int initTime = 0, error = 0;
    /**
     * Index into spinnerEscolhasId, spinnerEscolhasDesc and evolucaosPlanoTreinos for the value
     * type currently selected.
     */
    Integer currentIndex = 0;
    /**
     * regex holds the selected entry's pattern; a typed value must match it as a whole
     * (String.matches) before an insert or update is sent.
     */
    String regex = "", resposta = "";
    private TreinoFuncional exercicioTF;
    private String cargaTF, repeticoes;
    private ArrayList<classeTreinoFuncional> arrayValoresTreinoFuncional;
    /**
     * True from the start of an insert until its response or a rejection, so a second Done key or
     * save tap does nothing meanwhile.
     */
    Boolean blockInsert = false;
    /**
     * Prescribed durations in seconds, filled by configLayout; 0 means that timer mode is not
     * offered.
     */
    int tempo = 0, intervalo = 0;
    private TimerStatusReceiver receiver;
    /**
     * When true, the next start sends the full initTime to the service and a stop puts the full
     * time back on screen. When false, the remaining time is kept, which is how pause and resume
     * work.
     */
    boolean isStopped = true;
    /**
     * Mode caption handed to the service with each start.
     */
    String label = "";
    ArrayList<EvolucaosPlanoTreino> evolucaosPlanoTreinos;
    /**
     * Key used for preference lookups in isFinalize and for finding the exercise in configLayout,
     * and the text shown in the finalized-plan alert.
     */
    private String plano;//Diferenciar o plano que o exercício pertence
    /**
     * Position of the exercise inside its plan, used with plano to find its prescription values.
     */
    private String sequence;

    /**
     * Builds the screen from the intent extras and the plan singleton, then selects the first
     * value type and prepares the timer. The order matters: views must be bound and the evolution
     * list chosen before the first history request reads currentIndex.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insert_data);

        LayoutUtilities.correctRotation(this);
        receiver = new TimerStatusReceiver();

        planoTreino = ListaPlanoTreino.getSingletonInstance();

        arrayValoresCardio = new ArrayList<classeCardio>();
        arrayValoresMusc = new ArrayList<classeMusculacao>();
        arrayValoresTreinoFuncional = new ArrayList<classeTreinoFuncional>();

        // finish only schedules the activity to close; the statements below still run in this
        // call.
        if (planoTreino.receberTamanho() == 0) {

            finish();
        }

        // Must come before any view access: the next statement already writes into nomeExercicio.
        importarAssets();

        Bundle extras = getIntent().getExtras();
        nomeExercicio.setText(extras.getString("nomeExercicio"));

        idExercicio = extras.getString("idExercicio");
        tipoPlanoTreino = extras.getString("tipoPlanoTreino");

        numSocio = extras.getString("numSocio");
        // getInt yields 0 when the extra is absent.
        idPlanoTreino = extras.getInt("id_planoTreino");
        exerciseMainCategory = extras.getInt("exerciseMainCategory", 0);
        int idCurrent = 0;

        spinnerEscolhasId = new ArrayList<>();
        spinnerEscolhasDesc = new ArrayList<>();

        // With no category extra, the plan type label maps to a fixed key: the functional label
        // gives 1, the cardio label gives 2 and the third label gives 3. Example: "CARDIO FITNESS"
        // with no exerciseMainCategory reads getEvolucoesPlanoTreino().get(2).
        if (exerciseMainCategory == 0) {
            if (tipoPlanoTreino.equals("TREINO FUNCIONAL")) {
                idCurrent = 1;
                evolucaosPlanoTreinos = planoTreino.getEvolucoesPlanoTreino().get(idCurrent);
            } else if (tipoPlanoTreino.equals("MUSCULA\u00c7\u00c3O")) {
                idCurrent = 3;
                evolucaosPlanoTreinos = planoTreino.getEvolucoesPlanoTreino().get(idCurrent);
            } else if (tipoPlanoTreino.equals("CARDIO FITNESS")) {
                idCurrent = 2;
                evolucaosPlanoTreinos = planoTreino.getEvolucoesPlanoTreino().get(idCurrent);
            }
        } else {
            // A category that was passed is used directly as the key, with null checks on the
            // singleton and its map.
            if (planoTreino != null && planoTreino.getEvolucoesPlanoTreino() != null) {
                evolucaosPlanoTreinos = planoTreino.getEvolucoesPlanoTreino().get(exerciseMainCategory);
            }
        }

        // The list stays null when the label matches none of the three names or the key has no
        // entry, and the activity then closes.
        if (evolucaosPlanoTreinos != null) {

            // Filling both lists from the same loop keeps their indexes aligned with
            // evolucaosPlanoTreinos.
            for (EvolucaosPlanoTreino evolucaosPlanoTreino : evolucaosPlanoTreinos) {

                spinnerEscolhasId.add(evolucaosPlanoTreino.idRelacaoEvolucaoGruposTreino);
                spinnerEscolhasDesc.add(evolucaosPlanoTreino.descricaoEvolucao);
            }
        } else {
            finish();
        }

        // plano and sequence must be read before configLayout, which looks the exercise up with
        // them.
        plano = extras.getString("plano");

        sequence = extras.getString("sequence");

        configLayout(sequence, null);

        // Selects entry 0 and starts the first history load; with an empty list it does nothing.
        escolherPrimeiroTipoValor();

        imagemExercicio.setImageBitmap(null);

        // spinnerTipoValor is a plain Button that opens a chooser dialog instead of a real
        // spinner.
        spinnerTipoValor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                escolherTipoValor();
            }
        });

        // A tap on the background hides the soft keyboard.
        linearLayoutInsertData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideSoftKeyboard(VirtualGymInsertDataActivity.this);

            }
        });

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.insert_exerciises);

        //broadcast receiver
        LocalBroadcastManager.getInstance(this).
                registerReceiver(receiver, new IntentFilter("time_info"));
    }

    /**
     * Unregistering here matches the registration in onCreate, so no ticks reach a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //unregister broadcast
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Binds the views and routes both ways of saving, the keyboard Done action and the save
     * button, into inserirEvolucoesTreinoServidor, whose blockInsert guard lets only one of them
     * go through at a time.
     */
    public void importarAssets() {

        nomeExercicio = findViewById(R.id.TextViewNomeExercicio);
        imagemExercicio = findViewById(R.id.imageViewexErcicio);
        spinnerTipoValor = findViewById(R.id.spinnerTipoValor);
        editTextValor = findViewById(R.id.editTextValor);
        buttonSave = findViewById(R.id.buttonSave);

        editTextValor.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning true marks the Done action as handled; other actions return false and
                // get the default editor behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    inserirEvolucoesTreinoServidor();
                    return true;
                }

                return false;
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                inserirEvolucoesTreinoServidor();

            }
        });

        // The extra edit text has no data role here; inserirEvolucoesTreinoServidor moves focus to
        // it after a save attempt so focus leaves the value field.
        editTextValorClearFocus = findViewById(R.id.editTextValorClearFocus);
        linearLayoutTimer = findViewById(R.id.linearLayoutTimer);
        buttonRest = findViewById(R.id.buttonRest);
        buttonDuration = findViewById(R.id.buttonDuration);
        textViewTimer = findViewById(R.id.textViewTimer);
        imageViewPlay = findViewById(R.id.imageViewPlay);
        listViewHistoricByParameter = findViewById(R.id.listViewHistoricByParameter);
        linearLayoutInsertData = findViewById(R.id.linearLayoutInsertData);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Touches that no child view consumed hide the keyboard and then get the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        hideSoftKeyboard(this);

        return super.onTouchEvent(event);
    }

    /**
     * The action bar's up arrow closes the screen; the call still falls through to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                finish();

                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The superclass already finishes the activity on back; the extra finish call has no further
     * effect.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds fixed name, unit and id descriptors for the given plan type. Anything other than the
     * functional label and the label checked second is filled into the cardio list. Each call
     * appends, so two calls with the same type hold every descriptor twice, and any exception is
     * dropped.
     */
    public void preencherArrayValores(String tipoPlanoTreino) {

        try {
            if (tipoPlanoTreino.equals("TREINO FUNCIONAL")) {

                classeTreinoFuncional repeticoes = new classeTreinoFuncional("Repeti\u00e7\u00f5es", "Reps", "1");
                classeTreinoFuncional cargaTF = new classeTreinoFuncional("Carga", "Kg", "2");

                // The load entry is added before the repetitions entry, so list order differs from
                // the ids "2" and "1".
                arrayValoresTreinoFuncional.add(cargaTF);
                arrayValoresTreinoFuncional.add(repeticoes);

            } else if (tipoPlanoTreino.equals("MUSCULA\u00c7\u00c3O")) {

                classeMusculacao cargaM = new classeMusculacao("Carga", "Kg", "1");
                classeMusculacao cargaRM = new classeMusculacao("Carga(RM)", "Kg", "2");

                arrayValoresMusc.add(cargaM);
                arrayValoresMusc.add(cargaRM);

            } else {
                classeCardio distancia = new classeCardio("Dist\u00e2ncia", "Km", "1");
                classeCardio calorias = new classeCardio("Calorias", "Kcal", "2");
                classeCardio fCardiacas = new classeCardio("F.C. M\u00e1x", "Bpm", "3");

                arrayValoresCardio.add(distancia);
                arrayValoresCardio.add(calorias);
                arrayValoresCardio.add(fCardiacas);

            }

        } catch (Exception e) {
        }
    }

    /**
     * Returning true consumes the touch, so the view gets no further touch handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        hideSoftKeyboard(this);

        return true;
    }

    /**
     * Lists spinnerEscolhasDesc in a dialog. Choosing item which moves currentIndex there, shows
     * its text on the chooser button, takes that entry's regex and abbreviation as hint and
     * reloads the history. The button text set here is also what inserirEvolucoesTreinoServidor
     * compares against for the heart-rate limit.
     */
    public void escolherTipoValor() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymInsertDataActivity.this);
        builder.setTitle(R.string.VirtualGymInsertDataActivity_1);

        builder.setItems(spinnerEscolhasDesc
                .toArray(new CharSequence[spinnerEscolhasDesc.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentIndex = which;
                spinnerTipoValor.setText(spinnerEscolhasDesc.get(currentIndex));
                regex = evolucaosPlanoTreinos.get(currentIndex).regex;
                editTextValor.setHint(evolucaosPlanoTreinos.get(currentIndex).abreviatura);

                loadHistoryByParameter();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Selects the first value type without a dialog. On an empty list it returns early, leaving
     * currentIndex, regex and the hint unchanged and loading no history.
     */
    public void escolherPrimeiroTipoValor() {

        if (spinnerEscolhasDesc.size() == 0) {
            return;
        }

        currentIndex = 0;
        spinnerTipoValor.setText(spinnerEscolhasDesc.get(currentIndex));
        regex = evolucaosPlanoTreinos.get(currentIndex).regex;
        editTextValor.setHint(evolucaosPlanoTreinos.get(currentIndex).abreviatura);

        loadHistoryByParameter();
    }

    /**
     * Fetches the saved values for this member, exercise and selected value type, and shows them
     * in the history list. A flag of 0 or a missing array hides the list and shows a toast; a flag
     * of 1 with the array builds one row per element. Only the flag values 0 and 1 are handled.
     */
    public void loadHistoryByParameter() {

        try {
            // If showing the dialog throws, the error is ignored and progressDialog keeps its
            // earlier value.
            progressDialog = ProgressDialog
                    .show(this, "",
                            getString(R.string.VirtualGymTaskEditorActivity_21));
        } catch (Exception e) {
        }

        RequestParams params = new RequestParams();

        params.put("fk_numSocio", numSocio);
        // The type sent is the group id of the selected entry, and the relation id comes from
        // spinnerEscolhasId at the same index.
        params.put("type", evolucaosPlanoTreinos.get(currentIndex).idGruposPlanoTreino);
        params.put("fk_idRelacaoEvolucaoGruposTreino", spinnerEscolhasId.get(currentIndex));
        params.put("fk_idMaq", idExercicio);
        params.put("newVersion", 1);
        // The token comes from private preferences, with the literal "accessToken" when none is
        // stored, and is placed in the static RestClient.currentToken shared by every request.
        SharedPreferences sharedPref = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        RestClient.currentToken = sharedPref.getString("accessToken", "accessToken");
        RestClient.get("api.php?method=getHistoricOfEvolutionsByParameterNew", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                items = new ArrayList<ListViewItem>();

                String s = "";

                try {
                    // If decoding fails, s stays empty and the JSONObject constructor below
                    // throws, which the JSONException branch handles.
                    s = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }

                items = new ArrayList<ListViewItem>();

                try {
                    //Extract data from json and store into ArrayList as class objects
                    JSONObject json_data = new JSONObject(s);

                    // The server sends the flag as a string, so it is read with getString and then
                    // parsed as an int.
                    if (Integer.parseInt(json_data.getString("successGetHistoricOfEvolutionsByParameter")) == 0) {

                        if (progressDialog != null)
                            LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);

                        listViewHistoricByParameter.setVisibility(View.INVISIBLE);
                        Toast.makeText(getBaseContext(), R.string.VirtualGymInsertDataActivity_3, Toast.LENGTH_LONG).show();

                    } else if (Integer.parseInt(json_data.getString("successGetHistoricOfEvolutionsByParameter")) == 1) {

                        listViewHistoricByParameter.setVisibility(View.VISIBLE);

                        if (json_data.has("getHistoricOfEvolutionsByParameter")) {

                            JSONObject json_data2 = new JSONObject(s);

                            JSONArray jArray = json_data2.getJSONArray("getHistoricOfEvolutionsByParameter");

                            // Extract data from json and store into ArrayList as class objects
                            for (int i = 0; i < jArray.length(); i++) {

                                JSONObject json_data4 = jArray.getJSONObject(i);

                                // Each element must carry id, valor, data and unidade; a missing
                                // key throws and sends control to the JSONException branch, which
                                // hides the list.
                                String id = json_data4.getString("id");
                                String value = json_data4.getString("valor");
                                String date = json_data4.getString("data");
                                String um = json_data4.getString("unidade");

                                ListViewItem listViewItem = new ListViewItem(
                                        id, value, date, um);

                                // org.json's getString returns the text "null" for a JSON null,
                                // which is mapped to 0 here. Example: fk_numFuncionario null gives
                                // 0, while "15" gives 15.
                                listViewItem.numFuncionario = json_data4.getString("fk_numFuncionario").equals("null") ? 0
                                        : Integer.parseInt(json_data4.getString("fk_numFuncionario"));

                                items.add(listViewItem);
                            }

                            // A new adapter each time replaces the whole list content instead of
                            // merging with the previous rows.
                            adapter = new CustomListViewHistoricByParameter(
                                    VirtualGymInsertDataActivity.this, items);

                            listViewHistoricByParameter.setAdapter(adapter);

                        } else {
                            listViewHistoricByParameter.setVisibility(View.INVISIBLE);
                            Toast.makeText(getBaseContext(), R.string.VirtualGymInsertDataActivity_3, Toast.LENGTH_LONG).show();
                        }

                        // The dialog is dismissed after the list is filled, or after the
                        // empty-history toast.
                        try {
                            if (progressDialog != null)
                                LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);
                        } catch (Exception e) {
                        }

                    }

                } catch (JSONException e) {

                    LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);
                    listViewHistoricByParameter.setVisibility(View.INVISIBLE);
                    Toast.makeText(getBaseContext(), R.string.VirtualGymInsertDataActivity_3, Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                }

            }

            // A transport or HTTP failure hides the history and shows the no-communication
            // message.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] item, Throwable error) {

                LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);
                listViewHistoricByParameter.setVisibility(View.INVISIBLE);

                Toast.makeText(getBaseContext(),
                        getString(R.string.no_comunication_message), Toast.LENGTH_LONG)
                        .show();
            }
        });

    }

    /**
     * Takes a View so it can act as a click handler. The exercise id is passed under the key
     * "idExe", unlike the "idExercicio" key this screen itself reads.
     */
    public void openChartsEvolution(View view) {
        Intent myIntent = new Intent(
                getApplicationContext(),
                VirtualGymChartsEvolutionActivity.class);
        myIntent.putExtra("nomeExercicio", nomeExercicio.getText().toString());
        myIntent.putExtra("idExe", idExercicio);
        myIntent.putExtra("numSocio", numSocio);
        myIntent.putExtra("tipoPlanoTreino", tipoPlanoTreino);
        myIntent.putExtra("idPlanoTreino", idPlanoTreino);
        myIntent.putExtra("exerciseMainCategory", exerciseMainCategory);

        startActivity(myIntent);
    }

    /**
     * Checks the typed value before sending it: empty input, then the heart-rate limit, then
     * whether the plan counts as finalized. Each refusing branch clears blockInsert again so the
     * next attempt can run. Past the checks, a progress dialog is shown and insertRegisteredData
     * does the regex check and the request; from there blockInsert is cleared by that method or by
     * its response handlers.
     */
    public void inserirEvolucoesTreinoServidor() {

        if (blockInsert) {
            return;
        }

        blockInsert = true;

        // The heart-rate limit applies only when the selected label is exactly "F.C. Máx". The &&
        // chain short-circuits, so parseValor is reached only for that label. Example: 221 is
        // refused and 220 passes.
        if (editTextValor.length() == 0) {
            Toast.makeText(this, R.string.VirtualGymInsertDataActivity_4,
                    Toast.LENGTH_SHORT).show();
            blockInsert = false;

            return;
        } else if (editTextValor.length() != 0 && spinnerTipoValor
                .getText().toString().equals("F.C. M\u00e1x") && parseValor(editTextValor
                .getText().toString()) > 220) {
            Toast.makeText(this, R.string.VirtualGymInsertDataActivity_5,
                    Toast.LENGTH_SHORT).show();
            blockInsert = false;

            return;
        } else if (editTextValor.length() != 0 && spinnerTipoValor
                .getText().toString().equals("F.C. M\u00e1x") && parseValor(editTextValor
                .getText().toString()) > 1000) {
            Toast.makeText(this, R.string.VirtualGymInsertDataActivity_6,
                    Toast.LENGTH_SHORT).show();
        } else if (isFinalize()) {
            // A finalized plan refuses the insert with an alert whose title and text are formatted
            // with plano.
            showAlertDialogMessage(String.format(getString(R.string.VirtualGymInsertDataActivity_7), plano), String.format(getString(R.string.VirtualGymInsertDataActivity_8), plano));
            blockInsert = false;
            return;
        }

        progressDialog = ProgressDialog.show(VirtualGymInsertDataActivity.this, "", getString(R.string.VirtualGymInsertDataActivity_9));

        try {
            insertRegisteredData();
        } catch (JSONException e){
            e.printStackTrace();
        }

        // Moving focus to the other field takes it away from the value field.
        if (editTextValorClearFocus != null)
            editTextValorClearFocus.requestFocus();
    }

    /**
     * Decides from stored preferences whether the current plan is finalized. It splits
     * "listOfPlans" on ";" and, for each piece, splits the preference stored under plano and
     * returns true as soon as any piece contains the character "3" or "2". Example: a stored value
     * "1;12" returns true because "12" contains "2". The loop body does not use i, so every pass
     * gives the same answer, and since String.split on an empty string yields one element, the
     * body runs at least once.
     */
    public boolean isFinalize(){

        SharedPreferences sharedPreferences = getSharedPreferences("com.ovg_manager", MODE_PRIVATE);
        List<String> list = new ArrayList<>(Arrays.asList(sharedPreferences.getString("listOfPlans", "").split(";")));

        for(int i = 0; i < list.size(); i++){
            planoTreino.receberExerciciosPorPlano(plano);
            List<String> listExercisesOfPlan = new ArrayList<>(Arrays.asList(sharedPreferences.getString(plano, "").split(";")));

            for(String exercisePref: listExercisesOfPlan){
                if(exercisePref.contains("3") || exercisePref.contains("2")){
                    return true;
                }
            }


        }

        return false;
    }

    /**
     * Unparseable text gives NaN, and every comparison with NaN is false. Example: "abc" is not
     * refused by the heart-rate limit and is left for the regex check.
     */
    private static float parseValor(String text) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /**
     * Shows an alert with a warning icon; the Ok button has an empty handler, and AlertDialog
     * dismisses the dialog on any button press.
     */
    public void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(VirtualGymInsertDataActivity.this);

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // On pressing Ok button
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.create().show();
    }

    /**
     * Checks the typed value against the selected entry's regex and, if it matches, posts it as
     * JSON to addEvolutions. A mismatch shows an alert that adds a hint for FLOAT or INT answer
     * types, closes the progress dialog and clears blockInsert. On success, the response can also
     * report goals the member just reached.
     */
    private void insertRegisteredData() throws JSONException {
        String registo = editTextValor.getText().toString();

        // The regex must match the whole input. The answer type only picks the text added to the
        // message and has no effect on the check itself.
        if (!registo.matches(regex)) {
            StringBuilder sb = new StringBuilder(getString(R.string.VirtualGymInsertDataActivity_10));
            sb.append("\n");

            if (evolucaosPlanoTreinos.get(currentIndex).tipoResposta.equals("FLOAT")) {
                sb.append(getString(R.string.VirtualGymInsertDataActivity_11));
            } else if (evolucaosPlanoTreinos.get(currentIndex).tipoResposta.equals("INT")) {
                sb.append(getString(R.string.VirtualGymInsertDataActivity_12));
            }

            showAlertDialogMessage(getString(R.string.VirtualGymInsertDataActivity_13), sb.toString());

            LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);

            blockInsert = false;

            return;
        }

        JSONObject postPrivacyPreferitionsObj = new JSONObject();

        hideKeyboard(VirtualGymInsertDataActivity.this);

        SharedPreferences sharedPref = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);

        // The plan id sent comes from preferences, not from the id_planoTreino intent extra.
        postPrivacyPreferitionsObj.put("id_planoTreino", sharedPref.getString("id_planoTreino", ""));
        // Appending "" turns a null plano into the text "null" instead of leaving the field out.
        postPrivacyPreferitionsObj.put("plano", plano + "");
        int idGruposPlanosTreino = evolucaosPlanoTreinos.get(currentIndex).idGruposPlanoTreino;
        int idRelacaoEvolucaoGruposTreino = evolucaosPlanoTreinos.get(currentIndex).idRelacaoEvolucaoGruposTreino;
        postPrivacyPreferitionsObj.put("type", idGruposPlanosTreino);
        postPrivacyPreferitionsObj.put("idExercicio", idExercicio);
        postPrivacyPreferitionsObj.put("numSocio", numSocio);
        postPrivacyPreferitionsObj.put("fk_idRelacaoEvolucaoGruposTreino", idRelacaoEvolucaoGruposTreino);
        postPrivacyPreferitionsObj.put("registo", editTextValor.getText().toString());
        postPrivacyPreferitionsObj.put("numFuncionario", sharedPref.getString("numFuncionario", ""));

        // The body is encoded as UTF-8 so accented input reaches the server unchanged.
        StringEntity entidade = new StringEntity(postPrivacyPreferitionsObj.toString(), "UTF-8");

        SharedPreferences sharedPreferences = getSharedPreferences("com.ovg_manager", MODE_PRIVATE);
        RestClient.currentToken = sharedPreferences.getString("accessToken", "accessToken");

        RestClient.postJson(VirtualGymInsertDataActivity.this, Constants.BASE_URL, "api.php?method=addEvolutions",
                entidade, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {

						String s = "";
						try {
							s = new String(response, "UTF-8");
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}

						LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);
						try {
							JSONObject json_data = new JSONObject(s);

							// org.json's getString throws JSONException when "success" is missing.
							// The catch below then skips the field reset and history reload, but
							// blockInsert is still cleared after it.
							if (json_data.getString("success") != null) {
								String abreviatura ;
								if (Integer.parseInt(json_data.getString("success")) == 1) {

									try {
										// If the entry cannot be read, an empty abbreviation is
										// used.
										abreviatura = evolucaosPlanoTreinos.get(currentIndex).abreviatura;
									}catch (Exception e){
										abreviatura = "";
									}

									showMessage(getString(R.string.VirtualGymInsertDataActivity_14), registo, abreviatura);

                                    Intent intentBack = new Intent();
                                    // When setResult is called twice, the last call wins, so the
                                    // caller receives CHANGE_VALUES_PLAN_TRAINNING, not RESULT_OK.
                                    setResult(RESULT_OK, intentBack);

                                    Intent intentBack2 = new Intent();
                                    setResult(ConstantsNew.CHANGE_VALUES_PLAN_TRAINNING, intentBack2);

                                    JSONObject json_data_goals = new JSONObject(s);

                                    // optJSONArray yields null when goalsReached is absent, and
                                    // the loop below is then skipped.
                                    JSONArray jsonArray = json_data_goals.optJSONArray("goalsReached");
                                    // Keyed by goal name, so repeated names keep only their last
                                    // diffDays, and HashMap iteration gives no fixed order when
                                    // the message is built.
                                    HashMap<String, String> hashMapGoalsReached = new HashMap<>();

                                    if(jsonArray != null){
                                        for(int i = 0; i < jsonArray.length(); i++){

                                            JSONObject json = jsonArray.getJSONObject(i);

                                            String meta = json.getString("nomeMeta");
                                            String diff = json.getString("diffDays");

                                            // An empty or "null" day count becomes "0", which the
                                            // message code treats as reached today.
                                            if(diff.length() == 0 || diff.equals("null")){
                                                diff = "0";
                                            }

                                            hashMapGoalsReached.put(meta,diff);
                                        }
                                    }

                                    // One goal takes the singular header and no dash; several take
                                    // the plural header and a "- " before each line. Example:
                                    // {A:"0", B:"3"} gives the plural header, then "- A" followed
                                    // by the reached-now text, then "- B em 3 dia(s).". A day
                                    // count that is not an integer makes Integer.parseInt throw.
                                    if(hashMapGoalsReached.size() != 0){

                                        String message = "";

                                        if(hashMapGoalsReached.size() == 1){
                                            message += getString(R.string.VirtualGymInsertDataActivity_15);
                                        }else {
                                            message += getString(R.string.VirtualGymInsertDataActivity_16);
                                        }

                                        for(Map.Entry mapElement : hashMapGoalsReached.entrySet()){
                                            String nomeMeta = (String)mapElement.getKey();
                                            String days = (String) mapElement.getValue();

                                            if(Integer.parseInt(days)  == 0){
                                                message += hashMapGoalsReached.size() > 1 ? "- ": "";
                                                message += nomeMeta + getString(R.string.VirtualGymInsertDataActivity_17);
                                            }else {
                                                message += hashMapGoalsReached.size() > 1 ? "- ": "";
                                                message += nomeMeta +" em "+days+" dia(s).\n";
                                            }
                                        }

                                        showAlertDialogMessage(getString( R.string.VirtualGymInsertDataActivity_18), message);
                                    }

								} else {
									Toast.makeText(VirtualGymInsertDataActivity.this, R.string.VirtualGymInsertDataActivity_19, Toast.LENGTH_LONG)
											.show();
								}

							}

							// Runs after any parsed response, accepted or refused: the input is
							// cleared and the history reloaded.
							editTextValor.setText("");
							loadHistoryByParameter();

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Clears blockInsert on both the success and the JSON-error paths of the
						// response.
						blockInsert = false;
					}

					// A transport failure keeps the typed value and clears blockInsert so the user
					// can retry.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] item, Throwable error) {
						Toast.makeText(getBaseContext(),
                                R.string.VirtualGymInsertDataActivity_20, Toast.LENGTH_LONG)
								.show();
						LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);
						blockInsert = false;
					}
				});
    }

    /**
     * Sends a new value for an existing history row to updateEvolutions as GET parameters. The
     * value must match the regex of the currently selected type. Unlike insert, this method uses
     * no blockInsert guard and shows no progress dialog of its own; it only dismisses whatever
     * progressDialog holds.
     */
    public void updatRegisteredData(String idRegisto, String value) {

        RequestParams params = new RequestParams();

        if (!value.matches(regex)) {
            StringBuilder sb = new StringBuilder(getString(R.string.VirtualGymInsertDataActivity_10));
            sb.append("\n");

            if (evolucaosPlanoTreinos.get(currentIndex).tipoResposta.equals("FLOAT")) {
                sb.append(getString(R.string.VirtualGymInsertDataActivity_11));
            } else if (evolucaosPlanoTreinos.get(currentIndex).tipoResposta.equals("INT")) {
                sb.append(getString(R.string.VirtualGymInsertDataActivity_12));
            }

            showAlertDialogMessage(getString(R.string.VirtualGymInsertDataActivity_13), sb.toString());

            // The dialog dismissed here is whatever the last call stored, since this method does
            // not create one.
            LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);

            return;
        }

        params.put("idRegist", idRegisto);
        params.put("value", value);
        int idGruposPlanosTreino = evolucaosPlanoTreinos.get(currentIndex).idGruposPlanoTreino;
        int idRelacaoEvolucaoGruposTreino = evolucaosPlanoTreinos.get(currentIndex).idRelacaoEvolucaoGruposTreino;
        params.put("type", idGruposPlanosTreino);
        hideKeyboard(VirtualGymInsertDataActivity.this);

        SharedPreferences sharedPref = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        RestClient.currentToken = sharedPref.getString("accessToken", "accessToken");
        RestClient.get("api.php?method=updateEvolutions", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String s = "";

                try {
                    s = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }

                LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);

                try {

                    JSONObject json_data = new JSONObject(s);

                    // A flag of 0 hides the history and reports a communication problem; a flag of
                    // 1 confirms the change and reloads the history so the edited row shows its
                    // new value.
                    if (Integer.parseInt(json_data.getString("successUpdateEvolutions")) == 0) {
                        LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);
                        listViewHistoricByParameter.setVisibility(View.INVISIBLE);
                        Toast.makeText(getBaseContext(), getString(R.string.no_comunication_message), Toast.LENGTH_LONG)
                                .show();

                    } else if (Integer.parseInt(json_data.getString("successUpdateEvolutions")) == 1) {

                        Toast.makeText(getBaseContext(), R.string.VirtualGymInsertDataActivity_21, Toast.LENGTH_LONG).show();

                        loadHistoryByParameter();

                    }

                    LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);

                } catch (JSONException e) {

                    LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);
                    listViewHistoricByParameter.setVisibility(View.INVISIBLE);
                    Toast.makeText(getBaseContext(), R.string.VirtualGymInsertDataActivity_22, Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] item, Throwable error) {

                Toast.makeText(getBaseContext(), R.string.VirtualGymInsertDataActivity_22, Toast.LENGTH_LONG)
                        .show();

                LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);
            }
        });
    }

    /**
     * Shows mensagen as a long toast. The date and time are formatted, but neither they nor
     * registo or abreviatura go into the toast.
     */
    public void showMessage(String mensagen, String registo, String abreviatura) {

        Calendar dateClass = Calendar.getInstance();

        SimpleDateFormat sdfData = new SimpleDateFormat("dd - MM - yyyy");
        SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm:ss");
        sdfData.format(dateClass.getTime());
        sdfHora.format(dateClass.getTime());

        Toast toast = Toast.makeText(this, mensagen,
                Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Hides the keyboard using the window token of the focused view. With no focused view,
     * getCurrentFocus returns null, the call throws, and the exception is dropped, so nothing
     * happens.
     */
    public static void hideSoftKeyboard(Activity activity) {

        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(activity
                            .getCurrentFocus().getWindowToken(),
                    0);

        } catch (Exception e) {
        }
    }

    /**
     * Uses the content root view's token instead, so it works even when no view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            View view = activity.findViewById(android.R.id.content);

            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) activity
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Hides the timer panel, finds the exercise by plano and sequence, and reads its prescription
     * values. Duracao and TempoSeg set tempo in seconds, TempoMin sets tempo in minutes times 60,
     * and Intervalo sets the rest time. A later tag overwrites an earlier one. Example: TempoMin
     * "2" and Intervalo "30" give tempo 120, show both buttons and start in duration mode showing
     * 120. A non-numeric value or a failed lookup is dropped by the outer catch, leaving the panel
     * as set up so far.
     */
    public void configLayout(String treinoSequence, Bitmap bmp) {

        linearLayoutTimer.setVisibility(View.INVISIBLE);
        buttonRest.setText(R.string.rest_label);
        buttonDuration.setText(R.string.time_label);

        try {

            // Found by letter and sequence: the loader builds every exercise as an Exercicio.
            SubPlanoTreino trainningFunc = planoTreino.receberExerciciosPelaSequencia(Exercicio.class.getSimpleName(),
                    plano, treinoSequence);

            for(SubPlanoTreino.PrescriptionValue value : trainningFunc.getPrescriptionValues()){
                Log.d("RESTCLIENT", "configLayout: "+ value.tag);
                if(value.tag.equals("Duracao")){
                    tempo = Integer.parseInt(value.valorPrescrito);
                }else if(value.tag.equals("Intervalo")){
                    intervalo = Integer.parseInt(value.valorPrescrito);
                }else if(value.tag.equals("TempoMin")){
                    tempo = Integer.parseInt(value.valorPrescrito) * 60;
                }else if(value.tag.equals("TempoSeg")){
                    tempo = Integer.parseInt(value.valorPrescrito);
                }

            }

            // Duration takes priority as the starting mode; rest is preselected only when no
            // duration is prescribed. With neither, the panel stays hidden.
            if (tempo != 0 && intervalo != 0) {
                linearLayoutTimer.setVisibility(View.VISIBLE);
                buttonRest.setVisibility(View.VISIBLE);
                buttonDuration.setVisibility(View.VISIBLE);
                selectChangeTimer(1, true);
            } else if (tempo != 0) {
                linearLayoutTimer.setVisibility(View.VISIBLE);
                buttonRest.setVisibility(View.INVISIBLE);
                buttonDuration.setVisibility(View.VISIBLE);
                selectChangeTimer(1, true);
            } else if (intervalo != 0) {
                linearLayoutTimer.setVisibility(View.VISIBLE);
                buttonRest.setVisibility(View.VISIBLE);
                buttonDuration.setVisibility(View.INVISIBLE);
                selectChangeTimer(2, true);
            }


        } catch (Exception e) {
        }
        // Runs outside the try, so the buttons are wired even when reading the prescription
        // failed.
        configButtons();

    }

    /**
     * Wires the mode and play buttons. A mode switch sets isStopped first, so the next start runs
     * the full time of that mode. The play button starts the service when idle. Otherwise it
     * clears isStopped before stopping, so the remaining time stays on screen and the next start
     * resumes from the service's current seconds instead of resetting them.
     */
    public void configButtons() {
        buttonDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isStopped = true;
                selectChangeTimer(1, false);
            }
        });

        buttonRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStopped = true;
                selectChangeTimer(2, false);
            }
        });

        imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isPaused == true || isCanceled == true) {
                    startService();
                } else {
                    isStopped = false;

                    stopService();
                }
            }
        });
    }

    /**
     * Puts the timer back into the idle state for mode n: 1 is duration and 2 is rest. It sets the
     * button colours, the full time on screen, initTime and the label. With isChange false, a
     * running service is stopped first; configLayout passes true during setup. Other values of n
     * only reset the play state.
     */
    public void selectChangeTimer(int n, Boolean isChange) {

        if (!isChange) {
            stopService();
        }

        isCanceled = true;
        isPaused = true;
        imageViewPlay.setBackgroundResource(R.drawable.play);

        if (timer != null) {
            timer.cancel();
        }

        if (n == 1) {
            buttonDuration.setBackgroundResource(R.color.gymColor);
            buttonRest.setBackgroundResource(R.color.blackColor);
            textViewTimer.setText(String.valueOf(tempo));
            initTime = tempo;
            label = getString(R.string.time_label);
        } else if (n == 2) {
            buttonDuration.setBackgroundResource(R.color.blackColor);
            buttonRest.setBackgroundResource(R.color.gymColor);
            textViewTimer.setText(String.valueOf(intervalo));
            initTime = intervalo;

            label = getString(R.string.rest_label);
        }

    }

    /**
     * Restarts the countdown. It stops any running instance first, and sets canceledOnStart on the
     * service class before doing so. Parameters travel through the service's static fields, so
     * they must be set before startService. seconds is reset to initTime only when isStopped is
     * true, which is what separates a fresh start from a resume.
     */
    public void startService() {

        CountdownTimerService.canceledOnStart = true;

        stopService(new Intent(this, CountdownTimerService.class));
        imageViewPlay.setBackgroundResource(R.drawable.pause);
        isPaused = false;
        isCanceled = false;


        if (isStopped) {
            CountdownTimerService.seconds = initTime;
        }

        CountdownTimerService.nomeExercicio = nomeExercicio.getText().toString();
        CountdownTimerService.label = label;
        CountdownTimerService.tipoPlanoTreino = tipoPlanoTreino;
        CountdownTimerService.idExercicio = idExercicio;

        // start the service
        startService(new Intent(this, CountdownTimerService.class));
    }

    /**
     * Stops the service and shows the play icon. The full initTime goes back on screen only when
     * isStopped is true; a pause leaves the last tick visible.
     */
    public void stopService() {

        imageViewPlay.setBackgroundResource(R.drawable.play);
        isPaused = true;
        isCanceled = true;

        if (isStopped) {
            textViewTimer.setText(initTime + "");
        }

        stopService(new Intent(this, CountdownTimerService.class));
    }

    /**
     * Sends a delete request for one history row, with the group id of the currently selected
     * type. The server's message is shown for both outcomes. On success, the result code tells the
     * caller the plan values changed, and the history is reloaded.
     */
    public void deleteRegisteredData(String idRegisto) {
        RequestParams params = new RequestParams();

        params.put("idRegist", idRegisto);
        int idGruposPlanosTreino = evolucaosPlanoTreinos.get(currentIndex).idGruposPlanoTreino;
        int idRelacaoEvolucaoGruposTreino = evolucaosPlanoTreinos.get(currentIndex).idRelacaoEvolucaoGruposTreino;
        params.put("type", idGruposPlanosTreino);

        hideKeyboard(VirtualGymInsertDataActivity.this);
        SharedPreferences sharedPref = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        RestClient.currentToken = sharedPref.getString("accessToken", "accessToken");
        RestClient.get("api.php?method=deleteEvolutions", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String s = "";
                try {
                    s = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }

                LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);

                try {
                    JSONObject json_data = new JSONObject(s);

                    if (Integer.parseInt(json_data.getString("successDeleteEvolutions")) == 0) {

                        LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);
                        Toast.makeText(getBaseContext(), json_data.getString("message"), Toast.LENGTH_LONG).show();

                    } else if (Integer.parseInt(json_data.getString("successDeleteEvolutions")) == 1) {

                        Toast.makeText(getBaseContext(), json_data.getString("message"), Toast.LENGTH_LONG).show();

                        setResult(ConstantsNew.CHANGE_VALUES_PLAN_TRAINNING);

                        loadHistoryByParameter();

                    }

                    LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);

                } catch (JSONException e) {

                    LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);
                    listViewHistoricByParameter.setVisibility(View.INVISIBLE);
                    Toast.makeText(getBaseContext(), R.string.insert_data_23, Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] item, Throwable error) {

                Toast.makeText(getBaseContext(), R.string.no_comunication_message,
                        Toast.LENGTH_LONG).show();

                LayoutUtilities.dismissProgressDialog(VirtualGymInsertDataActivity.this, progressDialog);
            }
        });
    }

    /**
     * Handles service broadcasts. A tick updates the display only when the service's static plan
     * type and exercise id match this screen's, so another exercise's countdown does not show
     * here. "STOPPED" stops the timer whatever exercise the service was running.
     */
    private class TimerStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("time_info")) {
                if (intent.hasExtra("VALUE")) {
                    if (!intent.getStringExtra("VALUE").equals("STOPPED")) {
                        if (CountdownTimerService.tipoPlanoTreino.equals(tipoPlanoTreino)
                                && CountdownTimerService.idExercicio.equals(idExercicio)) {
                            // Each tick sets isStopped back to true. A later pause clears it again
                            // in the play handler before stopping.
                            isStopped = true;
                            imageViewPlay.setBackgroundResource(R.drawable.pause);
                            isPaused = false;
                            isCanceled = false;

                            textViewTimer.setText(intent.getStringExtra("VALUE"));
                        }

                    } else {
                        stopService();
                    }
                }
            }
        }
    }

    /**
     * One history row as parsed from the server. numFuncionario stays 0 unless the row carries a
     * numeric fk_numFuncionario.
     */
    public class ListViewItem {

        public String idRegisto;
        public String valorRegisto;
        public String dataRegisto;
        public String unidadeRegisto;
        public int numFuncionario;

        public ListViewItem(String id, String registo, String data, String unidade) {
            this.idRegisto = id;
            this.valorRegisto = registo;
            this.dataRegisto = data;
            this.unidadeRegisto = unidade;
            this.numFuncionario = 0;
        }
    }

    /**
     * Name, unit and id descriptor for one cardio measurement, built by preencherArrayValores.
     */
    public class classeCardio {

        public String nomeCardio;
        public String refCardio;
        public String idCardio;

        public classeCardio(String nomeCardio, String refCardio,
                            String idCardio) {
            super();
            this.nomeCardio = nomeCardio;
            this.refCardio = refCardio;
            this.idCardio = idCardio;
        }


        public String getNomeCardio() {
            return nomeCardio;
        }


        public String getRefCardio() {
            return refCardio;
        }

        public String getIdCardio() {
            return idCardio;
        }

    }

    /**
     * Name, unit and id descriptor for one functional-training measurement, built by
     * preencherArrayValores.
     */
    public class classeTreinoFuncional {

        public String nomeTf;
        public String refTf;
        public String idTf;

        public classeTreinoFuncional(String nomeTf, String refTf,
                                     String idTf) {
            super();
            this.nomeTf = nomeTf;
            this.refTf = refTf;
            this.idTf = idTf;
        }

        public String getNomeTf() {
            return nomeTf;
        }

        public String getRefTf() {
            return refTf;
        }

        public String getIdTf() {
            return idTf;
        }

    }

    /**
     * Name, unit and id descriptor for one load measurement, built by preencherArrayValores;
     * unlike the other two descriptors, its constructor makes no explicit super call, which Java
     * inserts anyway.
     */
    public class classeMusculacao {
        public String nomeMusc;
        public String refMusc;
        public String idMusc;

        public classeMusculacao(String nomeMusc, String refMusc, String idMusc) {
            this.nomeMusc = nomeMusc;
            this.refMusc = refMusc;
            this.idMusc = idMusc;
        }

        public String getNomeMusc() {
            return nomeMusc;
        }

        public String getRefMusc() {
            return refMusc;
        }

        public String getIdMusc() {
            return idMusc;
        }

    }
}
