/*
 * The stand-in school server's API for school blogs and recommended books (see SchoolServer).
 * Seed data in seed_reading.json: "blogs" (each posted to one class, with its attachments in
 * files/) and "books" (each recommended to one grade). A student sees the blogs of their class and
 * the books of their grade, newest first, a page at a time; opening one marks it read for that
 * student (kept in the student's "read_blogs" / "read_books"), so the next list shows it read.
 */
package school;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ReadingEndpoints {

    static final int PAGE_SIZE = 10;

    static void register(SchoolServer server) throws Exception {
        Store store = server.store;
        server.route("/spr/mob/stu/personal/getBlogList", r -> {
            JSONObject student = store.session(r.get("server_uuid")).student;
            List<JSONObject> blogs = visible(store.seed.getJSONArray("blogs"), "class_name", student.get("class_name"));
            JSONArray list = new JSONArray();
            for (JSONObject blog : page(blogs, r.get("page_index"))) {
                list.put(new JSONObject()
                        .put("blog_id", blog.getString("blog_id"))
                        .put("blog_time", blog.getString("blog_time"))
                        .put("blog_title", blog.getString("blog_title"))
                        .put("blog_author", blog.getString("blog_author"))
                        .put("author_avatar", server.fileUrl(blog.getString("author_avatar")))
                        .put("author_class", blog.getString("author_class"))
                        .put("is_read", isRead(student, "read_blogs", blog.getString("blog_id")) ? 1 : 0));
            }
            return SchoolServer.ok(new JSONObject().put("total_count", blogs.size()).put("blog_list", list));
        });
        server.route("/spr/mob/stu/personal/getBlogDetail", r -> {
            JSONObject student = store.session(r.get("server_uuid")).student;
            JSONObject blog = find(visible(store.seed.getJSONArray("blogs"), "class_name", student.get("class_name")),
                    "blog_id", r.get("blog_id"));
            markRead(student, "read_blogs", blog.getString("blog_id"));
            JSONArray files = new JSONArray();
            JSONArray attached = blog.getJSONArray("files");
            for (int i = 0; i < attached.length(); i++) {
                JSONObject file = attached.getJSONObject(i);
                files.put(new JSONObject()
                        .put("file_name", file.getString("file_name"))
                        .put("file_path", server.fileUrl(file.getString("file"))));
            }
            JSONObject detail = new JSONObject()
                    .put("blog_time", blog.getString("blog_time"))
                    .put("blog_title", blog.getString("blog_title"))
                    .put("blog_author", blog.getString("blog_author"))
                    .put("author_avatar", server.fileUrl(blog.getString("author_avatar")))
                    .put("author_class", blog.getString("author_class"))
                    .put("blog_content", blog.getString("blog_content"))
                    .put("file_list", files);
            if (blog.has("blog_video")) {
                detail.put("blog_video", server.fileUrl(blog.getString("blog_video")));
            }
            return SchoolServer.ok(new JSONObject().put("blog_detail", detail));
        });
        server.route("/spr/mob/stu/personal/getBookList", r -> {
            JSONObject student = store.session(r.get("server_uuid")).student;
            List<JSONObject> books = visible(store.seed.getJSONArray("books"), "grade", student.get("grade"));
            JSONArray list = new JSONArray();
            for (JSONObject book : page(books, r.get("page_index"))) {
                list.put(bookFields(server, book)
                        .put("book_id", book.getString("book_id"))
                        .put("is_read", isRead(student, "read_books", book.getString("book_id")) ? 1 : 0));
            }
            return SchoolServer.ok(new JSONObject().put("total_count", books.size()).put("book_list", list));
        });
        server.route("/spr/mob/stu/personal/getBookDetail", r -> {
            JSONObject student = store.session(r.get("server_uuid")).student;
            JSONObject book = find(visible(store.seed.getJSONArray("books"), "grade", student.get("grade")),
                    "book_id", r.get("book_id"));
            markRead(student, "read_books", book.getString("book_id"));
            return SchoolServer.ok(new JSONObject().put("book_detail",
                    bookFields(server, book).put("book_content", book.getString("book_content"))));
        });
    }

    private static JSONObject bookFields(SchoolServer server, JSONObject book) throws Exception {
        return new JSONObject()
                .put("book_time", book.getString("book_time"))
                .put("book_name", book.getString("book_name"))
                .put("book_image", server.fileUrl(book.getString("book_image")))
                .put("book_author", book.getString("book_author"))
                .put("author_avatar", server.fileUrl(book.getString("author_avatar")))
                .put("author_class", book.getString("author_class"));
    }

    /** The entries whose field equals the student's value, newest first. */
    static List<JSONObject> visible(JSONArray all, String field, Object value) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(value).equals(all.getJSONObject(i).optString(field))) {
                found.add(all.getJSONObject(i));
            }
        }
        found.sort((a, b) -> time(b).compareTo(time(a)));
        return found;
    }

    private static String time(JSONObject entry) {
        return entry.has("blog_time") ? entry.optString("blog_time") : entry.optString("book_time");
    }

    /** The 1-based page page_index of the list; a page past the end is empty. */
    private static List<JSONObject> page(List<JSONObject> all, String pageIndex) {
        int page;
        try {
            page = Integer.parseInt(pageIndex);
        } catch (NumberFormatException e) {
            throw new Store.Refused(SchoolServer.BAD_PARAMS);
        }
        if (page < 1) {
            throw new Store.Refused(SchoolServer.BAD_PARAMS);
        }
        int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        return all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
    }

    private static JSONObject find(List<JSONObject> entries, String idField, String id) throws Exception {
        for (JSONObject entry : entries) {
            if (entry.getString(idField).equals(id)) {
                return entry;
            }
        }
        throw new Store.Refused(SchoolServer.BAD_PARAMS);
    }

    static boolean isRead(JSONObject student, String key, String id) throws Exception {
        JSONArray read = student.optJSONArray(key);
        for (int i = 0; read != null && i < read.length(); i++) {
            if (read.getString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static void markRead(JSONObject student, String key, String id) throws Exception {
        if (!isRead(student, key, id)) {
            if (!student.has(key)) {
                student.put(key, new JSONArray());
            }
            student.getJSONArray(key).put(id);
        }
    }
}
