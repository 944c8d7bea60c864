/*
 * The SDK's log: each call formats its message with its arguments, writes it to Android's log and
 * keeps the latest lines, so that shareLog can hand what was logged to a share intent.
 */
package com.velsavan.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

public class LogTool {
    private static final int MAX_LINES = 2000;
    /**
     * Shared by every thread that logs; each read and write synchronizes on the deque itself.
     */
    private static final ArrayDeque<String> lines = new ArrayDeque<>();

    public static void v(String tag, String format, Object... args) {
        log(Log.VERBOSE, "V", tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        log(Log.DEBUG, "D", tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(Log.INFO, "I", tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(Log.WARN, "W", tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(Log.ERROR, "E", tag, format, args);
    }

    private static void log(int priority, String level, String tag, String format, Object... args) {
        // String.valueOf turns a null format into "null" instead of failing.
        String message = String.valueOf(format);
        // With no arguments the text is used as is, so a literal % in a plain message is never
        // parsed as a format.
        if (args != null && args.length > 0) {
            try {
                // Locale.US keeps numbers formatted the same way whatever the device's locale is.
                message = String.format(Locale.US, message, args);
            } catch (Exception e) {
                // When the format and the arguments do not match, each argument is appended after
                // a space instead; "count %d" with "x" becomes "count %d x".
                StringBuilder sb = new StringBuilder(message);
                for (Object arg : args) {
                    sb.append(' ').append(arg);
                }
                message = sb.toString();
            }
        }
        Log.println(priority, tag, message);
        // A new SimpleDateFormat is made on each call because that class is not thread-safe and
        // log is called from many threads.
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (lines) {
            lines.addLast(time + " " + level + "/" + tag + " " + message);
            // Each call adds one line, so a single removal keeps the size at MAX_LINES.
            if (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
        }
    }

    static String getLog() {
        StringBuilder sb = new StringBuilder();
        // Iterates under the lock, so a log call on another thread cannot change the deque
        // mid-loop.
        synchronized (lines) {
            for (String line : lines) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Offers the kept lines to the apps that take shared text.
     */
    public static void shareLog(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "SDK log " + ZenApp.getSdkVersion());
        intent.putExtra(Intent.EXTRA_TEXT, getLog());
        activity.startActivity(Intent.createChooser(intent, "Share log"));
    }
}
