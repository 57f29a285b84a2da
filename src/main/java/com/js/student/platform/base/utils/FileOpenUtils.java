package com.js.student.platform.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 用手机上已安装的应用打开本地文件
 */
public class FileOpenUtils {

    /**
     * Types of the attachments the app offers (documents, pictures, audio, video, archives).
     * MimeTypeMap is asked only for extensions missing here, since its table varies by device.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        // Keys are lower-case and have no dot; getMimeType lowercases the extension before the
        // lookup, so any new entry must be lower-case too.
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("amr", "audio/amr");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("avi", "video/x-msvideo");
        MIME_TYPES.put("wmv", "video/x-ms-wmv");
        MIME_TYPES.put("flv", "video/x-flv");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("rmvb", "application/vnd.rn-realmedia-vbr");
        MIME_TYPES.put("zip", "application/zip");
        MIME_TYPES.put("rar", "application/x-rar-compressed");
    }

    /**
     * 按扩展名确定文件类型，用ACTION_VIEW打开文件；没有能打开它的应用时抛出异常，由调用方提示用户
     *
     * @param context 上下文
     * @param path    本地文件的完整路径
     * @throws ActivityNotFoundException 没有能打开此类文件的应用
     */
    public static void openFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work when the context is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // file:// URIs are allowed because the app targets API 23.
        intent.setDataAndType(Uri.fromFile(new File(path)), getMimeType(path));
        // Checking the resolution first means the thrown exception carries the path, and
        // startActivity runs only when some app can take the intent.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new ActivityNotFoundException("no app opens " + path);
        }
        context.startActivity(intent);
    }

    /**
     * 无扩展名或未知扩展名时返回通配类型，由系统列出所有可选应用
     */
    private static String getMimeType(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "*/*";
        }
        // Locale.US keeps the lowercasing stable in locales such as Turkish, where "I" would not
        // become "i"; for example "Report.PDF" becomes "pdf" and maps to application/pdf.
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        String type = MIME_TYPES.get(extension);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type == null ? "*/*" : type;
    }
}
