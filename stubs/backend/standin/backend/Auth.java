/*
 * Stand-in backend: the login and the token call (apiUsers.php), over the employees,
 * gyms, profile groups and profiles of seed.json.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

class Auth {

    /** The methods that are called without a token. */
    static final List<String> OPEN = Arrays.asList("loginUserEmployee", "generateTokenByEmployee");

    static void register(Backend backend) {
        backend.on("apiUsers.php?method=generateTokenByEmployee", call -> {
            JsonObject employee = check(backend, call);
            JsonObject reply = new JsonObject();
            reply.addProperty("successGenerateTokenByEmployee", employee == null ? 0 : 1);
            if (employee != null) reply.addProperty("token", backend.issueToken(employee));
            return reply;
        });
        backend.on("apiUsers.php?method=loginUserEmployee", call -> {
            JsonObject employee = check(backend, call);
            JsonObject reply = new JsonObject();
            if (employee == null) {
                reply.addProperty("successLoginUserEmployee", 0);
                reply.addProperty("message", "Wrong username or password.");
                return reply;
            }
            reply.addProperty("successLoginUserEmployee", 1);
            reply.addProperty("token", backend.issueToken(employee));
            for (String key : new String[]{"numFuncionario", "nickname", "cod_cargo", "dataDeNascimento"})
                if (employee.has(key)) reply.add(key, employee.get(key));
            reply.add("arrayModulos", employee.get("arrayModulos"));
            JsonArray gyms = new JsonArray();
            JsonObject profilesPerGym = new JsonObject();
            for (JsonElement gymId : employee.getAsJsonArray("gyms")) {
                JsonObject gym = backend.find("gyms", "id", gymId.getAsString());
                gyms.add(gym);
                JsonArray profiles = new JsonArray();
                for (JsonElement profile : backend.table("profiles"))
                    if (profile.getAsJsonObject().get("fk_idGinasio").getAsString().equals(gymId.getAsString()))
                        profiles.add(profile);
                profilesPerGym.add(gymId.getAsString(), profiles);
            }
            reply.add("gyms", gyms);
            reply.add("ginasioActual", gyms.get(0).getAsJsonObject().get("name"));
            reply.add("agrupadores", backend.table("profileGroups"));
            reply.add("profilesPerGym", profilesPerGym);
            reply.add("newInquiry", employee.get("newInquiry"));
            return reply;
        });
    }

    private static JsonObject check(Backend backend, Backend.Call call) {
        JsonObject employee = backend.find("employees", "username", String.valueOf(call.get("username")));
        return employee != null && employee.get("password").getAsString().equals(call.get("password")) ? employee : null;
    }
}
