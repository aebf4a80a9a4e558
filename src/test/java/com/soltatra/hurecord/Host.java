package com.soltatra.hurecord;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.soltatra.hurecord.activity.MainActivity;
import com.soltatra.hurecord.musicplay.PlaybackService;
import com.soltatra.hurecord.musicplay.Player;
import com.soltatra.hurecord.qiniu.QiniuUtils;
import com.soltatra.hurecord.receiver.MediaButtonIntentReceiver;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.SPUtil;

import org.greenrobot.eventbus.EventBus;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import stubserver.AppServer;

/**
 * What the device and the system around the app give it, under Robolectric: ARouter's route
 * registration (done by a build plugin on a device), the server stand-in on this machine, media
 * info for MediaPlayer (the device's decoder), microphone samples at a device's pace, the
 * WeChat app installed, and the audio permission granted. It holds no app logic.
 */
public final class Host {
    /** The signing certificate of the WeChat app, which the WeChat SDK checks before it sends. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static AppServer server;

    private Host() {
    }

    /** The server stand-in, started once a JVM: RetrofitConfig reads its address once. */
    public static synchronized AppServer server() {
        if (server == null) {
            server = AppServer.start(Integer.getInteger("hurecord.server.port", 0));
            String base = "http://127.0.0.1:" + server.getPort();
            System.setProperty("hurecord.api.host", base + "/");
            System.setProperty(QiniuUtils.UPLOAD_HOST_PROPERTY, "127.0.0.1:" + server.getPort());
            System.setProperty("hurecord.avatar.host", base + "/");
            System.setProperty("hurecord.audio.host", base + "/");
        }
        return server;
    }

    public static void prepare(Application app) {
        server();
        freshProcess();
        registerRoutes();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowAudioRecord.setSourceProvider(record -> new Microphone());
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        installWeChat(app);
    }

    /** The system's side of bindService: PlaybackService is created and its binder handed out. */
    public static void bindServices(Application app) {
        Intent intent = new Intent(app, PlaybackService.class);
        IBinder binder = Robolectric.buildService(PlaybackService.class, intent).create().get().onBind(intent);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
    }

    public static void installWeChat(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT_PACKAGE;
        info.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * What ARouter's register plugin writes into a device build: the app's and ARouter's own
     * route roots and providers, registered before ARouter.init runs. ARouter's statics live as
     * long as the sandbox, so they are reset first.
     */
    private static void registerRoutes() {
        try {
            Class<?> warehouse = Class.forName("com.alibaba.android.arouter.core.Warehouse");
            Method clear = warehouse.getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
            setStatic(Class.forName("com.alibaba.android.arouter.launcher.ARouter"), "hasInit", false);
            setStatic(Class.forName("com.alibaba.android.arouter.launcher.ARouter"), "instance", null);
            setStatic(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "hasInit", false);
            setStatic(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "instance", null);
            Method register = Class.forName("com.alibaba.android.arouter.core.LogisticsCenter")
                    .getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            String routes = "com.alibaba.android.arouter.routes.";
            register.invoke(null, routes + "ARouter$$Root$$app");
            register.invoke(null, routes + "ARouter$$Root$$arouterapi");
            register.invoke(null, routes + "ARouter$$Providers$$arouterapi");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each test starts the app as a new process would: Robolectric keeps one sandbox for all
     * tests, so the statics that a process would start without are reset here.
     */
    private static void freshProcess() {
        try {
            setStatic(EventBus.class, "defaultInstance", null);
            setStatic(Player.class, "sInstance", null);
            setStatic(SPUtil.class, "sInstance", null);
            setStatic(MainActivity.class, "isProcessingMedia", false);
            setStatic(MediaButtonIntentReceiver.class, "isProcessing", false);
            // ButterKnife's click gate reopens on a main-looper post, which a reset looper drops.
            setStatic(DebouncingOnClickListener.class, "enabled", true);
            // FileProvider keeps the app's folders of the first test; each test has new ones.
            ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CommonData.token = "";
        CommonData.avatarUrl = "";
        CommonData.mUserInfo = null;
        CommonData.curPlayer = null;
        CommonData.playedAudioIds.clear();
    }

    private static Object getStatic(Class<?> cls, String name) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A microphone: a quiet 440 Hz tone, handed out no faster than a device records it. */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private long samples;
        private long startNanos;

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            if (startNanos == 0) {
                startNanos = System.nanoTime();
            }
            for (int i = 0; i < sizeInShorts; i++, samples++) {
                audioData[offsetInShorts + i] = (short) (3000 * Math.sin(2 * Math.PI * 440 * samples / 16000.0));
            }
            long due = startNanos + samples * 1_000_000_000L / 16000;
            long wait = due - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return sizeInShorts;
        }
    }
}
