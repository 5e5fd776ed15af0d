/*
 * These tests cover the main plan screen: its header, the letter spinner and its rows, the running
 * session clock, and starting and finishing a letter on the server. They also cover marking single
 * exercises done or undone, and the training-data and colour-code screens it opens. Letter A is
 * open when a test begins and letter B is closed, so tests on B first switch the spinner with
 * chooseLetter. Server effects are checked in the backend's trainingSessions and exerciseStates
 * tables, and waitUntil polls for views that change only after a call completes.
 */
package com.syrevan.BalanceClub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syrevan.BalanceClub.library.LayoutUtilities;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TrainingPlanTest extends TrainingTestCase {

    /**
     * The spinner opens its choices as an alert dialog, so an item is picked by index in the
     * latest dialog; settling lets the list redraw for that letter.
     */
    private void chooseLetter(VirtualGymListExercisesActivity plan, int index) throws Exception {
        plan.findViewById(R.id.spinnerPlanoTreino).performClick();
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        settle();
    }

    @Test
    public void thePlanOpensAtItsOpenLetterWithItsRowsAndClock() throws Exception {
        // The start of open session 702 is moved to 7,200,000 ms (two hours) before now, in the
        // pattern the records use. The clock should then read 02:00:0x, and the prefix allows up
        // to nine seconds between this line and the check.
        String twoHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 2 * 3600 * 1000L));
        change("trainingSessions", "idClientesHistoricoTreinosAtividadesGrupo", 702, "data_registo", twoHoursAgo);
        VirtualGymListExercisesActivity plan = openPlan();

        assertEquals("Strength base", text(plan.getWindow().getDecorView(), R.id.nomePlanoTextView));
        assertEquals("Scheme no. 4", text(plan.getWindow().getDecorView(), R.id.numEsquemaTextView));
        assertEquals("01-03-2027", text(plan.getWindow().getDecorView(), R.id.fimPlanoTextView));
        assertEquals("A", text(plan.getWindow().getDecorView(), R.id.spinnerPlanoTreino));
        assertEquals(4, list(plan).getAdapter().getCount());
        View bench = row(plan, 0);
        assertEquals("Bench press", text(bench, R.id.itemTextViewTitle));
        // Completion state is compared through the check view's tag: letter A's first row carries
        // 1.
        assertEquals("1", bench.findViewById(R.id.itemTextViewCheckDone).getTag());
        // The first record line shows the change as a signed percent with the value in brackets.
        assertEquals("+11% (45)", text(record(bench, 0), R.id.textViewText3));
        // The start button is hidden because letter A already has an open session.
        assertEquals(View.GONE, plan.findViewById(R.id.buttonInitPlan).getVisibility());
        waitUntil(() -> text(plan.getWindow().getDecorView(), R.id.textViewDuration).startsWith("02:00:0"));
    }

    @Test
    public void anotherLetterShowsItsOwnRowsAsClosed() throws Exception {
        VirtualGymListExercisesActivity plan = openPlan();
        chooseLetter(plan, 1);

        assertEquals("B", text(plan.getWindow().getDecorView(), R.id.spinnerPlanoTreino));
        assertEquals(2, list(plan).getAdapter().getCount());
        // For the closed letter B, start is shown and finalize is hidden.
        assertEquals(View.VISIBLE, plan.findViewById(R.id.buttonInitPlan).getVisibility());
        assertEquals(View.GONE, plan.findViewById(R.id.linearLayoutFinalize).getVisibility());
        View squat = row(plan, 0), pilates = row(plan, 1);
        assertEquals("3", squat.findViewById(R.id.itemTextViewCheckDone).getTag());
        assertEquals("=0% (70)", text(record(squat, 0), R.id.textViewText3));
        // The group-class row hides the notes and finalize icons.
        assertEquals(View.GONE, pilates.findViewById(R.id.imageViewNotas).getVisibility());
        assertEquals(View.GONE, pilates.findViewById(R.id.imageViewFinalizeExercise).getVisibility());

        // On a closed letter, the completion icon only shows a dialog and starts no activity.
        click(squat, R.id.imageViewIfCompleted);
        AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Plan B is closed", org.robolectric.Shadows.shadowOf(closed).getTitle().toString());
        assertNull(org.robolectric.Shadows.shadowOf(plan).getNextStartedActivity());
    }

    @Test
    public void startingALetterOpensItOnTheServerAndRunsItsClock() throws Exception {
        VirtualGymListExercisesActivity plan = openPlan();
        chooseLetter(plan, 1);
        plan.findViewById(R.id.buttonInitPlan).performClick();
        waitUntil(() -> plan.findViewById(R.id.linearLayoutFinalize).getVisibility() == View.VISIBLE);

        // Starting adds a third session record for B with a null end.
        JSONObject session = table("trainingSessions").getJSONObject(2);
        assertEquals("B", session.getString("nome"));
        assertTrue(session.isNull("data_fim"));
        assertEquals(View.GONE, plan.findViewById(R.id.buttonInitPlan).getVisibility());
        // A fresh session's clock starts at zero, and the following wait checks that it keeps
        // changing.
        waitUntil(() -> text(plan.getWindow().getDecorView(), R.id.textViewDuration).startsWith("00:00:0"));
        String started = text(plan.getWindow().getDecorView(), R.id.textViewDuration);
        waitUntil(() -> !text(plan.getWindow().getDecorView(), R.id.textViewDuration).equals(started));
    }

    @Test
    public void aStartTheServerRefusesShowsItsMessage() throws Exception {
        VirtualGymListExercisesActivity plan = openPlan();
        chooseLetter(plan, 1);
        // Session 703 for B is added after the screen loaded, so the server refuses the start.
        // customDialog is cleared so the wait below sees only the refusal dialog.
        backend.insert("trainingSessions", "{idClientesHistoricoTreinosAtividadesGrupo: 703, id_planoTreino: 31, numSocio: '1021', nome: 'B', data_registo: '2026-12-16 08:00:00', data_fim: null}");
        LayoutUtilities.customDialog = null;
        plan.findViewById(R.id.buttonInitPlan).performClick();
        waitUntil(() -> LayoutUtilities.customDialog != null && LayoutUtilities.customDialog.isShowing());

        assertEquals("Plan B is already open.", text(LayoutUtilities.customDialog.getWindow().getDecorView(), R.id.textViewMessage));
        assertTrue(plan.findViewById(R.id.buttonInitPlan).isEnabled());
        // The button stays enabled and no session is added: two seeded records plus 703 make 3.
        assertEquals(3, table("trainingSessions").length());
    }

    @Test
    public void finishingTheLetterClosesItOnTheServer() throws Exception {
        VirtualGymListExercisesActivity plan = openPlan();
        plan.findViewById(R.id.linearLayoutFinalize).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> plan.findViewById(R.id.buttonInitPlan).getVisibility() == View.VISIBLE);

        // Finishing sets the end of session 702, shows a toast, and gives the first row tag 3.
        assertFalse(stored("trainingSessions", "idClientesHistoricoTreinosAtividadesGrupo", 702).isNull("data_fim"));
        assertEquals("Plan A finished.", ShadowToast.getTextOfLatestToast());
        assertEquals("3", row(plan, 0).findViewById(R.id.itemTextViewCheckDone).getTag());
    }

    @Test
    public void anExerciseIsMarkedDoneAndUndoneOnTheServer() throws Exception {
        VirtualGymListExercisesActivity plan = openPlan();
        // Marking row 1 adds a third state record for exercise 30; removing it brings the table
        // back to two.
        click(row(plan, 1), R.id.imageViewFinalizeExercise);
        waitUntil(() -> table("exerciseStates").length() == 3);
        assertEquals("30", table("exerciseStates").getJSONObject(2).getString("id_maqExercicio"));
        assertEquals("1", row(plan, 1).findViewById(R.id.itemTextViewCheckDone).getTag());

        click(row(plan, 1), R.id.imageViewRemoveExercise);
        waitUntil(() -> table("exerciseStates").length() == 2);
        assertEquals("0", row(plan, 1).findViewById(R.id.itemTextViewCheckDone).getTag());
    }

    @Test
    public void aMarkTheServerRefusesIsUndoneOnTheRow() throws Exception {
        VirtualGymListExercisesActivity plan = openPlan();
        // Session 702 is closed on the backend, so the server refuses the next mark. The row shows
        // tag 1 at once on the tap, and the wait then expects 0, read through shown in case the
        // row view was rebuilt.
        change("trainingSessions", "idClientesHistoricoTreinosAtividadesGrupo", 702, "data_fim", "2026-12-16 10:00:00");
        View treadmill = row(plan, 1);
        click(treadmill, R.id.imageViewFinalizeExercise);
        assertEquals("1", treadmill.findViewById(R.id.itemTextViewCheckDone).getTag());

        waitUntil(() -> "0".equals(shown(plan, 1).findViewById(R.id.itemTextViewCheckDone).getTag()));
        assertEquals(2, table("exerciseStates").length());
    }

    @Test
    public void theTrainingDataShowsWhatThePlanLoaded() throws Exception {
        VirtualGymListExercisesActivity plan = openPlan();
        // The menu item starts the training-data screen for member 1021; its rows are read by
        // fixed child index.
        plan.onOptionsItemSelected(new RoboMenuItem(R.id.dados_treino_branco));
        Intent intent = nextStarted(plan, VirtualGymTrainingDataActivity.class);
        assertEquals(1021, intent.getIntExtra("numSocio", 0));
        VirtualGymTrainingDataActivity data = open(VirtualGymTrainingDataActivity.class, intent);

        ViewGroup rows = data.findViewById(R.id.linearLayoutTrainingData);
        assertEquals("Programa de Hypertrophy", text(rows.getChildAt(0), R.id.textViewValue));
        assertEquals("Ana Trainer", text(rows.getChildAt(2), R.id.textViewValue));
        assertEquals("01-09-2026", text(rows.getChildAt(4), R.id.textViewValue));
        assertEquals("Pathologies: · hyperlordosis · flat foot.", text(rows.getChildAt(16), R.id.textViewValue));
    }

    @Test
    public void theColourCodeListsTheLettersEntriesByCategory() throws Exception {
        VirtualGymListExercisesActivity plan = openPlan();
        chooseLetter(plan, 1);
        plan.findViewById(R.id.imageButtonShowColorCode).performClick();
        VirtualGymPlanosListViewActivity colours = follow(plan, VirtualGymPlanosListViewActivity.class);

        // The header counts the letter's entries by kind, and the list shows one category per
        // entry.
        assertEquals("Exercises: 1 · Group classes: 1", text(colours.getWindow().getDecorView(), R.id.textViewPlano));
        ListView entries = colours.findViewById(R.id.listViewPlano);
        settle();
        assertEquals("Strength", text(entries.getChildAt(0), R.id.textViewCategory));
        assertEquals("Group class", text(entries.getChildAt(1), R.id.textViewCategory));
        // Clicking an entry opens a dialog listing its records, the first being 70 kg.
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        ListView records = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("70 kg", text(records.getAdapter().getView(0, null, records), R.id.textViewValue));
    }
}
