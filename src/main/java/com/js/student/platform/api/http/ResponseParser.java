/*
 * Turns a raw server reply into a typed response object chosen by a numeric interface id, then
 * checks the object's return code to decide whether to return the object or only that code.
 * parseResponse does all of the work in one switch: each branch builds one response class from the
 * text and an Android Context, reads its code and compares it. isRetryableCode supplies that
 * comparison for every branch except ids 28 and 30. Any Exception thrown while building the object
 * or reading its code is swallowed and becomes a null result. The class has no fields, so calls
 * share no state and need no set-up or call order.
 */
package com.js.student.platform.api.http;

import android.content.Context;

import com.js.student.platform.api.entity.ApiResponse;
import com.js.student.platform.api.response.AckResponse;
import com.js.student.platform.api.response.AckResponse2;
import com.js.student.platform.api.response.AudioIdListResponse;
import com.js.student.platform.api.response.AudioUploadResponse;
import com.js.student.platform.api.response.AvatarUploadResponse;
import com.js.student.platform.api.response.BlogDetailResponse;
import com.js.student.platform.api.response.BlogListResponse;
import com.js.student.platform.api.response.BookDetailResponse;
import com.js.student.platform.api.response.BookInfoResponse;
import com.js.student.platform.api.response.BookListResponse;
import com.js.student.platform.api.response.BookListResponse2;
import com.js.student.platform.api.response.ClassScoreResponse;
import com.js.student.platform.api.response.ErrorReportResponse;
import com.js.student.platform.api.response.ExerciseListResponse;
import com.js.student.platform.api.response.FileListResponse;
import com.js.student.platform.api.response.FileUploadResponse;
import com.js.student.platform.api.response.GradeChartResponse;
import com.js.student.platform.api.response.HomeworkCommitDetailResponse;
import com.js.student.platform.api.response.HomeworkOverviewResponse;
import com.js.student.platform.api.response.LearnListResponse;
import com.js.student.platform.api.response.LoginResponse;
import com.js.student.platform.api.response.ParentListResponse;
import com.js.student.platform.api.response.PersonalHomeResponse;
import com.js.student.platform.api.response.PingResponse;
import com.js.student.platform.api.response.PlainAckResponse;
import com.js.student.platform.api.response.PrepareDetailResponse;
import com.js.student.platform.api.response.ProgressStatusResponse;
import com.js.student.platform.api.response.PushMessageData;
import com.js.student.platform.api.response.ReceiptResponse;
import com.js.student.platform.api.response.ResourceDetailResponse;
import com.js.student.platform.api.response.RewardScoreResponse;
import com.js.student.platform.api.response.SaveSecurityResponse;
import com.js.student.platform.api.response.SecurityQuestionResponse;
import com.js.student.platform.api.response.SecurityQuestionResponse2;
import com.js.student.platform.api.response.SentenceListResponse;
import com.js.student.platform.api.response.SentenceListResponse2;
import com.js.student.platform.api.response.ServerUuidResponse;
import com.js.student.platform.api.response.SimpleAckResponse;
import com.js.student.platform.api.response.SimpleResponse;
import com.js.student.platform.api.response.SpokenData;
import com.js.student.platform.api.response.SpokenWorkResponse;
import com.js.student.platform.api.response.StarSituationData;
import com.js.student.platform.api.response.StudentListResponse;
import com.js.student.platform.api.response.TaskTypeListResponse;
import com.js.student.platform.api.response.TopicParsingResponse;
import com.js.student.platform.api.response.UnitDetailResponse;
import com.js.student.platform.api.response.UpdateResponse;
import com.js.student.platform.api.response.UserInfoResponse;
import com.js.student.platform.api.response.VersionTypeListResponse;
import com.js.student.platform.api.response.VideoResponse;
import com.js.student.platform.api.response.WordListResponse;
import com.js.student.platform.api.response.WorkDetailResponse;
import com.js.student.platform.util.Logger;

/**
 * 响应解析器
 * 功能：根据接口id把响应数据解析成对应的响应对象
 */

public class ResponseParser {

    /**
     * 解析响应数据
     * 返回码为1006或1010时返回该返回码，出错或id未知时返回null
     */
    public static Object parseResponse(String responseData, int id, Context context) {
        // Holds the value to return. It starts as null, so a null body, an id with no branch, or a
        // caught exception all end in returning null. Inside a branch it first holds the parsed
        // object and may then be overwritten with the boxed code, which is why its declared type
        // has to stay Object.
        Object jsonObject = null;
        // The try covers logging, construction and getCode for every branch. Any Exception from
        // them is caught below and discards whatever was built so far. Errors are not Exceptions,
        // so they are not caught here and propagate to the caller.
        try {
            // A null body skips the switch entirely, so no response class is ever constructed from
            // null and the id is not even logged. An empty string is not filtered out and reaches
            // the chosen constructor unchanged.
            if (responseData != null) {
                // The id is logged for every non-null body, including ids that match no case. When
                // the method returns null, this line is the only trace that tells an unknown id or
                // a parse failure apart from a null body, which logs nothing.
                Logger.logInfo("apiId", "*********" + id);
                // Declared once outside the switch and reassigned in each branch. It is only read
                // inside the branch that assigned it, so no value leaks from one branch to
                // another.
                int code;
                // Ids 4, 29 and 40 have no case, and neither does any id below 1 or above 57; all
                // of these reach default and return null. Ids 22 and 38 both build a
                // SpokenWorkResponse, so for those two ids callers can tell the replies apart only
                // by the id they passed in, not by the returned type.
                switch (id) {
                    // Every branch repeats this sequence: build the class for this id, keep it as
                    // the result, read its code, and replace the result with the code when the
                    // code matches. For example, a login reply whose code is 1010 returns Integer
                    // 1010, while a reply with any code outside 1006 and 1010 returns the
                    // LoginResponse itself.
                    case 1:
                        // The context is passed to every constructor unchanged. This method never
                        // checks it for null, so a null Context reaches the constructor as is.
                        LoginResponse loginResponse = new LoginResponse(responseData, context);
                        jsonObject = loginResponse;
                        // getCode is read from the object just built. If it throws, the catch
                        // below replaces even a fully constructed object with null.
                        code = loginResponse.getCode();
                        // The check runs only after the object is built and its code is read. A
                        // matching code therefore discards a successfully parsed object, and the
                        // caller gets none of its other fields.
                        if (isRetryableCode(code)) {
                            // Autoboxing turns the int into an Integer. This is what lets a
                            // numeric code share the Object return slot with response instances.
                            jsonObject = code;
                        }
                        // Each branch ends with break. Without it, control would fall into the
                        // next case, build a second and different response class from the same
                        // text, and overwrite the result.
                        break;
                    case 2:
                        // Like id 1, this branch parses without logging the raw body first, so a
                        // failure here leaves only the id line in the log.
                        ServerUuidResponse serverUuidResponse = new ServerUuidResponse(responseData, context);
                        jsonObject = serverUuidResponse;
                        code = serverUuidResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 3:
                        // Branches that log the raw body do so before constructing the response.
                        // The text therefore reaches the log even when the constructor throws and
                        // the method returns null.
                        Logger.logInfo("responseData", "" + responseData);
                        AckResponse ackResponse = new AckResponse(responseData, context);
                        jsonObject = ackResponse;
                        code = ackResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 5:
                        Logger.logInfo("responseData", "" + responseData);
                        UserInfoResponse userInfoResponse = new UserInfoResponse(responseData, context);
                        jsonObject = userInfoResponse;
                        code = userInfoResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 6:
                        Logger.logInfo("responseData", "" + responseData);
                        ParentListResponse parentListResponse = new ParentListResponse(responseData, context);
                        jsonObject = parentListResponse;
                        code = parentListResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 7:
                        Logger.logInfo("responseData", "" + responseData);
                        AvatarUploadResponse avatarUploadResponse = new AvatarUploadResponse(responseData, context);
                        jsonObject = avatarUploadResponse;
                        code = avatarUploadResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 8:
                        Logger.logInfo("responseData", "" + responseData);
                        // Id 8 builds a class separate from id 3's AckResponse. The code check
                        // that follows is the same as in id 3's branch.
                        AckResponse2 ackResponse2 = new AckResponse2(responseData, context);
                        jsonObject = ackResponse2;
                        code = ackResponse2.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 9:
                        Logger.logInfo("responseData", "" + responseData);
                        HomeworkOverviewResponse homeworkOverviewResponse = new HomeworkOverviewResponse(responseData, context);
                        jsonObject = homeworkOverviewResponse;
                        code = homeworkOverviewResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 10:
                        Logger.logInfo("responseData", "" + responseData);
                        WorkDetailResponse workDetailResponse = new WorkDetailResponse(responseData, context);
                        jsonObject = workDetailResponse;
                        code = workDetailResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 11:
                        Logger.logInfo("responseData", "" + responseData);
                        FileListResponse fileListResponse = new FileListResponse(responseData, context);
                        jsonObject = fileListResponse;
                        code = fileListResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 12:
                        // Ids 12 through 16 all parse without logging the raw body first.
                        HomeworkCommitDetailResponse commitDetailResponse = new HomeworkCommitDetailResponse(responseData, context);
                        jsonObject = commitDetailResponse;
                        code = commitDetailResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 13:
                        // Ids 13, 15 and 17 build classes whose names end in Data rather than
                        // Response. Their branches use the same construct, getCode and compare
                        // sequence as the others.
                        StarSituationData starSituationData = new StarSituationData(responseData, context);
                        jsonObject = starSituationData;
                        code = starSituationData.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 14:
                        GradeChartResponse gradeChartDetailData = new GradeChartResponse(responseData, context);
                        jsonObject = gradeChartDetailData;
                        code = gradeChartDetailData.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 15:
                        SpokenData loadSpokenByStudentData = new SpokenData(responseData, context);
                        jsonObject = loadSpokenByStudentData;
                        code = loadSpokenByStudentData.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 16:
                        PrepareDetailResponse loadPrepareDetailInfoData = new PrepareDetailResponse(responseData, context);
                        jsonObject = loadPrepareDetailInfoData;
                        code = loadPrepareDetailInfoData.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 17:
                        Logger.logInfo("responseData", "" + responseData);
                        PushMessageData pushMessageData = new PushMessageData(responseData, context);
                        jsonObject = pushMessageData;
                        code = pushMessageData.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 18:
                        // Id 18 builds the general ApiResponse entity rather than a class from the
                        // response package, so callers receive that general type for this id.
                        ApiResponse getSubjectResponse = new ApiResponse(responseData, context);
                        jsonObject = getSubjectResponse;
                        code = getSubjectResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 19:
                        Logger.logInfo("responseData", "" + responseData);
                        UpdateResponse updateResponse = new UpdateResponse(responseData, context);
                        jsonObject = updateResponse;
                        code = updateResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 20:
                        Logger.logInfo("responseData", "" + responseData);
                        RewardScoreResponse rewardScoreResponse = new RewardScoreResponse(responseData, context);
                        jsonObject = rewardScoreResponse;
                        code = rewardScoreResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 21:
                        Logger.logInfo("responseData", "" + responseData);
                        ReceiptResponse receiptResponse = new ReceiptResponse(responseData, context);
                        jsonObject = receiptResponse;
                        code = receiptResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 22:
                        // Builds the same class as id 38; apart from the local variable name, the
                        // two branches are identical.
                        SpokenWorkResponse spokenWorkResponse = new SpokenWorkResponse(responseData, context);
                        jsonObject = spokenWorkResponse;
                        code = spokenWorkResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 23:
                        Logger.logInfo("responseData", "" + responseData);
                        AudioUploadResponse audioUploadResponse = new AudioUploadResponse(responseData, context);
                        jsonObject = audioUploadResponse;
                        code = audioUploadResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 24:
                        Logger.logInfo("responseData", "" + responseData);
                        // Id 24 builds a SimpleResponse and id 25 builds a PlainAckResponse.
                        // Callers casting the result must use the class that matches the id they
                        // passed.
                        SimpleResponse submitSpokenPrepareResponse = new SimpleResponse(responseData, context);
                        jsonObject = submitSpokenPrepareResponse;
                        code = submitSpokenPrepareResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 25:
                        Logger.logInfo("responseData", "" + responseData);
                        PlainAckResponse submitSpokenPrepareErrorResponse = new PlainAckResponse(responseData, context);
                        jsonObject = submitSpokenPrepareErrorResponse;
                        code = submitSpokenPrepareErrorResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 26:
                        Logger.logInfo("responseData", "" + responseData);
                        SecurityQuestionResponse loadSecurityQuestionResponse = new SecurityQuestionResponse(responseData, context);
                        jsonObject = loadSecurityQuestionResponse;
                        code = loadSecurityQuestionResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 27:
                        Logger.logInfo("responseData", "" + responseData);
                        SaveSecurityResponse saveSecurityResponse = new SaveSecurityResponse(responseData, context);
                        jsonObject = saveSecurityResponse;
                        code = saveSecurityResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 28:
                        Logger.logInfo("responseData", "" + responseData);
                        SecurityQuestionResponse2 securityQuestionResponse2 = new SecurityQuestionResponse2(responseData, context);
                        jsonObject = securityQuestionResponse2;
                        code = securityQuestionResponse2.getCode();
                        // Ids 28 and 30 compare only against 1006 rather than calling
                        // isRetryableCode. With code 1010, id 28 returns the
                        // SecurityQuestionResponse2 object itself, whereas id 27 with the same
                        // code returns Integer 1010.
                        if (code == 1006) {
                            jsonObject = code;
                        }
                        break;
                    case 30:
                        Logger.logInfo("responseData", "" + responseData);
                        PingResponse pingResponse = new PingResponse(responseData, context);
                        jsonObject = pingResponse;
                        code = pingResponse.getCode();
                        // As with id 28, a caller handling id 30 can receive Integer 1006 from
                        // this method but never Integer 1010. A PingResponse carrying code 1010
                        // comes back as the object.
                        if (code == 1006) {
                            jsonObject = code;
                        }
                        break;
                    case 31:
                        // Ids 31 through 39 parse without logging the raw body. Id 31 uses
                        // BookListResponse2, while id 47 uses BookListResponse, so the two book
                        // list ids return different types.
                        BookListResponse2 bookListResponse2 = new BookListResponse2(responseData, context);
                        jsonObject = bookListResponse2;
                        code = bookListResponse2.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 32:
                        BookInfoResponse bookInfoResponse = new BookInfoResponse(responseData, context);
                        jsonObject = bookInfoResponse;
                        code = bookInfoResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 33:
                        UnitDetailResponse unitDetailResponse = new UnitDetailResponse(responseData, context);
                        jsonObject = unitDetailResponse;
                        code = unitDetailResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 34:
                        WordListResponse wordListResponse = new WordListResponse(responseData, context);
                        jsonObject = wordListResponse;
                        code = wordListResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 35:
                        // Id 35 builds SentenceListResponse2, while id 51 builds
                        // SentenceListResponse. A cast meant for one of these ids fails for the
                        // other.
                        SentenceListResponse2 sentenceListResponse2 = new SentenceListResponse2(responseData, context);
                        jsonObject = sentenceListResponse2;
                        code = sentenceListResponse2.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 36:
                        AudioIdListResponse audioIdListResponse = new AudioIdListResponse(responseData, context);
                        jsonObject = audioIdListResponse;
                        code = audioIdListResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 37:
                        VideoResponse videoResponse = new VideoResponse(responseData, context);
                        jsonObject = videoResponse;
                        code = videoResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 38:
                        SpokenWorkResponse spokenWorkResponse1 = new SpokenWorkResponse(responseData, context);
                        jsonObject = spokenWorkResponse1;
                        code = spokenWorkResponse1.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 39:
                        TopicParsingResponse topicParsingResponse = new TopicParsingResponse(responseData, context);
                        jsonObject = topicParsingResponse;
                        code = topicParsingResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 41:
                        Logger.logInfo("responseData", "" + responseData);
                        // Ids 41 and 42 log the raw body before parsing. Ids 43 through 57 do not
                        // log it at all.
                        FileUploadResponse fileUploadResponse = new FileUploadResponse(responseData, context);
                        jsonObject = fileUploadResponse;
                        code = fileUploadResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 42:
                        Logger.logInfo("responseData", "" + responseData);
                        ProgressStatusResponse pdResponse = new ProgressStatusResponse(responseData, context);
                        jsonObject = pdResponse;
                        code = pdResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 43:
                        // Ids 43 through 57 each build their class straight from the text. A
                        // failure in any of them leaves only the id line in the log.
                        ErrorReportResponse erResponse = new ErrorReportResponse(responseData, context);
                        jsonObject = erResponse;
                        code = erResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 44:
                        PersonalHomeResponse perResponse = new PersonalHomeResponse(responseData, context);
                        jsonObject = perResponse;
                        code = perResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 45:
                        BlogListResponse bloResponse = new BlogListResponse(responseData, context);
                        jsonObject = bloResponse;
                        code = bloResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 46:
                        BlogDetailResponse blDetailResponse = new BlogDetailResponse(responseData, context);
                        jsonObject = blDetailResponse;
                        code = blDetailResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 47:
                        BookListResponse bookResponse = new BookListResponse(responseData, context);
                        jsonObject = bookResponse;
                        code = bookResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 48:
                        BookDetailResponse bookDetailResponse = new BookDetailResponse(responseData, context);
                        jsonObject = bookDetailResponse;
                        code = bookDetailResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 49:
                        ExerciseListResponse listResponse = new ExerciseListResponse(responseData, context);
                        jsonObject = listResponse;
                        code = listResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 50:
                        LearnListResponse lrnListResponse = new LearnListResponse(responseData, context);
                        jsonObject = lrnListResponse;
                        code = lrnListResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 51:
                        SentenceListResponse senListResponse = new SentenceListResponse(responseData, context);
                        jsonObject = senListResponse;
                        code = senListResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 52:
                        ResourceDetailResponse reDetailResponse = new ResourceDetailResponse(responseData, context);
                        jsonObject = reDetailResponse;
                        code = reDetailResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 53:
                        VersionTypeListResponse versionResponse = new VersionTypeListResponse(responseData, context);
                        jsonObject = versionResponse;
                        code = versionResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 54:
                        ClassScoreResponse classScoreResponse = new ClassScoreResponse(responseData, context);
                        jsonObject = classScoreResponse;
                        code = classScoreResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 55:
                        SimpleAckResponse ackyResponse = new SimpleAckResponse(responseData, context);
                        jsonObject = ackyResponse;
                        code = ackyResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 56:
                        StudentListResponse stuListResponse = new StudentListResponse(responseData, context);
                        jsonObject = stuListResponse;
                        code = stuListResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    case 57:
                        TaskTypeListResponse tskTpResponse = new TaskTypeListResponse(responseData, context);
                        jsonObject = tskTpResponse;
                        code = tskTpResponse.getCode();
                        if (isRetryableCode(code)) {
                            jsonObject = code;
                        }
                        break;
                    // An unmatched id leaves the result null without throwing. Apart from the id
                    // logged above, this outcome cannot be told apart from a parse failure.
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // 解析出错时不返回部分结果
            jsonObject = null;
        }
        // Returns one of three kinds of value: a response object, an Integer holding 1006 or 1010,
        // or null. Callers need a null check and an instanceof test before casting, because
        // casting an Integer to a response class throws ClassCastException.
        return jsonObject;
    }

    /**
     * 返回码是否为1006或1010
     */
    private static boolean isRetryableCode(int code) {
        // Only these two exact values match, so any other code, including 0 and negatives, yields
        // false and the branch keeps the parsed object. Every branch except ids 28 and 30 calls
        // this method, so changing the set here changes the result for all of them at once.
        return code == 1006 || code == 1010;
    }
}
