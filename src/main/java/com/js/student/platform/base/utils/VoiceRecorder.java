/*
 * Records a spoken answer through an oral evaluation engine and saves the engine's audio bytes as
 * an mp3 in a per-user cache folder. Scores or numeric error codes go to a YzsResultListener.
 * startRecording creates the engine with this object as its callback, and onAudioData streams
 * bytes into audioOut. stopRecording asks for the result and arms a 10 second timeout, then onStop
 * or onError closes the stream, cancels the timeout and reports on the UI thread. evalEngine and
 * resultReceived are shared by these callbacks and the timeout handler. Helpers build cache paths,
 * delete files, map error codes to text and highlight low-scoring words.
 */
package com.js.student.platform.base.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.js.student.platform.api.entity.SentencesListInfo;
import com.js.student.platform.api.entity.UploadSpokenInfo;
import com.js.student.platform.base.bean.SectionResult;
import com.js.student.platform.base.bean.SpokenSection;
import com.js.student.platform.base.bean.WordResult;
import com.js.student.platform.base.cache.dispatch.SpokenCache;
import com.js.student.platform.base.listener.YzsResultListener;
import com.js.student.platform.base.listener.YzsVolumeListener;
import com.js.student.platform.data.ExamItemData;
import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceRecorder implements com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK.ICallback {
    /**
     * Set by startRecording and cleared by stopRecording, abortRecording, onStop and onError, so a
     * repeated stop or abort returns at once.
     */
    public com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK evalEngine;
    public final static int MODE_CACHE = 0x00000000;
    public final static int MODE_NO_CACHE = 0x00000001;
    /**
     * External storage plus /studentplatform/record_cache/ plus the user name; every constructor
     * creates it if absent.
     */
    public File cacheDir;
    private Activity activity;
    private String workId;
    private String recordId;
    private String sentence;
    private int sectionIndex;
    private int itemIndex;
    /**
     * recordId plus ".mp3". onAudioData writes this file and onStop checks that it exists.
     */
    private String audioFileName;
    private com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory.StartConfig recordConfig;
    private YzsResultListener resultListener;
    /**
     * Opened on the first audio chunk and closed and nulled by onStop or onError, so the next
     * recording reopens it.
     */
    private FileOutputStream audioOut;
    /**
     * Only the constructor that takes a listener creates it; with the other two it stays null, and
     * scheduleTimeout and cancelTimeout do nothing.
     */
    private Handler timeoutHandler;
    private TextView recordButton;
    /**
     * Reset to false by startRecording and set true once onStop or onError has reported, so a
     * pending timeout then does nothing.
     */
    private Boolean resultReceived = false;
    private static final int MSG_TIMEOUT = 0x00000001;
    private YzsVolumeListener volumeListener;
    private int recordType;
    /**
     * toggleRecording unboxes this Boolean, so setStartRecording must be called first or a
     * NullPointerException is thrown.
     */
    private Boolean startFlag;
    private int uploadMode = 0;//0:录音完成后存入缓存  其他：不存缓存
    private ExamItemData examItemData;

    /**
     * Sets up only cacheDir. The ids and audioFileName stay null, so this instance serves the
     * path, cache-check and delete helpers.
     */
    public VoiceRecorder() {
        super();
        examItemData = PreferenceConfig.getInstance(activity);
        cacheDir = new File(Environment.getExternalStorageDirectory() +
                "/studentplatform/record_cache/" + examItemData.getUserName());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * No listener and no timeout handler are set here, so setRecordListener must be called before
     * any result or error callback arrives.
     */
    public VoiceRecorder(Activity activity, String workId, String recordId, String sentence, int sectionIndex, int itemIndex, int recordType) {
        super();
        this.activity = activity;
        this.workId = workId;
        this.recordId = recordId;
        this.sentence = sentence;
        this.sectionIndex = sectionIndex;
        this.itemIndex = itemIndex;
        this.recordType = recordType;
        examItemData = PreferenceConfig.getInstance(activity);
        cacheDir = new File(Environment.getExternalStorageDirectory() +
                "/studentplatform/record_cache/" + examItemData.getUserName());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        audioFileName = toMp3FileName(recordId);
    }

    public VoiceRecorder(Activity activity, String workId, String recordId,
                         String sentence, int sectionIndex, int itemIndex, YzsResultListener resultListener,
                         int recordType) {
        super();
        this.activity = activity;
        this.workId = workId;
        this.recordId = recordId;
        this.sentence = sentence;
        this.sectionIndex = sectionIndex;
        this.itemIndex = itemIndex;
        this.resultListener = resultListener;
        this.recordType = recordType;
        examItemData = PreferenceConfig.getInstance(activity);
        cacheDir = new File(Environment.getExternalStorageDirectory() +
                "/studentplatform/record_cache/" + examItemData.getUserName());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        audioFileName = toMp3FileName(recordId);
        // Handler(Callback) binds to the looper of the constructing thread, so this constructor
        // needs a thread that has one, such as the UI thread.
        timeoutHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TIMEOUT:
                        // cancelTimeout removes the pending timeout when a result or error arrives;
                        // resultReceived still keeps a late one from aborting or reporting 101.
                        if (!resultReceived) {
                            abortRecording();
                            VoiceRecorder.this.resultListener.onYzsError(VoiceRecorder.this.sectionIndex,
                                    VoiceRecorder.this.itemIndex, 101);
                        }
                        break;
                }
                // Returning false lets the Handler pass the message on to its own handleMessage as
                // well.
                return false;
            }
        });
    }

    public void setRecordListener(YzsResultListener listener) {
        this.resultListener = listener;
    }

    public Boolean getStartRecording() {
        return startFlag;
    }

    public void setStartRecording(Boolean start) {
        this.startFlag = start;
    }

    public void setSentence(String s) {
        this.sentence = s;
    }

    public void setVolumeListener(YzsVolumeListener listener) {
        volumeListener = listener;
    }

    public void setRecordButton(TextView button) {
        recordButton = button;
    }

    public void setUploadMode(int mode) {
        uploadMode = mode;
    }

    public void toggleRecording() {
        if (startFlag) {
            Logger.logInfo("startRecord", "***********start");
            startRecording();
        } else {
            Logger.logInfo("startRecord", "***********end");
            stopRecording();
        }
    }

    public void startRecording() {
        recordConfig = createRecordConfig(sentence);
        if (recordConfig == null) {
            return;
        }

        // Creates a new engine on every start. Audio reaches onAudioData(engine, byte[], ...) and the
        // outcome reaches the result or error callback.
        evalEngine = com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory.start(activity, recordConfig, this);
        // Cleared for the new attempt so that this session's timeout can still fire.
        resultReceived = false;

        if (Environment.getExternalStorageState().equals(Environment
                .MEDIA_MOUNTED)) {
            // Creates an empty target file if missing. The first onAudioData call reopens it with
            // FileOutputStream, which truncates it before writing.
            File f1 = new File(cacheDir, audioFileName);
            if (!f1.exists()) {
                try {
                    f1.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The engine already exists at this point, so it is cancelled before the listener is
            // told about the 102 failure.
            abortRecording();
            resultListener.onYzsError(sectionIndex, itemIndex, 102);
        }
    }

    /**
     * Posts a runnable that sends MSG_TIMEOUT after 10000 ms. Does nothing when timeoutHandler is null.
     */
    private void scheduleTimeout() {//10秒后没有出结果释放
        if (timeoutHandler == null) {
            return;
        }
        // The runnable sends MSG_TIMEOUT instead of acting directly, so the check runs in
        // handleMessage. cancelTimeout's removeCallbacksAndMessages removes both a pending
        // runnable and a queued message.
        timeoutHandler.postDelayed(new Runnable() {
            public void run() {
                timeoutHandler.sendEmptyMessage(MSG_TIMEOUT);
            }
        }, 10000L);
    }

    private void cancelTimeout() {
        if (timeoutHandler != null) {
            // A null token matches every callback and message, so all pending timeouts of this
            // handler are dropped.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    public void stopRecording() {
        if (evalEngine == null) {
            return;
        } else {
            // The timeout is armed before stop, so if neither onStop nor onError follows within 10
            // s the listener still receives 101. evalEngine is cleared right after, so that later
            // abortRecording finds no engine unless a new start set one.
            scheduleTimeout();
            evalEngine.stop();
            evalEngine = null;
        }
    }

    public void abortRecording() {
        if (evalEngine == null) {
            return;
        } else {
            // cancel is used instead of stop, so no timeout is armed; onCancel is empty and the
            // listener gets nothing from it.
            evalEngine.cancel();
            evalEngine = null;
        }
    }

    // 根据评测文本构建评测引擎配置
    private com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory.StartConfig createRecordConfig(String s) {
        // Asks for mp3 audio to match the ".mp3" file name, and lets the engine fall back to
        // offline evaluation when it cannot reach the server.
        com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory.StartConfig c = new com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory.StartConfig(s);
        c.setVadEnable(false);
        c.set_useOfflineWhenFailedToConnectToServer(true);
        c.setMp3Audio(true);
        c.setScoreAdjuest(1.0f);
        c.setServiceType("A");
        c.setBufferLog(true);
        return c;
    }

    /**
     * Overwrites the named file in cacheDir with the string's bytes in the platform default
     * charset; onError uses it for "log.txt". Failures are only printed.
     */
    public void writeFile(String file_name, String logstring) {
        File f1 = new File(cacheDir, file_name);
        if (!f1.exists()) {
            try {
                f1.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f1);
            fos.write(logstring.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

    }

    @Override
    public void onStart(com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK engine, int type) {
        // The engine callback hands the button change to the UI thread, where the TextView must be
        // touched.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recordButton != null)
                    recordButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onError(com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK engine, final com.unisound.edu.oraleval.sdk.sep15.SDKError error,
                  com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK.OfflineSDKError option) {
        // The engine log is read on the callback thread, before the UI-thread task runs.
        final String content = engine.getLog();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the engine makes later stop and abort calls return at once. Every error
                // from the engine reaches the listener as 101.
                evalEngine = null;
                resultListener.onYzsError(sectionIndex, itemIndex, 101);
                cancelTimeout();
                resultReceived = true;
                writeFile("log.txt", content);
                if (recordButton != null)
                    recordButton.setEnabled(true);
                if (audioOut != null) {
                    try {
                        audioOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    audioOut = null;
                }
            }
        });
    }

    @Override
    public void onStop(com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK engine, final String content,
                  boolean isPartial, final String filePath,
                  com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK.EndReason audioParams) {
        Logger.logInfo("onStop", content);
        // The stream is closed on the callback thread before the UI task runs, so no more bytes
        // are written once success is reported.
        if (audioOut != null) {
            try {
                audioOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioOut = null;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                evalEngine = null;
                if (recordButton != null) {
                    recordButton.setEnabled(true);
                }

                File f1 = new File(cacheDir, audioFileName);
                cancelTimeout();
                // When the file exists and uploadMode is 0, an UploadSpokenInfo with workId,
                // recordId and the full mp3 path is saved to SpokenCache. The raw result text then
                // goes to the listener. A missing file is reported as 101 instead.
                if (f1.exists()) {
                    if (uploadMode == 0) {
                        UploadSpokenInfo uploadInfo = new UploadSpokenInfo(workId, recordId, getFilePath(recordId));
                        SpokenCache.saveSpokenWorkDetail(activity, uploadInfo);
                    }
                    resultListener.onYzsSuccess(sectionIndex, itemIndex, content);
                    new SectionResult(content);
                } else {
                    resultListener.onYzsError(sectionIndex, itemIndex, 101);
                }
                resultReceived = true;
            }
        });
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onVolume(com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK engine, int vol) {
        // Only itemIndex is passed on; sectionIndex is not included.
        if (volumeListener != null) {
            volumeListener.onYzsVolumeChange(itemIndex, vol);
        }
    }

    @Override
    public void onOpusData(com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK engine, byte[] voiceData, int offset,
                  int bufLen) {

    }

    @Override
    public void onAudioData(com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK engine, byte[] voiceData, int offset,
                  int bufLen) {
        try {
            // The first chunk opens the stream, which truncates the file, and later chunks go
            // through the same stream. A failed write is only printed, and that chunk is lost.
            if (audioOut == null) {
                audioOut = new FileOutputStream(new File(cacheDir, audioFileName));
            }
            audioOut.write(voiceData, offset, bufLen);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAsyncResult(com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK engine, String content) {
        Logger.logInfo("onAsyncResult", content);
    }

    /**
     * For example "abc" becomes "abc.mp3".
     */
    public String toMp3FileName(String s) {
        return s + ".mp3";
    }

    /**
     * Full path of the mp3 for an id inside cacheDir, whether or not the file exists.
     */
    public String getFilePath(String s) {
        return new File(cacheDir, toMp3FileName(s)).toString();
    }

    public File getFile(String s) {
        return new File(cacheDir, toMp3FileName(s));
    }

    /**
     * Takes ids, not paths; each id is turned into its mp3 file under cacheDir, and files that are
     * missing are skipped.
     */
    public void deleteFiles(ArrayList<String> files) {
        for (int i = 0; i < files.size(); i++) {
            File f1 = getFile(files.get(i));
            if (f1.exists()) {
                f1.delete();
            }
        }
    }

    /**
     * Takes full paths as given, without adding cacheDir or ".mp3".
     */
    public void deleteFilesByPath(ArrayList<String> files) {
        for (int i = 0; i < files.size(); i++) {
            File f1 = new File(files.get(i));
            if (f1.exists()) {
                f1.delete();
            }
        }
    }

    /**
     * Codes 101 and 102 are the ones this class reports; any code without a case returns the empty
     * string.
     */
    public static String getErrorMessage(int index) {
        String s = "";
        switch (index) {
            case 101:
                s = "评测失败，请检查网络!";
                break;
            case 102:
                s = "无sd卡，录制失败！";
                break;
            case 103:
                s = "时间过短，请重新录制！";
                break;

            default:
                break;
        }
        return s;
    }

    public Boolean isFileCached(String s) {
        File f1 = getFile(s);
        if (f1.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Each file name is the md5 of answerer concatenated with the spoken id, plus ".mp3". The loop
     * checks every entry, returns false if any is missing, and returns true for an empty list.
     */
    public Boolean areAllCached(ArrayList<SpokenSection> listenSection, String answerer) {
        Boolean b = true;
        for (int i = 0; i < listenSection.size(); i++) {
            String ids = answerer + listenSection.get(i).getSpokenId();
            String md5 = CommonUtils.md5(ids);

            File f1 = getFile(md5);
            if (!f1.exists()) {
                b = false;
            }
        }
        return b;
    }

    /**
     * Keys are list positions starting at 0; each path uses the same md5 naming as areAllCached
     * and is returned even if the file does not exist.
     */
    public Map<Integer, String> getCachedPaths(ArrayList<SpokenSection> listenSection, String answerer) {
        Map<Integer, String> ret = new HashMap<Integer, String>();
        for (int i = 0; i < listenSection.size(); i++) {
            String ids = answerer + listenSection.get(i).getSpokenId();
            String md5 = CommonUtils.md5(ids);
            ret.put(i, getFilePath(md5));
        }
        return ret;
    }

    /**
     * Sentence ids are used directly as file names, without hashing.
     */
    public Map<Integer, String> getPathsForSegments(ArrayList<SentencesListInfo> segments) {
        Map<Integer, String> ret = new HashMap<>();
        for (int i = 0; i < segments.size(); i++) {
            String ids = segments.get(i).getSentencesId();
            ret.put(i, getFilePath(ids));
        }
        return ret;
    }

    /**
     * Colors red each word scored below the threshold, except words whose text is "sil". Any
     * exception, such as a null word list, is printed and the string styled so far is returned.
     */
    public SpannableString highlightMispronounced(String originalString, SectionResult sr, int score) {
        SpannableString styledString = new SpannableString(originalString);
        try {
            List<WordResult> wrs = sr.getWordResults();
            int total_start = 0;
            for (int i = 0; i < wrs.size(); i++) {
                WordResult wordResult = wrs.get(i);
                if (wordResult.getScore() < score && !wordResult.getText().equals("sil")) {
                    int start = indexOfIgnoreCase(originalString, wordResult.getText(), total_start);
                    if (start < 0) {
                        continue;
                    }
                    total_start = start + wordResult.getText().length();
                    styledString.setSpan(new ForegroundColorSpan(Color.RED), start, total_start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return styledString;
    }

    /**
     * Case-insensitive indexOf that folds only ASCII letters. Null input throws
     * NullPointerException, and a negative fromIndex is treated as 0. An empty obj returns
     * fromIndex, capped at src.length().
     */
    public static int indexOfIgnoreCase(String src, String obj, int
            fromIndex) {
        if (src == null || obj == null) {
            throw new NullPointerException("输入的参数为空");
        }

        int result = -1;
        fromIndex = fromIndex < 0 ? 0 : fromIndex;
        int startPos = 0;

        if (!obj.equals("")) {
            startPos = fromIndex;
            while (fromIndex < src.length()) {
                char ch1 = src.charAt(fromIndex);
                char ch2 = obj.charAt(0);
                int objPos = 0;
                // Advances src and obj together while characters match. startPos keeps where this
                // attempt began, so the outer loop can restart one position later.
                while (charsEqualIgnoreCase(ch1, ch2)) {
                    if (fromIndex < src.length() - 1 && objPos < obj.length() - 1) {
                        ch1 = src.charAt(++fromIndex);
                        ch2 = obj.charAt(++objPos);
                    } else if (objPos == obj.length() - 1) {
                        result = startPos;
                        return result;
                    } else {
                        result = -1;
                        return result;
                    }
                }
                // Restart the scan one position past where the failed attempt started.
                startPos++;
                fromIndex = startPos;
            }
            result = -1;
        } else {
            if (fromIndex >= src.length()) {
                result = src.length();
            } else {
                result = fromIndex;
            }
        }
        return result;
    }

    /**
     * && binds tighter than ||, so the result is true when both are ASCII letters 32 apart, as 'a'
     * and 'A', or when the characters are identical. Other characters must match exactly.
     */
    private static boolean charsEqualIgnoreCase(char a, char b) {
        return (('a' <= a && a <= 'z') || ('A' <= a && a <= 'Z')) &&
                (('a' <= b && b <= 'z') || ('A' <= b && b <= 'Z')) &&
                (a - b == 32 || b - a == 32) ||
                a == b;
    }
}
