/*
 * Holds the key strings for stored values, so callers use a field instead of repeating the
 * literal. Most keys are snake_case, but verData's key is the same as its field name.
 */
package com.js.student.platform.base.utils;

/**
 * Key names
 */
public class PrefKeys {
    /**
     * The fields are static but not final, so reassigning one would change the key for every
     * caller.
     */
    public static String uuid = "uuid";
    public static String serverUuid = "server_uuid";
    public static String workId = "work_id";
    public static String starId = "star_id";
    public static String starWorkId = "star_work_id";
    public static String workType = "work_type";
    public static String subjectId = "subject_id";
    public static String pageIndex = "page_index";
    public static String prepareId = "prepare_id";
    public static String spokenId = "spoken_id";

    public static String feedbackContent = "feedback_content";
    public static String username = "username";

    public static String verData = "verData";

    public static String videoId = "video_id";

    public static String localVideoUrl = "local_video_url";

    public static String localNoSoundVideoUrl = "local_no_sound_video_url";

    public static String localComposeVideoUrl = "local_compose_video_url";

    public static String starCount = "star_count";

    public static String bookId = "book_id";

    public static String unitId = "unit_id";

    public static String apiVersion = "api_version";

}
