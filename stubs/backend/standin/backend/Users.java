/*
 * Stand-in backend: the client list (apiUsers.php getCustomersByPage), as the client list screen
 * pages, searches and filters it and as the client picker of the task editor searches it, over
 * the clients of seed.json with their gym, status, managers (one employee per area of
 * managerAreas) and current training plan. A saved filter (savedFilters) holds the same filters
 * the filter dialog sends, and its reply says which ones it applied (filterDetails).
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Answers the getCustomersByPage call over the clients table. A stored filter named by idFiltros
 * replaces the body's filters. matches then keeps each client that passes both the search fields
 * and the filters, and the kept clients are sorted by plain name or by numSocio, reversed when
 * sortBy is "2". The page from pageOffset up to pageOffset + pageSize becomes rows through
 * listRow: a deep copy with the status text, the last unarchived training plan, the days since the
 * last entry, and one managers entry per managerAreas row. The reply carries the full match count
 * and, for a stored filter, the filters it applied.
 */
class Users {

    static void register(Backend backend) {
        backend.on("apiUsers.php?method=getCustomersByPage", call -> {
            JsonObject filters = call.body.has("filters") ? call.body.getAsJsonObject("filters") : new JsonObject();
            JsonObject saved = call.body.has("idFiltros") ? backend.find("savedFilters", "idFiltros", call.get("idFiltros")) : null;
            if (saved != null) filters = saved.getAsJsonObject("filters");
            JsonObject search = call.body.has("clientFilters") ? call.body.getAsJsonObject("clientFilters") : new JsonObject();
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement row : backend.table("clients"))
                if (matches(row.getAsJsonObject(), filters, search)) found.add(row.getAsJsonObject());
            JsonObject page = call.body.getAsJsonObject("pageFilters");
            JsonObject order = page.has("order") ? page.getAsJsonArray("order").get(0).getAsJsonObject() : new JsonObject();
            Comparator<JsonObject> sort = order.has("key") && order.get("key").getAsString().equals("nome")
                    ? Comparator.comparing(c -> plain(c.get("nome").getAsString()))
                    : Comparator.comparingInt(c -> c.get("numSocio").getAsInt());
            found.sort(order.has("sortBy") && order.get("sortBy").getAsString().equals("2") ? sort.reversed() : sort);
            JsonArray rows = new JsonArray();
            int offset = page.get("pageOffset").getAsInt();
            for (int i = offset; i < found.size() && i < offset + page.get("pageSize").getAsInt(); i++)
                rows.add(listRow(backend, found.get(i)));
            JsonObject reply = Training.reply("successGetCustomersByPage", 1);
            JsonElement canUpdate = call.employee.get("canUpdateManagers");
            reply.addProperty("canUpdateManagers", canUpdate == null ? 0 : canUpdate.getAsInt());
            JsonObject counts = new JsonObject();
            counts.addProperty("totalCustomers", found.size());
            reply.add("getCustomersByPageCounts", counts);
            reply.add("getCustomersByPage", rows);
            if (saved != null) reply.add("filterDetails", filters);
            return reply;
        });
    }

    /** Upper case without accents, as the app builds its search patterns. */
    static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase();
    }

    private static boolean in(JsonObject filters, String table, JsonElement value) {
        return !filters.has(table) || filters.getAsJsonArray(table).contains(value);
    }

    /** Whether a client passes the search (clientFilters) and the filters of the dialog. */
    static boolean matches(JsonObject client, JsonObject filters, JsonObject search) {
        if (search.has("numSocio") && !client.get("numSocio").getAsString().equals(search.get("numSocio").getAsString())) return false;
        String[][] patterns = {{"nameFilter", "nome"}, {"emailFilter", "email"}, {"phoneFilter", "numeroTelemovel"}};
        for (String[] p : patterns) {
            if (!search.has(p[0])) continue;
            String value = plain(client.get(p[1]).getAsString()), wanted = search.get(p[0]).getAsString();
            if (wanted.matches("\\d+") ? !value.replaceAll("\\D", "").contains(wanted) : !Pattern.compile(wanted).matcher(value).matches())
                return false;
        }
        if (!in(filters, "relacaoFiltrosGinasios", client.get("fk_idGinasio"))) return false;
        if (!in(filters, "relacaoFiltrosStatusClientes", client.get("idStatusClientes"))) return false;
        if (filters.has("relacaoFiltrosFuncionarios")) {
            boolean managed = false;
            for (JsonElement m : client.getAsJsonArray("managers"))
                managed |= filters.getAsJsonArray("relacaoFiltrosFuncionarios").contains(m.getAsJsonObject().get("fk_numFuncionario"));
            if (!managed) return false;
        }
        for (JsonElement f : filters.has("otherFilter") ? filters.getAsJsonArray("otherFilter") : new JsonArray()) {
            String value = f.getAsJsonObject().get("valor").getAsString();
            int type = f.getAsJsonObject().get("fk_idTiposFiltro").getAsInt();
            if (type == 9) {
                // DATE?<mode>$<from>$<to>
                String[] range = value.split("\\$");
                String joined = client.get("dataIncricao").getAsString();
                if (joined.compareTo(range[1]) < 0 || joined.compareTo(range[2]) > 0) return false;
            } else if (type == 20 && !value.equals("CHB?INDEX=" + client.get("sexo").getAsString())) {
                return false;
            }
        }
        return true;
    }

    /** A client as the list shows it: status, current plan, managers of every area, days since the last entry. */
    static JsonObject listRow(Backend backend, JsonObject client) {
        JsonObject row = client.deepCopy();
        if (client.get("protegido").getAsInt() == 1) row.addProperty("nome", "Protegido");
        row.add("statusCliente", backend.find("clientStatuses", "id", client.get("idStatusClientes").getAsString()).get("desc"));
        JsonObject plan = null;
        for (JsonObject p : Training.rows(backend, "trainingPlans", "numSocio", client.get("numSocio").getAsString()))
            if (!p.has("archived")) plan = p;
        row.add("numEsquema", plan == null ? JsonNull.INSTANCE : plan.get("numEsquema"));
        row.add("id_planoTreino", plan == null ? JsonNull.INSTANCE : plan.get("id_planoTreino"));
        row.add("numEsquemaToOpen", JsonNull.INSTANCE);
        row.add("id_planoTreinoToOpen", JsonNull.INSTANCE);
        row.addProperty("ratio", "0");
        LocalDate last = LocalDate.parse(client.get("dataUltimaEntrada").getAsString().substring(0, 10));
        row.addProperty("countDays", String.valueOf(ChronoUnit.DAYS.between(last, LocalDate.now())));
        row.add("managers", managers(backend, client));
        return row;
    }

    /** One entry per area; fk_numFuncionario 0 where the client has no manager in that area. */
    static JsonArray managers(Backend backend, JsonObject client) {
        JsonArray managers = new JsonArray();
        for (JsonElement a : backend.table("managerAreas")) {
            JsonObject area = a.getAsJsonObject(), manager = new JsonObject();
            manager.add("fk_idAreaResponsavel", area.get("id"));
            manager.add("areaResponsabilidade", area.get("descricao"));
            manager.addProperty("fk_numFuncionario", 0);
            manager.addProperty("nickname", "");
            for (JsonElement m : client.getAsJsonArray("managers")) {
                if (!m.getAsJsonObject().get("fk_idAreaResponsavel").equals(area.get("id"))) continue;
                JsonElement who = m.getAsJsonObject().get("fk_numFuncionario");
                manager.add("fk_numFuncionario", who);
                manager.add("nickname", backend.find("employees", "numFuncionario", who.getAsString()).get("nickname"));
            }
            managers.add(manager);
        }
        return managers;
    }
}
