/*
 * The stand-in school server's API for the home feed and the push messages (see SchoolServer).
 * Each student's homework, English exercises, blog posts, books and messages are in seed_home.json
 * under "home" → "students" → account. The home feed is computed from them on every request;
 * message read marks and deletions are stored there, so later reads show them.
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
            JSONObject data = data(store, session);
            JSONArray works = data.getJSONArray("works");
            List<JSONObject> messages = messages(data);
            JSONObject latest = messages.isEmpty() ? null : messages.get(0);
            JSONArray dynamics = new JSONArray()
                    .put(section(NOTICE, latest == null ? "" : latest.getString("message_title"),
                            latest == null ? "" : latest.getString("message_content"),
                            latest == null ? "" : latest.getString("send_time"), unreadCount(store, session)))
                    .put(newest(HOMEWORK, works, "work_title", "creat_time", count(works, "finish_status", 0, 1)))
                    .put(newest(ENGLISH, data.getJSONArray("english"), "title", "creat_time",
                            count(data.getJSONArray("english"), "finish_status", 0, 1)))
                    .put(newest(BLOGS, data.getJSONArray("blogs"), "title", "publish_time",
                            count(data.getJSONArray("blogs"), "is_read", 0)));
            JSONObject books = newest(BOOKS, data.getJSONArray("books"), "summary", "publish_time",
                    count(data.getJSONArray("books"), "is_read", 0));
            JSONObject book = newestItem(data.getJSONArray("books"), "publish_time");
            if (book != null) {
                books.put("book_name", book.getString("book_name"));
            }
            dynamics.put(books);
            return SchoolServer.ok(new JSONObject()
                    .put("name", session.student.getString("name"))
                    .put("avatar", data.getString("avatar"))
                    .put("comment_count", data.getInt("comment_count"))
                    .put("like_count", data.getInt("like_count"))
                    .put("work_count", works.length())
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
            students.put(account, new JSONObject().put("avatar", "").put("comment_count", 0).put("like_count", 0)
                    .put("works", new JSONArray()).put("english", new JSONArray()).put("blogs", new JSONArray())
                    .put("books", new JSONArray()).put("messages", new JSONArray()));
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
    private static int count(JSONArray items, String field, int... values) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            list.add(items.getJSONObject(i));
        }
        return count(list, field, values);
    }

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

    private static JSONObject newestItem(JSONArray items, String timeField) throws JSONException {
        JSONObject newest = null;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (newest == null || item.getString(timeField).compareTo(newest.getString(timeField)) > 0) {
                newest = item;
            }
        }
        return newest;
    }

    /** A section showing its newest item's text and time and the count of items still to see. */
    private static JSONObject newest(int type, JSONArray items, String textField, String timeField, int count)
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
