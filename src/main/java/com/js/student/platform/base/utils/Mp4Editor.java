/*
 * Builds new MP4 files from existing ones with mp4parser. Each method loads its inputs into Movie
 * objects and picks tracks by handler type, "soun" for audio and "vide" for video. It then
 * assembles a new Movie, or extends one, and writes it with DefaultMp4Builder to the output path.
 * Failures are caught and logged. replaceAudioTrack and concatMp4Files report success as a
 * boolean; addAudioToVideo reports it by toast.
 */
package com.js.student.platform.base.utils;

import android.content.Context;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.js.student.platform.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Mp4视频编辑类
 */
public class Mp4Editor {

    /**
     * The loading dialog is shown on the context, the result is toasted, and hideLoading runs
     * after both success and an IOException.
     */
    public static void addAudioToVideo(String audioFile, String videoFile, String outputFile, Context context) {
        try {
            LoadingDialogUtils.showLoading(context);

            Movie movie = MovieCreator.build(videoFile);
            Movie audioMovie = MovieCreator.build(audioFile);
            // This takes the first track of the audio file, whatever its type.
            Track track = audioMovie.getTracks().get(0);
            // Tracks already in the video file, including any existing audio, are kept alongside
            // the added track.
            movie.addTrack(track);

            Container out = new DefaultMp4Builder().build(movie);

            FileOutputStream fos = new FileOutputStream(new File(outputFile));
            try {
                out.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }
            ToastUtil.showToast(context, "视频合成成功");
        } catch (IOException e) {
            e.getMessage();
            ToastUtil.showToast(context, "视频合成失败");
            Logger.logInfo("BBB", "BBB e:" + e.toString());
        }

        LoadingDialogUtils.hideLoading();
    }

    /**
     * Muxes a raw AAC file with the video track of an MP4; returns false if any exception occurs.
     */
    public static boolean replaceAudioTrack(String audioPath, String videoPath, String outPath) {
        boolean bRet = true;

        // 用 audioPath 的 aac 音轨和 videoPath 的视频轨道合成新文件
        FileDataSourceImpl audioSource = null;
        try {
            //aac 音轨
            audioSource = new FileDataSourceImpl(audioPath);
            // AACTrackImpl parses a raw ADTS stream, the format AudioRecorder writes.
            AACTrackImpl aacTrack = new AACTrackImpl(audioSource);
            Movie video = MovieCreator.build(videoPath);

            Track videoTrack = null;
            //取最后一条视频轨道
            for (Track l : video.getTracks()) {
                if ("vide".equals(l.getHandler())) {
                    videoTrack = l;
                }
            }

            // A fresh Movie is used, so the video file's own audio is left out of the output.
            Movie movie = new Movie();
            movie.addTrack(aacTrack);
            movie.addTrack(videoTrack);

            Container out = new DefaultMp4Builder().build(movie);
            FileOutputStream fos = new FileOutputStream(new File(outPath));
            try {
                out.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            bRet = false;
            e.printStackTrace();
            Logger.logInfo("BBB", "BBB e:" + e.toString());
        } finally {
            // The audio source is closed in finally so the file handle is freed on failure too.
            if (audioSource != null) {
                try {
                    audioSource.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bRet;
    }

    /**
     * Joins every sound track of one file end to end into a single track and writes it to dst;
     * other track types are dropped.
     */
    public static void mergeSoundTracks(String audioPath, String dst) {
        try {
            Movie movie = MovieCreator.build(audioPath);
            List<Track> tracks = movie.getTracks();
            List<Track> audioTracks = new ArrayList<Track>();
            for (Track t : tracks) {
                if (t.getHandler().equals("soun")) {
                    audioTracks.add(t);
                }
            }

            Movie result = new Movie();
            // With no sound tracks, an empty movie is still written.
            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            Container out = new DefaultMp4Builder().build(result);
            FileChannel fc = new RandomAccessFile(dst, "rw").getChannel();
            // Opening with "rw" does not shrink an existing file, so truncating stops old bytes
            // from remaining past the new content.
            fc.truncate(0);
            out.writeContainer(fc);
            fc.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Concatenates files in list order: for inputs A and B, the output audio is A's audio then
     * B's, and the video likewise.
     */
    public static boolean concatMp4Files(List<String> mp4Files, String outPath) {
        boolean bRet = true;
        try {
            List<Movie> movieList = new ArrayList<>();
            // Every input is parsed before any output is written, so one unreadable file fails the
            // whole call.
            for (String file : mp4Files) {
                Movie aMovie = MovieCreator.build(file);
                movieList.add(aMovie);
            }
            List<Track> audio = new LinkedList<>();
            List<Track> video = new LinkedList<>();
            for (Movie m : movieList) {
                for (Track t : m.getTracks()) {
                    if ("soun".equals(t.getHandler())) {
                        audio.add(t);
                    }
                    if ("vide".equals(t.getHandler())) {
                        video.add(t);
                    }
                }
            }

            Movie movieResult = new Movie();
            if (!audio.isEmpty()) {
                movieResult.addTrack(new AppendTrack(audio.toArray(new Track[audio.size()])));
            }
            if (!video.isEmpty()) {
                movieResult.addTrack(new AppendTrack(video.toArray(new Track[video.size()])));
            }

            Container out = new DefaultMp4Builder().build(movieResult);
            FileChannel fc = new RandomAccessFile(outPath, "rw").getChannel();
            try {
                // Truncating clears any longer file already at outPath before writing.
                fc.truncate(0);
                out.writeContainer(fc);
            } finally {
                fc.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logInfo("BBB", "BBB " + e.toString());
            bRet = false;
        }

        return bRet;
    }
}
