/*
 * Stand-in backend: the messages between the staff and the clients (apiPushNotifications.php,
 * the message calls of apiUsers.php, the gym's employees to write to) and the upload of a message's
 * attachment (aws_sdk/aws-php-sample/addImageToNotification.php, multipart, no token).
 * Data: seed.json's messageSubjects (one conversation each), messages, messageStates (read,
 * archived and deleted, per conversation and employee), messageMedia (uploaded files) and clients.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Messages {

    static void register(Backend backend) {
        backend.on("apiPushNotifications.php?method=getAllEmployeeNotificationsWithFilters", call -> list(backend, call));
        backend.on("apiPushNotifications.php?method=setNotificationAsReaded", call -> {
            JsonObject state = state(backend, call.get("fk_idFuncionarioMensagensAssunto"), call.get("intervenient"));
            if (state != null) state.addProperty("statusLeitura", call.getInt("statusLeitura"));
            return Training.reply("successSetNotificationAsReaded", state != null ? 1 : 0);
        });
        backend.on("apiUsers.php?method=deleteAllNotificationOfClientOrEmployeeBySubject", call -> {
            JsonObject state = state(backend, call.get("fk_idFuncionarioMensagensAssunto"), call.get("numFuncionario"));
            if (state != null) state.addProperty("deleted", 1);
            JsonObject reply = new JsonObject();
            reply.addProperty("successDeleteAllNotificationOfClientOrEmployeeBySubject", state != null ? "1" : "0");
            return reply;
        });
        backend.on("apiPushNotifications.php?method=updateArchiveStatus", call -> {
            JsonObject state = state(backend, call.get("fk_idFuncionarioMensagensAssunto"), call.get("intervenient"));
            JsonObject reply = Training.reply("successUpdateArchiveStatus", state != null ? 1 : 0);
            if (state != null) {
                state.addProperty("archived", call.getInt("archived"));
                reply.addProperty("message", call.getInt("archived") == 1 ? "The conversation was archived." : "The conversation was unarchived.");
            }
            return reply;
        });
        backend.on("apiUsers.php?method=getAllNotificationDetailsOfEmployeeBySubject", call -> {
            JsonArray rows = new JsonArray();
            String subject = call.get("fk_idFuncionarioMensagensAssunto");
            if (state(backend, subject, call.employee.get("numFuncionario").getAsString()) != null) {
                for (JsonObject m : thread(backend, subject)) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"id_funcionarios_mensagens", "data_registo", "mensagem", "numFuncionarioRemetente", "numSocioRemetente", "anexo", "mediaType"})
                        row.add(key, m.get(key) == null ? JsonNull.INSTANCE : m.get(key));
                    row.add("nicknameRemetente", name(backend, m, "numFuncionarioRemetente"));
                    row.add("nomeSocioRemetente", name(backend, m, "numSocioRemetente"));
                    rows.add(row);
                }
            }
            JsonObject reply = Training.reply("successGetAllNotificationDetailsOfEmployeeBySubject", rows.size() > 0 ? 1 : 0);
            reply.add("getAllNotificationDetailsOfEmployeeBySubject", rows);
            return reply;
        });
        backend.on("apiUsers.php?method=sendNotificationToClientOrEmployee", call -> {
            String client = call.get("numSocioDestino"), employee = call.get("numFuncionarioDestino");
            boolean known = client != null ? backend.find("clients", "numSocio", client) != null
                    : employee != null && backend.find("employees", "numFuncionario", employee) != null;
            if (!known || empty(call.get("mensagem"))) return Training.reply("successSendNotificationToClientOrEmployee", 0);
            JsonObject subject = call.get("fk_idFuncionarioMensagensAssunto") == null ? null
                    : backend.find("messageSubjects", "id", call.get("fk_idFuncionarioMensagensAssunto"));
            if (subject == null) subject = newSubject(backend, call.get("assunto"), 1, null);
            JsonObject message = send(backend, call, subject, client, employee);
            JsonObject reply = Training.reply("successSendNotificationToClientOrEmployee", 1);
            reply.add("id_funcionarios_mensagens", message.get("id_funcionarios_mensagens"));
            reply.add("fk_idFuncionarioMensagensAssunto", subject.get("id"));
            return reply;
        });
        backend.on("apiUsers.php?method=sendNotificationToMultipleClients", call -> {
            JsonArray sent = new JsonArray();
            int group = 1;
            for (JsonElement s : backend.table("messageSubjects")) {
                JsonElement g = s.getAsJsonObject().get("fk_idGrupoNotificacoes");
                if (g != null && !g.isJsonNull()) group = Math.max(group, g.getAsInt() + 1);
            }
            for (JsonElement client : call.body.getAsJsonArray("numSocios")) {
                if (empty(call.get("mensagem")) || backend.find("clients", "numSocio", client.getAsString()) == null) continue;
                JsonObject subject = newSubject(backend, call.get("assunto"), 2, group);
                JsonObject ids = new JsonObject();
                ids.add("id_funcionarios_mensagens", send(backend, call, subject, client.getAsString(), null).get("id_funcionarios_mensagens"));
                ids.add("fk_idFuncionarioMensagensAssunto", subject.get("id"));
                sent.add(ids);
            }
            JsonObject reply = Training.reply("successSendNotificationToMultipleClients", sent.size() > 0 ? 1 : 0);
            reply.add("notifications", sent);
            return reply;
        });
        backend.on("apiUsers.php?method=getAllEmployeesOfGym", call -> {
            JsonObject gym = call.get("fk_idGinasio") != null ? backend.find("gyms", "id", call.get("fk_idGinasio"))
                    : backend.find("gyms", "name", String.valueOf(call.get("gymName")));
            JsonArray rows = new JsonArray();
            for (JsonElement e : backend.table("employees")) {
                JsonObject employee = e.getAsJsonObject();
                if (gym != null && employee.getAsJsonArray("gyms").contains(gym.get("id"))) {
                    JsonObject row = new JsonObject();
                    row.add("numFuncionario", employee.get("numFuncionario"));
                    row.add("nickname", employee.get("nickname"));
                    rows.add(row);
                }
            }
            JsonObject reply = Training.reply("successGetAllEmployeesOfGym", gym == null ? 0 : 1);
            reply.add("getAllEmployeesOfGym", rows);
            return reply;
        });
        backend.on("addImageToNotification.php", call -> upload(backend, call));
    }

    /** The caller's conversations, newest first, one row each carrying its latest message. */
    private static JsonObject list(Backend backend, Backend.Call call) {
        String me = call.get("numFuncionario");
        List<String> types = new ArrayList<>();
        for (JsonElement t : call.body.getAsJsonArray("notificationTypes")) types.add(t.getAsString());
        JsonObject dates = call.body.has("dates") ? call.body.getAsJsonObject("dates") : null;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement s : backend.table("messageSubjects")) {
            JsonObject subject = s.getAsJsonObject();
            String id = subject.get("id").getAsString();
            JsonObject state = state(backend, id, me);
            List<JsonObject> thread = thread(backend, id);
            if (state == null || thread.isEmpty() || !types.contains(subject.get("type").getAsString())) continue;
            if (call.get("archived") != null && state.get("archived").getAsInt() != call.getInt("archived")) continue;
            if (call.get("statusLeitura") != null && state.get("statusLeitura").getAsInt() != call.getInt("statusLeitura")) continue;
            JsonObject last = thread.get(thread.size() - 1);
            String day = last.get("data_registo").getAsString().substring(0, 10);
            if (dates != null && (day.compareTo(dates.get("dataInicio").getAsString()) < 0 || day.compareTo(dates.get("dataFim").getAsString()) > 0)) continue;
            JsonObject row = new JsonObject();
            row.add("id_funcionarios_mensagens", last.get("id_funcionarios_mensagens"));
            row.add("fk_idGrupoNotificacoes", subject.get("fk_idGrupoNotificacoes"));
            row.add("data_registo", last.get("data_registo"));
            row.add("numFuncionarioRemetente", last.get("numFuncionarioRemetente"));
            row.add("nicknameRemetente", name(backend, last, "numFuncionarioRemetente"));
            row.add("numFuncionarioDestino", last.get("numFuncionarioDestino"));
            row.add("nicknameDestino", name(backend, last, "numFuncionarioDestino"));
            row.add("numSocioRemetente", last.get("numSocioRemetente"));
            row.add("nomeSocioRemetente", name(backend, last, "numSocioRemetente"));
            row.add("numSocioDestino", last.get("numSocioDestino"));
            row.add("nomeSocioDestino", name(backend, last, "numSocioDestino"));
            row.addProperty("statusLeitura", state.get("statusLeitura").getAsString());
            row.add("fk_idFuncionarioMensagensAssunto", subject.get("id"));
            row.add("assunto", subject.get("assunto"));
            row.addProperty("countMensagens", String.valueOf(thread.size()));
            row.add("type", subject.get("type"));
            row.add("archived", state.get("archived"));
            row.add("deleted", state.get("deleted"));
            if (matches(row, me, call.get("numOrName"), call.get("subject"))) rows.add(row);
        }
        rows.sort(Comparator.comparing((JsonObject r) -> r.get("data_registo").getAsString())
                .thenComparing(r -> r.get("id_funcionarios_mensagens").getAsInt()).reversed());
        // The page is cut before the caller's deleted conversations are dropped from it, and
        // deletedByIntervenient tells how many were dropped.
        int from = Math.min(call.getInt("limitOffset"), rows.size());
        int to = Math.min(from + call.getInt("limitSize"), rows.size());
        JsonArray page = new JsonArray();
        int deleted = 0;
        for (JsonObject row : rows.subList(from, to)) {
            if (row.remove("deleted").getAsInt() == 1) deleted++;
            else page.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("getAllEmployeeNotificationsWithFilters", page);
        reply.addProperty("deletedByIntervenient", deleted);
        return reply;
    }

    /** The other parties' numbers and names hold numOrName, and the subject holds subject. */
    private static boolean matches(JsonObject row, String me, String numOrName, String subject) {
        if (!empty(subject) && !decode(String.valueOf(text(row, "assunto"))).toLowerCase(Locale.ROOT).contains(subject.toLowerCase(Locale.ROOT)))
            return false;
        if (empty(numOrName)) return true;
        String[][] parties = {{"numFuncionarioRemetente", "nicknameRemetente"}, {"numFuncionarioDestino", "nicknameDestino"},
                {"numSocioRemetente", "nomeSocioRemetente"}, {"numSocioDestino", "nomeSocioDestino"}};
        for (String[] party : parties) {
            if (row.get(party[0]).isJsonNull() || row.get(party[0]).getAsString().equals(me)) continue;
            if (row.get(party[0]).getAsString().equals(numOrName)
                    || row.get(party[1]).getAsString().toLowerCase(Locale.ROOT).contains(numOrName.toLowerCase(Locale.ROOT)))
                return true;
        }
        return false;
    }

    /** The messages of a conversation, oldest first. */
    private static List<JsonObject> thread(Backend backend, String subject) {
        List<JsonObject> thread = new ArrayList<>();
        for (JsonElement m : backend.table("messages"))
            if (m.getAsJsonObject().get("fk_idFuncionarioMensagensAssunto").getAsString().equals(subject))
                thread.add(m.getAsJsonObject());
        thread.sort(Comparator.comparing((JsonObject m) -> m.get("data_registo").getAsString())
                .thenComparing(m -> m.get("id_funcionarios_mensagens").getAsInt()));
        return thread;
    }

    /**
     * An employee's state in a conversation, made on first use (read, not archived); null when
     * the employee takes no part in it.
     */
    private static JsonObject state(Backend backend, String subject, String employee) {
        boolean takesPart = false;
        for (JsonObject m : thread(backend, String.valueOf(subject)))
            takesPart |= employee.equals(text(m, "numFuncionarioRemetente")) || employee.equals(text(m, "numFuncionarioDestino"));
        if (!takesPart) return null;
        for (JsonElement s : backend.table("messageStates")) {
            JsonObject state = s.getAsJsonObject();
            if (state.get("fk_idFuncionarioMensagensAssunto").getAsString().equals(subject) && state.get("numFuncionario").getAsString().equals(employee))
                return state;
        }
        JsonObject state = new JsonObject();
        state.addProperty("fk_idFuncionarioMensagensAssunto", Integer.parseInt(subject));
        state.addProperty("numFuncionario", employee);
        state.addProperty("statusLeitura", 1);
        state.addProperty("archived", 0);
        state.addProperty("deleted", 0);
        backend.table("messageStates").add(state);
        return state;
    }

    private static JsonObject newSubject(Backend backend, String assunto, int type, Integer group) {
        JsonObject subject = new JsonObject();
        subject.addProperty("id", backend.nextId("messageSubjects", "id"));
        subject.addProperty("assunto", assunto);
        subject.addProperty("type", type);
        subject.addProperty("fk_idGrupoNotificacoes", group);
        backend.table("messageSubjects").add(subject);
        return subject;
    }

    /** Stores a message from the token's owner; it is unread for an employee who receives it. */
    private static JsonObject send(Backend backend, Backend.Call call, JsonObject subject, String client, String employee) {
        String me = call.employee.get("numFuncionario").getAsString();
        JsonObject message = new JsonObject();
        message.addProperty("id_funcionarios_mensagens", backend.nextId("messages", "id_funcionarios_mensagens"));
        message.addProperty("fk_idFuncionarioMensagensAssunto", subject.get("id").getAsInt());
        message.addProperty("data_registo", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        message.addProperty("numFuncionarioRemetente", me);
        message.addProperty("numFuncionarioDestino", employee);
        message.add("numSocioRemetente", JsonNull.INSTANCE);
        message.addProperty("numSocioDestino", client);
        message.addProperty("mensagem", call.get("mensagem"));
        message.add("anexo", JsonNull.INSTANCE);
        message.add("mediaType", JsonNull.INSTANCE);
        backend.table("messages").add(message);
        String id = subject.get("id").getAsString();
        state(backend, id, me).addProperty("deleted", 0);
        if (employee != null) {
            state(backend, id, employee).addProperty("deleted", 0);
            state(backend, id, employee).addProperty("statusLeitura", 0);
        }
        return message;
    }

    /** Stores the file part "anexo" and the field "nextRequest" of a multipart body. */
    private static JsonObject upload(Backend backend, Backend.Call call) {
        JsonObject message = backend.find("messages", "id_funcionarios_mensagens", String.valueOf(call.query.get("fk_id_funcionarios_mensagens")));
        Matcher b = Pattern.compile("boundary=(\\S+)").matcher(String.valueOf(call.contentType));
        JsonObject media = new JsonObject();
        if (message != null && b.find()) {
            String body = new String(call.raw, StandardCharsets.ISO_8859_1);
            for (String part : body.split("--" + Pattern.quote(b.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
                if (split < 0 || !name.find()) continue;
                String content = part.substring(split + 4, part.length() - 2);
                if (name.group(3) != null) {
                    media.addProperty("fileName", name.group(3));
                    media.addProperty("size", content.length());
                    media.addProperty("content", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.ISO_8859_1)));
                } else {
                    media.addProperty(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        boolean stored = media.has("fileName");
        if (stored) {
            media.add("fk_id_funcionarios_mensagens", message.get("id_funcionarios_mensagens"));
            media.addProperty("mediaType", call.query.get("mediaType"));
            backend.table("messageMedia").add(media);
            message.add("anexo", media.get("fileName"));
            message.add("mediaType", media.get("mediaType"));
        }
        return Training.reply("successAddImageToNotification", stored ? 1 : 0);
    }

    /** The nickname or client name of a message's party, or null. */
    private static JsonElement name(Backend backend, JsonObject message, String field) {
        String number = text(message, field);
        JsonObject who = number == null ? null : field.contains("Socio")
                ? backend.find("clients", "numSocio", number) : backend.find("employees", "numFuncionario", number);
        return who == null ? JsonNull.INSTANCE : who.get(field.contains("Socio") ? "nome" : "nickname");
    }

    private static String text(JsonObject row, String field) {
        JsonElement v = row.get(field);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    /** The app sends non-ASCII text as \\uXXXX escapes. */
    private static String decode(String text) {
        Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        return m.appendTail(out).toString();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
