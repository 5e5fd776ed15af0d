/*
 * Drives the value screen of one exercise row of plan 31 under Robolectric. Each test opens the
 * plan, taps a row's records area, follows the VirtualGymInsertDataActivity the plan started, and
 * then works its views. Outcomes are checked in three places: the screen's history list and
 * dialogs, the rows the backend stored (read with table and stored), and, after answer hands the
 * result back, the plan's own row. The history helpers build rows straight from the adapter.
 */
package com.syrevan.BalanceClub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CountdownTimerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording an exercise's values from its row: history, new, edited and deleted values, the
 * work and rest countdown and the evolution charts.
 */
public class TrainingRecordTest extends TrainingTestCase {

    /**
     * Set by openValues and kept so a test can hand the value screen's result back to this plan
     * activity.
     */
    private VirtualGymListExercisesActivity plan;

    /** Opens the value screen of a row of letter A, as a tap on its records does. */
    private VirtualGymInsertDataActivity openValues(int position) throws Exception {
        plan = openPlan();
        // row first scrolls the list to that position, so the row exists as a child view before
        // its records label is clicked.
        click(row(plan, position), R.id.relativeLayoutRecordslabel);
        // The click only records a started intent; follow builds the activity from the last intent
        // the plan started.
        VirtualGymInsertDataActivity values = follow(plan, VirtualGymInsertDataActivity.class);
        settle();
        return values;
    }

    private ListView history(VirtualGymInsertDataActivity values) {
        return values.findViewById(R.id.listViewHistoricByParameter);
    }

    private View value(VirtualGymInsertDataActivity values, int position) {
        // A null convertView makes the adapter build a fresh view for the position, so history
        // entries are read even when they are not laid out on screen.
        return history(values).getAdapter().getView(position, null, history(values));
    }

    @Test
    public void aRecordedValueIsStoredAndReachesTheGoalAndThePlan() throws Exception {
        VirtualGymInsertDataActivity values = openValues(0);
        assertEquals("Load", text(values.getWindow().getDecorView(), R.id.spinnerTipoValor));
        // The seeded history of the Load parameter for the first exercise holds two values, newest
        // first.
        assertEquals(2, history(values).getAdapter().getCount());
        assertEquals("50 kg", text(value(values, 0), R.id.textViewValue));

        ((EditText) values.findViewById(R.id.editTextValor)).setText("60");
        click(values.getWindow().getDecorView(), R.id.buttonSave);
        // The count growing from 2 to 3 shows that the save reached the backend and the list
        // reloaded.
        waitUntil(() -> history(values).getAdapter().getCount() == 3);
        // The evolutions table has five seeded rows (the refusal test checks 5), so index 5 is the
        // row this save appended.
        assertEquals("60", table("evolutions").getJSONObject(5).getString("valor"));
        AlertDialog goals = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) goals = (AlertDialog) dialog;
        assertEquals("Congratulations!", shadowOf(goals).getTitle().toString());
        assertTrue(shadowOf(goals).getMessage().toString().startsWith("Goal reached: Bench press 60 kg em "));
        assertEquals((int) ConstantsNew.CHANGE_VALUES_PLAN_TRAINNING, shadowOf(values).getResultCode());

        answer(plan, values);
        // 60 against the earlier 50 is (60 - 50) / 50 = +20%, shown with the earlier value in
        // parentheses.
        waitUntil(() -> text(record(shown(plan, 0), 0), R.id.textViewText3).equals("+20% (50)"));
    }

    @Test
    public void aValueThatDoesNotFitTheParameterIsRefused() throws Exception {
        VirtualGymInsertDataActivity values = openValues(0);
        click(values.getWindow().getDecorView(), R.id.spinnerTipoValor);
        // The spinner's choices show as an alert list; item 1 switches the parameter to
        // Repetitions.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        assertEquals("Repetitions", text(values.getWindow().getDecorView(), R.id.spinnerTipoValor));
        assertEquals("10 reps", text(value(values, 0), R.id.textViewValue));

        ((EditText) values.findViewById(R.id.editTextValor)).setText("12.5");
        click(values.getWindow().getDecorView(), R.id.buttonSave);
        settle();
        assertEquals("Invalid value", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Still the five seeded rows, so nothing was stored.
        assertEquals(5, table("evolutions").length());
    }

    @Test
    public void aRecordedValueIsEditedAndDeleted() throws Exception {
        VirtualGymInsertDataActivity values = openValues(0);
        // The newest entry shows no edit icon, so the edit and delete steps use the second entry.
        assertEquals(View.GONE, value(values, 0).findViewById(R.id.imageViewEdit).getVisibility());

        click(value(values, 1), R.id.imageViewEdit);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("47.5");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 501 is the stored id behind the second history entry.
        waitUntil(() -> stored("evolutions", "id", 501).getString("valor").equals("47.5"));

        click(value(values, 1), R.id.imageViewDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two entries minus the deleted one leaves 1.
        waitUntil(() -> history(values).getAdapter().getCount() == 1);
        assertEquals(null, stored("evolutions", "id", 501));
    }

    @Test
    public void theWorkAndRestTimesCountDown() throws Exception {
        VirtualGymInsertDataActivity values = openValues(2);
        // Row 2's exercise has timed values, so the timer panel is shown, starting at its 45
        // second work time.
        assertEquals(View.VISIBLE, values.findViewById(R.id.linearLayoutTimer).getVisibility());
        assertEquals("45", text(values.getWindow().getDecorView(), R.id.textViewTimer));

        click(values.getWindow().getDecorView(), R.id.imageViewPlay);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CountdownTimerService.class.getName(), start.getComponent().getClassName());
        // The play tap stores the countdown length in the service's static field before the
        // service runs.
        assertEquals(45, CountdownTimerService.seconds);
        // Robolectric records a started service but does not run it, so the test builds the
        // service and starts it with the recorded intent.
        Robolectric.buildService(CountdownTimerService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of the paused main looper elapse: 45 - 2 = 43.
        assertEquals("43", text(values.getWindow().getDecorView(), R.id.textViewTimer));

        click(values.getWindow().getDecorView(), R.id.buttonRest);
        assertEquals("30", text(values.getWindow().getDecorView(), R.id.textViewTimer));
    }

    @Test
    public void theChartsAskTheBackendsPagesWithTheToken() throws Exception {
        VirtualGymInsertDataActivity values = openValues(0);
        click(values.getWindow().getDecorView(), R.id.imageViewCharts);
        VirtualGymChartsEvolutionActivity charts = follow(values, VirtualGymChartsEvolutionActivity.class);
        settle();
        ShadowWebView web = shadowOf((WebView) charts.findViewById(R.id.chartview));
        // The URL carries client 1021, exercise 12, a 7 day interval, and the Load parameter with
        // its kg unit.
        assertEquals(Constants.BASE_URL + "charts/evolutions/index.php?width=0&height=0&widthC=540&heightC=235&numSocio=1021&idExe=12"
                + "&interval=7&attribute=new&id=1&desc=Load&unidade=kg", web.getLastLoadedUrl());
        assertEquals("Bearer " + prefs().getString("accessToken", ""), web.getLastAdditionalHttpHeaders().get("Authorization"));

        click(charts.getWindow().getDecorView(), R.id.bt_last2Month);
        settle();
        // The last two months button reloads the same chart with interval 60 in place of 7.
        assertTrue(web.getLastLoadedUrl().contains("&interval=60&"));
        charts.onOptionsItemSelected(new RoboMenuItem(R.id.chart_general));
        settle();
        // The general chart is for the whole plan, so the URL names plan 31 instead of an
        // exercise.
        assertEquals(Constants.URL_GERAL_CHARTS + "?width=0&height=0&widthC=540&heightC=235&numSocio=1021&id_planoTreino=31", web.getLastLoadedUrl());
    }
}
