/*
 * The stand-in school server's API for spoken homework: units, recordings upload and replay (see SchoolServer).
 * The units of each work, with the model readings and what the student handed in, are in seed_spoken.json
 * (spoken_works). The star and preview parts a work also has come from its work record (seed_work.json) when
 * the store holds one.
 */
package school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

class SpokenEndpoints {

    static void register(SchoolServer server) throws Exception {
        Store store = server.store;

        // The units to read, with the score and recording already handed in (if any) and the three groups of parts.
        server.route("/spr/mob/stu/work/spokenList", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONObject work = spokenWork(store, session, r.get("work_id"));
            JSONObject submission = work.optJSONObject("submission");
            JSONObject record = workRecord(store, session, r.get("work_id"));
            JSONArray spokenTypes = new JSONArray();
            JSONArray units = new JSONArray();
            JSONArray parts = work.getJSONArray("parts");
            for (int i = 0; i < parts.length(); i++) {
                JSONObject part = parts.getJSONObject(i);
                spokenTypes.put(new JSONObject()
                        .put("type_id", part.getString("type_id"))
                        .put("type_title", part.getString("type_title"))
                        .put("is_commit", submission == null ? "0" : "1")
                        .put("progress_status", submission == null ? "1" : "2"));
                for (int j = 0; j < part.getJSONArray("units").length(); j++) {
                    JSONObject unit = part.getJSONArray("units").getJSONObject(j);
                    JSONArray list = new JSONArray();
                    for (int k = 0; k < unit.getJSONArray("sentences").length(); k++) {
                        JSONObject sentence = unit.getJSONArray("sentences").getJSONObject(k);
                        list.put(new JSONObject()
                                .put("spoken_id", sentence.getString("spoken_id"))
                                .put("spoken_title", sentence.getString("text"))
                                .put("spoken_score", score(submission, sentence))
                                .put("audio_url", server.fileUrl(sentence.getString("audio"))));
                    }
                    units.put(new JSONObject()
                            .put("type_id", part.getString("type_id"))
                            .put("unit_title", unit.getString("unit_title"))
                            .put("unit_score", submission == null ? "" : String.valueOf(average(submission, unit.getJSONArray("sentences"))))
                            .put("spoken_list", list));
                }
            }
            return SchoolServer.ok(new JSONObject()
                    .put("star_work", group("星级作业", record, "star_work", "type_id", "type_title"))
                    .put("spoken_work", new JSONObject().put("type_name", "口语作业").put("type_list", spokenTypes))
                    .put("prepare_work", group("预习作业", record, "prepare_work", "prepare_id", "work_title"))
                    .put("unit_list", units));
        });

        // The recordings, as multipart audio[0..n-1] (the app sends no other field); each is kept and given an id.
        server.route("/spr/mob/stu/work/uploadSpoken", r -> {
            if (r.files.isEmpty()) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            JSONObject uploads = store.seed.getJSONObject("spoken_uploads");
            Map<Integer, JSONObject> answers = new TreeMap<>();
            for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
                String key = file.getKey();
                JSONObject answer = new JSONObject().put("upload_key", key).put("audio_id", "").put("is_success", "0");
                // An empty recording is not kept: the app is told that file failed.
                if (file.getValue().length > 0) {
                    String audioId = "sa" + (uploads.length() + 1);
                    uploads.put(audioId, server.saveUpload(r.fileNames.get(key), file.getValue()));
                    answer.put("audio_id", audioId).put("is_success", "1");
                }
                answers.put(answers.size(), answer);
            }
            return SchoolServer.ok(new JSONObject().put("audio_list", new JSONArray(answers.values())));
        });

        // Binds the uploaded recordings to the sentences with their scores: the work's spoken part is handed in.
        server.route("/spr/mob/stu/work/bindingAudio", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONObject work = spokenWork(store, session, r.get("work_id"));
            JSONObject data;
            try {
                data = new JSONObject(String.valueOf(r.get("data")));
            } catch (JSONException e) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            JSONObject uploads = store.seed.getJSONObject("spoken_uploads");
            JSONObject given = new JSONObject();
            JSONArray units = data.getJSONArray("unit_list");
            for (int i = 0; i < units.length(); i++) {
                JSONArray list = units.getJSONObject(i).getJSONArray("spoken_list");
                for (int j = 0; j < list.length(); j++) {
                    JSONObject spoken = list.getJSONObject(j);
                    String audio = uploads.optString(spoken.optString("audio_id"), null);
                    double score = number(spoken.optString("spoken_score"));
                    if (audio == null || score < 0 || score > 100) {
                        throw new Store.Refused(SchoolServer.BAD_PARAMS);
                    }
                    given.put(spoken.getString("spoken_id"), new JSONObject()
                            .put("score", spoken.getString("spoken_score"))
                            .put("audio", audio)
                            .put("words_data", spoken.optString("words_data", "")));
                }
            }
            // Every sentence of the work, and only those, must come with a recording.
            JSONObject sentences = new JSONObject();
            JSONArray parts = work.getJSONArray("parts");
            for (int i = 0; i < parts.length(); i++) {
                JSONArray partUnits = parts.getJSONObject(i).getJSONArray("units");
                for (int j = 0; j < partUnits.length(); j++) {
                    JSONArray list = partUnits.getJSONObject(j).getJSONArray("sentences");
                    for (int k = 0; k < list.length(); k++) {
                        String id = list.getJSONObject(k).getString("spoken_id");
                        if (!given.has(id)) {
                            throw new Store.Refused(SchoolServer.BAD_PARAMS);
                        }
                        sentences.put(id, given.get(id));
                    }
                }
            }
            if (sentences.length() != given.length()) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            JSONObject submission = new JSONObject()
                    .put("work_time", data.optString("work_time"))
                    .put("time_list", data.optJSONArray("time_list") == null ? new JSONArray() : data.getJSONArray("time_list"))
                    .put("sentences", sentences);
            work.put("submission", submission);
            markHandedIn(store, session, r.get("work_id"), work, submission);
            return SchoolServer.ok(new JSONObject());
        });

        // One spoken part of a handed-in work: its units with each sentence's score and recording.
        server.route("/spr/mob/stu/work/spokenWorkDetail", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            JSONObject work = spokenWork(store, session, r.get("work_id"));
            JSONObject submission = work.optJSONObject("submission");
            JSONObject part = null;
            JSONArray types = new JSONArray();
            JSONArray parts = work.getJSONArray("parts");
            for (int i = 0; i < parts.length(); i++) {
                types.put(new JSONObject()
                        .put("spoken_type", parts.getJSONObject(i).getString("type_title"))
                        .put("spoken_id", parts.getJSONObject(i).getString("type_id")));
                if (parts.getJSONObject(i).getString("type_id").equals(r.get("spoken_id"))) {
                    part = parts.getJSONObject(i);
                }
            }
            if (part == null || submission == null) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            JSONArray units = new JSONArray();
            JSONArray all = new JSONArray();
            for (int j = 0; j < part.getJSONArray("units").length(); j++) {
                JSONObject unit = part.getJSONArray("units").getJSONObject(j);
                JSONArray list = new JSONArray();
                for (int k = 0; k < unit.getJSONArray("sentences").length(); k++) {
                    JSONObject sentence = unit.getJSONArray("sentences").getJSONObject(k);
                    JSONObject given = submission.getJSONObject("sentences").getJSONObject(sentence.getString("spoken_id"));
                    String audio = given.getString("audio");
                    list.put(new JSONObject()
                            .put("spoken_content", html(sentence.getString("text")))
                            .put("spoken_score", given.getString("score"))
                            .put("audio_url", audio.startsWith("http") ? audio : server.fileUrl(audio)));
                    all.put(sentence);
                }
                units.put(new JSONObject()
                        .put("unit_title", unit.getString("unit_title"))
                        .put("unit_score", String.valueOf(average(submission, unit.getJSONArray("sentences"))))
                        .put("spoken_list", list));
            }
            return SchoolServer.ok(new JSONObject()
                    .put("spoken_count", String.valueOf(all.length()))
                    .put("total_score", String.valueOf(average(submission, all)))
                    .put("spoken_type_list", types)
                    .put("unit_list", units));
        });
    }

    /** The spoken homework of a work, if it is this student's (else 1004). */
    private static JSONObject spokenWork(Store store, Store.Session session, String workId) throws JSONException {
        JSONObject work = workId == null ? null : store.seed.getJSONObject("spoken_works").optJSONObject(workId);
        if (work == null || !work.getString("account").equals(session.student.getString("account"))) {
            throw new Store.Refused(SchoolServer.BAD_PARAMS);
        }
        return work;
    }

    /** The work's record (seed_work.json), or null when the store holds none. */
    private static JSONObject workRecord(Store store, Store.Session session, String workId) throws JSONException {
        JSONArray works = store.seed.optJSONArray("works");
        for (int i = 0; works != null && i < works.length(); i++) {
            JSONObject work = works.getJSONObject(i);
            if (work.getString("work_id").equals(workId) && work.getString("account").equals(session.student.getString("account"))) {
                return work;
            }
        }
        return null;
    }

    /** A star or preview group from the work record's parts (empty when the work has none). */
    private static JSONObject group(String name, JSONObject record, String key, String idKey, String titleKey) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject part = record == null ? null : record.optJSONObject(key);
        for (int i = 0; part != null && i < part.getJSONArray("types").length(); i++) {
            JSONObject type = part.getJSONArray("types").getJSONObject(i);
            list.put(new JSONObject()
                    .put("type_id", type.getString(idKey))
                    .put("type_title", type.getString(titleKey))
                    .put("is_commit", String.valueOf(type.get("is_commit")))
                    .put("progress_status", type.optString("progress_status", "1")));
        }
        return new JSONObject().put("type_name", name).put("type_list", list);
    }

    /** Marks the spoken parts handed in on the work record, if the store holds one. */
    private static void markHandedIn(Store store, Store.Session session, String workId, JSONObject work, JSONObject submission)
            throws JSONException {
        JSONObject record = workRecord(store, session, workId);
        JSONObject spoken = record == null ? null : record.optJSONObject("spoken_work");
        if (spoken == null) {
            return;
        }
        JSONArray types = spoken.getJSONArray("types");
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.getJSONObject(i);
            JSONArray parts = work.getJSONArray("parts");
            for (int j = 0; j < parts.length(); j++) {
                if (parts.getJSONObject(j).getString("type_id").equals(type.getString("type_id"))) {
                    JSONArray sentences = new JSONArray();
                    JSONArray units = parts.getJSONObject(j).getJSONArray("units");
                    for (int k = 0; k < units.length(); k++) {
                        for (int m = 0; m < units.getJSONObject(k).getJSONArray("sentences").length(); m++) {
                            sentences.put(units.getJSONObject(k).getJSONArray("sentences").get(m));
                        }
                    }
                    // The app times the spoken homework as a whole: each part gets an equal share.
                    type.put("is_commit", 1).put("progress_status", "2")
                            .put("score", average(submission, sentences))
                            .put("work_time", (long) number(submission.getString("work_time")) / parts.length());
                }
            }
        }
        record.put("submitted_days_ago", 0).put("submitted_at", new SimpleDateFormat("HH:mm:ss").format(new Date()));
    }

    /** A sentence's handed-in score, or "" before it is handed in. */
    private static String score(JSONObject submission, JSONObject sentence) throws JSONException {
        return submission == null ? "" : submission.getJSONObject("sentences").getJSONObject(sentence.getString("spoken_id")).getString("score");
    }

    /** The rounded mean of the handed-in scores of the given sentences. */
    private static long average(JSONObject submission, JSONArray sentences) throws JSONException {
        double sum = 0;
        for (int i = 0; i < sentences.length(); i++) {
            sum += number(score(submission, sentences.getJSONObject(i)));
        }
        return sentences.length() == 0 ? 0 : Math.round(sum / sentences.length());
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
