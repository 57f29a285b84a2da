/*
 * Downloads a URL to a file path with xUtils and relays start, progress, success and failure to
 * the listener, together with the tag and ProgressImageView stored alongside it. It can also
 * delete a directory tree.
 */
package com.js.student.platform.base.utils;

import android.os.Environment;

import com.js.student.platform.base.view.ProgressImageView;

import java.io.File;

/**
 * Starts a download through xUtils HttpUtils and forwards its callbacks to one listener. setListener
 * must be called before download, since the callbacks use listener without a null check.
 */
public class FileDownloader {
    /**
     * These three fields are read when each callback fires, not when download is called, so
     * calling setListener again redirects the callbacks of a download already running.
     */
    private DownloadListener listener;
    private ProgressImageView progressView;
    private String tag;

    public interface DownloadListener {
        void onStart();

        void onProgress(long current, long total, boolean isUploading);

        void onError(com.lidroid.xutils.exception.HttpException error, String msg);

        void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> result, int downloadMode, ProgressImageView progressView, String fileName);
    }

    public void download(String savePath, String url, final int downloadMode) {
        // An empty URL or unmounted external storage returns without firing any callback, so the
        // listener never hears about the attempt.
        if (url.isEmpty() || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        // A new HttpUtils is built on every call, so the thread pool size of six applies to that
        // instance only.
        com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
        http.configRequestThreadPoolSize(6);
        // The flags true and false are xUtils' autoResume and autoRename: a partial file at
        // savePath is resumed and the name is kept.
        http.download(url, savePath, true, false, new com.lidroid.xutils.http.callback.RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
                listener.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // xUtils reports total before current; the order is swapped here to match
                // DownloadListener.onProgress.
                listener.onProgress(current, total, isUploading);
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> result) {
                // The stored tag is passed as the fileName argument.
                listener.onSuccess(result, downloadMode, progressView, tag);
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                listener.onError(error, msg);
            }
        });
    }

    public void deleteFile(String path) {
        this.deleteRecursively(new File(path));
    }

    /**
     * Acts only on an existing directory; a plain file or a missing path is left alone. Files are
     * deleted and subdirectories recursed into, then the directory itself is deleted. Delete
     * results are ignored, so a child that cannot be removed leaves its directory in place.
     */
    public void deleteRecursively(File fileOrDirectory) {
        if (null != fileOrDirectory && fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            // listFiles returns null on an I/O error, which is treated here as an empty directory.
            for (File child : children != null ? children : new File[0]) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(child);
                }
            }
            fileOrDirectory.delete();
        }
    }

    public void setListener(String tag, DownloadListener listener, ProgressImageView progressView) {
        this.listener = listener;
        this.progressView = progressView;
        this.tag = tag;
    }

}
