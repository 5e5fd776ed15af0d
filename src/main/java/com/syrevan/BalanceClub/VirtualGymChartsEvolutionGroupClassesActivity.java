package com.syrevan.BalanceClub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.RestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The attendance history of one class slot (its weekday and hour): the server's chart page in a
 * WebView, fetched with the stored bearer token as VirtualGymChartsEvolutionActivity does.
 */
public class VirtualGymChartsEvolutionGroupClassesActivity extends CustomAppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_class_chart);
        Bundle extras = getIntent().getExtras();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.classes_chart_title, extras.getString("nome"), extras.getString("dia_semana"), extras.getString("horas")));

        // Large and xlarge screens get the tablet chart size.
        String url = Constants.URL_GROUP_CLASSES_HISTORY_CHARTS;
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            url += "?width=0&height=0&widthC=1005&heightC=425";
        } else {
            url += "?width=0&height=0&widthC=540&heightC=235";
        }
        try {
            url += "&fk_idFuncionariosAtividadesGrupo=" + extras.getString("fk_idFuncionariosAtividadesGrupo")
                    + "&dia_semana=" + URLEncoder.encode(extras.getString("dia_semana"), "UTF-8")
                    + "&horas=" + URLEncoder.encode(extras.getString("horas"), "UTF-8")
                    + "&nome=" + URLEncoder.encode(extras.getString("nome"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString("accessToken", "accessToken"));
        headers.put("Accept-Language", RestClient.lang);

        WebView webView = (WebView) findViewById(R.id.chartview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url, headers);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
