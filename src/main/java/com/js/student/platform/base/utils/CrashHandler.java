/*
 * Captures uncaught exceptions app-wide, writes a crash report to external storage, then hands the
 * exception on to whatever handler was installed before. init must run first: it stores the
 * context, saves the previous default handler and creates the map that the collectors fill. On a
 * crash, device fields, app version and the stack trace all go into that one map, which
 * writeCrashLog flattens into key = value lines.
 */
package com.js.student.platform.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Created lazily by getInstance; because that method is synchronized, two threads cannot
     * create separate instances.
     */
    private static CrashHandler instance;
    private Context context;
    /**
     * Collects every report entry keyed by name. It lives across crashes, so a later report
     * overwrites earlier keys rather than starting empty.
     */
    private Map<String, String> deviceInfo;
    private String folderName = "studentplatform";


    private CrashHandler() {
    }

    public synchronized static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Installs this object as the process-wide default handler. The previous default is kept so
     * the crash still reaches it afterwards.
     */
    public void init(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.deviceInfo = new HashMap<String, String>();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(ex);
        // Delegating only after the report is written lets the earlier handler finish the crash as
        // it would without this class.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // The toast needs a Looper, and the crashing thread may have none, so it is shown from a
        // new thread that prepares its own. Looper.loop does not return there, which keeps that
        // thread alive to display the toast.
        new Thread() {
            public void run() {
                Looper.prepare();
                Toast.makeText(context, "程序异常，即将关闭。", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        // All three collectors must fill deviceInfo before writeCrashLog reads it.
        collectDeviceInfo();
        collectAppInfo();
        saveErrorInfo(ex);
        writeCrashLog();
        return true;
    }

    private void saveErrorInfo(Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.flush();
        String result = writer.toString();
        // Stored under one key, so the full stack trace becomes a single multi-line value in the
        // report.
        deviceInfo.put("error information", result);
        try {
            printWriter.close();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String collectDeviceInfo() {
        StringBuffer sb = new StringBuffer();
        try {
            // Build's declared fields are read by reflection. Static fields are read with a null
            // receiver, and each is stored under its field name.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("UncaughtHandler", "has IllegalArgument error at method 'getMobileInfo()'");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e("UncaughtHandler", "has IllegalAccess error at method 'getMobileInfo()'");
        }
        return sb.toString();
    }

    private void collectAppInfo() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is written as the text null so the entry is still present.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void writeCrashLog() {
        StringBuffer sb = new StringBuffer();
        // HashMap iteration order is unspecified, so entries appear in no fixed order in the file.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + " = " + value);
            sb.append("\n");
        }
        String time = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date(System.currentTimeMillis()));
        // Nothing is written when external storage is not mounted, and the report is then lost.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Reports go to the studentplatform/Errors folder on external storage, one file per
            // crash, named with a year-month-day-hour-minute-second timestamp.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + File.separator + folderName + File.separator + "Errors";
            String fileName = "carsh-" + time + ".log";
            File dir = new File(path);
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            File file = new File(path + File.separator + fileName);
            try {
                FileOutputStream output = new FileOutputStream(file);
                // getBytes encodes with the platform's default charset.
                output.write(sb.toString().getBytes());
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
