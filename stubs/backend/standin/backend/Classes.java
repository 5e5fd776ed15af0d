/*
 * Stand-in backend: the group classes of a gym and their reservations (apiGroupClasses.php,
 * apiGroupClassesCalendar.php, apiImportInfo.php addMultipleReservations).
 * Data: seed.json's groupClasses (the kinds of class), groupClassSlots (a class at one hour on some
 * weekdays, "dias_semana" 1 = Monday, with its teacher, room, places and "platform##<label>" live
 * links), groupClassSettings (per gym: modoPreReserva, showOnlineReservationsButton and the roles
 * that may change the schedule), groupClassBookings (one reservation, pre-reservation or wait-list
 * entry of one occurrence; a member number 1000000 is a guest) and preReservationBlocks.
 * Seeded rows are dated by "dayOffset" (days from today), so that they fall around the day the
 * app shows; rows the app writes carry their date.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Registers the group-class endpoints on the backend, each as a closure that reads the call, looks
 * up in-memory JSON rows and answers through Training.reply or Training.refusal with a "success…"
 * flag of 1 or 0. Removals do not delete bookings but mark them "removido", and a member's
 * reservation marks their pre-reservation "levantada" and deletes their wait-list entry.
 * bookings() with a type skips marked rows, so lists and place counts see only live entries. The
 * bulk confirm and remove handlers look up every id before changing anything and refuse the whole
 * call if one is missing. add checks for a duplicate member, then the place limit for that kind,
 * then a pre-reservation block, and only then converts old entries and writes one row per place.
 */
class Classes {

    static final String GUEST = "1000000";
    private static final String API = "apiGroupClasses.php?method=";

    static void register(Backend backend) {
        backend.on(API + "getAllGroupClassesMapByEmployee", call -> {
            JsonObject gym = backend.find("gyms", "name", String.valueOf(call.get("gymName")));
            if (gym == null || !call.employee.getAsJsonArray("gyms").contains(gym.get("id")))
                return Training.refusal("successGetAllGroupClassesMapByEmployee", "You have no access to the classes of this gym.");
            JsonObject settings = backend.find("groupClassSettings", "fk_idGinasio", gym.get("id").getAsString());
            String day = call.get("selectedDate");
            int weekday = LocalDate.parse(day).getDayOfWeek().getValue();
            List<JsonObject> slots = new ArrayList<>();
            for (JsonObject slot : Training.rows(backend, "groupClassSlots", "fk_idGinasio", gym.get("id")))
                if (slot.getAsJsonArray("dias_semana").contains(new JsonPrimitive(weekday))) slots.add(slot);
            slots.sort(Comparator.comparing(s -> s.get("hora").getAsString()));
            JsonArray rows = new JsonArray();
            for (JsonObject slot : slots) rows.add(classRow(backend, slot, day, weekday));
            JsonObject reply = Training.reply("successGetAllGroupClassesMapByEmployee", 1);
            reply.addProperty("canUpdateGroupClassesMap", canUpdate(settings, call));
            reply.add("modoPreReserva", settings.get("modoPreReserva"));
            reply.add("getAllGroupClassesMapByEmployee", rows);
            reply.addProperty("currDateTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            return reply;
        });

        backend.on("apiGroupClassesCalendar.php?method=getWeeklyGroupClassReservations", call -> {
            JsonObject slot = backend.find("groupClassSlots", "id_funcionariosAtividadesGrupo", call.get("id_funcionariosAtividadesGrupo"));
            if (slot == null) return Training.reply("successGetWeeklyGroupClassReservations", 0);
            JsonObject settings = backend.find("groupClassSettings", "fk_idGinasio", slot.get("fk_idGinasio").getAsString());
            JsonArray waiting = new JsonArray(), reservations = new JsonArray(), preReservations = new JsonArray(), removed = new JsonArray();
            for (JsonObject booking : bookings(backend, slot, call.get("dataAula"), null)) {
                JsonObject row = memberRow(backend, booking);
                String type = booking.get("tipo").getAsString();
                if (booking.has("removido")) {
                    if (!type.equals("lista-espera")) removed.add(row);
                } else if (type.equals("lista-espera")) {
                    row.add("fk_idGinasio", slot.get("fk_idGinasio"));
                    waiting.add(row);
                } else if (type.equals("reservas")) {
                    row.add("modoReserva", booking.get("modoReserva"));
                    reservations.add(row);
                } else if (!booking.has("levantada")) {
                    preReservations.add(row);
                }
            }
            JsonObject reply = Training.reply("successGetWeeklyGroupClassReservations", 1);
            reply.add("modoPreReserva", settings.get("modoPreReserva"));
            reply.add("showOnlineReservationsButton", settings.get("showOnlineReservationsButton"));
            reply.add("getGroupClassWaitingList", waiting);
            reply.add("getGroupClassReservations", reservations);
            reply.add("getGroupClassPreReservations", preReservations);
            reply.add("getRemovedReservations", removed);
            return reply;
        });

        backend.on(API + "updateConfirmationStatusOfReserv", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement id : call.body.getAsJsonArray("idReservasAtividadesGrupo")) {
                JsonObject booking = id.isJsonNull() ? null : active(backend, id.getAsString(), "reservas");
                if (booking == null) return Training.refusal("successUpdateConfirmationStatusOfReserv", "This reservation no longer exists.");
                found.add(booking);
            }
            for (JsonObject booking : found) booking.addProperty("confirmadPorProf", call.getInt("confirmadPorProf"));
            return Training.reply("successUpdateConfirmationStatusOfReserv", 1);
        });

        // The three removals take one id (one row) or a list of them (bulk).
        backend.on(API + "removePreReservationOfClientToActivityGroupClasses",
                call -> remove(backend, call, "idPreReservasAtividadesGrupo", "pre-reservas", "successRemovePreReservationOfClientToActivityGroupClasses"));
        backend.on(API + "removeClientFromWaitingListOfGroupClass",
                call -> remove(backend, call, "idPreReservasListaEspera", "lista-espera", "successRemoveClientFromWaitingListOfGroupClass"));
        backend.on(API + "removeReservationOfClientToActivityGroupClasses", call -> {
            JsonElement toRemove = call.body.has("toRemove") ? call.body.get("toRemove") : call.body;
            JsonArray list = toRemove.isJsonArray() ? toRemove.getAsJsonArray() : new JsonArray();
            if (toRemove.isJsonObject()) list.add(toRemove);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : list) {
                JsonObject r = e.getAsJsonObject(), booking = null;
                if (r.has("idReservasAtividadesGrupo") && !r.get("idReservasAtividadesGrupo").isJsonNull()) {
                    booking = active(backend, r.get("idReservasAtividadesGrupo").getAsString(), "reservas");
                } else {
                    JsonObject slot = backend.find("groupClassSlots", "id_funcionariosAtividadesGrupo", r.get("fk_idFuncionariosAtividadesGrupo").getAsString());
                    List<JsonObject> b = slot == null ? new ArrayList<>() : bookings(backend, slot, r.get("dataAtividade").getAsString(), "reservas");
                    for (JsonObject one : b) if (one.get("fk_numSocio").getAsString().equals(r.get("fk_numSocio").getAsString())) booking = one;
                }
                if (booking == null) return Training.reply("successRemoveReservationOfClientToActivityGroupClasses", 0);
                found.add(booking);
            }
            for (JsonObject booking : found) booking.addProperty("removido", Training.now());
            return Training.reply("successRemoveReservationOfClientToActivityGroupClasses", found.isEmpty() ? 0 : 1);
        });

        backend.on(API + "blockClientMakePreReservationsToGroupClasses", call -> {
            if (backend.find("clients", "numSocio", call.get("fk_numSocio")) == null)
                return Training.reply("successBlockClientMakePreReservationsToGroupClasses", 0);
            JsonObject block = block(backend, call.get("fk_numSocio"));
            if (block == null) {
                block = new JsonObject();
                block.addProperty("fk_numSocio", call.getInt("fk_numSocio"));
                backend.table("preReservationBlocks").add(block);
            }
            block.remove("dayOffset");
            block.addProperty("dataBloqueio", LocalDate.now().plusDays(call.getInt("periodInDays")).toString());
            return Training.reply("successBlockClientMakePreReservationsToGroupClasses", 1);
        });
        backend.on(API + "removeBlockClientMakePreReservationsToGroupClasses", call -> {
            JsonObject block = block(backend, call.get("fk_numSocio"));
            if (block != null) backend.table("preReservationBlocks").remove(block);
            return Training.reply("successRemoveBlockClientMakePreReservationsToGroupClasses", block == null ? 0 : 1);
        });

        backend.on(API + "addReservationOfClientToActivityGroupClasses", call -> add(backend, call, "AddReservationOfClientToActivityGroupClasses",
                call.get("waitList") != null ? "lista-espera" : "reservas", call.get("waitList") != null ? null : "1"));
        backend.on(API + "addPreReservationOfClientToActivityGroupClasses", call -> add(backend, call, "AddPreReservationOfClientToActivityGroupClasses", "pre-reservas", null));
        backend.on(API + "addReservationOfClientToActivityGroupClassesOnLive", call -> add(backend, call, "AddReservationOfClientToActivityGroupClassesOnLive", "reservas", "2"));
        backend.on(API + "addReservationOfClientToActivityGroupClassesGuestMember", call -> add(backend, call, "AddReservationOfClientToActivityGroupClassesGuestMember", "reservas", "1"));
        backend.on("apiImportInfo.php?method=addMultipleReservations", call -> add(backend, call, "AddMultipleReservations", "reservas", "1"));

        backend.on(API + "getAllGroupClassesTypeOnTrainPlan", call -> {
            JsonObject reply = Training.reply("successGetAllGroupClassesTypeOnTrainPlan", 1);
            reply.add("getAllGroupClassesTypeOnTrainPlan", backend.table("groupClasses"));
            return reply;
        });
        backend.on(API + "getGroupClassConfiguration", call -> {
            JsonObject slot = backend.find("groupClassSlots", "id_funcionariosAtividadesGrupo", call.get("idFuncionariosAtividadesGrupo"));
            if (slot == null) return Training.refusal("successGetGroupClassConfiguration", "There is no such class.");
            JsonObject reply = Training.reply("successGetGroupClassConfiguration", 1);
            reply.add("getGroupClassConfiguration", slot);
            return reply;
        });
        backend.on(API + "saveGroupClassConfiguration", call -> {
            JsonObject gym = backend.find("gyms", "name", String.valueOf(call.get("gymName")));
            String id = call.get("idFuncionariosAtividadesGrupo");
            JsonObject slot = id.equals("0") ? new JsonObject() : backend.find("groupClassSlots", "id_funcionariosAtividadesGrupo", id);
            if (gym == null || slot == null || !canUpdate(backend.find("groupClassSettings", "fk_idGinasio", gym.get("id").getAsString()), call))
                return Training.refusal("successSaveGroupClassConfiguration", "You may not change the classes of this gym.");
            if (backend.find("groupClasses", "id_AtividadesGrupo", call.get("id_AtividadesGrupo")) == null)
                return Training.refusal("successSaveGroupClassConfiguration", "There is no such class.");
            if (id.equals("0")) {
                slot.addProperty("id_funcionariosAtividadesGrupo", backend.nextId("groupClassSlots", "id_funcionariosAtividadesGrupo"));
                slot.add("fk_idGinasio", gym.get("id"));
                JsonArray days = new JsonArray();
                days.add(LocalDate.parse(call.get("data_atividade")).getDayOfWeek().getValue());
                slot.add("dias_semana", days);
                backend.table("groupClassSlots").add(slot);
            }
            slot.addProperty("id_AtividadesGrupo", call.getInt("id_AtividadesGrupo"));
            for (String field : new String[]{"numFuncionario", "hora", "duracao", "localAtividade"}) slot.addProperty(field, call.get(field));
            for (String field : new String[]{"lotacaoTotal", "lotacaoPreReservas", "lotacaoTotalOnline"}) slot.addProperty(field, call.getInt(field));
            JsonObject reply = Training.reply("successSaveGroupClassConfiguration", 1);
            reply.add("idFuncionariosAtividadesGrupo", slot.get("id_funcionariosAtividadesGrupo"));
            return reply;
        });
    }

    /** The day of a row: its own field, else today plus its dayOffset. */
    static String day(JsonObject row, String field) {
        return row.has(field) ? row.get(field).getAsString() : LocalDate.now().plusDays(row.get("dayOffset").getAsInt()).toString();
    }

    private static boolean canUpdate(JsonObject settings, Backend.Call call) {
        return settings.getAsJsonArray("editorRoles").contains(call.employee.get("cod_cargo"));
    }

    /** The bookings of one occurrence of a slot, of one type when given, removed ones included. */
    private static List<JsonObject> bookings(Backend backend, JsonObject slot, String day, String type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : Training.rows(backend, "groupClassBookings", "id_funcionariosAtividadesGrupo", slot.get("id_funcionariosAtividadesGrupo")))
            if (day(b, "dataAula").equals(day) && (type == null || b.get("tipo").getAsString().equals(type) && !b.has("removido") && !b.has("levantada")))
                found.add(b);
        return found;
    }

    private static int count(List<JsonObject> bookings, String modoReserva) {
        int n = 0;
        for (JsonObject b : bookings) if (modoReserva == null || b.get("modoReserva").getAsString().equals(modoReserva)) n++;
        return n;
    }

    /** A booking that is still on its list, by id and type; null when none. */
    private static JsonObject active(Backend backend, String id, String type) {
        JsonObject booking = backend.find("groupClassBookings", "id", id);
        return booking != null && booking.get("tipo").getAsString().equals(type) && !booking.has("removido") && !booking.has("levantada") ? booking : null;
    }

    private static JsonObject block(Backend backend, String numSocio) {
        return backend.find("preReservationBlocks", "fk_numSocio", numSocio);
    }

    private static JsonObject classRow(Backend backend, JsonObject slot, String day, int weekday) {
        JsonObject kind = backend.find("groupClasses", "id_AtividadesGrupo", slot.get("id_AtividadesGrupo").getAsString());
        JsonObject teacher = backend.find("employees", "numFuncionario", slot.get("numFuncionario").getAsString());
        List<JsonObject> reservations = bookings(backend, slot, day, "reservas"), pre = bookings(backend, slot, day, "pre-reservas");
        int preMade = 0, preTaken = 0;
        for (JsonObject b : bookings(backend, slot, day, null)) {
            if (!b.get("tipo").getAsString().equals("pre-reservas")) continue;
            preMade++;
            if (b.has("levantada")) preTaken++;
        }
        JsonObject row = new JsonObject();
        for (String field : new String[]{"nomeAtividade", "nome_imagem", "gasto_calorico", "intensidadeAula", "code", "id_AtividadesGrupo"})
            row.add(field, kind.get(field));
        for (String field : slot.keySet())
            if (field.startsWith("platform##") || field.equals("message")) row.add(field, slot.get(field));
        row.addProperty("dia", day);
        row.add("id_funcionariosAtividadesGrupo", slot.get("id_funcionariosAtividadesGrupo"));
        row.addProperty("dia_semana", weekday);
        for (String field : new String[]{"hora", "localAtividade", "numFuncionario", "duracao", "lotacaoTotal", "lotacaoPreReservas", "lotacaoTotalOnline"})
            row.add(field, slot.get(field));
        row.add("professorResponsavel", teacher.get("nickname"));
        row.addProperty("totalReservas", count(reservations, "1"));
        row.addProperty("totalReservasOnline", count(reservations, "2"));
        row.addProperty("totalPreReservas", pre.size());
        row.addProperty("totalPreReservasEfetuadas", preMade);
        row.addProperty("totalPreReservasLevantadas", preTaken);
        return row;
    }

    /** A booking as the roster lists it, with its member (or guest) and who made it. */
    private static JsonObject memberRow(Backend backend, JsonObject booking) {
        String numSocio = booking.get("fk_numSocio").getAsString();
        JsonObject client = numSocio.equals(GUEST) ? null : backend.find("clients", "numSocio", numSocio);
        JsonObject row = new JsonObject();
        row.add("id", booking.get("id"));
        row.add("fk_numSocio", booking.get("fk_numSocio"));
        row.add("data_registo", booking.get("data_registo"));
        row.add("nome", client == null ? booking.get("nome") : client.get("nome"));
        row.add("nomeCompleto", row.get("nome"));
        JsonObject block = block(backend, numSocio);
        row.add("dataBloqueioPreReservasMobile", block == null ? JsonNull.INSTANCE : new JsonPrimitive(day(block, "dataBloqueio")));
        for (String field : new String[]{"codRegisto", "tipoSocio", "hasApp", "email", "numeroTelemovel"})
            row.addProperty(field, client == null ? (field.equals("hasApp") ? "0" : "") : client.get(field).getAsString());
        JsonObject status = client == null ? null : backend.find("clientStatuses", "id", client.get("idStatusClientes").getAsString());
        row.addProperty("fk_idStatusClientes", client == null ? 1 : client.get("idStatusClientes").getAsInt());
        row.addProperty("descStatusCliente", status == null ? "" : status.get("desc").getAsString());
        row.addProperty("corStatusCliente", status == null ? "" : status.get("cor").getAsString());
        for (String field : new String[]{"confirmadPorProf", "hasEntry", "entryDate", "origem", "observacoes", "classSubscription"})
            if (booking.has(field)) row.add(field, booking.get(field));
        if (booking.has("numFuncionarioAtribuidor")) {
            row.add("numFuncionarioAtribuidor", booking.get("numFuncionarioAtribuidor"));
            row.add("funcionarioAtribuidor", backend.find("employees", "numFuncionario", booking.get("numFuncionarioAtribuidor").getAsString()).get("nickname"));
        }
        if (client != null) row.add("managers", Users.managers(backend, client));
        return row;
    }

    private static JsonObject remove(Backend backend, Backend.Call call, String field, String type, String flag) {
        JsonElement ids = call.body.get(field);
        JsonArray list = ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray();
        if (ids != null && ids.isJsonPrimitive()) list.add(ids);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement id : list) {
            JsonObject booking = id.isJsonNull() ? null : active(backend, id.getAsString(), type);
            if (booking == null) return Training.refusal(flag, "This entry is no longer on the list.");
            found.add(booking);
        }
        for (JsonObject booking : found) booking.addProperty("removido", Training.now());
        return Training.reply(flag, found.isEmpty() ? 0 : 1);
    }

    /**
     * Adds a reservation (modoReserva "1" in person, "2" online), pre-reservation or wait-list
     * entry of a member, or one or more guest places when the call names a guest ("nome").
     * Refused when the places of that kind are taken or the member is already on that list; a
     * member's reservation takes the place of their pre-reservation and wait-list entry.
     */
    private static JsonObject add(Backend backend, Backend.Call call, String method, String type, String modoReserva) {
        JsonObject slot = backend.find("groupClassSlots", "id_funcionariosAtividadesGrupo", call.get("idFuncionariosAtividadesGrupo"));
        String day = call.get("data_atividade");
        boolean guest = call.get("nome") != null;
        String numSocio = guest ? GUEST : call.get("fk_numSocio");
        JsonObject client = guest ? null : backend.find("clients", "numSocio", String.valueOf(numSocio));
        if (slot == null || (!guest && client == null)) return refuse(method, "There is no such class or member.");
        int places = call.get("numReservations") == null ? 1 : call.getInt("numReservations");
        List<JsonObject> taken = bookings(backend, slot, day, type);
        for (JsonObject b : taken)
            if (!guest && b.get("fk_numSocio").getAsString().equals(numSocio) && (modoReserva == null || b.get("modoReserva").getAsString().equals(modoReserva)))
                return refuse(method, client.get("nome").getAsString() + " is already on this list.");
        String limit = type.equals("pre-reservas") ? "lotacaoPreReservas" : "2".equals(modoReserva) ? "lotacaoTotalOnline" : "lotacaoTotal";
        if (!type.equals("lista-espera") && count(taken, modoReserva) + places > slot.get(limit).getAsInt())
            return refuse(method, "There are not enough free places in this class.");
        JsonObject block = guest ? null : block(backend, numSocio);
        if (type.equals("pre-reservas") && block != null && day(block, "dataBloqueio").compareTo(LocalDate.now().toString()) > 0)
            return refuse(method, client.get("nome").getAsString() + " may not make pre-reservations until " + day(block, "dataBloqueio") + ".");
        if (type.equals("reservas") && !guest) {
            for (JsonObject b : bookings(backend, slot, day, "pre-reservas"))
                if (b.get("fk_numSocio").getAsString().equals(numSocio)) b.addProperty("levantada", Training.now());
            for (JsonObject b : bookings(backend, slot, day, "lista-espera"))
                if (b.get("fk_numSocio").getAsString().equals(numSocio)) backend.table("groupClassBookings").remove(b);
        }
        for (int i = 1; i <= places; i++) {
            JsonObject booking = new JsonObject();
            booking.addProperty("id", backend.nextId("groupClassBookings", "id"));
            booking.add("id_funcionariosAtividadesGrupo", slot.get("id_funcionariosAtividadesGrupo"));
            booking.addProperty("dataAula", day);
            booking.addProperty("fk_numSocio", Integer.parseInt(numSocio));
            if (guest) booking.addProperty("nome", places > 1 ? call.get("nome") + " " + i : call.get("nome"));
            booking.addProperty("tipo", type);
            if (modoReserva != null && type.equals("reservas")) booking.addProperty("modoReserva", modoReserva);
            booking.addProperty("data_registo", Training.now());
            booking.addProperty("confirmadPorProf", 0);
            booking.addProperty("numFuncionarioAtribuidor", call.employee.get("numFuncionario").getAsString());
            if (call.get("observacoes") != null && !call.get("observacoes").isEmpty()) booking.addProperty("observacoes", call.get("observacoes"));
            backend.table("groupClassBookings").add(booking);
        }
        return Training.reply("success" + method, 1);
    }

    private static JsonObject refuse(String method, String message) {
        JsonObject reply = Training.reply("success" + method, 0);
        reply.addProperty("message" + method, message);
        return reply;
    }
}
