package com.syrevan.BalanceClub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.LoginUtilities;
import com.syrevan.BalanceClub.library.PreferencesHelper;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * The login form: the employee's username and password, checked by the backend.
 */
public class VirtualGymMainLoginActivity extends CustomAppCompatActivity {

    EditText editTextUsername;
    EditText editTextPassword;
    CheckBox checkBoxAutomaticLogin;
    ProgressBuilder progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        editTextUsername = (EditText) findViewById(R.id.editTextUsername);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        checkBoxAutomaticLogin = (CheckBox) findViewById(R.id.checkBoxAutomaticLogin);
        checkBoxAutomaticLogin.setChecked(new PreferencesHelper(this).getBoolAutomaticLogin());
        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        final String username = editTextUsername.getText().toString().trim();
        final String password = editTextPassword.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            showMessage(getString(R.string.login_fill_fields));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
            json.put("typeOS", 8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = new ProgressBuilder(this);
        progressDialog.showProgressDialog();
        RestClient.currentToken = "";
        RestClient.postJson(this, Constants.LOGIN_URL, new StringEntity(json.toString(), "UTF-8"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                progressDialog.dismissProgressDialog();
                try {
                    JSONObject reply = new JSONObject(new String(bytes, "UTF-8"));
                    if (reply.getInt("successLoginUserEmployee") != 1) {
                        showMessage(reply.getString("message"));
                        return;
                    }
                    SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
                    LoginUtilities.saveLogin(prefs, username, password, reply);
                    PreferencesHelper preferencesHelper = new PreferencesHelper(VirtualGymMainLoginActivity.this);
                    preferencesHelper.setBoolAutomaticLogin(checkBoxAutomaticLogin.isChecked());
                    preferencesHelper.savePreferences();
                    Intent intent = new Intent(VirtualGymMainLoginActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage(getString(R.string.no_comunication_message));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismissProgressDialog();
                showMessage(getString(R.string.no_comunication_message));
            }
        });
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ok", null).show();
    }
}
