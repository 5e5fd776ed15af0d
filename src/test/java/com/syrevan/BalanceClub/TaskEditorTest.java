/*
 * Robolectric tests for the task editor and the two screens it starts for a result: the
 * secondary-members picker and the slot calendar. Each test signs in and opens the editor with the
 * extras that the client menu or the calendar would pass. It then drives the widgets, saves
 * through the menu handler and reads the stored row back from the fake backend's tasks table,
 * where the seeded task is id 1 and a new one gets id 2. Helpers type into client pickers, open
 * the slot calendar from the intent the editor queued, and hand its result back with
 * receiveResult. They also poll the calendar's week loader until a given slot appears. The
 * task-type lists are static on the editor and are cleared before each test.
 */
package com.syrevan.BalanceClub;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.JsonObject;
import com.syrevan.BalanceClub.library.CustomAutoCompleteAdapter.AutoCompleteItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskEditorTest extends AppTestCase {

    @Before
    public void forgetTaskTypes() {
        // The types are cached in static fields, so without clearing them a test would reuse the
        // previous test's lists instead of loading and counting them again.
        VirtualGymTaskEditorActivity.todosTiposTarefas = null;
        VirtualGymTaskEditorActivity.todosTiposTarefasDescs = null;
    }

    /** The editor as the client menu opens it (ManagerUtilities.addTask). */
    private VirtualGymTaskEditorActivity fromClientMenu(Integer numSocio) throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VirtualGymTaskEditorActivity.class);
        intent.putExtra("edit", false);
        // The first test expects this start and an end 30 minutes later, at 11:00.
        intent.putExtra("date", "2026-03-02 10:30");
        if (numSocio != null) intent.putExtra("numSocio", numSocio);
        // The value has the form that Class.toString() gives for the launching class.
        intent.putExtra("classFrom", "class com.syrevan.BalanceClub.library.ManagerUtilities");
        return loaded(intent);
    }

    /** The editor as the calendar's event dialog opens it for the seeded task. */
    private VirtualGymTaskEditorActivity fromCalendarEvent() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VirtualGymTaskEditorActivity.class);
        intent.putExtra("edit", true);
        intent.putExtra("idTarefa", 1);
        intent.putExtra("idTipoTarefa", 1);
        intent.putExtra("numSocio", 102);
        intent.putExtra("nome", "João Marques");
        intent.putExtra("data_tarefa", "2026-03-02");
        intent.putExtra("hora_tarefa", "09:00:00");
        intent.putExtra("dataFimTarefa", "2026-03-02 10:00:00");
        intent.putExtra("fk_idGinasio", 2);
        intent.putExtra("numFuncionarioResponsavel", 7);
        intent.putExtra("type", "T");
        // The extra is put with a null value rather than left out.
        intent.putExtra("idOpcoesTarefaRepetitiva", (String) null);
        return loaded(intent);
    }

    private VirtualGymTaskEditorActivity loaded(Intent intent) throws Exception {
        VirtualGymTaskEditorActivity editor = open(VirtualGymTaskEditorActivity.class, intent);
        // Task types and employees load asynchronously, so the editor is returned only once both
        // are in.
        waitUntil(() -> editor.tipo != null && !editor.employees.isEmpty());
        return editor;
    }

    private JsonObject task(int id) {
        // Looks the row up by its idTarefas column, given as a string.
        return backend.find("tasks", "idTarefas", String.valueOf(id));
    }

    private void save(Activity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save));
    }

    /** Types into a client picker and picks the first client it offers, which must be that one. */
    private void pick(AutoCompleteTextView picker, String typed, int numSocio) throws Exception {
        picker.setText(typed);
        // Filtering is asynchronous, so the wait also checks that the top suggestion is the
        // expected client and not a stale result for earlier text.
        waitUntil(() -> picker.getAdapter().getCount() > 0 && ((AutoCompleteItem) picker.getAdapter().getItem(0)).id == numSocio);
        picker.showDropDown();
        // Idling the main looper lets the drop-down lay out before a completion is committed.
        shadowOf(Looper.getMainLooper()).idle();
        // Committing position 0 chooses the first suggestion, as a tap on it would.
        picker.onCommitCompletion(new CompletionInfo(0, 0, null));
    }

    @Test
    public void aTaskMadeFromTheClientMenuIsStoredForThatClient() throws Exception {
        VirtualGymTaskEditorActivity editor = fromClientMenu(101);

        // All three types are loaded, but the spinner offers only the two this trainer may create.
        assertEquals(3, VirtualGymTaskEditorActivity.todosTiposTarefas.size());
        assertEquals("types the trainer may create", 2, editor.spinnerTipoTarefa.getCount());
        // The client passed as numSocio fills the picker with its number.
        assertEquals("101", editor.autoCompleteCliente.getText().toString());
        assertEquals("Responsible: Ana Trainer", editor.textViewResponsavel.getText().toString());
        editor.editTextObservacoes.setText("Bring running shoes");
        save(editor);
        waitUntil(editor::isFinishing);

        // 101 is the result code the editor returns after a successful save.
        assertEquals(101, shadowOf(editor).getResultCode());
        // The seeded task is id 1, so the new one is 2.
        JsonObject task = task(2);
        assertEquals(101, task.get("fk_numSocio").getAsInt());
        assertEquals(1, task.get("fk_idTipoTarefa").getAsInt());
        assertEquals(2, task.get("fk_idGinasio").getAsInt());
        // Employee 7, shown above as Ana Trainer, is stored as responsible.
        assertEquals(7, task.get("numFuncionarioResponsavel").getAsInt());
        // The start is 10:30 from the date extra and the end is 30 minutes later.
        assertEquals("2026-03-02 10:30:00 2026-03-02 11:00:00", task.get("data_tarefa").getAsString() + " "
                + task.get("hora_tarefa").getAsString() + " " + task.get("dataFimTarefa").getAsString());
        assertEquals("Bring running shoes", task.get("observacoes").getAsString());
    }

    @Test
    public void editingATaskFromTheCalendarMovesItAndKeepsTheRest() throws Exception {
        VirtualGymTaskEditorActivity editor = fromCalendarEvent();
        // An edited task keeps its type and client locked.
        assertFalse(editor.spinnerTipoTarefa.isEnabled());
        assertFalse(editor.autoCompleteCliente.isEnabled());

        editor.textViewHora.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 11:15 plus the 30-minute duration chosen next gives the 11:45 end asserted below.
        picker.updateTime(11, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        editor.spinnerDuracao.setSelection(editor.duracoes.indexOf(30));
        // Idling lets the spinner's selection take effect before saving.
        shadowOf(Looper.getMainLooper()).idle();
        save(editor);
        waitUntil(editor::isFinishing);

        assertEquals(101, shadowOf(editor).getResultCode());
        JsonObject task = task(1);
        assertEquals("11:15:00", task.get("hora_tarefa").getAsString());
        assertEquals("2026-03-02 11:45:00", task.get("dataFimTarefa").getAsString());
        assertEquals(102, task.get("fk_numSocio").getAsInt());
        assertEquals("First session", task.get("observacoes").getAsString());
        // Still one row: editing updates task 1 instead of inserting a new one.
        assertEquals(1, backend.table("tasks").size());
    }

    @Test
    public void aTaskWithoutClientIsRefusedUntilOneIsPicked() throws Exception {
        VirtualGymTaskEditorActivity editor = fromClientMenu(null);
        save(editor);
        // Saving without a client only shows a toast and leaves the editor open.
        assertEquals("Choose the client.", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // Part of the name typed without the accent finds João Marques, and picking him replaces
        // the text with his full name.
        pick(editor.autoCompleteCliente, "joao marq", 102);
        assertEquals("João Marques", editor.autoCompleteCliente.getText().toString());
        // Changing the text after a pick clears the chosen client, so the next save is refused
        // again.
        editor.autoCompleteCliente.setText("Jo");
        save(editor);
        assertEquals("a changed text drops the client", "Choose the client.", ShadowToast.getTextOfLatestToast());

        // A member number typed into the picker also finds that client.
        pick(editor.autoCompleteCliente, "103", 103);
        save(editor);
        waitUntil(editor::isFinishing);
        assertEquals(103, task(2).get("fk_numSocio").getAsInt());
    }

    @Test
    public void secondaryClientsArePickedOnTheMembersScreenAndSaved() throws Exception {
        VirtualGymTaskEditorActivity editor = fromClientMenu(101);
        editor.textViewOutrosClientes.performClick();
        Intent intent = nextStarted(editor, VirtualGymTaskEditorAddMoreMembersActivity.class);
        // The members screen is started for a result with request code 502.
        assertEquals(502, shadowOf(editor).getNextStartedActivityForResult().requestCode);
        VirtualGymTaskEditorAddMoreMembersActivity members = open(VirtualGymTaskEditorAddMoreMembersActivity.class, intent);

        AutoCompleteTextView picker = (AutoCompleteTextView) members.findViewById(R.id.autoCompleteCliente);
        pick(picker, "rita", 103);
        // Picking the main client 101 adds nothing, so only 103 and 201 become rows.
        pick(picker, "101", 101);
        pick(picker, "pedro", 201);
        assertEquals("the main client is not added", 2, members.linearLayoutMembros.getChildCount());
        // Row 1 is 201, the second row added, so deleting it leaves only 103.
        members.linearLayoutMembros.getChildAt(1).findViewById(R.id.imageViewDelete).performClick();
        // Pressing back returns the chosen list with RESULT_OK instead of cancelling.
        members.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(members).getResultCode());
        Intent result = shadowOf(members).getResultIntent();
        // The returned intent is delivered to the editor as if the members screen had finished.
        shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, result);
        assertEquals("Other clients: 1", editor.textViewOutrosClientes.getText().toString());
        save(editor);
        waitUntil(editor::isFinishing);
        // Only 103 remains in secondaryClients.
        assertEquals("[103]", task(2).get("secondaryClients").toString());
    }

    @Test
    public void theCalendarShowsSecondaryClientsWithoutEditing() throws Exception {
        signIn();
        ArrayList<AutoCompleteItem> others = new ArrayList<>();
        others.add(new AutoCompleteItem(103, "Rita Costa", "Rita Costa"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VirtualGymTaskEditorAddMoreMembersActivity.class);
        intent.putExtra("numSocioPrincipal", new AutoCompleteItem(102, "João Marques", "João Marques"));
        intent.putParcelableArrayListExtra("numSocioSecundarios", others);
        intent.putExtra("edit", false);
        // justView makes the screen read-only, so the picker and each row's delete icon are
        // hidden.
        intent.putExtra("justView", true);
        VirtualGymTaskEditorAddMoreMembersActivity members = open(VirtualGymTaskEditorAddMoreMembersActivity.class, intent);

        // The main client shows as "Main client: name (number)" and each secondary row as "name
        // (number)".
        assertEquals("Main client: João Marques (102)", ((TextView) members.findViewById(R.id.textViewPrincipal)).getText().toString());
        assertEquals(View.GONE, members.findViewById(R.id.autoCompleteCliente).getVisibility());
        View row = members.linearLayoutMembros.getChildAt(0);
        assertEquals("Rita Costa (103)", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.imageViewDelete).getVisibility());
    }

    /** Opens the slot calendar that the editor started with that request, once its first slots are in. */
    private VirtualGymTaskEditorCalendarActivity slots(VirtualGymTaskEditorActivity editor, int request) throws Exception {
        // Peeking leaves the for-result entry queued, and back later takes the matching started
        // intent.
        ShadowActivity.IntentForResult started = shadowOf(editor).peekNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        VirtualGymTaskEditorCalendarActivity tec = open(VirtualGymTaskEditorCalendarActivity.class, started.intent);
        // currentTask is set once the calendar has its first slots, so after this wait there is
        // something to pick.
        waitUntil(() -> tec.currentTask != null);
        return tec;
    }

    /** Hands the slot calendar's result back to the editor. */
    private void back(VirtualGymTaskEditorActivity editor, VirtualGymTaskEditorCalendarActivity tec) {
        assertTrue(tec.isFinishing());
        // The editor receives the calendar's result code and intent together with the intent it
        // started.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), shadowOf(tec).getResultCode(), shadowOf(tec).getResultIntent());
    }

    private static Calendar at(String time) throws Exception {
        Calendar calendar = Calendar.getInstance();
        // Parsed in the default time zone to the minute, so seconds are zero.
        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
        return calendar;
    }

    /** The events that the slot calendar holds for the weeks around a day, as its view asks for them. */
    private static List<WeekViewEvent> around(VirtualGymTaskEditorCalendarActivity tec, String day) throws Exception {
        List<WeekViewEvent> events = new ArrayList<>();
        // days takes -7, 0 and 7, which loads the week before the given day, its own week and the
        // week after.
        for (int days = -7; days <= 7; days += 7) {
            Calendar date = at(day + " 12:00");
            date.add(Calendar.DAY_OF_YEAR, days);
            // Each date is turned into the loader's period index, and that period's events are
            // requested.
            events.addAll(tec.mWeekViewLoader.onLoad((int) tec.mWeekViewLoader.toWeekViewPeriodIndex(date), false));
        }
        return events;
    }

    /** The slot of a kind ("0" availability, "1" room) and id shown on a day, once it is there. */
    private WeekViewEvent slot(VirtualGymTaskEditorCalendarActivity tec, String day, String kind, String id) throws Exception {
        // A one-element array lets the polling lambda record the match, since a lambda cannot
        // assign a local.
        WeekViewEvent[] found = new WeekViewEvent[1];
        waitUntil(() -> {
            // The events are rebuilt on every poll because the calendar fills its slots
            // asynchronously. A match needs the kind, the id and a start on that very day, and the
            // last match wins.
            for (WeekViewEvent e : around(tec, day))
                if (kind.equals(e.getTaskDetails().get("type")) && id.equals(e.getTaskDetails().get("id"))
                        && day.equals(new SimpleDateFormat("yyyy-MM-dd").format(e.getStartTime().getTime()))) found[0] = e;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void anAvailabilityChosenOnTheSlotCalendarGivesTheTaskItsResponsibleAndTime() throws Exception {
        VirtualGymTaskEditorActivity editor = fromClientMenu(101);
        editor.textViewResponsavel.performClick();
        VirtualGymTaskEditorCalendarActivity tec = slots(editor, 503);
        // Waits until availability 8 is loaded for 2026-03-04 before clicking into that day.
        slot(tec, "2026-03-04", "0", "8");

        // A click on empty space at 17:10 chooses the time; the editor later shows it as 17:00.
        tec.onEmptyViewClicked(at("2026-03-04 17:10"));
        save(tec);
        // Saving on the calendar opens a dialog whose spinner lists the employees for that time.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner spinner = (Spinner) choice.findViewById(R.id.spinner);
        assertEquals("both employees free at 17:00", 3, spinner.getCount());
        // Rui Desk is selected by label, not by a fixed position.
        for (int i = 0; i < spinner.getCount(); i++) if ("Rui Desk".equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        back(editor, tec);

        assertEquals("Responsible: Rui Desk", editor.textViewResponsavel.getText().toString());
        assertEquals("Time: 17:00", editor.textViewHora.getText().toString());
        save(editor);
        waitUntil(editor::isFinishing);
        JsonObject task = task(2);
        // Rui Desk is employee 8, the owner of the availability waited on above.
        assertEquals(8, task.get("numFuncionarioResponsavel").getAsInt());
        assertEquals("2026-03-04 17:00:00", task.get("data_tarefa").getAsString() + " " + task.get("hora_tarefa").getAsString());
    }

    @Test
    public void filteringTheSlotCalendarByOneEmployeeShowsTheirAvailabilitiesOnly() throws Exception {
        VirtualGymTaskEditorActivity editor = fromClientMenu(101);
        editor.textViewResponsavel.performClick();
        VirtualGymTaskEditorCalendarActivity tec = slots(editor, 503);
        slot(tec, "2026-03-04", "0", "8");

        tec.findViewById(R.id.linearLayoutFiltrar).performClick();
        // settle lets the filter dialog appear before it is read.
        settle();
        AlertDialog filters = (AlertDialog) ShadowDialog.getLatestDialog();
        // Switches to the per-employee filter, then clicks option row 1 by building its view from
        // the adapter.
        filters.findViewById(R.id.relativeLayoutNFiltrado).performClick();
        ListView options = (ListView) filters.findViewById(R.id.listViewFilters);
        options.getAdapter().getView(1, null, options).performClick();
        filters.findViewById(R.id.imageViewConfirm).performClick();
        // Idling 300 ms lets the work queued by confirming run before the slots are read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // Availability 8 must still be shown after filtering.
        slot(tec, "2026-03-04", "0", "8");
        for (WeekViewEvent e : around(tec, "2026-03-04"))
            assertTrue(e.getName(), e == tec.currentTask || "8".equals(e.getTaskDetails().get("id")));
    }

    @Test
    public void aRoomAndThenAnAvailabilityChosenOnTheSlotCalendarAreSavedWithTheTask() throws Exception {
        VirtualGymTaskEditorActivity editor = fromClientMenu(101);
        // The type at spinner position 1 makes the room field visible.
        editor.spinnerTipoTarefa.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, editor.textViewGabinete.getVisibility());

        editor.textViewGabinete.performClick();
        VirtualGymTaskEditorCalendarActivity rooms = slots(editor, 504);
        // Room slots have kind "1", and room 2 is chosen by clicking its event.
        rooms.onEventClick(slot(rooms, "2026-03-02", "1", "2"), null);
        save(rooms);
        back(editor, rooms);
        assertEquals("Room: Assessment room", editor.textViewGabinete.getText().toString());

        editor.textViewResponsavel.performClick();
        // With a room already chosen, picking the responsible starts the calendar with request
        // 505.
        VirtualGymTaskEditorCalendarActivity both = slots(editor, 505);
        both.onEventClick(slot(both, "2026-03-02", "0", "8"), null);
        // The room chosen earlier is shown on this calendar and kept.
        assertEquals("the room passed in stays", "Assessment room", ((TextView) both.findViewById(R.id.textViewGabineteSeleccionado)).getText().toString());
        save(both);
        back(editor, both);

        assertEquals("Responsible: Rui Desk", editor.textViewResponsavel.getText().toString());
        save(editor);
        waitUntil(editor::isFinishing);
        JsonObject task = task(2);
        assertEquals(2, task.get("fk_idTipoTarefa").getAsInt());
        // Both picks are saved together: room 2 and employee 8.
        assertEquals(2, task.get("idGabinete").getAsInt());
        assertEquals(8, task.get("numFuncionarioResponsavel").getAsInt());
        assertEquals("2026-03-02 11:15:00", task.get("dataFimTarefa").getAsString());
    }

}
