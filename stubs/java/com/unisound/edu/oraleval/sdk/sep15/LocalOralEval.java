/*
 * Stand-in for the Unisound oral-evaluation SDK (not served; see IOralEvalSDK): one evaluation
 * session. A worker thread records 16 kHz mono 16-bit PCM with AudioRecord, reports onStart,
 * onVolume and onAudioData, and on stop() scores the take against the text it was given:
 * the score is the share of the expected speaking time (0.4 s a word) during which the level
 * was above a noise threshold, scaled to 0..100; each word gets a score spread from it by how
 * much of its stretch of the take was voiced. The result is JSON in the Unisound shape
 * {"lines":[{begin,end,fluency,integrity,pronunciation,sample,score,usertext,
 * "words":[{begin,end,score,text,type,volume}]}]} (times in seconds). All callbacks are posted
 * to the main thread.
 */
package com.unisound.edu.oraleval.sdk.sep15;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class LocalOralEval implements IOralEvalSDK, Runnable {

    static final int SAMPLE_RATE = 16000;
    /** Level is measured in 20 ms frames. */
    static final int FRAME_SAMPLES = 320;
    static final double FRAME_SECONDS = FRAME_SAMPLES / (double) SAMPLE_RATE;
    /** 0.4 s a word is 150 words a minute, a steady reading pace. */
    static final double SECONDS_PER_WORD = 0.4;
    /** Noise threshold bounds, as RMS of 16-bit samples (about -44 and -30 dBFS). */
    static final double MIN_THRESHOLD = 200;
    static final double MAX_THRESHOLD = 1000;
    /** Word type used for spoken words (the app skips only words whose text is "sil"). */
    static final int WORD_TYPE = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int RUNNING = 0;
    private static final int STOPPING = 1;
    private static final int VOICE_END = 2;
    private static final int CANCELLING = 3;
    /** VAD: the take ends after this much silence once this much speech was heard. */
    private static final double VAD_SILENCE_SECONDS = 1.5;
    private static final double VAD_SPEECH_SECONDS = 0.3;
    private static final double VAD_THRESHOLD = 500;

    private final Context context;
    private final OralEvalSDKFactory.StartConfig config;
    private final ICallback callback;
    private final StringBuilder log = new StringBuilder();
    private volatile int state = RUNNING;
    private volatile boolean done;

    private float[] levels = new float[512];
    private int frameCount;

    LocalOralEval(Context context, OralEvalSDKFactory.StartConfig config, ICallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    void begin() {
        log("start text=\"" + config.text + "\" vad=" + config.vadEnable + " mp3=" + config.mp3Audio
                + " serviceType=" + config.serviceType + " scoreAdjust=" + config.scoreAdjust);
        Thread t = new Thread(this, "OralEval");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void stop() {
        if (state == RUNNING) {
            state = STOPPING;
            log("stop");
        }
    }

    @Override
    public void cancel() {
        if (!done) {
            state = CANCELLING;
            log("cancel");
        }
    }

    @Override
    public String getLog() {
        if (!config.bufferLog) {
            return "";
        }
        synchronized (log) {
            return log.toString();
        }
    }

    private void log(String line) {
        synchronized (log) {
            log.append(System.currentTimeMillis()).append(' ').append(line).append('\n');
        }
    }

    @Override
    public void run() {
        if (context != null && context.checkCallingOrSelfPermission(android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            fail("no permission to record audio", null);
            return;
        }
        AudioRecord recorder = null;
        try {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (minBuffer <= 0) {
                fail("no microphone recording 16 kHz mono PCM (getMinBufferSize " + minBuffer + ")", null);
                return;
            }
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer * 2, SAMPLE_RATE));
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                fail("microphone could not be opened", null);
                return;
            }
            recorder.startRecording();
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                fail("microphone did not start recording", null);
                return;
            }
            final int sessionId = recorder.getAudioSessionId();
            log("recording, audio session " + sessionId);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart(LocalOralEval.this, sessionId);
                }
            });
            record(recorder);
        } catch (RuntimeException e) {
            // SecurityException, IllegalStateException, IllegalArgumentException from AudioRecord.
            fail("microphone error: " + e.getMessage(), e);
            return;
        } finally {
            if (recorder != null) {
                try {
                    if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        recorder.stop();
                    }
                } catch (RuntimeException ignored) {
                    // already stopped or never started
                }
                recorder.release();
            }
        }
        if (done) {
            return;
        }
        if (state == CANCELLING) {
            finish(new Runnable() {
                @Override
                public void run() {
                    callback.onCancel();
                }
            });
            return;
        }
        final EndReason reason = state == VOICE_END ? EndReason.VoiceEnd : EndReason.UserAction;
        final String result;
        try {
            result = score(config.text, Arrays.copyOf(levels, frameCount), config.scoreAdjust);
        } catch (JSONException e) {
            fail("could not build the result: " + e.getMessage(), e);
            return;
        }
        log("result " + result);
        // The result is computed on the device, so it is reported as an offline result, and
        // there is no server copy of the audio to give a url for.
        finish(new Runnable() {
            @Override
            public void run() {
                callback.onStop(LocalOralEval.this, result, true, null, reason);
            }
        });
    }

    private void record(AudioRecord recorder) {
        short[] buf = new short[SAMPLE_RATE / 10];
        short[] frame = new short[FRAME_SAMPLES];
        int framePos = 0;
        double speechSeconds = 0;
        double silenceSeconds = 0;
        while (state == RUNNING) {
            int n = recorder.read(buf, 0, buf.length);
            if (n < 0) {
                fail("microphone read failed (" + n + ")", null);
                return;
            }
            if (n == 0) {
                continue;
            }
            double sum = 0;
            for (int i = 0; i < n; i++) {
                sum += (double) buf[i] * buf[i];
                frame[framePos++] = buf[i];
                if (framePos == FRAME_SAMPLES) {
                    float level = (float) rms(frame, FRAME_SAMPLES);
                    addLevel(level);
                    framePos = 0;
                    if (level >= VAD_THRESHOLD) {
                        speechSeconds += FRAME_SECONDS;
                        silenceSeconds = 0;
                    } else {
                        silenceSeconds += FRAME_SECONDS;
                    }
                }
            }
            final int volume = volume(Math.sqrt(sum / n));
            // setMp3Audio(true) asks for MP3, but there is no MP3 encoder here: the bytes are the
            // raw PCM (16 kHz, 16-bit little-endian, mono) in every case.
            final byte[] bytes = new byte[n * 2];
            for (int i = 0; i < n; i++) {
                bytes[2 * i] = (byte) buf[i];
                bytes[2 * i + 1] = (byte) (buf[i] >> 8);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onVolume(LocalOralEval.this, volume);
                    callback.onAudioData(LocalOralEval.this, bytes, 0, bytes.length);
                }
            });
            if (config.vadEnable && speechSeconds >= VAD_SPEECH_SECONDS && silenceSeconds >= VAD_SILENCE_SECONDS
                    && state == RUNNING) {
                state = VOICE_END;
                log("voice end");
            }
        }
    }

    private void addLevel(float level) {
        if (frameCount == levels.length) {
            levels = Arrays.copyOf(levels, levels.length * 2);
        }
        levels[frameCount++] = level;
    }

    private static double rms(short[] samples, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += (double) samples[i] * samples[i];
        }
        return Math.sqrt(sum / count);
    }

    /** Maps an RMS level to 0..100: -60 dBFS or less is 0, full scale is 100. */
    static int volume(double rms) {
        if (rms <= 0) {
            return 0;
        }
        double db = 20 * Math.log10(rms / 32768.0);
        return (int) Math.round(Math.max(0, Math.min(100, (db + 60) * 100 / 60)));
    }

    private void fail(String message, Exception e) {
        log("error " + message);
        final SDKError error = new SDKError(message, e);
        finish(new Runnable() {
            @Override
            public void run() {
                callback.onError(LocalOralEval.this, error, OfflineSDKError.NONE);
            }
        });
    }

    /** Posts the session's last callback; nothing is delivered after it. */
    private void finish(final Runnable last) {
        if (done) {
            return;
        }
        done = true;
        MAIN.post(last);
    }

    /** Posts a progress callback, dropped if the session was cancelled before it runs. */
    private void post(final Runnable r) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (state != CANCELLING) {
                    r.run();
                }
            }
        });
    }

    /** Words of the text as they appear in it: runs of letters, digits and apostrophes, or one CJK character. */
    static List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        int start = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean cjk = Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
            boolean wordChar = !cjk && (Character.isLetterOrDigit(c) || (c == '\'' && start >= 0));
            if (wordChar) {
                if (start < 0) {
                    start = i;
                }
                continue;
            }
            if (start >= 0) {
                words.add(trimApostrophes(text.substring(start, i)));
                start = -1;
            }
            if (cjk) {
                words.add(String.valueOf(c));
            }
        }
        if (start >= 0) {
            words.add(trimApostrophes(text.substring(start)));
        }
        return words;
    }

    private static String trimApostrophes(String w) {
        int end = w.length();
        while (end > 1 && w.charAt(end - 1) == '\'') {
            end--;
        }
        return w.substring(0, end);
    }

    /** Scores a take from its 20 ms frame levels (RMS of 16-bit samples). */
    static String score(String text, float[] frameLevels, float scoreAdjust) throws JSONException {
        List<String> words = words(text);
        int frames = frameLevels.length;
        double expectedSeconds = Math.max(0.6, Math.max(1, words.size()) * SECONDS_PER_WORD);

        // Noise threshold: three times the quiet end of the take (10th percentile), within bounds,
        // so a noisy room does not count as speech and a quiet speaker still does.
        double threshold = MIN_THRESHOLD;
        if (frames > 0) {
            float[] sorted = frameLevels.clone();
            Arrays.sort(sorted);
            threshold = Math.max(MIN_THRESHOLD, Math.min(MAX_THRESHOLD, 3 * sorted[(frames - 1) / 10]));
        }
        boolean[] voiced = new boolean[frames];
        int voicedCount = 0;
        int first = -1;
        int last = -1;
        for (int i = 0; i < frames; i++) {
            voiced[i] = frameLevels[i] >= threshold;
            if (voiced[i]) {
                voicedCount++;
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        double voicedSeconds = voicedCount * FRAME_SECONDS;
        double score = clamp(100 * Math.min(1, voicedSeconds / expectedSeconds) * scoreAdjust);

        JSONArray wordArray = new JSONArray();
        double begin = 0;
        double end = 0;
        double fluency = 0;
        double integrity = 0;
        double pronunciation = 0;
        if (first >= 0) {
            begin = first * FRAME_SECONDS;
            end = (last + 1) * FRAME_SECONDS;
            int span = last - first + 1;
            int voicedInSpan = voicedCount;
            // Natural reading is voiced about 80% of the time between the first and last word.
            fluency = clamp(100 * voicedInSpan / (double) span / 0.8);
        }
        if (!words.isEmpty()) {
            // The words are laid over the take from where speech began, each given time in
            // proportion to its length, over the expected time or the actual span if longer: a
            // word whose stretch was silent (the speaker stopped early) scores low.
            int n = words.size();
            double[] cumulative = new double[n + 1];
            for (int i = 0; i < n; i++) {
                cumulative[i + 1] = cumulative[i] + words.get(i).length() + 1;
            }
            int origin = Math.max(first, 0);
            double layout = Math.max(last - first + 1, expectedSeconds / FRAME_SECONDS);
            double[] fraction = new double[n];
            double[] level = new double[n];
            double[] from = new double[n];
            double[] to = new double[n];
            double fractionSum = 0;
            for (int i = 0; i < n; i++) {
                int a = origin + (int) Math.floor(layout * cumulative[i] / cumulative[n]);
                int b = Math.max(a + 1, origin + (int) Math.floor(layout * cumulative[i + 1] / cumulative[n]));
                int hits = 0;
                double levelSum = 0;
                int inTake = 0;
                for (int f = a; f < b; f++) {
                    if (f < frames) {
                        inTake++;
                        levelSum += frameLevels[f];
                        if (voiced[f]) {
                            hits++;
                        }
                    }
                }
                fraction[i] = first < 0 ? 0 : hits / (double) (b - a);
                level[i] = inTake == 0 ? 0 : volume(levelSum / inTake);
                from[i] = a * FRAME_SECONDS;
                to[i] = b * FRAME_SECONDS;
                fractionSum += fraction[i];
            }
            double meanFraction = fractionSum / n;
            double scoreSum = 0;
            int present = 0;
            for (int i = 0; i < n; i++) {
                double wordScore = meanFraction > 0 ? clamp(score * fraction[i] / meanFraction) : 0;
                scoreSum += wordScore;
                if (fraction[i] >= 0.25) {
                    present++;
                }
                JSONObject word = new JSONObject();
                word.put("begin", round(from[i]));
                word.put("end", round(to[i]));
                word.put("score", round(wordScore));
                word.put("text", words.get(i));
                word.put("type", WORD_TYPE);
                word.put("volume", level[i]);
                wordArray.put(word);
            }
            pronunciation = scoreSum / n;
            integrity = 100.0 * present / n;
        } else if (first >= 0) {
            pronunciation = score;
            integrity = score;
        }

        JSONObject line = new JSONObject();
        line.put("begin", round(begin));
        line.put("end", round(end));
        line.put("fluency", round(fluency));
        line.put("integrity", round(integrity));
        line.put("pronunciation", round(pronunciation));
        line.put("sample", text.trim());
        line.put("score", round(score));
        line.put("usertext", text);
        line.put("words", wordArray);
        JSONObject result = new JSONObject();
        result.put("lines", new JSONArray().put(line));
        return result.toString();
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(100, v));
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }
}
