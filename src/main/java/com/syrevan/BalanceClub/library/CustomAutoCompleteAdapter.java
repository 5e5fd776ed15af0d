/*
 * getFilter does no filtering of its own. publishResults hands the trimmed text to search, which
 * posts a page request and later replaces the adapter's contents. Because setNotifyOnChange is on,
 * clear and addAll refresh the dropdown. lastSearch is the only state shared between a request and
 * its reply.
 */
package com.syrevan.BalanceClub.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client picker of an AutoCompleteTextView: each typed text searches the gym's clients by member
 * number (digits only) or by the words of the name, in any order and without accents.
 */
public class CustomAutoCompleteAdapter extends ArrayAdapter<CustomAutoCompleteAdapter.AutoCompleteItem> {

    /**
     * One client: member number, the text shown in the list and the name.
     */
    public static class AutoCompleteItem implements Parcelable {
        /**
         * The member number, read as an int from numSocio.
         */
        public int id;
        public String desc;
        public String nome;

        public AutoCompleteItem(int id, String desc, String nome) {
            this.id = id;
            this.desc = desc;
            this.nome = nome;
        }

        @Override
        public String toString() {
            return desc;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Fields are written in the constructor's order, and createFromParcel reads them back in
         * that same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(desc);
            dest.writeString(nome);
        }

        public static final Creator<AutoCompleteItem> CREATOR = new Creator<AutoCompleteItem>() {
            @Override
            public AutoCompleteItem createFromParcel(Parcel in) {
                return new AutoCompleteItem(in.readInt(), in.readString(), in.readString());
            }

            @Override
            public AutoCompleteItem[] newArray(int size) {
                return new AutoCompleteItem[size];
            }
        };
    }

    private final SharedPreferences prefs;
    private String lastSearch = "";

    public CustomAutoCompleteAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<AutoCompleteItem>());
        setNotifyOnChange(true);
        prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The results are empty because the matches arrive later from the network, not
                // from this filter pass.
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (constraint != null) search(constraint.toString().trim());
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Choosing a row writes the plain name into the text box, not the "number - name"
                // text shown in the list.
                return ((AutoCompleteItem) resultValue).nome;
            }
        };
    }

    /**
     * Asks for the first clients that match; a reply to an older text is dropped.
     */
    private void search(final String text) {
        // lastSearch is set before the empty check, so clearing the text also makes any pending
        // reply be dropped; the list on screen is left as it is.
        lastSearch = text;
        if (text.isEmpty()) return;
        JSONObject body = new JSONObject();
        try {
            JSONObject clientFilters = new JSONObject();
            // One to nine digits is read as a member number: "123" searches numSocio, while ten
            // digits fall through to the name filter.
            if (text.matches("\\d{1,9}")) {
                clientFilters.put("numSocio", text);
            } else {
                // Each word becomes a lookahead, so all words must appear, in any order. For
                // example, "ana silva" becomes ^(?=.*\QANA\E)(?=.*\QSILVA\E).*$ after case is
                // raised.
                StringBuilder pattern = new StringBuilder("^");
                for (String word : StringUtils.stripAccents(text).toUpperCase().split("\\s+"))
                    pattern.append("(?=.*").append(Pattern.quote(word)).append(")");
                clientFilters.put("nameFilter", pattern.append(".*$").toString());
            }
            body.put("clientFilters", clientFilters);
            // Only the first page of ten is asked for, so at most ten clients are listed.
            body.put("pageFilters", new JSONObject().put("pageOffset", 0).put("pageSize", 10));
            body.put("numFuncionario", prefs.getString("numFuncionario", ""));
            body.put("role", prefs.getString("cod_cargo", ""));
            body.put("isMobile", 1);
        } catch (JSONException e) {
            return;
        }
        // The static token is set just before the call that reads it.
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.postJson(getContext(), "apiUsers.php?method=getCustomersByPage", new StringEntity(body.toString(), "UTF-8"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The reply is compared with the text as it stands now, so a slow reply to "an"
                // cannot replace the matches for "ana".
                if (!text.equals(lastSearch)) return;
                try {
                    JSONObject reply = new JSONObject(new String(response, "UTF-8"));
                    // Any other flag value, or a parse error below, leaves the previous list in
                    // place.
                    if (reply.getInt("successGetCustomersByPage") != 1) return;
                    JSONArray rows = reply.getJSONArray("getCustomersByPage");
                    ArrayList<AutoCompleteItem> found = new ArrayList<>();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        found.add(new AutoCompleteItem(row.getInt("numSocio"), row.getString("numSocio") + " - " + row.getString("nome"), row.getString("nome")));
                    }
                    clear();
                    addAll(found);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            }
        });
    }
}
