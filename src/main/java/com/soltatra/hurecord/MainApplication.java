/*
 * Sets up process-wide services at startup and tracks activities through lifecycle callbacks.
 * onCreate stores this instance for getInstance, registers the activity callbacks, installs a
 * crash handler over the previous default one, initialises ARouter, sets a hidden ActivityThread
 * field by reflection, and acquires a CPU wake lock and a Wi-Fi lock that onTerminate releases.
 * The callbacks maintain holderActivity and isForeground, which the finish methods and
 * isAppForeground read.
 */
package com.soltatra.hurecord;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.alibaba.android.arouter.launcher.ARouter;
import com.soltatra.hurecord.activity.LoginActivity;
import com.soltatra.hurecord.utils.CrashHandler;
import com.llew.huawei.verifier.LoadedApkHuaWei;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MainApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = MainApplication.class.getSimpleName();
    private PowerManager.WakeLock mWakeLock = null;
    private WifiManager.WifiLock mWifiLock = null;
    /**
     * Holds the activities that have been created and not yet destroyed: onActivityCreated adds
     * them and onActivityDestroyed removes them.
     */
    public ArrayList<Activity> holderActivity = new ArrayList<Activity>();//先进先出的顺序插入
    /**
     * True from any activity's resume until any pause. When switching from A to B, A pauses before
     * B resumes, so the flag ends true while one of this app's activities is resumed.
     */
    private boolean isForeground = false;
    @Override
    public void onCreate() {
        super.onCreate();
        mAPPInstance = this;

        MultiDex.install(this);

        // Registered before any activity exists, so every activity is added to holderActivity.
        registerActivityLifecycleCallbacks(this);
        initCrashHandler();
        ARouter.init(this);
        closeAndroidPDialog();
        initWIFILock();

        LoadedApkHuaWei.hookHuaWeiVerifier(this);
    }

    /**
     * Both locks are acquired with no timeout and held until onTerminate. The partial wake lock
     * keeps the CPU running while the screen may be off, and the Wi-Fi lock keeps Wi-Fi in
     * high-performance mode.
     */
    private void initWIFILock() {
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mWakeLock.acquire();

        WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
        mWifiLock.acquire();
    }

    @Override
    public void onTerminate() {
        // isHeld is checked first because releasing an unheld reference-counted lock throws.
        // Nulling the fields makes a second call skip both blocks.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }

        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
            mWifiLock = null;
        }
        super.onTerminate();
    }

    /**
     * Two reflective steps, each in its own try, so a failure in the first still lets the second
     * run. A missing class, method or field is only printed.
     */
    private void closeAndroidPDialog(){
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            // The constructor is looked up and made accessible but never called.
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so invoke takes null as the receiver and returns
            // the process's ActivityThread.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static MainApplication mAPPInstance;
    public static MainApplication getInstance(){
        return mAPPInstance;
    }

    private void initCrashHandler(){
        // The old default handler is read before it is replaced and is handed to CrashHandler.
        CrashHandler crashHandler = new CrashHandler(this.getApplicationContext(), Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        holderActivity.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        isForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isForeground = false;
    }

    public boolean isAppForeground() {
        return isForeground;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        holderActivity.remove(activity);
    }

    /**
     * finish only schedules destruction, so onActivityDestroyed removes entries after this loop
     * rather than during it. Every LoginActivity instance is left open.
     */
    public void finishExceptLoginActivity(){
        for (Activity activity : holderActivity) {
            if (!(activity instanceof LoginActivity)) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity(){
        for (Activity activity : holderActivity) {
            activity.finish();
        }
    }

    /**
     * 判断app是否在主进程中
     */
    public boolean isInMainProcess(Context context) {
        // Finds this process's name by matching its pid among the running app processes and
        // compares it to the package name. A process named pkg:remote returns false, and when no
        // entry matches, processName stays empty and the result is false.
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return context.getPackageName().equals(processName);
    }
}
