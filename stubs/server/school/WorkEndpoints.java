/*
 * The stand-in school server's API for homework lists, details and reports (see SchoolServer).
 * The homework records are the "works" of seed_work.json (its "work_about" describes them); every
 * answer is computed from what the store holds at the time of the request: the record's dates
 * against today, which parts are committed, the graded topics and the classmates' records. What a
 * student hands in is kept by the part's own area: a written part answered through DoWorkEndpoints
 * ("dowork": its questions and "answers") or a spoken part bound through SpokenEndpoints
 * ("spoken_works": its units and "submission") overrides the record's state of that part.
 */
package school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class WorkEndpoints {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Part keys in the order the report and the detail name them, with their names in the list. */
    private static final String[] PARTS = {"star_work", "spoken_work", "prepare_work"};
    private static final String[] PART_NAMES = {"星级作业", "口语作业", "预习作业"};

    static void register(SchoolServer server) throws Exception {
        Store store = server.store;

        server.route("/spr/mob/stu/work/workList", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            String workType = r.get("work_type");
            String subjectId = r.get("subject_id") == null ? "" : r.get("subject_id");
            int page = parsePage(r.get("page_index"));
            int pageSize = store.seed.getInt("work_page_size");
            int[] counts = new int[3];
            List<JSONObject> listed = new ArrayList<>();
            for (JSONObject work : works(store, session)) {
                if (!subjectId.isEmpty() && !subjectId.equals(work.getString("subject_id"))) {
                    continue;
                }
                int tab = tab(work);
                counts[tab]++;
                if (String.valueOf(tab).equals(workType)) {
                    listed.add(work);
                }
            }
            listed.sort(Comparator.comparing(WorkEndpoints::created).reversed());
            JSONArray workList = new JSONArray();
            for (int i = (page - 1) * pageSize; i < Math.min(listed.size(), page * pageSize); i++) {
                JSONObject work = listed.get(i);
                workList.put(new JSONObject()
                        .put("subject_id", work.getString("subject_id"))
                        .put("subject_name", subjectName(store, work.getString("subject_id")))
                        .put("creat_time", TIME.format(created(work)))
                        .put("finish_status", String.valueOf(finishStatus(work)))
                        .put("grade", String.valueOf(work.optInt("grade", 0)))
                        .put("end_status", String.valueOf(endStatus(work)))
                        .put("work_title", work.getString("work_title"))
                        .put("work_id", work.getString("work_id"))
                        .put("work_content", partNames(work)));
            }
            return SchoolServer.ok(new JSONObject()
                    .put("today_count", String.valueOf(counts[0]))
                    .put("old_unfinished_count", String.valueOf(counts[1]))
                    .put("finished_count", String.valueOf(counts[2]))
                    .put("work_count", String.valueOf(listed.size()))
                    .put("new_msg_count", String.valueOf(HomeEndpoints.unreadCount(store, session)))
                    .put("subject_list", subjects(store, session))
                    .put("work_list", workList));
        });

        server.route("/spr/mob/stu/work/workDetail", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONObject work = work(store, session, r.get("work_id"));
            return SchoolServer.ok(new JSONObject().put("work_detail", new JSONObject()
                    .put("subject_name", subjectName(store, work.getString("subject_id")))
                    .put("creat_time", TIME.format(created(work)))
                    .put("end_time", TIME.format(deadline(work)))
                    .put("work_title", work.getString("work_title"))
                    .put("answer_type", work.getString("answer_type"))
                    .put("work_content", work.getString("work_content"))
                    .put("work_id", work.getString("work_id"))
                    .put("finish_status", String.valueOf(finishStatus(work)))
                    .put("end_status", String.valueOf(endStatus(work)))
                    .put("has_report", finishStatus(work) > 0 ? "1" : "0")
                    .put("has_help", String.valueOf(work.optInt("has_help", 0)))
                    .put("star_status", String.valueOf(partStatus(work, "star_work")))
                    .put("spoken_status", String.valueOf(partStatus(work, "spoken_work")))
                    .put("prepare_status", String.valueOf(partStatus(work, "prepare_work")))));
        });

        server.route("/spr/mob/stu/work/workReport", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            return SchoolServer.ok(report(server, work(store, session, r.get("work_id"))));
        });

        server.route("/spr/mob/stu/work/starWorkDetail", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONObject work = work(store, session, r.get("work_id"));
            JSONObject type = committedType(work, "star_work", "type_id", r.get("star_work_id"));
            JSONArray starTypes = new JSONArray();
            for (JSONObject other : types(work, "star_work")) {
                if (other.optInt("is_commit") == 1) {
                    starTypes.put(new JSONObject()
                            .put("type_title", other.getString("type_title"))
                            .put("star_work_id", other.getString("type_id"))
                            .put("star_id", other.getString("star_id")));
                }
            }
            return SchoolServer.ok(situation(type).put("star_type_list", starTypes));
        });

        server.route("/spr/mob/stu/work/prepareWorkDetail", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONObject work = work(store, session, r.get("work_id"));
            JSONObject type = committedType(work, "prepare_work", "prepare_id", r.get("prepare_id"));
            JSONArray prepareTypes = new JSONArray();
            for (JSONObject other : types(work, "prepare_work")) {
                if (other.optInt("is_commit") == 1 && other.optInt("has_questions") == 1) {
                    prepareTypes.put(new JSONObject()
                            .put("type_title", other.getString("work_title"))
                            .put("prepare_id", other.getString("prepare_id")));
                }
            }
            return SchoolServer.ok(situation(type)
                    .put("work_count", String.valueOf(topics(type, -1).size()))
                    .put("file_type", String.valueOf(type.getInt("file_type")))
                    .put("file_path", server.fileUrl(type.getString("file_name")))
                    .put("file_size", fileSize(type.getString("file_name")))
                    .put("prepare_type_list", prepareTypes));
        });

        server.route("/spr/mob/stu/work/workChart", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONObject work = work(store, session, r.get("work_id"));
            String workType = r.get("work_type");
            String part = "1".equals(workType) ? "star_work" : "2".equals(workType) ? "spoken_work"
                    : "3".equals(workType) ? "prepare_work" : null;
            if (part == null) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            // One point per work of the same subject with that part (that star level) committed,
            // oldest first: the student's score rate against the class's.
            List<JSONObject> works = new ArrayList<>();
            for (JSONObject other : works(store, session)) {
                if (other.getString("subject_id").equals(work.getString("subject_id"))
                        && !chartTypes(other, part, r.get("star_id")).isEmpty()) {
                    works.add(other);
                }
            }
            works.sort(Comparator.comparing(WorkEndpoints::created));
            JSONArray total = new JSONArray();
            JSONArray subjective = new JSONArray();
            JSONArray objective = new JSONArray();
            for (JSONObject other : works) {
                List<JSONObject> types = chartTypes(other, part, r.get("star_id"));
                String day = TIME.format(created(other)).substring(0, 10);
                if (part.equals("spoken_work")) {
                    double score = 0;
                    double average = 0;
                    for (JSONObject type : types) {
                        score += type.getDouble("score") / types.size();
                        average += type.getDouble("class_average") / types.size();
                    }
                    total.put(point(day, score, average));
                    continue;
                }
                total.put(point(day, 100 * rate(types, -1), classAverage(types, "total")));
                if (!topics(types, 1).isEmpty()) {
                    objective.put(point(day, 100 * rate(types, 1), classAverage(types, "objective")));
                }
                if (!topics(types, 0).isEmpty()) {
                    subjective.put(point(day, 100 * rate(types, 0), classAverage(types, "subjective")));
                }
            }
            return SchoolServer.ok(new JSONObject()
                    .put("total_chart", total)
                    .put("subjective_chart", subjective)
                    .put("objective_chart", objective));
        });
    }

    // ---- reports -----------------------------------------------------------------------------

    /** The report of one work: time and rank against the classmates, the teacher's marks, each part. */
    private static JSONObject report(SchoolServer server, JSONObject work) throws JSONException {
        long time = 0;
        for (String part : PARTS) {
            time += partTime(types(work, part));
        }
        LocalDateTime submitted = submitted(work);
        JSONArray classmates = work.optJSONArray("class_records");
        int slower = 0;
        int before = 0;
        long classTime = time;
        int count = classmates == null ? 0 : classmates.length();
        for (int i = 0; i < count; i++) {
            JSONObject record = classmates.getJSONObject(i);
            slower += record.getLong("time") > time ? 1 : 0;
            before += submitted != null && at(-record.getInt("submitted_days_ago"), record.getString("submitted_at"))
                    .isBefore(submitted) ? 1 : 0;
            classTime += record.getLong("time");
        }
        int percentage = count == 0 ? 0 : Math.round(100f * slower / count);
        JSONObject report = new JSONObject()
                .put("commit_type", submitted != null && submitted.isAfter(deadline(work)) ? "0" : "1")
                .put("commit_index", String.valueOf(submitted == null ? 0 : before + 1))
                .put("percentage", String.valueOf(percentage))
                .put("finish_time", submitted == null ? "" : TIME.format(submitted))
                .put("time", String.valueOf(time))
                .put("average_time", String.valueOf(classTime / (count + 1)))
                .put("grade", String.valueOf(work.optInt("grade", 0)))
                .put("comment", work.optString("comment", ""))
                .put("stamp", String.valueOf(work.optInt("stamp", 0)))
                .put("child_status", percentage >= 50 ? "1" : "0");
        List<JSONObject> star = types(work, "star_work");
        if (!star.isEmpty()) {
            JSONArray list = new JSONArray();
            int committed = 0;
            for (JSONObject type : star) {
                boolean done = type.optInt("is_commit") == 1;
                committed += done ? 1 : 0;
                list.put(new JSONObject()
                        .put("star_type", type.getString("type_title"))
                        .put("work_score", done ? fraction(rate(List.of(type), -1)) : "")
                        .put("approve_status", done && !waiting(type) ? "1" : "0")
                        .put("star_id", type.getString("star_id"))
                        .put("star_work_id", type.getString("type_id")));
            }
            report.put("star_work", new JSONObject()
                    .put("work_star", String.valueOf(star.size()))
                    .put("commit_star", String.valueOf(committed))
                    .put("work_time", committed == 0 ? "" : String.valueOf(partTime(star)))
                    .put("work_list", list));
        }
        List<JSONObject> spoken = types(work, "spoken_work");
        if (!spoken.isEmpty()) {
            JSONArray list = new JSONArray();
            double sum = 0;
            int committed = 0;
            for (JSONObject type : spoken) {
                boolean done = type.optInt("is_commit") == 1;
                committed += done ? 1 : 0;
                sum += done ? type.getDouble("score") : 0;
                list.put(new JSONObject()
                        .put("spoken_type", type.getString("type_title"))
                        .put("work_score", done ? String.valueOf(type.getInt("score")) : "")
                        .put("spoken_id", type.getString("type_id")));
            }
            report.put("spoken_work", new JSONObject()
                    .put("work_time", committed == 0 ? "" : String.valueOf(partTime(spoken)))
                    .put("total_score", committed == 0 ? "" : String.valueOf(Math.round(sum / committed)))
                    .put("work_list", list));
        }
        List<JSONObject> prepare = types(work, "prepare_work");
        if (!prepare.isEmpty()) {
            JSONArray list = new JSONArray();
            List<JSONObject> graded = new ArrayList<>();
            for (JSONObject type : prepare) {
                boolean done = type.optInt("is_commit") == 1;
                boolean questions = type.optInt("has_questions") == 1;
                if (done && questions) {
                    graded.add(type);
                }
                list.put(new JSONObject()
                        .put("file_type", String.valueOf(type.getInt("file_type")))
                        .put("has_questions", questions ? "1" : "0")
                        .put("file_path", server.fileUrl(type.getString("file_name")))
                        .put("file_size", fileSize(type.getString("file_name")))
                        .put("work_title", type.getString("work_title"))
                        .put("work_score", done && questions ? fraction(rate(List.of(type), -1)) : "")
                        .put("approve_status", done && !waiting(type) ? "1" : "0")
                        .put("is_commit", done ? "1" : "0")
                        .put("prepare_id", type.getString("prepare_id")));
            }
            report.put("prepare_work", new JSONObject()
                    .put("work_time", String.valueOf(partTime(prepare)))
                    .put("total_score", graded.isEmpty() ? "" : fraction(rate(graded, -1)))
                    .put("work_list", list));
        }
        return report;
    }

    /** The graded topics of one committed part type, as the situation pages show them. */
    private static JSONObject situation(JSONObject type) throws JSONException {
        int[] counts = new int[6];
        for (JSONObject topic : topics(type, -1)) {
            counts[topic.getInt("status")]++;
        }
        return new JSONObject()
                .put("work_score", fraction(rate(List.of(type), -1)))
                .put("right_count", String.valueOf(counts[1]))
                .put("fail_count", String.valueOf(counts[2]))
                .put("half_right_count", String.valueOf(counts[3]))
                .put("unapproved_count", String.valueOf(counts[4]))
                .put("unfinish_count", String.valueOf(counts[5]))
                .put("subjective_info", situationGroup(type, 0, "subjective"))
                .put("objective_info", situationGroup(type, 1, "objective"));
    }

    private static JSONObject situationGroup(JSONObject type, int objective, String name) throws JSONException {
        JSONArray list = new JSONArray();
        List<JSONObject> all = topics(type, -1);
        for (JSONObject topic : topics(type, objective)) {
            list.put(new JSONObject()
                    .put("work_title", String.valueOf(all.indexOf(topic) + 1))
                    .put("work_status", String.valueOf(topic.getInt("status")))
                    .put("topic_id", topic.getString("topic_id")));
        }
        return new JSONObject()
                .put(name + "_count", String.valueOf(list.length()))
                .put(name + "_score", fraction(rate(List.of(type), objective)))
                .put("work_list", list);
    }

    /** A committed type of a part by its id; an unknown or uncommitted one answers 1004. */
    private static JSONObject committedType(JSONObject work, String part, String key, String id) throws JSONException {
        for (JSONObject type : types(work, part)) {
            if (type.getString(key).equals(id) && type.optInt("is_commit") == 1 && type.has("topics")) {
                return type;
            }
        }
        throw new Store.Refused(SchoolServer.BAD_PARAMS);
    }

    /** The committed types of a part a chart point stands for (star work: of one star level). */
    private static List<JSONObject> chartTypes(JSONObject work, String part, String starId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject type : types(work, part)) {
            if (type.optInt("is_commit") == 1 && (part.equals("spoken_work") || type.has("topics"))
                    && (!part.equals("star_work") || type.getString("star_id").equals(starId))) {
                found.add(type);
            }
        }
        return found;
    }

    private static JSONObject point(String day, double score, double average) throws JSONException {
        return new JSONObject()
                .put("creat_time", day)
                .put("student_score", String.valueOf(Math.round(score)))
                .put("average_score", String.valueOf(Math.round(average)));
    }

    private static double classAverage(List<JSONObject> types, String key) throws JSONException {
        double sum = 0;
        for (JSONObject type : types) {
            sum += type.getJSONObject("class_average").getDouble(key);
        }
        return sum / types.size();
    }

    /** The graded topics of a type: objective 1, subjective 0, all -1. */
    private static List<JSONObject> topics(JSONObject type, int objective) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray topics = type.optJSONArray("topics");
        for (int i = 0; topics != null && i < topics.length(); i++) {
            JSONObject topic = topics.getJSONObject(i);
            if (objective < 0 || topic.getInt("objective") == objective) {
                found.add(topic);
            }
        }
        return found;
    }

    private static List<JSONObject> topics(List<JSONObject> types, int objective) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject type : types) {
            found.addAll(topics(type, objective));
        }
        return found;
    }

    /** Points scored over points possible (0 when there is nothing to score). */
    private static double rate(List<JSONObject> types, int objective) throws JSONException {
        double score = 0;
        double max = 0;
        for (JSONObject topic : topics(types, objective)) {
            score += topic.getDouble("score");
            max += topic.getDouble("max_score");
        }
        return max == 0 ? 0 : score / max;
    }

    private static String fraction(double rate) {
        return String.valueOf(Math.round(rate * 10000) / 10000.0);
    }

    private static boolean waiting(JSONObject type) throws JSONException {
        for (JSONObject topic : topics(type, -1)) {
            if (topic.getInt("status") == 4) {
                return true;
            }
        }
        return false;
    }

    /** Time spent on the committed types of a part, in ms (a spoken submission gives the part's). */
    private static long partTime(List<JSONObject> types) {
        long time = 0;
        for (JSONObject type : types) {
            if (type.optInt("is_commit") == 1) {
                time = type.has("part_time") ? Math.max(time, type.optLong("part_time")) : time + type.optLong("work_time");
            }
        }
        return time;
    }

    /** The size of a file in files/ as the app shows it: "12.3K". */
    private static String fileSize(String name) {
        try {
            long bytes = Files.size(Path.of("stubs/server/school/files", name));
            return bytes < 1024 * 1024 ? String.format("%.1fK", bytes / 1024.0) : String.format("%.1fM", bytes / 1024.0 / 1024);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the records -------------------------------------------------------------------------

    /** The works of the session's student, each as the store holds it now (see view). */
    static List<JSONObject> works(Store store, Store.Session session) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray works = store.seed.getJSONArray("works");
        for (int i = 0; i < works.length(); i++) {
            JSONObject work = works.getJSONObject(i);
            if (work.getString("account").equals(session.student.getString("account"))) {
                found.add(view(store, work));
            }
        }
        return found;
    }

    /**
     * A copy of a work record with what the student handed in through the part's own area laid
     * over its types: committed, the time spent, the graded topics (written) or the score (spoken),
     * and the latest submission time as "submitted".
     */
    private static JSONObject view(Store store, JSONObject record) throws JSONException {
        JSONObject work = new JSONObject(record.toString());
        String workId = work.getString("work_id");
        JSONObject dowork = store.seed.optJSONObject("dowork");
        JSONObject written = dowork == null ? null : dowork.optJSONObject("works");
        written = written == null ? null : written.optJSONObject(workId);
        JSONObject answers = dowork == null ? null : dowork.optJSONObject("answers");
        answers = answers == null ? null : answers.optJSONObject(work.getString("account"));
        answers = answers == null ? null : answers.optJSONObject(workId);
        JSONObject spoken = store.seed.optJSONObject("spoken_works");
        spoken = spoken == null ? null : spoken.optJSONObject(workId);
        for (String part : PARTS) {
            JSONObject section = work.optJSONObject(part);
            JSONArray types = section == null ? new JSONArray() : section.getJSONArray("types");
            for (int i = 0; i < types.length(); i++) {
                JSONObject type = types.getJSONObject(i);
                if (part.equals("spoken_work")) {
                    overlaySpoken(work, type, spoken);
                } else {
                    String id = type.getString(part.equals("star_work") ? "type_id" : "prepare_id");
                    overlayWritten(work, type, byId(written == null ? null
                            : written.optJSONArray(part.equals("star_work") ? "star" : "prepare"), id),
                            answers == null ? null : answers.optJSONObject(id));
                }
            }
        }
        return work;
    }

    private static JSONObject byId(JSONArray parts, String typeId) throws JSONException {
        for (int i = 0; parts != null && i < parts.length(); i++) {
            if (parts.getJSONObject(i).optString("type_id").equals(typeId)) {
                return parts.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * A written type answered through DoWorkEndpoints: one graded topic per main topic, objective
     * when each of its questions has a correct answer, its state from the questions' states (0
     * wrong, 1 half right, 2 right, 3 waiting for the teacher) and its score from the right share.
     */
    private static void overlayWritten(JSONObject work, JSONObject type, JSONObject part, JSONObject answer)
            throws JSONException {
        if (part == null || answer == null) {
            return;
        }
        JSONObject given = answer.getJSONObject("answers");
        JSONArray topics = new JSONArray();
        JSONArray mains = part.getJSONArray("topics");
        for (int i = 0; i < mains.length(); i++) {
            JSONObject main = mains.getJSONObject(i);
            boolean objective = true;
            int answered = 0;
            int right = 0;
            int waiting = 0;
            int count = 0;
            double score = 0;
            double max = 0;
            JSONArray topicList = main.getJSONArray("topic_list");
            for (int j = 0; j < topicList.length(); j++) {
                JSONArray questions = topicList.getJSONObject(j).getJSONArray("question_list");
                double each = topicList.getJSONObject(j).optDouble("max_score", 0) / Math.max(1, questions.length());
                max += topicList.getJSONObject(j).optDouble("max_score", 0);
                for (int k = 0; k < questions.length(); k++) {
                    JSONObject question = questions.getJSONObject(k);
                    JSONObject mine = given.optJSONObject(question.getString("question_id"));
                    objective &= question.has("correct");
                    count++;
                    int state = mine == null ? -1 : mine.optInt("state", 0);
                    // a question handed in with no answer and no file was not done
                    JSONArray files = mine == null ? null : mine.optJSONArray("file_id");
                    answered += mine == null || mine.optString("answer_content").isEmpty()
                            && (files == null || files.length() == 0) ? 0 : 1;
                    right += state == 2 ? 1 : 0;
                    waiting += state == 3 ? 1 : 0;
                    score += state == 2 ? each : state == 1 ? each / 2 : 0;
                }
            }
            int status = answered == 0 ? 5 : waiting > 0 ? 4 : right == count ? 1 : right == 0 ? 2 : 3;
            topics.put(new JSONObject()
                    .put("topic_id", main.getString("main_topic_id"))
                    .put("objective", objective ? 1 : 0)
                    .put("status", status)
                    .put("score", score)
                    .put("max_score", max));
        }
        type.put("is_commit", 1)
                .put("work_time", parseTime(answer.optString("work_time")))
                .put("topics", topics);
        JSONArray times = answer.optJSONArray("time_list");
        if (times != null && times.length() > 0) {
            submitted(work, times.getJSONObject(times.length() - 1).optString("end_time"));
        }
    }

    /** A spoken type bound through SpokenEndpoints: its score is the average of its sentences' scores. */
    private static void overlaySpoken(JSONObject work, JSONObject type, JSONObject spoken) throws JSONException {
        JSONObject submission = spoken == null ? null : spoken.optJSONObject("submission");
        JSONObject part = spoken == null ? null : byId(spoken.optJSONArray("parts"), type.getString("type_id"));
        if (submission == null || part == null) {
            return;
        }
        JSONObject scores = submission.getJSONObject("sentences");
        double sum = 0;
        int count = 0;
        JSONArray units = part.getJSONArray("units");
        for (int i = 0; i < units.length(); i++) {
            JSONArray sentences = units.getJSONObject(i).getJSONArray("sentences");
            for (int j = 0; j < sentences.length(); j++) {
                JSONObject sentence = scores.optJSONObject(sentences.getJSONObject(j).getString("spoken_id"));
                if (sentence != null) {
                    sum += sentence.optDouble("score", 0);
                    count++;
                }
            }
        }
        if (count == 0) {
            return;
        }
        // The submission's time is the whole spoken part's; it goes to the part (see partTime).
        type.put("is_commit", 1)
                .put("score", (int) Math.round(sum / count))
                .put("work_time", 0)
                .put("part_time", parseTime(submission.optString("work_time")));
        JSONArray times = submission.optJSONArray("time_list");
        if (times != null && times.length() > 0) {
            submitted(work, times.getJSONObject(times.length() - 1).optString("end_time"));
        }
    }

    private static long parseTime(String millis) {
        try {
            return (long) Double.parseDouble(millis);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Keeps the later of the work's submission time and this one ("yyyy-MM-dd HH:mm:ss"). */
    private static void submitted(JSONObject work, String time) throws JSONException {
        try {
            LocalDateTime at = LocalDateTime.parse(time, TIME);
            LocalDateTime known = submitted(work);
            if (known == null || at.isAfter(known)) {
                work.put("submitted", TIME.format(at));
            }
        } catch (java.time.format.DateTimeParseException e) {
            // a submission without its time keeps the record's
        }
    }

    /** When the student last handed in a part of the work, or null. */
    static LocalDateTime submitted(JSONObject work) throws JSONException {
        if (work.has("submitted")) {
            return LocalDateTime.parse(work.getString("submitted"), TIME);
        }
        return work.has("submitted_days_ago") ? at(-work.getInt("submitted_days_ago"), work.getString("submitted_at")) : null;
    }

    /** One work of the session's student; another student's or an unknown id answers 1004. */
    static JSONObject work(Store store, Store.Session session, String workId) throws JSONException {
        for (JSONObject work : works(store, session)) {
            if (work.getString("work_id").equals(workId)) {
                return work;
            }
        }
        throw new Store.Refused(SchoolServer.BAD_PARAMS);
    }

    private static int parsePage(String page) {
        try {
            return Math.max(1, Integer.parseInt(page));
        } catch (NumberFormatException | NullPointerException e) {
            throw new Store.Refused(SchoolServer.BAD_PARAMS);
        }
    }

    private static String subjectName(Store store, String subjectId) throws JSONException {
        JSONArray subjects = store.seed.getJSONArray("work_subjects");
        for (int i = 0; i < subjects.length(); i++) {
            if (subjects.getJSONObject(i).getString("subject_id").equals(subjectId)) {
                return subjects.getJSONObject(i).getString("subject_name");
            }
        }
        return "";
    }

    /** The subjects the student has homework in, in the seed's order. */
    private static JSONArray subjects(Store store, Store.Session session) throws JSONException {
        JSONArray subjects = store.seed.getJSONArray("work_subjects");
        JSONArray found = new JSONArray();
        for (int i = 0; i < subjects.length(); i++) {
            JSONObject subject = subjects.getJSONObject(i);
            for (JSONObject work : works(store, session)) {
                if (work.getString("subject_id").equals(subject.getString("subject_id"))) {
                    found.put(subject);
                    break;
                }
            }
        }
        return found;
    }

    private static LocalDateTime at(int daysFromToday, String clock) {
        return LocalDate.now().plusDays(daysFromToday).atTime(LocalTime.parse(clock));
    }

    static LocalDateTime created(JSONObject work) {
        return at(-work.optInt("created_days_ago"), work.optString("created_at", "08:00:00"));
    }

    static LocalDateTime deadline(JSONObject work) {
        return at(work.optInt("deadline_days"), work.optString("deadline_at", "20:00:00"));
    }

    /** 1 once the deadline has passed. */
    static int endStatus(JSONObject work) {
        return deadline(work).isBefore(LocalDateTime.now()) ? 1 : 0;
    }

    /** The types of one part (star_work, spoken_work or prepare_work); empty when the work has none. */
    static List<JSONObject> types(JSONObject work, String part) throws JSONException {
        List<JSONObject> types = new ArrayList<>();
        JSONObject section = work.optJSONObject(part);
        if (section != null) {
            JSONArray array = section.getJSONArray("types");
            for (int i = 0; i < array.length(); i++) {
                types.add(array.getJSONObject(i));
            }
        }
        return types;
    }

    /** -1 no such part, 0 nothing committed, 1 some types committed, 2 all committed. */
    static int partStatus(JSONObject work, String part) throws JSONException {
        List<JSONObject> types = types(work, part);
        if (types.isEmpty()) {
            return -1;
        }
        int committed = 0;
        for (JSONObject type : types) {
            committed += type.optInt("is_commit") == 1 ? 1 : 0;
        }
        return committed == 0 ? 0 : committed == types.size() ? 2 : 1;
    }

    /** 0 not started, 1 started, 2 every part committed. */
    static int finishStatus(JSONObject work) throws JSONException {
        boolean all = true;
        boolean any = false;
        for (String part : PARTS) {
            int status = partStatus(work, part);
            if (status >= 0) {
                all &= status == 2;
                any |= status > 0;
            }
        }
        return all ? 2 : any ? 1 : 0;
    }

    /** The list tab a work falls in: 0 created today and not finished, 1 earlier and not finished, 2 finished. */
    private static int tab(JSONObject work) throws JSONException {
        if (finishStatus(work) == 2) {
            return 2;
        }
        return created(work).toLocalDate().equals(LocalDate.now()) ? 0 : 1;
    }

    /** What the work consists of, as the list shows it: "星级作业、口语作业". */
    private static String partNames(JSONObject work) throws JSONException {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < PARTS.length; i++) {
            if (!types(work, PARTS[i]).isEmpty()) {
                names.append(names.length() > 0 ? "、" : "").append(PART_NAMES[i]);
            }
        }
        return names.toString();
    }
}
