/*
 * Stand-in backend: the saved filters of each employee (apiDynamicFilters.php).
 */
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Filters {

    static void register(Backend backend) {
        backend.on("apiDynamicFilters.php?method=setPredefinedFilter", call -> {
            String employee = call.get("numFuncionario");
            int area = call.getInt("idAreas");
            JsonObject row = predefined(backend, employee, area);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("numFuncionario", employee);
                row.addProperty("idAreas", area);
                backend.table("predefinedFilters").add(row);
            }
            row.addProperty("idFiltros", call.getInt("idFiltros"));
            JsonObject reply = new JsonObject();
            reply.addProperty("successSetPredefinedFilter", 1);
            return reply;
        });
    }

    /** The employee's default filter row of an area (3 clients, 2 calendar), or null. */
    static JsonObject predefined(Backend backend, String numFuncionario, int area) {
        for (JsonElement row : backend.table("predefinedFilters")) {
            JsonObject r = row.getAsJsonObject();
            if (r.get("numFuncionario").getAsString().equals(numFuncionario) && r.get("idAreas").getAsInt() == area) return r;
        }
        return null;
    }
}
