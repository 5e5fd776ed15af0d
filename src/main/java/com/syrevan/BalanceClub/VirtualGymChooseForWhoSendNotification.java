package com.syrevan.BalanceClub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.RestClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * Starts a conversation with a colleague: lists the employees of the current gym and, once one is
 * picked, writes the first message with VirtualGymNotificationSendNew. Returns 1001 with the new
 * conversation's ids as int extras fk_idFuncionarioMensagens and fk_idFuncionarioMensagensAssunto.
 */
public class VirtualGymChooseForWhoSendNotification extends CustomAppCompatActivity {

    private SharedPreferences prefs;
    private final ArrayList<String> numbers = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_for_who_send);
        setTitle(R.string.notification_choose);
        prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        final ListView list = (ListView) findViewById(R.id.listViewEmployees);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                prefs.edit().putString("TypeOfRequest", "EMPLOYEE")
                        .putString("arrayOfClientOrEmployee", "[" + numbers.get(position) + "]").apply();
                startActivityForResult(new Intent(VirtualGymChooseForWhoSendNotification.this, VirtualGymNotificationSendNew.class),
                        ConstantsNew.NOTIFICATION_REQUEST);
            }
        });
        RequestParams params = new RequestParams();
        params.put("gymName", prefs.getString("ginasioActual", ""));
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.get(ConstantsNew.GET_ALL_EMPLOYEES_GYM, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONArray rows = new JSONObject(new String(responseBody, "UTF-8")).getJSONArray("getAllEmployeesOfGym");
                    for (int i = 0; i < rows.length(); i++) {
                        String number = rows.getJSONObject(i).getString("numFuncionario");
                        if (number.equals(prefs.getString("numFuncionario", ""))) continue;
                        numbers.add(number);
                        names.add(rows.getJSONObject(i).getString("nickname"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (names.isEmpty())
                    Toast.makeText(VirtualGymChooseForWhoSendNotification.this, R.string.notification_no_employees, Toast.LENGTH_LONG).show();
                list.setAdapter(new ArrayAdapter<>(VirtualGymChooseForWhoSendNotification.this, android.R.layout.simple_list_item_1, names));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(VirtualGymChooseForWhoSendNotification.this, R.string.no_comunication_message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ConstantsNew.NOTIFICATION_REQUEST && resultCode == ConstantsNew.NOTIFICATION_REQUEST_NOTIFICATION_SENT) {
            setResult(ConstantsNew.SEND_NOTIFICATION_REQUEST_SUCCESS, data);
            finish();
        }
    }
}
