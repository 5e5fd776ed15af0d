/*
 * Builds the close-task address from the intent extras, waits for an access token, then loads the
 * form with the token both in the query and in an Authorization header. onCreate registers the
 * screen as a token observer before it asks for a token, so onTokenChange is what starts the page
 * load. The page's console messages become blocking dialogs. Every way out of the screen goes
 * through finishAction, which sets the result before finishing.
 */
package com.syrevan.BalanceClub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.RestClient;
import com.syrevan.BalanceClub.library.tokenObserver.AccessTokenUtilities;
import com.syrevan.BalanceClub.library.tokenObserver.TokenObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Closes a task (or one day of a repetitive task) through the backend's web form, shown as
 * GenericWebView shows its pages. The page reports through console messages "<type>##<text>":
 * type 1 means the task was closed and returns 601; back returns 602.
 */
public class VirtualGymWebCloseTask extends CustomAppCompatActivity implements TokenObserver {

    WebView webView;
    SharedPreferences prefs;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_close_task);
        prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        getSupportActionBar().setTitle(R.string.finalizar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // For idTarefa 12 without repeticao this is BASE_URL + CLOSE_TASK + "&idTarefa=12"; the
        // token is appended only at load time, in onTokenChange.
        url = Constants.BASE_URL + Constants.CLOSE_TASK + "&idTarefa=" + extras.getString("idTarefa");
        if (extras.getString("repeticao") != null)
            url += "&repeticao=" + extras.getString("repeticao") + "&dataTarefaRepeticao=" + extras.getString("dataTarefaRepeticao");

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the form's links and redirects inside this WebView instead
        // of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // The page must log exactly one "##". "1##Saved" gives a dialog that closes the
                // screen on Ok, and "0##Error" gives a dialog only. "a##b##c", or a message
                // without "##", is ignored. Returning true marks every message as handled.
                String[] report = consoleMessage.message().split("##");
                if (report.length == 2) showMessage(report[1], report[0].equals("1"));
                return true;
            }
        });

        AccessTokenUtilities.maxRequest = 0;
        AccessTokenUtilities tokens = AccessTokenUtilities.getInstance();
        // Registering before generateAccessToken makes sure the state that call reaches is
        // delivered to onTokenChange.
        tokens.registerObserver(this);
        tokens.generateAccessToken(this, getApplicationContext(), null);
    }

    @Override
    public void onTokenChange(Integer tokenState) {
        // Only state 1 loads the form; any other state leaves the WebView empty.
        if (tokenState != 1) return;
        String accessToken = prefs.getString("accessToken", "accessToken");
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        headers.put("Accept-Language", RestClient.lang);
        webView.loadUrl(url + "&token=" + accessToken, headers);
    }

    private void showMessage(String text, final boolean closed) {
        // The dialog is not cancelable, so it can only be left through Ok, and the update result
        // is set only when the page reported type 1.
        new AlertDialog.Builder(this).setTitle(R.string.warning).setMessage(text).setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (closed) finishAction(true);
                    }
                }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishAction(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishAction(false);
    }

    void finishAction(boolean closed) {
        setResult(closed ? ConstantsNew.WEB_CLOSE_TASK_RESPONSE_UPDATE : ConstantsNew.WEB_CLOSE_TASK_RESPONSE_NO_UPDATE);
        finish();
    }
}
