/*
 * uncaughtException first writes a report through saveCrashReport and only then passes the same
 * thread and throwable to the handler given at construction, or ends the process itself when none
 * was given. The caller must hand in the handler that was installed before this one, as it is the
 * only link back to the usual crash handling.
 */
package com.soltatra.hurecord.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught-exception handler. It keeps a report of each crash (time, app version, device,
 * thread and stack trace) in files/crash/crash-&lt;time&gt;.log of the app's private files, then
 * hands the crash on to the handler that was in place before it, so the usual end of the process
 * still follows.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        // The application context is kept where there is one, so the handler holds no screen alive
        // for the life of the process.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDefaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Writing the report must never stop the crash from being handed on.
        try {
            saveCrashReport(thread, ex);
        } catch (Throwable t) {
            Log.e(TAG, "saving the crash report failed", t);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the process is killed here so it does not go on running
            // after an uncaught exception.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void saveCrashReport(Thread thread, Throwable ex) throws Exception {
        Date now = new Date();
        StringBuilder sb = new StringBuilder();
        // The same Date also names the file below, so the time inside the report matches its file
        // name.
        sb.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)).append('\n');
        sb.append("package: ").append(mContext.getPackageName()).append('\n');
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // Package info that cannot be read is recorded as an unknown version instead of
            // aborting the report.
            sb.append("version: ").append(info.versionName).append(" (").append(info.versionCode).append(")\n");
        } catch (Exception e) {
            sb.append("version: unknown\n");
        }
        sb.append("device: ").append(Build.BRAND).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("thread: ").append(thread == null ? "unknown" : thread.getName()).append('\n');
        sb.append('\n');
        Writer stack = new StringWriter();
        PrintWriter pw = new PrintWriter(stack);
        ex.printStackTrace(pw);
        pw.close();
        sb.append(stack.toString());

        File dir = new File(mContext.getFilesDir(), "crash");
        // A directory that cannot be made throws, which uncaughtException catches and logs before
        // handing the crash on.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        // The millisecond pattern keeps crashes in different milliseconds in separate files.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log";
        File file = new File(dir, name);
        // Written as UTF-8, and the writer is closed even when the write fails.
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            out.write(sb.toString());
        } finally {
            out.close();
        }
        Log.e(TAG, "crash report kept in " + file.getAbsolutePath(), ex);
    }
}
