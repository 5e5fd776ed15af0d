/*
 * Stand-in backend, calendar: the calendar's filter tables (added to getAllMobileFilters
 * for idAreas 2), the week of tasks, temporary tasks, previsions of repetitive tasks,
 * availabilities, blocks and rooms (apiCalendarAndSchedule.php), the task operations the calendar
 * sends (archive, force close, cancel, reopen; apiTasks.php), the web form that closes a task,
 * the availability and block saves, and the PT pre-reservations of an availability
 * (apiPTServices.php), over the tables of seed.json.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Agenda {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** The task type of PT sessions, whose longest duration is the length of a PT slot. */
    private static final String PT_TYPE = "1";
    /** The task tables, searched in this order for an id. */
    private static final String[] TASK_TABLES = {"tasks", "tempTasks", "repetitiveTasks"};

    /** The calendar's filter tables and member number ranges, for the gym and role of the call. */
    static void filters(Backend backend, Backend.Call call, JsonObject reply) {
        for (JsonObject type : Training.rows(backend, "memberTypes")) {
            if (type.get("min").isJsonNull()) continue;
            String kind = type.get("id").getAsInt() == 2 ? "Employee" : "Guest";
            reply.add("minNumSocio" + kind, type.get("min"));
            reply.add("maxNumSocio" + kind, type.get("max"));
        }
        JsonArray taskTypes = new JsonArray();
        for (JsonObject type : Training.rows(backend, "taskTypes")) {
            if (!Tasks.has(type.getAsJsonArray("gyms"), call.get("fk_idGinasio")) || !Tasks.has(type.getAsJsonArray("roles"), call.get("cod_cargo"))) continue;
            JsonObject t = type.deepCopy();
            t.remove("gyms");
            t.remove("roles");
            taskTypes.add(t);
        }
        reply.add("relacaoFiltrosTipoTarefa", taskTypes);
        reply.add("relacaoFiltrosTipoHorario", backend.table("scheduleTypes"));
        reply.add("relacaoFiltrosCodCargo", backend.table("roles"));
        reply.add("relacaoFiltrosStatusConfirmacao", backend.table("confirmationStatuses"));
        reply.add("relacaoFiltrosTipoSocio", options(backend.table("memberTypes"), "id", "desc"));
        reply.add("relacaoFiltrosStatusGlobalTarefas", options(backend.table("taskGlobalStatuses"), "id", "desc"));
        JsonArray rooms = new JsonArray(), profiles = new JsonArray();
        for (JsonElement gym : call.employee.getAsJsonArray("gyms")) {
            rooms.addAll(options(Training.rows(backend, "rooms", "fk_idGinasio", gym), "idGabinetes", "descricao"));
            profiles.addAll(options(Training.rows(backend, "profiles", "fk_idGinasio", gym), "id", "descricao"));
        }
        reply.add("relacaoFiltrosGabinetes", rooms);
        reply.add("relacaoFiltrosPerfis", profiles);
    }

    static void register(Backend backend) {
        backend.on("apiCalendarAndSchedule.php?method=getCalendarAndSchedules", call -> {
            LocalDate from = LocalDate.parse(call.get("dataInicio")), to = LocalDate.parse(call.get("dataFim"));
            List<String> gyms = Arrays.asList(call.get("fk_idGinasio").split(","));
            List<String> statuses = call.get("statusTarefas") == null ? null : Arrays.asList(call.get("statusTarefas").split(","));
            JsonArray tasks = new JsonArray(), previsions = new JsonArray(), schedules = new JsonArray(), rooms = new JsonArray();
            Map<String, JsonObject> employees = new LinkedHashMap<>();
            for (String table : new String[]{"tasks", "tempTasks"})
                for (JsonObject task : Training.rows(backend, table)) {
                    LocalDate day = LocalDate.parse(task.get("data_tarefa").getAsString());
                    if (day.isBefore(from) || day.isAfter(to) || !gyms.contains(task.get("fk_idGinasio").getAsString())
                            || statuses != null && !statuses.contains(task.get("fk_idStatusGlobalTarefas").getAsString())) continue;
                    tasks.add(task(backend, task, employees));
                }
            for (JsonObject repetition : Training.rows(backend, "repetitiveTasks"))
                for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1))
                    if (occurs(repetition, day) && gyms.contains(repetition.get("fk_idGinasio").getAsString()) && (statuses == null || statuses.contains("1")))
                        previsions.add(prevision(backend, repetition, day, employees));
            for (JsonObject schedule : Training.rows(backend, "schedules")) {
                LocalDateTime start = LocalDateTime.parse(schedule.get("start").getAsString(), DATE_TIME);
                if (start.toLocalDate().isBefore(from) || start.toLocalDate().isAfter(to) || !gyms.contains(schedule.get("fk_idGinasio").getAsString())) continue;
                List<LocalDateTime[]> free = new ArrayList<>();
                free.add(new LocalDateTime[]{start, LocalDateTime.parse(schedule.get("end").getAsString(), DATE_TIME)});
                String num = schedule.get("numFuncionario").getAsString();
                if ("1".equals(call.get("cutDisp"))) free = Tasks.cut(free, Tasks.busy(backend, "numFuncionarioResponsavel", num));
                for (LocalDateTime[] part : free) schedules.add(availability(backend, schedule, part, employees));
            }
            for (JsonObject block : Training.rows(backend, "blocks")) {
                LocalDate day = LocalDateTime.parse(block.get("start").getAsString(), DATE_TIME).toLocalDate();
                if (day.isBefore(from) || day.isAfter(to) || !gyms.contains(block.get("fk_idGinasio").getAsString())) continue;
                JsonObject row = block.deepCopy();
                row.add("title", block.get("titulo"));
                row.addProperty("fk_idTipoHorario", "1000000");
                schedules.add(row);
            }
            for (JsonObject room : Training.rows(backend, "rooms")) {
                if (!gyms.contains(room.get("fk_idGinasio").getAsString())) continue;
                for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
                    List<LocalDateTime[]> free = new ArrayList<>();
                    free.add(new LocalDateTime[]{day.atTime(LocalTime.parse(room.get("horaInicio").getAsString())),
                            day.atTime(LocalTime.parse(room.get("horaFim").getAsString()))});
                    if ("1".equals(call.get("cutTaskSpaces"))) free = Tasks.cut(free, Tasks.busy(backend, "idGabinete", room.get("idGabinetes").getAsString()));
                    for (LocalDateTime[] part : free) {
                        JsonObject row = new JsonObject();
                        row.add("idGabinetes", room.get("idGabinetes"));
                        row.addProperty("start", part[0].format(DATE_TIME));
                        row.addProperty("end", part[1].format(DATE_TIME));
                        row.add("title", room.get("descricao"));
                        row.add("descricao", room.get("descricao"));
                        row.add("color", room.get("color"));
                        row.addProperty("observacoes", "");
                        rooms.add(row);
                    }
                }
            }
            JsonObject reply = Training.reply("successGetCalendarAndSchedules", 1);
            JsonArray withTasks = new JsonArray();
            for (JsonObject employee : employees.values()) {
                JsonObject row = new JsonObject();
                row.addProperty("numFuncionario", employee.get("numFuncionario").getAsInt());
                row.add("nickname", employee.get("nickname"));
                withTasks.add(row);
            }
            reply.add("getEmployeesWithTasks", withTasks);
            reply.add("getCalendarTasks", tasks);
            reply.add("getCalendarTaskPrevision", previsions);
            reply.add("getHorarioFuncionarioByGinasio", schedules);
            reply.add("getTaskSpacesValues", rooms);
            JsonObject saved = call.get("idFiltros") == null ? null : backend.find("savedFilters", "idFiltros", call.get("idFiltros"));
            if (saved != null) reply.add("filterDetails", saved.get("filters"));
            return reply;
        });

        backend.on("apiTasks.php?method=updateTasksArchivedStatus", call -> {
            for (JsonElement id : call.body.getAsJsonArray("tarefas")) {
                JsonObject task = findTask(backend, id.getAsString());
                if (task == null) return Training.refusal("successUpdateTasksArchivedStatus", "This task no longer exists.");
                task.addProperty("archived", call.get("archived"));
            }
            return Training.reply("successUpdateTasksArchivedStatus", 1);
        });

        backend.on("apiTasks.php?method=forceToCloseTask", call -> {
            JsonObject task = backend.find("1".equals(call.get("isTempTask")) ? "tempTasks" : "tasks", "idTarefas", call.get("idTarefa"));
            if (task == null) return Training.refusal("successForceToCloseTask", "This task no longer exists.");
            setStatus(backend, task, call.get("fk_idStatusTask"));
            return Training.reply("successForceToCloseTask", 1);
        });

        backend.on("apiTasks.php?method=tasksOperation", call -> {
            String operation = call.body.getAsJsonObject("operation").get("operationType").getAsString();
            for (JsonElement e : call.body.getAsJsonArray("updateTasksList")) {
                JsonObject item = e.getAsJsonObject();
                if (call.get("idOpcoesTarefaRepetitiva") != null) {
                    occurrence(backend, call.get("idOpcoesTarefaRepetitiva"), call.get("dataTarefa"), "7");
                    continue;
                }
                JsonObject task = findTask(backend, item.get("idTarefas").getAsString());
                if (task == null || task.has("idOpcoesTarefaRepetitiva"))
                    return Training.refusal("successTasksOperation", "This task no longer exists.");
                if (operation.equals("4")) setStatus(backend, task, "7");
                else if (operation.equals("5")) {
                    JsonObject toUpdate = item.getAsJsonObject("toUpdate");
                    task.add("data_tarefa", toUpdate.get("data_tarefa"));
                    task.add("hora_tarefa", toUpdate.get("hora_tarefa"));
                    LocalDateTime start = LocalDateTime.parse(toUpdate.get("data_tarefa").getAsString() + " " + toUpdate.get("hora_tarefa").getAsString(), DATE_TIME);
                    task.addProperty("dataFimTarefa", start.plusMinutes(task.get("duracao").getAsInt()).format(DATE_TIME));
                    setStatus(backend, task, "1");
                }
            }
            return Training.reply("successTasksOperation", 1);
        });

        backend.onPage("apiTasks.php?method=closeTask", call -> {
            String id = call.get("idTarefa"), repetition = call.get("repeticao");
            JsonObject task = repetition == null ? backend.find("tasks", "idTarefas", id) : backend.find("repetitiveTasks", "idOpcoesTarefaRepetitiva", repetition);
            if (task == null) return page("<script>console.log('0##This task no longer exists.')</script>");
            if (call.get("close") == null) {
                StringBuilder form = new StringBuilder("<form method='post'><p>Close the task " + id + (repetition == null ? "" : " of " + call.get("dataTarefaRepeticao")) + "?</p>");
                for (String field : new String[]{"idTarefa", "repeticao", "dataTarefaRepeticao", "token"})
                    if (call.get(field) != null) form.append("<input type='hidden' name='").append(field).append("' value='").append(call.get(field)).append("'>");
                return page(form.append("<textarea name='observacoes'></textarea><button name='close' value='1'>Close</button></form>").toString());
            }
            if (repetition != null) task = occurrence(backend, repetition, call.get("dataTarefaRepeticao"), "5");
            else setStatus(backend, task, "5");
            if (call.get("observacoes") != null && !call.get("observacoes").isEmpty()) task.addProperty("observacoes", call.get("observacoes"));
            return page("<script>console.log('1##The task was closed.')</script>");
        });

        backend.on("apiCalendarAndSchedule.php?method=saveHorarioFuncionario", call -> {
            for (JsonElement e : JsonParser.parseString(new String(call.raw, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                String status = item.get("status").getAsString();
                JsonObject schedule = item.has("id") ? backend.find("schedules", "id", item.get("id").getAsString()) : null;
                if (status.equals("removed")) {
                    backend.table("schedules").remove(schedule);
                    continue;
                }
                String start = LocalDateTime.parse(item.get("start").getAsString(), MINUTES).format(DATE_TIME);
                String end = LocalDateTime.parse(item.get("end").getAsString(), MINUTES).format(DATE_TIME);
                for (JsonObject other : Training.rows(backend, "schedules", "numFuncionario", item.get("numFuncionario"), "fk_idGinasio", item.get("fk_idGinasio")))
                    if (other != schedule && other.get("start").getAsString().compareTo(end) < 0 && start.compareTo(other.get("end").getAsString()) < 0)
                        return Training.refusal("successSaveHorarioFuncionario", "The employee already has an availability at that time.");
                if (schedule == null) {
                    schedule = new JsonObject();
                    schedule.addProperty("id", backend.nextId("schedules", "id"));
                    JsonObject type = backend.find("scheduleTypes", "idREF_TipoHorario", item.get("fk_idTipoHorario").getAsString());
                    schedule.add("color", type.get("color"));
                    backend.table("schedules").add(schedule);
                }
                for (String field : new String[]{"fk_idGinasio", "numFuncionario", "fk_idTipoHorario", "TipoHorario", "titulo", "observacoes"})
                    schedule.addProperty(field, item.get(field).getAsString());
                schedule.addProperty("fk_idGinasio", item.get("fk_idGinasio").getAsInt());
                schedule.addProperty("start", start);
                schedule.addProperty("end", end);
            }
            return Training.reply("successSaveHorarioFuncionario", 1);
        });

        backend.on("apiCalendarAndSchedule.php?method=updateScheduleRestrictions", call -> {
            for (JsonElement e : call.body.getAsJsonArray("restrictions")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject block = backend.find("blocks", "id", item.get("id").getAsString());
                if (block == null) return Training.refusal("successUpdateScheduleRestrictions", "This block no longer exists.");
                if (item.get("status").getAsString().equals("3")) backend.table("blocks").remove(block);
                else for (String field : new String[]{"titulo", "observacoes", "employees", "taskTypes", "scheduleTypes"}) block.add(field, item.get(field));
                if (item.has("start")) {
                    block.addProperty("start", LocalDateTime.parse(item.get("start").getAsString(), MINUTES).format(DATE_TIME));
                    block.addProperty("end", LocalDateTime.parse(item.get("end").getAsString(), MINUTES).format(DATE_TIME));
                }
            }
            return Training.reply("successUpdateScheduleRestrictions", 1);
        });

        backend.on("apiPTServices.php?method=getPtAvailabilityOfEmployee", call -> {
            LocalDateTime start = LocalDateTime.parse(call.get("dataInicio"), DATE_TIME);
            LocalDateTime end = start.plusMinutes(call.getInt("duracao"));
            JsonObject schedule = null;
            for (JsonObject s : Training.rows(backend, "schedules", "numFuncionario", call.get("numFuncionario"), "start", start.format(DATE_TIME)))
                schedule = s;
            JsonArray slots = new JsonArray(), reservations = new JsonArray();
            int minutes = 0;
            for (JsonElement d : backend.find("taskTypes", "idTipoTarefa", PT_TYPE).getAsJsonArray("duracoes")) minutes = Math.max(minutes, d.getAsInt());
            for (LocalDateTime slot = start; !slot.plusMinutes(minutes).isAfter(end); slot = slot.plusMinutes(minutes)) {
                JsonObject row = new JsonObject();
                row.add("idHorarioFuncionarios", schedule == null ? null : schedule.get("id"));
                row.addProperty("start", slot.format(DATE_TIME));
                row.addProperty("end", slot.plusMinutes(minutes).format(DATE_TIME));
                row.addProperty("duration", minutes);
                row.addProperty("state", 0);
                slots.add(row);
            }
            for (JsonObject reservation : Training.rows(backend, "ptReservations", "fk_numFuncionario", call.get("numFuncionario"))) {
                LocalDateTime at = LocalDateTime.parse(reservation.get("start").getAsString(), DATE_TIME);
                if (at.isBefore(start) || !at.isBefore(end)) continue;
                JsonObject row = reservation.deepCopy();
                JsonObject client = backend.find("clients", "numSocio", reservation.get("fk_numSocio").getAsString());
                row.add("nome", client.get("nome"));
                row.add("codRegisto", client.get("codRegisto"));
                row.addProperty("duracao", minutes);
                reservations.add(row);
                for (JsonElement slot : slots)
                    if (slot.getAsJsonObject().get("start").equals(reservation.get("start"))) slot.getAsJsonObject().add("state", reservation.get("state"));
            }
            JsonObject reply = Training.reply("successGetPtAvailabilityOfEmployee", 1);
            reply.add("getPtAvailabilityOfEmployee", slots);
            reply.add("reservations", reservations);
            return reply;
        });

        backend.on("apiPTServices.php?method=addPreReservationOfPtByEmployee", call -> {
            if (backend.find("clients", "numSocio", call.get("fk_numSocio")) == null)
                return Training.refusal("successAddPreReservationOfPtByEmployee", "There is no such client.");
            for (JsonObject other : Training.rows(backend, "ptReservations", "fk_numFuncionario", call.get("fk_numFuncionario"), "start", call.get("start")))
                return Training.refusal("successAddPreReservationOfPtByEmployee", "This slot is already reserved.");
            JsonObject reservation = new JsonObject();
            reservation.addProperty("idReservation", backend.nextId("ptReservations", "idReservation"));
            reservation.addProperty("fk_idGinasio", call.getInt("fk_idGinasio"));
            reservation.addProperty("fk_numFuncionario", call.getInt("fk_numFuncionario"));
            reservation.addProperty("fk_numSocio", call.getInt("fk_numSocio"));
            reservation.addProperty("start", call.get("start"));
            reservation.addProperty("end", call.get("end"));
            reservation.addProperty("regist", LocalDateTime.now().withNano(0).format(DATE_TIME));
            reservation.addProperty("state", 1);
            reservation.addProperty("confirmadoPorProf", 0);
            backend.table("ptReservations").add(reservation);
            return Training.reply("successAddPreReservationOfPtByEmployee", 1);
        });

        backend.on("apiPTServices.php?method=cancelMultiplePreReservations", call -> {
            for (JsonElement id : call.body.getAsJsonArray("reservations"))
                backend.table("ptReservations").remove(backend.find("ptReservations", "idReservation", id.getAsString()));
            return Training.reply("successCancelMultiplePreReservations", 1);
        });

        backend.on("apiPTServices.php?method=confirmClientReservation", call -> {
            JsonObject reservation = backend.find("ptReservations", "idReservation", call.get("idReservation"));
            if (reservation == null) return Training.refusal("successConfirmClientReservation", "This reservation no longer exists.");
            reservation.addProperty("state", 2);
            reservation.addProperty("confirmadoPorProf", 1);
            LocalDateTime start = LocalDateTime.parse(reservation.get("start").getAsString(), DATE_TIME);
            LocalDateTime end = LocalDateTime.parse(reservation.get("end").getAsString(), DATE_TIME);
            JsonObject task = newTask(backend, Integer.parseInt(PT_TYPE), reservation.get("fk_numSocio"), reservation.get("fk_idGinasio"), reservation.get("fk_numFuncionario"), start, (int) Duration.between(start, end).toMinutes());
            task.addProperty("idStatusConfirmacao", 1);
            return Training.reply("successConfirmClientReservation", 1);
        });
    }

    /** A task of the tasks or temporary tasks table as the calendar reads it (T, TT). */
    private static JsonObject task(Backend backend, JsonObject task, Map<String, JsonObject> employees) {
        JsonObject type = backend.find("taskTypes", "idTipoTarefa", task.get("fk_idTipoTarefa").getAsString());
        JsonObject client = backend.find("clients", "numSocio", task.get("fk_numSocio").getAsString());
        JsonObject row = person(backend, client, task, type, employees);
        JsonObject status = backend.find("taskStatuses", "id", text(task, "fk_idStatusTarefa", "1"));
        JsonObject confirmation = backend.find("confirmationStatuses", "idStatusConfirmacao", text(task, "idStatusConfirmacao", "2"));
        row.add("idTarefas", task.get("idTarefas"));
        row.addProperty("type", text(task, "type", "0"));
        row.add("idTipoTarefa", task.get("fk_idTipoTarefa"));
        row.addProperty("fk_idStatusTarefa", status.get("id").getAsString());
        row.add("statusTarefa", status.get("desc"));
        row.add("corStatusTarefa", status.get("color"));
        row.add("idStatusConfirmacao", confirmation.get("idStatusConfirmacao"));
        row.add("descStatusConfirmacao", confirmation.get("descricao"));
        row.add("corStatusConfirmacao", confirmation.get("color"));
        row.addProperty("podeConfirmarPresenca", client == null ? "0" : "1");
        row.addProperty("podeNotificar", "1");
        row.addProperty("observacoes", text(task, "observacoes", ""));
        row.add("NumFuncionario", task.get("numFuncionarioResponsavel"));
        row.addProperty("Responsavel", row.get("responsavel").getAsString());
        row.addProperty("archived", text(task, "archived", "0"));
        row.add("dataUltimaAlteracao", task.get("dataUltimaAlteracao"));
        for (String field : new String[]{"temCodigo", "temDataHora", "finalizarMobile", "codigo"}) row.addProperty(field, "");
        row.addProperty("temPt", row.get("isPT").getAsString());
        JsonArray secondary = new JsonArray();
        if (task.has("secondaryClients"))
            for (JsonElement num : task.getAsJsonArray("secondaryClients")) {
                JsonObject other = new JsonObject();
                other.addProperty("fk_numSocio", num.getAsString());
                other.add("nome", backend.find("clients", "numSocio", num.getAsString()).get("nome"));
                secondary.add(other);
            }
        row.add("secondaryClientsInformation", secondary);
        return row;
    }

    /** One day of a repetitive task that has no task of its own yet (TP). */
    private static JsonObject prevision(Backend backend, JsonObject repetition, LocalDate day, Map<String, JsonObject> employees) {
        JsonObject type = backend.find("taskTypes", "idTipoTarefa", repetition.get("fk_idTipoTarefa").getAsString());
        JsonObject client = backend.find("clients", "numSocio", repetition.get("fk_numSocio").getAsString());
        JsonObject row = person(backend, client, repetition, type, employees);
        LocalDateTime start = day.atTime(LocalTime.parse(repetition.get("hora_tarefa").getAsString()));
        row.addProperty("data_tarefa", day.toString());
        row.addProperty("dataFimTarefa", start.plusMinutes(repetition.get("duracao").getAsInt()).format(DATE_TIME));
        row.add("idTarefas", repetition.get("idTarefas"));
        row.add("fk_idTipoTarefa", repetition.get("fk_idTipoTarefa"));
        row.add("numFuncionario", repetition.get("numFuncionarioResponsavel"));
        row.add("fk_idStatusClientes", row.get("idStatusClientes"));
        row.add("idOpcoesTarefaRepetitiva", repetition.get("idOpcoesTarefaRepetitiva"));
        row.addProperty("archived", text(repetition, "archived", "0"));
        return row;
    }

    /** What tasks and previsions say of the client, the type, the day, the status and the responsible employee. */
    private static JsonObject person(Backend backend, JsonObject client, JsonObject task, JsonObject type, Map<String, JsonObject> employees) {
        JsonObject employee = backend.find("employees", "numFuncionario", task.get("numFuncionarioResponsavel").getAsString());
        employees.put(employee.get("numFuncionario").getAsString(), employee);
        JsonObject global = backend.find("taskGlobalStatuses", "id", text(task, "fk_idStatusGlobalTarefas", "1"));
        JsonObject clientStatus = client == null ? null : backend.find("clientStatuses", "id", client.get("idStatusClientes").getAsString());
        JsonObject row = new JsonObject();
        row.addProperty("fk_idStatusGlobalTarefas", global.get("id").getAsInt());
        row.add("descStatusGlobalTarefas", global.get("desc"));
        row.add("corStatusGlobalTarefas", global.get("color"));
        row.add("data_tarefa", task.get("data_tarefa"));
        row.add("hora_tarefa", task.get("hora_tarefa"));
        row.add("dataFimTarefa", task.get("dataFimTarefa"));
        row.add("tipoTarefa", type.get("descricao"));
        row.add("color", type.get("color"));
        row.add("showDateTime", type.get("showDateTime"));
        row.addProperty("isPT", type.get("idTipoTarefa").getAsInt() == 1 ? "1" : "0");
        row.add("fk_idGinasio", task.get("fk_idGinasio"));
        row.addProperty("fk_numSocio", task.get("fk_numSocio").getAsString());
        row.addProperty("nome", client == null ? text(task, "nome", "") : client.get("nome").getAsString());
        row.add("nomeCompleto", row.get("nome"));
        row.add("responsavel", employee.get("nickname"));
        JsonObject role = backend.find("roles", "cod_cargo", employee.get("cod_cargo").getAsString());
        row.add("cargoResponsavel", role.get("descricao"));
        row.addProperty("codRegisto", text(client, "codRegisto", ""));
        row.addProperty("email", text(client, "email", ""));
        row.addProperty("numeroTelemovel", text(client, "numeroTelemovel", ""));
        row.addProperty("hasApp", text(client, "hasApp", "0"));
        row.addProperty("idStatusClientes", text(client, "idStatusClientes", "0"));
        row.addProperty("descStatusCliente", text(clientStatus, "desc", ""));
        row.addProperty("corStatusCliente", text(clientStatus, "color", ""));
        row.addProperty("tipoSocio", text(client, "tipoSocio", ""));
        row.addProperty("dataInscricao", text(client, "dataIncricao", ""));
        row.addProperty("dataUltimaEntrada", text(client, "dataUltimaEntrada", ""));
        row.addProperty("dataDeNascimento", text(client, "dataDeNascimento", ""));
        StringBuilder profiles = new StringBuilder();
        if (client != null && client.has("profiles"))
            for (JsonElement profile : client.getAsJsonArray("profiles")) profiles.append(profiles.length() == 0 ? "" : ",").append(profile.getAsString());
        row.addProperty("profiles", profiles.toString());
        JsonArray managers = new JsonArray();
        if (client != null)
            for (JsonElement e : client.getAsJsonArray("managers")) {
                JsonObject manager = e.getAsJsonObject(), row2 = new JsonObject();
                JsonObject area = backend.find("managerAreas", "id", manager.get("fk_idAreaResponsavel").getAsString());
                row2.addProperty("areaResponsabilidade", area == null ? text(manager, "areaResponsabilidade", "") : area.get("descricao").getAsString());
                row2.add("nickname", backend.find("employees", "numFuncionario", manager.get("fk_numFuncionario").getAsString()).get("nickname"));
                row2.add("fk_numFuncionario", manager.get("fk_numFuncionario"));
                managers.add(row2);
            }
        row.add("managers", managers);
        row.addProperty("gestorCliente", managers.size() == 0 ? "" : managers.get(0).getAsJsonObject().get("nickname").getAsString());
        return row;
    }

    /** An availability (AG), or the part of it left free by the employee's tasks. */
    private static JsonObject availability(Backend backend, JsonObject schedule, LocalDateTime[] part, Map<String, JsonObject> employees) {
        JsonObject employee = backend.find("employees", "numFuncionario", schedule.get("numFuncionario").getAsString());
        employees.put(employee.get("numFuncionario").getAsString(), employee);
        JsonObject row = schedule.deepCopy();
        row.addProperty("start", part[0].format(DATE_TIME));
        row.addProperty("end", part[1].format(DATE_TIME));
        row.addProperty("title", schedule.get("titulo").getAsString() + " (" + employee.get("nickname").getAsString() + ")");
        row.add("nickname", employee.get("nickname"));
        row.add("cargoResponsavel", backend.find("roles", "cod_cargo", employee.get("cod_cargo").getAsString()).get("descricao"));
        return row;
    }

    private static boolean occurs(JsonObject repetition, LocalDate day) {
        return day.getDayOfWeek().getValue() == repetition.get("weekday").getAsInt()
                && !day.isBefore(LocalDate.parse(repetition.get("dataInicio").getAsString()))
                && !day.isAfter(LocalDate.parse(repetition.get("dataFim").getAsString()))
                && !Tasks.has(repetition.getAsJsonArray("exceptions"), day.toString());
    }

    /** Turns one day of a repetitive task into a task of its own with the given status. */
    private static JsonObject occurrence(Backend backend, String idOpcoes, String day, String status) {
        JsonObject repetition = backend.find("repetitiveTasks", "idOpcoesTarefaRepetitiva", idOpcoes);
        repetition.getAsJsonArray("exceptions").add(day);
        LocalDateTime start = LocalDate.parse(day).atTime(LocalTime.parse(repetition.get("hora_tarefa").getAsString()));
        JsonObject task = newTask(backend, repetition.get("fk_idTipoTarefa").getAsInt(), repetition.get("fk_numSocio"), repetition.get("fk_idGinasio"),
                repetition.get("numFuncionarioResponsavel"), start, repetition.get("duracao").getAsInt());
        setStatus(backend, task, status);
        return task;
    }

    /** A new open task in the tasks table, as the task editor stores them. */
    private static JsonObject newTask(Backend backend, int type, JsonElement numSocio, JsonElement gym, JsonElement employee, LocalDateTime start, int minutes) {
        JsonObject task = new JsonObject();
        task.addProperty("idTarefas", backend.nextId("tasks", "idTarefas"));
        task.addProperty("type", "0");
        task.addProperty("fk_idTipoTarefa", type);
        task.add("fk_numSocio", numSocio);
        task.add("fk_idGinasio", gym);
        task.addProperty("data_tarefa", start.toLocalDate().toString());
        task.addProperty("hora_tarefa", start.format(TIME));
        task.addProperty("duracao", minutes);
        task.addProperty("dataFimTarefa", start.plusMinutes(minutes).format(DATE_TIME));
        task.add("numFuncionarioResponsavel", employee);
        task.add("numFuncionarioAtribuidor", employee);
        task.addProperty("idGabinete", 0);
        task.addProperty("observacoes", "");
        task.add("secondaryClients", new JsonArray());
        task.addProperty("fk_idStatusGlobalTarefas", 1);
        task.addProperty("dataUltimaAlteracao", LocalDateTime.now().withNano(0).format(DATE_TIME));
        backend.table("tasks").add(task);
        return task;
    }

    /** Sets a task's status and the global status that it belongs to. */
    private static void setStatus(Backend backend, JsonObject task, String status) {
        task.addProperty("fk_idStatusTarefa", Integer.parseInt(status));
        task.add("fk_idStatusGlobalTarefas", backend.find("taskStatuses", "id", status).get("global"));
        task.addProperty("dataUltimaAlteracao", LocalDateTime.now().withNano(0).format(DATE_TIME));
    }

    private static JsonObject findTask(Backend backend, String id) {
        for (String table : TASK_TABLES) {
            JsonObject task = backend.find(table, "idTarefas", id);
            if (task != null) return task;
        }
        return null;
    }

    private static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'></head><body>" + body + "</body></html>";
    }

    /** The rows as {id, desc} filter options. */
    private static JsonArray options(Iterable<? extends JsonElement> rows, String id, String desc) {
        JsonArray options = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject option = new JsonObject();
            option.add("id", e.getAsJsonObject().get(id));
            option.add("desc", e.getAsJsonObject().get(desc));
            options.add(option);
        }
        return options;
    }

    private static String text(JsonObject row, String field, String absent) {
        return row == null || !row.has(field) || row.get(field).isJsonNull() ? absent : row.get(field).getAsString();
    }
}
