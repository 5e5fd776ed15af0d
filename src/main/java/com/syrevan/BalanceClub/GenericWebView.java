/*
 * Shows a server page inside a WebView once an access token is ready, then reports back to the
 * calling screen whether something was updated. onCreate lays out the screen, configures the
 * WebView and reads the launch extras. It then registers this activity as a token observer and
 * asks for a token. onTokenChange picks the page to load from the extras: directUrl first, then
 * the questionnaire form, then the task-responses page. The page talks back through console
 * messages, which open a dialog and can close the activity with a result code through
 * finishAction.
 */
package com.syrevan.BalanceClub;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.RestClient;
import com.syrevan.BalanceClub.library.tokenObserver.AccessTokenUtilities;
import com.syrevan.BalanceClub.library.tokenObserver.Subject;
import com.syrevan.BalanceClub.library.tokenObserver.TokenObserver;

import java.util.HashMap;
import java.util.Map;

public class GenericWebView extends CustomAppCompatActivity implements TokenObserver {

    WebView webView;
    String idTipoQuestionario;
    String numSocio;
    String idQuestionarios = null;
    String idTarefas = null;
    String directUrl = null;
    /**
     * Defaults to 1 and is sent as updateInquiry only when idQuestionarios is present.
     */
    int edit = 1;
    SharedPreferences prefs;
    private Subject mAccessTokenUtilities;
    private ProgressDialog progressDialog;

    /**
     * Must run after setContentView, since it looks up the WebView, and before onTokenChange,
     * since it sets prefs. The progress dialog shown here stays up until a page finishes loading.
     */
    public void importAssets(){
        LayoutUtilities.setAppLocale(this);
        progressDialog = ProgressDialog.show(this, "", getString(R.string.VirtualGymTaskEditorActivity_9));
        webView = (WebView) this.findViewById(R.id.webView);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.argb(0, 255, 255, 255));
        // Loading each link in this same WebView and returning true keeps navigation inside the
        // activity instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                // Skips dismissal while the activity is finishing; onDestroy dismisses the dialog
                // in that case.
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
                    progressDialog.dismiss();
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                try{
                    Log.d("CONSOLA", "onConsoleMessage: " + consoleMessage.message() );
                    // Page messages have the form "<type>##<text>"; type "1" closes and reports an update
                    String[] consoleAPI = consoleMessage.message().split("##");
                    // If the text has no "##", reading index 1 throws and the empty catch drops
                    // the message, so ordinary console logs show no dialog.
                    String type     = consoleAPI[0];
                    String message  = consoleAPI[1];

                    Boolean resposta = false;
                    Boolean update = false;
                    // Type "1" makes Ok close the activity with the update result; any other type
                    // shows the text and Ok only dismisses it. For example, "1##Saved" shows
                    // "Saved", and Ok then finishes with WEB_GENERIC_UPDATE.
                    if(type.equals("1")){
                        resposta = true;
                        update = true;
                    }
                    GenericWebView.this.showAlertDialogMessage(
                            GenericWebView.this.getString(R.string.warning),
                            message, resposta, update);

                }catch (Exception ex){

                }
                // Returning true marks the console message as handled.
                return true;
            }
        });
        // Same preferences file that LanguageSettingsActivity uses; onTokenChange reads
        // accessToken and numFuncionario from it.
        prefs = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
    }

    /**
     * Each extra is optional, and a missing key leaves the field default (null, or 1 for edit).
     * fk_idTipoQuestionario goes through String.valueOf, so any stored type is accepted, while the
     * others are read as String or int.
     */
    public void initVars()
    {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("fk_idTipoQuestionario")) {
                idTipoQuestionario = String.valueOf(extras.get("fk_idTipoQuestionario"));
            }
            if (extras.containsKey("numSocio")) {
                numSocio = extras.getString("numSocio");
            }
            if (extras.containsKey("idQuestionarios")) {
                idQuestionarios = extras.getString("idQuestionarios");
            }
            if (extras.containsKey("edit")) {
                edit = extras.getInt("edit");
            }
            if (extras.containsKey("idTarefas")) {
                idTarefas = extras.getString("idTarefas");
            }
            if(extras.containsKey("directUrl")){
                directUrl = extras.getString("directUrl");
                Log.d("RESTCLIENT", directUrl);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try{
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch (Exception ex){}
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_close_task);
        importAssets();
        initVars();
        LayoutUtilities.correctRotation(this);

        // The title depends on whether an existing questionnaire was passed; a customBarName
        // extra, read as a string resource id, overrides it.
        if (idQuestionarios != null) {
            getSupportActionBar().setTitle(R.string.GenericWebView_2);
        } else {
            getSupportActionBar().setTitle(R.string.GenericWebView_3);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("customBarName")) {
                getSupportActionBar().setTitle(extras.getInt("customBarName"));
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The counter is reset and the observer registered before generateAccessToken, so the
        // outcome reaches onTokenChange.
        AccessTokenUtilities.maxRequest=0;
        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
        mAccessTokenUtilities.registerObserver(this);
        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(this, getApplicationContext(), null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Integer id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation reports no update, the same as the back button.
            finishAction(false);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishAction(false);
    }

    /**
     * The caller tells the two outcomes apart only by result code, because the Intent carries no
     * extras.
     */
    public void finishAction(Boolean action) {
        Intent intent = new Intent();
        if(action){
            setResult(ConstantsNew.WEB_GENERIC_UPDATE, intent);
        }else {
            setResult(ConstantsNew.WEB_GENERIC_NO_UPDATE, intent);
        }
        finish();
    }

    /**
     * The dialog can't be cancelled, so the user must press Ok. Ok finishes the activity only when
     * close is true, passing update on as the result.
     */
    private void showAlertDialogMessage(String title, String text, Boolean close, Boolean update) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        if(close){
                            finishAction( update);
                        }
                    }
                });

        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onTokenChange(Integer tokenState) {
        // Only state 1 loads a page. The branches are exclusive, so directUrl wins when several
        // extras are set.
        if(tokenState == 1) {
            String accessToken = prefs.getString("accessToken", "accessToken");
            String numFuncionario = prefs.getString("numFuncionario", "");
            if(directUrl != null){
                final Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                // directUrl receives the token as a Bearer header, while the two built URLs carry
                // it as a query parameter instead.
                headers.put("Authorization", "Bearer " + prefs.getString("accessToken", "accessToken"));
                headers.put("Accept-Language", RestClient.lang);
                // post queues the load on the view's message queue, so it runs on the UI thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        GenericWebView.this.webView.loadUrl(directUrl, headers);
                    }
                });
            }else if (idTipoQuestionario != null) {

                final StringBuilder stringBuilder = new StringBuilder();
                // Builds the questionnaire form URL on a lower-cased host. For example, numSocio
                // "5" and idTipoQuestionario "2" give a query starting
                // numSocio=5&numFuncionario=…&idTipoQuestionario=2&typeOS=8.
                stringBuilder.append( "https://" + "ClubApp".toLowerCase() +".gymportal.example/closeInquiryForm/?");
                stringBuilder.append("numSocio=" + numSocio);
                stringBuilder.append("&numFuncionario=" + numFuncionario);
                stringBuilder.append("&idTipoQuestionario=" + idTipoQuestionario);
                stringBuilder.append("&typeOS=" + 8);
                stringBuilder.append("&token=" + accessToken);
                // updateInquiry and idQuestionarios are added only when an existing questionnaire
                // is being opened.
                if(idQuestionarios != null){
                    stringBuilder.append("&updateInquiry=" + edit);
                    stringBuilder.append("&idQuestionarios=" + idQuestionarios);
                }

                stringBuilder.append( "&lang=" + RestClient.lang);

                final Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept-Language", RestClient.lang);

                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        GenericWebView.this.webView.loadUrl(stringBuilder.toString(), headers);
                    }
                });

            } else if (idTarefas != null) {
                StringBuilder stringBuilder = new StringBuilder();
                // Builds the task-responses URL, which is loaded right away without extra headers
                // and without post.
                stringBuilder.append("https://" + "ClubApp".toLowerCase()+".gymportal.example/checkInquiryReponses/?");
                stringBuilder.append("idTarefas=" + idTarefas);
                stringBuilder.append("&transparent=0&typeOS=8&token=" + accessToken);

                webView.loadUrl(stringBuilder.toString());
            }
        }
    }
}
