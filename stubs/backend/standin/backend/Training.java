/*
 * Stand-in backend: the clients' training plans (api.php and apiTrainingPlan.php): plans and
 * their letters, exercises and group-class entries, sets, the sessions in which a letter is
 * started and finished, exercises marked done, recorded evolution values and goals, exercise
 * notes, and the employee's prescription parameters and materials, all from seed.json.
 * The charts are web pages of the real backend; the stand-in serves none.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

class Training {

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The rows of a table whose fields equal the given values, in table order. */
    static List<JsonObject> rows(Backend backend, String table, Object... fieldsAndValues) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : backend.table(table)) {
            JsonObject row = e.getAsJsonObject();
            boolean match = true;
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                JsonElement v = row.get((String) fieldsAndValues[i]);
                Object want = fieldsAndValues[i + 1];
                match &= v != null && !v.isJsonNull() && v.getAsString().equals(want instanceof JsonElement ? ((JsonElement) want).getAsString() : String.valueOf(want));
            }
            if (match) found.add(row);
        }
        return found;
    }

    static JsonObject reply(String flag, int value) {
        JsonObject reply = new JsonObject();
        reply.addProperty(flag, value);
        return reply;
    }

    static JsonObject refusal(String flag, String message) {
        JsonObject reply = reply(flag, 0);
        reply.addProperty("title", "");
        reply.addProperty("message", message);
        return reply;
    }

    /** The newest session (start to finish of a letter) of a plan's letter, or null. */
    static JsonObject lastSession(Backend backend, String plan, String letter) {
        List<JsonObject> sessions = rows(backend, "trainingSessions", "id_planoTreino", plan, "nome", letter);
        return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
    }

    static JsonObject openSession(Backend backend, String plan, String letter) {
        JsonObject session = lastSession(backend, plan, letter);
        return session != null && session.get("data_fim").isJsonNull() ? session : null;
    }

    static JsonObject relation(Backend backend, Object id) {
        return backend.find("evolutionTypes", "idRelacaoEvolucaoGruposTreino", String.valueOf(id));
    }

    static void register(Backend backend) {
        backend.on("api.php?method=getDatabaseData", call -> {
            JsonObject reply = reply("successGetDatabaseData", 1);
            reply.add("prescriptionParameters", backend.table("prescriptionParameters"));
            JsonArray materials = new JsonArray();
            for (JsonElement e : backend.table("trainingMaterials")) {
                JsonObject material = e.getAsJsonObject().deepCopy();
                material.addProperty("categories", material.get("categories").toString());
                material.addProperty("exercises", material.get("exercises").toString());
                materials.add(material);
            }
            reply.add("trainingMaterials", materials);
            return reply;
        });

        backend.on("api.php?method=getTrainingPlanInformationById", call -> {
            String id = call.get("id_planoTreino");
            JsonObject plan = backend.find("trainingPlans", "id_planoTreino", id);
            if (plan == null || !plan.get("numSocio").getAsString().equals(call.get("numSocio")))
                return reply("successGetTrainingPlanInformationById", 0);
            JsonObject reply = reply("successGetTrainingPlanInformationById", 1);
            for (String key : new String[]{"numEsquema", "nomePlano", "observacoes", "defaultPlan"}) reply.add(key, plan.get(key));
            reply.addProperty("defaultVideoLink", "");
            reply.addProperty("currDateTime", now());
            JsonArray entries = new JsonArray();
            for (JsonObject entry : rows(backend, "planEntries", "id_planoTreino", id))
                entries.add(entry(backend, plan, entry));
            reply.add("planExercises", entries);
            reply.add("categoryTypes", backend.table("categoryTypes"));
            reply.add("evolutionsTypes", backend.table("evolutionTypes"));
            reply.add("planEvolutionsTypes", backend.table("planEvolutionTypes"));
            JsonArray data = new JsonArray();
            data.add(plan.get("data"));
            reply.add("getDataTrainingPlan", data);
            JsonArray letters = new JsonArray(), open = new JsonArray();
            for (JsonElement letter : plan.getAsJsonArray("letters")) {
                JsonObject row = new JsonObject();
                row.add("plano", letter);
                letters.add(row);
                JsonObject session = openSession(backend, id, letter.getAsString());
                if (session != null) open.add(session);
            }
            reply.add("getNumberTrainingPlans", letters);
            reply.add("getOpenPlans", open);
            return reply;
        });

        backend.on("api.php?method=startTrainningPlan", call -> {
            String plan = call.get("id_planoTreino"), letter = call.get("plano");
            if (backend.find("trainingPlans", "id_planoTreino", plan) == null)
                return refusal("successStartTrainningPlan", "No such training plan.");
            if (openSession(backend, plan, letter) != null)
                return refusal("successStartTrainningPlan", "Plan " + letter + " is already open.");
            JsonObject session = new JsonObject();
            session.addProperty("idClientesHistoricoTreinosAtividadesGrupo", backend.nextId("trainingSessions", "idClientesHistoricoTreinosAtividadesGrupo"));
            session.addProperty("id_planoTreino", Integer.parseInt(plan));
            session.addProperty("numSocio", call.get("numSocio"));
            session.addProperty("nome", letter);
            session.addProperty("data_registo", now());
            session.add("data_fim", JsonNull.INSTANCE);
            session.addProperty("numFuncionario", call.get("numFuncionario"));
            backend.table("trainingSessions").add(session);
            JsonObject reply = reply("successStartTrainningPlan", 1);
            reply.add("currDateTime", session.get("data_registo"));
            return reply;
        });

        backend.on("api.php?method=finishTrainingPlanOfClient", call -> {
            JsonObject session = openSession(backend, call.get("id_planoTreino"), call.get("plano"));
            if (session == null || !session.get("numSocio").getAsString().equals(call.get("fk_numSocio")))
                return reply("successFinishTrainingPlanOfClient", 0);
            session.addProperty("data_fim", now());
            session.add("finalizationParams", call.body.get("finalizationParams"));
            return reply("successFinishTrainingPlanOfClient", 1);
        });

        backend.on("api.php?method=getPlanFinalizationPreview", call -> {
            JsonObject session = openSession(backend, call.get("id_planoTreino"), call.get("plano"));
            if (session == null) return reply("successGetPlanFinalizationPreview", 0);
            JsonArray preview = new JsonArray();
            for (JsonObject value : rows(backend, "evolutions", "numSocio", call.get("numSocio"), "id_planoTreino", call.get("id_planoTreino"), "plano", call.get("plano"))) {
                if (value.get("data").getAsString().compareTo(session.get("data_registo").getAsString()) < 0) continue;
                JsonObject row = new JsonObject();
                List<JsonObject> exercise = rows(backend, "planEntries", "id_planoTreino", call.get("id_planoTreino"), "id", value.get("fk_idMaq").getAsString());
                row.addProperty("descricaoExercicio", exercise.isEmpty() ? "" : exercise.get(0).get("nome").getAsString());
                row.add("descricaoEvolucao", relation(backend, value.get("fk_idRelacaoEvolucaoGruposTreino")).get("abreviatura"));
                row.addProperty("registo", (int) Math.round(value.get("valor").getAsDouble()));
                preview.add(row);
            }
            JsonObject reply = reply("successGetPlanFinalizationPreview", 1);
            reply.add("getPlanFinalizationPreview", preview);
            return reply;
        });

        backend.on("api.php?method=updateExerciseFinalizedState", call -> {
            JsonObject session = openSession(backend, call.get("idPlanoTreino"), call.get("plano"));
            if (session == null) return reply("successUpdateExerciseFinalizedState", 0);
            String sessionId = session.get("idClientesHistoricoTreinosAtividadesGrupo").getAsString();
            for (JsonObject done : rows(backend, "exerciseStates", "session", sessionId, "sequencia", call.get("sequencia"), "id_maqExercicio", call.get("id_maqExercicio")))
                backend.table("exerciseStates").remove(done);
            if (call.getInt("state") == 1) {
                JsonObject done = new JsonObject();
                done.addProperty("session", Integer.parseInt(sessionId));
                done.addProperty("sequencia", call.get("sequencia"));
                done.addProperty("id_maqExercicio", call.get("id_maqExercicio"));
                backend.table("exerciseStates").add(done);
            }
            return reply("successUpdateExerciseFinalizedState", 1);
        });

        backend.on("api.php?method=getHistoricOfEvolutionsByParameterNew", call -> {
            JsonArray history = new JsonArray();
            List<JsonObject> values = call.get("fk_idMaq") == null
                    ? rows(backend, "evolutions", "numSocio", call.get("fk_numSocio"), "fk_idRelacaoEvolucaoGruposTreino", call.get("fk_idRelacaoEvolucaoGruposTreino"))
                    : rows(backend, "evolutions", "numSocio", call.get("fk_numSocio"), "fk_idRelacaoEvolucaoGruposTreino", call.get("fk_idRelacaoEvolucaoGruposTreino"), "fk_idMaq", call.get("fk_idMaq"));
            for (int i = values.size() - 1; i >= 0; i--) {
                JsonObject value = values.get(i), row = new JsonObject();
                row.add("id", value.get("id"));
                row.add("valor", value.get("valor"));
                row.add("data", value.get("data"));
                row.add("unidade", relation(backend, value.get("fk_idRelacaoEvolucaoGruposTreino")).get("abreviatura"));
                row.add("fk_numFuncionario", value.get("fk_numFuncionario"));
                history.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("successGetHistoricOfEvolutionsByParameter", history.size() == 0 ? "0" : "1");
            reply.add("getHistoricOfEvolutionsByParameter", history);
            return reply;
        });

        backend.on("api.php?method=addEvolutions", call -> {
            JsonObject value = new JsonObject();
            value.addProperty("id", backend.nextId("evolutions", "id"));
            value.addProperty("numSocio", call.get("numSocio"));
            value.addProperty("fk_idRelacaoEvolucaoGruposTreino", call.getInt("fk_idRelacaoEvolucaoGruposTreino"));
            value.addProperty("fk_idMaq", call.get("idExercicio"));
            value.addProperty("id_planoTreino", call.get("id_planoTreino"));
            value.addProperty("plano", call.get("plano"));
            value.addProperty("valor", call.get("registo"));
            value.addProperty("data", now());
            value.addProperty("fk_numFuncionario", call.getInt("numFuncionario"));
            backend.table("evolutions").add(value);
            JsonArray reached = new JsonArray();
            for (JsonObject goal : rows(backend, "goals", "numSocio", call.get("numSocio"), "fk_idRelacaoEvolucaoGruposTreino", call.get("fk_idRelacaoEvolucaoGruposTreino"), "atingida", false)) {
                if (Double.parseDouble(call.get("registo")) < goal.get("valor").getAsDouble()) continue;
                goal.addProperty("atingida", true);
                JsonObject row = new JsonObject();
                row.add("nomeMeta", goal.get("nomeMeta"));
                row.addProperty("diffDays", days(goal.get("dataInicio").getAsString()));
                reached.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("success", "1");
            reply.add("goalsReached", reached);
            return reply;
        });

        backend.on("api.php?method=updateEvolutions", call -> {
            JsonObject value = backend.find("evolutions", "id", call.get("idRegist"));
            if (value == null) return reply("successUpdateEvolutions", 0);
            value.addProperty("valor", call.get("value"));
            return reply("successUpdateEvolutions", 1);
        });

        backend.on("api.php?method=deleteEvolutions", call -> {
            JsonObject value = backend.find("evolutions", "id", call.get("idRegist"));
            if (value == null) return refusal("successDeleteEvolutions", "The value no longer exists.");
            backend.table("evolutions").remove(value);
            JsonObject reply = reply("successDeleteEvolutions", 1);
            reply.addProperty("message", "Value deleted.");
            return reply;
        });

        backend.on("apiTrainingPlan.php?method=updateTrainingPlanObservations", call -> {
            JsonObject plan = backend.find("trainingPlans", "id_planoTreino", call.get("idPlanoTreino"));
            if (plan == null) return refusal("successUpdateTrainingPlanObservations", "No such training plan.");
            plan.addProperty("observacoes", call.get("observacoes"));
            return reply("successUpdateTrainingPlanObservations", 1);
        });

        backend.on("apiTrainingPlan.php?method=updateExercisePrescription", call -> {
            JsonObject entry = backend.find("planEntries", "id_planoExercicio", call.get("elementId"));
            if (entry == null) return refusal("successUpdateExercisePrescription", "No such exercise in the plan.");
            if (call.get("fk_idExercicios") != null) entry.add("prescriptionValues", call.body.get("prescriptionValues"));
            if (call.get("elementTag").equals("setExercise"))
                backend.find("trainingSets", "id", entry.get("set").getAsString()).addProperty("observacoes", call.get("observacoes"));
            else
                entry.addProperty("observacoes", call.get("observacoes"));
            return reply("successUpdateExercisePrescription", 1);
        });

        backend.on("apiTrainingPlan.php?method=updateSetInfo", call -> {
            JsonObject entry = backend.find("planEntries", "id_planoExercicio", call.get("elementId"));
            if (entry == null || !entry.has("set")) return refusal("successUpdateSetInfo", "This exercise is not part of a set.");
            JsonObject set = backend.find("trainingSets", "id", entry.get("set").getAsString());
            set.addProperty("nome", call.get("nome"));
            for (String key : new String[]{"numRondas", "tempoRonda", "intervaloDescanso"}) set.addProperty(key, call.getInt(key));
            set.addProperty("observacoes", call.get("observacoes"));
            return reply("successUpdateSetInfo", 1);
        });

        backend.on("api.php?method=getAllNotesOfExerciseByClient", call -> {
            JsonObject reply = reply("successGetAllNotesOfExerciseByClient", 1);
            JsonArray notes = new JsonArray();
            for (JsonObject note : rows(backend, "exerciseNotes", "fk_numSocio", call.get("numSocio"), "id", call.get("id"))) notes.add(note);
            reply.add("getAllNotesOfExerciseByClient", notes);
            return reply;
        });

        backend.on("api.php?method=executeNoteOperationToExerciseByClient", call -> {
            String operation = call.get("operation") == null ? "insert" : call.get("operation");
            String flag = "successExecuteNoteOperationToExerciseByClient";
            if (operation.equals("delete")) {
                for (String id : call.get("id").split(","))
                    backend.table("exerciseNotes").remove(backend.find("exerciseNotes", "idRelacaoMaquinaClienteNotas", id));
                return reply(flag, 1);
            }
            JsonObject note = backend.find("exerciseNotes", "idRelacaoMaquinaClienteNotas",
                    operation.equals("updatePin") ? call.get("id") : String.valueOf(call.get("idRelacaoMaquinaClienteNotas")));
            if (operation.equals("insert")) {
                note = new JsonObject();
                note.addProperty("idRelacaoMaquinaClienteNotas", backend.nextId("exerciseNotes", "idRelacaoMaquinaClienteNotas"));
                note.addProperty("fk_numSocio", call.getInt("numSocio"));
                note.addProperty("id", call.getInt("id"));
                note.addProperty("dataRegisto", now());
                note.addProperty("pinned", 0);
                backend.table("exerciseNotes").add(note);
            } else if (note == null || note.get("fk_numFuncionario").getAsInt() == 0) {
                return refusal(flag, "This note can no longer be changed.");
            }
            if (operation.equals("updatePin")) {
                note.addProperty("pinned", call.getInt("pinned"));
            } else {
                note.addProperty("nota", call.get("nota"));
                note.addProperty("fk_numFuncionario", call.getInt("fk_numFuncionario"));
            }
            return reply(flag, 1);
        });
    }

    /** Days from a yyyy-MM-dd date to today. */
    static long days(String since) throws ParseException {
        return TimeUnit.MILLISECONDS.toDays(new Date().getTime() - new SimpleDateFormat("yyyy-MM-dd").parse(since).getTime());
    }

    /** One planExercises row: the stored entry with its set, prescription, state and last records. */
    static JsonObject entry(Backend backend, JsonObject plan, JsonObject stored) {
        JsonObject entry = stored.deepCopy();
        boolean groupClass = entry.has("typePlan") && entry.get("typePlan").getAsInt() == -1;
        if (!groupClass) entry.add("typePlan", entry.get("exerciseMainCategory"));
        if (entry.has("set")) {
            entry.addProperty("isFromSet", 1);
            entry.add("setInfo", backend.find("trainingSets", "id", entry.get("set").getAsString()));
        }
        JsonArray prescription = new JsonArray();
        if (entry.has("prescriptionValues")) {
            for (JsonElement e : entry.getAsJsonArray("prescriptionValues")) {
                JsonObject value = e.getAsJsonObject().deepCopy();
                JsonObject parameter = backend.find("prescriptionParameters", "id", value.get("fk_idParametrosPrescricaoTreino").getAsString());
                value.add("tag", parameter.get("tag"));
                value.add("parametro", parameter.get("descricao"));
                prescription.add(value);
            }
            entry.add("prescriptionValues", prescription);
        }
        JsonObject session = lastSession(backend, plan.get("id_planoTreino").getAsString(), entry.get("plano").getAsString());
        boolean done = session != null && !rows(backend, "exerciseStates", "session", session.get("idClientesHistoricoTreinosAtividadesGrupo"),
                "sequencia", entry.get("sequencia"), "id_maqExercicio", entry.get("id")).isEmpty();
        entry.addProperty("finalizado", done ? "1" : "0");
        entry.addProperty("id_planoExercicio", entry.get("id_planoExercicio").getAsString());
        JsonArray records = new JsonArray();
        for (JsonElement r : backend.table("evolutionTypes")) {
            JsonObject type = r.getAsJsonObject();
            List<JsonObject> values = rows(backend, "evolutions", "numSocio", plan.get("numSocio"),
                    "fk_idRelacaoEvolucaoGruposTreino", type.get("idRelacaoEvolucaoGruposTreino"), "fk_idMaq", entry.get("id"));
            if (values.isEmpty()) continue;
            JsonObject last = values.get(values.size() - 1), record = new JsonObject();
            record.add("id", last.get("id"));
            record.addProperty("dataRegisto", last.get("data").getAsString().substring(0, 10));
            record.add("fk_idRelacaoEvolucaoGruposTreino", type.get("idRelacaoEvolucaoGruposTreino"));
            record.add("registo", last.get("valor"));
            for (String key : new String[]{"idEvolucoesTreino", "descricao", "iconName", "abreviatura"}) record.add(key, type.get(key));
            if (values.size() > 1) {
                double before = values.get(values.size() - 2).get("valor").getAsDouble();
                record.add("registoAnterior", values.get(values.size() - 2).get("valor"));
                record.addProperty("evolucao", Math.round((last.get("valor").getAsDouble() - before) * 100 / before));
            }
            records.add(record);
        }
        entry.add("lastRecords", records);
        return entry;
    }
}
