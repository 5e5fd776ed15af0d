/*
 * Stand-in backend: one client's record as the client menu and the client screens read
 * and change it: general info and profiles (apiUsers.php getClientInfo, updateClientInfo; a
 * profile marked "locked" is not changed), observations (clientObservations), managers
 * (updateClientsResponsables), body images (bodyImages; the photos go to the upload script
 * aws_sdk/aws-php-sample/sample.php, kept in bodyImageFiles), the training plans the employee can
 * open and the plan history (api.php; trainingPlans, "archived" ones only in the history),
 * physical evaluations (apiPhysicalEvaluation.php) and questionnaires (apiInquiries.php).
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

/**
 * Registers the client endpoints on the backend as closures that read and change the in-memory
 * tables in place. Reads copy or pick fields and add the nickname of the employee who wrote the
 * row. The client-info save takes only the INFO fields that were sent and are not "null", and
 * rebuilds frequencia_treino from the seven day fields. It sets status 5 when "active" is 0, and
 * profiles marked "locked" keep their previous state and are reported back. Body images need both
 * paths to come from an earlier sample.php upload, and deleting an observation or questionnaire
 * needs both its id and its member to match.
 */
class Clients {

    /** The fields of a client that the general info shows and saves, with the value of an unset one. */
    private static final String[][] INFO = {{"nome", ""}, {"dataDeNascimento", ""}, {"dataIncricao", ""}, {"sexo", "M"},
            {"profissao", ""}, {"frequencia_treino", "0;0;0;0;0;0;0"}, {"dataUltimaEntrada", null}, {"blackList", "0"},
            {"tagRFID", null}, {"externClientId", null}, {"email", ""}, {"numeroTelemovel", ""}, {"morada", ""},
            {"cidade", ""}, {"codigoPostalZip1", ""}, {"codigoPostalZip2", ""}, {"contribuinte", ""}, {"pais", ""}, {"isPT", "0"}};
    private static final String[] DAYS = {"seg", "ter", "qua", "qui", "sex", "sab", "dom"};

    static void register(Backend backend) {
        backend.on("apiUsers.php?method=getClientInfo", call -> {
            JsonObject client = backend.find("clients", "numSocio", call.get("numSocio"));
            if (client == null) return Training.refusal("successGetClientInfo", "There is no such client.");
            JsonObject info = new JsonObject();
            for (String[] field : INFO)
                info.add(field[0], client.has(field[0]) ? client.get(field[0]) : field[1] == null ? JsonNull.INSTANCE : new JsonPrimitive(field[1]));
            info.add("numSocio", client.get("numSocio"));
            info.addProperty("fk_idGinasio", client.get("fk_idGinasio").getAsString());
            info.addProperty("fk_idStatusClientes", client.get("idStatusClientes").getAsString());
            JsonArray profiles = new JsonArray();
            for (JsonObject profile : Training.rows(backend, "profiles", "fk_idGinasio", client.get("fk_idGinasio"))) {
                JsonObject row = new JsonObject();
                row.add("idPerfis", profile.get("id"));
                row.addProperty("selected", selected(client, profile) ? 1 : 0);
                profiles.add(row);
            }
            JsonObject reply = Training.reply("successGetClientInfo", 1);
            reply.add("getClientInfo", info);
            reply.add("clientObservations", observations(backend, call.get("numSocio")));
            reply.add("getClientProfiles", profiles);
            return reply;
        });

        backend.on("apiUsers.php?method=updateClientInfo", call -> {
            JsonObject client = backend.find("clients", "numSocio", call.get("numSocio"));
            if (client == null) return Training.refusal("successUpdateClientInfo", "There is no such client.");
            for (String[] field : INFO)
                if (call.body.has(field[0]) && !"null".equals(call.get(field[0]))) client.add(field[0], call.body.get(field[0]));
            StringBuilder days = new StringBuilder();
            for (String day : DAYS) days.append(days.length() > 0 ? ";" : "").append(call.get(day));
            client.addProperty("frequencia_treino", days.toString());
            if (call.getInt("active") == 0) client.addProperty("idStatusClientes", 5);
            else if (client.get("idStatusClientes").getAsInt() == 5) client.addProperty("idStatusClientes", 1);
            JsonArray wanted = new JsonArray(), chosen = new JsonArray(), refused = new JsonArray();
            for (JsonElement p : call.body.getAsJsonArray("arrayOfProfiles")) wanted.add(p.getAsJsonObject().get("fk_idPerfil"));
            for (JsonObject profile : Training.rows(backend, "profiles", "fk_idGinasio", client.get("fk_idGinasio"))) {
                boolean on = wanted.contains(profile.get("id"));
                if (profile.has("locked") && on != selected(client, profile)) {
                    refused.add(profile.get("id"));
                    on = !on;
                }
                if (on) chosen.add(profile.get("id"));
            }
            client.add("profiles", chosen);
            JsonObject reply = Training.reply("successUpdateClientInfo", 1);
            if (refused.size() > 0) {
                reply.add("notEditableProfiles", refused);
                reply.addProperty("title", "Profiles");
                reply.addProperty("message", "Some profiles can only be changed at the reception.");
            }
            return reply;
        });

        backend.on("apiUsers.php?method=addClientObservation", call -> {
            String text = call.get("observacoes");
            if (backend.find("clients", "numSocio", call.get("fk_numSocio")) == null || text == null || text.trim().isEmpty())
                return Training.refusal("successAddClientObservation", "The observation was not saved.");
            JsonObject row = new JsonObject();
            row.addProperty("idObservationsClients", backend.nextId("clientObservations", "idObservationsClients"));
            row.addProperty("fk_numSocio", call.getInt("fk_numSocio"));
            row.addProperty("fk_numFuncionario", call.getInt("fk_numFuncionario"));
            row.addProperty("observacoes", text);
            row.addProperty("data_registo", Training.now());
            backend.table("clientObservations").add(row);
            JsonObject reply = Training.reply("successAddClientObservation", 1);
            reply.add("clientObservations", observations(backend, call.get("fk_numSocio")));
            return reply;
        });

        backend.on("apiUsers.php?method=deleteClientObservation", call -> {
            List<JsonObject> rows = Training.rows(backend, "clientObservations", "idObservationsClients", call.get("idObservationsClients"),
                    "fk_numSocio", call.get("fk_numSocio"));
            if (rows.isEmpty()) return Training.refusal("successDeleteClientObservation", "There is no such observation.");
            backend.table("clientObservations").remove(rows.get(0));
            return Training.reply("successDeleteClientObservation", 1);
        });

        backend.on("apiUsers.php?method=updateClientsResponsables", call -> {
            JsonElement area = call.body.get("fk_idAreaResponsavel"), who = call.body.get("numFuncionarioResponsavel");
            if (call.employee.get("canUpdateManagers") == null || backend.find("managerAreas", "id", area.getAsString()) == null
                    || who.getAsInt() != 0 && backend.find("employees", "numFuncionario", who.getAsString()) == null)
                return Training.refusal("successUpdateClientsResponsables", "The manager was not changed.");
            for (JsonElement numSocio : call.body.getAsJsonArray("socios")) {
                JsonArray managers = backend.find("clients", "numSocio", numSocio.getAsString()).getAsJsonArray("managers");
                for (int i = managers.size() - 1; i >= 0; i--)
                    if (managers.get(i).getAsJsonObject().get("fk_idAreaResponsavel").getAsInt() == area.getAsInt()) managers.remove(i);
                if (who.getAsInt() == 0) continue;
                JsonObject manager = new JsonObject();
                manager.addProperty("fk_idAreaResponsavel", area.getAsInt());
                manager.addProperty("fk_numFuncionario", who.getAsInt());
                managers.add(manager);
            }
            return Training.reply("successUpdateClientsResponsables", 1);
        });

        backend.on("api.php?method=getAllTrainingPlanThatProfCanOpen", call -> {
            JsonArray plans = new JsonArray();
            for (JsonObject plan : Training.rows(backend, "trainingPlans", "numSocio", call.get("numSocio"))) {
                if (plan.has("archived")) continue;
                JsonObject row = new JsonObject();
                row.add("id_planoTreino", plan.get("id_planoTreino"));
                row.add("descricao", plan.get("nomePlano"));
                plans.add(row);
            }
            JsonObject reply = Training.reply("successGetAllTrainingPlanThatProfCanOpen", 1);
            reply.add("getAllTrainingPlanThatProfCanOpen", plans);
            return reply;
        });

        backend.on("api.php?method=getHistoricalOfTrainingPlan", call -> {
            List<JsonObject> plans = Training.rows(backend, "trainingPlans", "numSocio", call.get("numSocio"));
            plans.sort((a, b) -> date(b, "inicio").compareTo(date(a, "inicio")));
            JsonArray rows = new JsonArray();
            for (JsonObject plan : plans) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"id_planoTreino", "numEsquema", "nomePlano"}) row.add(key, plan.get(key));
                for (String key : new String[]{"inicio", "fim", "Professor"}) row.add(key, plan.getAsJsonObject("data").get(key));
                rows.add(row);
            }
            JsonObject reply = Training.reply("successGetHistoricalOfTrainingPlan", 1);
            reply.add("getHistoricalOfTrainingPlan", rows);
            return reply;
        });

        backend.on("apiUsers.php?method=getAllClientImagesOfBody", call -> {
            JsonArray rows = new JsonArray();
            for (JsonObject row : Training.rows(backend, "bodyImages", "fk_numSocio", call.get("numSocio"))) rows.add(row);
            JsonObject reply = Training.reply("successGetAllClientImagesOfBody", 1);
            reply.add("getAllClientImagesOfBody", rows);
            return reply;
        });

        backend.on("apiUsers.php?method=deleteClientImagesOfBody", call -> {
            JsonObject row = backend.find("bodyImages", "idClientes_imagens_corporais", call.get("id"));
            if (row == null) return Training.refusal("successDeleteClientImagesOfBody", "There is no such record.");
            backend.table("bodyImages").remove(row);
            JsonObject reply = Training.reply("successDeleteClientImagesOfBody", 1);
            reply.addProperty("message", "The record was deleted.");
            return reply;
        });

        backend.on("sample.php", call -> {
            if (call.raw.length == 0 || backend.find("clients", "numSocio", call.get("numSocio")) == null)
                return Training.reply("successUpload", 0);
            JsonObject file = new JsonObject();
            int id = backend.nextId("bodyImageFiles", "id");
            file.addProperty("id", id);
            file.addProperty("path", call.get("numSocio") + "/body_" + id);
            file.addProperty("size", call.raw.length);
            backend.table("bodyImageFiles").add(file);
            JsonObject reply = Training.reply("successUpload", 1);
            reply.add("path", file.get("path"));
            return reply;
        });

        backend.on("apiUsers.php?method=addClientImagesOfBody", call -> {
            if (backend.find("bodyImageFiles", "path", call.get("path_imagemFrontal")) == null
                    || backend.find("bodyImageFiles", "path", call.get("path_imagemPerfil")) == null)
                return Training.refusal("successAddClientImagesOfBody", "The images were not uploaded.");
            JsonObject row = new JsonObject();
            row.addProperty("idClientes_imagens_corporais", backend.nextId("bodyImages", "idClientes_imagens_corporais"));
            row.addProperty("fk_numSocio", call.getInt("fk_numSocio"));
            row.addProperty("data_registo", Training.now());
            for (String key : new String[]{"path_imagemFrontal", "path_imagemPerfil", "observacoes"}) row.add(key, call.body.get(key));
            backend.table("bodyImages").add(row);
            return Training.reply("successAddClientImagesOfBody", 1);
        });

        backend.on("apiPhysicalEvaluation.php?method=getAllPhysicalEvaluations", call -> {
            JsonObject client = backend.find("clients", "numSocio", call.get("numSocio"));
            JsonArray rows = new JsonArray();
            for (JsonObject evaluation : newestFirst(Training.rows(backend, "physicalEvaluations", "fk_numSocio", call.get("numSocio")), "dataRegisto")) {
                JsonObject row = evaluation.deepCopy();
                row.add("nickname", backend.find("employees", "numFuncionario", evaluation.get("fk_numFuncionario").getAsString()).get("nickname"));
                row.addProperty("sex", client.get("sexo").getAsString().equals("M") ? 1 : 2);
                rows.add(row);
            }
            JsonObject reply = Training.reply("successGetAllPhysicalEvaluations", 1);
            reply.add("getAllPhysicalEvaluations", rows);
            return reply;
        });

        backend.on("apiInquiries.php?method=getEvaluationInquiries", call -> {
            JsonArray rows = new JsonArray();
            JsonObject type = backend.find("inquiryTypes", "idTipoQuestionario", call.get("idTipoQuestionario"));
            for (JsonObject inquiry : newestFirst(Training.rows(backend, "inquiries", "fk_numSocio", call.get("numSocio"),
                    "fk_idTipoQuestionario", call.get("idTipoQuestionario")), "data_registo")) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"idQuestionarios", "fk_numFuncionario", "fk_idTipoQuestionario", "notes"}) row.add(key, inquiry.get(key));
                row.add("dataRegisto", inquiry.get("data_registo"));
                row.add("nickname", backend.find("employees", "numFuncionario", inquiry.get("fk_numFuncionario").getAsString()).get("nickname"));
                row.add("type1", type.get("descricao"));
                row.add("type2", inquiry.get("result"));
                rows.add(row);
            }
            JsonObject reply = Training.reply("successGetEvaluationInquiries", 1);
            reply.add("getEvaluationInquiries", rows);
            return reply;
        });

        backend.on("apiInquiries.php?method=deleteClientInquiry", call -> {
            List<JsonObject> rows = Training.rows(backend, "inquiries", "idQuestionarios", call.get("idQuestionarios"), "fk_numSocio", call.get("numSocio"));
            if (rows.isEmpty()) return Training.refusal("successDeleteClientInquiry", "There is no such questionnaire.");
            backend.table("inquiries").remove(rows.get(0));
            return Training.reply("successDeleteClientInquiry", 1);
        });
    }

    private static boolean selected(JsonObject client, JsonObject profile) {
        return client.has("profiles") && client.getAsJsonArray("profiles").contains(profile.get("id"));
    }

    private static String date(JsonObject plan, String key) {
        return plan.getAsJsonObject("data").get(key).getAsString();
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows, String dateField) {
        rows.sort((a, b) -> b.get(dateField).getAsString().compareTo(a.get(dateField).getAsString()));
        return rows;
    }

    private static JsonArray observations(Backend backend, String numSocio) {
        JsonArray rows = new JsonArray();
        for (JsonObject observation : Training.rows(backend, "clientObservations", "fk_numSocio", numSocio)) {
            JsonObject row = observation.deepCopy();
            row.add("nickname", backend.find("employees", "numFuncionario", observation.get("fk_numFuncionario").getAsString()).get("nickname"));
            rows.add(row);
        }
        return rows;
    }
}
