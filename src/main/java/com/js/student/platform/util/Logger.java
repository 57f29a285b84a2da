/*
 * Offers info, debug, error and warn calls, each with or without a tag; the private helpers turn a
 * stack frame into a "(File.java:line) " prefix followed by the message.
 */
package com.js.student.platform.util;

// Logging is disabled: every public method is a no-op.
public class Logger {

    public static final String LOG_TAG = "INFO_LOG";

    public static void logInfo(String msg) {

    }

    public static void logInfo(String tag, String msg) {

    }

    public static void logDebug(String msg) {

    }

    public static void logDebug(String tag, String msg) {

    }

    public static void logError(String msg) {

    }

    public static void logError(String tag, String msg) {

    }

    public static void logWarn(String msg) {

    }

    public static void logWarn(String tag, String msg) {

    }

    /**
     * Index 4 assumes a fixed call depth, so adding or removing a wrapper layer changes which
     * frame is picked.
     */
    private static StackTraceElement getCallerStackTrace() {
        return Thread.currentThread().getStackTrace()[4];
    }

    private static String buildLogMessage(StackTraceElement tw, String msg) {
        // A null message becomes empty, leaving only the location prefix.
        String logMsg = (msg == null) ? "" : msg;
        return formatLocation(tw) + logMsg;
    }

    private static String formatLocation(StackTraceElement tw) {
        StringBuilder sb = new StringBuilder();
        sb.append("(").append(tw.getFileName()).append(":")
                .append(tw.getLineNumber()).append(")").append(" ");
        return sb.toString();
    }
}
