/*
 * The stand-in phone's MediaRecorder (see Device; registered in robolectric.properties). Robolectric's
 * records nothing; this one writes what the microphone heard for as long as the recording ran on the
 * device's clock, as the AAC ADTS stream a phone's encoder makes (16 kHz mono, 1024 samples a frame):
 * a voice while the microphone hears a file (the script's mic command), silence otherwise. The frames are ready-made (voice.aac,
 * silence.aac beside this file, made with ffmpeg).
 */
package device;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@Implements(MediaRecorder.class)
public class PhoneRecorder extends ShadowMediaRecorder {

    private long started;

    @Override
    @Implementation
    protected void start() {
        super.start();
        started = SystemClock.uptimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        if (getOutputPath() == null) {
            return;
        }
        try {
            List<byte[]> frames = frames(Device.heard.length > 0 ? "voice.aac" : "silence.aac");
            long count = Math.max(1, (SystemClock.uptimeMillis() - started) * 16000 / 1024 / 1000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < count; i++) {
                out.write(frames.get(i % frames.size()));
            }
            Files.write(Path.of(getOutputPath()), out.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The ADTS frames of a file: each starts with its header, which holds its length. */
    private static List<byte[]> frames(String name) throws IOException {
        byte[] data = Files.readAllBytes(Path.of("stubs/device/device", name));
        List<byte[]> frames = new ArrayList<>();
        for (int pos = 0; pos + 6 < data.length; ) {
            int length = ((data[pos + 3] & 3) << 11) | ((data[pos + 4] & 0xff) << 3) | ((data[pos + 5] & 0xff) >> 5);
            frames.add(java.util.Arrays.copyOfRange(data, pos, pos + length));
            pos += length;
        }
        return frames;
    }
}
