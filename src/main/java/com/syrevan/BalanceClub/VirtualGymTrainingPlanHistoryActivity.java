/*
 * Fetches the client's plan history once, from onCreate, with a GET that carries the stored access
 * token. Each JSON row becomes a map for a two-line SimpleAdapter, and tapping a row opens the
 * exercises screen for that plan. The plans list is shared state: the response handler fills it,
 * the adapter displays it, and the click listener reads ids from it by position. The progress
 * dialog is shown before the request and dismissed in both callbacks. When there are no rows, or
 * the request or parsing fails, a message takes the place of the list.
 */
package com.syrevan.BalanceClub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * The client's training plans, newest first; a tap opens that plan's exercises. The client menu
 * passes numSocio, and the client list also the scheme and plan id of the client's current plan,
 * whose row is marked.
 */
public class VirtualGymTrainingPlanHistoryActivity extends CustomAppCompatActivity {

    String numSocio;
    /**
     * Null when opened without a current plan. In that case the equals check in the parser is
     * false for every row, so no row is marked.
     */
    String currentPlan;
    ListView listView;
    TextView textViewNoData;
    ProgressBuilder progressDialog;
    /**
     * Filled only by the success handler. getPlans runs once per activity, so rows are not
     * appended twice.
     */
    final List<Map<String, String>> plans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_records_list);
        numSocio = getIntent().getStringExtra("numSocio");
        currentPlan = getIntent().getStringExtra("id_planoTreino");
        getSupportActionBar().setTitle(R.string.plan_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listViewRecords);
        textViewNoData = (TextView) findViewById(R.id.textViewNoData);
        textViewNoData.setText(R.string.plan_history_empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(VirtualGymTrainingPlanHistoryActivity.this, VirtualGymListExercisesActivity.class);
                intent.putExtra("numSocio", numSocio);
                // The adapter is built over this same list, so the tapped position indexes plans
                // directly.
                intent.putExtra("id_planoTreino", plans.get(position).get("id_planoTreino"));
                intent.putExtra("numEsquema", plans.get(position).get("numEsquema"));
                startActivity(intent);
            }
        });
        // Must exist before getPlans, which shows it right away.
        progressDialog = new ProgressBuilder(this, getString(R.string.VirtualGymTaskEditorActivity_21));
        getPlans();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getPlans() {
        progressDialog.showProgressDialog();
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        RequestParams params = new RequestParams();
        params.put("numSocio", numSocio);
        params.put("numFuncionario", prefs.getString("numFuncionario", ""));
        // The token is set on RestClient before the request is sent. If no token is stored, the
        // literal default string is sent instead.
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.get(ConstantsNew.GET_ALL_TRAIN_PLAN_HISTORY, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismissProgressDialog();
                try {
                    // Any decoding or JSON error falls through to the catch below.
                    JSONObject reply = new JSONObject(new String(responseBody, "UTF-8"));
                    JSONArray rows = reply.optJSONArray("getHistoricalOfTrainingPlan");
                    // A missing array runs no iterations and leaves plans empty, so the
                    // plan_history_empty text is shown.
                    for (int i = 0; rows != null && i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        Map<String, String> plan = new HashMap<>();
                        // getString throws when a field is missing. That aborts the parse of all
                        // remaining rows and goes to the catch.
                        plan.put("id_planoTreino", row.getString("id_planoTreino"));
                        plan.put("numEsquema", row.getString("numEsquema"));
                        plan.put("title", getString(R.string.plan_history_row, row.getString("numEsquema"), row.getString("nomePlano")));
                        // Second line of the row: start and end separated by a dash, then the
                        // trainer after a dot.
                        String period = row.getString("inicio") + " – " + row.getString("fim") + " · " + row.getString("Professor");
                        // Appends the "current" marker only to the row whose plan id equals the
                        // one passed in.
                        if (plan.get("id_planoTreino").equals(currentPlan))
                            period += " · " + getString(R.string.plan_history_current);
                        plan.put("period", period);
                        plans.add(plan);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clearing drops the rows parsed before the failing one, so a partial history
                    // is never shown. The empty text is switched to the communication error.
                    plans.clear();
                    textViewNoData.setText(R.string.no_comunication_message);
                }
                // Runs on both the parsed and the failed path. The keys "title" and "period" map
                // to the two text lines of the built-in layout.
                listView.setAdapter(new SimpleAdapter(VirtualGymTrainingPlanHistoryActivity.this, plans, android.R.layout.simple_list_item_2,
                        new String[]{"title", "period"}, new int[]{android.R.id.text1, android.R.id.text2}));
                // Shows whichever message was last set: empty history or communication error.
                textViewNoData.setVisibility(plans.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The list is left as it was. Only the communication message is shown.
                progressDialog.dismissProgressDialog();
                textViewNoData.setText(R.string.no_comunication_message);
                textViewNoData.setVisibility(View.VISIBLE);
            }
        });
    }
}
