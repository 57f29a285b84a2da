/*
 * The stand-in school server's API for English practice recordings and dubbing (see SchoolServer).
 * The practice screens read their material with getEnglishContent (EnglishEndpoints, seed_english.json).
 * What a student binds is kept on the student: "practice_results" {learn id: {learn type: {items {id:
 * {score, number, audio_url}}, video_url (a dub's joined clips)}}}, and the stars of the whole item go to
 * EnglishEndpoints.recordStars, so the lists show them.
 */
package school;

import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PracticeEndpoints {

    static void register(SchoolServer server) throws Exception {
        Store store = server.store;
        // uploaded recordings by the audio id handed out for them
        Map<String, String> audios = new HashMap<>();

        // The recordings come as file parts audio[0..n-1] and nothing else, so no session can be checked here;
        // bindingAudio, which names the student, accepts only ids handed out here.
        server.route("/spr/mob/stu/english/uploadAudio", r -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, byte[]> part : r.files.entrySet()) {
                JSONObject info = new JSONObject().put("upload_key", part.getKey());
                if (part.getValue().length == 0) {
                    info.put("audio_id", "").put("is_success", "NO");
                } else {
                    String id = Store.newId();
                    audios.put(id, server.saveUpload(r.fileNames.get(part.getKey()), part.getValue()));
                    info.put("audio_id", id).put("is_success", "YES");
                }
                list.put(info);
            }
            return SchoolServer.ok(new JSONObject().put("audio_list", list));
        });
        server.route("/spr/mob/stu/english/bindingAudio", r -> {
            Store.Session session = store.session(r.get("server_uuid"));
            String learnId = EnglishEndpoints.learnId(store, r);
            String learnType = r.get("learn_type");
            if (learnType == null || learnType.isEmpty() || r.get("data") == null) {
                throw new Store.Refused(SchoolServer.BAD_PARAMS);
            }
            JSONObject data = new JSONObject(r.get("data"));
            JSONObject result = result(session.student, learnId, learnType);
            JSONObject items = result.getJSONObject("items");
            JSONArray list = data.optJSONArray("data_list");
            List<String> clips = new ArrayList<>();
            int star;
            if (list == null) {
                // watched or listened to the end: the screen sends its stars
                star = Integer.parseInt(data.optString("star", "5"));
            } else {
                double sum = 0;
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    String audioId = item.optString("audio_id", null);
                    if (audioId != null && !audios.containsKey(audioId)) {
                        throw new Store.Refused(SchoolServer.BAD_PARAMS);
                    }
                    JSONObject kept = new JSONObject().put("score", item.getDouble("score")).put("number", item.opt("number"));
                    if (audioId != null) {
                        kept.put("audio_url", audios.get(audioId));
                        clips.add(audios.get(audioId));
                    }
                    items.put(item.getString("id"), kept);
                    sum += item.getDouble("score");
                }
                star = list.length() == 0 ? 1 : stars(learnType, sum / list.length());
            }
            EnglishEndpoints.recordStars(store, session.student, r.get("exercise_id"), learnId, learnType, star);
            JSONObject answer = new JSONObject();
            // a dub sends each clip with the voice put in: joined, they are the video the result screen shares
            if ("15".equals(learnType) && !clips.isEmpty()) {
                result.put("video_url", server.saveUpload("dub_" + Store.newId() + ".mp4", join(server, clips)));
                answer.put("video_url", result.getString("video_url"));
            }
            return SchoolServer.ok(answer);
        });
    }

    /** The uploaded MP4 clips end to end, sound after sound and picture after picture. */
    private static byte[] join(SchoolServer server, List<String> clips) throws Exception {
        List<Track> sound = new ArrayList<>();
        List<Track> picture = new ArrayList<>();
        for (String clip : clips) {
            for (Track track : MovieCreator.build(new MemoryDataSourceImpl(server.upload(clip))).getTracks()) {
                ("soun".equals(track.getHandler()) ? sound : picture).add(track);
            }
        }
        Movie movie = new Movie();
        movie.addTrack(new AppendTrack(sound.toArray(new Track[0])));
        movie.addTrack(new AppendTrack(picture.toArray(new Track[0])));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DefaultMp4Builder().build(movie).writeContainer(Channels.newChannel(out));
        return out.toByteArray();
    }

    /** The student's stored result of one practice item, made when first needed. */
    private static JSONObject result(JSONObject student, String learnId, String learnType) throws JSONException {
        if (!student.has("practice_results")) {
            student.put("practice_results", new JSONObject());
        }
        JSONObject results = student.getJSONObject("practice_results");
        if (!results.has(learnId)) {
            results.put(learnId, new JSONObject());
        }
        JSONObject byType = results.getJSONObject(learnId);
        if (!byType.has(learnType)) {
            byType.put(learnType, new JSONObject().put("items", new JSONObject()));
        }
        return byType.getJSONObject(learnType);
    }

    /**
     * Stars for an average score, by the bands the app uses (CommonUtils.calcScoreLevel). Listen and choose (type 4)
     * scores each word 5, 3 or 1 by the tries it took, and its stars are the rounded mean.
     */
    static int stars(String learnType, double score) {
        if ("4".equals(learnType)) {
            return (int) Math.max(1, Math.min(5, Math.round(score)));
        }
        score = Math.round(score);
        if (score >= 86 && score <= 100) {
            return 5;
        } else if (score >= 76) {
            return 4;
        } else if (score >= 60) {
            return 3;
        } else if (score >= 31) {
            return 2;
        }
        return 1;
    }
}
