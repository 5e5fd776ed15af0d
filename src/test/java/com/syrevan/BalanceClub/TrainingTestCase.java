package com.syrevan.BalanceClub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Training plan tests: the seeded client 1021's plan 31 opened as the client list opens it.
 */
public abstract class TrainingTestCase extends AppTestCase {

    /** Signs in and opens the plan with the extras ManagerUtilities and VirtualGymListUsersActivity pass. */
    protected VirtualGymListExercisesActivity openPlan() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VirtualGymListExercisesActivity.class);
        intent.putExtra("numSocio", "1021");
        intent.putExtra("id_planoTreino", "31");
        VirtualGymListExercisesActivity plan = open(VirtualGymListExercisesActivity.class, intent);
        waitUntil(() -> list(plan).getAdapter() != null);
        return plan;
    }

    protected ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listExercisesListView);
    }

    /** The shown row of the plan's list at that position. */
    protected View row(Activity plan, int position) throws Exception {
        list(plan).setSelection(position);
        settle();
        return shown(plan, position);
    }

    /** The row at that position as the list shows it now. */
    protected View shown(Activity plan, int position) {
        return list(plan).getChildAt(position - list(plan).getFirstVisiblePosition());
    }

    /** A last-record cell of an exercise row. */
    protected View record(View row, int index) {
        return ((android.view.ViewGroup) row.findViewById(R.id.gridLayout)).getChildAt(index);
    }

    protected String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected void click(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    /** Opens the activity that `from` started last, checked to be of that class. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        return open(type, nextStarted(from, type));
    }

    /** Hands the result that `to` finished with back to `from`, which started it for a result. */
    protected void answer(Activity from, Activity to) throws Exception {
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** The stored row whose field equals the value; null when there is none. */
    protected JSONObject stored(String table, String field, Object value) throws Exception {
        String json = backend.rowJson(table, field, String.valueOf(value));
        return json == null ? null : new JSONObject(json);
    }

    protected JSONArray table(String name) throws Exception {
        return new JSONArray(backend.dump(name));
    }

    /** Changes the stored row whose field equals the value: fields and values alternate. */
    protected void change(String table, String field, Object value, Object... fieldsAndValues) throws Exception {
        JSONObject patch = new JSONObject();
        for (int i = 0; i < fieldsAndValues.length; i += 2) patch.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        backend.patch(table, field, String.valueOf(value), patch.toString());
    }
}
