package com.syrevan.BalanceClub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.PhysicalEvaluation;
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
 * The client's physical evaluations, newest first, with the date of the next one unless the
 * current gym hides it (ConstantsNew.HIDE_NEXT_EVALUDATION_DATE); the menu opens the client's body
 * images.
 */
public class VirtualGymPhysicalEvaluationActivity extends CustomAppCompatActivity {

    String numSocio;
    ListView listView;
    TextView textViewNoData;
    ProgressBuilder progressDialog;
    SharedPreferences prefs;
    final ArrayList<PhysicalEvaluation> evaluations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_records_list);
        prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        numSocio = getIntent().getStringExtra("numSocio");
        getSupportActionBar().setTitle(R.string.ManagerUtilities_10);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listViewRecords);
        textViewNoData = (TextView) findViewById(R.id.textViewNoData);
        textViewNoData.setText(R.string.physical_evaluations_empty);
        progressDialog = new ProgressBuilder(this, getString(R.string.VirtualGymTaskEditorActivity_21));
        getEvaluations();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.client_records_menu, menu);
        menu.findItem(R.id.itemNewInquiry).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.itemBodyImages) {
            Intent intent = new Intent(this, VirtualGymCompareImages.class);
            intent.putExtra("numSocio", Integer.parseInt(numSocio));
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getEvaluations() {
        progressDialog.showProgressDialog();
        RequestParams params = new RequestParams();
        params.put("numSocio", numSocio);
        params.put("numFuncionario", prefs.getString("numFuncionario", ""));
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.get(ConstantsNew.GET_ALL_PHY_EVAL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressDialog.dismissProgressDialog();
                try {
                    JSONObject reply = new JSONObject(new String(responseBody, "UTF-8"));
                    JSONArray rows = reply.optJSONArray("getAllPhysicalEvaluations");
                    for (int i = 0; rows != null && i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        PhysicalEvaluation evaluation = new PhysicalEvaluation(row.getInt("idAvaliacaoFisica"), row.getString("dataRegisto"),
                                row.getInt("fk_numFuncionario"), row.getString("nickname"), row.getInt("sex"), row.getString("obj"),
                                row.getString("ati"), row.getString("notes"), row.getInt("fk_idTiposAvaliacaoFisica"));
                        evaluation.setNextDate(row.optString("nextDate", ""));
                        evaluations.add(evaluation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    evaluations.clear();
                    textViewNoData.setText(R.string.no_comunication_message);
                }
                showEvaluations();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismissProgressDialog();
                textViewNoData.setText(R.string.no_comunication_message);
                textViewNoData.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showEvaluations() {
        boolean hideNextDate = ConstantsNew.HIDE_NEXT_EVALUDATION_DATE.contains(prefs.getString("ginasioActual", ""));
        List<Map<String, String>> rows = new ArrayList<>();
        for (PhysicalEvaluation evaluation : evaluations) {
            Map<String, String> row = new HashMap<>();
            row.put("title", evaluation.dataRegisto + " · " + evaluation.nickname);
            String details = evaluation.obj + " · " + evaluation.ati;
            if (!evaluation.notes.isEmpty()) details += "\n" + evaluation.notes;
            if (!hideNextDate && !evaluation.getNextDate().isEmpty() && !evaluation.getNextDate().equals("null"))
                details += "\n" + getString(R.string.physical_evaluation_next, evaluation.getNextDate());
            row.put("details", details);
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "details"}, new int[]{android.R.id.text1, android.R.id.text2}));
        textViewNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
