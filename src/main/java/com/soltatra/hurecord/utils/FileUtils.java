/*
 * Locates and prepares the app's storage folders: a public pictures subfolder named by
 * returnLebaoFolderName, and a cache directory. The cache directory is chosen from external
 * storage, then the app's internal cache, then a fixed data path. existSDcard gates the external
 * choice, and getExternalCacheDir builds and marks that folder. The class also offers existence
 * checks, a splash image path inside the cache, and a byte-for-byte file copy.
 */
package com.soltatra.hurecord.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static void init() {
		createDownloadPicFolder();
	}
	
	private static void createDownloadPicFolder() {
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File folder = new File(path, returnLebaoFolderName());
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}
	
	public static File dlPicFolder() {
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File folder = new File(path, returnLebaoFolderName());
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}
	
	/**
	 * Unlike dlPicFolder, only computes the absolute path and never creates the folder.
	 */
	public static String dlPicFolderPath() {
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File folder = new File(path, returnLebaoFolderName());
		return folder.getAbsolutePath();
	}

	public static String dlPicManagerPath(String fileName) {
		return returnLebaoFolderName() + File.separator + fileName;
	}
	
	public static File getCacheDirectory(Context context) {
		return getCacheDirectory(context, true);
	}

	/**
	 * Returns the first non-null of up to three sources: the external cache when preferExternal is
	 * true and storage is mounted, then context.getCacheDir, then a path built from the package
	 * name. The result is never null, but the last fallback is not created on disk.
	 */
	public static File getCacheDirectory(Context context, boolean preferExternal) {
		File appCacheDir = null;
		if (preferExternal && existSDcard()) {
			appCacheDir = getExternalCacheDir(context);
		}
		if (appCacheDir == null) {
			appCacheDir = context.getCacheDir();
		}
		if (appCacheDir == null) {
			String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
			CommonUtil.trackLogDebug(String.format("Can't define system cache directory! '%s' will be used.", cacheDirPath));
			appCacheDir = new File(cacheDirPath);
		}
		return appCacheDir;
	}
	
    /**
     * A NullPointerException or IncompatibleClassChangeError from the state query leaves the empty
     * default. That value does not equal MEDIA_MOUNTED, so the method answers false.
     */
    public static boolean existSDcard() {
    	String sdcardState = "";
    	try {
    		sdcardState = Environment.getExternalStorageState();
    	} catch (NullPointerException | IncompatibleClassChangeError e) {
    	}
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            return true;
        } else {
            return false;
        }
    }
    
	/**
	 * Builds <external root>/Android/data/<package>/cache. Returns null only if the folder is
	 * missing and cannot be created, which sends getCacheDirectory to the internal cache.
	 */
	private static File getExternalCacheDir(Context context) {
		File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
		File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
		if (!appCacheDir.exists()) {
			if (!appCacheDir.mkdirs()) {
				CommonUtil.trackLogDebug("Unable to create external cache directory");
				return null;
			}
			// The .nomedia marker is attempted only when the folder is first created; if it fails,
			// that is logged and the folder is still returned.
			try {
				new File(appCacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				CommonUtil.trackLogDebug("Can't create \".nomedia\" file in application external cache directory");
			}
		}
		return appCacheDir;
	}
	
    public static boolean checkFileExist(String dlPath) {
        return new File(dlPath).exists();
    }

	public static boolean checkFileExist(File file) {
		return file.exists();
	}

	public static String returnLebaoFolderName() {
		return "AITING";
	}

	public static String bgSplashPath(Context context) {
		File splashFile = new File(getCacheDirectory(context), "bg_splash.png");
		return splashFile.getAbsolutePath();
	}

	/**
	 * Returns 0 after a full copy and -1 on any exception, such as a missing source; the target is
	 * created or overwritten. A 2500-byte file is copied in reads of 1024, 1024 and 452 bytes,
	 * stopping when read returns -1.
	 */
	public static int copyFile(String sourceFile, String targetFile) {
		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			inStream = new FileInputStream(sourceFile);
			outStream = new FileOutputStream(targetFile);

			byte[] buffer = new byte[1024];
			int length;
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}
			inStream.close();
			outStream.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null) inStream.close();
				if (outStream != null) outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

}
