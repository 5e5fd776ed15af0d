/*
 * Sends GET and POST requests through one shared AsyncHttpClient and wraps each caller's handler
 * in CustomAsyncHttpResponseHandler, which reads a "status" field from the JSON reply. A status of
 * 110 or 111 makes generateToken log in again with the stored credentials, save the new token in
 * currentToken and in preferences, and replay the original call by its method name. Any other
 * status goes straight to the caller's handler. calledMethods counts attempts per request tag, so
 * a request is renewed at most maximoTentativas times, and a settled request drops its entry. When
 * the login is refused, the plan is cleared, open progress dialogs are closed and the login screen
 * is opened.
 */
package com.syrevan.BalanceClub.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.MainActivity;
import com.syrevan.BalanceClub.OnVirtualGym;
import com.syrevan.BalanceClub.VirtualGymMainLoginActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {

	public static final String TAG = "RESTCLIENT";
	/**
	 * Shared by every request, so headers added with addHeader apply to the client as a whole, not
	 * to a single call.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Bearer token. While it is empty, the request methods add no Authorization header.
	 */
	public static String currentToken = "";
	/**
	 * Sent as Accept-Language. GET sends it only when a token is set, while the POST methods
	 * always send it.
	 */
	public static String lang = "";
	public Context context;
	/**
	 * Number of attempts a tag may make before a 110/111 reply is turned into a failure. With 1, a
	 * request is renewed once and replayed once.
	 */
	public static int maximoTentativas = 1;

	/**
	 * Returns the shared client, creating it if it is null, and sets the connect, response and
	 * overall timeouts to 300000 ms (five minutes) on every call.
	 */
	public static AsyncHttpClient getInstance() {


		if (client == null) {
			client = new AsyncHttpClient();
		}
		client.setConnectTimeout(300000);
		client.setResponseTimeout(300000);
		client.setTimeout(300000);
		return client;
	}

	/**
	 * Keeps the original request's arguments so generateToken can replay it with a fresh token.
	 * Only the arguments used by that method name are filled in; the rest are null.
	 */
	private static class CustomAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

		String method;
		String url;
		RequestParams params;
		Context context;
		StringEntity stringEntity;
		HttpEntity httpEntity;
		AsyncHttpResponseHandler responseHandler;

		public CustomAsyncHttpResponseHandler(String method, String url, RequestParams params, Context context, StringEntity stringEntity, HttpEntity httpEntity, AsyncHttpResponseHandler responseHandler) {
			this.method = method;
			this.url = url;
			this.params = params;
			this.context = context;
			this.stringEntity = stringEntity;
			this.httpEntity = httpEntity;
			this.responseHandler = responseHandler;
		}

		/**
		 * Builds the calledMethods key from method, URL, params and entity body joined by "---",
		 * with "null" for missing parts. For example, a GET to "x.php" with params "a=1" gives
		 * "get---x.php---a=1---null", because reading a null entity throws and is caught.
		 */
		public String getMethodTag(){

			String retorno = method + "---" + url;

			if(params!=null) retorno += "---" + params.toString();
			else retorno += "---" + null;

			try {
				retorno += "---" + EntityUtils.toString(stringEntity);
			} catch (Exception e) {
				retorno += "---" + null;
			}

			return retorno;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

			// Status 110 ou 111 -> gerar novo token

			Integer t = calledMethods.get(getMethodTag());
			// The entry may already have been removed, so the tag is registered again to get a
			// count of at least 1.
			if(t==null){
				addMethodToStack(getMethodTag());
				t = calledMethods.get(getMethodTag());
			}

			// A reply that isn't JSON or has no "status" field counts as 200.
			int status = getStatus(statusCode, headers, bytes);

			// The count only limits token renewals: a good reply always reaches the caller.
			if(t>maximoTentativas && (status == 110 || status == 111)) status = 500;

			// Trace with maximoTentativas 1: the first send stores count 1, and a 110 reply renews
			// the token. The replay raises the count to 2, so a second 110 becomes 500 and goes to
			// onFailure.
			switch (status){
				case 110:
				case 111:
					generateToken(method, url, params, context, stringEntity, httpEntity, responseHandler);
					break;
				case 200:
					removeMethodFromStack(getMethodTag());
					responseHandler.onSuccess(statusCode, headers, bytes);
					break;
				default:
					removeMethodFromStack(getMethodTag());
					// The caller gets the original HTTP code and body with an empty Throwable,
					// since the failure comes from the JSON status and not from the transport.
					responseHandler.onFailure(statusCode, headers, bytes, new Throwable());
					break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
			// Transport and HTTP errors are passed on without any token renewal.
			removeMethodFromStack(getMethodTag());
			responseHandler.onFailure(statusCode, headers, bytes, throwable);
		}
	}

	/**
	 * Attempt counts keyed by getMethodTag. An entry lives from the send until the reply is
	 * settled.
	 */
	static HashMap<String, Integer> calledMethods = new HashMap<>();

	/**
	 * Starts a missing tag at 0 and then adds 1, so a first call yields 1 and each replay of the
	 * same request adds 1 more.
	 */
	static void addMethodToStack(String methodTag) {
		if(!calledMethods.containsKey(methodTag)) calledMethods.put(methodTag, 0);
		calledMethods.put(methodTag, (Integer) calledMethods.get(methodTag) + 1);
	}

	static void removeMethodFromStack(String methodTag) { calledMethods.remove(methodTag); }

	/**
	 * Decodes the body as UTF-8 and returns its integer "status" field. A body that fails to
	 * parse, or that lacks the field, gives 200.
	 */
	private static int getStatus(int statusCode, Header[] headers, byte[] bytes) {

		String response = "";
		try {
			response = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			JSONObject json = new JSONObject(response);
			if (json.has("status"))
				return json.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 200;
	}

	/**
	 * Takes the original request's arguments so that request can be resent once a token arrives.
	 */
	private static void generateToken(final String method, final String url, final RequestParams params, final Context context, final StringEntity stringEntity, final HttpEntity httpEntity, final AsyncHttpResponseHandler responseHandler) {

		// Returns without sending anything when no application instance is set.
		if(OnVirtualGym.onVirtualGym == null) return;

		final SharedPreferences prefs = OnVirtualGym.onVirtualGym.getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
		JSONObject json = new JSONObject();
		try {
			// Credentials come from the same preferences file the new token is saved to. Missing
			// ones are sent as empty strings.
			json.put("username", prefs.getString("username", ""));
			json.put("password", prefs.getString("password", ""));
			json.put("typeOS", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		StringEntity jsonStringEntity = new StringEntity(json.toString(),"UTF-8");

		// Cleared first so postJsonAux adds no Bearer header to the token request itself.
		currentToken = "";
		// Goes through postJsonAux like any other call, so this request also gets a calledMethods
		// entry and a status check.
		postJson(OnVirtualGym.onVirtualGym.getApplicationContext(), Constants.BASE_URL, "apiUsers.php?method=generateTokenByEmployee", jsonStringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

				String response = "";
				try {
					response = new String(bytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try {
					JSONObject json = new JSONObject(response);
					// The flag arrives as a string and is parsed. A missing or non-numeric value
					// throws and lands in the catch below, which fails the original request.
					if (Integer.parseInt(json.getString("successGenerateTokenByEmployee")) == 1) {
						String at = json.getString("token");
						prefs.edit().putString("accessToken", at).apply();
						// Set before the replay so get, postJsonAux and postImage add the new
						// Bearer header.
						currentToken = at;

						// Perform method again
						if (method.equals("get"))
							get(url, params, responseHandler);
						else if (method.equals("postJsonAux"))
							postJsonAux(context, url, stringEntity, responseHandler);
						else if (method.equals("postImage"))
							postImage(context, url, httpEntity, responseHandler);

					} else {
						// Renewal was refused, so the plan singleton is cleared and the user is
						// sent to the login screen.
						ListaPlanoTreino.getSingletonInstance().removeSingletonInstance();
						try {
							// Loops over a copy of allOpenDialogs so the loop is unaffected if
							// dismissing a dialog changes that list.
							for (ProgressBuilder p : new ArrayList<>(ProgressBuilder.allOpenDialogs)) {
								p.dismissProgressDialog();
							}
						} catch (Exception e) {

						}
						Intent i = new Intent(OnVirtualGym.onVirtualGym.getApplicationContext(), VirtualGymMainLoginActivity.class);
						// Needed to start an activity from the application context rather than
						// from an activity.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						OnVirtualGym.onVirtualGym.startActivity(i);
						if (MainActivity.instance != null) {
							MainActivity.instance.finish();
							MainActivity.instance = null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					responseHandler.onFailure(statusCode, headers, bytes, new Throwable());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				// Builds a throwaway handler only to compute the original request's tag and drop
				// its count.
				removeMethodFromStack(new CustomAsyncHttpResponseHandler(method, url, params, context, stringEntity, httpEntity, responseHandler).getMethodTag());
				responseHandler.onFailure(statusCode, headers, bytes, throwable);
			}
		});

	}

	/**
	 * url is relative and gets Constants.BASE_URL prefixed. params must not be null, because it is
	 * logged with toString.
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client = RestClient.getInstance();
		if(!currentToken.equals("")){
			client.addHeader("Authorization", "Bearer " + currentToken);
			client.addHeader("Content-type", "application/json");
			client.addHeader("Accept-Language", lang);
		}
		Log.i(TAG, "get: " + getAbsoluteUrl(url));
		Log.i(TAG, "params: " + params.toString());
		CustomAsyncHttpResponseHandler customResponseHandler = new CustomAsyncHttpResponseHandler("get", url, params, null, null, null, responseHandler);
		// Counted before sending, so onSuccess sees 1 for the first reply.
		addMethodToStack(customResponseHandler.getMethodTag());
		client.get(getAbsoluteUrl(url), params, customResponseHandler);
	}

	/**
	 * Takes an absolute URL, which the postJson overloads build. A replay reuses the stored
	 * absolute URL.
	 */
	private static void postJsonAux(Context context, String url, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
		client = RestClient.getInstance();
		if(!currentToken.equals("")){
			client.addHeader("Authorization", "Bearer " + currentToken);
		}
		client.addHeader("Accept-Language", lang);
		Log.i(TAG, "postJson: " + url);

		CustomAsyncHttpResponseHandler customResponseHandler = new CustomAsyncHttpResponseHandler("postJsonAux", url, null,  context, entity, null, responseHandler);
		addMethodToStack(customResponseHandler.getMethodTag());
		client.post(context, url, entity, "application/json", customResponseHandler);
	}

	public static void postImage(Context context, String url, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {
		client = RestClient.getInstance();
		if(!currentToken.equals("")){
			client.addHeader("Authorization", "Bearer " + currentToken);
		}
		client.addHeader("Accept-Language", lang);
		Log.i(TAG, "postImage: " + getAbsoluteUrl(url));
		// The relative url is stored, so a replay passes it back through getAbsoluteUrl.
		CustomAsyncHttpResponseHandler customResponseHandler = new CustomAsyncHttpResponseHandler("postImage", url, null,  context, null, entity, responseHandler);
		addMethodToStack(customResponseHandler.getMethodTag());
		client.post(context, getAbsoluteUrl(url), entity, "image/jpeg",  customResponseHandler);
	}

	public static void postJson(Context context, String url, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
		postJsonAux(context, getAbsoluteUrl(url), entity, responseHandler);
	}

	/**
	 * Joins baseURL and url without adding a separator.
	 */
	public static void postJson(Context context, String baseURL, String url, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
		postJsonAux(context, baseURL + url, entity, responseHandler);
	}

	/**
	 * Plain concatenation with no separator. Each call also logs the result under the tag "URL".
	 */
	private static String getAbsoluteUrl(String relativeUrl) {

		Log.i("URL", Constants.BASE_URL + relativeUrl);

		return  Constants.BASE_URL + relativeUrl;
	}

}
