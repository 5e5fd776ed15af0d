/*
 * Uploads a single message attachment file through MultipartUtility from a background
 * IntentService, with a notification showing progress. The service creates a low-importance
 * channel on Android O and later, then starts in the foreground with a "started" notification. It
 * builds the URL from the message id and media type, sends the file and nextRequest, and reads a
 * JSON success flag. Finally it leaves the foreground and reposts the notification under the same
 * id with a result message. The repost also carries a tap action that reopens
 * VirtualGymLoginActivity.
 */
package com.syrevan.BalanceClub.library;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;

import com.syrevan.BalanceClub.R;
import com.syrevan.BalanceClub.VirtualGymLoginActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class UploudMessageMediaToServer extends IntentService {
    /**
     * The foreground notification and the final result share this id, so the result replaces the
     * progress notification.
     */
    private static int UPLOUD_NOTIFICATION_ID = 100000;
    /**
     * Reassigned on each handled intent, from the uri extra.
     */
    File file;

    public UploudMessageMediaToServer() {
        super("UploudMessageMediaToServer");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = null;

            String title;
            String description;
            int importance;

            title = "Carregamento de Ficheiros";
            description = "Carregamento de ficheiros";
            importance = NotificationManager.IMPORTANCE_LOW;

            // The channel id is the title string, which matches the id given to the builder below,
            // so both notifications go to this silent, badge-free channel.
            mChannel = new NotificationChannel(title, description, importance);

            mChannel.setDescription(description);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(null);
            mChannel.setShowBadge(false);
            mNotifyManager.createNotificationChannel(mChannel);
        }
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.logo_gym);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.getApplicationContext(), "Carregamento de Ficheiros");
        mBuilder.setSmallIcon(R.drawable.ic_gcm_small);
        mBuilder.setVibrate(null);
        mBuilder.setLargeIcon(largeIcon);
        mBuilder.setContentTitle("Anexo");
        mBuilder.setContentText("O anexo começou a ser carregado");
        // The service goes into the foreground before the upload starts, so the "started" text
        // shows for the whole transfer.
        startForeground(UPLOUD_NOTIFICATION_ID, mBuilder.build());
        // This default stays when extras are missing or the reply is not valid JSON.
        String message = "O anexo não foi carregado";
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String fk_idFuncionarioMensagens  = extras.getString("fk_idFuncionarioMensagens");
            String mediaType = extras.getString("mediaType");
            String uri = extras.getString("uri");
            String nextRequest = extras.getString("nextRequest");

            // The message id and media type go in the query string; the file and nextRequest go in
            // the request body.
            StringBuilder paramsURL = new StringBuilder(Constants.BASE_URL+"aws_sdk/aws-php-sample/addImageToNotification.php")
                    .append("?fk_id_funcionarios_mensagens=").append(fk_idFuncionarioMensagens)
                    .append("&mediaType=").append(mediaType)
                    ;
            // The uri extra is used as a plain file-system path.
            file = new File(uri);
            // Relaxes the StrictMode thread policy for this handler thread before the blocking
            // network call.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                String charset = "UTF-8";
                MultipartUtility multipart = new MultipartUtility(paramsURL.toString(), charset);
                multipart.addFilePart("anexo", file);
                multipart.addFormField("nextRequest", nextRequest);
                String res = "";
                // The reply lines are joined with spaces and parsed as one JSON object.
                List<String> response = multipart.finish();
                for (String line : response) {
                    res += line + " ";
                }
                JSONObject resp = new JSONObject(res);
                // A flag of 0 means not uploaded; any other integer is reported as uploaded.
                if (Integer.valueOf(resp.getInt("successAddImageToNotification")) == 0) {
                    message = "O anexo não foi carregado!";
                } else {
                    message = "O anexo foi carregado!";
                }
            } catch (IOException e) {
                // Every IOException from the upload produces this text, not only a missing file.
                message = "O anexo não foi carregado, porque o ficheiro não existe!";
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Tapping the result reopens the login activity with the upload marker and message id;
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
            Intent resultIntent = new Intent(this, VirtualGymLoginActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.putExtra("carregamento_anexo", "1");
            resultIntent.putExtra("fk_idFuncionarioMensagens", fk_idFuncionarioMensagens);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
        }
        mBuilder.setContentText(message);
        if (mNotifyManager != null) {
            // stopForeground(true) removes the ongoing notification, and notify then posts the
            // final text under the same id.
            stopForeground(true);
            mNotifyManager.notify(UPLOUD_NOTIFICATION_ID, mBuilder.build());
        }
    }


}
