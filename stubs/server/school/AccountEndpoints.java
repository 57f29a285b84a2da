/*
 * The stand-in school server's API for password recovery, security questions, password change and the Me tab (personal centre, avatar, linked parents, feedback) (see SchoolServer).
 * Each student's profile extras, saved security answers, parents and feedback are in
 * seed_account.json under "account" → "students" → account; name, school, class and password are
 * the student's own entries in seed.json. Everything submitted is stored there, so later reads
 * (the next login, the next recovery, the next personal centre) show it.
 */
package school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

class AccountEndpoints {

    /** changeBinding's binding_type (BindingActivity / BindingAdapter). */
    static final String UNBIND = "1";
    static final String AGREE = "2";
    static final String REFUSE = "3";

    static final int PENDING = 0;
    static final int BOUND = 1;

    /** Security answers that do not match the saved ones (the app shows "请求参数错误"). */
    static final int WRONG_ANSWER = 1004;
    /** A reset (update_type 2) without verified answers first. */
    static final int NOT_ALLOWED = 1009;
    /** An unknown parent or avatar upload. */
    static final int NO_DATA = 1008;

    static void register(SchoolServer server) throws Exception {
        Store store = server.store;
        // Accounts whose security answers were verified and that may now set a new password once.
        Set<String> verified = new HashSet<>();

        // ---- password recovery and change (sent with the user name, no session) ----

        server.route("/spr/mob/stu/login/securityQuestion", r -> {
            JSONObject student = student(store, r.get("username"));
            JSONArray list = new JSONArray();
            JSONArray saved = data(store, student).getJSONArray("security");
            for (int i = 0; i < saved.length(); i++) {
                list.put(question(store, saved.getJSONObject(i).getString("question_id")));
            }
            return SchoolServer.ok(new JSONObject().put("security_list", list));
        });

        server.route("/spr/mob/stu/login/verSecurity", r -> {
            JSONObject student = student(store, r.get("username"));
            JSONArray saved = data(store, student).getJSONArray("security");
            JSONArray given = json(r.get("verData")).getJSONArray("security_list");
            if (saved.length() == 0 || given.length() != saved.length()) {
                throw new Store.Refused(WRONG_ANSWER);
            }
            for (int i = 0; i < saved.length(); i++) {
                JSONObject answer = saved.getJSONObject(i);
                if (!answer.getString("answer").equals(answerTo(given, answer.getString("question_id")))) {
                    throw new Store.Refused(WRONG_ANSWER);
                }
            }
            verified.add(student.getString("account"));
            return SchoolServer.ok(null);
        });

        server.route("/spr/mob/stu/login/updatePwd", r -> {
            JSONObject student = student(store, r.get("username"));
            String newPassword = r.get("new_password");
            if (newPassword == null || newPassword.isEmpty()) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            String account = student.getString("account");
            if ("1".equals(r.get("update_type"))) {
                if (!student.getString("password").equals(r.get("old_password"))) {
                    throw new Store.Refused(SchoolServer.OLD_PASSWORD_WRONG);
                }
            } else if ("2".equals(r.get("update_type"))) {
                if (!verified.remove(account)) {
                    throw new Store.Refused(NOT_ALLOWED);
                }
            } else {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            student.put("password", newPassword);
            return SchoolServer.ok(null);
        });

        // ---- security questions of the logged-in student ----

        server.route("/spr/mob/stu/login/setSecurityList", r -> {
            store.session(r.get("uuid"));
            return SchoolServer.ok(new JSONObject().put("security_list", questionGroups(store)));
        });

        // One answer per question group, each to a question of that group.
        server.route("/spr/mob/stu/login/saveSecurity", r -> {
            Store.Session session = store.session(r.get("uuid"));
            JSONArray given = json(r.get("saveData")).getJSONArray("security_list");
            JSONArray groups = questionGroups(store);
            if (given.length() != groups.length()) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            JSONArray saved = new JSONArray();
            for (int i = 0; i < given.length(); i++) {
                String id = given.getJSONObject(i).optString("question_id");
                String answer = given.getJSONObject(i).optString("answer").trim();
                if (answer.isEmpty() || !inGroup(groups.getJSONArray(i), id)) {
                    throw new Store.Refused(SchoolServer.BAD_PARAMS);
                }
                saved.put(new JSONObject().put("question_id", id).put("answer", answer));
            }
            data(store, session.student).put("security", saved);
            return SchoolServer.ok(null);
        });

        // ---- the Me tab ----

        server.route("/spr/mob/stu/personal/personalCentre", r -> {
            Store.Session session = store.session(r.get("uuid"));
            JSONObject student = session.student;
            JSONObject data = data(store, student);
            return SchoolServer.ok(new JSONObject()
                    .put("avatar", data.getString("avatar"))
                    .put("name", student.getString("name"))
                    .put("school_name", student.getString("school_name"))
                    .put("class_name", student.getString("class_name"))
                    .put("identity_id", data.getString("identity_id"))
                    .put("phone", data.getString("phone"))
                    .put("score", String.valueOf(data.getInt("score")))
                    .put("ranking", student.getString("school_name") + "第" + ranking(store, student) + "名")
                    .put("new_msg_count", String.valueOf(HomeEndpoints.unreadCount(store, session))));
        });

        // Keeps the picture; bindingAvatar makes it the avatar by the id answered here.
        server.route("/spr/mob/stu/personal/uploadAvatar", r -> {
            JSONObject student = store.session(r.get("uuid")).student;
            byte[] picture = r.files.get("avatar");
            if (picture == null || picture.length == 0) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            JSONObject uploads = data(store, student).optJSONObject("uploads");
            if (uploads == null) {
                uploads = new JSONObject();
                data(store, student).put("uploads", uploads);
            }
            String id = "a" + (uploads.length() + 1);
            uploads.put(id, server.saveUpload(r.fileNames.get("avatar"), picture));
            return SchoolServer.ok(new JSONObject().put("avatar_id", id));
        });

        server.route("/spr/mob/stu/personal/bindingAvatar", r -> {
            JSONObject data = data(store, store.session(r.get("uuid")).student);
            JSONObject uploads = data.optJSONObject("uploads");
            String url = uploads == null ? null : uploads.optString(String.valueOf(r.get("avatar_id")), null);
            if (url == null) {
                throw new Store.Refused(NO_DATA);
            }
            data.put("avatar", url);
            return SchoolServer.ok(null);
        });

        server.route("/spr/mob/stu/login/updatePhoneName", r -> {
            JSONObject student = store.session(r.get("uuid")).student;
            String name = r.get("name") == null ? "" : r.get("name").trim();
            String phone = r.get("phone") == null ? "" : r.get("phone").trim();
            if (name.isEmpty() || !phone.matches("1[345789]\\d{9}")) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            student.put("name", name);
            data(store, student).put("phone", phone);
            return SchoolServer.ok(null);
        });

        server.route("/spr/mob/stu/login/bindingList", r -> {
            JSONObject data = data(store, store.session(r.get("uuid")).student);
            return SchoolServer.ok(new JSONObject().put("parent_list", data.getJSONArray("parents")));
        });

        // Agree (2) and refuse (3) answer a pending request; unbind (1) ends a binding. A refused
        // or unbound parent leaves the list.
        server.route("/spr/mob/stu/login/changeBinding", r -> {
            JSONArray parents = data(store, store.session(r.get("uuid")).student).getJSONArray("parents");
            int index = -1;
            for (int i = 0; i < parents.length(); i++) {
                if (parents.getJSONObject(i).getString("parent_id").equals(r.get("parent_id"))) {
                    index = i;
                }
            }
            if (index < 0) {
                throw new Store.Refused(NO_DATA);
            }
            JSONObject parent = parents.getJSONObject(index);
            boolean pending = parent.getInt("binding_status") == PENDING;
            String type = String.valueOf(r.get("binding_type"));
            if (type.equals(AGREE) && pending) {
                parent.put("binding_status", BOUND);
            } else if ((type.equals(REFUSE) && pending) || (type.equals(UNBIND) && !pending)) {
                parents.remove(index);
            } else {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            return SchoolServer.ok(null);
        });

        // Keeps the feedback and rewards it with points added to the student's score.
        server.route("/spr/mob/stu/personal/feedback", r -> {
            JSONObject data = data(store, store.session(r.get("uuid")).student);
            String content = r.get("feedback_content") == null ? "" : r.get("feedback_content").trim();
            if (content.isEmpty()) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            int reward = store.seed.getJSONObject("account").getInt("feedback_reward");
            data.getJSONArray("feedback").put(content);
            data.put("score", data.getInt("score") + reward);
            return SchoolServer.ok(new JSONObject().put("reward_score", String.valueOf(reward)));
        });
    }

    private static JSONObject student(Store store, String account) throws JSONException {
        JSONObject student = account == null ? null : store.student(account);
        if (student == null) {
            throw new Store.Refused(SchoolServer.NO_USER);
        }
        return student;
    }

    /** This area's entries for one student (seed_account.json). */
    static JSONObject data(Store store, JSONObject student) throws JSONException {
        return store.seed.getJSONObject("account").getJSONObject("students").getJSONObject(student.getString("account"));
    }

    private static JSONArray questionGroups(Store store) throws JSONException {
        return store.seed.getJSONObject("account").getJSONArray("security_questions");
    }

    private static JSONObject question(Store store, String id) throws JSONException {
        JSONArray groups = questionGroups(store);
        for (int i = 0; i < groups.length(); i++) {
            for (int j = 0; j < groups.getJSONArray(i).length(); j++) {
                if (groups.getJSONArray(i).getJSONObject(j).getString("question_id").equals(id)) {
                    return groups.getJSONArray(i).getJSONObject(j);
                }
            }
        }
        throw new Store.Refused(SchoolServer.ERROR);
    }

    private static boolean inGroup(JSONArray group, String id) throws JSONException {
        for (int i = 0; i < group.length(); i++) {
            if (group.getJSONObject(i).getString("question_id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static String answerTo(JSONArray given, String id) throws JSONException {
        for (int i = 0; i < given.length(); i++) {
            if (id.equals(given.getJSONObject(i).optString("question_id"))) {
                return given.getJSONObject(i).optString("answer").trim();
            }
        }
        return null;
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            throw new Store.Refused(SchoolServer.BAD_PARAMS);
        }
    }

    /** 1 + the number of students of the same school with a higher score. */
    private static int ranking(Store store, JSONObject student) throws JSONException {
        int score = data(store, student).getInt("score");
        JSONArray students = store.seed.getJSONArray("students");
        int rank = 1;
        for (int i = 0; i < students.length(); i++) {
            JSONObject other = students.getJSONObject(i);
            if (other.getString("school_name").equals(student.getString("school_name"))
                    && data(store, other).getInt("score") > score) {
                rank++;
            }
        }
        return rank;
    }
}
