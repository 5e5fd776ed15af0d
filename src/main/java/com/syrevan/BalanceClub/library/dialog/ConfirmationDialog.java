/*
 * Asks for one confirmation with editable notes and a "don't ask again" box, and reports the
 * answer through a single callback. The constructor turns missing notes into an empty string.
 * showDialog either answers at once from a stored preference or builds an AlertDialog whose two
 * buttons both call the listener with the notes as edited. Only the positive button writes the
 * box's state back, so ticking it and then cancelling stores nothing.
 */
package com.syrevan.BalanceClub.library.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syrevan.BalanceClub.R;

/**
 * Asks to turn a pre-reservation or a wait-list entry into a reservation: the caller's title and
 * message, a notes field filled with the entry's notes and a check box with the caller's label.
 * A ticked box, kept in the preferences, confirms at once from then on without asking.
 */
public class ConfirmationDialog {

    /**
     * Receives the member number as given, the notes, and whether the person accepted.
     */
    public interface ConfirmationDialogInterface {
        void confirm(String numSocio, String obs, Boolean confirm);
    }

    /**
     * Key of the boolean preference that skips the dialog; absent means false, so the dialog shows
     * until OK is pressed once with the box ticked.
     */
    static final String CONFIRM_WITHOUT_ASKING = "confirmReservationWithoutAsking";

    private final String numSocio, obs, title, message, checkLabel;
    private final Activity activity;
    private final LayoutInflater inflater;
    private final ConfirmationDialogInterface listener;
    private final SharedPreferences prefs;

    public ConfirmationDialog(String numSocio, String obs, Activity activity, LayoutInflater inflater, String title, String message,
                              String checkLabel, ConfirmationDialogInterface listener, SharedPreferences prefs) {
        this.numSocio = numSocio;
        // Notes that are null or the literal text "null" become empty, so the notes field never
        // shows the word null and the skip path never passes null to the listener.
        this.obs = obs == null || obs.equals("null") ? "" : obs;
        this.activity = activity;
        this.inflater = inflater;
        this.title = title;
        this.message = message;
        this.checkLabel = checkLabel;
        this.listener = listener;
        this.prefs = prefs;
    }

    /**
     * OK answers confirm(numSocio, notes, true), Cancel confirm(numSocio, notes, false).
     */
    public void showDialog() {
        // With the flag set nothing is inflated or shown; the listener is called synchronously
        // inside showDialog, with the notes as normalised in the constructor.
        if (prefs.getBoolean(CONFIRM_WITHOUT_ASKING, false)) {
            listener.confirm(numSocio, obs, true);
            return;
        }
        // No parent is given because the AlertDialog takes the inflated view as its content.
        View view = inflater.inflate(R.layout.dialog_confirmation, null);
        final EditText editTextObs = (EditText) view.findViewById(R.id.editTextObs);
        editTextObs.setText(obs);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxConfirmation);
        checkBox.setText(checkLabel);
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setView(view)
                .setPositiveButton(R.string.confirmar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes the box's state either way, so OK with the box unticked stores
                        // false; apply saves in the background, so the listener may run before the
                        // write reaches disk.
                        prefs.edit().putBoolean(CONFIRM_WITHOUT_ASKING, checkBox.isChecked()).apply();
                        listener.confirm(numSocio, editTextObs.getText().toString(), true);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the preference untouched but still passes back any notes
                        // typed.
                        listener.confirm(numSocio, editTextObs.getText().toString(), false);
                    }
                }).show();
    }
}
