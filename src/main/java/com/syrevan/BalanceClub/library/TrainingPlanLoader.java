/*
 * Fetches one training plan from the server and spreads the JSON reply over the shared
 * ListaPlanoTreino singleton, SharedPreferences and two static fields. loadTrainingPlan swaps in a
 * fresh singleton, sends an asynchronous GET, and on a success flag stores the scheme and plan
 * name. It then runs three parsers in a fixed order: exercises, categories and evolutions first,
 * then client data, then plan letters and open plans. Each parser runs only if the one before it
 * returned true. The last parser reports success through Observer.initPlan(true, plan), and each
 * failure path in onSuccess or onFailure reports initPlan(false, "A").
 */
package com.syrevan.BalanceClub.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.R;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to load the treino plan from the server.
 */
public class TrainingPlanLoader {

    /** The URL of the default video for croqui */
    public static String defaultVideoLink = "";

    /**
     * Overwritten by every load whose reply has the success flag set, and shared by all instances
     * because it is static.
     */
    public static String observacoes = "";

    /** The plan loaded */
    private ListaPlanoTreino planoTreino;

    /** The observer waiting for the notification that plan has been loaded */
    private Observer observer;

    /** The context of the activity that started treino plan loading */
    private Context context;

    /** The memory of the phone, in particular the login data */
    private SharedPreferences prefs;

    /** The scheme number (numEsquema) of the training plan loaded from the server */
    private Integer numEsquemaInt;

    /**
     * Class constructor
     * @param observer The object that will receive loading plan notification
     * @param context The activity context that start this class
     */
    public TrainingPlanLoader(Observer observer, Context context) {

        // The constructor only reads the current singleton; loadTrainingPlan reassigns this field
        // before any parsing, so the parsers never fill this first instance.
        planoTreino = ListaPlanoTreino.getSingletonInstance();
        this.observer = observer;
        this.context = context;
        // The same preferences file also supplies the access token read in loadTrainingPlan, and
        // it receives every value the parsers store.
        prefs = context.getSharedPreferences(
                "com.ovg_manager", Context.MODE_PRIVATE);
    }

    /**
     * Start the request to the server and calls the methods to get each part of the plan
     * @param numSocio The client number
     * @param id_planoTreino The Id of the plan
     */
    public void loadTrainingPlan(final Integer numSocio, final Integer id_planoTreino) {
        // Reassigns the field to the instance returned here, and all three parsers fill that
        // instance; the argument 1 is passed unchanged.
        planoTreino = ListaPlanoTreino.removesSingletonAndGetNew(1);

        RequestParams params = new RequestParams();
        params.put("numSocio", String.valueOf(numSocio));
        params.put("id_planoTreino", id_planoTreino);
        // Falls back to an empty string when no staff number has been stored.
        params.put("numFuncionario", prefs.getString("numFuncionario", ""));
        params.put("getOriginalPlanType", 1);
        params.put("version", ConstantsNew.trainPlanVersion);
        // Access Token for API
        RestClient.currentToken = context.getSharedPreferences(
                "com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        // The callbacks run after the reply arrives, so this method returns before any parsing;
        // results reach the caller only through the Observer.
        RestClient.get("api.php?method=getTrainingPlanInformationById", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, byte[] response) {
                        // If decoding fails, loginResp stays empty, new JSONObject("") throws
                        // JSONException, and the catch below reports a failed load.
                        String loginResp = "";
                        try {
                            loginResp = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject resp = new JSONObject(loginResp);
                            // Any value other than 1 reports failure with plan "A"; a missing key
                            // throws JSONException and ends in the same report.
                            if (Integer.valueOf(resp.getInt("successGetTrainingPlanInformationById")) == 1) {
                                numEsquemaInt = resp.getInt("numEsquema");
                                String nomePlano = resp.getString("nomePlano");
                                observacoes =resp.getString("observacoes");
                                // These keys are saved before the exercise parsing, so they stay
                                // stored even when a later parser fails.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("numEsquema", String.valueOf(numEsquemaInt));
                                editor.putString("id_planoTreino", String.valueOf(id_planoTreino));
                                editor.putString("nomePlano", nomePlano);
                                editor.apply();

                                // The short-circuit chain keeps the order fixed: client data is
                                // skipped if exercises fail, and plan letters are skipped if
                                // client data fails.
                                boolean ok = preencherExerciciosPlanoTreino(loginResp);
                                if (ok)
                                    ok = preencherDadosPlanoTreino(loginResp);
                                if (ok)
                                    ok = getTrainingPlans(loginResp);

                                // currDateTime takes precedence over currDateTimeCache; when
                                // neither key exists, changeDateTime is not called.
                                if (resp.has("currDateTime")) {
                                    observer.changeDateTime(resp.getString("currDateTime"));
                                }
                                else if (resp.has("currDateTimeCache")) {
                                    observer.changeDateTime(resp.getString("currDateTimeCache"));
                                }
                                // On success, getTrainingPlans has already sent initPlan(true,
                                // ...), so this line only covers a failed parser and yields
                                // exactly one initPlan call.
                                if (!ok)
                                    observer.initPlan(false, "A");
                            }
                            else
                                observer.initPlan(false, "A");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            observer.initPlan(false, "A");
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                          Throwable e) {
                        // Network or HTTP errors fall back the same way: loadOk false with plan
                        // "A".
                        observer.initPlan(false, "A");
                    }


                });
    }

    /**
     * Get the parts of the plan (exercises, evolution categories, etc...) from response of server
     * @param response The response from the server with the JSON
     * @return If it was a success
     */
    private boolean preencherExerciciosPlanoTreino(String response) {

        // Used only for dataRegisto in lastRecords; that value must be in year-month-day form with
        // dashes.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            // The whole reply is parsed again for each top-level key; a missing defaultVideoLink
            // throws and fails the whole load.
            defaultVideoLink = new JSONObject(response).getString("defaultVideoLink");
            JSONArray exercises = new JSONObject(response).getJSONArray("planExercises");
            for (int i = 0; i < exercises.length(); i++) {
                JSONObject exercise = exercises.getJSONObject(i);
                SubPlanoTreino subPlan;
                // A typePlan of -1 builds a group class (AulasGrupo); any other integer builds an
                // Exercicio with its optional set, prescription and material data.
                if (Integer.parseInt(exercise.getString("typePlan")) != -1) {
                    // numeroMaq is optional and defaults to an empty string.
                    String numeroMaq = "";
                    if (exercise.has("numeroMaq"))
                        numeroMaq = exercise.getString("numeroMaq");

                    subPlan = new Exercicio(exercise.getString("plano"),
                            exercise.getString("nome"), exercise.getString("sequencia"),
                            "", exercise.getString("especificacao"), exercise.getString("id"),
                            exercise.getString("observacoes"), numeroMaq);
                    // The flag is set only when isFromSet equals 1; otherwise the object keeps its
                    // default.
                    if (exercise.has("isFromSet") && exercise.getInt("isFromSet") == 1)
                        subPlan.isFromSet = true;
                    // When setInfo is present, all six of its keys are required, or JSONException
                    // fails the whole load.
                    if (exercise.has("setInfo")) {
                        JSONObject setInfo = exercise.getJSONObject("setInfo");
                        subPlan.setOrder =  setInfo.getInt("setOrder");
                        subPlan.setDesc =  setInfo.getString("nome");
                        subPlan.setNRondas =  setInfo.getInt("numRondas");
                        subPlan.setDurRondas =  setInfo.getInt("tempoRonda");
                        subPlan.setIntRondas =  setInfo.getInt("intervaloDescanso");
                        subPlan.setObservacoes =  setInfo.getString("observacoes");
                    }
                    // Without exerciseMainCategory, the category defaults to 3; the group-class
                    // branch below uses the same default.
                    if (exercise.has("exerciseMainCategory"))
                        subPlan.exerciseMainCategory = exercise.getInt("exerciseMainCategory");
                    else
                        subPlan.exerciseMainCategory = 3;
                    if (exercise.has("imageUrl"))
                        subPlan.imageUrl = exercise.getString("imageUrl");

                    // Prescription values are added in array order, one PrescriptionValue per
                    // element.
                    if (exercise.has("prescriptionValues")) {
                        JSONArray prescriptionValues = exercise.getJSONArray("prescriptionValues");
                        for (int jj = 0; jj < prescriptionValues.length(); jj++) {
                            JSONObject prescriptionValue = prescriptionValues.getJSONObject(jj);
                            subPlan.addPrescriptionValues(new SubPlanoTreino.PrescriptionValue(
                                    prescriptionValue.getInt("fk_idParametrosPrescricaoTreino"),
                                    prescriptionValue.getString("tag"),
                                    prescriptionValue.getString("parametro"),
                                    prescriptionValue.getString("valorPrescrito")
                                            )
                            );
                        }
                    }

                    // An empty materiais string leaves the field unchanged.
                    if (exercise.has("materiais") && !exercise.getString("materiais").equals(""))
                        subPlan.materiais = exercise.getString("materiais");

                    // The object is inserted before its records and status are set; the later
                    // setters change this same instance, which is already in the plan.
                    planoTreino.insereExercicio(subPlan);
                }
                else {
                    subPlan = new AulasGrupo(exercise.getString("plano"), exercise.getString("nome"),
                            exercise.getString("sequencia"), exercise.getString("dia_semana"),
                            exercise.getString("hora"), exercise.getString("duracao"),
                            exercise.getString("gasto_calorico"), exercise.getString("localAtividade"),
                            exercise.getString("nickname"), exercise.getString("numFuncionario"),
                            exercise.getString("nome_imagem"), exercise.getString("descricao_breve"),
                            exercise.getString("code"), exercise.getString("lotacaoTotal"),
                            exercise.getString("especificacao"), exercise.getString("id"),
                            exercise.getString("observacoes"), "");
                    if (exercise.has("exerciseMainCategory"))
                        subPlan.exerciseMainCategory = exercise.getInt("exerciseMainCategory");
                    else
                        subPlan.exerciseMainCategory = 3;
                    planoTreino.insereExercicio(subPlan);
                }


                // lastRecords is required for both kinds of entry; entries whose id is 0 are
                // skipped.
                JSONArray lastRecords = exercise.getJSONArray("lastRecords");
                for (int j = 0; j < lastRecords.length(); j++) {
                    JSONObject ir = (JSONObject) lastRecords.get(j);
                    if (ir.getInt("id") != 0) {

                        // If dataRegisto does not parse, the record keeps the current time as its
                        // date.
                        Date dt = new Date();
                        try {
                            dt = inputFormat.parse(ir.getString("dataRegisto"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        SubPlanoTreino.Record r = new SubPlanoTreino.Record(ir.getInt("id"),
                                ir.getInt("fk_idRelacaoEvolucaoGruposTreino"),
                                ir.getString("registo"),
                                ir.getInt("idEvolucoesTreino"),
                                ir.getString("descricao"),
                                ir.getString("iconName"),
                                ir.getString("abreviatura"), dt
                        );
                        // registoAnterior and evolucao are copied only when both keys are present.
                        if (ir.has("registoAnterior") && ir.has("evolucao")) {
                            r.registoAnterior = ir.getString("registoAnterior");
                            r.evolucao = ir.getInt("evolucao");
                        }
                        subPlan.addLastRecord(r);
                    }
                }
                subPlan.setVideo(exercise.getString("hasVideo"));
                // Only the exact string "1" marks the entry finished; an id_planoExercicio that is
                // not numeric throws NumberFormatException.
                subPlan.setFinalizado(exercise.getString("finalizado").equals("1"));
                subPlan.setId_planoExercicio(Integer.parseInt(exercise.getString("id_planoExercicio")));
            }

            // Categories are keyed by idGruposPlanoTreino; if an id repeats, the later entry
            // replaces the earlier one.
            JSONArray categories = new JSONObject(response).getJSONArray("categoryTypes");
            HashMap<Integer, CategoriaExercicio> daoCategoriaExercicio = new HashMap<>();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                Integer idGruposPlanoTreino = category.getInt("idGruposPlanoTreino");
                CategoriaExercicio ce = new CategoriaExercicio(idGruposPlanoTreino, category.
                        getString("descricaoGrupoTreino"), category.getString("color"));
                daoCategoriaExercicio.put(idGruposPlanoTreino, ce);
            }
            planoTreino.setCategoryTypes(daoCategoriaExercicio);

            // Evolution types are grouped into one list per idGruposPlanoTreino, in array order
            // within each group.
            JSONArray eps = new JSONObject(response).getJSONArray("evolutionsTypes");
            HashMap<Integer, ArrayList<EvolucaosPlanoTreino>> evolucoesPlanoTreino = new HashMap<>();
            for (int i = 0; i < eps.length(); i++) {
                JSONObject evolution = eps.getJSONObject(i);
                Integer idGruposPlanoTreino = evolution.getInt("idGruposPlanoTreino");
                EvolucaosPlanoTreino ep = new EvolucaosPlanoTreino(evolution.getInt("idRelacaoEvolucaoGruposTreino"),
                        idGruposPlanoTreino,
                        evolution.getString("descricaoGrupoTreino"),
                        evolution.getString("chartIndex"),
                        evolution.getInt("idEvolucoesTreino"),
                        evolution.getString("descricao"),
                        evolution.getString("iconName"),
                        evolution.getString("abreviatura"),
                        evolution.getString("tipoResposta"),
                        evolution.getString("regex"));
                // Example: group ids 5, 7, 5 give {5: [first, third], 7: [second]}.
                if (evolucoesPlanoTreino.containsKey(idGruposPlanoTreino)) {
                    // key exists
                    evolucoesPlanoTreino.get(idGruposPlanoTreino).add(ep);
                }
                else {
                    // key does not exist
                    evolucoesPlanoTreino.put(idGruposPlanoTreino, new ArrayList<EvolucaosPlanoTreino>());
                    evolucoesPlanoTreino.get(idGruposPlanoTreino).add(ep);
                }
            }
            planoTreino.setEvolucoesPlanoTreino(evolucoesPlanoTreino);

            // This key is optional; each element uses the five-argument constructor and is
            // appended to the evolutions used when finishing a plan.
            if (new JSONObject(response).has("planEvolutionsTypes")) {
                JSONArray plansEvolutionTypes = new JSONObject(response).getJSONArray("planEvolutionsTypes");
                for (int i = 0; i < plansEvolutionTypes.length(); i++) {
                    JSONObject ep = plansEvolutionTypes.getJSONObject(i);

                    EvolucaosPlanoTreino evolucaosPlanoTreino = new EvolucaosPlanoTreino(
                            ep.getInt("idEvolucoesTreino"),
                            ep.getString("descricao"),
                            ep.getString("abreviatura"),
                            ep.getString("tipoResposta"),
                            ep.getString("regex")
                    );
                    planoTreino.addEvolucoesFinalizarPlanoTreino(evolucaosPlanoTreino);
                }
            }

            // true is returned only when every required key above was read.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fill data about the client from the server response
     * @param response The response from the server with the JSON
     * @return If it was a success
     */
    private boolean preencherDadosPlanoTreino(String response) {
        try {
            // When getDataTrainingPlan is absent, the array stays empty, nothing is written, and
            // the method still returns true.
            JSONArray subPlans = new JSONArray();
            if (new JSONObject(response).has("getDataTrainingPlan"))
                subPlans = new JSONObject(response).getJSONArray("getDataTrainingPlan");
            for (int i = 0; i < subPlans.length(); i++) {
                JSONObject subPlan = subPlans.getJSONObject(i);
                String massaGorda;
                // A JSON null arrives from getString as the text "null" and is stored as "---".
                if (subPlan.getString("massa_gorda") == null || subPlan.getString("massa_gorda").equalsIgnoreCase("null")) {
                    massaGorda = "---";
                }
                else {
                    massaGorda = subPlan.getString("massa_gorda");
                }
                String patologias;
                try {
                    // Starts from the TrainingPlanLoader_1 text, appends one resource string for
                    // each flag equal to 1 in a fixed order, and ends with a period.
                    patologias = context.getString(R.string.TrainingPlanLoader_1);

                    if (Integer.parseInt(subPlan.getString("cifose")) == 1) {
                        patologias += context.getString(R.string.TrainingPlanLoader_2);
                    }

                    if (Integer.parseInt(subPlan.getString("hiperlordose")) == 1) {
                        patologias += context.getString(R.string.TrainingPlanLoader_3);
                    }

                    if (Integer.parseInt(subPlan.getString("escleose")) == 1) {
                        patologias += context.getString(R.string.TrainingPlanLoader_4);
                    }

                    if (Integer.parseInt(subPlan.getString("costa_plana")) == 1) {
                        patologias += context.getString(R.string.TrainingPlanLoader_5);
                    }

                    if (Integer.parseInt(subPlan.getString("genorecurvado")) == 1) {
                        patologias += context.getString(R.string.TrainingPlanLoader_6);
                    }

                    if (Integer.parseInt(subPlan.getString("genoflexo")) == 1) {
                        patologias += context.getString(R.string.TrainingPlanLoader_7);
                    }

                    if (Integer.parseInt(subPlan.getString("genovalgo")) == 1) {
                        patologias += context.getString(R.string.TrainingPlanLoader_8);
                    }

                    if (Integer.parseInt(subPlan.getString("genovaro")) == 1) {
                        patologias += context.getString(R.string.TrainingPlanLoader_9);
                    }

                    if (Integer.parseInt(subPlan.getString("pe_plano")) == 1) {
                        patologias += context.getString(R.string.TrainingPlanLoader_10);
                    }

                    if (Integer.parseInt(subPlan.getString("pe_cavo")) == 1) {
                        patologias += context.getString(R.string.TrainingPlanLoader_11);
                    }

                    if (Integer.parseInt(subPlan.getString("pe_supinado")) == 1) {
                        patologias += context.getString(R.string.TrainingPlanLoader_12);
                    }

                    if (Integer.parseInt(subPlan.getString("pe_pronado")) == 1) {
                        patologias += context.getString(R.string.TrainingPlanLoader_13);
                    }

                    if (Integer.parseInt(subPlan.getString("pe_abduto")) == 1) {
                        patologias += context.getString(R.string.TrainingPlanLoader_14);
                    }

                    if (Integer.parseInt(subPlan.getString("pe_convergente")) == 1) {
                        patologias += context.getString(R.string.TrainingPlanLoader_15);
                    }


                    patologias += ".";
                }
                catch (Exception e) {
                    // Any exception here, such as a missing or non-numeric flag, discards the
                    // partial text and stores the no_pathologies string instead.
                    patologias = context.getString(R.string.no_pathologies);
                }

                // Each array entry writes the same keys, so with several entries only the last
                // one's values remain.
                SharedPreferences.Editor editor = prefs.edit();
                // Most values are stored with a leading space and display suffixes such as "cm"
                // and "Kg"; massa_gorda, the dates, patologias, idade and sexo are stored as-is.
                editor.putString("programaTreino", "Programa de " + subPlan.getString("Objectivo"));
                editor.putString("emailProf", subPlan.getString("email"));
                editor.putString("metodoTreino", " " + subPlan.getString("metodoTreino"));
                editor.putString("modoAplicacao", " " + subPlan.getString("modoAplicacao"));
                editor.putString("tipoTrabalhoMuscular", " " + subPlan.getString("tipoTrabalhoMuscular"));
                editor.putString("intensidade", " " + subPlan.getString("intensidade"));
                editor.putString("altura", " " + subPlan.getString("altura")+"cm");
                editor.putString("peso", " " + subPlan.getString("peso")+"Kg");
                editor.putString("massa_gorda", massaGorda);
                editor.putString("frequenciaTreino", " " + subPlan.getString("frequencia") + "x p/ semana");
                editor.putString("observacoesTreino", " " + subPlan.getString("observacoes"));
                editor.putString("professor", " " + subPlan.getString("Professor"));
                // This value is always the same fixed text and is not read from the reply.
                editor.putString("tipoPlanoTreino", "MUSCULAÇÃO");

                editor.putString("inicioPlano", subPlan.getString("inicio"));
                editor.putString("fimPlano", subPlan.getString("fim"));
                editor.putString("patologias", patologias);
                editor.putString("idade", subPlan.getString("idade"));
                editor.putString("sexo", subPlan.getString("sexo"));
                editor.apply();
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Read the treino plan letters
     * @param response The response from the server with the letters
     * @return If it was a success
     */
    private boolean getTrainingPlans( String response) {
        // Both builders get the same text, for example "A;B;C;" for letters A, B and C; the first
        // is stored and the second is split for rotation.
        StringBuilder trainingPlansStr = new StringBuilder();
        StringBuilder trainingPlansStr2 = new StringBuilder();
        try {
            // getNumberTrainingPlans is required; if it is missing, JSONException makes the load
            // fail before initPlan(true) is sent.
            JSONArray plans = new JSONObject(response).getJSONArray("getNumberTrainingPlans");
            for (int i = 0; i < plans.length(); i++) {
                JSONObject plan = plans.getJSONObject(i);
                trainingPlansStr.append(plan.getString("plano"));
                trainingPlansStr.append(";");
                trainingPlansStr2.append(plan.getString("plano")+";");

            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("listOfPlans", trainingPlansStr.toString());

            // Get Last Used Training Plan from the menu
            editor.apply();

            // Dates are compared as day-month-year strings, so the rotation below runs at most
            // once per calendar day unless LastTrainingPlan is missing.
            String today = (String) DateFormat.format("dd-MM-yyyy",new Date().getTime());
            String lastDate = prefs.getString("LastTrainingPlanDate", "");
            // On first use, today's date is stored, so rotation then depends only on whether
            // LastTrainingPlan exists.
            if (lastDate.length() == 0) {
                editor.putString("LastTrainingPlanDate", today);
                editor.commit();
                lastDate = today;
            }
            // Rotation happens on a new day, or whenever LastTrainingPlan has never been stored.
            if (!lastDate.equalsIgnoreCase(today) || prefs.contains("LastTrainingPlan") == false) {
                editor.putString("LastTrainingPlanDate", today);
                String lastPlan = prefs.getString("LastTrainingPlan", "");
                // With no stored last plan, only planoTreinoMenu is set to "A"; LastTrainingPlan
                // stays absent, so this branch repeats on every load.
                if (lastPlan.length() == 0) {
                    editor.putString("planoTreinoMenu", "A");
                    editor.commit();
                } else {
                    // Example: "A;B;C;" splits into [A, B, C], with the trailing empty part
                    // dropped. A last plan of "C" wraps to "A", and "a" matches "A"
                    // case-insensitively and advances to "B". An unmatched value leaves
                    // LastTrainingPlan unchanged.
                    String arrayPlanos[] = trainingPlansStr2.toString().split(";");
                    for (int i = 0; i < arrayPlanos.length; i++) {
                        if (arrayPlanos[i].equalsIgnoreCase(lastPlan)) {
                            if (i == arrayPlanos.length - 1) {
                                editor.putString("LastTrainingPlan", arrayPlanos[0]);


                            } else {
                                editor.putString("LastTrainingPlan", arrayPlanos[i + 1]);
                            }
                        }
                    }
                }
                // commit writes the new date and the rotated plan synchronously, before the open
                // plans are read.
                editor.commit();
            }

            // Get Plans not closed
            JSONArray openPlans = new JSONObject(response).getJSONArray("getOpenPlans");
            // The open-plan date includes the time, unlike the record dates parsed earlier.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Both maps are created if absent and cleared on every load, but openPlans is not
            // cleared here, so it relies on the fresh singleton from loadTrainingPlan.
            if (planoTreino.relOpenPlanDate == null)
                planoTreino.relOpenPlanDate = new HashMap<>();
            planoTreino.relOpenPlanDate.clear();

            if (planoTreino.relOpenPlanIdHist == null)
                planoTreino.relOpenPlanIdHist = new HashMap<>();
            planoTreino.relOpenPlanIdHist.clear();

            for (int i = 0; i < openPlans.length(); i++) {
                JSONObject op = openPlans.getJSONObject(i);
                // If a name repeats, the list keeps both copies while the maps keep only the last
                // id and date.
                planoTreino.openPlans.add(op.getString("nome"));
                planoTreino.relOpenPlanIdHist.put(op.getString("nome"),
                        op.getInt("idClientesHistoricoTreinosAtividadesGrupo"));
                try {
                    planoTreino.relOpenPlanDate.put(op.getString("nome"),
                            inputFormat.parse(op.getString("data_registo")));
                } catch (ParseException e) {
                    // An unparseable data_registo is recorded as the current time.
                    planoTreino.relOpenPlanDate.put(op.getString("nome"),
                            new Date());
                }
            }

            // The last open plan wins; otherwise the reply's defaultPlan is used; otherwise "A".
            // Example: open plans [B, C] give "C".
            String defaultPlan = "A";
            if (planoTreino.openPlans.size() > 0)
                defaultPlan = planoTreino.openPlans.get(planoTreino.openPlans.size() - 1);
            else if (new JSONObject(response).has("defaultPlan"))
                defaultPlan = new JSONObject(response).getString("defaultPlan");

            // This is the only success notification, and it is sent before onSuccess calls
            // changeDateTime.
            observer.initPlan(true, defaultPlan);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * The interface that has to be implemented to receive notifications
     * from this class
     */
    public interface Observer {
        /**
         * Change the current time
         * @param newDateTime The current time
         */
        void changeDateTime(String newDateTime);

        /**
         * Start to show the plan, maybe it hasn't load correctly
         * @param loadOk If it was a success
         * @param currentPlan The letter of the plan to go
         */
        void initPlan(Boolean loadOk, String currentPlan);

    }
}
