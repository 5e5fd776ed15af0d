/*
 * Lets the user type a note for an exercise and send it to the server. When the server reports
 * success, it returns the typed text to the caller. onCreate reads the ids and any existing note
 * from the intent extras, then setLayout fills the editor and attaches a text watcher that calls
 * changeListeners on every edit, so the Clean and Apply labels work only while the editor holds
 * text. Apply calls addExerciseNote, which posts a JSON body and handles the reply in the
 * callback, dismissing the progress dialog before either finishing with a result or showing an
 * alert. Back and Up ask for confirmation only when the text is non-empty and differs from the
 * note it started with.
 */
package com.syrevan.BalanceClub;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for writing an exercise note and posting it. On success it finishes with the note in the
 * result extra "nota".
 */
public class VirtualGymAddNoteFragment extends CustomAppCompatActivity {

    RecyclerView listViewNotes;
    SharedPreferences prefs;
    SimpleDateFormat simpleDateFormatDataBase;
    EditText editText;
    TextView textViewExercise;
    TextView textViewClean;
    TextView textViewApply;
    private ProgressDialog progressDialog;

    int numSocio = 0;
    /**
     * Together with type, this must be non-zero for the Apply label to send anything.
     */
    int idMaq = 0;
    int type = 0;

    int fk_idAlimentos=0, fk_idReceitasPlanos=0;

    /**
     * Non-zero when an existing note is being edited; addExerciseNote then adds the update
     * operation and this id to the request body.
     */
    int idRelacaoMaquinaClienteNotas = 0;
    /**
     * note is used only to prefill the editor, while originalNote keeps the starting text so the
     * exit checks can tell whether anything changed.
     */
    String name = "", note = "", originalNote = "";
    /**
     * Set whenever changeListeners sees non-empty text, including a prefilled note, so on its own
     * it does not mean the user typed anything.
     */
    Boolean doneChanges = false;

    public void importarAssets() {
        // The same preferences file is read again in addExerciseNote for the access token and the
        // staff number.
        prefs = this.getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        simpleDateFormatDataBase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        listViewNotes = (RecyclerView) findViewById(R.id.listViewNotes);
        textViewExercise = (TextView) findViewById(R.id.textViewExercise);
        textViewClean = (TextView) findViewById(R.id.textViewClean);
        textViewApply = (TextView) findViewById(R.id.textViewApply);
        editText = (EditText) findViewById(R.id.editText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_exercise_notes_layout);

        LayoutUtilities.correctRotation(this);

        importarAssets();

        // Each missing key falls back to 0 or to an empty string.
        Bundle extras = getIntent().getExtras();
        numSocio = extras.getInt("numSocio", 0);
        idMaq = extras.getInt("idMaq", 0);//exercise
        type = extras.getInt("type", 0);
        name = extras.getString("name", "");
        note = extras.getString("note", "");
        // Read from the same key as note, so both start equal and the exit checks compare the
        // editor against this copy.
        originalNote = extras.getString("note", "");
        fk_idAlimentos = extras.getInt("fk_idAlimentos", 0);
        fk_idReceitasPlanos = extras.getInt("fk_idReceitasPlanos", 0);
        idRelacaoMaquinaClienteNotas = extras.getInt("idRelacaoMaquinaClienteNotas", 0);


        setLayout();

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_note_title_label);
    }

    private void setLayout() {

        // This is the same condition that gates sending in the Apply handler.
        if (idMaq != 0 && type != 0) {
            editText.setHint(R.string.escreva_aqui_a_nova_nota_ao_exerc_cio);
        }

        // The text is set before the watcher is attached, so prefilling does not fire
        // afterTextChanged; the explicit changeListeners call below sets the label state for it
        // instead.
        if (!note.equals("")) editText.setText(note);

        textViewExercise.setText(name);

        changeListeners();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including the setText("") from Clean, so the labels
                // switch to disabled as soon as the editor empties.
                changeListeners();
            }
        });
    }

    private void changeListeners() {
        // Empty text greys both labels and removes their listeners, so taps on them do nothing.
        if (editText.getText().length() == 0) {
            textViewClean.setTextColor(Color.parseColor("#D2D2D2"));
            textViewApply.setTextColor(Color.parseColor("#D2D2D2"));
            textViewClean.setOnClickListener(null);
            textViewApply.setOnClickListener(null);
        } else {
            doneChanges = true;
            textViewClean.setTextColor(Color.parseColor("#FFFFFF"));
            textViewApply.setTextColor(Color.parseColor("#FFFFFF"));
            // Both listeners are recreated on each call; clearing the text triggers the watcher,
            // which returns the labels to the disabled state.
            textViewClean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText("");
                }
            });
            textViewApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When either id is zero, the tap does nothing and no progress dialog is
                    // shown.
                    if (idMaq != 0 && type != 0) {
                        addExerciseNote();
                    }
                }
            });
        }
    }

    private void addExerciseNote() {

        // If showing the dialog throws, progressDialog keeps its previous value (null on first
        // use) and dismissDialog then skips it.
        try {
            progressDialog = ProgressDialog.show(this, "", this.getString(R.string.VirtualGymTaskEditorActivity_9));
        } catch (Exception e) {
        }

        // The encoded form is sent; the caller gets the text as typed.
        final String nota = LayoutUtilities.encodeToNonLossyAscii(editText.getText().toString());

        JSONObject json = new JSONObject();

        try {

            json.put("numSocio", numSocio);
            json.put("id", idMaq);
            json.put("nota", nota);
            // With a zero relation id, no operation key is sent; with an existing id, the body
            // carries operation "update" and that id.
            if (idRelacaoMaquinaClienteNotas != 0) {
                json.put("operation", "update");
                json.put("idRelacaoMaquinaClienteNotas", idRelacaoMaquinaClienteNotas);
            }
            // An empty string is sent when no staff number is stored.
            json.put("fk_numFuncionario", prefs.getString("numFuncionario", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity params = new StringEntity(json.toString(), "UTF-8");

        // The token is placed in a static field of RestClient right before the post; when none is
        // saved, the literal text accessToken is used.
        RestClient.currentToken = this.getSharedPreferences("com.ovg_manager",Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(
                this,
                Constants.BASE_URL,
                "api.php?method=executeNoteOperationToExerciseByClient",
                params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = "";
                        try {
                            // If decoding fails, response stays empty, JSONObject then throws, and
                            // the catch below shows the no-communication alert.
                            response = new String(responseBody, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        try {

                            JSONObject jsonO = new JSONObject(response);

                            // The flag is read as a string and parsed, so a missing key or a
                            // non-numeric value throws and ends in the generic catch rather than
                            // the server-message branch. For example, "1" succeeds, while "0"
                            // shows the server's title and message.
                            if (Integer.parseInt(jsonO.getString("successExecuteNoteOperationToExerciseByClient")) == 1) {

                                Intent returnIntent = new Intent();
                                // Read from the editor when the reply arrives, so it reflects
                                // whatever is on screen at that moment.
                                returnIntent.putExtra("nota", editText.getText().toString());

                                // The result code is this constant's value rather than RESULT_OK,
                                // so the caller must compare against the same constant.
                                setResult(ConstantsNew.REQUEST_ADD_OR_EDIT_SUCESS.intValue(), returnIntent);
                                // dismiss before finishing, dismissDialog() skips a finishing activity
                                dismissDialog();
                                finish();

                            } else {

                                dismissDialog();
                                // A non-success reply must carry title and message; if either is
                                // missing, the exception is caught below and the generic alert is
                                // shown instead.
                                showAlertDialogMessage(jsonO.getString("title"), jsonO.getString("message"));

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialog();
                            showAlertDialogMessage(getSafeString(R.string.no_comunication), getSafeString(R.string.no_comunication_message));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        // Network and HTTP failures show the same generic alert as an unreadable
                        // reply.
                        dismissDialog();
                        showAlertDialogMessage(getSafeString(R.string.no_comunication), getSafeString(R.string.no_comunication_message));

                    }
                });
    }

    private void dismissDialog()
    {
        // A null dialog means ProgressDialog.show threw or was never reached.
        if (progressDialog != null && !isFinishing())
        {
            progressDialog.dismiss();
        }
    }

    public String getSafeString(int idString)
    {
        // Returns an empty string if the resource lookup throws, so an alert may show blank text
        // rather than throwing here.
        String retorno = "";

        try
        {
            retorno = getString(idString);
        }
        catch (Exception e)
        {
        }

        return retorno;
    }

    public void showAlertDialogMessage(String title, String message) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(title);
        builder1.setMessage(message);
        // The handler does nothing; tapping the button just closes the dialog.
        builder1.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder1.setIcon(android.R.drawable.ic_dialog_alert);

        AlertDialog alert11 = builder1.create();

        alert11.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Prompts only when the text is non-empty and differs from the starting note; for
                // example, an unchanged prefilled note or an emptied editor exits without asking.
                if (doneChanges && editText.getText().length() != 0 && !editText.getText().toString().equals(originalNote)) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(VirtualGymAddNoteFragment.this);
                    dialog.setTitle("");
                    // The dialog is not cancelable, so the user must pick Yes to leave or Cancel
                    // to stay.
                    dialog.setMessage(R.string.leave_witout_saving).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        // Reached on every path, including after finish() and while the prompt is still open.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Uses the same check as the Up button; super.onBackPressed is not called, so leaving
        // happens only through the finish() calls here.
        if (doneChanges && editText.getText().length() != 0 && !editText.getText().toString().equals(originalNote)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(VirtualGymAddNoteFragment.this);
            dialog.setTitle("");
            dialog.setMessage(R.string.leave_witout_saving).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        } else {
            finish();
        }
    }
}
