/*
 * The stand-in school server's API for doing a written homework: questions, answers, uploads, bookmarks, error reports, help files (see SchoolServer).
 *
 * seed_dowork.json holds under "dowork": "works" (per work id: the owning "account", the "star",
 * "spoken" and "prepare" parts, each part with its main topics in the getStarPrepareList form plus
 * the "correct" answer of each objective question, and the "help" files), "pass_rate" (the score
 * rate a star level needs before the next one opens) and "answers" (parts already handed in).
 * What students do is kept beside it in the store:
 *   answers:     account -> work id -> type id -> {work_type, work_time, time_list, score_rate,
 *                answers: question id -> {answer_content, file_id: [..], state}} (bindingFile)
 *   files:       file id -> {url, name, type, size} (uploadQueFile)
 *   collections: account -> [main topic id] (collection)
 *   error_reports: [{account, work_id, topic_id, error_content}] (errorRecovery)
 */
package school;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;

class DoWorkEndpoints {

    /** main_topic_answer_state values: wrong, half right, right, not graded yet (subjective). */
    static final int WRONG = 0;
    static final int HALF = 1;
    static final int RIGHT = 2;
    static final int UNGRADED = 3;

    static void register(SchoolServer server) throws Exception {
        Store store = server.store;
        JSONObject data = store.seed.getJSONObject("dowork");
        for (String key : new String[] {"answers", "files", "collections"}) {
            if (!data.has(key)) {
                data.put(key, new JSONObject());
            }
        }
        data.put("error_reports", new JSONArray());

        server.route("/spr/mob/stu/work/getWorkTypeList", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONObject work = work(data, session, r.get("work_id"));
            JSONObject answered = answered(data, session, r.get("work_id"));
            return SchoolServer.ok(new JSONObject()
                    .put("star_work", group("星级作业", starUnits(data, work, answered)))
                    .put("spoken_work", group("口语作业", plainUnits(work.getJSONArray("spoken"), answered)))
                    .put("prepare_work", group("课前预习", plainUnits(work.getJSONArray("prepare"), answered))));
        });
        server.route("/spr/mob/stu/work/getStarPrepareList", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONObject part = part(work(data, session, r.get("work_id")), r.get("work_type"), r.get("type_id"));
            return SchoolServer.ok(topics(server, data, session, part, null));
        });
        server.route("/spr/mob/stu/work/getTopicParsing", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONObject part = part(work(data, session, r.get("work_id")), r.get("work_type"), r.get("type_id"));
            JSONObject answer = answered(data, session, r.get("work_id")).optJSONObject(r.get("type_id"));
            if (answer == null) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            return SchoolServer.ok(topics(server, data, session, part, answer));
        });
        server.route("/spr/mob/stu/work/collection", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            String topicId = r.get("topic_id");
            if (topicId == null || !("1".equals(r.get("collection_type")) || "0".equals(r.get("collection_type")))) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            JSONArray collected = collections(data, session);
            remove(collected, topicId);
            if ("1".equals(r.get("collection_type"))) {
                collected.put(topicId);
            }
            return SchoolServer.ok(null);
        });
        server.route("/spr/mob/stu/work/uploadQueFile", r -> {
            // The app sends the files only, named file[0]..file[n-1]; bindingFile ties them to a student.
            JSONArray results = new JSONArray();
            for (String key : r.files.keySet()) {
                String name = r.fileNames.get(key);
                String fileId = "f" + (data.getJSONObject("files").length() + 1);
                data.getJSONObject("files").put(fileId, new JSONObject()
                        .put("url", server.saveUpload(name, r.files.get(key)))
                        .put("name", name)
                        .put("type", fileType(name))
                        .put("size", r.files.get(key).length));
                results.put(new JSONObject().put("file_id", fileId).put("upload_key", key).put("is_success", "1"));
            }
            return SchoolServer.ok(new JSONObject().put("file_list", results));
        });
        server.route("/spr/mob/stu/work/bindingFile", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            String workId = r.get("work_id");
            JSONObject work = work(data, session, workId);
            JSONObject part = part(work, r.get("work_type"), r.get("type_id"));
            JSONObject answer = grade(data, part, r.get("work_type"), new JSONObject(r.get("data")));
            answered(data, session, workId).put(r.get("type_id"), answer);
            if (!"1".equals(r.get("work_type"))) {
                return SchoolServer.ok(new JSONObject().put("progress_status", -1));
            }
            boolean passed = answer.getDouble("score_rate") >= data.getDouble("pass_rate");
            return SchoolServer.ok(new JSONObject().put("progress_status", passed ? 1 : 0));
        });
        server.route("/spr/mob/stu/work/errorRecovery", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONObject work = work(data, session, r.get("work_id"));
            String content = String.valueOf(r.get("error_content"));
            // The app joins the chosen kinds and the text with a full-width comma; nothing on either side is no report.
            if (content.replace("，", "").trim().isEmpty() || mainTopic(work, r.get("topic_id")) == null) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            data.getJSONArray("error_reports").put(new JSONObject()
                    .put("account", session.student.getString("account"))
                    .put("work_id", r.get("work_id"))
                    .put("topic_id", r.get("topic_id"))
                    .put("error_content", content));
            return SchoolServer.ok(null);
        });
        server.route("/spr/mob/stu/work/workHelp", r -> {
            // The app sends the work id only, no student.
            JSONObject work = data.getJSONObject("works").optJSONObject(String.valueOf(r.get("work_id")));
            if (work == null) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            JSONArray files = new JSONArray();
            JSONArray help = work.getJSONArray("help");
            for (int i = 0; i < help.length(); i++) {
                JSONObject file = help.getJSONObject(i);
                files.put(new JSONObject()
                        .put("file_name", file.getString("file_name"))
                        .put("file_type", String.valueOf(file.getInt("file_type")))
                        .put("file_path", server.fileUrl(file.getString("file")))
                        .put("file_size", String.valueOf(size(file.getString("file")))));
            }
            return SchoolServer.ok(new JSONObject().put("file_list", files));
        });
    }

    // ---- the seed and the store ----------------------------------------------------------------

    /** The student's own work, or 1004. */
    private static JSONObject work(JSONObject data, Store.Session session, String workId) throws Exception {
        JSONObject work = workId == null ? null : data.getJSONObject("works").optJSONObject(workId);
        if (work == null || !work.getString("account").equals(session.student.getString("account"))) {
            throw new Store.Refused(SchoolServer.BAD_PARAMS);
        }
        return work;
    }

    /** The part of a work named by work_type ("1" star, "3" prepare) and type_id, or 1004. */
    private static JSONObject part(JSONObject work, String workType, String typeId) throws Exception {
        JSONArray parts = work.getJSONArray("1".equals(workType) ? "star" : "prepare");
        for (int i = 0; i < parts.length(); i++) {
            if (parts.getJSONObject(i).getString("type_id").equals(typeId)) {
                return parts.getJSONObject(i);
            }
        }
        throw new Store.Refused(SchoolServer.BAD_PARAMS);
    }

    /** The parts of this work the student has handed in, by type id. */
    static JSONObject answered(JSONObject data, Store.Session session, String workId) throws Exception {
        JSONObject answers = data.getJSONObject("answers");
        String account = session.student.getString("account");
        if (!answers.has(account)) {
            answers.put(account, new JSONObject());
        }
        if (!answers.getJSONObject(account).has(workId)) {
            answers.getJSONObject(account).put(workId, new JSONObject());
        }
        return answers.getJSONObject(account).getJSONObject(workId);
    }

    private static JSONArray collections(JSONObject data, Store.Session session) throws Exception {
        String account = session.student.getString("account");
        if (!data.getJSONObject("collections").has(account)) {
            data.getJSONObject("collections").put(account, new JSONArray());
        }
        return data.getJSONObject("collections").getJSONArray(account);
    }

    private static void remove(JSONArray array, String value) throws Exception {
        for (int i = array.length() - 1; i >= 0; i--) {
            if (value.equals(array.getString(i))) {
                array.remove(i);
            }
        }
    }

    private static boolean contains(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.getString(i))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject mainTopic(JSONObject work, String mainTopicId) throws Exception {
        for (String kind : new String[] {"star", "prepare"}) {
            JSONArray parts = work.getJSONArray(kind);
            for (int i = 0; i < parts.length(); i++) {
                JSONArray topics = parts.getJSONObject(i).getJSONArray("topics");
                for (int j = 0; j < topics.length(); j++) {
                    if (topics.getJSONObject(j).getString("main_topic_id").equals(mainTopicId)) {
                        return topics.getJSONObject(j);
                    }
                }
            }
        }
        return null;
    }

    // ---- the work type list --------------------------------------------------------------------

    private static JSONObject group(String name, JSONArray units) throws Exception {
        return new JSONObject().put("type_name", name).put("type_list", units);
    }

    /**
     * Star levels open one after another: the first is open ("1"); a later one is open once the level
     * before it is handed in with a score rate of at least pass_rate, locked for a low score ("0"), and
     * not reached while the level before it is still to do ("2"). A handed-in level stays "1".
     */
    private static JSONArray starUnits(JSONObject data, JSONObject work, JSONObject answered) throws Exception {
        JSONArray units = new JSONArray();
        JSONArray parts = work.getJSONArray("star");
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            boolean committed = answered.has(part.getString("type_id"));
            String progress = "1";
            if (!committed && i > 0) {
                JSONObject before = answered.optJSONObject(parts.getJSONObject(i - 1).getString("type_id"));
                if (before == null) {
                    progress = "2";
                } else if (before.getDouble("score_rate") < data.getDouble("pass_rate")) {
                    progress = "0";
                }
            }
            units.put(unit(part, committed, progress));
        }
        return units;
    }

    private static JSONArray plainUnits(JSONArray parts, JSONObject answered) throws Exception {
        JSONArray units = new JSONArray();
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            units.put(unit(part, answered.has(part.getString("type_id")), "1"));
        }
        return units;
    }

    private static JSONObject unit(JSONObject part, boolean committed, String progress) throws Exception {
        return new JSONObject()
                .put("type_id", part.getString("type_id"))
                .put("type_title", part.getString("type_title"))
                .put("is_commit", committed ? "1" : "0")
                .put("progress_status", progress);
    }

    // ---- questions and answers -----------------------------------------------------------------

    /**
     * A part's topics as the app reads them (getStarPrepareList, getTopicParsing). Without an answer
     * the correct answers are left out; with one, each question carries my_answer_list and
     * success_answer_list, and each main topic its answer state and, for subjective ones, its score.
     */
    private static JSONObject topics(SchoolServer server, JSONObject data, Store.Session session, JSONObject part,
                                     JSONObject answer) throws Exception {
        JSONArray collected = collections(data, session);
        JSONArray mainTopics = new JSONArray();
        JSONArray seeded = part.getJSONArray("topics");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject main = new JSONObject(seeded.getJSONObject(i).toString());
            main.put("is_collection", contains(collected, main.getString("main_topic_id")) ? 1 : 0);
            if (answer == null) {
                main.remove("main_topic_analysis");
            }
            JSONArray states = new JSONArray();
            JSONArray topicList = main.getJSONArray("topic_list");
            for (int j = 0; j < topicList.length(); j++) {
                JSONArray questions = topicList.getJSONObject(j).getJSONArray("question_list");
                for (int k = 0; k < questions.length(); k++) {
                    JSONObject question = questions.getJSONObject(k);
                    Object correct = question.remove("correct");
                    Object reference = question.remove("reference");
                    if (answer != null) {
                        JSONObject mine = answer.getJSONObject("answers").optJSONObject(question.getString("question_id"));
                        question.put("my_answer_list", answerList(server, data, mine));
                        question.put("success_answer_list", new JSONArray().put(new JSONObject()
                                .put("file_list", new JSONArray().put(new JSONObject()
                                        .put("answer_content", String.valueOf(correct != null ? correct : reference))
                                        .put("answer_extra", "")))));
                        states.put(mine == null ? (correct == null ? UNGRADED : WRONG) : mine.getInt("state"));
                    }
                }
            }
            if (answer != null) {
                int state = mainState(states);
                main.put("main_topic_answer_state", state);
                if (main.getInt("main_topic_type") == 11) {
                    String max = String.valueOf(topicList.getJSONObject(0).getInt("max_score"));
                    main.put("main_topic_extra", state == RIGHT ? max : "0");
                    main.put("main_topic_subtitle", max);
                }
            }
            mainTopics.put(main);
        }
        JSONObject result = new JSONObject()
                .put("topic_count", String.valueOf(mainTopics.length()))
                .put("type_title", part.getString("type_title"))
                .put("answer_state", answer == null ? 0 : 1)
                .put("main_topic_list", mainTopics);
        if (part.has("file")) {
            result.put("file_type", String.valueOf(part.getInt("file_type")))
                    .put("file_path", server.fileUrl(part.getString("file")))
                    .put("file_size", String.valueOf(size(part.getString("file"))));
        } else {
            result.put("file_type", "0");
        }
        return result;
    }

    /** One answer of the student: the text and each attached file. */
    private static JSONArray answerList(SchoolServer server, JSONObject data, JSONObject mine) throws Exception {
        JSONArray files = new JSONArray();
        String text = mine == null ? "" : mine.getString("answer_content");
        JSONArray ids = mine == null ? new JSONArray() : mine.getJSONArray("file_id");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject file = data.getJSONObject("files").optJSONObject(ids.getString(i));
            if (file != null) {
                files.put(new JSONObject()
                        .put("answer_file", file.getString("url"))
                        .put("answer_type", String.valueOf(file.getInt("type")))
                        .put("answer_content", text)
                        .put("answer_extra", file.getString("name")));
            }
        }
        if (files.length() == 0) {
            files.put(new JSONObject().put("answer_content", text).put("answer_extra", ""));
        }
        return new JSONArray().put(new JSONObject().put("file_list", files));
    }

    private static int mainState(JSONArray states) throws Exception {
        int right = 0;
        for (int i = 0; i < states.length(); i++) {
            if (states.getInt(i) == UNGRADED) {
                return UNGRADED;
            }
            right += states.getInt(i) == RIGHT ? 1 : 0;
        }
        return right == states.length() ? RIGHT : right == 0 ? WRONG : HALF;
    }

    /**
     * Marks what bindingFile's data hands in (StarPreCache's form: main_topic_list / topic_list /
     * question_list with answer_content and file_id) against the seeded answers. Objective questions
     * are right or wrong (a fill-in blank by its text); subjective ones wait for the teacher. The score rate counts the objective
     * ones only (1 when there are none).
     */
    private static JSONObject grade(JSONObject data, JSONObject part, String workType, JSONObject sent) throws Exception {
        JSONObject given = new JSONObject();
        JSONArray mains = sent.getJSONArray("main_topic_list");
        for (int i = 0; i < mains.length(); i++) {
            JSONArray topicList = mains.getJSONObject(i).getJSONArray("topic_list");
            for (int j = 0; j < topicList.length(); j++) {
                JSONArray questions = topicList.getJSONObject(j).getJSONArray("question_list");
                for (int k = 0; k < questions.length(); k++) {
                    JSONObject question = questions.getJSONObject(k);
                    JSONArray fileIds = question.optJSONArray("file_id");
                    given.put(question.getString("question_id"), new JSONObject()
                            .put("answer_content", question.optString("answer_content"))
                            .put("file_id", fileIds == null ? new JSONArray() : fileIds));
                }
            }
        }
        int objective = 0;
        int right = 0;
        JSONArray seeded = part.getJSONArray("topics");
        for (int i = 0; i < seeded.length(); i++) {
            int mainType = seeded.getJSONObject(i).getInt("main_topic_type");
            JSONArray topicList = seeded.getJSONObject(i).getJSONArray("topic_list");
            for (int j = 0; j < topicList.length(); j++) {
                // A main topic answered as a whole has one nameless topic; a reading one has typed topics.
                int type = topicList.getJSONObject(j).getString("topic_id").isEmpty() ? mainType
                        : topicList.getJSONObject(j).getInt("topic_type");
                boolean judgement = type == 4 || type == 9;
                boolean blank = type == 3 || type == 8;
                JSONArray questions = topicList.getJSONObject(j).getJSONArray("question_list");
                for (int k = 0; k < questions.length(); k++) {
                    JSONObject question = questions.getJSONObject(k);
                    JSONObject mine = given.optJSONObject(question.getString("question_id"));
                    if (mine == null) {
                        continue;
                    }
                    if (!question.has("correct")) {
                        mine.put("state", UNGRADED);
                        continue;
                    }
                    objective++;
                    boolean ok = blank ? mine.getString("answer_content").trim().equals(question.getString("correct"))
                            : normalize(mine.getString("answer_content"), judgement)
                            .equals(normalize(question.getString("correct"), judgement));
                    right += ok ? 1 : 0;
                    mine.put("state", ok ? RIGHT : WRONG);
                }
            }
        }
        for (Iterator<String> ids = given.keys(); ids.hasNext(); ) {
            JSONObject mine = given.getJSONObject(ids.next());
            if (!mine.has("state")) {
                mine.put("state", WRONG);
            }
        }
        return new JSONObject()
                .put("work_type", workType)
                .put("work_time", sent.optString("work_time"))
                .put("time_list", sent.optJSONArray("time_list") == null ? new JSONArray() : sent.getJSONArray("time_list"))
                .put("score_rate", objective == 0 ? 1.0 : (double) right / objective)
                .put("answers", given);
    }

    /** Judgements come as A/B (question page) or T/F (reading page); choices in any order. */
    private static String normalize(String answer, boolean judgement) {
        String text = answer.trim().toUpperCase();
        char[] letters = (judgement ? text.replace("T", "A").replace("F", "B") : text).toCharArray();
        Arrays.sort(letters);
        return new String(letters);
    }

    /** The app's file type codes: 1 Word, 2 PPT, 3 Excel, 4 PDF, 5 video, 6 picture, 8 sound, 7 other. */
    static int fileType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "doc": case "docx": return 1;
            case "ppt": case "pptx": return 2;
            case "xls": case "xlsx": return 3;
            case "pdf": return 4;
            case "mp4": case "3gp": return 5;
            case "png": case "jpg": case "jpeg": case "gif": case "bmp": return 6;
            case "mp3": case "wav": case "amr": case "m4a": return 8;
            default: return 7;
        }
    }

    private static long size(String file) throws Exception {
        return Files.size(Path.of("stubs/server/school/files", file));
    }
}
