/*
 * Drives the group classes screen end to end through its host activity: it signs in, taps the
 * classes tab, then reads rows back by building each adapter position with no view to reuse. The
 * `main` field is set only by `openClasses`, and `screen`, `list`, `row` and `rows` all read
 * through it, so each test calls `openClasses` first. Rows are compared as flattened "name time
 * places" strings. Editor saves are checked against the backend's stored slot rows, fetched by id.
 * Tests wait on visible UI state with `waitUntil` and `settle` rather than on fixed delays.
 */
package com.syrevan.BalanceClub;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The group classes list as MainActivity hosts it, and the screens its rows and menu open.
 */
public class GroupClassesTest extends AppTestCase {

    /**
     * Set by openClasses; screen, list, row and rows dereference it and throw a
     * NullPointerException if it is still null.
     */
    private MainActivity main;

    /**
     * The tab loads the day's classes asynchronously, so this waits until the list exists and has
     * an adapter, then settles so the first reply finishes binding. It returns the fragment in the
     * container so tests can call its menu and lifecycle methods directly.
     */
    private VirtualGymListClassesActivity openClasses() throws Exception {
        main = signIn();
        main.findViewById(R.id.tabClasses).performClick();
        waitUntil(() -> list() != null && list().getAdapter() != null);
        settle();
        return screen();
    }

    /**
     * The cast holds only while the classes tab is the fragment in R.id.container; after another
     * tab is chosen it throws ClassCastException.
     */
    private VirtualGymListClassesActivity screen() {
        return (VirtualGymListClassesActivity) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.listHistory);
    }

    /** Each shown class as "name time places". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // The adapter null check sits in the loop condition, so an unloaded list yields an empty
        // result instead of failing; the count is read again on each pass.
        for (int i = 0; list().getAdapter() != null && i < list().getAdapter().getCount(); i++) {
            View row = row(i);
            // Places are added only when their view is visible, which is why a class without that
            // figure reads "Yoga 20:00 - 21:00" with no trailing space.
            String places = ((TextView) row.findViewById(R.id.textViewPlaces)).getVisibility() == View.VISIBLE
                    ? " " + ((TextView) row.findViewById(R.id.textViewPlaces)).getText() : "";
            rows.add(((TextView) row.findViewById(R.id.textViewName)).getText() + " " + ((TextView) row.findViewById(R.id.textViewTime)).getText() + places);
        }
        return rows;
    }

    private View row(int position) {
        // Builds a fresh row from the adapter without reuse, so the result reflects the current
        // data whether or not the ListView has laid that row out; clicks on it run the adapter's
        // listeners.
        return list().getAdapter().getView(position, null, list());
    }

    private String slot(String id) {
        // Returns, as a JSON string, the backend row of groupClassSlots whose
        // id_funcionariosAtividadesGrupo equals id.
        return backend.rowJson("groupClassSlots", "id_funcionariosAtividadesGrupo", id);
    }

    @Test
    public void theTabShowsTheDaysClassesAndMovesDayByDay() throws Exception {
        openClasses();
        assertEquals(List.of("Pilates 09:00 - 09:50 4/12", "Spinning 18:30 - 19:15 3/3", "Yoga 20:00 - 21:00"), rows());
        View yoga = row(2);
        assertEquals("Online: 1/20", ((TextView) yoga.findViewById(R.id.textViewOnline)).getText().toString());
        assertEquals("Bring your own mat.", ((TextView) yoga.findViewById(R.id.textViewMessage)).getText().toString());
        ((ViewGroup) yoga.findViewById(R.id.linearLayoutLinks)).getChildAt(0).performClick();
        assertEquals("https://meet.example/balanceclub-yoga", shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.nextButton).performClick();
        // Moving forward needs a fetch, so this waits instead of asserting at once; 1/12 tells the
        // next day apart from today's 4/12.
        waitUntil(() -> rows().get(0).endsWith("1/12"));
        main.findViewById(R.id.previousButton).performClick();
        // The day seen before comes from the cache at once.
        assertEquals("Pilates 09:00 - 09:50 4/12", rows().get(0));
        // Lets any request started by the taps finish before the test ends.
        settle();
    }

    @Test
    public void aDayReachedWhileTheDayBeforeIsLoadingIsFetchedToo() throws Exception {
        openClasses();
        // The second tap comes before the reply for the first one.
        main.findViewById(R.id.nextButton).performClick();
        main.findViewById(R.id.nextButton).performClick();
        // After both replies the list must show the day two ahead, with every count at zero, not
        // the 1/12 day whose reply came back in between.
        settle();
        assertEquals(List.of("Pilates 09:00 - 09:50 0/12", "Spinning 18:30 - 19:15 0/3", "Yoga 20:00 - 21:00"), rows());
    }

    @Test
    public void theFilterNarrowsByFormatAndClassAndAnotherGymReloads() throws Exception {
        openClasses();
        main.findViewById(R.id.imageViewFilterList).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Format option 2 keeps Pilates and Yoga and drops Spinning.
        pick(dialog, "Format", 2);
        dialog.findViewById(R.id.textViewConfirm).performClick();
        settle();
        assertEquals(List.of("Pilates 09:00 - 09:50 4/12", "Yoga 20:00 - 21:00"), rows());

        main.findViewById(R.id.imageViewFilterList).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Format option 0 together with Class option 1 leaves Spinning alone.
        pick(dialog, "Format", 0);
        pick(dialog, "Class", 1);
        dialog.findViewById(R.id.textViewConfirm).performClick();
        settle();
        assertEquals(List.of("Spinning 18:30 - 19:15 3/3"), rows());

        main.findViewById(R.id.imageViewFilterList).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Class option 1 is tapped again alongside Gyms option 1; another gym means a new request
        // for its schedule, hence the waitUntil.
        pick(dialog, "Class", 1);
        pick(dialog, "Gyms", 1);
        dialog.findViewById(R.id.textViewConfirm).performClick();
        waitUntil(() -> rows().equals(List.of("Body Pump 19:00 - 19:55 1/15")));
        // The switch stores the new current gym's name and its id, 3, in the preferences.
        assertEquals("Norte", prefs().getString("ginasioActual", ""));
        assertEquals(3, prefs().getInt("lastOpenReservesGym", 0));
    }

    /** Turns on the filter of that tab of the dialog and taps one of its options. */
    private void pick(Dialog dialog, String tab, int option) throws Exception {
        // Settles first so the dialog's tab list has laid out its children before they are
        // searched.
        settle();
        RecyclerView tabs = (RecyclerView) dialog.findViewById(R.id.listViewFilterTypes);
        // Tabs are matched by visible label and every match is clicked; an unknown label clicks
        // nothing, and the option tap then lands on whatever filter is showing.
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (((TextView) tabs.getChildAt(i).findViewById(R.id.textViewDesc)).getText().toString().equals(tab)) tabs.getChildAt(i).performClick();
        settle();
        // The not-filtered layout is clicked only while it is visible, so calling pick again on a
        // tab that is already on leaves that state alone.
        if (dialog.findViewById(R.id.relativeLayoutNFiltrado).getVisibility() == View.VISIBLE)
            dialog.findViewById(R.id.relativeLayoutNFiltrado).performClick();
        ListView options = (ListView) dialog.findViewById(R.id.listViewFilters);
        // The option is tapped through a freshly built row view, as row does for the class list.
        options.getAdapter().getView(option, null, options).performClick();
        settle();
    }

    @Test
    public void aClassIsAddedEditedAndClonedThroughTheEditor() throws Exception {
        VirtualGymListClassesActivity screen = openClasses();
        // Calls the fragment's menu handler directly with a fake item instead of going through a
        // toolbar.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.calendar_add));
        Intent intent = nextStarted(main, VirtualGymEditGroupClassConfiguration.class);
        // An id of "0" makes the editor create a slot; it is stored below as id 22.
        assertEquals("0", intent.getStringExtra("idFuncionariosAtividadesGrupo"));
        VirtualGymEditGroupClassConfiguration editor = open(VirtualGymEditGroupClassConfiguration.class, intent);
        // Waits for the teacher spinner's adapter, which the selections below need.
        waitUntil(() -> ((Spinner) editor.findViewById(R.id.spinnerTeacher)).getAdapter() != null);
        ((Spinner) editor.findViewById(R.id.spinnerClass)).setSelection(2);
        ((Spinner) editor.findViewById(R.id.spinnerTeacher)).setSelection(1);
        ((EditText) editor.findViewById(R.id.editTextHour)).setText("07:15");
        ((EditText) editor.findViewById(R.id.editTextDuration)).setText("30");
        ((EditText) editor.findViewById(R.id.editTextRoom)).setText("Garden");
        ((EditText) editor.findViewById(R.id.editTextCapacity)).setText("8");
        editor.findViewById(R.id.buttonSave).performClick();
        // Waiting for the editor to finish comes before reading the stored row.
        waitUntil(editor::isFinishing);
        JSONObject created = new JSONObject(slot("22"));
        // Class spinner position 2 is stored as class id 3 and teacher position 1 as employee 8;
        // the slot repeats on today's weekday in ISO numbering, where Monday is 1 and Sunday 7.
        assertEquals(3, created.getInt("id_AtividadesGrupo"));
        assertEquals("8", created.getString("numFuncionario"));
        assertEquals(LocalDate.now().getDayOfWeek().getValue(), created.getJSONArray("dias_semana").getInt(0));

        // onResume is called by hand because the editor did not return through a real lifecycle.
        // The reload lists 07:15 first, with 07:45 from the 30-minute duration and 0/8 places.
        screen.onResume();
        waitUntil(() -> rows().size() == 4);
        assertEquals("Yoga 07:15 - 07:45 0/8", rows().get(0));

        // Row 1 is now the existing Pilates slot, id 11, whose editor fills in 09:00 and Studio 1
        // from the server.
        row(1).findViewById(R.id.imageViewEdit).performClick();
        intent = nextStarted(main, VirtualGymEditGroupClassConfiguration.class);
        VirtualGymEditGroupClassConfiguration edit = open(VirtualGymEditGroupClassConfiguration.class, intent);
        waitUntil(() -> ((EditText) edit.findViewById(R.id.editTextHour)).getText().toString().equals("09:00"));
        assertEquals("Studio 1", ((EditText) edit.findViewById(R.id.editTextRoom)).getText().toString());
        ((EditText) edit.findViewById(R.id.editTextHour)).setText("08:30");
        edit.findViewById(R.id.buttonSave).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("08:30", new JSONObject(slot("11")).getString("hora"));

        // The clone icon first shows a prompt; its first button goes on to the editor with
        // cloneClass set.
        row(1).findViewById(R.id.imageViewClone).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutButtons)).getChildAt(0).performClick();
        intent = nextStarted(main, VirtualGymEditGroupClassConfiguration.class);
        assertTrue(intent.getBooleanExtra("cloneClass", false));
        VirtualGymEditGroupClassConfiguration clone = open(VirtualGymEditGroupClassConfiguration.class, intent);
        waitUntil(() -> ((EditText) clone.findViewById(R.id.editTextHour)).getText().toString().equals("08:30"));
        ((EditText) clone.findViewById(R.id.editTextHour)).setText("10:00");
        clone.findViewById(R.id.buttonSave).performClick();
        waitUntil(clone::isFinishing);
        // The clone is stored as new slot 23 and keeps the room, class and capacity of its source,
        // while slot 11 keeps its 08:30.
        JSONObject copy = new JSONObject(slot("23"));
        assertEquals("10:00 Studio 1 1 12", copy.getString("hora") + " " + copy.getString("localAtividade") + " " + copy.getInt("id_AtividadesGrupo") + " " + copy.getInt("lotacaoTotal"));
        assertEquals("08:30", new JSONObject(slot("11")).getString("hora"));
    }

    @Test
    public void theEditorIsOfferedOnlyToRolesThatMayChangeTheSchedule() throws Exception {
        // Empties gym 2's editor roles before sign-in, so the signed-in role gets no right to
        // edit.
        backend.patch("groupClassSettings", "fk_idGinasio", "2", "{\"editorRoles\": []}");
        openClasses();
        // canUpdateGroupClassesMap is static, so its value outlives this screen instance.
        assertFalse(VirtualGymListClassesActivity.canUpdateGroupClassesMap);
        assertEquals(View.GONE, row(0).findViewById(R.id.imageViewEdit).getVisibility());
    }

    @Test
    public void theAttendanceChartOfAClassLoadsWithTheToken() throws Exception {
        openClasses();
        // Row 1 here is Spinning, whose slot id 12 must appear in the chart URL.
        row(1).findViewById(R.id.imageViewCharts).performClick();
        Intent intent = nextStarted(main, VirtualGymChartsEvolutionGroupClassesActivity.class);
        VirtualGymChartsEvolutionGroupClassesActivity chart = open(VirtualGymChartsEvolutionGroupClassesActivity.class, intent);
        WebView web = (WebView) chart.findViewById(R.id.chartview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The chart page is loaded from the backend's base URL, and the access token goes in a
        // Bearer Authorization header rather than in the query.
        assertTrue(url, url.startsWith(backend.baseUrl() + "charts/groupClasses/historyAssiduityMobile.php?"));
        assertTrue(url, url.contains("&fk_idFuncionariosAtividadesGrupo=12&"));
        assertEquals("Bearer " + prefs().getString("accessToken", ""), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    public void anotherGymChosenInTheShellRebuildsTheList() throws Exception {
        openClasses();
        // The shell's gym action shows an AlertDialog of gyms; picking item 1 makes the classes
        // fragment reload for the second gym.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_gym));
        android.support.v7.app.AlertDialog gyms = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(gyms.getListView()).performItemClick(1);
        waitUntil(() -> rows().equals(List.of("Body Pump 19:00 - 19:55 1/15")));
    }
}
