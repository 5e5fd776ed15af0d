/*
 * Stand-in backend: the gym's clients and employees as the task editor looks them up
 * (apiUsers.php), over the clients and employees of seed.json.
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

        backend.on("apiUsers.php?method=getAllEmployeesOfGym", call -> {
            JsonArray employees = new JsonArray();
            for (JsonElement row : backend.table("employees")) {
                JsonObject employee = row.getAsJsonObject();
                for (JsonElement gym : employee.getAsJsonArray("gyms")) {
                    if (!gym.getAsString().equals(call.get("fk_idGinasio"))) continue;
                    JsonObject item = new JsonObject();
                    item.add("numFuncionario", employee.get("numFuncionario"));
                    item.add("nickname", employee.get("nickname"));
                    employees.add(item);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("successGetAllEmployeesOfGym", 1);
            reply.add("getAllEmployeesOfGym", employees);
            return reply;
        });
    }
}
