/*
 * These tests open a plan, follow the editor activity it starts, change fields there and save,
 * then check the backend record and that the change reaches the plan again. Each test follows the
 * same order: open the plan, tap a row or header control, follow the started editor and type into
 * it, then press save. It then waits for the editor to finish, reads the saved record, and hands
 * the editor's result back to the plan with answer. The final waitUntil polls shared state that
 * the plan reloads from: TrainingPlanLoader, TrainingPlanConfigSingleton or ListaPlanoTreino.
 */
package com.syrevan.BalanceClub;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syrevan.BalanceClub.library.ListaPlanoTreino;
import com.syrevan.BalanceClub.library.TrainingPlanConfigSingleton;
import com.syrevan.BalanceClub.library.TrainingPlanLoader;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing a plan from its screen: the plan's observations, an exercise's prescription and
 * observations, and a set's information.
 */
public class TrainingEditTest extends TrainingTestCase {

    /**
     * Mimics typing: the field takes focus first and then gets the whole text at once. No key
     * events are sent.
     */
    private void type(EditText editText, String text) {
        editText.requestFocus();
        editText.setText(text);
    }

    @Test
    public void planObservationsAreSavedAndThePlanReloaded() throws Exception {
        VirtualGymListExercisesActivity plan = openPlan();
        plan.findViewById(R.id.linearLayoutObs).performClick();
        VirtualGymManageExercisesValuesActivity editor = follow(plan, VirtualGymManageExercisesValuesActivity.class);
        EditText obs = editor.findViewById(R.id.editTextObs);
        assertEquals("Keep the rests short.", obs.getText().toString());

        // With an unsaved change, back must not close the editor. It shows a dialog and the
        // activity stays open, and dismissing that dialog keeps the typed text for the save below.
        type(obs, "Rest 60 s between sets.");
        editor.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        // Saving writes the new text to plan record 31. The plan sees it only after answer returns
        // the editor's result, which is why the loader's observacoes is polled last.
        click(editor.getWindow().getDecorView(), R.id.buttonGuardar);
        waitUntil(editor::isFinishing);
        assertEquals("Rest 60 s between sets.", stored("trainingPlans", "id_planoTreino", 31).getString("observacoes"));
        answer(plan, editor);
        waitUntil(() -> TrainingPlanLoader.observacoes.equals("Rest 60 s between sets."));
    }

    @Test
    public void aChangedPrescriptionIsSavedAndShownOnTheRow() throws Exception {
        VirtualGymListExercisesActivity plan = openPlan();
        // The edit icon builds its intent from the loaded prescription parameters, so the test
        // waits until key 3 is present before tapping.
        waitUntil(() -> TrainingPlanConfigSingleton.getSingletonInstanceButNotCreate().prescriptionParameters.containsKey(3));
        click(row(plan, 0), R.id.imageViewEditPrescription);
        // peekNextStartedActivity reads the intent without consuming it, so follow can still open
        // the same activity below.
        Intent intent = shadowOf(plan).peekNextStartedActivity();
        ArrayList<TrainingPlanConfigSingleton.Item> items = (ArrayList<TrainingPlanConfigSingleton.Item>) intent.getSerializableExtra("prescriptionParameters");
        assertEquals(4, items.size());
        // Of the four items, the third carries the current value 50 and the fourth has
        // addParameter false.
        assertEquals("50", items.get(2).result);
        assertFalse(items.get(3).addParameter);

        VirtualGymManageExercisesValuesActivity editor = follow(plan, VirtualGymManageExercisesValuesActivity.class);
        LinearLayout rows = editor.findViewById(R.id.linearLayoutAllParameters);
        // Child rows line up with the items by index: the third goes from 50 to 55 and the fourth
        // gets 90.
        type((EditText) rows.getChildAt(2).findViewById(R.id.editText), "55");
        type((EditText) rows.getChildAt(3).findViewById(R.id.editText), "90");
        click(editor.getWindow().getDecorView(), R.id.buttonGuardar);
        waitUntil(editor::isFinishing);

        // All four values are saved on entry 101, not just the two edited ones; only the edited
        // positions are checked here.
        JSONArray saved = stored("planEntries", "id_planoExercicio", 101).getJSONArray("prescriptionValues");
        assertEquals(4, saved.length());
        assertEquals("55", saved.getJSONObject(2).getString("valorPrescrito"));
        assertEquals("90", saved.getJSONObject(3).getString("valorPrescrito"));
        answer(plan, editor);
        // Both conditions are needed: the list for letter A must be reloaded, and its first entry
        // must carry all four values before row 0 is read.
        waitUntil(() -> ListaPlanoTreino.getSingletonInstance().receberListaExercicios("A").size() > 0
                && ListaPlanoTreino.getSingletonInstance().receberListaExercicios("A").get(0).getPrescriptionValues().size() == 4);
        LinearLayout shown = row(plan, 0).findViewById(R.id.linearLayoutPrescription);
        // After the reload the fourth parameter appears on the row with its label, next to the
        // changed 55.
        assertEquals("55", text(shown.getChildAt(2), R.id.textViewPrescValue));
        assertEquals("Rest (s):", text(shown.getChildAt(3), R.id.textViewPresc));
    }

    @Test
    public void theObservationsOfAnExerciseInASetAreSavedOnTheSet() throws Exception {
        VirtualGymListExercisesActivity plan = openPlan();
        // The set's observation editor also depends on loaded parameters, here key 1.
        waitUntil(() -> TrainingPlanConfigSingleton.getSingletonInstanceButNotCreate().prescriptionParameters.containsKey(1));
        click(row(plan, 2), R.id.imageViewObs);
        VirtualGymManageExercisesValuesActivity editor = follow(plan, VirtualGymManageExercisesValuesActivity.class);
        assertEquals("Set observations", editor.getSupportActionBar().getTitle());
        // Opened for a set, the editor is titled for the set and hides the parameter rows, leaving
        // only the observations field.
        assertEquals(View.GONE, editor.findViewById(R.id.linearLayoutAllParameters).getVisibility());

        type((EditText) editor.findViewById(R.id.editTextObs), "Slow on the way down");
        click(editor.getWindow().getDecorView(), R.id.buttonGuardar);
        waitUntil(editor::isFinishing);
        // The text is stored on set record 1, while the plan entry 103 keeps empty observations.
        assertEquals("Slow on the way down", stored("trainingSets", "id", 1).getString("observacoes"));
        assertEquals("", stored("planEntries", "id_planoExercicio", 103).getString("observacoes"));
        answer(plan, editor);
        // The reloaded set observations are read from list index 3, although the icon was tapped
        // on row 2.
        waitUntil(() -> ListaPlanoTreino.getSingletonInstance().receberListaExercicios("A").size() > 3
                && ListaPlanoTreino.getSingletonInstance().receberListaExercicios("A").get(3).setObservacoes.equals("Slow on the way down"));
    }

    @Test
    public void aSetsInformationIsSavedAndThePlanReloaded() throws Exception {
        VirtualGymListExercisesActivity plan = openPlan();
        // The set-number area of row 3 opens the general-info editor prefilled with the set's name
        // and rounds.
        click(row(plan, 3), R.id.relativeLayoutSetNumber);
        VirtualGymManageTrainPlanGeneralInfoAtivity editor = follow(plan, VirtualGymManageTrainPlanGeneralInfoAtivity.class);
        assertEquals("Core circuit", text(editor.getWindow().getDecorView(), R.id.editTextName));
        assertEquals("3", text(editor.getWindow().getDecorView(), R.id.editTextRounds));

        // An empty name is rejected: save shows a dialog and leaves the editor open.
        type((EditText) editor.findViewById(R.id.editTextName), "");
        click(editor.getWindow().getDecorView(), R.id.buttonGuardar);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());

        type((EditText) editor.findViewById(R.id.editTextName), "Core finisher");
        type((EditText) editor.findViewById(R.id.editTextRounds), "4");
        click(editor.getWindow().getDecorView(), R.id.buttonGuardar);
        waitUntil(editor::isFinishing);
        // Name and rounds change, and the untouched rest interval keeps its stored 30.
        assertEquals("Core finisher", stored("trainingSets", "id", 1).getString("nome"));
        assertEquals(4, stored("trainingSets", "id", 1).getInt("numRondas"));
        assertEquals(30, stored("trainingSets", "id", 1).getInt("intervaloDescanso"));
        answer(plan, editor);
        waitUntil(() -> ListaPlanoTreino.getSingletonInstance().receberListaExercicios("A").size() > 2
                && ListaPlanoTreino.getSingletonInstance().receberListaExercicios("A").get(2).setNRondas == 4);
    }
}
