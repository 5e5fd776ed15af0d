package com.syrevan.BalanceClub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;
import com.syrevan.BalanceClub.library.UploudMessageMediaToServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Writes a new message, with an optional attachment, to the people that prefs
 * "arrayOfClientOrEmployee" lists ("[42]" or "[12,15]"): clients when "TypeOfRequest" is "CLIENT",
 * else employees. Returns 9001 once sent, with the new conversation's ids as int extras
 * fk_idFuncionarioMensagens and fk_idFuncionarioMensagensAssunto, and 9002 when left unsent.
 */
public class VirtualGymNotificationSendNew extends CustomAppCompatActivity {

    static final int PICK_ATTACHMENT = 1;

    private SharedPreferences prefs;
    private JSONArray recipients;
    private EditText editTextSubject, editTextMessage;
    private TextView textViewAttachment;
    private String[] attachment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_send_new);
        setTitle(R.string.notification_new);
        setResult(ConstantsNew.NOTIFICATION_REQUEST_NOTIFICATION_NOT_SENT);
        prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        try {
            recipients = new JSONArray(prefs.getString("arrayOfClientOrEmployee", "[]"));
            ((TextView) findViewById(R.id.textViewRecipients)).setText(getString(R.string.notification_to, recipients.join(", ")));
        } catch (JSONException e) {
            recipients = new JSONArray();
        }
        editTextSubject = (EditText) findViewById(R.id.editTextSubject);
        editTextMessage = (EditText) findViewById(R.id.editTextReply);
        editTextMessage.setHint(R.string.notification_message_hint);
        textViewAttachment = (TextView) findViewById(R.id.textViewAttachment);
        findViewById(R.id.buttonAttach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickAttachment(VirtualGymNotificationSendNew.this);
            }
        });
        findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_ATTACHMENT && resultCode == RESULT_OK && data != null)
            attachment = readAttachment(this, data.getData(), textViewAttachment);
    }

    private void send() {
        String subject = editTextSubject.getText().toString().trim();
        String message = editTextMessage.getText().toString().trim();
        if (subject.isEmpty() || message.isEmpty() || recipients.length() == 0) {
            Toast.makeText(this, R.string.notification_fill_fields, Toast.LENGTH_LONG).show();
            return;
        }
        final boolean single = recipients.length() == 1;
        JSONObject body = new JSONObject();
        try {
            body.put("numFuncionario", prefs.getString("numFuncionario", ""));
            body.put("assunto", LayoutUtilities.encodeToNonLossyAscii(subject));
            body.put("mensagem", LayoutUtilities.encodeToNonLossyAscii(message));
            if (single)
                body.put("CLIENT".equals(prefs.getString("TypeOfRequest", "CLIENT")) ? "numSocioDestino" : "numFuncionarioDestino", recipients.getString(0));
            else
                body.put("numSocios", recipients);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ProgressBuilder progress = new ProgressBuilder(this, R.string.notification_sending);
        progress.showProgressDialog();
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.postJson(this, single ? Constants.URL_POST_SEND_NOTIFICATION : Constants.URL_POST_SEND_MULTIPLE_NOTIFICATION,
                new StringEntity(body.toString(), "UTF-8"), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        progress.dismissProgressDialog();
                        try {
                            JSONObject reply = new JSONObject(new String(responseBody, "UTF-8"));
                            JSONArray sent = single ? new JSONArray().put(reply) : reply.getJSONArray("notifications");
                            if (reply.getInt(single ? "successSendNotificationToClientOrEmployee" : "successSendNotificationToMultipleClients") == 1) {
                                for (int i = 0; attachment != null && i < sent.length(); i++)
                                    uploadAttachment(VirtualGymNotificationSendNew.this, sent.getJSONObject(i).getString("id_funcionarios_mensagens"), attachment);
                                prefs.edit().putString("realodNot", "1").apply();
                                Intent data = new Intent();
                                data.putExtra("fk_idFuncionarioMensagens", sent.getJSONObject(0).getInt("id_funcionarios_mensagens"));
                                data.putExtra("fk_idFuncionarioMensagensAssunto", sent.getJSONObject(0).getInt("fk_idFuncionarioMensagensAssunto"));
                                setResult(ConstantsNew.NOTIFICATION_REQUEST_NOTIFICATION_SENT, data);
                                finish();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(VirtualGymNotificationSendNew.this, R.string.notification_not_sent, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        progress.dismissProgressDialog();
                        Toast.makeText(VirtualGymNotificationSendNew.this, R.string.notification_not_sent, Toast.LENGTH_LONG).show();
                    }
                });
    }

    static void pickAttachment(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, PICK_ATTACHMENT);
    }

    /**
     * Copies the picked file into the cache, where the upload service reads it, and names it in
     * the label; returns {path, mediaType}, or null when it can't be read.
     */
    static String[] readAttachment(Context context, Uri uri, TextView label) {
        File file = new File(context.getCacheDir(), new File(String.valueOf(uri.getLastPathSegment())).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String type = context.getContentResolver().getType(uri);
        if (type == null) type = URLConnection.guessContentTypeFromName(file.getName());
        label.setText(context.getString(R.string.notification_attachment, file.getName()));
        label.setVisibility(View.VISIBLE);
        return new String[]{file.getPath(), type == null ? "file" : type.split("/")[0]};
    }

    /**
     * Hands the attachment of a sent message to the upload service; "nextRequest" 0: no other file
     * follows for that message.
     */
    static void uploadAttachment(Context context, String messageId, String[] attachment) {
        Intent intent = new Intent(context, UploudMessageMediaToServer.class);
        intent.putExtra("fk_idFuncionarioMensagens", messageId);
        intent.putExtra("uri", attachment[0]);
        intent.putExtra("mediaType", attachment[1]);
        intent.putExtra("nextRequest", "0");
        context.startService(intent);
    }
}
