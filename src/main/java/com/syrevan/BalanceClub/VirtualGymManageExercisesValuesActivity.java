/*
 * Lets a trainer edit an exercise's prescription values, the notes of an exercise, set or training
 * plan, and the materials linked to an exercise. onCreate reads every setting from the launching
 * intent's extras. setLayout then builds one row per prescription parameter and wires the notes
 * box and the materials picker, and edits are written straight into the shared Item objects and
 * the materials list. save picks one of three outcomes from the flags: post plan notes to the
 * server, post the exercise prescription to the server, or hand the edited data back to the caller
 * in the result intent. Text edits raise exitDialogFlag, which makes leaving ask for confirmation
 * first.
 */
package com.syrevan.BalanceClub;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;
import com.syrevan.BalanceClub.library.TrainingPlanConfigSingleton;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields set once from the intent extras in onCreate. The listeners built in
 * setLayout and setMaterials then change prescriptionParameters, materials and exitDialogFlag, and
 * save reads them.
 */
public class VirtualGymManageExercisesValuesActivity extends CustomAppCompatActivity{

    LinearLayout linearLayoutAllParameters;
    LinearLayout linearLayoutObs;
    EditText editTextObs;
    /**
     * The parameters shown as rows. Each row's edits set the item's result and addParameter, and
     * save sends this same list back or posts it. It stays empty if the extra is absent, and
     * setLayout also tolerates null.
     */
    ArrayList<TrainingPlanConfigSingleton.Item> prescriptionParameters = new ArrayList<>();
    /**
     * The phases list and its index are never changed here; only the plain-return branch of save
     * passes them back to the caller.
     */
    ArrayList<TrainingPlanConfigSingleton.Item> allFases = new ArrayList<>();
    int indexChoosenFase=0;
    int idMainCategory=0;
    /**
     * Exercise id used to match materials whose "exercises" array contains it. Together with
     * idMainCategory it decides whether the materials button is shown.
     */
    int id=0;
    Boolean hideFase=false;
    ImageView imageViewNotes;
    Boolean fromAddExercise=false;
    /**
     * Selects the second server branch of save, for an element being executed; it is checked only
     * after fromTrainPlanObservations.
     */
    Boolean fromExecution=false;
    /**
     * Id of the element being edited during execution. It is sent as elementId and returned to the
     * caller on success.
     */
    int elementId=0;
    Boolean isFromSet=false;
    /**
     * Parsed from a string extra. It stays 0 when the extra is missing or not a number, because
     * parseInt's exception is swallowed.
     */
    int fk_idExercicios=0;
    /**
     * Hides the parameter rows so only the notes remain. For a set, it also makes save send no
     * parameters.
     */
    Boolean hideParameters = false;
    TextView buttonMaterials;
    /**
     * When set, the screen edits only the training plan notes, and save posts them for
     * id_planoTreino.
     */
    Boolean fromTrainPlanObservations=false;
    Integer id_planoTreino=0;
    TextView buttonGuardar;
    /**
     * Maps a parameter id to a count shown beside its row; for example, 3 is shown as "3" followed
     * by the exe_label text.
     */
    HashMap<Integer,Integer> numberPerId = new  HashMap<Integer,Integer>();
    /**
     * Raised by any text change in the notes or in a value box. When set, exitDialog asks before
     * leaving.
     */
    public Boolean exitDialogFlag=false;
    private ProgressBuilder progressDialog;
    /**
     * Created with the activity on the main thread, so the runnables posted to it touch views on
     * that thread.
     */
    private Handler handler = new Handler();
    /**
     * Ids of the selected materials. setMaterials reads it to pre-check the picker, and the
     * picker's save button rebuilds it.
     */
    ArrayList<Integer> materials = new ArrayList<>();

    /**
     * Binds the views. It must run before the extras are read, since onCreate writes "observacoes"
     * into editTextObs.
     */
    private void importarAssets(){
        linearLayoutObs = (LinearLayout) findViewById(R.id.linearLayoutObs);
        buttonMaterials = (TextView) findViewById(R.id.buttonMaterials);
        LayoutUtilities.setRightDrawable(this, buttonMaterials, R.drawable.down_branco, LayoutUtilities.dp2px(this, 15));
        linearLayoutAllParameters = (LinearLayout) findViewById(R.id.linearLayoutAllParameters);
        editTextObs = (EditText) findViewById(R.id.editTextObs);
        imageViewNotes = (ImageView) findViewById(R.id.imageViewNotes);
        buttonGuardar = (TextView) findViewById(R.id.buttonGuardar);
        LayoutUtilities.setLeftDrawable(this, buttonGuardar, R.drawable.guardar_18, LayoutUtilities.dp2px(this, 12));
        buttonGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_train_plan_exercise_value);
        this.importarAssets();
        LayoutUtilities.correctRotation(this);
        // Every extra is optional and an absent key keeps the field default, except allFases,
        // which becomes null when missing.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            hideFase = b.getBoolean("hideFase",false);
            idMainCategory = b.getInt("idMainCategory",0);
            indexChoosenFase = b.getInt("indexChoosenFase",0);
            id = b.getInt("id",0);
            allFases = (ArrayList<TrainingPlanConfigSingleton.Item>) b.getSerializable("allFases");
            if(b.containsKey("materials")) {
                this.materials = b.getIntegerArrayList("materials");
            }
            if(b.containsKey("numberPerId")) {
                numberPerId = (HashMap<Integer, Integer>) b.getSerializable("numberPerId");
            }
            if(b.containsKey("prescriptionParameters")) {
                prescriptionParameters = (ArrayList<TrainingPlanConfigSingleton.Item>) b.getSerializable("prescriptionParameters");
            }
            if(b.containsKey("fromAddExercise")) {
                fromAddExercise = b.getBoolean("fromAddExercise");
            }
            if(b.containsKey("fromExecution")) {
                fromExecution = b.getBoolean("fromExecution");
            }
            if(b.containsKey("isFromSet")) {
                isFromSet = b.getBoolean("isFromSet");
            }
            if(b.containsKey("elementId")) {
                elementId = b.getInt("elementId");
            }
            // Bundle.getString yields null for a missing or non-string value, and parseInt then
            // throws; the empty catch keeps fk_idExercicios at 0 in those cases.
            try {
                if(b.containsKey("fk_idExercicios")) {
                    fk_idExercicios = Integer.parseInt(b.getString("fk_idExercicios"));
                }
            }catch (Exception e){}
            if(b.containsKey("hideParameters")){
                hideParameters = b.getBoolean("hideParameters");
            }
            if(b.containsKey("fromTrainPlanObservations")){
                fromTrainPlanObservations = b.getBoolean("fromTrainPlanObservations");
            }
            if(b.containsKey("id_planoTreino")){
                id_planoTreino = b.getInt("id_planoTreino");
            }
            if(b.containsKey("observacoes")){
                editTextObs.setText(b.getString("observacoes"));
            }
        }
        // setLayout runs after the extras are read because every visibility, hint and row it
        // builds depends on those flags.
        setupKeyboardVisibilityListener();
        setLayout();
        // Title order: plan notes first, then set or exercise notes when the parameters are
        // hidden, else the default editor title.
        if(fromTrainPlanObservations||hideParameters){
            if(fromTrainPlanObservations){
                getSupportActionBar().setTitle(R.string.obs_plan);
            }else{
                if(isFromSet){
                    getSupportActionBar().setTitle(R.string.obs_set);
                }else{
                    getSupportActionBar().setTitle(R.string.exercise_obs);
                }
            }
        }else{
            getSupportActionBar().setTitle(getString(R.string.VirtualGymAddExerciseActivity_8));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Integer id = item.getItemId();
        // The Up button and the back key both go through exitDialog, so unsaved edits are
        // confirmed either way.
        if (id == android.R.id.home) {
            this.exitDialog();
            return true;
        }else if(id == R.id.save){
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        this.exitDialog();
    }

    /**
     * Finishes at once when nothing has been typed. Otherwise it shows a confirmation whose Leave
     * button finishes and whose Cancel button only closes the dialog, keeping the edits.
     */
    public void exitDialog(){
        if(exitDialogFlag){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.leave_without_save);
            dialog.setMessage(R.string.leave_message_label);
            dialog.setPositiveButton(R.string.leave_label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finishActivity();
                }
            });
            dialog.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.create().show();
        }else {
            finishActivity();
        }
    }

    /**
     * Infers the soft keyboard from layout changes. It hides the separator and save bar while the
     * keyboard is open and brings them back when it closes.
     */
    private void setupKeyboardVisibilityListener() {
        final View rootView = findViewById(R.id.relativeLayoutMain);  // root layout of the screen
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(  // called on every layout change
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);

                        int screenHeight = rootView.getRootView().getHeight();
                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - r.bottom;
                        boolean isKeyboardShown;
                        // Worked example: on a root 2000 px tall, an r.bottom of 1200 gives 800,
                        // above the 300 px threshold, so the keyboard counts as shown. A 100 px
                        // navigation bar alone gives 100 and counts as hidden.
                        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                            // keyboard is opened
                            isKeyboardShown = true;
                        } else {
                            // keyboard is closed
                            isKeyboardShown = false;
                        }
                        if (isKeyboardShown) {
                            findViewById(R.id.viewSeparator).setVisibility(View.GONE);
                            findViewById(R.id.linearLayoutSave).setVisibility(View.GONE);
                        }else{
                            // The save bar reappears 200 ms after a keyboard-hidden layout. This
                            // runs on every layout pass, so several posts can queue, but setting
                            // VISIBLE again has no further effect.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.viewSeparator).setVisibility(View.VISIBLE);
                                    findViewById(R.id.linearLayoutSave).setVisibility(View.VISIBLE);
                                }
                            }, 200);

                        }
                        if(!isKeyboardShown){
                            if(editTextObs.hasFocus()){

                            }

                        }
                    }
                });
    }

    /**
     * Sets the row's selection to addParameter and redraws its icon. When the screen was opened
     * for adding an exercise, the choice is also stored in preferences under a key built from the
     * parameter id, for example idParametrosPrescricaoTreino_12 for id 12.
     */
    private void toogleSelect(TrainingPlanConfigSingleton.Item item,boolean addParameter,ImageView buttonRegist,EditText editText, SharedPreferences prefs){
        item.addParameter = addParameter;
        buttonRegist.setImageResource((item.addParameter ? R.drawable.evo_regist_selected : R.drawable.evo_regist_not_selected));

        if(VirtualGymManageExercisesValuesActivity.this.fromAddExercise) {
            prefs.edit().putBoolean("idParametrosPrescricaoTreino_" + item.id, item.addParameter).apply();
        }
    }
    /**
     * Applies the flags to the fixed views, then inflates one row per prescription parameter into
     * linearLayoutAllParameters and wires its selection, focus and text listeners.
     */
    private void setLayout() {
        final SharedPreferences prefs = this.getSharedPreferences(
                "com.ovg_manager", Context.MODE_PRIVATE);
        // The notes box is hidden only for a set whose parameters are shown. For example,
        // isFromSet true with hideParameters false shows only parameter rows, while both true
        // shows only the notes.
        linearLayoutObs.setVisibility(((this.isFromSet)&&(!hideParameters)?View.GONE:View.VISIBLE));
        // Materials need both an exercise id and a category. setMaterials may still hide the
        // button if no material matches.
        buttonMaterials.setVisibility(((id>0)&&(idMainCategory>0)?View.VISIBLE:View.GONE));
        linearLayoutAllParameters.setVisibility(((hideParameters)?View.GONE:View.VISIBLE));
        // The icon and hint follow the same priority as the title: plan notes, then set notes,
        // then exercise notes.
        imageViewNotes.setImageResource((this.fromTrainPlanObservations?R.drawable.observacoes:R.drawable.notes));
        if(this.fromTrainPlanObservations){
            editTextObs.setHint(R.string.train_plan_obs);
        }else{
            if(isFromSet){
                editTextObs.setHint(R.string.train_plan_set_obs_hint);
            }else{
                editTextObs.setHint(R.string.train_plan_set_exe_hint);
            }
        }
        if((id>0)&&(idMainCategory>0)){
            setMaterials();
        }
        // Editing the observations counts as a change. Text passed in through "observacoes" is
        // set in onCreate before this watcher exists, so it does not count.
        editTextObs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                exitDialogFlag = true;
            }
        });
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if(prescriptionParameters!= null)
        {
            for (final TrainingPlanConfigSingleton.Item item : prescriptionParameters)
            {
                View v = inflater.inflate(R.layout.manage_train_plan_exercise_value_row, null);
                final ImageView buttonRegist = (ImageView) v.findViewById(R.id.buttonRegist);
                ImageView buttonRegistClickable = (ImageView) v.findViewById(R.id.buttonRegistClickable);
                TextView textViewParam = (TextView) v.findViewById(R.id.textViewParam);
                TextView textViewExtraInfo = (TextView) v.findViewById(R.id.textViewExtraInfo);
                final EditText editText = ((EditText) v.findViewById(R.id.editText));
                // Shared by the row's icon, label and surrounding area. It flips addParameter
                // first and passes the new value, so toogleSelect reassigns that same value: a
                // false item becomes true once, not twice.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.addParameter = !item.addParameter;
                        toogleSelect(item, item.addParameter, buttonRegist, editText, prefs);
                    }
                };
                buttonRegistClickable.setOnClickListener(onClickListener);
                textViewParam.setOnClickListener(onClickListener);
                RelativeLayout relativeLayoutRegistClickable = ((RelativeLayout) v.findViewById(R.id.relativeLayoutRegistClickable));
                relativeLayoutRegistClickable.setOnClickListener(onClickListener);
                textViewParam.setText(item.desc);
                // Picks the label's icon from the tag. Duracao, Intervalo, TempoMin and TempoSeg
                // share the clock icon, and any unknown tag falls back to the series icon.
                if(item.tag.equals("Series")){
                    LayoutUtilities.setLeftDrawable(this, textViewParam, R.drawable.series, LayoutUtilities.dp2px(this, 13));
                }else if(item.tag.equals("Carga")) {
                    LayoutUtilities.setLeftDrawable(this, textViewParam, R.drawable.peso, LayoutUtilities.dp2px(this, 13));
                }else if(item.tag.equals("Duracao")){
                    LayoutUtilities.setLeftDrawable(this, textViewParam, R.drawable.tempo, LayoutUtilities.dp2px(this, 13));
                }else if(item.tag.equals("Reps")){
                    LayoutUtilities.setLeftDrawable(this, textViewParam, R.drawable.reps, LayoutUtilities.dp2px(this, 13));
                }else if(item.tag.equals("Intervalo")){
                    LayoutUtilities.setLeftDrawable(this, textViewParam, R.drawable.tempo, LayoutUtilities.dp2px(this, 13));
                }else if(item.tag.equals("TempoMin")){
                    LayoutUtilities.setLeftDrawable(this, textViewParam, R.drawable.tempo, LayoutUtilities.dp2px(this, 13));
                }else if(item.tag.equals("Velocidade")){
                    LayoutUtilities.setLeftDrawable(this, textViewParam, R.drawable.velocidade, LayoutUtilities.dp2px(this, 13));
                }else if(item.tag.equals("Inc")){
                    LayoutUtilities.setLeftDrawable(this, textViewParam, R.drawable.inclinacao, LayoutUtilities.dp2px(this, 13));
                }else if(item.tag.equals("FCT")){
                    LayoutUtilities.setLeftDrawable(this, textViewParam, R.drawable.bpm, LayoutUtilities.dp2px(this, 13));
                }else if(item.tag.equals("TempoSeg")){
                    LayoutUtilities.setLeftDrawable(this, textViewParam, R.drawable.tempo, LayoutUtilities.dp2px(this, 13));
                }else{
                    LayoutUtilities.setLeftDrawable(this, textViewParam, R.drawable.series, LayoutUtilities.dp2px(this, 13));
                }
                textViewParam.setCompoundDrawablePadding(LayoutUtilities.dp2px(this, 8));

                // A count for this parameter id is shown in italics beside the label; rows without
                // one hide the extra text.
                if(numberPerId.containsKey(item.id)) {
                    textViewExtraInfo.setVisibility(View.VISIBLE);
                    textViewExtraInfo.setTypeface(null, Typeface.ITALIC);
                    textViewExtraInfo.setText(numberPerId.get(item.id) + " " + getString(R.string.exe_label));
                }else{
                    textViewExtraInfo.setVisibility(View.GONE);
                }
                buttonRegist.setImageResource((item.addParameter?R.drawable.evo_regist_selected:R.drawable.evo_regist_not_selected));
                // Tapping the parameter container outside a row closes the keyboard; each loop
                // pass installs the same handler again.
                linearLayoutAllParameters.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                    }
                });
                // On focus, a value of exactly "0" is cleared so typing replaces it. An unselected
                // parameter is also selected, so a value typed into a row is included when saving.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            // The watcher is already attached when "0" is cleared, so clearing
                            // also sets item.result to an empty string and raises exitDialogFlag.
                            if(editText.getText().toString().equals("0")) {
                                editText.setText("");
                            }
                            if(!item.addParameter) {
                                toogleSelect(item, true,buttonRegist,editText, prefs);
                            }
                            showKeyboard(editText);
                        }
                    }
                });

                // The value is filled in before the watcher below is attached, so it does not
                // count as an edit. A null result, or an item marked as having different values,
                // starts empty with a placeholder hint instead, and such an item keeps its
                // previous result until typed into.
                if((item.result!=null)&&(!item.hasDifferentValues)) {
                    editText.setText(item.result);
                }else{
                    editText.setText("");
                    editText.setHint("vários...");
                }

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int before, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }


                    // Each keystroke writes the whole current text into item.result, so after the
                    // first edit the shared Item holds what is on screen.
                    @Override
                    public void afterTextChanged(Editable s) {
                        exitDialogFlag = true;
                        item.result = s.toString();
                    }
                });

                // Rows are added in list order, so each row's position matches
                // prescriptionParameters.
                linearLayoutAllParameters.addView(v);
            }
        }
    }

    /**
     * Builds the materials picker for this exercise. Materials from the singleton are gathered
     * into two lists: those whose "categories" JSON array holds idMainCategory, and those whose
     * "exercises" array holds id. The exercise list wins when it is not empty, then the category
     * list is used, and with neither the button is hidden.
     */
    private  void setMaterials(){
        ArrayList<TrainingPlanConfigSingleton.Item> materialitemsForCategory = new ArrayList<>();
        ArrayList<TrainingPlanConfigSingleton.Item> materialitems = new ArrayList<>();
        for(TrainingPlanConfigSingleton.Item item : TrainingPlanConfigSingleton.getSingletonInstance().trainingMaterials){
            // otherParams values are JSON array strings, for example "[3,7]"; with idMainCategory
            // 7 the item matches on its second entry. Text that fails to parse is logged, and the
            // item is left out of that list only.
            if((item.otherParams.get("categories")!=null)&&(!item.otherParams.get("categories").equals(""))){
                try {
                    JSONArray jsonMaterial = new JSONArray(item.otherParams.get("categories"));

                    for (int m = 0; m < jsonMaterial.length(); m++) {
                        Integer categoryId = jsonMaterial.getInt(m);
                        if (categoryId.intValue() == idMainCategory) {
                            materialitemsForCategory.add(item);
                            // The break keeps an item from being added twice when its array
                            // repeats the id.
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if((item.otherParams.get("exercises")!=null)&&(!item.otherParams.get("exercises").equals(""))){
                try {
                    JSONArray jsonMaterial = new JSONArray(item.otherParams.get("exercises"));

                    for (int m = 0; m < jsonMaterial.length(); m++) {
                        Integer objId = jsonMaterial.getInt(m);
                        if (objId.intValue() == id) {
                            materialitems.add(item);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: if two materials list this exercise and five list its category, only the two
        // are offered.
        if(materialitems.size()>0){
            materialitemsForCategory = materialitems;
        }else if(materialitemsForCategory.size()<=0){
            buttonMaterials.setVisibility(View.GONE);
            return;
        }
        final ArrayList<TrainingPlanConfigSingleton.Item> materialItems = materialitemsForCategory;
        final ArrayList<String> materialNames = new ArrayList<>();
        int count = 0;
        String title = "";
        // checkedItems is handed to the dialog, which updates its entries in place as boxes are
        // ticked; the empty multi-choice listener relies on that. The pre-checked entries come
        // from the currently selected materials.
        final boolean[] checkedItems = new boolean[materialitemsForCategory.size()];
        for(TrainingPlanConfigSingleton.Item item : materialitemsForCategory){
            materialNames.add(item.desc);
            checkedItems[count] = this.materials.contains(item.id);
            if(this.materials.contains(item.id)){
                // Selected names are joined with ", ", for example "Bench, Bar".
                if(!title.equals("")){
                    title+=", ";
                }
                title+=item.desc;
            }
            count++;
        }


        setTitleForButtons(buttonMaterials, title);
        buttonMaterials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on each tap, but checkedItems persists across dialogs, so
                // the Cancel button below must restore it.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(VirtualGymManageExercisesValuesActivity.this);
                builder.setTitle(getString(R.string.VirtualGymEditTrainPlanGeneralInfoActivity_4));
                builder.setMultiChoiceItems(materialNames.toArray(new CharSequence[materialNames.size()]), checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    }
                });

// Set up the buttons
                builder.setPositiveButton(R.string.save_label2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Save replaces materials with the ticked items in list order and redraws
                        // the button. The indexes line up because materialNames and materialItems
                        // were filled in the same loop.
                        materials.clear();
                        String title="";
                        for(int i=0;i<checkedItems.length;i++){
                            if(checkedItems[i]){
                                if(!title.equals("")){
                                    title+=", ";
                                }
                                title+=materialNames.get(i);
                                materials.add(materialItems.get(i).id);
                            }
                        }
                        setTitleForButtons(buttonMaterials,title);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel resets checkedItems from materials, undoing ticks made in the
                        // dialog so the next opening shows the saved selection.
                        int count=0;
                        for(TrainingPlanConfigSingleton.Item item : materialItems){
                            checkedItems[count] = materials.contains(item.id);
                            count++;
                        }
                    }
                });
// Create the AlertDialog
                android.app.AlertDialog dialog = builder.create();

                dialog.show();
            }
        });
    }

    /**
     * Shows a placeholder in italics when nothing is selected, the joined names when there are up
     * to two, and a count otherwise. Example: "Bench, Bar" splits into 2 parts and is shown as it
     * is, while "Bench, Bar, Mat" splits into 3 and shows number_selected formatted with 3.
     */
    private void setTitleForButtons(TextView button, String title){
        if(title.equals("")){
            title = getString(R.string.seletc_material_label);
            button.setTypeface(null, Typeface.ITALIC);
        }else{
            button.setTypeface(null, Typeface.NORMAL);
        }
        if(title.split(",").length > 2){
            button.setText(String.format(getString(R.string.number_selected), title.split(",").length));
        }else {
            button.setText(title);
        }
    }

    /**
     * Chooses one of three outcomes by flag, checked in this order: plan notes go to the server,
     * execution edits go to the server, and otherwise the edits are returned to the caller with no
     * network call. Both server paths show a progress dialog and finish only after the reply
     * reports success.
     */
    public void save(){
        if(this.fromTrainPlanObservations){
            SharedPreferences prefs = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
            progressDialog = new ProgressBuilder(this, getString(R.string.VirtualGymTaskEditorActivity_21));
            progressDialog.showProgressDialog();
            JSONObject request = new JSONObject();
            try {
                request.put("idPlanoTreino",id_planoTreino);
                request.put("observacoes",editTextObs.getText().toString());
                // descricao is the plan name read from preferences, or empty if none is stored.
                request.put("descricao",prefs.getString("nomePlano",""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StringEntity entity = null;
            entity = new StringEntity(request.toString(), "UTF-8");
            // The request token is read from preferences into the shared RestClient field before
            // each call.
            RestClient.currentToken = this.getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken","accessToken");
            RestClient.postJson(this.getApplicationContext(),
                    Constants.BASE_URL, "apiTrainingPlan.php?method=updateTrainingPlanObservations", entity,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response)
                        {
                            String content = "";
                            try {
                                content = new String(response, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject data = new JSONObject(content);
                                // Success means this field equals 1. Any other value keeps the
                                // screen open with an alert, using the reply's title and message
                                // when a message is present. A missing or non-integer field, or a
                                // missing title, raises JSONException and falls through to the
                                // generic no-communication alert.
                                if(data.getInt("successUpdateTrainingPlanObservations") == 1){
                                    progressDialog.dismissProgressDialog();
                                    Intent returnIntent = new Intent();
                                    setResult(ConstantsNew.EXERCISE_SUCCESS, returnIntent);
                                    finishActivity();
                                }else{
                                    progressDialog.dismissProgressDialog();
                                    if(data.has("message")) {
                                        showAlertDialogMessage(data.getString("title"), data.getString("message"));
                                    }else{
                                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismissProgressDialog();
                                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                            }
                        }

                        // Transport failures and error status codes land here. The screen stays
                        // open, so the user can save again.
                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            progressDialog.dismissProgressDialog();
                            showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        }
                    });
        }else if(this.fromExecution){
            progressDialog = new ProgressBuilder(this, getString(R.string.VirtualGymTaskEditorActivity_21));
            progressDialog.showProgressDialog();
            JSONObject request = new JSONObject();

            try {
                request.put("elementId",elementId);
                // Tells the server whether elementId names an exercise or an exercise inside a
                // set.
                if(!isFromSet) {
                    request.put("elementTag", "exercise");
                }else{
                    request.put("elementTag", "setExercise");
                }
                JSONArray parameters = new JSONArray();
                // Parameters are sent unless this is a set opened only for its notes, meaning
                // isFromSet and hideParameters are both true. Only rows with addParameter set are
                // included, each pairing the parameter id with its typed value.
                if((!isFromSet)||(!hideParameters)) {
                        request.put("fk_idExercicios", fk_idExercicios);
                        for (final TrainingPlanConfigSingleton.Item item : prescriptionParameters) {

                            if (item.addParameter) {
                                JSONObject jsonReq = new JSONObject();
                                jsonReq.put("fk_idParametrosPrescricaoTreino", item.id);
                                jsonReq.put("valorPrescrito", item.result);
                                parameters.put(jsonReq);
                            }
                        }

                }
                // This branch always posts an empty materials array; the picker's selection is not
                // part of this request.
                request.put("materials", new JSONArray());
                request.put("observacoes", editTextObs.getText().toString());
                request.put("prescriptionValues",parameters);
                // Mode 0 equals Context.MODE_PRIVATE, so this reads the same preferences file used
                // above; the employee number defaults to an empty string.
                request.put("fk_numFuncionarioAtribuidor",getSharedPreferences("com.ovg_manager", 0).getString("numFuncionario",""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            StringEntity entity = null;
            entity = new StringEntity(request.toString(), "UTF-8");
            RestClient.currentToken = this.getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken","accessToken");
            RestClient.postJson(this.getApplicationContext(),
                    Constants.BASE_URL, "apiTrainingPlan.php?method=updateExercisePrescription", entity,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response)
                        {
                            String content = "";
                            try {
                                content = new String(response, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject data = new JSONObject(content);
                                // On success the caller receives elementId and the parameter list,
                                // with their result and addParameter values as edited here.
                                if(data.getInt("successUpdateExercisePrescription") == 1){
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("elementId", elementId);
                                    returnIntent.putExtra("prescriptionParameters", prescriptionParameters);
                                    progressDialog.dismissProgressDialog();
                                    setResult(ConstantsNew.EXERCISE_SUCCESS, returnIntent);
                                    finishActivity();
                                }else{
                                    progressDialog.dismissProgressDialog();
                                    if(data.has("message")) {
                                        showAlertDialogMessage(data.getString("title"), data.getString("message"));
                                    }else{
                                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismissProgressDialog();
                                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            progressDialog.dismissProgressDialog();
                            showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        }
                    });
        }else{
            // Returns the edits to the caller: the phases and index unchanged, the parameter list
            // with its edited values, the notes text and the selected material ids.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("allFases", allFases);
            returnIntent.putExtra("indexChoosenFase", indexChoosenFase);
            returnIntent.putExtra("prescriptionParameters", prescriptionParameters);
            returnIntent.putExtra("observacoes", editTextObs.getText().toString());
            returnIntent.putExtra("materials", materials);
            setResult(ConstantsNew.EXERCISE_SUCCESS, returnIntent);
            finishActivity();
        }
    }

    /**
     * Shows a single-button alert. An exception from show, as when the activity's window is
     * already gone after a late reply, is ignored.
     */
    private void showAlertDialogMessage(String title, String message) {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        android.app.AlertDialog alert = dialog.create();
        try {
            alert.show();
        } catch (Exception e) {

        }
    }
    /**
     * The keyboard is hidden after finish. finish does not destroy the activity at once, so the
     * focused view still has a window token.
     */
    public void finishActivity(){
        finish();
        hideKeyboard();
    }

    /**
     * Focuses the field before asking for the keyboard, since showSoftInput acts on the view that
     * holds focus.
     */
    public void showKeyboard(EditText et) {
        if (et != null) {
            et.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Hides the keyboard whether it was opened with SHOW_IMPLICIT, as showKeyboard does, or
     * explicitly by the user.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = getCurrentFocus();
        // With no focused view there is no window token to pass, so it returns without hiding.
        if (inputManager != null) {
            if (v == null)
                return;
            try {
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
