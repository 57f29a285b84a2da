/*
 * The stand-in school server's API (see SchoolServer): each path with what it does to the store.
 */
package school;

import org.json.JSONObject;

import java.io.IOException;

class Endpoints {

    static void register(SchoolServer server) throws Exception {
        Store store = server.store;
        AccountEndpoints.register(server);
        HomeEndpoints.register(server);
        WorkEndpoints.register(server);
        DoWorkEndpoints.register(server);
        SpokenEndpoints.register(server);
        ReadingEndpoints.register(server);
        EnglishEndpoints.register(server);
        PracticeEndpoints.register(server);

        server.route("/spr/mob/stu/login/login", r -> {
            Store.Session session = store.login(r.get("username"), r.get("password"), r.get("device_token"));
            return SchoolServer.ok(new JSONObject()
                    .put("uuid", session.uuid)
                    .put("server_token", session.serverToken)
                    .put("server_key", session.serverKey)
                    .put("server_url", server.baseUrl())
                    .put("grade", session.student.getInt("grade")));
        });
        server.route("/spr/mob/stu/login/loginServer", r -> {
            Store.Session session = store.loginServer(r.get("server_token"), r.get("server_key"));
            return SchoolServer.ok(new JSONObject().put("server_uuid", session.serverUuid));
        });
        server.route("/spr/mob/stu/personal/updateApp", r -> SchoolServer.ok(store.appVersion()));
        for (String page : new String[] {"introduce", "functions", "production"}) {
            server.route("/mobile/student/about_app/" + page + ".html", r -> seedPage("about_" + page + ".html"));
        }
    }

    private static String seedPage(String name) throws IOException {
        return SchoolServer.readSeedFile(name);
    }
}
