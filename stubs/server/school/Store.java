/*
 * The stand-in school server's in-memory store (see SchoolServer): students, their login
 * sessions and the app version record, loaded from seed.json.
 */
package school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class Store {

    /** A failure answered with its msgcode. */
    public static class Refused extends RuntimeException {
        public final int code;

        public Refused(int code) {
            super("msgcode " + code);
            this.code = code;
        }
    }

    /** One login: the tokens handed out, then the school-server uuid. */
    public static class Session {
        public final JSONObject student;
        public final String deviceToken;
        public final String uuid = newId();
        public final String serverToken = newId();
        public final String serverKey = newId();
        public String serverUuid;
        public boolean replaced;

        Session(JSONObject student, String deviceToken) {
            this.student = student;
            this.deviceToken = deviceToken;
        }
    }

    public final JSONObject seed;
    private final Map<String, Session> sessions = new HashMap<>();

    private Store(JSONObject seed) {
        this.seed = seed;
    }

    /** Loads seed.json and merges in the top-level entries of every seed_*.json beside it. */
    public static Store load(Path file) throws IOException, JSONException {
        JSONObject seed = new JSONObject(Files.readString(file));
        try (DirectoryStream<Path> parts = Files.newDirectoryStream(file.getParent(), "seed_*.json")) {
            for (Path part : parts) {
                JSONObject json = new JSONObject(Files.readString(part));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    seed.put(key, json.get(key));
                }
            }
        }
        return new Store(seed);
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public JSONObject student(String account) throws JSONException {
        JSONArray students = seed.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            if (students.getJSONObject(i).getString("account").equals(account)) {
                return students.getJSONObject(i);
            }
        }
        return null;
    }

    /** Checks account and password; a new login replaces the sessions of the student's other devices. */
    public Session login(String account, String password, String deviceToken) throws JSONException {
        JSONObject student = student(account);
        if (student == null) {
            throw new Refused(SchoolServer.NO_USER);
        }
        if (!student.getString("password").equals(password)) {
            throw new Refused(SchoolServer.WRONG_PASSWORD);
        }
        for (Session other : sessions.values()) {
            if (other.student == student && !String.valueOf(other.deviceToken).equals(String.valueOf(deviceToken))) {
                other.replaced = true;
            }
        }
        Session session = new Session(student, deviceToken);
        sessions.put(session.uuid, session);
        return session;
    }

    public Session loginServer(String serverToken, String serverKey) {
        for (Session session : sessions.values()) {
            if (session.serverToken.equals(serverToken) && session.serverKey.equals(serverKey)) {
                check(session);
                session.serverUuid = newId();
                return session;
            }
        }
        throw new Refused(SchoolServer.RELOGIN);
    }

    /** The session a request names by its login uuid or its server uuid. */
    public Session session(String id) {
        if (id != null) {
            for (Session session : sessions.values()) {
                if (id.equals(session.uuid) || id.equals(session.serverUuid)) {
                    return check(session);
                }
            }
        }
        throw new Refused(SchoolServer.RELOGIN);
    }

    private Session check(Session session) {
        if (session.replaced) {
            throw new Refused(SchoolServer.ELSEWHERE);
        }
        return session;
    }

    /** Forgets every session, as when the server's sessions time out. */
    public void expireSessions() {
        sessions.clear();
    }

    public JSONObject appVersion() throws JSONException {
        return seed.getJSONObject("app_version");
    }

    public String appVersionName() throws JSONException {
        return appVersion().getString("version_name");
    }
}
