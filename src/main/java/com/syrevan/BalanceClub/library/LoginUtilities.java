/*
 * Stores a login reply in preferences and rebuilds the static session state from it. saveLogin
 * writes the fields, the gym list and the whole reply as loginData, sets RestClient.currentToken
 * and then calls restoreLogin. restoreLogin can also run alone on a later start to refill
 * newInquiry and the Profiles singleton from that stored reply.
 */
package com.syrevan.BalanceClub.library;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The session that a login reply carries: its preference keys and the static state it sets.
 */
public class LoginUtilities {

    /**
     * True: each questionnaire type gets its own row in the client menu.
     */
    public static boolean newInquiry;

    public static void saveLogin(SharedPreferences prefs, String username, String password, JSONObject reply) throws JSONException {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", username);
        editor.putString("password", password);
        // getString and getJSONArray throw JSONException for a missing key before editor.apply()
        // runs, so a reply lacking a required field stores nothing.
        editor.putString("accessToken", reply.getString("token"));
        editor.putString("numFuncionario", reply.getString("numFuncionario"));
        editor.putString("nickname", reply.getString("nickname"));
        editor.putString("cod_cargo", reply.getString("cod_cargo"));
        editor.putString("arrayModulos", reply.getJSONArray("arrayModulos").toString());
        JSONArray gyms = reply.getJSONArray("gyms");
        StringBuilder listOfGyms = new StringBuilder();
        // Names are joined with ';' and each name also becomes its own key holding the gym id:
        // gyms A (id 7) and B (id 9) give listOfGyms "A;B", A → "7" and B → "9".
        for (int i = 0; i < gyms.length(); i++) {
            JSONObject gym = gyms.getJSONObject(i);
            if (i > 0) listOfGyms.append(";");
            listOfGyms.append(gym.getString("name"));
            editor.putString(gym.getString("name"), gym.getString("id"));
        }
        editor.putString("listOfGyms", listOfGyms.toString());
        editor.putString("ginasioActual", reply.getString("ginasioActual"));
        if (reply.has("dataDeNascimento")) editor.putString("dataDeNascimento", reply.getString("dataDeNascimento"));
        editor.putString("loginData", reply.toString());
        editor.apply();
        RestClient.currentToken = reply.getString("token");
        // apply() updates the in-memory preferences at once, so restoreLogin reads the loginData
        // just written.
        restoreLogin(prefs);
    }

    /**
     * Fills Profiles and newInquiry again from the stored login reply.
     */
    public static void restoreLogin(SharedPreferences prefs) throws JSONException {
        // With no stored reply, "{}" gives newInquiry false, an empty agrupadores list and an
        // empty profiles map.
        JSONObject reply = new JSONObject(prefs.getString("loginData", "{}"));
        newInquiry = reply.optInt("newInquiry", 0) == 1;
        Profiles profiles = Profiles.getSingletonInstance();
        profiles.agrupadores = new ArrayList<>();
        JSONArray groups = reply.optJSONArray("agrupadores");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            profiles.agrupadores.add(new Profiles.Item(group.getInt("id"), group.getString("descricao"), group.getInt("id")));
        }
        HashMap<String, ArrayList<Profiles.Item>> profilesPerGym = new HashMap<>();
        JSONObject perGym = reply.optJSONObject("profilesPerGym");
        // Each key of profilesPerGym is a gym id; its rows become the list stored under that same
        // key.
        for (Iterator<String> gymIds = perGym == null ? null : perGym.keys(); gymIds != null && gymIds.hasNext(); ) {
            String gymId = gymIds.next();
            JSONArray rows = perGym.getJSONArray(gymId);
            ArrayList<Profiles.Item> items = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                items.add(new Profiles.Item(row.getInt("id"), row.getString("descricao"), row.getInt("idAgrupador")));
            }
            profilesPerGym.put(gymId, items);
        }
        profiles.setProfilesPerGym(profilesPerGym);
    }
}
