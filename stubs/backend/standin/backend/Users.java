/*
 * Stand-in backend: the clients' pages (apiUsers.php), so far as the client picker of the task
 * editor searches them by member number or name, over the clients of seed.json.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.regex.Pattern;

class Users {

    static void register(Backend backend) {
        backend.on("apiUsers.php?method=getCustomersByPage", call -> {
            JsonObject filters = call.body.has("clientFilters") ? call.body.getAsJsonObject("clientFilters") : new JsonObject();
            JsonObject page = call.body.getAsJsonObject("pageFilters");
            Pattern name = filters.has("nameFilter") ? Pattern.compile(filters.get("nameFilter").getAsString()) : null;
            JsonArray found = new JsonArray();
            for (JsonElement row : backend.table("clients")) {
                JsonObject client = row.getAsJsonObject();
                if (filters.has("numSocio") && !client.get("numSocio").getAsString().equals(filters.get("numSocio").getAsString())) continue;
                String plainName = Normalizer.normalize(client.get("nome").getAsString(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase();
                if (name != null && !name.matcher(plainName).matches()) continue;
                found.add(client);
            }
            JsonArray rows = new JsonArray();
            int offset = page.get("pageOffset").getAsInt();
            for (int i = offset; i < found.size() && i < offset + page.get("pageSize").getAsInt(); i++) rows.add(found.get(i));
            JsonObject reply = new JsonObject();
            reply.addProperty("successGetCustomersByPage", 1);
            reply.add("getCustomersByPage", rows);
            return reply;
        });
    }
}
