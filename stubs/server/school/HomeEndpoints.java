/*
 * The stand-in school server's API for the home feed and the push messages (see SchoolServer).
 * Each student's messages, comment and like counts are in seed_home.json under "home" → "students"
 * → account; message read marks and deletions are stored there, so later reads show them. The home
 * feed is computed on every request from what the other areas serve and store: the works with
 * their finish state (WorkEndpoints), the assigned English exercises (EnglishEndpoints), the
 * class's blogs and the grade's books with the student's read marks (ReadingEndpoints) and the
 * saved avatar (AccountEndpoints).
 */
package school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class HomeEndpoints {

    /** dynamic_type of each home section (HomeFragment / HomeListAdapter). */
    static final int HOMEWORK = 1;
    static final int ENGLISH = 2;
    static final int NOTICE = 4;
    static final int BLOGS = 5;
    static final int BOOKS = 6;

    static final int READ = 1;
    static final int DELETE = 2;

    static void register(SchoolServer server) throws Exception {
        Store store = server.store;

        server.route("/spr/mob/stu/personal/home", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONObject student = session.student;
            JSONObject data = data(store, session);
            List<JSONObject> messages = messages(data);
            JSONObject latest = messages.isEmpty() ? null : messages.get(0);
            // Each section: its newest item's text and time and the count still to do or to read.
            List<JSONObject> works = WorkEndpoints.works(store, session);
            int unfinished = 0;
            for (JSONObject work : works) {
                work.put("creat_time", WorkEndpoints.TIME.format(WorkEndpoints.created(work)));
                unfinished += WorkEndpoints.finishStatus(work) < 2 ? 1 : 0;
            }
            JSONArray assigned = EnglishEndpoints.exercises(store, session);
            List<JSONObject> exercises = new ArrayList<>();
            int undone = 0;
            for (int i = 0; i < assigned.length(); i++) {
                exercises.add(assigned.getJSONObject(i));
                undone += EnglishEndpoints.exerciseState(store, session, assigned.getJSONObject(i)) < 2 ? 1 : 0;
            }
            List<JSONObject> blogs = ReadingEndpoints.visible(store.seed.getJSONArray("blogs"), "class_name", student.get("class_name"));
            List<JSONObject> books = ReadingEndpoints.visible(store.seed.getJSONArray("books"), "grade", student.get("grade"));
            JSONArray dynamics = new JSONArray()
                    .put(section(NOTICE, latest == null ? "" : latest.getString("message_title"),
                            latest == null ? "" : latest.getString("message_content"),
                            latest == null ? "" : latest.getString("send_time"), unreadCount(store, session)))
                    .put(newest(HOMEWORK, works, "work_title", "creat_time", unfinished))
                    .put(newest(ENGLISH, exercises, "exercise_content", "exercise_time", undone))
                    .put(newest(BLOGS, blogs, "blog_title", "blog_time", unread(student, "read_blogs", "blog_id", blogs)));
            JSONObject bookSection = newest(BOOKS, books, "book_content", "book_time",
                    unread(student, "read_books", "book_id", books));
            JSONObject book = newestItem(books, "book_time");
            if (book != null) {
                bookSection.put("book_name", book.getString("book_name"));
            }
            dynamics.put(bookSection);
            return SchoolServer.ok(new JSONObject()
                    .put("name", student.getString("name"))
                    .put("avatar", AccountEndpoints.data(store, student).getString("avatar"))
                    .put("comment_count", data.getInt("comment_count"))
                    .put("like_count", data.getInt("like_count"))
                    .put("work_count", works.size())
                    .put("dynamic_list", dynamics));
        });

        // One page of the student's messages, newest first; total_count counts all that are left.
        server.route("/spr/mob/stu/personal/pushMsgList", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            List<JSONObject> messages = messages(data(store, session));
            int size = store.seed.getJSONObject("home").getInt("page_size");
            int page;
            try {
                page = Integer.parseInt(r.get("page_index"));
            } catch (NumberFormatException e) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            if (page < 1) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(page * size, messages.size()); i++) {
                JSONObject message = new JSONObject(messages.get(i).toString());
                message.remove("deleted");
                list.put(message);
            }
            return SchoolServer.ok(new JSONObject()
                    .put("total_count", messages.size())
                    .put("message_list", list));
        });

        // update_type 1 marks a message read, 2 deletes it.
        server.route("/spr/mob/stu/personal/updatePushMsg", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONObject message = null;
            for (JSONObject candidate : messages(data(store, session))) {
                if (candidate.getString("message_id").equals(r.get("message_id"))) {
                    message = candidate;
                }
            }
            if (message == null) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            if (String.valueOf(READ).equals(r.get("update_type"))) {
                message.put("is_read", 1);
            } else if (String.valueOf(DELETE).equals(r.get("update_type"))) {
                message.put("deleted", true);
            } else {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            return SchoolServer.ok(null);
        });
    }

    /** The count of the student's unread messages (also for the new_msg_count of other answers). */
    static int unreadCount(Store store, Store.Session session) throws JSONException {
        return count(messages(data(store, session)), "is_read", 0);
    }

    /** The logged-in student's part of seed_home.json. */
    private static JSONObject data(Store store, Store.Session session) throws JSONException {
        JSONObject students = store.seed.getJSONObject("home").getJSONObject("students");
        String account = session.student.getString("account");
        if (!students.has(account)) {
            students.put(account, new JSONObject().put("comment_count", 0).put("like_count", 0)
                    .put("messages", new JSONArray()));
        }
        return students.getJSONObject(account);
    }

    /** The messages not deleted, newest first. */
    private static List<JSONObject> messages(JSONObject data) throws JSONException {
        List<JSONObject> messages = new ArrayList<>();
        JSONArray all = data.getJSONArray("messages");
        for (int i = 0; i < all.length(); i++) {
            if (!all.getJSONObject(i).optBoolean("deleted")) {
                messages.add(all.getJSONObject(i));
            }
        }
        messages.sort((a, b) -> b.optString("send_time").compareTo(a.optString("send_time")));
        return messages;
    }

    /** How many items have one of the given values in field. */
    private static int count(List<JSONObject> items, String field, int... values) throws JSONException {
        int count = 0;
        for (JSONObject item : items) {
            for (int value : values) {
                if (item.getInt(field) == value) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /** How many of the items the student has not opened yet (ReadingEndpoints' read marks). */
    private static int unread(JSONObject student, String key, String idField, List<JSONObject> items) throws Exception {
        int count = 0;
        for (JSONObject item : items) {
            count += ReadingEndpoints.isRead(student, key, item.getString(idField)) ? 0 : 1;
        }
        return count;
    }

    private static JSONObject newestItem(List<JSONObject> items, String timeField) throws JSONException {
        JSONObject newest = null;
        for (JSONObject item : items) {
            if (newest == null || item.getString(timeField).compareTo(newest.getString(timeField)) > 0) {
                newest = item;
            }
        }
        return newest;
    }

    /** A section showing its newest item's text and time and the count of items still to see. */
    private static JSONObject newest(int type, List<JSONObject> items, String textField, String timeField, int count)
            throws JSONException {
        JSONObject item = newestItem(items, timeField);
        return section(type, "", item == null ? "" : item.getString(textField),
                item == null ? "" : item.getString(timeField), count);
    }

    private static JSONObject section(int type, String title, String content, String time, int count)
            throws JSONException {
        return new JSONObject()
                .put("dynamic_type", type)
                .put("dynamic_title", title)
                .put("dynamic_content", content)
                .put("dynamic_time", time)
                .put("dynamic_icon", "")
                .put("dynamic_count", count);
    }
}
