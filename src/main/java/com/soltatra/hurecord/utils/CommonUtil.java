/*
 * Toasts go through the application context, and calls from other threads go through one shared
 * Handler on the main looper, so any thread may call them. Request bodies come from one shared
 * Gson instance under a single JSON media type. getFileFullPath turns a Uri into a path in steps:
 * a file Uri gives its path, a document Uri goes to getDocumentPath, any other content Uri goes to
 * getDataColumn, and when neither yields an existing file the content is streamed into the cache
 * by copyToCache. Read failures in these steps are caught and end in null.
 */
package com.soltatra.hurecord.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soltatra.hurecord.MainApplication;
import com.soltatra.hurecord.adapter.DividerLine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Small helpers shared by the screens: toasts, debug log, input checks, request bodies, device
 * and version info, sizes and file paths.
 */
public class CommonUtil {
    private static final String TAG = "HuRecord";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * A mainland mobile number: 11 digits, starting with 1 and a second digit from 3 to 9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Gson gson = new Gson();
    /**
     * Bound to the main looper, so runnables posted from worker threads run on the thread where a
     * Toast can be made.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(int resId) {
        // The resource id is resolved with the application instance, so neither shortcut needs a
        // screen and both still work after it has closed.
        showToast(MainApplication.getInstance(), MainApplication.getInstance().getString(resId));
    }

    public static void showToast(String msg) {
        showToast(MainApplication.getInstance(), msg);
    }

    /**
     * Shown through the application context, so the toast outlives the screen. A call off the main
     * thread is posted to it. An empty message shows nothing.
     */
    public static void showToast(Context context, final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        // Making a Toast on a thread without a looper throws, so only the main thread builds it
        // directly and other threads post the same work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void trackLogDebug(String msg) {
        trackLogDebug(TAG, msg);
    }

    public static void trackLogDebug(String tag, String msg) {
        // A null message is logged as the text null rather than being passed to Log.d as null.
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * The trimmed text of the field, "" for a null field.
     */
    public static String getEditTextStr(EditText editText) {
        if (editText == null || editText.getText() == null) {
            return "";
        }
        return editText.getText().toString().trim();
    }

    /**
     * True for null, "" and text of blanks only.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isMobileNO(String mobile) {
        // Null fails, and matches() needs the whole string to fit, so any character before or
        // after the 11 digits also fails.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * Hides the soft keyboard from the focused view of the activity, if any.
     */
    public static void hideIMM(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token still names the activity's window,
        // so the keyboard can still be hidden.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The object (callParams, a map) as a JSON request body.
     */
    public static RequestBody obj2Json(Object obj) {
        // Gson writes the object's fields or the map's entries as one JSON object, sent with the
        // UTF-8 JSON media type.
        return RequestBody.create(JSON, gson.toJson(obj));
    }

    /**
     * versionName from the package, "" when it cannot be read.
     */
    public static String getVersionName() {
        try {
            Context context = MainApplication.getInstance();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel for positive values: 10 dp at density 2.75 gives 27.5, plus
        // 0.5 is 28.0, cast to 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A divider of the given colour and thickness (px) under each row of a vertical list.
     */
    public static RecyclerView.ItemDecoration createDivideLiner(int color, int size) {
        DividerLine dividerLine = new DividerLine(DividerLine.VERTICAL);
        dividerLine.setColor(color);
        dividerLine.setSize(size);
        return dividerLine;
    }

    /**
     * A file path for a file or content Uri. Document and media Uris are looked up in the media
     * store; a content Uri without a file behind it (a provider's stream) is copied into the cache
     * directory and that copy's path returned. Null when nothing can be read.
     */
    @SuppressLint("NewApi")
    public static String getFileFullPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is taken as a bare file path, so a Uri parsed from a plain path
        // also works.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Only file and content Uris are handled; http and every other scheme give null.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = null;
        try {
            // Document Uris exist from KitKat on; before it, or for content Uris that are not
            // documents, the _data column of the Uri itself is queried.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                path = getDocumentPath(context, uri);
            } else {
                path = getDataColumn(context, uri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A path is used only when the file exists there; an empty answer or a missing file falls
        // through to the copy.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    @SuppressLint("NewApi")
    private static String getDocumentPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        // Primary-volume ids look like primary:DCIM/a.jpg and map to the external storage root
        // plus DCIM/a.jpg; ids of other volumes end at the final null.
        if ("com.android.externalstorage.documents".equals(authority)) {
            String[] split = docId.split(":");
            if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            // A raw: id already holds the file path after its four-character prefix.
            if (docId.startsWith("raw:")) {
                return docId.substring(4);
            }
            try {
                // Any other id is taken as a number appended to the public downloads Uri; an id
                // that is not a number gives null.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                return getDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            // Media ids are type:number, so image:42 queries the images table for _ID 42; an
            // unknown type or an id without a colon gives null.
            String[] split = docId.split(":");
            if (split.length < 2) {
                return null;
            }
            Uri contentUri = null;
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            if (contentUri == null) {
                return null;
            }
            return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            // Only the first row's _data is read; no row, no such column or a query error gives
            // null, and the cursor is closed in each case.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            // openInputStream can answer null, and then there is nothing to copy.
            if (is == null) {
                return null;
            }
            File dir = new File(context.getCacheDir(), "uri_files");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The Uri's last path segment names the copy, or file when it has none.
            String name = uri.getLastPathSegment();
            if (TextUtils.isEmpty(name)) {
                name = "file";
            }
            // Characters other than letters, digits, dot, underscore and hyphen become
            // underscores, so my photo(1).jpg is stored as <millis>_my_photo_1_.jpg, and the time
            // prefix gives each copy a new name.
            name = name.replaceAll("[^A-Za-z0-9._-]", "_");
            File out = new File(dir, System.currentTimeMillis() + "_" + name);
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read reports the end of the stream with -1.
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed whether the copy worked or not, and an error while closing
            // is ignored.
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (Exception ignored) {
            }
        }
    }
}
