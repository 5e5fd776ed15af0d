/*
 * Drives the calendar fragment inside MainActivity from end to end against the backend that
 * AppTestCase seeds. Each test signs in, opens the calendar tab and jumps to a day. It then acts
 * through menus, dialogs and child screens and checks either the events the week view holds or the
 * rows the backend stores. Several helpers read private fields of the fragment and of the week
 * view with ReflectionHelpers, so renaming those fields breaks the tests. Child screens started
 * for a result are opened as real activities, and their results are handed back with
 * receiveResult. Waits poll the main looper because replies arrive from a background executor.
 */
package com.syrevan.BalanceClub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.JsonObject;
import com.syrevan.BalanceClub.library.Filtro;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar as MainActivity shows it, against the stand-in's week of 2 March 2026. */
public class CalendarTest extends AppTestCase {

    /**
     * Both fields are set by openOn, which every test calls directly or through advancedFilters
     * before any helper that reads them.
     */
    private MainActivity main;
    private VirtualGymCalendarActivity calendar;

    /**
     * The editor keeps task types in static fields that outlive a single test in the same JVM.
     * Clearing them forces each test to load its own gym's types, which the gym-change test
     * counts.
     */
    @Before
    public void forgetSharedLists() {
        VirtualGymTaskEditorActivity.todosTiposTarefas = null;
        VirtualGymTaskEditorActivity.todosTiposTarefasDescs = null;
    }

    /** Signs in, opens the calendar tab and goes to the day (month 1-12). */
    private void openOn(int year, int month, int day) throws Exception {
        // Signing in leaves MainActivity on its default tab; the calendar fragment exists in the
        // container only after the tab click has been settled.
        main = signIn();
        main.findViewById(R.id.tabCalendar).performClick();
        settle();
        calendar = (VirtualGymCalendarActivity) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The first week's fetch is allowed to finish before goTo starts another, so loaded()
        // later cannot be satisfied by the earlier fetch alone.
        loaded();
        goTo(year, month, day);
    }

    /** Waits until no week is being fetched and the view has drawn the cached ones. */
    private void loaded() throws Exception {
        waitUntil(() -> {
            // The map pairs each week fetch with an in-progress flag. An empty map means no fetch
            // has begun yet, so it keeps waiting; a map whose entries are all false passes; any
            // true entry keeps waiting.
            HashMap<String, Boolean> loading = ReflectionHelpers.getField(calendar, "eventsAreLoading");
            return !loading.isEmpty() && !loading.containsValue(true);
        });
        // Extra idling lets the view redraw with the events that the fetch just cached.
        settle();
    }

    /**
     * Calls the fragment's handler directly with a fake item rather than going through the
     * activity's menu.
     */
    private void menu(int item) throws Exception {
        calendar.onOptionsItemSelected(new RoboMenuItem(item));
        settle();
    }

    /** Go to date, through the menu's date picker. */
    private void goTo(int year, int month, int day) throws Exception {
        menu(R.id.action_GoTo);
        // The date picker is a framework AlertDialog, unlike the support dialogs handled in yes().
        // DatePicker months are 0-based while this helper takes 1-12, hence month - 1: month 3
        // becomes 2.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        picker.findViewById(R.id.date_time_set).performClick();
        settle();
        loaded();
    }

    private List<WeekViewEvent> shown() {
        // Copies the week view's private list, so later reloads in the view cannot change a
        // snapshot the test is still iterating.
        return new ArrayList<>(ReflectionHelpers.<List<WeekViewEvent>>getField(calendar.mWeekView, "events"));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Drops repeated names but keeps first-seen order, so assertions that compare whole lists
        // see each event once.
        for (WeekViewEvent event : shown()) if (!names.contains(event.getName())) names.add(event.getName());
        return names;
    }

    private WeekViewEvent event(String name) {
        // Matches by substring and returns the first hit; a miss fails with every shown name, to
        // make the failure readable.
        for (WeekViewEvent event : shown()) if (event.getName().contains(name)) return event;
        throw new AssertionError(name + " not in " + names());
    }

    /** Taps the event, as the week view does; returns its dialog. */
    private Dialog tap(String name) throws Exception {
        // Calls onEventClick directly with an empty rectangle, so where the event is drawn on
        // screen does not matter.
        calendar.onEventClick(event(name), new RectF());
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the newest confirmation with its positive button. */
    private void yes() throws Exception {
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirmations come as either the support or the framework AlertDialog; the two classes
        // are unrelated types, so each needs its own cast to reach getButton.
        if (confirm instanceof android.support.v7.app.AlertDialog)
            ((android.support.v7.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The intent of the child screen the calendar started for a result, checked against the request code. */
    private Intent started(int requestCode, Class<? extends Activity> type) {
        // Consumes the oldest pending start for a result recorded on the activity, so each call
        // checks the next screen in order.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // A fragment's request passes through its activity, which keeps the fragment's own code in
        // the low 16 bits. Masking with 0xffff recovers it: a started code with any fragment index
        // above bit 16 and 200 below yields 200.
        assertEquals("the fragment's request code", requestCode, started.requestCode & 0xffff);
        return started.intent;
    }

    /** Hands a child screen's result back to the calendar, as the activity does when it closes. */
    private void back(Intent intent, Activity child) throws Exception {
        // Result code and data are read from the child's shadow after it has finished. loaded()
        // then waits for the refetch the calendar starts on receiving them.
        shadowOf(main).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
        loaded();
    }

    private JsonObject row(String table, String id) {
        // Chooses the key column by table: schedules and blocks by id, ptReservations by
        // idReservation, anything else (tasks, tempTasks) by idTarefas. So row("tempTasks",
        // "5001") looks up idTarefas 5001.
        String field = table.equals("schedules") || table.equals("blocks") ? "id" : table.equals("ptReservations") ? "idReservation" : "idTarefas";
        String json = backend.rowJson(table, field, id);
        // Returns null when the backend has no such row, which the deletion tests assert.
        return json == null ? null : com.google.gson.JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    public void theCalendarOpensOnTheTrainersWeekWithItsSavedFilter() throws Exception {
        openOn(2026, 3, 2);

        assertEquals("My calendar", main.getSupportActionBar().getTitle().toString());
        LinearLayout pinned = (LinearLayout) main.findViewById(R.id.linearLayoutPinned);
        // The pinned bar holds the predefined filter first, then saved ones, so index 1 is the
        // first saved filter.
        assertEquals("predefined first, then the first two saved filters", 2, pinned.getChildCount());
        assertEquals("Whole team", ((TextView) pinned.getChildAt(1).findViewById(R.id.textViewSecondPinned)).getText().toString());
        List<String> names = names();
        assertTrue(names.toString(), names.contains("09:00 - 10:00 - João Marques"));
        assertTrue(names.contains("11:00 - 11:15 - Luis Prospect"));
        assertTrue(names.contains("18:00 - 19:00 - Joana Sousa"));
        assertTrue(names.contains("08:00 - 13:00 - Morning PT (Ana Trainer)"));
        assertTrue(names.contains("12:00 - 13:00 - Team meeting"));
        // The default filter shows only the signed-in trainer's availabilities.
        assertFalse("another trainer's availability", names.contains("10:00 - 12:00 - Assessments (Rui Desk)"));
    }

    @Test
    public void dayThreeDayAndWeekViewsTodayAndGoToADate() throws Exception {
        openOn(2026, 3, 4);
        WeekView week = calendar.mWeekView;
        // day() compares calendar days only, so the hour the view keeps in its first visible day
        // does not matter.
        assertEquals("2026-03-04", day(week.getFirstVisibleDay()));
        menu(R.id.action_week_view);
        // The number of visible days lives in a private field of the week view, read by
        // reflection.
        assertEquals(7, (int) ReflectionHelpers.<Integer>getField(week, "numberOfVisibleDays"));
        assertEquals("the same first day", "2026-03-04", day(week.getFirstVisibleDay()));
        menu(R.id.action_day_view);
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(week, "numberOfVisibleDays"));
        menu(R.id.action_three_day_view);
        assertEquals(3, (int) ReflectionHelpers.<Integer>getField(week, "numberOfVisibleDays"));
        menu(R.id.action_today);
        // Compares against the real clock, so this check uses today rather than a seeded day.
        assertEquals(day(Calendar.getInstance()), day(week.getFirstVisibleDay()));
    }

    /**
     * A new formatter per call, in the default time zone, the same one the Calendar instances use.
     */
    private static String day(Calendar date) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
    }

    /** Types into the search box that the menu's search shows. */
    private void search(String text) throws Exception {
        ((EditText) main.findViewById(R.id.inputSearch)).setText(text);
        // Idling lets the list re-filter after the text change before names() reads it.
        settle();
    }

    @Test
    public void searchFindsTasksByNameWordsInAnyOrderOrByMemberNumber() throws Exception {
        openOn(2026, 3, 2);
        menu(R.id.action_search);
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayoutSearch).getVisibility());

        // Words match in either order and without accents. Availabilities disappear while a search
        // is active.
        search("marques joao");
        assertEquals("accents ignored, availabilities hidden", java.util.Arrays.asList("09:00 - 10:00 - João Marques"), names());
        search("102");
        assertEquals(java.util.Arrays.asList("09:00 - 10:00 - João Marques"), names());
        // A digits-only query is compared with member numbers as a whole: 10 finds nothing, though
        // 102 finds its member.
        search("10");
        assertEquals("a number matches member numbers only", 0, names().size());
        // A short prefix of letters matches every name starting with it.
        search("jo");
        assertTrue(names().contains("18:00 - 19:00 - Joana Sousa") && names().contains("09:00 - 10:00 - João Marques"));
        main.findViewById(R.id.imageViewCancelSearch).performClick();
        settle();
        assertTrue(names().contains("08:00 - 13:00 - Morning PT (Ana Trainer)"));
    }

    @Test
    public void reloadFetchesTheVisibleWeekAgain() throws Exception {
        openOn(2026, 3, 2);
        // Changes only the backend; the cached week keeps the old time until the reload fetches it
        // again.
        backend.patch("tasks", "idTarefas", "1", "{\"hora_tarefa\": \"16:00:00\", \"dataFimTarefa\": \"2026-03-02 17:00:00\"}");
        menu(R.id.action_reload);
        loaded();
        assertTrue(names().toString(), names().contains("16:00 - 17:00 - João Marques"));
    }

    @Test
    public void weeksAreKeyedByTheirWeekYear() throws Exception {
        // Two tasks near year ends: one on a day whose week belongs to the year before, one on a
        // day whose week belongs to the year after.
        backend.insert("tasks", "{\"idTarefas\": 40, \"type\": \"0\", \"fk_idTipoTarefa\": 1, \"fk_numSocio\": 101, \"fk_idGinasio\": 2, "
                + "\"data_tarefa\": \"2021-01-01\", \"hora_tarefa\": \"10:00:00\", \"duracao\": 60, \"dataFimTarefa\": \"2021-01-01 11:00:00\", "
                + "\"numFuncionarioResponsavel\": 7, \"idGabinete\": 0, \"fk_idStatusGlobalTarefas\": 1, \"dataUltimaAlteracao\": \"2020-12-01 10:00:00\"}");
        backend.insert("tasks", "{\"idTarefas\": 41, \"type\": \"0\", \"fk_idTipoTarefa\": 1, \"fk_numSocio\": 101, \"fk_idGinasio\": 2, "
                + "\"data_tarefa\": \"2024-12-30\", \"hora_tarefa\": \"10:00:00\", \"duracao\": 60, \"dataFimTarefa\": \"2024-12-30 11:00:00\", "
                + "\"numFuncionarioResponsavel\": 7, \"idGabinete\": 0, \"fk_idStatusGlobalTarefas\": 1, \"dataUltimaAlteracao\": \"2024-12-01 10:00:00\"}");
        openOn(2021, 1, 1);
        assertTrue("a Friday of the previous year's last week", names().contains("10:00 - 11:00 - Joana Sousa"));

        // Moving to the second task's day must fetch the week under its own week-year.
        goTo(2024, 12, 30);
        assertTrue("a Monday of the next year's first week", names().contains("10:00 - 11:00 - Joana Sousa"));
        // The new time appears only if the reload discards the cached week under the same key the
        // fetch stored it under.
        backend.patch("tasks", "idTarefas", "41", "{\"hora_tarefa\": \"12:00:00\", \"dataFimTarefa\": \"2024-12-30 13:00:00\"}");
        menu(R.id.action_reload);
        loaded();
        assertTrue("reload drops that week", names().contains("12:00 - 13:00 - Joana Sousa"));
    }

    /**
     * Returns null rather than failing, so callers can assert that a chip is present.
     */
    private TextView chip(String name) {
        LinearLayout pinned = (LinearLayout) main.findViewById(R.id.linearLayoutPinned);
        for (int i = 0; i < pinned.getChildCount(); i++) {
            TextView chip = (TextView) pinned.getChildAt(i).findViewById(R.id.textViewSecondPinned);
            if (chip.getText().toString().equals(name)) return chip;
        }
        return null;
    }

    /** The row of a saved filter in the filter list. */
    private View filterRow(Dialog list, String name) {
        // Looks through the predefined, most used and other sections in that order and returns the
        // first row whose label matches.
        for (int section : new int[]{R.id.linearLayoutPredifined, R.id.linearLayoutMostUsedFilters, R.id.linearLayoutOtherFilters}) {
            LinearLayout rows = (LinearLayout) list.findViewById(section);
            for (int i = 0; i < rows.getChildCount(); i++)
                if (((TextView) rows.getChildAt(i).findViewById(R.id.textView)).getText().toString().equals(name)) return rows.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    @Test
    public void savedFiltersArePickedPinnedAndMadePredefined() throws Exception {
        openOn(2026, 3, 2);
        // Tapping a chip applies that saved filter and sets the bar title to the filter's name.
        chip("Whole team").performClick();
        loaded();
        assertEquals("Whole team", main.getSupportActionBar().getTitle().toString());
        assertTrue(names().contains("10:00 - 12:00 - Assessments (Rui Desk)"));
        // Rooms appear only under a filter that names them, which the Rooms filter later does.
        assertFalse("rooms only with a filter that names them", names().contains("08:00 - 20:00 - Studio 1"));

        main.findViewById(R.id.imageViewFilterList).performClick();
        settle();
        Dialog list = ShadowDialog.getLatestDialog();
        // The row's icon pins the filter as a chip without applying it.
        filterRow(list, "Assessments").findViewById(R.id.imageView).performClick();
        settle();
        assertNotNull("pinned", chip("Assessments"));
        // This icon makes the filter the predefined one; the fragment keeps the filter's id,
        // checked next.
        filterRow(list, "Whole team").findViewById(R.id.imageViewPredefined).performClick();
        settle();
        assertEquals(12, ReflectionHelpers.<Integer>getField(calendar, "predefined").intValue());
        // The save request is asynchronous, so the test polls the backend dump. The match is on
        // exact JSON text, so key order and spacing matter.
        waitUntil(() -> backend.dump("predefinedFilters").contains("\"idAreas\":2,\"idFiltros\":12"));

        filterRow(list, "Rooms").findViewById(R.id.textView).performClick();
        loaded();
        assertTrue(names().toString(), names().contains("08:00 - 20:00 - Studio 1"));
    }

    @Test
    public void theExtraFilterShowsTasksOrAvailabilitiesOnly() throws Exception {
        openOn(2026, 3, 2);
        main.findViewById(R.id.imageViewFilterList2).performClick();
        settle();
        // The Disp option keeps availabilities and blocks only.
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutFilterDisp).performClick();
        // idleFor advances the looper clock, so delayed work posted by the dialog runs; plain idle
        // runs only work already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Each remaining event's type code must be one of the availability-like codes listed in
        // the string.
        for (WeekViewEvent e : shown()) assertTrue(e.getName(), "AG B S".contains(e.getTaskDetails().get("type")));
        assertTrue(names().contains("12:00 - 13:00 - Team meeting"));

        main.findViewById(R.id.imageViewFilterList2).performClick();
        settle();
        // The Task option keeps the task kinds only, including temporary tasks.
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutFilterTask).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (WeekViewEvent e : shown()) assertTrue(e.getName(), "T TT TP".contains(e.getTaskDetails().get("type")));
        assertTrue(names().contains("11:00 - 11:15 - Luis Prospect"));
    }

    @Test
    public void theAdvancedFilterDialogReplacesTheSavedFilter() throws Exception {
        Dialog filters = advancedFilters();
        confirm(filters);

        // After the advanced dialog no saved filter is named in the request, and the first chip
        // loses its selected look.
        assertNull("no saved filter sent", ReflectionHelpers.getField(calendar, "lastCalledFilter"));
        assertEquals(R.drawable.rounded_edittext_filter_gymcolor_not_selected, shadowOf(chip("My calendar").getBackground()).getCreatedFromResId());
        assertTrue(names().contains("09:00 - 10:00 - João Marques"));
    }

    @Test
    public void aBlockIsHiddenWhenTheTaskTypeFilterLeavesOutAllItsTypes() throws Exception {
        Dialog filters = advancedFilters();
        // Selects the Task types tab by its label, so the test does not depend on the tab's
        // position.
        RecyclerView tabs = (RecyclerView) filters.findViewById(R.id.listViewFilterTypes);
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (((TextView) tabs.getChildAt(i).findViewById(R.id.textViewDesc)).getText().toString().equals("Task types")) tabs.getChildAt(i).performClick();
        settle();
        filters.findViewById(R.id.relativeLayoutNFiltrado).performClick();
        // Personal training and Physical assessment, the block's types, off; Follow-up call stays on.
        ListView options = (ListView) filters.findViewById(R.id.listViewFilters);
        // getView builds a fresh row outside the list; performClick on it runs only the row's own
        // listener, so this works only while the adapter sets one on each row.
        options.getAdapter().getView(0, null, options).performClick();
        options.getAdapter().getView(1, null, options).performClick();
        confirm(filters);

        assertTrue(names().toString(), names().contains("11:00 - 11:15 - Luis Prospect"));
        // A block is hidden when none of its task types is on, even though its employee is.
        assertFalse("its employee is on but none of its task types", names().contains("12:00 - 13:00 - Team meeting"));
    }

    /** Opens the advanced filter dialog from the saved filters' list, on the seeded week. */
    private Dialog advancedFilters() throws Exception {
        openOn(2026, 3, 2);
        main.findViewById(R.id.imageViewFilterList).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.relativeLayoutAdvancedSearch).performClick();
        // Advances the clock past the dialog's delayed opening before fetching the newest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ShadowDialog.getLatestDialog();
    }

    /** Confirms the advanced filter dialog and waits for the week it filters. */
    private void confirm(Dialog filters) throws Exception {
        filters.findViewById(R.id.textViewConfirm).performClick();
        // Advances the clock so the delayed apply runs, then waits for the filtered week.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        loaded();
    }

    /** Types into a client picker and picks the first client it offers, which must be that one. */
    private void pick(android.widget.AutoCompleteTextView picker, String typed, int numSocio) throws Exception {
        picker.setText(typed);
        // Suggestions come from the backend asynchronously, so the test waits until the first item
        // is the expected member number rather than an earlier partial result.
        waitUntil(() -> picker.getAdapter().getCount() > 0
                && ((com.syrevan.BalanceClub.library.CustomAutoCompleteAdapter.AutoCompleteItem) picker.getAdapter().getItem(0)).id == numSocio);
        picker.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The completion's index 0 makes the view commit the first item, as picking it from the
        // keyboard would.
        picker.onCommitCompletion(new android.view.inputmethod.CompletionInfo(0, 0, null));
        settle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, in child order; returns the first view of the type, or null when the tree
        // has none.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private void save(Activity screen) throws Exception {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // Waits for isFinishing, so the save round trip has ended before the result is handed
        // back.
        waitUntil(screen::isFinishing);
    }

    @Test
    public void anAvailabilityAddedFromTheMenuShowsInTheWeek() throws Exception {
        Calendar today = Calendar.getInstance();
        // The add menu starts from the current time, so the calendar opens on today.
        openOn(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        menu(R.id.add_task);
        // Item 0 of the add menu creates an availability.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent intent = started(200, VirtualGymCreateEventActivity.class);
        assertTrue("now", intent.getStringExtra("date").startsWith(day(today)));
        // Availability types come with their day limits; employees are listed as name and number.
        assertEquals("[{\"id\":1,\"desc\":\"Personal training\",\"days\":3650},{\"id\":2,\"desc\":\"Assessments\",\"days\":7}]", intent.getStringExtra("arrayDisp"));
        assertEquals("[{\"id\":7,\"desc\":\"Ana Trainer - 7\"},{\"id\":8,\"desc\":\"Rui Desk - 8\"}]", intent.getStringExtra("arrayFunc"));

        VirtualGymCreateEventActivity editor = open(VirtualGymCreateEventActivity.class, intent);
        editor.editTextTitulo.setText("Extra PT");
        save(editor);
        back(intent, editor);
        assertTrue(names().toString(), names().toString().contains("Extra PT (Ana Trainer)"));
    }

    @Test
    public void aTaskAddedWithALongPressShowsInTheWeek() throws Exception {
        openOn(2026, 3, 2);
        Calendar time = Calendar.getInstance();
        // Calendar month constants are 0-based; seconds keep the current value, but the date extra
        // is formatted to the minute.
        time.set(2026, Calendar.MARCH, 3, 15, 0);
        calendar.onEmptyViewLongPress(time);
        settle();
        // Item 1 of the long-press menu creates a task at the pressed time.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent intent = started(400, VirtualGymTaskEditorActivity.class);
        assertEquals("2026-03-03 15:00", intent.getStringExtra("date"));
        // classFrom carries the calling class as Class.toString() gives it, with the "class "
        // prefix.
        assertEquals("class com.syrevan.BalanceClub.VirtualGymCalendarActivity", intent.getStringExtra("classFrom"));

        VirtualGymTaskEditorActivity editor = open(VirtualGymTaskEditorActivity.class, intent);
        // Typing the member number is enough for the picker to offer that member first.
        pick(editor.autoCompleteCliente, "103", 103);
        save(editor);
        back(intent, editor);
        assertTrue(names().toString(), names().contains("15:00 - 15:30 - Rita Costa"));
    }

    @Test
    public void aTaskIsEditedFromItsDialog() throws Exception {
        openOn(2026, 3, 2);
        tap("João Marques").findViewById(R.id.buttonEditar).performClick();
        Intent intent = started(500, VirtualGymTaskEditorActivity.class);
        assertEquals(1, intent.getIntExtra("idTarefa", 0));
        assertEquals("T", intent.getStringExtra("type"));

        VirtualGymTaskEditorActivity editor = open(VirtualGymTaskEditorActivity.class, intent);
        // The editor loads the task asynchronously; changing the time before it has loaded would
        // be overwritten.
        waitUntil(() -> editor.tipo != null);
        editor.textViewHora.performClick();
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // The start moves and the end keeps the one-hour length: a 09:00 start moved to 11:15 ends
        // at 12:15.
        picker.updateTime(11, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        save(editor);
        back(intent, editor);
        assertTrue(names().toString(), names().contains("11:15 - 12:15 - João Marques"));
    }

    /** Sends the close form of the page, as the person does in the web view. */
    private void sendForm(String url, String fields) throws Exception {
        // The web view in Robolectric loads no page, so the form is posted straight to the URL the
        // activity loaded.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write(fields.getBytes("UTF-8"));
        // The reply must contain the console.log call that the page uses to report success with a
        // 1## prefix.
        assertTrue(new java.util.Scanner(post.getInputStream()).useDelimiter("\\A").next().contains("console.log('1##"));
    }

    @Test
    public void aTaskIsClosedThroughTheWebFormAndItsAnswersCanBeSeen() throws Exception {
        openOn(2026, 3, 2);
        Dialog dialog = tap("João Marques");
        dialog.findViewById(R.id.buttonFinalizar).performClick();
        Intent intent = started(600, VirtualGymWebCloseTask.class);
        assertEquals("1", intent.getStringExtra("idTarefa"));

        VirtualGymWebCloseTask form = open(VirtualGymWebCloseTask.class, intent);
        waitUntil(() -> shadowOf(form.webView).getLastLoadedUrl() != null);
        String url = shadowOf(form.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.baseUrl() + "apiTasks.php?method=closeTask&idTarefa=1&token="));
        sendForm(url, "close=1&observacoes=Good+session");
        // Feeds the page's console message to the chrome client by hand, as a loaded page would
        // emit it.
        shadowOf(form.webView).getWebChromeClient().onConsoleMessage(new android.webkit.ConsoleMessage("1##The task was closed.", "", 1, android.webkit.ConsoleMessage.MessageLevel.LOG));
        yes();
        // A closed task finishes the form with result 601.
        assertEquals(601, shadowOf(form).getResultCode());
        back(intent, form);
        // Handing the result back dismisses the task dialog that started the form.
        assertFalse(dialog.isShowing());

        Dialog closed = tap("João Marques");
        assertEquals("Closed", ((TextView) closed.findViewById(R.id.textViewStatus)).getText().toString());
        closed.findViewById(R.id.buttonCheckInquiry).performClick();
        Intent answers = shadowOf(main).getNextStartedActivity();
        assertEquals(GenericWebView.class.getName(), answers.getComponent().getClassName());
        assertEquals("1", answers.getStringExtra("idTarefas"));
    }

    @Test
    public void aTaskIsCancelledAndReopened() throws Exception {
        openOn(2026, 3, 2);
        tap("João Marques").findViewById(R.id.buttonCancelar).performClick();
        settle();
        // yes() answers the cancel confirmation; loaded() then waits for the refetch.
        yes();
        loaded();
        assertEquals(3, row("tasks", "1").get("fk_idStatusGlobalTarefas").getAsInt());
        // Cancelling stores the key of the task's week so that week is reloaded.
        assertEquals("the task's week", "202610", prefs().getString("reloadMounth", ""));

        Dialog cancelled = tap("João Marques");
        assertEquals("Cancelled", ((TextView) cancelled.findViewById(R.id.textViewStatus)).getText().toString());
        cancelled.findViewById(R.id.textViewReOpen).performClick();
        settle();
        yes();
        loaded();
        assertEquals(1, row("tasks", "1").get("fk_idStatusGlobalTarefas").getAsInt());
    }

    @Test
    public void aTemporaryTaskIsCancelledArchivedAndUnarchivedByItsOwnId() throws Exception {
        openOn(2026, 3, 2);
        tap("Luis Prospect").findViewById(R.id.imageViewArchive).performClick();
        settle();
        yes();
        // Archiving does not refresh the view, so the test polls the backend row until the flag
        // flips.
        waitUntil(() -> "1".equals(row("tempTasks", "5001").get("archived").getAsString()));
        tap("Luis Prospect").findViewById(R.id.imageViewArchive).performClick();
        settle();
        yes();
        waitUntil(() -> "0".equals(row("tempTasks", "5001").get("archived").getAsString()));

        tap("Luis Prospect").findViewById(R.id.buttonCancelar).performClick();
        settle();
        yes();
        loaded();
        // The status code asserted is the one for a missed task, since its day has passed.
        assertEquals("missed: its day is past", 6, row("tempTasks", "5001").get("fk_idStatusTarefa").getAsInt());
    }

    @Test
    public void theTaskDialogOpensHistoryClientMenuNotificationAndPhoto() throws Exception {
        openOn(2026, 3, 2);
        Dialog dialog = tap("João Marques");
        assertEquals("Personal training", ((TextView) dialog.findViewById(R.id.textViewDialog)).getText().toString());
        assertEquals("Ana Trainer", ((TextView) dialog.findViewById(R.id.textViewFunc)).getText().toString());
        assertEquals("Member nº: 102", ((TextView) dialog.findViewById(R.id.textViewNumSocio)).getText().toString());
        TextView confirmation = (TextView) dialog.findViewById(R.id.textViewConfirmation);
        assertEquals("Not confirmed", confirmation.getText().toString());
        assertEquals(android.graphics.Color.rgb(192, 57, 43), confirmation.getCurrentTextColor());
        // When a task has more than five icons, the later ones move into an overflow menu.
        assertEquals("more than five icons: the last ones move to a menu", View.GONE, dialog.findViewById(R.id.imageViewClientHistory).getVisibility());
        dialog.findViewById(R.id.imageViewMultipleOptions).performClick();
        settle();
        LinearLayout buttons = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutButtons);
        // The overflow holds two buttons; the first opens the history in a generic web view.
        assertEquals(2, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        settle();
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(GenericWebView.class.getName(), history.getComponent().getClassName());
        assertTrue(history.getStringExtra("directUrl").contains("fk_idTarefas=1&"));
        assertEquals(R.string.historico, history.getIntExtra("customBarName", 0));

        dialog.findViewById(R.id.imageViewClientOptions).performClick();
        settle();
        assertNotNull("the client menu", ShadowDialog.getLatestDialog().findViewById(R.id.imageViewObservacoes));
        dialog.findViewById(R.id.imageViewSendNotification).performClick();
        settle();
        assertNotNull("the contact sheet", ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutTopMenu));
        dialog.findViewById(R.id.imageViewFunc).performClick();
        settle();
        assertNotNull("the zoomed photo", ShadowDialog.getLatestDialog().findViewById(R.id.imageViewZoom));
    }

    @Test
    public void secondaryClientsAreListedInTheTaskDialog() throws Exception {
        // The member numbers are stored as a JSON array on the task row.
        backend.patch("tasks", "idTarefas", "1", "{\"secondaryClients\": [103, 42]}");
        openOn(2026, 3, 2);
        Dialog dialog = tap("João Marques");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.linearLayoutSecondaryClient).getVisibility());
        // Secondary members are joined with a spaced dot between them.
        assertEquals("No. 103  .  No. 42", ((TextView) dialog.findViewById(R.id.textViewSecundaryNumSocio)).getText().toString());
    }

    @Test
    public void anAvailabilityIsEditedAndDeleted() throws Exception {
        openOn(2026, 3, 2);
        // Editing sends the start to the minute, the schedule id as text and the type's day limit.
        tap("Morning PT").findViewById(R.id.buttonEditarAG).performClick();
        Intent intent = started(300, VirtualGymCreateEventActivity.class);
        assertEquals("2026-03-02 08:00", intent.getStringExtra("dateInitial"));
        assertEquals("1", intent.getStringExtra("id"));
        assertEquals(3650, intent.getIntExtra("maxDays", 0));
        assertNotNull("the employee may be changed", intent.getStringExtra("arrayFunc"));

        VirtualGymCreateEventActivity editor = open(VirtualGymCreateEventActivity.class, intent);
        // Sets the end hour on the editor's Calendar directly, bypassing its time picker.
        editor.end.set(Calendar.HOUR_OF_DAY, 12);
        save(editor);
        back(intent, editor);
        assertTrue(names().toString(), names().contains("08:00 - 12:00 - Morning PT (Ana Trainer)"));

        // Deleting an availability asks no confirmation here, so no yes() follows.
        tap("Morning PT").findViewById(R.id.buttonDeleteAG).performClick();
        settle();
        loaded();
        assertNull(row("schedules", "1"));
        assertFalse(names().toString().contains("Morning PT"));
    }

    @Test
    public void aBlockIsEditedAndDeleted() throws Exception {
        openOn(2026, 3, 2);
        tap("Team meeting").findViewById(R.id.buttonEditarAG).performClick();
        Intent intent = started(300, VirtualGymCreateEventActivity.class);
        assertTrue(intent.getBooleanExtra("block", false));
        // Employees travel as numbers joined by semicolons; the backend then stores them as a JSON
        // array.
        assertEquals("7;8", intent.getStringExtra("employees"));

        VirtualGymCreateEventActivity editor = open(VirtualGymCreateEventActivity.class, intent);
        editor.editTextTitulo.setText("Staff meeting");
        save(editor);
        back(intent, editor);
        assertTrue(names().toString(), names().contains("12:00 - 13:00 - Staff meeting"));
        assertEquals("[7,8]", row("blocks", "1").get("employees").toString());

        tap("Staff meeting").findViewById(R.id.buttonDeleteAG).performClick();
        settle();
        loaded();
        assertNull(row("blocks", "1"));
    }

    @Test
    public void ptSuggestionsOfAnAvailabilityAreConfirmedIntoTasks() throws Exception {
        openOn(2026, 3, 2);
        tap("Morning PT").findViewById(R.id.buttonViewSugestions).performClick();
        Intent intent = started(3000, VirtualGymPTListOfReservationsActivity.class);
        assertEquals("2026-03-02 08:00:00", intent.getStringExtra("dataInicio"));
        // The availability runs five hours, passed as 300 minutes.
        assertEquals(300, intent.getIntExtra("duracao", 0));

        VirtualGymPTListOfReservationsActivity pt = open(VirtualGymPTListOfReservationsActivity.class, intent);
        // Waits for the five slots built for the 300-minute availability; index 3 is the fourth
        // one.
        waitUntil(() -> pt.linearLayoutSlots.getChildCount() == 5);
        View slot = pt.linearLayoutSlots.getChildAt(3);
        assertEquals("Marta Silva (42), pre-reserved", ((TextView) slot.findViewById(R.id.textViewCliente)).getText().toString());
        slot.findViewById(R.id.textViewConfirmar).performClick();
        waitUntil(() -> ((TextView) pt.linearLayoutSlots.getChildAt(3).findViewById(R.id.textViewCliente)).getText().toString().endsWith("confirmed"));

        // Tapping a free slot opens a client picker whose AutoCompleteTextView has no known id, so
        // find searches the whole dialog window.
        pt.linearLayoutSlots.getChildAt(0).performClick();
        settle();
        pick(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.AutoCompleteTextView.class), "ines", 44);
        waitUntil(() -> ((TextView) pt.linearLayoutSlots.getChildAt(0).findViewById(R.id.textViewCliente)).getText().toString().equals("Ines Rocha (44), pre-reserved"));
        // Cancelling a pre-reservation frees the slot again.
        pt.linearLayoutSlots.getChildAt(0).findViewById(R.id.textViewCancelar).performClick();
        waitUntil(() -> ((TextView) pt.linearLayoutSlots.getChildAt(0).findViewById(R.id.textViewCliente)).getText().toString().equals("Free"));
        // Leaving with back sets the result that the calendar uses to reload; the confirmed slot
        // then shows as a task.
        pt.onBackPressed();
        back(intent, pt);
        assertTrue(names().toString(), names().contains("11:00 - 12:00 - Marta Silva"));
    }

    @Test
    public void aGymChangeReloadsTheFiltersOnce() throws Exception {
        openOn(2026, 3, 2);
        // Pause and repeated resumes must leave exactly one gym observer registered.
        calendar.onPause();
        calendar.onResume();
        calendar.onResume();
        assertEquals("one observer however often the calendar resumes", 1, main.ms.countObservers());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_gym));
        settle();
        ListView gyms = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the second gym with a view built by the adapter, as a tap on that row would.
        gyms.performItemClick(gyms.getAdapter().getView(1, null, gyms), 1, 1);
        loaded();
        assertEquals("Norte", prefs().getString("ginasioActual", ""));
        assertEquals("the task types of Norte", 2, VirtualGymTaskEditorActivity.todosTiposTarefas.size());
        List<Integer> types = new ArrayList<>();
        // The type ids are read from the fragment's private filter map, to check that the gym
        // switch listed none twice.
        for (Filtro type : ReflectionHelpers.<HashMap<String, List<Filtro>>>getField(calendar, "dynamicFilterKeys").get("relacaoFiltrosTipoTarefa")) types.add(type.id);
        assertEquals("the task type filter holds Norte's types once each", "[1, 3]", types.toString());
        // Gym ids are sent joined by commas, each once.
        assertEquals("the week request names each gym once", "2,3", ReflectionHelpers.getField(calendar, "fk_idGinasio"));
    }

    @Test
    public void editingAnAvailabilityFollowsTheEditRightNotTheCreateOne() throws Exception {
        Calendar today = Calendar.getInstance();
        String day = day(today);
        // Placed today, with an Assessments type, whose day limit of 7 is what the edit screen
        // should receive.
        backend.insert("schedules", "{\"id\": 9, \"fk_idGinasio\": 2, \"numFuncionario\": \"7\", \"fk_idTipoHorario\": \"2\", \"TipoHorario\": \"Assessments\", "
                + "\"start\": \"" + day + " 06:00:00\", \"end\": \"" + day + " 07:00:00\", \"titulo\": \"Early assessments\", \"observacoes\": \"\", \"color\": \"rgb(171, 235, 198)\"}");
        openOn(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        Dialog dialog = tap("Early assessments");
        // The delete button follows the remove right, which is absent here.
        assertEquals("no right to remove", View.GONE, dialog.findViewById(R.id.buttonDeleteAG).getVisibility());
        dialog.findViewById(R.id.buttonEditarAG).performClick();
        Intent intent = started(300, VirtualGymCreateEventActivity.class);
        assertEquals(7, intent.getIntExtra("maxDays", 0));
        // Without the right to edit others' availabilities, no employee list is passed, so the
        // employee cannot be changed.
        assertNull("own availabilities only: the employee stays", intent.getStringExtra("arrayFunc"));
    }

    @Test
    public void aDialogLeftWithBackDoesNotReopenOnTheNextLoad() throws Exception {
        openOn(2026, 3, 2);
        Dialog dialog = tap("João Marques");
        // cancel() stands for leaving with back; the reload must not show the dialog again.
        dialog.cancel();
        settle();
        menu(R.id.action_reload);
        loaded();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSavedFilterShowsItsTaskTypesAndAvailabilityTypesOnly() throws Exception {
        openOn(2026, 3, 2);
        main.findViewById(R.id.imageViewFilterList).performClick();
        settle();
        // Tapping the label, not the icon, applies the saved filter.
        filterRow(ShadowDialog.getLatestDialog(), "Assessments").findViewById(R.id.textView).performClick();
        loaded();
        assertEquals(java.util.Arrays.asList("10:00 - 12:00 - Assessments (Rui Desk)"), names());
    }
}
