/*
 * Stand-in backend, task editor: the task types an employee may use (apiTasks.php), the free
 * availabilities and rooms for a task type (apiCalendarAndSchedule.php), and the add and update
 * task calls, stored in the "tasks" table, over the task types, schedules, rooms and tasks of
 * seed.json.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Tasks {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final String[] INT_FIELDS = {"fk_idTipoTarefa", "fk_numSocio", "fk_idGinasio", "numFuncionarioResponsavel", "idGabinete", "duracao"};

    static void register(Backend backend) {
        backend.on("apiTasks.php?method=getAllTaskTypeByEmployee", call -> {
            JsonObject employee = backend.find("employees", "numFuncionario", call.get("numFuncionario"));
            JsonArray types = new JsonArray();
            for (JsonElement row : backend.table("taskTypes")) {
                JsonObject type = row.getAsJsonObject();
                if (employee != null && has(type.getAsJsonArray("gyms"), call.get("fk_idGinasio"))
                        && has(type.getAsJsonArray("roles"), employee.get("cod_cargo").getAsString())) types.add(type);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("successGetAllTaskTypeByEmployee", 1);
            reply.add("getAllTaskTypeByEmployee", types);
            return reply;
        });

        backend.on("apiCalendarAndSchedule.php?method=getTaskTypeRelatedSchedulesAvailability", call -> {
            JsonObject type = backend.find("taskTypes", "idTipoTarefa", call.get("fk_idTipoTarefa"));
            List<String> funcs = ids(call.get("funcs"));
            JsonArray slots = new JsonArray();
            Map<String, JsonObject> employees = new LinkedHashMap<>();
            for (JsonElement row : backend.table("schedules")) {
                JsonObject schedule = row.getAsJsonObject();
                if (type == null || !schedule.get("fk_idGinasio").getAsString().equals(call.get("fk_idGinasio"))
                        || !has(type.getAsJsonArray("allowedSchedules"), schedule.get("fk_idTipoHorario").getAsString())) continue;
                String num = schedule.get("numFuncionario").getAsString();
                JsonObject employee = backend.find("employees", "numFuncionario", num);
                employees.put(num, employee);
                LocalDateTime start = LocalDateTime.parse(schedule.get("start").getAsString(), DATE_TIME);
                if (!inRange(call, start.toLocalDate()) || funcs != null && !funcs.contains(num)) continue;
                List<LocalDateTime[]> free = new ArrayList<>();
                free.add(new LocalDateTime[]{start, LocalDateTime.parse(schedule.get("end").getAsString(), DATE_TIME)});
                if ("1".equals(call.get("cutDisp"))) free = cut(free, busy(backend, "numFuncionarioResponsavel", num));
                for (LocalDateTime[] slot : free)
                    slots.add(slot(slot, schedule.get("color"), employee.get("nickname"), "fk_numFuncionario", num));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("successGetTaskTypeRelatedSchedulesAvailability", 1);
            reply.add("getTaskTypeRelatedSchedulesAvailability", slots);
            if ("1".equals(call.get("getFilters"))) {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonObject> employee : employees.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("numFuncionario", Integer.parseInt(employee.getKey()));
                    item.add("nickname", employee.getValue().get("nickname"));
                    list.add(item);
                }
                reply.add("funcs", list);
            }
            return reply;
        });

        backend.on("apiCalendarAndSchedule.php?method=getTaskSpacesAvailability", call -> {
            List<String> rooms = ids(call.get("gabinetes"));
            JsonArray slots = new JsonArray();
            JsonArray list = new JsonArray();
            for (JsonElement row : backend.table("rooms")) {
                JsonObject room = row.getAsJsonObject();
                if (!room.get("fk_idGinasio").getAsString().equals(call.get("fk_idGinasio"))
                        || !has(room.getAsJsonArray("taskTypes"), call.get("fk_idTipoTarefa"))) continue;
                JsonObject item = new JsonObject();
                item.add("idGabinetes", room.get("idGabinetes"));
                item.add("descricao", room.get("descricao"));
                list.add(item);
                String id = room.get("idGabinetes").getAsString();
                if (rooms != null && !rooms.contains(id)) continue;
                for (LocalDate day = LocalDate.parse(call.get("dataInicio")); inRange(call, day); day = day.plusDays(1)) {
                    List<LocalDateTime[]> free = new ArrayList<>();
                    free.add(new LocalDateTime[]{day.atTime(LocalTime.parse(room.get("horaInicio").getAsString())),
                            day.atTime(LocalTime.parse(room.get("horaFim").getAsString()))});
                    if ("1".equals(call.get("cutTaskSpaces"))) free = cut(free, busy(backend, "idGabinete", id));
                    for (LocalDateTime[] slot : free) slots.add(slot(slot, room.get("color"), room.get("descricao"), "idGabinetes", id));
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("successGetTaskSpacesAvailability", 1);
            reply.add("getTaskSpacesAvailability", slots);
            if ("1".equals(call.get("getFilters"))) reply.add("gabinetes", list);
            return reply;
        });

        backend.on("apiTasks.php?method=addTaskToEmployee", call -> {
            JsonObject task = new JsonObject();
            task.addProperty("idTarefas", backend.nextId("tasks", "idTarefas"));
            task.addProperty("type", "0");
            task.addProperty("numFuncionarioAtribuidor", call.employee.get("numFuncionario").getAsInt());
            task.addProperty("fk_idStatusGlobalTarefas", 1);
            task.addProperty("idGabinete", 0);
            task.addProperty("observacoes", "");
            task.add("secondaryClients", new JsonArray());
            store(task, call);
            backend.table("tasks").add(task);
            JsonObject reply = new JsonObject();
            reply.addProperty("successAddTaskToEmployee", 1);
            reply.add("idTarefa", task.get("idTarefas"));
            return reply;
        });

        backend.on("apiTasks.php?method=updateTask", call -> {
            JsonObject task = backend.find("tasks", "idTarefas", call.get("idTarefa"));
            JsonObject reply = new JsonObject();
            reply.addProperty("successUpdateTask", task == null ? 0 : 1);
            if (task == null) reply.addProperty("message", "This task no longer exists.");
            else store(task, call);
            return reply;
        });
    }

    /** Copies the task's fields that the call carries and works out its end. */
    private static void store(JsonObject task, Backend.Call call) {
        for (String field : INT_FIELDS) if (call.get(field) != null) task.addProperty(field, call.getInt(field));
        if (call.get("data_tarefa") != null) task.addProperty("data_tarefa", LocalDate.parse(call.get("data_tarefa")).toString());
        if (call.get("hora_tarefa") != null) task.addProperty("hora_tarefa", LocalTime.parse(call.get("hora_tarefa")).format(TIME));
        if (call.get("observacoes") != null) task.addProperty("observacoes", call.get("observacoes"));
        if (call.body.has("secondaryClients")) task.add("secondaryClients", call.body.get("secondaryClients"));
        LocalDateTime start = LocalDate.parse(task.get("data_tarefa").getAsString()).atTime(LocalTime.parse(task.get("hora_tarefa").getAsString()));
        task.addProperty("dataFimTarefa", start.plusMinutes(task.get("duracao").getAsInt()).format(DATE_TIME));
        task.addProperty("dataUltimaAlteracao", LocalDateTime.now().withNano(0).format(DATE_TIME));
    }

    /** The times of the open tasks whose field holds the value. */
    static List<LocalDateTime[]> busy(Backend backend, String field, String value) {
        List<LocalDateTime[]> busy = new ArrayList<>();
        for (JsonElement row : backend.table("tasks")) {
            JsonObject task = row.getAsJsonObject();
            if (!task.get(field).getAsString().equals(value) || task.get("fk_idStatusGlobalTarefas").getAsInt() != 1) continue;
            busy.add(new LocalDateTime[]{LocalDateTime.parse(task.get("data_tarefa").getAsString() + " " + task.get("hora_tarefa").getAsString(), DATE_TIME),
                    LocalDateTime.parse(task.get("dataFimTarefa").getAsString(), DATE_TIME)});
        }
        return busy;
    }

    /** The parts of the free times that no busy time covers. */
    static List<LocalDateTime[]> cut(List<LocalDateTime[]> free, List<LocalDateTime[]> busy) {
        for (LocalDateTime[] taken : busy) {
            List<LocalDateTime[]> left = new ArrayList<>();
            for (LocalDateTime[] slot : free) {
                if (!taken[0].isBefore(slot[1]) || !taken[1].isAfter(slot[0])) {
                    left.add(slot);
                    continue;
                }
                if (slot[0].isBefore(taken[0])) left.add(new LocalDateTime[]{slot[0], taken[0]});
                if (taken[1].isBefore(slot[1])) left.add(new LocalDateTime[]{taken[1], slot[1]});
            }
            free = left;
        }
        return free;
    }

    private static JsonObject slot(LocalDateTime[] slot, JsonElement color, JsonElement descricao, String idField, String id) {
        JsonObject item = new JsonObject();
        item.add("color", color);
        item.addProperty("dataHorario", slot[0].toLocalDate().toString());
        item.addProperty("horaInicio", slot[0].format(TIME));
        item.addProperty("horaFim", slot[1].format(TIME));
        item.add("descricao", descricao);
        item.addProperty(idField, id);
        return item;
    }

    private static boolean inRange(Backend.Call call, LocalDate day) {
        return !day.isBefore(LocalDate.parse(call.get("dataInicio"))) && !day.isAfter(LocalDate.parse(call.get("dataFim")));
    }

    /** The ids of a comma-separated list, or null when the call has none. */
    private static List<String> ids(String csv) {
        if (csv == null) return null;
        List<String> ids = new ArrayList<>();
        for (String id : csv.split(",", -1)) if (!csv.isEmpty()) ids.add(String.valueOf(Integer.parseInt(id.trim())));
        return ids;
    }

    /** Whether a JSON array holds the value, compared as text. */
    static boolean has(JsonArray values, String value) {
        for (JsonElement v : values) if (v.getAsString().equals(value)) return true;
        return false;
    }
}
