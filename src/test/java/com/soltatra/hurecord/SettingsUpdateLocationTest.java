/*
 * Robolectric tests that drive the app's settings, about screen, update at startup and location
 * upload against the server behind Host.server(), checking screens, dialogs, toasts, started
 * intents and the server's stored user records. Each test sets the server's latest version and
 * forced flag, starts activities with Robolectric, then polls with Ui.waitFor, because requests
 * and downloads run on other threads and post back to the main looper. Before each test, external
 * storage is pinned to the path the app captured first and FileProvider's cached roots are
 * emptied. After each test, the server goes back to offering no update and installs are
 * disallowed. Helpers use reflection to reach the activity's location listener and the server's
 * user records.
 */
package com.soltatra.hurecord;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.soltatra.hurecord.activity.AboutActivity;
import com.soltatra.hurecord.activity.MainActivity;
import com.soltatra.hurecord.activity.SettingActivity;
import com.soltatra.hurecord.activity.SplashActivity;
import com.soltatra.hurecord.update.UpdateHelperUtil;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings, about, the update at the start and the location upload. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUpdateLocationTest {
    /**
     * A device keeps one external storage for the process's life; Robolectric gives each test a
     * new one, while the app keeps the first it saw (UpdateHelperUtil.PATH, FileProvider's roots).
     */
    @Before
    public void oneExternalStorageForTheProcess() throws ReflectiveOperationException {
        // PATH is static and was fixed when the app first saw storage, so the shadow storage is
        // pointed back at it; otherwise a test would write and read downloads under a directory
        // the app no longer uses.
        Field path = UpdateHelperUtil.class.getDeclaredField("PATH");
        path.setAccessible(true);
        ShadowEnvironment.setExternalStorageDirectory(Paths.get((String) path.get(null)));
        // FileProvider keeps its path roots in a static cache; clearing it makes the provider
        // rebuild them for the storage just set, so the content URIs checked below resolve.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Tests raise the version, force updates or allow installs; resetting all three means each
     * test starts with the app's 1.0.0 being current.
     */
    @After
    public void noUpdateOnTheServerNorInstallsAllowed() {
        Host.server().setLatestVersion("1.0.0");
        Host.server().setForcedUpdate(false);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
    }

    // ---- settings, about ----

    @Test
    public void settingsWithoutLoginShowsAboutWithVersionAndDevice() {
        SettingActivity setting = openSettings();
        // No one is logged in yet, so the logout entry is hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.tv_setting_logout).getVisibility());
        setting.findViewById(R.id.tv_setting_about).performClick();
        AboutActivity about = Ui.open(AboutActivity.class);
        // The about screen shows the version followed by the device brand and OS release in
        // parentheses.
        assertEquals("版本 1.0.0(" + Build.BRAND + Build.VERSION.RELEASE + ")",
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void logOutEndsTheLoginHereOnTheServerAndAfterARestart() {
        Ui.logIn("13800000801");
        // The token is read before logging out, because the server lookup below needs the token
        // that was in use.
        String token = CommonData.token;
        SettingActivity setting = openSettings();
        View logout = setting.findViewById(R.id.tv_setting_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        // Settings finishing is taken as the end of the logout, so the checks below run only after
        // it.
        Ui.waitFor("the log out", setting::isFinishing);
        assertFalse(CommonData.userLogined());
        // With a null field serverUser returns the whole user record; null here means the server
        // no longer maps the old token to any user.
        assertNull(serverUser(token, null));

        // A fresh splash acts as a restart, so the login must not come back from saved
        // preferences.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = Ui.open(MainActivity.class);
        main.findViewById(R.id.layout_profile).performClick();
        Ui.waitFor("the profile tab", () -> main.findViewById(R.id.tv_user_name) != null);
        // Idling the main looper applies text that posted tasks set before the name is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未登录，点击登录", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("", SPUtil.getInstance().getValue("token", ""));
    }

    // ---- the update at the start ----

    @Test
    public void newerVersionShowsItsNotesAndCancelGoesOn() {
        // 1.2.0 is above the 1.0.0 the about screen shows, so the splash's check must open the
        // update dialog.
        Host.server().setLatestVersion("1.2.0");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dlg = updateDialog();
        assertEquals("新版本 1.2.0\n修复已知问题，提升播放稳定性",
                ((TextView) dlg.findViewById(R.id.tv_update_log)).getText().toString());
        // Cancelling lets the splash carry on to the main screen and finish.
        dlg.findViewById(R.id.tv_update_cancel).performClick();
        Ui.open(MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forcedUpdateHasNoCancelAndConfirmDownloadsAndInstalls() {
        Host.server().setLatestVersion("1.3.0");
        // Forced means the dialog must give no way to skip the update.
        Host.server().setForcedUpdate(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dlg = updateDialog();
        assertEquals(View.GONE, dlg.findViewById(R.id.tv_update_cancel).getVisibility());
        dlg.findViewById(R.id.tv_update_confirm).performClick();

        // The download counts as done once a new dialog has replaced the update dialog, holds the
        // progress circle and its text reads the full percentage.
        Ui.waitFor("the download", () -> ShadowDialog.getLatestDialog() != dlg
                && ShadowDialog.getLatestDialog().findViewById(R.id.view_circle) != null
                && "已下载 100%".equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_update_progress)).getText().toString()));
        // Installing from the app is off until the user allows it in the system's settings.
        Intent allow = Shadows.shadowOf(splash).getNextStartedActivityForResult().intent;
        // Install permission is off (reset after each test), so the app first sends the user to
        // the unknown-sources settings and waits for a result.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
        // The shadow records the same request among started activities too; draining it here makes
        // the next getNextStartedActivity return the install.
        Shadows.shadowOf(splash).getNextStartedActivity(); // the same request, as a started screen
        allowInstalls();
        // The result code is cancelled yet the install still follows, so the app must re-check the
        // install permission on return instead of trusting the code.
        Shadows.shadowOf(splash).receiveResult(allow, Activity.RESULT_CANCELED, null);

        Intent install = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is named LEBAO plus the hashCode of its full download URL, inside a LEBAO
        // folder, exposed through the provider's external root; a hash such as -12345 would give
        // LEBAO-12345.apk.
        assertEquals("content://com.soltatra.hurecord.provider/external/LEBAO/LEBAO"
                + (Host.server().baseUrl() + "download/hurecord-1.3.0.apk").hashCode() + ".apk",
                install.getData().toString());
        // The installer reads the package through the content URI, so it needs the read grant.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void refusedInstallGoesOnAndTheNextStartInstallsTheKeptDownloadOnce() {
        Host.server().setLatestVersion("1.4.0");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        updateDialog().findViewById(R.id.tv_update_confirm).performClick();
        // Installs are off again here, so the app asks for them once the download is done.
        Ui.waitFor("the ask to allow installs", () -> Shadows.shadowOf(splash).peekNextStartedActivityForResult() != null);
        Intent allow = Shadows.shadowOf(splash).getNextStartedActivityForResult().intent;
        // Refusing leaves installs off; the app must go on to the main screen without installing.
        Shadows.shadowOf(splash).receiveResult(allow, Activity.RESULT_CANCELED, null);
        Ui.open(MainActivity.class);

        // Allowing installs before the second start lets the kept file be installed this time.
        allowInstalls();
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        updateDialog().findViewById(R.id.tv_update_confirm).performClick();
        Ui.waitFor("the install", next::isFinishing);
        // Settling gives any second install intent time to arrive before the count.
        settle();
        int installs = 0;
        // All started screens are drained and only views are counted, so exactly one proves the
        // package was not launched twice.
        for (Intent started; (started = Shadows.shadowOf(next).getNextStartedActivity()) != null; ) {
            installs += Intent.ACTION_VIEW.equals(started.getAction()) ? 1 : 0;
        }
        assertEquals(1, installs);
    }

    @Test
    public void failedDownloadSaysSoAndGoesOn() {
        // A version whose package the stand-in does not have: the download is answered 404.
        Host.server().setLatestVersion("2.0.0/gone");
        Robolectric.buildActivity(SplashActivity.class).setup();
        updateDialog().findViewById(R.id.tv_update_confirm).performClick();
        Ui.open(MainActivity.class);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPartlyDownloadedPackageIsDownloadedAgainBeforeItIsInstalled() throws Exception {
        Host.server().setLatestVersion("1.6.0");
        allowInstalls();
        String url = Host.server().baseUrl() + "download/hurecord-1.6.0.apk";
        // The same path the app derives, built from the URL's hashCode as in the forced update
        // test.
        File apk = new File(Environment.getExternalStorageDirectory(), "LEBAO/LEBAO" + url.hashCode() + ".apk");
        apk.getParentFile().mkdirs();
        // 1024 zero bytes are far shorter than the real package.
        Files.write(apk.toPath(), new byte[1024]); // what an interrupted download left
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        updateDialog().findViewById(R.id.tv_update_confirm).performClick();
        Ui.waitFor("the install", splash::isFinishing);
        // The file ending at the server's content length shows the partial file was replaced by a
        // full download, not installed as it was.
        assertEquals(new URL(url).openConnection().getContentLengthLong(), apk.length());
    }

    @Test
    public void aDownloadCutOffMidwayClosesItsProgressAndSaysSo() throws Exception {
        Host.server().setLatestVersion("1.7.0");
        // A download host whose connection breaks once the app shows the download's progress.
        ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        CountDownLatch progressShown = new CountDownLatch(1);
        new Thread(() -> {
            try (Socket client = host.accept()) {
                // One read takes in the request line and headers before the answer is sent.
                client.getInputStream().read(new byte[8192]);
                // The answer promises 100000 bytes but only 20000 follow, so the download advances
                // partway and then stalls.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes("US-ASCII"));
                client.getOutputStream().write(new byte[20000]);
                // The connection is held open until the test has seen the progress dialog.
                progressShown.await();
                // A zero linger makes the close at the end of the try send a reset, so the app's
                // read fails rather than seeing a clean end of stream.
                client.setSoLinger(true, 0); // the close resets the connection
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
        String url = "http://127.0.0.1:" + host.getLocalPort() + "/hurecord-1.7.0.apk";
        try {
            // Every API call is passed through unchanged except checkUpdateVerison, whose answer
            // gets its sourceUrl pointed at the local host above.
            Ui.withApi((real, method, args) -> !method.getName().equals("checkUpdateVerison")
                    ? method.invoke(real, args)
                    : real.checkUpdateVerison((String) args[0]).map(answer -> {
                        answer.data.sourceUrl = url;
                        return answer;
                    }), () -> {
                // Starting from settings means the failure must leave that screen open, not move
                // on as the splash does.
                SettingActivity setting = openSettings();
                setting.findViewById(R.id.layout_setting_update).performClick();
                updateDialog().findViewById(R.id.tv_update_confirm).performClick();
                Ui.waitFor("the download's progress", () -> ShadowDialog.getLatestDialog().findViewById(R.id.view_circle) != null);
                Dialog progress = ShadowDialog.getLatestDialog();
                progressShown.countDown();
                Ui.waitFor("the failure", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(progress.isShowing());
                assertFalse(setting.isFinishing());
            });
        } finally {
            // Closing in finally frees the port even when an assertion or the wrapped run fails.
            host.close();
        }
    }

    @Test
    public void settingsCheckUpdateSaysLatestOrShowsTheNotes() {
        SettingActivity setting = openSettings();
        setting.findViewById(R.id.layout_setting_update).performClick();
        // With the server still at 1.0.0 the check ends in the already-latest toast rather than a
        // dialog.
        Ui.waitFor("the answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        Host.server().setLatestVersion("1.5.0");
        setting.findViewById(R.id.layout_setting_update).performClick();
        assertTrue(((TextView) updateDialog().findViewById(R.id.tv_update_log)).getText().toString()
                .startsWith("新版本 1.5.0"));
    }

    // ---- the location upload ----

    @Test
    public void fixAfterLoginUploadsItsAddressAndCoordinates() {
        Ui.logIn("13800000802");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fix goes straight into the activity's listener, as AMap's client would deliver it.
        listener(main).onLocationChanged(fix(39.9, 116.4, "北京市东城区东长安街1号"));
        String token = CommonData.token;
        // The upload is asynchronous, so the test polls the server until the address is stored.
        Ui.waitFor("the upload", () -> "北京市东城区东长安街1号".equals(serverUser(token, "address")));
        assertEquals(39.9, (Double) serverUser(token, "latitude"), 1e-9);
        assertEquals(116.4, (Double) serverUser(token, "longitude"), 1e-9);
    }

    @Test
    public void errorFixUploadsNothingAndAFixWithoutAddressSendsProvinceCity() {
        Ui.logIn("13800000803");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AMapLocation error = new AMapLocation("gps");
        // A permission error code marks the fix as failed, so nothing may be uploaded for it.
        error.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        error.setErrorInfo("缺少定位权限");
        listener(main).onLocationChanged(error);
        String token = CommonData.token;
        // Settling gives a wrong upload time to reach the server before its absence is asserted.
        settle();
        assertNull(serverUser(token, "address"));

        // With an empty address the upload falls back to the province and city from fix(), joined
        // by a hyphen.
        listener(main).onLocationChanged(fix(30.25, 120.17, ""));
        Ui.waitFor("the upload", () -> "浙江省-杭州市".equals(serverUser(token, "address")));
    }

    // ---- helpers ----

    /** From the start's main screen: the profile tab, then its settings entry. */
    private static SettingActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_profile).performClick();
        // The profile tab's views appear only after the tab is shown, so the test waits before
        // clicking its settings entry.
        Ui.waitFor("the profile tab", () -> main.findViewById(R.id.layout_setting) != null);
        main.findViewById(R.id.layout_setting).performClick();
        return Ui.open(SettingActivity.class);
    }

    private static void allowInstalls() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /** Half a second for whatever the app still has under way (threads posting back included). */
    private static void settle() {
        // Ten rounds of 50 ms, about half a second, idling the main looper each round so work
        // posted back from other threads runs.
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Dialog updateDialog() {
        // Only the update dialog holds the update log view; this keeps a progress dialog or any
        // earlier one from being taken for it.
        Ui.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_log) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** What AMap's client hands the listener for a fix (startLocation never calls back here). */
    private static AMapLocationListener listener(MainActivity main) {
        try {
            // The listener is private, and startLocation never calls back under Robolectric, so
            // the test takes it by reflection.
            Field f = MainActivity.class.getDeclaredField("mAMapLocationListener");
            f.setAccessible(true);
            return (AMapLocationListener) f.get(main);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static AMapLocation fix(double latitude, double longitude, String address) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAddress(address);
        // Province and city are fixed whatever the coordinates; they matter only when the address
        // is empty.
        fix.setProvince("浙江省");
        fix.setCity("杭州市");
        return fix;
    }

    /**
     * The stand-in's user behind a token (field null), or one of its fields, read from its Store
     * under the lock the server holds while it answers.
     */
    private static Object serverUser(String token, String field) {
        try {
            // The server's private store is read directly, so no server request is needed.
            Field f = Host.server().getClass().getDeclaredField("store");
            f.setAccessible(true);
            Object store = f.get(Host.server());
            Method m = store.getClass().getDeclaredMethod("userByToken", String.class);
            m.setAccessible(true);
            synchronized (store) {
                Object user = m.invoke(store, token);
                // A null field asks for the whole record; an unknown token gives null in both
                // cases.
                if (field == null || user == null) {
                    return user;
                }
                // The record's field is looked up by the name given, such as address or latitude.
                Field value = user.getClass().getDeclaredField(field);
                value.setAccessible(true);
                return value.get(user);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
