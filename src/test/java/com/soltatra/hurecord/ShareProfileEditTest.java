/*
 * Drives MainActivity and ProfileActivity under Robolectric as a user would, through the Ui
 * helpers, and checks what leaves the app. For sharing, that is the WeChat request decoded from
 * the started intent; for the profile, it is the user record and avatar bytes read back over HTTP
 * from Host.server(). The share tests find the seeded post's row in the laid-out recommend list
 * and tap through its share popup. The profile tests log in, edit fields in dialogs and popups,
 * then answer the picker, camera and crop intents by writing JPEG bytes themselves and delivering
 * the results. Each test needs freshFileProviderRoots to run first and tap to idle the main looper
 * between taps.
 */
package com.soltatra.hurecord;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltatra.hurecord.activity.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soltatra.hurecord.activity.ProfileActivity;
import com.soltatra.hurecord.qiniu.QiniuUtils;
import com.soltatra.hurecord.utils.CommonData;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sharing to WeChat and editing the profile. */
@RunWith(RobolectricTestRunner.class)
public class ShareProfileEditTest {
    /** The seeded recommended post "寓言：守株待兔" (id 23) of 故事电台. */
    private static final String POST_TITLE = "寓言：守株待兔";
    private static final int POST_ID = 23;
    private static final String POST_AUTHOR = "故事电台";

    /**
     * A new process starts with FileProvider's cache of roots empty; Robolectric gives each test
     * other app folders, so the roots cached by an earlier test are dropped.
     */
    @Before
    public void freshFileProviderRoots() throws ReflectiveOperationException {
        // FileProvider keeps a static map from authority to its path roots. Emptying it through
        // reflection makes the next content Uri resolve against this test's cache folder, not a
        // folder an earlier test was given.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void sharingAPostSendsWeChatItsTitleTextAndLinkToChatAndTimeline() {
        // One row serves both shares: pickShareTarget opens the row's share popup again for each
        // target.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = recommendRow(main, POST_TITLE);
        // Takes one pending start off the queue, so the next nextStarted call returns what the
        // share tap started.
        Ui.nextStarted();

        pickShareTarget(row, R.id.layout_share_wx);
        SendMessageToWX.Req chat = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertPost(chat);

        pickShareTarget(row, R.id.layout_share_wx_timeline);
        SendMessageToWX.Req timeline = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        assertPost(timeline);
    }

    @Test
    public void withoutWeChatNothingIsSent() {
        Application app = RuntimeEnvironment.getApplication();
        // With the package gone, the app finds WeChat not installed.
        Shadows.shadowOf(app.getPackageManager()).removePackage(Host.WECHAT_PACKAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = recommendRow(main, POST_TITLE);
        Ui.nextStarted();

        PopupWindow pop = pickShareTarget(row, R.id.layout_share_wx);
        // The menu still closes after the tap, even though nothing is sent.
        assertFalse(pop.isShowing());
        pickShareTarget(row, R.id.layout_share_wx_timeline);
        // Idling first lets any start the taps posted take place, so the null below covers both
        // targets.
        Shadows.shadowOf(main.getMainLooper()).idle();
        assertNull(Ui.nextStarted());
    }

    @Test
    public void editedNameGenderAndGalleryAvatarAreSavedAndShownOnTheProfileTab() throws Exception {
        // Log in first, so the profile tab loads this user's record from the server.
        Ui.logIn("13800061001");
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        tap(main.findViewById(R.id.bottom_nav).findViewById(R.id.layout_profile));
        TextView tabName = main.findViewById(R.id.tv_user_name);
        ImageView tabSex = main.findViewById(R.id.img_sex);
        // The tab's user data arrives over the network, so the icon only becomes visible after the
        // reply is posted to the main looper.
        Ui.waitFor("the profile tab", () -> tabSex.getVisibility() == View.VISIBLE);
        // The sex icon is activated for the seeded user and cleared once female is chosen; female
        // is stored as gender 0 below.
        assertTrue(tabSex.isActivated());
        tap(main.findViewById(R.id.img_change));
        ProfileActivity profile = Ui.open(ProfileActivity.class);
        // Puts MainActivity in the background under ProfileActivity, so that restart().resume()
        // later replays the lifecycle through which the tab shows the new values.
        mainCtl.pause().stop();

        // The name: a 25-character name is cut at 20.
        tap(profile.findViewById(R.id.layout_user_name));
        Dialog dlg = ShadowDialog.getLatestDialog();
        EditText ed = dlg.findViewById(R.id.ed_user_name);
        // This name is 25 characters; the expected name on the next lines is its first 20.
        ed.setText("一二三四五六七八九十甲乙丙丁戊己庚辛壬癸子丑寅卯辰");
        tap(dlg.findViewById(R.id.tv_confirm));
        String name = "一二三四五六七八九十甲乙丙丁戊己庚辛壬癸";
        assertFalse(dlg.isShowing());
        assertTrue(Ui.texts(profile.findViewById(R.id.layout_user_name)).contains(name));

        // The gender: female.
        tap(profile.findViewById(R.id.layout_user_sex));
        tap(latestPopup().getContentView().findViewById(R.id.sex_user_female));
        assertTrue(Ui.texts(profile.findViewById(R.id.layout_user_sex)).contains("女"));

        // The avatar: the system picker, then the crop app.
        tap(profile.findViewById(R.id.img_avatar));
        // The sdcard option starts the system content picker, which this test answers itself.
        tap(latestPopup().getContentView().findViewById(R.id.team_icon_sdcard));
        Intent picker = Ui.nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File picked = new File(profile.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), jpeg(640, 480));
        // The picked picture comes back as a file Uri in the result's data, as a gallery app would
        // return it.
        Shadows.shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        byte[] cropped = jpeg(300, 300);
        // answerCrop asserts that the crop was started on the picked Uri, then supplies the
        // 300×300 bytes as its output.
        answerCrop(profile, Uri.fromFile(picked), cropped);

        tap(profile.findViewById(R.id.tv_save));
        Ui.waitFor("the save", profile::isFinishing);
        // Brings the tab back to the foreground; the lines after it check what the tab now shows.
        mainCtl.restart().resume();
        assertEquals(name, tabName.getText().toString());
        assertFalse(tabSex.isActivated());
        // The tab loads the new avatar: the picture stored by the upload stand-in under its key.
        String avatar = pictureLoadedInto(main.findViewById(R.id.img_avatar));
        // The upload server stores each picture under a key starting with img_ and serves it from
        // its base URL.
        assertTrue(avatar, avatar.startsWith(Host.server().baseUrl() + "img_"));
        // The bytes served are identical to the crop output, so the app uploads the crop file as
        // it is.
        assertArrayEquals(cropped, get(avatar));
        JsonObject saved = serverUser();
        assertEquals(name, saved.get("nickName").getAsString());
        assertEquals(0, saved.get("gender").getAsInt());
    }

    @Test
    public void cameraPictureGoesThroughTheCropAndIsSavedAsTheAvatar() throws Exception {
        // A fresh login per phone number keeps each test's server record apart.
        ProfileActivity profile = loggedInProfile("13800061002");
        // Without a camera and the CAMERA permission, the camera option would not start the
        // capture intent this test waits for.
        allowCamera(profile);
        tap(profile.findViewById(R.id.img_avatar));
        tap(latestPopup().getContentView().findViewById(R.id.team_icon_camera));
        Intent camera = Ui.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names where the camera must write. This may be a FileProvider content Uri;
        // fileOf maps it to the real file in the cache.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shotFile = fileOf(shot);
        Files.write(shotFile.toPath(), jpeg(800, 600));
        // A camera result carries no data intent, so the app has to read the picture from its own
        // output Uri.
        Shadows.shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        byte[] cropped = jpeg(300, 300);
        // The crop must be started on the camera's Uri itself.
        answerCrop(profile, shot, cropped);

        // The crop shows at once, and the camera's file is gone.
        assertTrue(((ImageView) profile.findViewById(R.id.img_avatar)).getDrawable() instanceof BitmapDrawable);
        // The app deletes the camera file once the crop is in.
        assertFalse(shotFile.exists());
        tap(profile.findViewById(R.id.tv_save));
        Ui.waitFor("the save", profile::isFinishing);
        assertArrayEquals(cropped, get(serverUser().get("avatar").getAsString()));
    }

    @Test
    public void cancelledOrEmptyCameraShotLeavesTheAvatarAlone() throws Exception {
        ProfileActivity profile = loggedInProfile("13800061003");
        // The record before any edit, to compare with after the save.
        String avatar = serverUser().get("avatar").getAsString();
        allowCamera(profile);
        // The camera is cancelled: no crop and no complaint.
        tap(profile.findViewById(R.id.img_avatar));
        tap(latestPopup().getContentView().findViewById(R.id.team_icon_camera));
        Intent camera = Ui.nextStarted();
        Shadows.shadowOf(profile).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancel shows no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
        // The camera answers without having written a picture.
        Shadows.shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("拍照失败，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(Ui.nextStarted());

        tap(profile.findViewById(R.id.tv_save));
        Ui.waitFor("the save", profile::isFinishing);
        assertEquals(avatar, serverUser().get("avatar").getAsString());
    }

    @Test
    public void failedAvatarUploadIsReportedAndNothingIsSaved() throws Exception {
        // The previous host is kept so the finally block can put it back for later tests.
        String uploadHost = System.getProperty(QiniuUtils.UPLOAD_HOST_PROPERTY);
        // Port 0 binds a free port. Closing the socket right away leaves a port that refuses
        // connections, so the upload fails quickly with a connection error.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(QiniuUtils.UPLOAD_HOST_PROPERTY, "127.0.0.1:" + closed.getLocalPort());
        }
        try {
            ProfileActivity profile = loggedInProfile("13800061004");
            JsonObject before = serverUser();
            tap(profile.findViewById(R.id.layout_user_sex));
            tap(latestPopup().getContentView().findViewById(R.id.sex_user_female));
            tap(profile.findViewById(R.id.img_avatar));
            tap(latestPopup().getContentView().findViewById(R.id.team_icon_sdcard));
            File picked = new File(profile.getCacheDir(), "picked.jpg");
            Files.write(picked.toPath(), jpeg(64, 64));
            Shadows.shadowOf(profile).receiveResult(Ui.nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            answerCrop(profile, Uri.fromFile(picked), jpeg(300, 300));
            // The upload starts as soon as the crop arrives and fails there first.
            Ui.waitFor("the upload to fail", () -> "图片上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

            // Clearing the toasts makes the next wait see a new toast from the save, not the first
            // one.
            ShadowToast.reset();
            tap(profile.findViewById(R.id.tv_save));
            Ui.waitFor("the upload to fail again", () -> "图片上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            // The save stops at the failed upload: the screen stays open and the record is
            // unchanged, gender included.
            assertFalse(profile.isFinishing());
            assertEquals(before, serverUser());
        } finally {
            System.setProperty(QiniuUtils.UPLOAD_HOST_PROPERTY, uploadHost);
        }
    }

    // ---- helpers ----

    private static ProfileActivity loggedInProfile(String phone) {
        // The login leaves the token in CommonData, which ProfileActivity uses when it is set up.
        Ui.logIn(phone);
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    /** The device's camera, which the user allowed the app to use. */
    private static void allowCamera(Activity activity) {
        // Camera 0 with default info, so the device reports one camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The logged-in user as the server stand-in holds it. */
    private static JsonObject serverUser() throws IOException {
        // The record is fetched as the app would fetch it, with the current login token; the user
        // sits under the reply's data key.
        HttpURLConnection conn = (HttpURLConnection) new URL(Host.server().baseUrl() + "user").openConnection();
        conn.setRequestProperty("access-token", CommonData.token);
        try (InputStream in = conn.getInputStream()) {
            return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject().getAsJsonObject("data");
        } finally {
            conn.disconnect();
        }
    }

    /** A tap, then the main looper runs on (ButterKnife takes the next tap only after that). */
    private static void tap(View view) {
        // performClick returns true only when a click listener ran, so a dead view fails here.
        assertTrue(view.performClick());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow latestPopup() {
        // The popup the last tap opened, which must still be on screen.
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop;
    }

    /** The host's crop app: crops source into the output the app asked for, and answers. */
    private static void answerCrop(Activity activity, Uri source, byte[] cropped) throws IOException {
        // The crop app is expected to be started next, on the given source.
        Intent crop = Ui.nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(source, crop.getData());
        // The app reads the crop from the output Uri it passed, so the bytes go there and the
        // result intent stays empty.
        Files.write(fileOf(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(), cropped);
        Shadows.shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /**
     * The file behind a Uri the app hands to the camera or crop app: a file Uri, or one of the
     * app's FileProvider under its cache path. (The apps write there; under Robolectric a write
     * through the content resolver fails on closing its descriptor.)
     */
    private static File fileOf(Uri uri) {
        // A file Uri already holds the path.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        List<String> path = uri.getPathSegments();
        assertEquals("cache", path.get(0));
        return new File(app.getCacheDir(), String.join("/", path.subList(1, path.size())));
    }

    /** The address Glide was last asked to load into view (its request is the view's tag). */
    private static String pictureLoadedInto(ImageView view) throws ReflectiveOperationException {
        // Glide stores its request as the view's tag; the private model field holds what was asked
        // for, here the URL.
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return String.valueOf(model.get(request));
    }

    /** A real JPEG picture of the given size. */
    private static byte[] jpeg(int width, int height) throws IOException {
        // Red rises with x, green with y, and blue is fixed at 0x80. For width 640 at x = 320, red
        // is 320*255/640 = 127.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x80);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false when it has no JPEG writer, so the picture would be empty.
        assertTrue(ImageIO.write(image, "jpg", out));
        return out.toByteArray();
    }

    /**
     * Reads the whole body; read returns -1 at the end, which stops the loop.
     */
    private static byte[] get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    private static View recommendRow(MainActivity main, String title) {
        RecyclerView list = main.findViewById(R.id.recycler_data);
        // More than one item means the page's posts have arrived.
        Ui.waitFor("the recommend list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // Only rows laid out as children are searched, so the post must be in the first 1920
        // pixels of the list.
        Ui.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView tv = child.findViewById(R.id.tv_new_title);
            if (tv != null && title.equals(tv.getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + title + " in " + Ui.texts(list));
    }

    /** Taps the row's share icon and then a target in the share menu; returns the menu. */
    private static PopupWindow pickShareTarget(View row, int target) {
        // Unlike tap, the looper is not idled here, so the popup must be open as soon as the click
        // returns.
        row.findViewById(R.id.img_share).performClick();
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(target).performClick();
        return pop;
    }

    /** The message WeChat's entry activity was started with, decoded by the SDK. */
    private static SendMessageToWX.Req sentToWeChat() {
        // The share starts WeChat's activity with the message in its extras; the SDK's Req
        // rebuilds the message from that Bundle.
        Intent intent = Ui.nextStarted();
        assertNotNull("WeChat was not started", intent);
        assertEquals(Host.WECHAT_PACKAGE, intent.getComponent().getPackageName());
        return new SendMessageToWX.Req(intent.getExtras());
    }

    private static void assertPost(SendMessageToWX.Req req) {
        assertEquals(POST_TITLE, req.message.title);
        // The description joins author and title; the link is the API host from the system
        // property, followed by share/article/ and the post id.
        assertEquals(POST_AUTHOR + " 的声音：" + POST_TITLE, req.message.description);
        assertEquals(System.getProperty("hurecord.api.host") + "share/article/" + POST_ID,
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }
}
