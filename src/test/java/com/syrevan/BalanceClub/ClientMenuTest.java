/*
 * Exercises the menu, contact sheet and manager dialogs that the client list opens for a client,
 * checking clipboard text, started intents, rows stored on the backend and whether dialogs are
 * still showing. The sheet and the custom dialogs are reached through static fields of
 * LayoutUtilities and NotificationsUtilites, which are cleared before each test so no dialog from
 * an earlier test is read. Small helpers read the clipboard, pop the next started activity, read
 * an alert's message, confirm an alert and pick an employee in the area picker. The last test
 * builds ManagerUtilities directly with a no-op observer, so the same menu runs without going
 * through the list rows.
 */
package com.syrevan.BalanceClub;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.ManagerUtilities;
import com.syrevan.BalanceClub.library.NotificationsUtilites;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClientMenuTest extends ClientTestCase {

    /**
     * Static fields outlive a single test in the same JVM; a dialog left by an earlier test would
     * otherwise be read as if a click had just opened it.
     */
    @Before
    public void forgetDialogs() {
        LayoutUtilities.customDialog = null;
        NotificationsUtilites.dialog = null;
    }

    /**
     * Reads the first item of the primary clip; if nothing was ever copied, getPrimaryClip()
     * returns null and this throws.
     */
    private String clip() {
        return ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Each call consumes one started activity from the shadow's queue and returns null when the
     * queue is empty, which lets a test assert that something started only once.
     */
    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    private String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Casts to the framework AlertDialog, so it fails with a ClassCastException when the newest
     * dialog is a support AlertDialog.
     */
    private void yes(Dialog dialog) throws Exception {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** In the area and employee picker, picks the employee at that position and confirms. */
    private void pickEmployee(int position) throws Exception {
        android.support.v7.app.AlertDialog picker = (android.support.v7.app.AlertDialog) latest();
        ((Spinner) picker.findViewById(R.id.spinner)).setSelection(position);
        // settle() runs between the selection and the click so the selection is handled before the
        // positive button acts on it.
        settle();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void theContactSheetCopiesCallsTextsMailsAndWritesInTheApp() throws Exception {
        openList();
        menuOf("42").findViewById(R.id.imageViewSendNotification).performClick();
        Dialog sheet = NotificationsUtilites.dialog;
        assertEquals("marta.silva@mail.example", text(sheet.getWindow().getDecorView(), R.id.textViewEmail));

        sheet.findViewById(R.id.textViewCopyEmail).performClick();
        // Each copy button opens a custom dialog whose row puts the matching address or number on
        // the clipboard.
        tap(LayoutUtilities.customDialog, "Copy e-mail");
        assertEquals("marta.silva@mail.example", clip());
        sheet.findViewById(R.id.textViewCopyPhone).performClick();
        tap(LayoutUtilities.customDialog, "Copy phone");
        assertEquals("912345042", clip());

        // Calling needs the permission; without it the sheet says so.
        sheet.findViewById(R.id.buttonCall).performClick();
        // Without CALL_PHONE the call button shows the phone_permission text instead of starting a
        // call.
        assertTrue(find(LayoutUtilities.customDialog.getWindow().getDecorView(), main.getString(R.string.phone_permission)) != null);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        sheet.findViewById(R.id.buttonCall).performClick();
        assertEquals(Intent.ACTION_CALL, started().getAction());
        sheet.findViewById(R.id.buttonSendSms).performClick();
        assertEquals("sms:912345042", started().getDataString());
        sheet.findViewById(R.id.buttonSendEmail).performClick();
        // The e-mail intent arrives wrapped in another intent's EXTRA_INTENT, as a chooser does,
        // and the inner mailto data carries the address.
        assertEquals("marta.silva@mail.example", ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());

        sheet.findViewById(R.id.buttonSendNotification).performClick();
        ShadowActivity.IntentForResult compose = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VirtualGymNotificationSendNew.class.getName(), compose.intent.getComponent().getClassName());
        // Before opening the compose screen, the client number is saved in prefs as the JSON array
        // "[42]".
        assertEquals("[42]", prefs().getString("arrayOfClientOrEmployee", ""));
        // Delivering a result for request code 9001 closes the contact sheet.
        shadowOf(main).receiveResult(compose.intent, 9001, new Intent());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void theMenuIconsOpenTheClientsRecordHistoryAndRegistrationCode() throws Exception {
        openList();
        Dialog menu = menuOf("42");
        menu.findViewById(R.id.imageViewObservacoes).performClick();
        Intent observations = started();
        assertEquals(VirtualGymClienteInfo.class.getName(), observations.getComponent().getClassName());
        assertEquals("42", observations.getStringExtra("numSocio"));
        // The record opens on tab 1 here; "Profiles" uses tab 2 and "General info" tab 0 below.
        assertEquals(1, observations.getIntExtra("tab", -1));
        menu.findViewById(R.id.imageViewClientHistory).performClick();
        // The history URL carries the client number as fk_numSocio=42 followed by another
        // parameter.
        assertTrue(started().getStringExtra("directUrl").contains("fk_numSocio=42&"));

        // At 360 dp the last three icons move to "other operations".
        menu.findViewById(R.id.imageViewMultipleOptions).performClick();
        tap(LayoutUtilities.customDialog, "Profiles");
        assertEquals(2, started().getIntExtra("tab", -1));
        menu.findViewById(R.id.imageViewMultipleOptions).performClick();
        tap(LayoutUtilities.customDialog, "General info");
        assertEquals(0, started().getIntExtra("tab", -1));
        menu.findViewById(R.id.imageViewMultipleOptions).performClick();
        tap(LayoutUtilities.customDialog, "Registration code");
        tap(LayoutUtilities.customDialog, "Copy code");
        // "Copy code" puts the client's registration code MS42 on the clipboard.
        assertEquals("MS42", clip());

        // A protected client gets no menu.
        screen().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_search));
        ((TextView) main.findViewById(R.id.inputSearch)).setText("117");
        // filter() is called directly to run the search without a key event.
        screen().filter();
        loaded();
        // For client 117 the dialog shown carries only the protected-client title.
        assertEquals("Protected client nº 117", shadowOf(menuOf("117")).getTitle().toString());
    }

    @Test
    public void aManagerIsChangedFromTheManagersOfTheClient() throws Exception {
        openList();
        menuOf("42").findViewById(R.id.imageViewChangeManager).performClick();
        Dialog managers = latest();
        assertTrue(find(managers.getWindow().getDecorView(), "Ana trainer") != null);

        tap(managers, "Personal trainer");
        // Position 2 in the employee spinner is Rui Desk; the confirmation names the area, the
        // client and the new employee.
        pickEmployee(2);
        Dialog confirm = latest();
        assertEquals("Change the Personal trainer manager of Marta Silva to Rui Desk?", message(confirm));
        yes(confirm);
        loaded();

        // The stored managers array now holds a single entry, area 3 with employee 8.
        assertEquals("[{\"fk_idAreaResponsavel\":3,\"fk_numFuncionario\":8}]", stored("clients", "numSocio", 42).getJSONArray("managers").toString());
        assertEquals("Rui Desk", text(list().getAdapter().getView(0, null, list()), R.id.itemTextViewGestores));
        // The managers dialog, still open, shows the new name after the change.
        assertTrue(find(managers.getWindow().getDecorView(), "Rui desk") != null);
    }

    /** The managers the client's row opens itself, outside the menu. */
    @Test
    public void theManagersOpenedFromAClientsRowCloseWithTheirButton() throws Exception {
        openList();
        list().getAdapter().getView(0, null, list()).findViewById(R.id.imageViewChangeManager).performClick();
        // settle() runs before latest() so the dialog opened by the row's button is the one read.
        settle();
        Dialog managers = latest();
        assertTrue(find(managers.getWindow().getDecorView(), "Ana trainer") != null);

        // Closing dismisses it: a dialog only hidden keeps its window, which leaks with the screen.
        managers.findViewById(R.id.textViewClose).performClick();
        assertFalse(managers.isShowing());
        // A detached decor view shows the dialog was dismissed rather than hidden.
        assertFalse(managers.getWindow().getDecorView().isAttachedToWindow());
    }

    @Test
    public void theMenuRowsStartThePlanTheTaskEditorAndTheClientsRecords() throws Exception {
        openList();
        menuOf("42");
        tap(latest(), "Start training plan");
        // For client 42, "Start training plan" shows the ManagerUtilities_6 toast.
        assertEquals(main.getString(R.string.ManagerUtilities_6), ShadowToast.getTextOfLatestToast());

        tap(menuOf("42"), "Add task");
        Intent task = started();
        assertEquals(VirtualGymTaskEditorActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(42, task.getIntExtra("numSocio", 0));
        assertEquals("Marta Silva", task.getStringExtra("nome"));
        // A null here proves a single tap started the editor once and not twice.
        assertNull("the editor opens once", started());
        assertEquals(3, VirtualGymTaskEditorActivity.todosTiposTarefas.size());

        // Client 1021 is on the second page, so the list is scrolled to load it first.
        list().setSelection(24);
        loaded();
        Dialog menu = menuOf("1021");
        tap(menu, "Start training plan");
        Intent plan = started();
        assertEquals("1021", plan.getStringExtra("numSocio"));
        assertEquals("31", plan.getStringExtra("id_planoTreino"));
        VirtualGymListExercisesActivity exercises = open(VirtualGymListExercisesActivity.class, plan);
        // Opening the exercise list with the plan intent and waiting for its adapter checks that
        // these extras are enough for it to load.
        waitUntil(() -> ((android.widget.ListView) exercises.findViewById(R.id.listExercisesListView)).getAdapter() != null);

        tap(menu, "Training plan history");
        Intent history = started();
        assertEquals(VirtualGymTrainingPlanHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("4", history.getStringExtra("numEsquema"));
        tap(menu, "Physical evaluation");
        assertEquals("F", started().getStringExtra("sex"));
        tap(menu, "PAR-Q");
        Intent inquiries = started();
        // The questionnaire type travels as a serializable Integer, 1 for PAR-Q.
        assertEquals(Integer.valueOf(1), inquiries.getSerializableExtra("idTipoQuestionario"));
        assertEquals("Physical activity readiness", inquiries.getStringExtra("title"));
    }

    /** The same menu as the calendar and the group classes open it for a client. */
    @Test
    public void theSharedClientMenuOpensTheEditorOnceAndListsEachEmployeeOnce() throws Exception {
        openList();
        // Clearing the static task-type caches makes the editor path run with nothing left over
        // from an earlier test.
        VirtualGymTaskEditorActivity.todosTiposTarefas = null;
        VirtualGymTaskEditorActivity.todosTiposTarefasDescs = null;
        HashMap<String, String> managers = new HashMap<>();
        HashMap<String, Integer> numbers = new HashMap<>();
        managers.put("Personal trainer", "Ana Trainer");
        numbers.put("Personal trainer", 7);
        // The observer callbacks do nothing because the test checks only intents, dialogs and
        // stored data.
        ManagerUtilities utilities = new ManagerUtilities(main, main.getLayoutInflater(), new ManagerUtilities.Observer() {
            public void onSelectedAreaAndProf(ManagerUtilities.SpinnerItem si, ManagerUtilities.Funcionario p) {
            }

            public void onSelectedArea(ManagerUtilities.SpinnerItem si) {
            }

            public void onSelectedProf(ManagerUtilities.Funcionario p) {
            }

            public void genericOperation(ManagerUtilities.SpinnerItem si, int operation) {
            }
        });
        // The menu gets the same client 42 data the list would pass, with the managers and their
        // employee numbers keyed by area name.
        utilities.showClientMenu(42, "Marta Silva", "Member", 1, "Active", null, "MS42", "marta.silva@mail.example", "912345042", "1", managers, numbers);
        Dialog menu = latest();

        tap(menu, "Add task");
        Intent task = started();
        assertEquals("Marta Silva", task.getStringExtra("nome"));
        assertNull("the editor opens once", started());

        menu.findViewById(R.id.imageViewChangeManager).performClick();
        Dialog managersDialog = latest();
        tap(managersDialog, "Personal trainer");
        latest().dismiss();
        tap(managersDialog, "Personal trainer");
        // Opening the picker a second time still shows 3 entries, so reopening does not add the
        // employees again.
        assertEquals(3, ((Spinner) latest().findViewById(R.id.spinner)).getCount());
        pickEmployee(2);
        yes(latest());
        JSONArray stored = stored("clients", "numSocio", 42).getJSONArray("managers");
        // Employee 8, Rui Desk, replaces the Personal trainer manager 7 that was passed in.
        assertEquals(8, stored.getJSONObject(0).getInt("fk_numFuncionario"));
        assertTrue(find(managersDialog.getWindow().getDecorView(), "Rui desk") != null);
    }
}
