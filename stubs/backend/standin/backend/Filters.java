/*
 * Stand-in backend: the filters of each employee (apiDynamicFilters.php): the kinds of filter a
 * screen offers (filterTypes, by area: 3 clients, 2 calendar) with the options of each table
 * (the employee's gyms, their staff, the client statuses), the saved filters (savedFilters, shared
 * or the employee's own) and the employee's predefined one, and the questionnaire types.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Filters {

    static void register(Backend backend) {
        backend.on("apiDynamicFilters.php?method=getAllMobileFilters", call -> {
            int area = call.getInt("idAreas");
            String employee = call.employee.get("numFuncionario").getAsString();
            JsonObject reply = Training.reply("successGetAllMobileFilters", 1);
            JsonArray types = new JsonArray(), gyms = new JsonArray(), staff = new JsonArray(), saved = new JsonArray();
            for (JsonObject type : Training.rows(backend, "filterTypes", "idAreas", area)) {
                JsonObject t = type.deepCopy();
                t.remove("idAreas");
                types.add(t);
            }
            reply.add("allFilters", types);
            JsonArray employeeGyms = call.employee.getAsJsonArray("gyms");
            for (JsonElement id : employeeGyms) {
                JsonObject gym = new JsonObject();
                gym.add("id", id);
                gym.add("desc", backend.find("gyms", "id", id.getAsString()).get("name"));
                gyms.add(gym);
            }
            for (JsonElement e : backend.table("employees")) {
                boolean colleague = false;
                for (JsonElement id : e.getAsJsonObject().getAsJsonArray("gyms")) colleague |= employeeGyms.contains(id);
                if (!colleague) continue;
                JsonObject row = new JsonObject();
                row.addProperty("numFuncionario", e.getAsJsonObject().get("numFuncionario").getAsInt());
                row.add("nickname", e.getAsJsonObject().get("nickname"));
                staff.add(row);
            }
            reply.add("relacaoFiltrosGinasios", gyms);
            reply.add("relacaoFiltrosFuncionarios", staff);
            reply.add("relacaoFiltrosStatusClientes", backend.table("clientStatuses"));
            for (JsonObject filter : Training.rows(backend, "savedFilters", "idAreas", area)) {
                if (!filter.get("numFuncionario").isJsonNull() && !filter.get("numFuncionario").getAsString().equals(employee)) continue;
                JsonObject row = new JsonObject();
                for (String key : new String[]{"idFiltros", "descricao", "tag"}) row.add(key, filter.get(key));
                saved.add(row);
            }
            reply.add("getAllFilterByEmployeeAndTypeAux", saved);
            JsonObject predefined = predefined(backend, employee, area);
            if (predefined != null) reply.add("predefined", predefined.get("idFiltros"));
            else if (saved.size() > 0) reply.add("predefined", saved.get(0).getAsJsonObject().get("idFiltros"));
            if (area == 3) reply.add("getAllInquiryTypesByTypeOfEvaluation", backend.table("inquiryTypes"));
            if (area == 2) Agenda.filters(backend, call, reply);
            return reply;
        });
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
