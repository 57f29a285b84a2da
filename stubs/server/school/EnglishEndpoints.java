/*
 * The stand-in school server's API for the English library, assigned exercises, class score, honor roll and daily tasks (see SchoolServer).
 * Data comes from seed_english.json (its "_comment" explains the ids); stars and book views are kept in the store, and every
 * list is computed from it: exercise states from the stars, a book's progress from its lessons' stars, the version list from
 * the books, class score averages from the records, the honor roll by score and the daily tasks from today's book views.
 */
package school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class EnglishEndpoints {

    static final int EXERCISE_PAGE = 10;
    static final int BOOK_PAGE = 6;
    static final int SCORE_PAGE = 10;

    static void register(SchoolServer server) throws Exception {
        Store store = server.store;
        String english = "/spr/mob/stu/english/";

        server.route(english + "getExerciseList", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONArray all = exercises(store, session);
            JSONArray page = new JSONArray();
            int first = (page(r) - 1) * EXERCISE_PAGE;
            for (int i = first; i < all.length() && i < first + EXERCISE_PAGE; i++) {
                JSONObject exercise = all.getJSONObject(i);
                JSONObject book = book(store, exercise.getString("book_id"));
                JSONObject unit = unit(book, exercise.getString("unit_id"));
                page.put(new JSONObject()
                        .put("exercise_id", exercise.getString("exercise_id"))
                        .put("teacher_name", exercise.getString("teacher_name"))
                        .put("exercise_time", exercise.getString("exercise_time"))
                        .put("exercise_state", exerciseState(store, session, exercise))
                        .put("book_id", exercise.getString("book_id"))
                        .put("unit_id", exercise.getString("unit_id"))
                        .put("unit_name", unit != null ? unit.getString("unit_name") : book.getString("book_name"))
                        .put("exercise_content", exercise.getString("exercise_content")));
            }
            return SchoolServer.ok(new JSONObject().put("total_count", all.length()).put("exercise_list", page));
        });

        server.route(english + "getExerciseType", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONObject exercise = find(exercises(store, session), "exercise_id", r.get("exercise_id"));
            if (exercise == null) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            JSONArray items = exercise.getJSONArray("items");
            List<String> learnIds = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                String learnId = items.getJSONArray(i).getString(0);
                if (!learnIds.contains(learnId)) {
                    learnIds.add(learnId);
                }
            }
            JSONArray groups = new JSONArray();
            for (String learnId : learnIds) {
                JSONObject lesson = lesson(store, learnId);
                JSONArray learnList = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    JSONArray item = items.getJSONArray(i);
                    if (item.getString(0).equals(learnId)) {
                        int learnType = item.getInt(1);
                        learnList.put(new JSONObject()
                                .put("learn_title", learnTitle(lesson, learnType))
                                .put("learn_star", stars(store, session, exercise.getString("exercise_id"), learnId, learnType))
                                .put("learn_type", learnType)
                                .put("book_id", exercise.getString("book_id"))
                                .put("unit_id", exercise.getString("unit_id")));
                    }
                }
                groups.put(new JSONObject()
                        .put("data_title", lesson.getString("data_title"))
                        .put("learn_id", learnId)
                        .put("data_type", lesson.getInt("data_type"))
                        .put("learn_list", learnList));
            }
            return SchoolServer.ok(new JSONObject().put("data_list", groups));
        });

        server.route(english + "getEnglishBook", r -> {
            store.session(r.get("server_uuid"));
            String bookType = r.get("book_type");
            String version = r.get("version_type_id") == null ? "" : r.get("version_type_id");
            List<JSONObject> matching = new ArrayList<>();
            JSONArray books = store.seed.getJSONArray("english_books");
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.getJSONObject(i);
                if (String.valueOf(book.getInt("book_type")).equals(bookType)
                        && (version.isEmpty() || version.equals(book.getString("version_type_id")))) {
                    matching.add(book);
                }
            }
            JSONArray page = new JSONArray();
            int first = (page(r) - 1) * BOOK_PAGE;
            for (int i = first; i < matching.size() && i < first + BOOK_PAGE; i++) {
                JSONObject book = matching.get(i);
                JSONObject item = new JSONObject()
                        .put("book_id", book.getString("book_id"))
                        .put("book_name", book.getString("book_name"))
                        .put("book_img", media(server, book.optString("book_img")))
                        .put("book_subject", "英语")
                        .put("book_version", versionName(store, book.getString("version_type_id")))
                        .put("catalog_level", book.getInt("level"))
                        .put("catalog_new_level", book.getInt("level"));
                if (book.has("book_volume")) {
                    item.put("book_volume", book.getString("book_volume"));
                }
                if (book.has("learn_type")) {
                    item.put("learn_type", book.getInt("learn_type"));
                }
                page.put(item);
            }
            int totalPage = (matching.size() + BOOK_PAGE - 1) / BOOK_PAGE;
            return SchoolServer.ok(new JSONObject().put("total_page", totalPage).put("book_list", page));
        });

        server.route(english + "getEnglishBookVersionType", r -> {
            store.session(r.get("server_uuid"));
            List<String> ids = new ArrayList<>();
            JSONArray books = store.seed.getJSONArray("english_books");
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.getJSONObject(i);
                String id = book.getString("version_type_id");
                if (String.valueOf(book.getInt("book_type")).equals(r.get("book_type")) && !id.isEmpty() && !ids.contains(id)) {
                    ids.add(id);
                }
            }
            JSONArray versions = new JSONArray();
            for (String id : ids) {
                versions.put(new JSONObject().put("version_type_id", id).put("version_type_name", versionName(store, id)));
            }
            return SchoolServer.ok(new JSONObject().put("version_type_list", versions));
        });

        server.route(english + "bookViewsCount", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            if (book(store, r.get("book_id")) == null) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            JSONObject views = store.seed.getJSONObject("english_views");
            String account = session.student.getString("account");
            if (!views.has(account)) {
                views.put(account, new JSONArray());
            }
            views.getJSONArray(account).put(new JSONObject().put("book_id", r.get("book_id")).put("date", today()));
            return SchoolServer.ok(new JSONObject().put("views_count", views.getJSONArray(account).length()));
        });

        server.route(english + "getBookUnit", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONObject book = book(store, r.get("book_id"));
            if (book == null || !book.has("units")) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            JSONArray units = book.getJSONArray("units");
            JSONArray unitList = new JSONArray();
            int modes = 0;
            int done = 0;
            for (int i = 0; i < units.length(); i++) {
                JSONObject unit = units.getJSONObject(i);
                unitList.put(new JSONObject()
                        .put("unit_id", unit.getString("unit_id"))
                        .put("unit_name", unit.getString("unit_name"))
                        .put("unit_img", media(server, unit.optString("unit_img"))));
                JSONArray lessons = unit.getJSONArray("lessons");
                for (int j = 0; j < lessons.length(); j++) {
                    JSONArray learnList = lesson(store, lessons.getString(j)).getJSONArray("learn_list");
                    for (int k = 0; k < learnList.length(); k++) {
                        modes++;
                        if (stars(store, session, "", lessons.getString(j), learnList.getJSONObject(k).getInt("learn_type")) > 0) {
                            done++;
                        }
                    }
                }
            }
            JSONObject answer = new JSONObject()
                    .put("book_name", book.getString("book_name"))
                    .put("book_img", media(server, book.optString("book_img")))
                    .put("learn_speed", modes == 0 ? 0 : (double) done / modes)
                    .put("title_img", media(server, book.optString("title_img")))
                    .put("has_catalog", book.has("learn_type") ? "0" : "1")
                    .put("unit_list", unitList);
            if (book.has("learn_type")) {
                answer.put("learn_type", book.getInt("learn_type"));
            }
            return SchoolServer.ok(answer);
        });

        server.route(english + "getBookLesson", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONObject book = book(store, r.get("book_id"));
            JSONObject unit = unit(book, r.get("unit_id"));
            JSONArray lessons = unit != null ? unit.getJSONArray("lessons") : book != null ? book.optJSONArray("lessons") : null;
            if (lessons == null) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            JSONArray groups = new JSONArray();
            for (int i = 0; i < lessons.length(); i++) {
                String learnId = lessons.getString(i);
                JSONObject lesson = lesson(store, learnId);
                JSONArray learnList = new JSONArray();
                JSONArray modes = lesson.getJSONArray("learn_list");
                for (int j = 0; j < modes.length(); j++) {
                    int learnType = modes.getJSONObject(j).getInt("learn_type");
                    learnList.put(new JSONObject()
                            .put("learn_title", modes.getJSONObject(j).getString("learn_title"))
                            .put("learn_star", stars(store, session, "", learnId, learnType))
                            .put("learn_type", learnType)
                            .put("learn_type_img", ""));
                }
                groups.put(new JSONObject()
                        .put("data_title", lesson.getString("data_title"))
                        .put("learn_id", learnId)
                        .put("data_type", lesson.getInt("data_type"))
                        .put("learn_list", learnList));
            }
            return SchoolServer.ok(new JSONObject()
                    .put("unit_title", unit != null ? unit.getString("unit_name") : book.getString("book_name"))
                    .put("title_img", media(server, book.optString("title_img", book.optString("book_img"))))
                    .put("data_list", groups));
        });

        server.route(english + "getEnglishContent", r -> {
            store.session(r.get("server_uuid"));
            return SchoolServer.ok(content(server, learnId(store, r)));
        });

        server.route(english + "getStuClassScore", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONArray records = store.seed.getJSONObject("english_class_scores").optJSONArray(session.student.getString("account"));
            if (records == null) {
                records = new JSONArray();
            }
            int total = 0;
            for (int i = 0; i < records.length(); i++) {
                total += Integer.parseInt(records.getJSONObject(i).getString("student_score"));
            }
            JSONArray page = new JSONArray();
            int first = (page(r) - 1) * SCORE_PAGE;
            for (int i = first; i < records.length() && i < first + SCORE_PAGE; i++) {
                page.put(records.getJSONObject(i));
            }
            String average = records.length() == 0 ? "0" : String.valueOf(Math.round((double) total / records.length()));
            return SchoolServer.ok(new JSONObject()
                    .put("total_page", (records.length() + SCORE_PAGE - 1) / SCORE_PAGE)
                    .put("average_score", average)
                    .put("total_score", String.valueOf(total))
                    .put("class_score_list", page));
        });

        server.route(english + "getHonorList", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONArray roll = store.seed.getJSONArray("english_honor_roll");
            List<JSONObject> students = new ArrayList<>();
            for (int i = 0; i < roll.length(); i++) {
                JSONObject entry = roll.getJSONObject(i);
                JSONObject student = entry.has("account") ? store.student(entry.getString("account")) : null;
                JSONObject row = new JSONObject()
                        .put("student_name", student != null ? student.getString("name") : entry.getString("student_name"))
                        .put("student_avatar", media(server, entry.optString("student_avatar")))
                        .put("student_score", entry.getString("student_score"));
                // The app finds its own row by the uuid it got at login.
                row.put("student_id", student == session.student && student != null ? session.uuid
                        : student != null ? entry.getString("account") : entry.getString("student_id"));
                students.add(row);
            }
            students.sort((a, b) -> Integer.compare(Integer.parseInt(b.optString("student_score")),
                    Integer.parseInt(a.optString("student_score"))));
            return SchoolServer.ok(new JSONObject().put("student_list", new JSONArray(students)));
        });

        server.route(english + "getDailyTasks", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONArray tasks = store.seed.getJSONArray("english_daily_tasks");
            JSONArray views = store.seed.getJSONObject("english_views").optJSONArray(session.student.getString("account"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject task = tasks.getJSONObject(i);
                int finished = 0;
                for (int j = 0; views != null && j < views.length(); j++) {
                    JSONObject book = book(store, views.getJSONObject(j).getString("book_id"));
                    if (today().equals(views.getJSONObject(j).getString("date"))
                            && book.getInt("book_type") == task.getInt("book_type")
                            && book.optInt("learn_type") == task.getInt("learn_type")) {
                        finished = 1;
                    }
                }
                list.put(new JSONObject()
                        .put("finish_state", finished)
                        .put("book_type", task.getInt("book_type"))
                        .put("learn_type", task.getInt("learn_type")));
            }
            return SchoolServer.ok(new JSONObject().put("task_type_list", list));
        });
    }

    /**
     * Keeps the stars a student earned in one learn type of a learn id, within an exercise or (exercise id
     * empty) in free practice; later lists show them. For the endpoint that binds practice results.
     */
    static void recordStars(Store store, JSONObject student, String exerciseId, String learnId, String learnType, int stars)
            throws JSONException {
        JSONObject all = store.seed.getJSONObject("english_stars");
        String account = student.getString("account");
        if (!all.has(account)) {
            all.put(account, new JSONObject());
        }
        all.getJSONObject(account).put((exerciseId == null ? "" : exerciseId) + "/" + learnId + "/" + learnType, stars);
    }

    /**
     * The learn id a request names. The library's level 0 books and the units of a book without lessons
     * send none: the book (or unit) names the content.
     */
    static String learnId(Store store, SchoolServer.Request r) throws JSONException {
        String learnId = r.get("learn_id");
        if (learnId == null || learnId.isEmpty()) {
            JSONObject book = book(store, r.get("book_id"));
            JSONObject unit = unit(book, r.get("unit_id"));
            learnId = unit != null && unit.has("learn_id") ? unit.getString("learn_id")
                    : book != null ? book.optString("learn_id") : "";
        }
        return learnId;
    }

    /** A copy of the content of a learn id with its media as URLs, or an empty one when there is none. */
    private static JSONObject content(SchoolServer server, String learnId) throws JSONException {
        JSONObject own = server.store.seed.getJSONObject("english_content").optJSONObject(learnId);
        return own == null ? new JSONObject() : withUrls(server, new JSONObject(own.toString()));
    }

    private static int stars(Store store, Store.Session session, String exerciseId, String learnId, int learnType)
            throws JSONException {
        JSONObject mine = store.seed.getJSONObject("english_stars").optJSONObject(session.student.getString("account"));
        return mine == null ? 0 : mine.optInt(exerciseId + "/" + learnId + "/" + learnType);
    }

    /** 0 when no item has stars yet, 2 when every item has, 1 in between. */
    static int exerciseState(Store store, Store.Session session, JSONObject exercise) throws JSONException {
        JSONArray items = exercise.getJSONArray("items");
        int done = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONArray item = items.getJSONArray(i);
            if (stars(store, session, exercise.getString("exercise_id"), item.getString(0), item.getInt(1)) > 0) {
                done++;
            }
        }
        return done == 0 ? 0 : done == items.length() ? 2 : 1;
    }

    static JSONArray exercises(Store store, Store.Session session) throws JSONException {
        JSONArray mine = store.seed.getJSONObject("english_exercises").optJSONArray(session.student.getString("account"));
        return mine == null ? new JSONArray() : mine;
    }

    private static JSONObject book(Store store, String bookId) throws JSONException {
        return find(store.seed.getJSONArray("english_books"), "book_id", bookId);
    }

    private static JSONObject unit(JSONObject book, String unitId) throws JSONException {
        return book == null || !book.has("units") ? null : find(book.getJSONArray("units"), "unit_id", unitId);
    }

    private static JSONObject lesson(Store store, String learnId) throws JSONException {
        return store.seed.getJSONObject("english_lessons").getJSONObject(learnId);
    }

    private static String learnTitle(JSONObject lesson, int learnType) throws JSONException {
        JSONArray modes = lesson.getJSONArray("learn_list");
        for (int i = 0; i < modes.length(); i++) {
            if (modes.getJSONObject(i).getInt("learn_type") == learnType) {
                return modes.getJSONObject(i).getString("learn_title");
            }
        }
        return "";
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; value != null && i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).optString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static String versionName(Store store, String versionId) throws JSONException {
        return store.seed.getJSONObject("english_version_types").optString(versionId);
    }

    private static int page(SchoolServer.Request r) {
        try {
            return Math.max(1, Integer.parseInt(r.get("page_index")));
        } catch (NumberFormatException e) {
            throw new Store.Refused(SchoolServer.BAD_PARAMS);
        }
    }

    /** A media file name from the seed as the URL it is served at; blank stays blank. */
    private static String media(SchoolServer server, String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? name : server.fileUrl(name);
    }

    /** Turns the file names of a content copy (keys ending in _url, _audio or _img) into URLs. */
    private static JSONObject withUrls(SchoolServer server, JSONObject json) throws JSONException {
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                withUrls(server, (JSONObject) value);
            } else if (value instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    if (((JSONArray) value).get(i) instanceof JSONObject) {
                        withUrls(server, ((JSONArray) value).getJSONObject(i));
                    }
                }
            } else if (key.endsWith("_url") || key.endsWith("_audio") || key.endsWith("_img")) {
                json.put(key, media(server, String.valueOf(value)));
            }
        }
        return json;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
