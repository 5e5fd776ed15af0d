/*
 * Keeps one static configuration per employee number, fetched with RestClient and parsed into
 * prescriptionParameters, a list per exercise category, and trainingMaterials.
 * getSingletonInstance with an activity and callback creates or swaps the instance and starts a
 * load when none has succeeded or is under way. The no-argument getters only return the current
 * instance, which may be null or still empty. The loading and loaded flags, set by load and its
 * reply handlers, decide whether a call starts a request or answers the callback at once.
 */
package com.syrevan.BalanceClub.library;

import android.app.Activity;
import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * The training configuration of the logged-in employee, loaded once from the server: the
 * prescription parameters of each exercise category and the training materials.
 */
public class TrainingPlanConfigSingleton {

    /** Told when the configuration has been asked for; true while it is still loading. */
    public interface CallBack {
        void singletonCreated(Boolean isTrainningConfigLoading);
    }

    /**
     * A prescription parameter or a material; result and addParameter hold an exercise's value.
     * The constructor's first argument (0 from every caller) is not kept.
     */
    public static class Item implements Serializable {
        public Integer id;
        public String desc;
        public String tag;
        public String result;
        public boolean addParameter = false;
        public boolean hasDifferentValues = false;
        /**
         * Filled only for materials, with their categories and exercises text.
         */
        public HashMap<String, String> otherParams = new HashMap<>();

        public Item(int type, Integer id, String desc, String tag) {
            this.id = id;
            this.desc = desc;
            this.tag = tag;
        }
    }

    private static TrainingPlanConfigSingleton singletonInstance;

    /** The parameters that can be prescribed, keyed by exercise main category. */
    public Map<Integer, List<Item>> prescriptionParameters = new HashMap<>();
    public Iterable<Item> trainingMaterials = new ArrayList<>();
    private final String numFuncionario;
    private boolean loading, loaded;

    private TrainingPlanConfigSingleton(String numFuncionario) {
        this.numFuncionario = numFuncionario;
    }

    /**
     * The configuration of that employee; it is loaded when first asked for, or again when an
     * earlier load failed.
     */
    public static TrainingPlanConfigSingleton getSingletonInstance(Activity activity, CallBack callBack, String numFuncionario) {
        // A different employee number replaces the instance, dropping the previous employee's
        // configuration.
        if (singletonInstance == null || !singletonInstance.numFuncionario.equals(numFuncionario))
            singletonInstance = new TrainingPlanConfigSingleton(numFuncionario);
        // Three cases: not loaded and idle starts a load whose callback comes with the reply; a
        // load under way answers true at once; a finished load answers false at once. Only the
        // callback of the call that started a load hears when it ends.
        if (!singletonInstance.loaded && !singletonInstance.loading)
            singletonInstance.load(activity, callBack);
        else
            callBack.singletonCreated(singletonInstance.loading);
        return singletonInstance;
    }

    public static TrainingPlanConfigSingleton getSingletonInstance() {
        return singletonInstance;
    }

    public static TrainingPlanConfigSingleton getSingletonInstanceButNotCreate() {
        return singletonInstance;
    }

    private void load(Activity activity, final CallBack callBack) {
        // Set before the request so calls arriving meanwhile answer true instead of starting a
        // second load.
        loading = true;
        RequestParams params = new RequestParams();
        params.put("numFuncionario", numFuncionario);
        RestClient.currentToken = activity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get(ConstantsNew.GET_DATA_BASE_DATA, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject response = new JSONObject(new String(bytes, "UTF-8"));
                    if (response.getInt("successGetDatabaseData") == 1) {
                        Map<Integer, List<Item>> parameters = new HashMap<>();
                        JSONArray rows = response.getJSONArray("prescriptionParameters");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            JSONArray categories = row.getJSONArray("categories");
                            for (int c = 0; c < categories.length(); c++) {
                                // A row listing several categories is added under each: categories
                                // [1, 3] give a separate Item under key 1 and under key 3.
                                if (!parameters.containsKey(categories.getInt(c)))
                                    parameters.put(categories.getInt(c), new ArrayList<Item>());
                                parameters.get(categories.getInt(c)).add(new Item(0, row.getInt("id"), row.getString("descricao"), row.getString("tag")));
                            }
                        }
                        ArrayList<Item> materials = new ArrayList<>();
                        rows = response.getJSONArray("trainingMaterials");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            Item material = new Item(0, row.getInt("id"), row.getString("descricao"), "");
                            material.otherParams.put("categories", row.getString("categories"));
                            material.otherParams.put("exercises", row.getString("exercises"));
                            materials.add(material);
                        }
                        // The fields are replaced only after the whole reply parsed, so a flag
                        // other than 1 or a parse error keeps the old values and leaves loaded
                        // false, letting the next getSingletonInstance retry.
                        prescriptionParameters = parameters;
                        trainingMaterials = materials;
                        loaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both reply paths clear loading and pass false, whether or not the configuration
                // was stored.
                loading = false;
                callBack.singletonCreated(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                loading = false;
                callBack.singletonCreated(false);
            }
        });
    }
}
