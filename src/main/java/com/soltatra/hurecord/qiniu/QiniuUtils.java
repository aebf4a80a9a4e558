package com.soltatra.hurecord.qiniu;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.soltatra.hurecord.utils.CommonUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.Random;

/**
 * Form uploads to Qiniu with a token the app's server hands out. The listener hears on the main
 * thread with the stored key, which callers join to their download prefix, or with the SDK's status
 * code on failure.
 * <p>
 * The upload host ("host:port", plain http) is read from the system property UPLOAD_HOST_PROPERTY.
 * The app names no upload host of its own, so without the property the SDK picks Qiniu's host for
 * the token's bucket as it does by default. The SDK's upload statistics are switched off, so no
 * log is sent anywhere.
 */
public class QiniuUtils {

    public static final String UPLOAD_HOST_PROPERTY = "hurecord.upload.host";

    private static final Random random = new Random();
    private static UploadManager uploadManager;
    private static String uploadManagerHost;

    static {
        Config.isRecord = false;
        Config.isUpload = false;
    }

    private QiniuUtils() {
    }

    public static QiniuUtils from(Context context) {
        return new QiniuUtils();
    }

    /**
     * Uploads a picture. index tells apart files sent in the same moment.
     */
    public void queue(File file, int index, UploadListener listener, String token) {
        upload(file, createKey("img", index, file, ".jpg"), "image/jpeg", listener, token);
    }

    /**
     * Uploads a recorded MP3.
     */
    public void queueAudio(File file, int index, UploadListener listener, String token) {
        upload(file, createKey("audio", index, file, ".mp3"), "audio/mpeg", listener, token);
    }

    private void upload(final File file, String key, String mimeType, final UploadListener listener, String token) {
        UploadOptions options = new UploadOptions(null, mimeType, false, null, null);
        getUploadManager().put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info != null && info.isOK()) {
                    // The stored key is the one the server answers with, if it names one.
                    String savedKey = response == null ? key : response.optString("key", key);
                    listener.onSuccess(file, savedKey);
                } else {
                    CommonUtil.trackLogDebug("UPLOAD FAIL = " + info);
                    listener.onError(file, info == null ? ResponseInfo.UnknownError : info.statusCode);
                }
            }
        }, options);
    }

    /**
     * A key unique to this upload: kind, time, index and a random part, with the file's own
     * extension (or the given default).
     */
    private static String createKey(String kind, int index, File file, String defaultExt) {
        String ext = defaultExt;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0 && dot < name.length() - 1) {
            ext = name.substring(dot);
        }
        return kind + "_" + System.currentTimeMillis() + "_" + index + "_"
                + Integer.toHexString(random.nextInt(0x10000)) + ext;
    }

    /**
     * One manager for the configured host, made again if the setting changes.
     */
    private static synchronized UploadManager getUploadManager() {
        String host = System.getProperty(UPLOAD_HOST_PROPERTY, "").trim();
        if (uploadManager == null || !host.equals(uploadManagerHost)) {
            Configuration.Builder builder = new Configuration.Builder();
            if (!TextUtils.isEmpty(host)) {
                builder.zone(new FixedZone(new String[]{host})).useHttps(false);
            }
            uploadManager = new UploadManager(builder.build());
            uploadManagerHost = host;
        }
        return uploadManager;
    }

    public interface UploadListener {
        void onSuccess(File file, String key);

        void onError(File file, int errorCode);
    }
}
