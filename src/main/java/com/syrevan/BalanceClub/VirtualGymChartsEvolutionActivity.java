/*
 * Shows evolution charts for one exercise by loading web pages into a WebView. onCreate reads the
 * exercise, member and plan details from the extras. onCreateOptionsMenu picks the list of
 * evolution types from the ListaPlanoTreino singleton, loads the first type and adds one menu item
 * per type, with the item id equal to its list index. Selecting a menu item or one of the three
 * period buttons calls getChartsData, which builds the query URL from the selected type, interval
 * and screen size and loads it with bearer-token headers. An item id past the end of the list
 * loads the general plan chart and hides the period buttons.
 */
package com.syrevan.BalanceClub;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Spinner;

import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.EvolucaosPlanoTreino;
import com.syrevan.BalanceClub.library.ListaPlanoTreino;
import com.syrevan.BalanceClub.library.RestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VirtualGymChartsEvolutionActivity extends CustomAppCompatActivity {

	private WebView webView;
	private String idExercicio, urlFinal, nomeExercicio, numSocio, tipoPlanoTreino;
	private ProgressDialog progressDialog;
	/**
	 * Defaults to 0 when absent; 0 means the evolution list is chosen from tipoPlanoTreino, and
	 * any other value is used as the lookup key.
	 */
	private Integer exerciseMainCategory = null;
	private Button bt_lastWeek, bt_lastMonth, bt_last2Month;
	private Spinner spinnerChartOptions;
	private int idPlanoTreino;
	/**
	 * The period in days sent as the interval query parameter: 7, 30 or 60.
	 */
	private int interval;

	private ArrayList<EvolucaosPlanoTreino> allEvolutionsTypes;
	private ArrayList<String> allEvolutionsDesc;
	/**
	 * An index into allEvolutionsTypes, which is also the menu item id of the selected type.
	 */
	private int currentIndex = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chart_evolutions);

		// finish() only schedules closing, so the rest of onCreate still runs.
		if (ListaPlanoTreino.getSingletonInstance().receberTamanho() == 0) finish();

		Bundle myBundle = this.getIntent().getExtras();
		nomeExercicio = myBundle.getString("nomeExercicio");
		idExercicio = myBundle.getString("idExe");
		numSocio = myBundle.getString("numSocio");
		tipoPlanoTreino = myBundle.getString("tipoPlanoTreino");
		idPlanoTreino = myBundle.getInt("idPlanoTreino");

		exerciseMainCategory = myBundle.getInt("exerciseMainCategory", 0);

		webView = (WebView) findViewById(R.id.chartview);

		bt_lastWeek = (Button) findViewById(R.id.bt_lastWeek);
		bt_lastMonth = (Button) findViewById(R.id.bt_lastMonth);
		bt_last2Month = (Button) findViewById(R.id.bt_last2Month);
		spinnerChartOptions = (Spinner) findViewById(R.id.spinnerChartOptions);

		interval = 7;//lastWeek

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.chart_top_menu, menu);

		allEvolutionsTypes = new ArrayList<EvolucaosPlanoTreino>();

		// For example, category 0 with plan type MUSCULAÇÃO takes entry 3, and any type other than
		// the two named takes entry 2.
		if (exerciseMainCategory == 0) {
			if (tipoPlanoTreino.equals("TREINO FUNCIONAL")) {
				allEvolutionsTypes = ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(1);
			} else {
				if (tipoPlanoTreino.equals("MUSCULAÇÃO")) {
					allEvolutionsTypes = ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(3);
				} else {
					allEvolutionsTypes = ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(2);
				}
			}
		} else {


			if (ListaPlanoTreino.getSingletonInstance() != null) {
				if (ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino() != null) {
					allEvolutionsTypes = ListaPlanoTreino.getSingletonInstance().getEvolucoesPlanoTreino().get(exerciseMainCategory);
				}
			}
		}

		// When there is no list for the key, only the inflated menu is shown and no chart is
		// loaded.
		if (allEvolutionsTypes == null) {
			return true;
		}
		currentIndex = 0;
		// The first chart is loaded here rather than in onCreate, so nothing appears until the
		// options menu is created; an empty list loads nothing and adds no items.
		if (allEvolutionsTypes.size() >= 1) {
			EvolucaosPlanoTreino ep = allEvolutionsTypes.get(currentIndex);
			getSupportActionBar().setTitle(ep.descricaoEvolucao);
			bt_lastWeek.setVisibility(View.VISIBLE);
			bt_lastMonth.setVisibility(View.VISIBLE);
			bt_last2Month.setVisibility(View.VISIBLE);

			getChartsData(ep.chartIndex, "new", ep.idRelacaoEvolucaoGruposTreino , ep.descricaoEvolucao, ep.abreviatura);
		}

		int i = 0;
		for (EvolucaosPlanoTreino ep : allEvolutionsTypes) {
			// The item id equals the list index, which onOptionsItemSelected uses directly as
			// currentIndex.
			menu.add(0, i, 0, ep.descricaoEvolucao);
			i++;
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
		} else {
			currentIndex = id;
			// Any id past the last index loads the general plan chart with the period buttons
			// hidden.
			if ((allEvolutionsTypes.size() - 1) < id) {
				bt_lastWeek.setVisibility(View.GONE);
				bt_lastMonth.setVisibility(View.GONE);
				bt_last2Month.setVisibility(View.GONE);
				getChartsData(Constants.URL_GERAL_CHARTS, "geral", 0, "", "");
				return true;
			}

			EvolucaosPlanoTreino ep = allEvolutionsTypes.get(currentIndex);
			getSupportActionBar().setTitle(ep.descricaoEvolucao);
			bt_lastWeek.setVisibility(View.VISIBLE);
			bt_lastMonth.setVisibility(View.VISIBLE);
			bt_last2Month.setVisibility(View.VISIBLE);
			getChartsData(ep.chartIndex, "new", ep.idRelacaoEvolucaoGruposTreino, ep.descricaoEvolucao, ep.abreviatura);
		}

		return true;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void getChartsData(String server_url, String attribute, int id, String desc, String unidade) {
		// Web view

		if (!attribute.equals("geral"))
		{
			// The general chart URL is used as given; other chart paths are relative to BASE_URL.
			server_url = Constants.BASE_URL + server_url;
		}

		// Large and extra-large screens get a 1005x425 chart and all others get 540x235; width and
		// height are always sent as 0.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {//tablet
			server_url = server_url + "?" + "width=" + 0 + "&height=" + 0 + "&widthC=" + 1005 + "&heightC=" + 425;
		} else {//smartphone
			server_url = server_url + "?" + "width=" + 0 + "&height=" + 0 + "&widthC=" + 540 + "&heightC=" + 235;
		}

		if (!attribute.equals("geral")) {
			// Only desc and unidade are URL-encoded. For example, interval 30 on a phone gives
			// path?width=0&height=0&widthC=540&heightC=235&numSocio=…&idExe=…&interval=30&attribute=new&id=…&desc=…&unidade=…
			server_url += "&numSocio=" + numSocio + "&idExe=" + idExercicio + "&interval=" + interval + "&attribute=" + attribute + "&id=" + id + "&desc=" + Uri.encode(desc) + "&unidade=" + Uri.encode(unidade);
		} else {
			// The general chart receives only the member and plan ids after the size parameters.
			server_url += "&numSocio=" + numSocio + "&id_planoTreino=" + idPlanoTreino;
		}

		// Stored in a field so the posted Runnable can read it when it runs.
		urlFinal = server_url;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);

		// The client is replaced on each call; it only dismisses progressDialog, and does nothing
		// when that is null.
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView webView, String url) {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		});

		SharedPreferences prefs = this.getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);

		final Map headers = new HashMap();
		headers.put("Content-Type", "application/json");
		// Falls back to the literal text accessToken when no token is saved.
		headers.put("Authorization", "Bearer " + prefs.getString("accessToken", "accessToken"));
		headers.put("Accept-Language", RestClient.lang);


		// The load is posted to the view's message queue instead of running inline.
		webView.post(new Runnable() {
			public void run() {
				webView.loadUrl(urlFinal, headers);
				Log.d("TESTE2", "RESTCLIENT -> " + urlFinal);
			}
		});

	}

	public void openChartsOptionsListView(View v) {
		// The View argument is unused and only matches the click-handler signature.
		spinnerChartOptions.performClick();
	}

	@SuppressLint("NewApi")
	public void showLastWeek(View v) {

		// The selected period button turns grey (100,100,100) and the other two turn black; each
		// period handler repeats this for its own button.
		bt_lastWeek.setBackgroundColor(Color.rgb(100, 100, 100));
		bt_lastMonth.setBackgroundColor(Color.rgb(0, 0, 0));
		bt_last2Month.setBackgroundColor(Color.rgb(0, 0, 0));

		interval = 7;//lastWeek

		// Reloads the chart for the current evolution type with the new interval, which relies on
		// currentIndex being a valid index into allEvolutionsTypes.
		getChartsData(allEvolutionsTypes.get(currentIndex).chartIndex, "new", allEvolutionsTypes.get(currentIndex).idRelacaoEvolucaoGruposTreino, allEvolutionsTypes.get(currentIndex).descricaoEvolucao, allEvolutionsTypes.get(currentIndex).abreviatura);
	}

	@SuppressLint("NewApi")
	public void showLastMonth(View v) {
		bt_lastWeek.setBackgroundColor(Color.rgb(0, 0, 0));
		bt_lastMonth.setBackgroundColor(Color.rgb(100, 100, 100));
		bt_last2Month.setBackgroundColor(Color.rgb(0, 0, 0));
		interval = 30;//lastMonth
		getChartsData(allEvolutionsTypes.get(currentIndex).chartIndex, "new", allEvolutionsTypes.get(currentIndex).idRelacaoEvolucaoGruposTreino, allEvolutionsTypes.get(currentIndex).descricaoEvolucao, allEvolutionsTypes.get(currentIndex).abreviatura);
	}

	@SuppressLint("NewApi")
	public void showLast2Month(View v) {
		bt_lastWeek.setBackgroundColor(Color.rgb(0, 0, 0));
		bt_lastMonth.setBackgroundColor(Color.rgb(0, 0, 0));
		bt_last2Month.setBackgroundColor(Color.rgb(100, 100, 100));
		interval = 60;//last2Month
		getChartsData(allEvolutionsTypes.get(currentIndex).chartIndex, "new", allEvolutionsTypes.get(currentIndex).idRelacaoEvolucaoGruposTreino, allEvolutionsTypes.get(currentIndex).descricaoEvolucao, allEvolutionsTypes.get(currentIndex).abreviatura);
	}
}
