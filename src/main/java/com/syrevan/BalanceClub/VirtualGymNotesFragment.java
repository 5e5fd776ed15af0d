/*
 * Shows, in a RecyclerView, the notes the server returns for the numSocio and idMaq passed in the
 * launching intent, and lets the user add, edit, pin and delete them. onCreate reads the extras
 * and calls getData. The request handler fills listItems and calls setLayout, which wires the
 * buttons and lets setAdapter build listItemsFiltered with pinned notes first. Pin changes and
 * deletions update the local list before posting to the server, and reload if the server refuses
 * them or the call fails. Adding and editing happen in VirtualGymAddNoteFragment, whose results
 * come back through onActivityResult; the delete-mode flag is state shared by the listeners,
 * toogleDeleteButton and the adapter.
 */
package com.syrevan.BalanceClub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.RestClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in plain fields shared by the request handlers, the click listeners and the
 * adapter. importarAssets must run before anything touches the views, prefs or date formats.
 */
public class VirtualGymNotesFragment extends CustomAppCompatActivity {

    /**
     * numSocio, idMaq and type come from the intent extras. fk_idAlimentos and fk_idReceitasPlanos
     * take part in the editability tests and are forwarded to the add-note screen. Notes are
     * fetched, pinned and deleted on the server only when idMaq and type are both non-zero.
     */
    int numSocio = 0, idMaq = 0, type = 0, fk_idAlimentos = 0, fk_idReceitasPlanos = 0;
    RecyclerView  listViewNotes;
    ImageView imageViewAdd, imageViewDelete;
    LinearLayout linearLayoutApply;
    View viewShadow;
    TextView textViewCancelDelete, textViewSelectAll;
    Button buttonApply;
    CustomAdapter adapter;
    /**
     * When non-empty, getData hides the add and delete controls, every row becomes non-editable,
     * and rows show date labels instead of group headers.
     */
    String genericObservations = "";
    SharedPreferences prefs;
    /**
     * simpleDateFormatDataBaseDate parses Item.date, the yyyy-MM-dd part of the server timestamp,
     * for sorting and display. simpleDateFormatShowDate formats row dates and labels, and
     * simpleDateFormatShowDate2 formats the title of the full-note dialog. All of them use the
     * default locale for month names.
     */
    SimpleDateFormat simpleDateFormatDataBase, simpleDateFormatDataBaseDate, simpleDateFormatShowDate, simpleDateFormatShowDate2;

    String name = "";
    /**
     * listItems holds the notes in server or insertion order. listItemsFiltered is rebuilt by
     * setAdapter in display order and is the same object the current adapter holds, so delete
     * flags are read from it.
     */
    ArrayList<Item> listItems = new ArrayList<>();
    ArrayList<Item> listItemsFiltered = new ArrayList<>();
    /**
     * delete is true while the screen is in multi-select delete mode. deleteAll is the value the
     * next Select All tap writes into the editable rows' delete flags; it is reset to true each
     * time delete mode is entered.
     */
    boolean delete = false, deleteAll = true;
    private ProgressDialog progressDialog;
    /**
     * Remembers, per note id, whether the note's text reached four lines, so the line-count check
     * in onBindViewHolder runs only the first time a note is bound.
     */
    HashMap<Integer, Boolean> mostrarVermais = new HashMap<>();
    RelativeLayout relativeLayoutOptions;
    /**
     * Set when an Edit button is tapped; onActivityResult writes the edited text into this same
     * object.
     */
    Item beingEdited;
    /**
     * Each ViewHolder adds its checkbox and row layout to these lists when created, so
     * toogleDeleteButton can update rows already on screen without rebinding. The lists only grow,
     * and each view's tag holds the isEditable value from its latest bind.
     */
    ArrayList<CheckBox> arrayListCheckBox = new ArrayList<>();
    ArrayList<LinearLayout> arrayListToTranslate = new ArrayList<>();
    /**
     * Kept in a field because toogleDeleteButton detaches it in delete mode and puts it back
     * afterwards.
     */
    View.OnClickListener listenerAdd;
    View viewSeparator;

    /**
     * Looks up the views of exercise_notes_layout and creates the preferences and date formats, so
     * it must follow setContentView.
     */
    public void importarAssets(){
        prefs = getSharedPreferences("com.ovg_manager", MODE_PRIVATE);
        simpleDateFormatDataBase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormatDataBaseDate = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormatShowDate = new SimpleDateFormat("dd MMM yyyy");
        simpleDateFormatShowDate2 = new SimpleDateFormat("dd MMMM yyyy");
        listViewNotes = (RecyclerView) findViewById(R.id.listViewNotes);
        imageViewAdd = (ImageView) findViewById(R.id.imageViewAdd);
        imageViewDelete = (ImageView) findViewById(R.id.imageViewDelete);
        linearLayoutApply = (LinearLayout) findViewById(R.id.linearLayoutApply);
        viewShadow = findViewById(R.id.viewShadow);
        buttonApply = (Button) findViewById(R.id.buttonApply);
        textViewCancelDelete = (TextView) findViewById(R.id.textViewCancelDelete);
        textViewSelectAll = (TextView) findViewById(R.id.textViewSelectAll);
        viewSeparator = findViewById(R.id.viewSeparator);
        relativeLayoutOptions = (RelativeLayout) findViewById(R.id.relativeLayoutOptions);
    }

    /*
     * acitivity - OnCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exercise_notes_layout);

        LayoutUtilities.correctRotation(this);

        // Must come before getData, which uses the views and prefs set here.
        importarAssets();

        // The launching intent must carry extras, because getExtras returns null when there are
        // none and the reads below would then throw. Missing keys fall back to 0 or an empty name.
        Bundle extras = getIntent().getExtras();
        numSocio = extras.getInt("numSocio", 0);
        idMaq = extras.getInt("idMaq", 0);
        type = extras.getInt("type", 0);
        name = extras.getString("name", "");
        // The first load shows the progress dialog. Reloads after a server error also pass true,
        // while the reload after adding a note passes false.
        getData(true);

        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(R.string.exe_notes_title_label);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow simply closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Picks the mode from the intent values: only with non-zero idMaq and type are notes fetched.
     * In the generic-notes case the editing controls are hidden. In any other case nothing runs,
     * so setLayout is never called and the buttons get no listeners.
     */
    private void getData(Boolean withProgress) {
        if (idMaq != 0 && type != 0) { // exercise log
            getAllNotesOfExercises(withProgress);
        }
        else if(fk_idAlimentos == 0 && fk_idReceitasPlanos == 0 && !genericObservations.equals("")) { // generic notes

            imageViewAdd.setVisibility(View.GONE);
            imageViewDelete.setVisibility(View.GONE);
            relativeLayoutOptions.setVisibility(View.GONE);
            viewSeparator.setVisibility(View.GONE);
        }

    }

    /**
     * listItems and listItemsFiltered are replaced by empty lists before the request is sent. The
     * adapter keeps showing its old list until a successful reply calls setLayout.
     */
    private void getAllNotesOfExercises(Boolean withProgress) {
        if(withProgress) {
            try {
                // Any failure to show the dialog is swallowed, so loading continues without one;
                // dismissDialog tolerates a null dialog.
                progressDialog = ProgressDialog.show(this, "", getString(R.string.VirtualGymTaskEditorActivity_9));
            } catch (Exception e) {
            }
        }

        listItems = new ArrayList<>();
        listItemsFiltered = new ArrayList<>();
        String method = "api.php?method=getAllNotesOfExerciseByClient";
        JSONObject jsonParams = new JSONObject();
        try
        {
            jsonParams.put("numSocio", numSocio);
            jsonParams.put("id", idMaq);
            // The staff number is sent as the stored string, or as an empty string when none is
            // stored.
            jsonParams.put("fk_numFuncionario", prefs.getString("numFuncionario", ""));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = null;
        entity = new StringEntity(jsonParams.toString(), "UTF-8");

        SharedPreferences adminPreferences = getSharedPreferences("com.ovg_manager", MODE_PRIVATE);
        // The token is read again before each call. When none is stored, the literal fallback
        // string goes into RestClient.currentToken.
        RestClient.currentToken = adminPreferences.getString("accessToken", "accessToken");

        RestClient.postJson(this, Constants.BASE_URL, method, entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = "";
                try {
                    json = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObject = new JSONObject(json);


                    // The success flag arrives as a string and is parsed. A missing or non-numeric
                    // flag throws into the catch below, which shows the no-communication message.
                    // A missing array counts as no notes.
                    if (Integer.parseInt(jsonObject.getString("successGetAllNotesOfExerciseByClient")) == 1) {
                        JSONArray objArray = new JSONArray();
                        if (jsonObject.has("getAllNotesOfExerciseByClient"))
                            objArray = jsonObject.getJSONArray("getAllNotesOfExerciseByClient");

                        for (int i = 0; i < objArray.length(); i++) {

                            JSONObject obj = objArray.getJSONObject(i);

                            // Only the date part of dataRegisto is kept: a value shaped like
                            // yyyy-MM-dd HH:mm:ss splits on the space into yyyy-MM-dd, the form
                            // that compareTo and the display formats parse. pinned is true only
                            // for the value 1.
                            Item item = new Item(
                                    obj.getInt("idRelacaoMaquinaClienteNotas"),
                                    LayoutUtilities.decodeFromNonLossyAscii(obj.getString("nota")),
                                    obj.getString("dataRegisto").split(" ")[0],
                                    (obj.getInt("pinned") == 1),
                                    obj.getInt("fk_numSocio"),
                                    obj.getInt("fk_numFuncionario")
                            );

                            listItems.add(item);
                        }

                        // setLayout re-registers the button listeners and rebuilds the adapter, so
                        // each successful reload leaves the screen matching listItems.
                        setLayout();

                        dismissDialog();
                    } else {
                        dismissDialog();
                        dismissDialog();
                        // The server's title and message are shown as they come; a missing key
                        // throws into the catch below.
                        showAlertDialogMessage(jsonObject.getString("title"), jsonObject.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialog();
                    // A parse or key error ends the load with the no-communication alert. Entries
                    // added before the error stay in listItems, but setLayout is not called, so
                    // they are not shown.
                    showAlertDialogMessage(getSafeString(R.string.no_comunication), getSafeString(R.string.no_comunication_message) );
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissDialog();
                // Network or HTTP error: there is no retry, only the alert, and the lists stay as
                // the empty ones created above.
                showAlertDialogMessage(getSafeString(R.string.no_comunication), getSafeString(R.string.no_comunication_message) );
            }
        });
    }

    /**
     * Returns the resource string, or an empty string if getString throws, so the alert calls
     * never fail on a bad id.
     */
    public String getSafeString(int id) {
        try{
            String string = getString(id);
            return string;
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds a one-button dialog whose Ok button dismisses it. Any exception is only logged, so a
     * dialog that cannot be shown does not reach the caller.
     */
    public void showAlertDialogMessage(String title, String message){
        try {
            final Dialog customDialog = LayoutUtilities.getCustomDialog(this);

            ArrayList<String> titlesButton = new ArrayList<>();
            ArrayList<Integer> drawablesButtons = new ArrayList<>();
            ArrayList<String> colorsButton = new ArrayList<>();
            ArrayList<View.OnClickListener> actionsListeners = new ArrayList<>();

            titlesButton.add("Ok");
            drawablesButtons.add(R.drawable.dialog_button_white_background);
            colorsButton.add("#121212");
            actionsListeners.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });

            String color = "#b4b4b4";
            LayoutUtilities.showMessageDialog(LayoutInflater.from(getApplicationContext()), title, message, color, titlesButton, drawablesButtons, colorsButton, actionsListeners, null, false);

            customDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only when a progress dialog was created and the activity is not finishing.
     * Exceptions are swallowed, so calling it with no dialog is harmless.
     */
    private void dismissDialog() {
        try {
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Called after each successful fetch and each pin toggle. setOnClickListener replaces the
     * previous listener on each view, so repeated calls do not stack handlers.
     */
    private void setLayout() {
        setAdapter();

        listenerAdd = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The add screen receives the same context values as this screen; its result comes
                // back under REQUEST_ADD_NOTE.
                Intent intent = new Intent(VirtualGymNotesFragment.this, VirtualGymAddNoteFragment.class);
                intent.putExtra("numSocio", numSocio);
                intent.putExtra("idMaq", idMaq);
                intent.putExtra("type", type);
                intent.putExtra("name", name);
                intent.putExtra("fk_idAlimentos", fk_idAlimentos);
                intent.putExtra("fk_idReceitasPlanos", fk_idReceitasPlanos);
                startActivityForResult(intent, ConstantsNew.REQUEST_ADD_NOTE);
            }
        };

        imageViewAdd.setOnClickListener(listenerAdd);

        imageViewDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Enters delete mode from normal mode. toogleDeleteButton then hides this icon, so
                // the cancel text is the way back.
                toogleDeleteButton(!delete);
            }
        });

        textViewCancelDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Clearing the flags before leaving delete mode keeps a later Apply or Select All
                // from acting on an old selection.
                for(Item item: listItemsFiltered)
                    item.delete = false;

                setAdapter();

                toogleDeleteButton(!delete);
            }
        });

        textViewSelectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The label flips before the loop. A first tap, with deleteAll true, sets the
                // flags and shows remove_selected. The next tap, with deleteAll false, clears them
                // and shows selecionar_tudo.
                textViewSelectAll.setText(!deleteAll ? R.string.selecionar_tudo : R.string.remove_selected);

                for(Item item: listItemsFiltered) {
                    // Uses the same test as isEditable in onBindViewHolder, so notes with
                    // fk_numFuncionario 0 are never selected.
                    boolean canDelete = (idMaq != 0 || fk_idAlimentos !=0 || fk_idReceitasPlanos !=0) && genericObservations.equals("") && !item.fk_numFuncionario.equals(0);
                    if(canDelete)
                        item.delete = deleteAll;
                }

                deleteAll = !deleteAll;

                setAdapter();
                // Apply is enabled only if at least one flag ended up true.
                changeDeleteButtonColor();
            }
        });

        buttonApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Passing null deletes every row whose delete flag is set, rather than one note.
                showAlertConfirmationSingleDelete(null);
            }
        });

    }

    /**
     * Rebuilds the shown list as all pinned notes followed by all unpinned ones, each group
     * keeping the newest-first order from the sort. addDate is true only on the first note of each
     * day within its own group, so the same day can start a section once among pinned and once
     * among unpinned notes. A new adapter is created each time.
     */
    private void setAdapter()
    {
        List<Item> pinnedItems = new ArrayList<>();

        // Collections.sort is stable, so notes of the same day, which compareTo treats as equal,
        // keep their order from listItems. A note inserted at index 0 by onActivityResult
        // therefore stays above older notes of the same day.
        Collections.sort(listItems);

        ArrayList<String> pinnedDatesControl = new ArrayList<>();
        ArrayList<String> otherDatesControl = new ArrayList<>();

        // The first pass takes only pinned notes. The second pass appends the unpinned ones to the
        // same list, so pinnedItems ends up holding the whole display order.
        for (Item item : listItems) {
            if(item.pinned) {
                pinnedItems.add(item);

                // Example: pinned notes dated D1, D1, D2 in sorted order get addDate true, false,
                // true.
                if(!pinnedDatesControl.contains(item.date)){
                    pinnedDatesControl.add(item.date);
                    item.addDate = true;
                }
                else
                    item.addDate = false;
            }
        }

        for (Item item : listItems) {
            if(!item.pinned) {
                pinnedItems.add(item);

                if(!otherDatesControl.contains(item.date)){
                    otherDatesControl.add(item.date);
                    item.addDate = true;
                }
                else
                    item.addDate = false;
            }
        }

        // The list object is replaced rather than cleared, so the old adapter's list is left
        // untouched. From here on, adapter.items and listItemsFiltered are the same object.
        listItemsFiltered = new ArrayList<>();
        listItemsFiltered.addAll(pinnedItems);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(VirtualGymNotesFragment.this,  LinearLayoutManager.VERTICAL, false);
        adapter = new CustomAdapter(linearLayoutManager, listItemsFiltered);
        listViewNotes.setAdapter(adapter);
        listViewNotes.setLayoutManager(linearLayoutManager);
    }


    /**
     * Switches between normal and multi-select mode. Rows already on screen are updated through
     * the collected checkbox and layout lists, because setAdapter is not called here.
     */
    private void toogleDeleteButton(Boolean deletar)
    {
        delete = deletar;
        if(delete)
        {
            linearLayoutApply.setVisibility(View.VISIBLE);
            textViewCancelDelete.setVisibility(View.VISIBLE);
            textViewSelectAll.setVisibility(View.VISIBLE);
            viewShadow.setVisibility(View.VISIBLE);
            // Entering delete mode removes the add action and resets deleteAll, so the first
            // Select All tap selects rather than clears.
            imageViewAdd.setOnClickListener(null);
            imageViewDelete.setVisibility(View.GONE);
            imageViewAdd.setVisibility(View.GONE);
            deleteAll = true;
        }
        else
        {
            linearLayoutApply.setVisibility(View.GONE);
            textViewCancelDelete.setVisibility(View.GONE);
            textViewSelectAll.setVisibility(View.GONE);
            viewShadow.setVisibility(View.GONE);
            imageViewAdd.setOnClickListener(listenerAdd);
            imageViewDelete.setVisibility(View.VISIBLE);
            imageViewAdd.setVisibility(View.VISIBLE);
        }

        for(CheckBox checkBoxDelete: arrayListCheckBox) {
            // A view whose tag is missing or not a Boolean counts as editable. A tag of false
            // keeps locked rows without a checkbox and without the 40dp shift.
            Boolean tag = (checkBoxDelete.getTag()!=null && checkBoxDelete.getTag() instanceof Boolean)? (Boolean)checkBoxDelete.getTag():true;
            checkBoxDelete.setVisibility(delete && tag ? View.VISIBLE:View.GONE);
        }

        for(LinearLayout layout: arrayListToTranslate) {
            Boolean tag = (layout.getTag()!=null && layout.getTag() instanceof Boolean)? (Boolean)layout.getTag():true;
            layout.setTranslationX(delete && tag?LayoutUtilities.dp2px(VirtualGymNotesFragment.this, 40):0);
        }

        // The right padding drops to 0 in delete mode to make room for the shifted rows;
        // onBindViewHolder applies the same rule as rows are bound.
        listViewNotes.setPadding(LayoutUtilities.dp2px(VirtualGymNotesFragment.this, 10),0,(delete?0:LayoutUtilities.dp2px(VirtualGymNotesFragment.this, 10)),0);



        changeDeleteButtonColor();

    }

    /**
     * Apply is enabled, with the active background, only when at least one shown note is flagged.
     * This runs after every checkbox change, every Select All and every mode change.
     */
    private void changeDeleteButtonColor() {
        boolean canEnable = false;
        for(Item item: listItemsFiltered) {
            if(item.delete) {
                canEnable = true;
                break;
            }
        }
        buttonApply.setEnabled(canEnable);
        buttonApply.setBackgroundResource(canEnable?R.drawable.custom_buttom_background_2:R.drawable.custom_buttom_background_15);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new note is shown at once as a placeholder: id -1, today's date, not pinned, inserted
        // at the front. getData(false) then reloads the real list without a progress dialog. An
        // empty returned note adds nothing.
        if (requestCode == ConstantsNew.REQUEST_ADD_NOTE && resultCode == ConstantsNew.REQUEST_ADD_OR_EDIT_SUCESS) {
            String note = data.getExtras().getString("nota", "");
            if(!note.equals("")) {
                ArrayList<Item> cloneList = new ArrayList<>();
                cloneList.addAll(listItems);

                listItems.clear();
                // parseInt needs the stored numFuncionario to be an integer string; the
                // placeholder counts as editable only if that number is non-zero.
                listItems.add(new Item(-1, note, simpleDateFormatDataBaseDate.format(new Date()), false, 0, Integer.parseInt(prefs.getString("numFuncionario", ""))));
                listItems.addAll(cloneList);

                setAdapter();
                getData(false);
            }
        }
        // An edit updates the text of beingEdited in place, with no server reload. The item keeps
        // its id, date and pinned state, and an empty returned text is written too.
        if (requestCode == ConstantsNew.REQUEST_EDIT_NOTE && resultCode == ConstantsNew.REQUEST_ADD_OR_EDIT_SUCESS) {
            String note = data.getExtras().getString("nota", "");
            beingEdited.note = note;

            setAdapter();
        }
    }

    /**
     * With a non-null item, every flag in the adapter's list is cleared first so only that note is
     * deleted, whatever was checked. With null, the current selection is deleted. The dialog
     * cannot be dismissed with back or an outside tap, and any failure to build it is swallowed.
     */
    private void showAlertConfirmationSingleDelete(Item itemToDelete) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this);

            // set title
            alertDialogBuilder.setTitle(R.string.delete_note_title);

            alertDialogBuilder
                    .setMessage(R.string.delete_note_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if(itemToDelete !=null) {

                                for(Item item: adapter.items)
                                    item.delete = false;

                                itemToDelete.delete = true;
                            }

                            delete();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.cancel();
                        }
                    });

            alertDialogBuilder.create().show();
        } catch (Exception e) {

        }
    }

    /**
     * Only the exercise mode has a server delete; in any other mode, confirming does nothing.
     */
    private void delete() {
        if (idMaq != 0 && type != 0) { // exercicio
            deleteExerciseNote();
        }
    }

    /**
     * Deletes optimistically: flagged notes leave both lists and the screen leaves delete mode
     * before the request is sent. If the server refuses or the call fails, getData(true) reloads
     * from the server, which brings back notes that were not deleted there.
     */
    private void deleteExerciseNote() {

        List<Item> itemsDelete = new ArrayList<>();
        String method = "api.php?method=executeNoteOperationToExerciseByClient";
        JSONObject jsonParams = new JSONObject();
        try {

            List<String> deleteIds = new ArrayList<>();


            for(Item item: listItemsFiltered) {
                if(item.delete) {
                    itemsDelete.add(item);
                    deleteIds.add(String.valueOf(item.id));
                }
            }

            // All ids go in one request as a comma-separated string; notes 12 and 15 are sent as
            // "12,15".
            jsonParams.put("id",TextUtils.join(",", deleteIds));
            jsonParams.put("operation", "delete");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = null;
        entity = new StringEntity(jsonParams.toString(), "UTF-8");


        for (Item item : itemsDelete) {
            // Item does not override equals, so remove matches by object identity. setAdapter then
            // rebuilds listItemsFiltered from listItems anyway.
            listItems.remove(item);
            listItemsFiltered.remove(item);
        }

        setAdapter();
        toogleDeleteButton(false);

        SharedPreferences adminPreferences = getSharedPreferences("com.ovg_manager", MODE_PRIVATE);
        RestClient.currentToken = adminPreferences.getString("accessToken", "accessToken");

        RestClient.postJson(this, Constants.BASE_URL, method, entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = "";
                try {
                    json = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObject = new JSONObject(json);


                    // Only a success flag other than 1 triggers a reload; a flag of 1 needs
                    // nothing more, because the list was already updated locally.
                    if (Integer.parseInt(jsonObject.getString("successExecuteNoteOperationToExerciseByClient")) != 1) {
                        getData(true);
                        showAlertDialogMessage(jsonObject.getString("title"), jsonObject.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    getData(true);
                    showAlertDialogMessage(getSafeString(R.string.no_comunication), getSafeString(R.string.no_comunication_message) );
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


                getData(true);
                showAlertDialogMessage(getSafeString(R.string.no_comunication), getSafeString(R.string.no_comunication_message) );
            }
        });
    }

    /**
     * Flips pinned locally and redraws before the request, so the payload carries the new state: a
     * note that was pinned sends pinned 0. executionDate is the current time in milliseconds since
     * the epoch.
     */
    private void updateExercisePinned(Item item) {

        updateArrayOffLine(item);

        String method = "api.php?method=executeNoteOperationToExerciseByClient";
        JSONObject jsonParams = new JSONObject();
        try
        {
            jsonParams.put("id",item.id);
            jsonParams.put("pinned",item.pinned ? 1:0);
            jsonParams.put("operation","updatePin");
            jsonParams.put("executionDate",new Date().getTime());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = null;
        entity = new StringEntity(jsonParams.toString(), "UTF-8");

        SharedPreferences adminPreferences = getSharedPreferences("com.ovg_manager", MODE_PRIVATE);
        RestClient.currentToken = adminPreferences.getString("accessToken", "accessToken");

        RestClient.postJson(this, Constants.BASE_URL, method, entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = "";
                try {
                    json = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    // On refusal or failure, only the full reload undoes the local flip, because
                    // updateArrayOffLine is not called a second time.
                    if (Integer.parseInt(jsonObject.getString("successExecuteNoteOperationToExerciseByClient")) != 1) {
                        showAlertDialogMessage(jsonObject.getString("title"), jsonObject.getString("message"));

                        getData(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    showAlertDialogMessage(getSafeString(R.string.no_comunication), getSafeString(R.string.no_comunication_message) );

                    getData(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                showAlertDialogMessage(getSafeString(R.string.no_comunication), getSafeString(R.string.no_comunication_message) );

                getData(true);
            }
        });

    }

    /**
     * Inverts pinned on the shared Item and calls setLayout, whose setAdapter moves the note into
     * its new group.
     */
    private void updateArrayOffLine(Item item){

        boolean valorInicial = item.pinned;
        item.pinned = !valorInicial;

        setLayout();
    }

    /**
     * Looks up a row's views once per inflated row. It registers the checkbox and main layout with
     * the activity so that delete-mode toggles reach every created row.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        View vi;
        TextView textView, textViewDate, textViewSeeMore, textViewLabel, textViewExercise;
        ImageView imageView;
        CheckBox checkBoxDelete;
        LinearLayout linearLayoutDelete, linearLayoutDeleteSingle, linearLayoutEdit, linearLayoutLocked;
        RelativeLayout expandedContent;
        View viewSeeMoreGradient;
        LinearLayout relativeLayoutMain;

        public ViewHolder(View itemView) {
            super(itemView);

            vi=itemView;
            imageView = (ImageView)vi.findViewById(R.id.imageView);
            textView= (TextView)vi.findViewById(R.id.textView);
            textViewDate= (TextView)vi.findViewById(R.id.textViewDate);
            checkBoxDelete = (CheckBox) vi.findViewById(R.id.checkBoxDelete);
            arrayListCheckBox.add(checkBoxDelete);
            linearLayoutDelete = (LinearLayout) vi.findViewById(R.id.linearLayoutDelete);
            textViewSeeMore = (TextView) vi.findViewById(R.id.textViewSeeMore);
            viewSeeMoreGradient = vi.findViewById(R.id.viewSeeMoreGradient);
            expandedContent = (RelativeLayout) vi.findViewById(R.id.expandedContent);
            linearLayoutDeleteSingle = (LinearLayout) vi.findViewById(R.id.linearLayoutDeleteSingle);
            linearLayoutEdit = (LinearLayout) vi.findViewById(R.id.linearLayoutEdit);
            linearLayoutLocked = (LinearLayout) vi.findViewById(R.id.linearLayoutLocked);
            textViewLabel = (TextView) vi.findViewById(R.id.textViewLabel);
            textViewExercise = (TextView) vi.findViewById(R.id.textViewExercise);
            relativeLayoutMain = (LinearLayout) vi.findViewById(R.id.relativeLayoutMain);
            arrayListToTranslate.add(relativeLayoutMain);

        }
    }

    /**
     * Binds listItemsFiltered to rows. The LinearLayoutManager is kept to find the last visible
     * positions when a row expands.
     */
    class CustomAdapter extends RecyclerView.Adapter<ViewHolder>
    {
        LinearLayoutManager linearLayoutManager;
        List<Item> items;

        public CustomAdapter(LinearLayoutManager linearLayoutManager, List<Item> items)
        {
            this.linearLayoutManager=linearLayoutManager;
            this.items=items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater =  LayoutInflater.from(VirtualGymNotesFragment.this);
            View rowView = inflater.inflate(R.layout.exercise_notes_layout_row, parent, false);

            ViewHolder viewHolder = new ViewHolder(rowView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position)
        {

            final Item item = items.get(position);

            // Adds 15dp below the last row, and in the generic-notes case also 15dp above the
            // first. Every other row gets zero padding, which matters because holders are
            // recycled.
            if(genericObservations.equals("")) {
                int padding = position == items.size() - 1 ? LayoutUtilities.dp2px(VirtualGymNotesFragment.this, 15) : 0;
                holder.vi.setPadding(0, 0, 0, padding);
            }
            else {
                int paddingTop = position == 0 ? LayoutUtilities.dp2px(VirtualGymNotesFragment.this, 15) : 0;
                int paddingBot = position == items.size() - 1 ? LayoutUtilities.dp2px(VirtualGymNotesFragment.this, 15) : 0;
                holder.vi.setPadding(0, paddingTop, 0, paddingBot);
            }

            // textViewExercise is hidden by default and shown only as a group header in the
            // generic-notes branch below.
            holder.textViewExercise.setVisibility(View.GONE);
            holder.textViewExercise.setText(name);

            // Delete mode collapses an expanded row; leaving delete mode does not reopen it.
            if(delete) {
                holder.expandedContent.setVisibility(View.GONE);
            }

            holder.vi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Row taps expand or collapse only outside delete mode. When the expanded row
                    // is the last visible or last completely visible one, the list scrolls to it
                    // and then down by the expanded part's height. That height is measured with
                    // unconstrained specs, because 0 is UNSPECIFIED with size 0, so the new
                    // content comes into view.
                    if(!delete) {
                        holder.expandedContent.setVisibility(holder.expandedContent.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

                        if(holder.expandedContent.getVisibility() == View.VISIBLE) {

                            final int lastVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                            final int lastItem = linearLayoutManager.findLastVisibleItemPosition();

                            if (lastVisible == position || lastItem == position) {
                                listViewNotes.scrollToPosition(position);

                                holder.expandedContent.measure(0, 0);

                                listViewNotes.scrollBy(0, holder.expandedContent.getMeasuredHeight());


                            }

                        }
                    }
                }
            });

            holder.linearLayoutDeleteSingle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showAlertConfirmationSingleDelete(item);
                }
            });

            holder.linearLayoutEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // beingEdited is a single shared field, so only the most recently launched
                    // edit is applied on return.
                    beingEdited = item;
                    Intent intent = new Intent(VirtualGymNotesFragment.this, VirtualGymAddNoteFragment.class);
                    intent.putExtra("numSocio", numSocio);
                    intent.putExtra("idMaq", idMaq);
                    intent.putExtra("type", type);
                    intent.putExtra("name", name);
                    intent.putExtra("fk_idAlimentos", fk_idAlimentos);
                    intent.putExtra("fk_idReceitasPlanos", fk_idReceitasPlanos);
                    intent.putExtra("idRelacaoMaquinaClienteNotas", item.id);
                    intent.putExtra("note", item.note);
                    startActivityForResult(intent, ConstantsNew.REQUEST_EDIT_NOTE);
                }
            });

            // The text is capped at 68dp; the see-more link opens the whole note in a dialog.
            holder.textView.setMaxHeight(LayoutUtilities.dp2px(VirtualGymNotesFragment.this, 68));
            holder.textView.setText(item.note);

            // A cached answer decides the see-more link at once; any failure reading it hides the
            // link.
            if(mostrarVermais.containsKey(item.id)) {
                try {
                    if (mostrarVermais.get(item.id)) {
                        holder.textViewSeeMore.setVisibility(View.VISIBLE);
                        holder.viewSeeMoreGradient.setVisibility(View.VISIBLE);
                        holder.textViewSeeMore.setText(Html.fromHtml(getSafeString(R.string.see_more_label)));
                    } else {
                        holder.textViewSeeMore.setVisibility(View.INVISIBLE);
                        holder.viewSeeMoreGradient.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    holder.textViewSeeMore.setVisibility(View.INVISIBLE);
                    holder.viewSeeMoreGradient.setVisibility(View.INVISIBLE);
                }
            }
            else {
                // For a note not yet cached, the link is shown with empty text until the text has
                // been laid out.
                holder.textViewSeeMore.setText("");
                holder.textViewSeeMore.setVisibility(View.VISIBLE);
                holder.viewSeeMoreGradient.setVisibility(View.VISIBLE);

                // getLineCount is only meaningful after layout, so the check is posted. Four or
                // more lines shows the link and caches true; fewer lines hides it and caches
                // false.
                holder.textView.post(new Runnable() {
                    @Override
                    public void run() {

                        if(holder.textView.getLineCount() >= 4) {
                            holder.textViewSeeMore.setVisibility(View.VISIBLE);
                            holder.viewSeeMoreGradient.setVisibility(View.VISIBLE);
                            holder.textViewSeeMore.setText(Html.fromHtml(getSafeString(R.string.see_more_label)));
                            mostrarVermais.put(item.id, true);
                        }
                        else {
                            holder.textViewSeeMore.setVisibility(View.INVISIBLE);
                            holder.viewSeeMoreGradient.setVisibility(View.INVISIBLE);
                            mostrarVermais.put(item.id, false);
                        }

                        holder.textView.setMaxHeight(LayoutUtilities.dp2px(VirtualGymNotesFragment.this, 68));
                    }
                });
            }

            holder.textViewSeeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dateShow;
                    try {
                        // The dialog title is the note's day in the long month format, or the raw
                        // date string if it does not parse.
                        dateShow = simpleDateFormatShowDate2.format(simpleDateFormatDataBaseDate.parse(item.date));
                    }
                    catch (ParseException e) {
                        dateShow = item.date;
                    }

                    showAlertDialogMessage(dateShow, item.note);
                }
            });

            // A note is editable only when some context id is non-zero, the generic-notes case is
            // off, and its fk_numFuncionario is not 0. This value decides the checkbox, pin, edit,
            // delete and lock controls below, and is stored as the tag that toogleDeleteButton
            // reads.
            boolean isEditable = (idMaq != 0 || fk_idAlimentos !=0 || fk_idReceitasPlanos !=0) && genericObservations.equals("")  && !item.fk_numFuncionario.equals(0);

            holder.relativeLayoutMain.setTag(isEditable);
            holder.checkBoxDelete.setTag(isEditable);

            if(delete && isEditable) {
                holder.checkBoxDelete.setVisibility(View.VISIBLE);
                holder.relativeLayoutMain.setTranslationX(LayoutUtilities.dp2px(VirtualGymNotesFragment.this, 40));

                // Each bind sets the list's padding, so the most recently bound row decides it;
                // the rule matches toogleDeleteButton.
                listViewNotes.setPadding(LayoutUtilities.dp2px(VirtualGymNotesFragment.this, 10),0,0,0);
            }
            else {
                holder.checkBoxDelete.setVisibility(View.GONE);
                holder.relativeLayoutMain.setTranslationX(0);

                listViewNotes.setPadding(LayoutUtilities.dp2px(VirtualGymNotesFragment.this, 10),0,LayoutUtilities.dp2px(VirtualGymNotesFragment.this, 10),0);
            }

            // A group header shows only on the first row of its group: the list's first row, or one
            // whose previous row is in the other group.
            boolean firstOfGroup = position == 0 || !items.get(position - 1).pinned.equals(item.pinned);

            // There are three label modes. With no context ids and no generic text, there is no
            // label. With generic text, the label shows the day on addDate rows and
            // textViewExercise shows the group header. Otherwise, in the exercise case, the label
            // itself shows the marcados or other_notes header on each group's first row.
            if(genericObservations.equals("") && idMaq == 0 && fk_idAlimentos == 0 && fk_idReceitasPlanos == 0) {
                holder.textViewLabel.setVisibility(View.GONE);
            }
            else if (!genericObservations.equals(""))
            {
                if(item.addDate)
                {
                    holder.textViewLabel.setVisibility(View.VISIBLE);
                    try {
                        holder.textViewLabel.setText(simpleDateFormatShowDate.format(simpleDateFormatDataBaseDate.parse(item.date)));
                    }
                    catch (ParseException e){
                        holder.textViewLabel.setText(item.date);
                    }
                }
                else
                {
                    holder.textViewLabel.setVisibility(View.GONE);
                }

                if(item.pinned)
                {
                    holder.textViewExercise.setText(R.string.marcados);
                    if(firstOfGroup){
                        holder.textViewExercise.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.textViewExercise.setVisibility(View.GONE);
                    }
                }
                else
                {
                    holder.textViewExercise.setText(R.string.other_notes);

                    if(firstOfGroup){
                        holder.textViewExercise.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.textViewExercise.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                if(item.pinned)
                {
                    if(firstOfGroup){
                        holder.textViewLabel.setVisibility(View.VISIBLE);
                        holder.textViewLabel.setText(R.string.marcados);
                    }
                    else {
                        holder.textViewLabel.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if(firstOfGroup){
                        holder.textViewLabel.setVisibility(View.VISIBLE);
                        holder.textViewLabel.setText(R.string.other_notes);
                    }
                    else {
                        holder.textViewLabel.setVisibility(View.GONE);
                    }
                }
            }

            try {
                // extraData takes precedence over date when non-empty. Either one is shown as dd
                // MMM yyyy, or raw if it does not parse.
                holder.textViewDate.setText(simpleDateFormatShowDate.format(simpleDateFormatDataBaseDate.parse(item.extraData.equals("")?item.date: item.extraData)));
            }
            catch (ParseException e){
                holder.textViewDate.setText(item.extraData.equals("")?item.date: item.extraData);
            }

            // Locked notes show the lock icon. Editable ones show the pinned or unpinned icon, and
            // tapping it toggles the pin.
            if(!isEditable) {
                holder.imageView.setImageResource(R.drawable.lock_180);
            }
            else {
                if(item.pinned)
                    holder.imageView.setImageResource(R.drawable.afixado);
                else
                    holder.imageView.setImageResource(R.drawable.afixar);
            }

            final boolean canUpdate = isEditable;

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!canUpdate) {
                        // Tapping a locked note's icon shows why it cannot be pinned; pinning
                        // reaches the server only in the exercise mode.
                        showAlertDialogMessage("", getString(R.string.afixar_not_possible));
                    }
                    else {
                        if (idMaq != 0 && type != 0) { // exercicio
                            updateExercisePinned(item);
                        }
                    }
                }
            });

            // The old listener is removed first, so setChecked on a recycled holder does not fire
            // the listener bound to its previous item and overwrite that item's flag.
            holder.checkBoxDelete.setOnCheckedChangeListener(null);
            if(isEditable) {
                holder.checkBoxDelete.setChecked(item.delete);
                holder.checkBoxDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        item.delete = isChecked;

                        changeDeleteButtonColor();
                    }
                });
                holder.checkBoxDelete.setEnabled(true);
            }
            else {
                // Locked rows get no listener and a disabled box, so their delete flag cannot
                // change from here.
                holder.checkBoxDelete.setEnabled(false);
            }


            // Editable rows get the delete and edit actions; locked rows get the lock indicator
            // instead.
            holder.linearLayoutDeleteSingle.setVisibility(isEditable ? View.VISIBLE:View.GONE);
            holder.linearLayoutEdit.setVisibility(isEditable ? View.VISIBLE:View.GONE);
            holder.linearLayoutLocked.setVisibility(isEditable ? View.GONE:View.VISIBLE);
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }
    }
    
    /**
     * One note as shown in the list. delete marks it for the next delete, and addDate marks the
     * first note of its day within its pinned or unpinned group. The fields are boxed, so
     * comparisons use equals. As an inner class, compareTo uses the activity's date format.
     */
    class Item implements Comparable<Item>{

        Integer id, numSocio, fk_numFuncionario;
        String note;
        String date, extraData;
        Boolean pinned, delete, addDate;

        /**
         * extraData, when non-empty, replaces date in the row's date text. numSocio and
         * fk_numFuncionario stay 0, which makes the note locked.
         */
        public Item(int id, String note, String date, Boolean pinned, String extraData) {
            this.addDate = false;
            this.delete = false;
            this.numSocio = 0;
            this.fk_numFuncionario = 0;
            this.extraData = "";

            this.id = id;
            this.note = note;
            this.date = date;
            this.pinned = pinned;
            this.extraData = extraData;
        }

        /**
         * Used for server notes and for the local placeholder; an fk_numFuncionario of 0 makes the
         * note non-editable.
         */
        public Item(int id, String note, String date, Boolean pinned, Integer numSocio, Integer fk_numFuncionario) {
            this.addDate = false;
            this.delete = false;
            this.numSocio = numSocio;
            this.fk_numFuncionario = fk_numFuncionario;
            this.extraData = "";

            this.id = id;
            this.note = note;
            this.date = date;
            this.pinned = pinned;
            this.numSocio = numSocio;
            this.fk_numFuncionario = fk_numFuncionario;
        }

        @Override
        public int compareTo(Item other) {

            try {
                // Newer dates sort first, so Collections.sort in setAdapter puts the most recent
                // notes on top. Only the day is compared, because date holds just the yyyy-MM-dd
                // part, and notes of the same day compare equal. A date that does not parse compares
                // as 0.
                return simpleDateFormatDataBaseDate.parse(other.date).compareTo(simpleDateFormatDataBaseDate.parse(this.date));
            }
            catch (ParseException e) {
                e.printStackTrace();
            }

            return 0;
        }
    }

}
