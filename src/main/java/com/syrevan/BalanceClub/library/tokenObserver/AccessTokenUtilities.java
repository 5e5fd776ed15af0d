package com.syrevan.BalanceClub.library.tokenObserver;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.BalanceClub.R;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.RestClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that fetches a new access token and tells the waiting TokenObservers the result: 1 on
 * success, 0 on failure.
 */
public class AccessTokenUtilities implements Subject {
    /**
     * Variable holds singleton Instance.
     */
    private static AccessTokenUtilities INSTANCE;

    /**
     * Indicates if getAccessTokenRequest is running, so we can avoid duplicate ones.
     */
    private boolean isTokenRequestRunning = false;

    /**
     * Holds the TokenObservers.
     */
    private ArrayList<TokenObserver> mObservers = new ArrayList<TokenObserver>();

    private static SharedPreferences prefs;

    /**
     * Counts generateAccessToken calls since the last getInstance() or server answer. The sixth
     * call in a row, where 6 > 5, gives up and notifies 0.
     */
    public static int maxRequest = 0;

    /**
     *  Method return Instance of {@link AccessTokenUtilities}.
     */
    public static AccessTokenUtilities getInstance(){
        // The single instance is created lazily on first use.
        if(INSTANCE == null){
            INSTANCE = new AccessTokenUtilities();
        }
        /**
         * Reset counter for maxRequest. (maxRequest is shared by this singleton)
         */
        AccessTokenUtilities.maxRequest = 0;
        return INSTANCE;
    }

    /**
     * Private so that getInstance() is the only way to get an instance.
     */
    private AccessTokenUtilities(){}


    /**
     * Method requests an accessToken from the server and saves it.
     * need @param Activity reference.
     */
    public void generateAccessToken(final Activity activity, Context context, final Object progressDialog){
        //Check if member attributes are set.
        if(activity == null || context == null) {
            return;
        //Check if generateTokenRequest is already runnung.
        } else if(isTokenRequestRunning) {
            return;
        } else {
            // Set before anything else so a second call made while this one runs returns at once.
            isTokenRequestRunning = true;
        }

        // Do not go over 5 iterations for error proof solution.
        if(++AccessTokenUtilities.maxRequest > 5) {
            // Each observer is dropped after it is notified, so waiting requests are released with
            // 0 instead of retrying again.
            isTokenRequestRunning = false;
            notifyObservers(0);
            return;
        }

        // The stored credentials default to empty strings when missing, so the request is still
        // sent.
        prefs = activity.getSharedPreferences("com.ovg_manager", 0);
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("username", prefs.getString("username", ""));
            jsonParams.put("password", prefs.getString("password", ""));
            jsonParams.put("typeOS", 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
        //Retrieve access token from the server.
        RestClient.currentToken = "";
        // The current token is cleared before the call, so nothing reuses it while the new one is
        // pending.
        RestClient.postJson(context, Constants.BASE_URL, "apiUsers.php?method=generateTokenByEmployee", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared first so an observer notified below can start a new token request.
                isTokenRequestRunning = false;
                String str;
                try {
                    str = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // An empty string makes the JSONObject parse below throw, which leads to the
                    // error branch.
                    str = "";
                }
                try {
                    JSONObject object = new JSONObject(str);
                    // A missing key or a non-numeric value throws, and lands in the catch below.
                    if (Integer.parseInt(object.getString("successGenerateTokenByEmployee")) == 1) {
                        prefs.edit().putString("accessToken", object.getString("token")).apply();

                        //When accessToken is generated successfuly, notify all requests in the queue to retry.
                        notifyObservers(1);

                        /**
                         * Hide the progress dialog, if any.
                         */
                        LayoutUtilities.dismissDialog(activity, progressDialog);
                    } else {

                        notifyObservers(0);
                        // Resets the counter so a later attempt starts again from zero.
                        AccessTokenUtilities.maxRequest = 0;

                        /**
                         * Hide the progress dialog, if any.
                         */
                        LayoutUtilities.dismissDialog(activity, progressDialog);
                    }
                    //Handle error on jsonObj.
                } catch (Exception e) {
                    e.printStackTrace();
                    AccessTokenUtilities.maxRequest = 0;
                    notifyObservers(0);
                    Toast.makeText(activity, R.string.no_comunication_message, Toast.LENGTH_SHORT).show();

                    /**
                     * Hide the progress dialog, if any.
                     */
                    LayoutUtilities.dismissDialog(activity, progressDialog);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                isTokenRequestRunning = false;
                Toast.makeText(activity, R.string.no_comunication_message, Toast.LENGTH_SHORT).show();
                AccessTokenUtilities.maxRequest = 0;
                notifyObservers(0);
                /**
                 * Hide the progress dialog, if any.
                 */
                LayoutUtilities.dismissDialog(activity, progressDialog);
            }
        });
    }

    @Override
    public void registerObserver(TokenObserver ob) {
        // Duplicates are ignored, so an observer is notified at most once per notify.
        if(!mObservers.contains(ob)) mObservers.add(ob);
    }

    @Override
    public void removeObserver(TokenObserver ob) {
        if(mObservers.contains(ob)) mObservers.remove(ob);
    }

    @Override
    public void notifyObservers(Integer arg) {
        // One-shot delivery: each observer is removed after its callback and must register again
        // to hear later changes.
        for(Iterator<TokenObserver> iterator = mObservers.iterator(); iterator.hasNext();){
            TokenObserver ob = iterator.next();
            ob.onTokenChange(arg);
            iterator.remove();
        }
    }
}
