package com.soltatra.hurecord;

import android.Manifest;
import android.hardware.Camera;
import android.provider.MediaStore;
import com.soltatra.hurecord.utils.CropAvatarUtil;
import org.robolectric.shadows.ShadowCamera;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soltatra.hurecord.activity.MainActivity;
import com.soltatra.hurecord.activity.PostedAudioActivity;
import com.soltatra.hurecord.activity.SelectBgMusicActivity;
import com.soltatra.hurecord.activity.UploadAudioActivity;
import com.soltatra.hurecord.pojo.NewsItemData;
import com.soltatra.hurecord.utils.AudioUtil;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.FileUtils;
import com.soltatra.hurecord.utils.MD5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Record and publish, background music, and my uploads. */
@RunWith(RobolectricTestRunner.class)
public class RecordPublishTest {
    /**
     * The record screen's status text before any recording: the prompt to tap and start.
     */
    private static final String TO_RECORD = "点击开始录音";

    @Test
    public void recordCountsStopsPlaysBackAndRecordsAgain() throws Exception {
        // Logs in with the given phone and opens the record screen from the main screen.
        UploadAudioActivity rec = openRecordScreen("13800000714");
        TextView status = rec.findViewById(R.id.tv_record_status);
        assertEquals(TO_RECORD, status.getText().toString());
        // The re-record button shows only once a take exists.
        assertEquals(View.INVISIBLE, rec.findViewById(R.id.img_record).getVisibility());

        tap(rec, R.id.img_status);
        awaitRecording(rec);
        // Time recorded over the one-minute limit.
        assertEquals("00:00/01:00", status.getText().toString());
        // The microphone hands out samples no faster than real time, so a real second must pass;
        // the idle then runs the screen's tick, which reads the wall clock.
        Thread.sleep(1100);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("00:01/01:00", status.getText().toString());

        tap(rec, R.id.img_status);
        awaitTake(rec);
        long bytes = AudioUtil.pcmFile(rec).length();
        // At 16000 samples a second and two bytes each, one second is 32000 bytes.
        assertTrue(bytes >= 16000 * 2);
        // whole seconds of 16-bit mono PCM, as the screen counts them
        assertEquals((bytes + 15999) / 16000 / 2, rec.recordPCMTimeLen);
        // For 35200 bytes the count is (35200 + 15999) / 16000 = 3, then 3 / 2 = 1, shown as
        // 00:00/00:01.
        assertEquals("00:00/00:0" + rec.recordPCMTimeLen, status.getText().toString());
        assertEquals(View.VISIBLE, rec.findViewById(R.id.img_record).getVisibility());

        // the take plays to its end and stops by itself
        tap(rec, R.id.img_status);
        // The first tap after a take plays it back.
        assertEquals(UploadAudioActivity.STATUS_RECORDED_PLAYING, rec.mainStatus);
        Ui.waitFor("the take to play to its end", () -> rec.mainStatus == UploadAudioActivity.STATUS_RECORDED);
        // The speaker here takes no time, so the next taps are made before the playback's end
        // report is handled, as on a device where the user taps while the take still plays.
        tap(rec, R.id.img_status);
        // Play, then stop before the playback's end report is handled: the screen ends in the
        // recorded state.
        tapBeforeTheEndReport(rec, R.id.img_status);
        assertEquals(UploadAudioActivity.STATUS_RECORDED, rec.mainStatus);

        // re-record while the take plays
        tap(rec, R.id.img_status);
        // Tapping re-record while the take plays starts a new recording on the app's thread.
        tapBeforeTheEndReport(rec, R.id.img_record);
        // Idling here would also run the old playback's queued end report, so the wait leaves the
        // queue alone.
        waitWithoutIdling("the new recording", () -> rec.mainStatus == UploadAudioActivity.STATUS_RECORDING);
        // About 0.3 s of real recording, much shorter than the first take of over a second.
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The old playback's end report, now run by the idle, has not stopped the new recording.
        assertEquals(UploadAudioActivity.STATUS_RECORDING, rec.mainStatus);
        assertTrue(status.getText().toString().endsWith("/01:00"));
        tap(rec, R.id.img_status);
        awaitTake(rec);
        // The new take replaced the old file, so it is smaller than the first one.
        assertTrue(AudioUtil.pcmFile(rec).length() < bytes);
    }

    @Test
    public void recordingStopsAt60SecondsAndBackAsksBeforeDiscardingTheTake() {
        UploadAudioActivity rec = openRecordScreen("13800000724");
        tap(rec, R.id.img_status);
        awaitRecording(rec);
        // The screen's tick measures the recording from startRecordTime on the wall clock; moving
        // that start a minute back stands for a minute of recording.
        rec.startRecordTime -= 60_000;
        // One tick sees a minute passed and stops the recording by itself.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(UploadAudioActivity.STATUS_RECORDED, rec.mainStatus);
        awaitTake(rec);

        // The back key goes through the window's decor view, as a hardware key would.
        rec.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("已录制的音频还未发布，确定放弃吗？", dialogText(R.id.tv_core_dlg_msg));
        clickInDialog(R.id.tv_core_dlg_right); // cancel
        assertFalse(rec.isFinishing());
        // The back arrow in the title bar asks the same question.
        tap(rec, R.id.icon_back);
        assertEquals("已录制的音频还未发布，确定放弃吗？", dialogText(R.id.tv_core_dlg_msg));
        clickInDialog(R.id.tv_core_dlg_left); // confirm
        // Confirming closes the screen.
        assertTrue(rec.isFinishing());
    }

    @Test
    public void publishingNeedsATitleAndATake() {
        UploadAudioActivity rec = openRecordScreen("13800000734");
        // With both empty, the title is checked first.
        tap(rec, R.id.tv_upload_confirm);
        assertEquals("请先输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) rec.findViewById(R.id.et_input_title)).setText("没有录音");
        tap(rec, R.id.tv_upload_confirm);
        // A title without a take asks for a recording first.
        assertEquals("请先录制音频", ShadowToast.getTextOfLatestToast());
        assertFalse(rec.isFinishing());
    }

    @Test
    public void publishEncodesMp3UploadsItWithTheCoverAndItShowsInMyUploads() throws Exception {
        UploadAudioActivity rec = openRecordScreen("13800000744");
        // About one second of tone.
        recordTake(rec, 1000);
        // Two bytes per sample.
        long samples = AudioUtil.pcmFile(rec).length() / 2;

        tap(rec, R.id.layout_add_bg_thumb);
        // The cover button opens a popup window; its sdcard entry starts the gallery pick that
        // answerGallery answers.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.team_icon_sdcard).performClick();
        // A 1600 x 1200 photo, larger than the cover the app uploads.
        byte[] picked = jpeg(1600, 1200);
        answerGallery(rec, picked);
        assertNotNull(((ImageView) rec.findViewById(R.id.img_audio_thumb)).getDrawable());

        ((EditText) rec.findViewById(R.id.et_input_title)).setText("我的第一段录音");
        tap(rec, R.id.tv_upload_confirm);
        // The record screen finishes once the post is published.
        Ui.waitFor("the post to be published", rec::isFinishing);

        NewsItemData post = latestUpload();
        assertEquals("我的第一段录音", post.getTitle());

        byte[] mp3 = get(post.getSourceUrl());
        // An MPEG frame starts with eleven set sync bits: all of the first byte and the top three
        // bits of the second.
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xE0, mp3[1] & 0xE0);
        // MPEG-2 layer III frames of 576 samples at 16 kHz hold the whole take
        assertTrue(mp3Frames(mp3) * 576L >= samples);

        byte[] cover = get(post.getPicture());
        assertEquals(0xFF, cover[0] & 0xFF);
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals(0xD8, cover[1] & 0xFF);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(cover));
        // The cover is scaled to 1080 wide with its 4:3 ratio kept: 1200 * 1080 / 1600 = 810.
        assertEquals(1080, image.getWidth());
        assertEquals(810, image.getHeight());
    }

    @Test
    public void cameraCoverIsShownAndPublishedWithThePost() throws Exception {
        UploadAudioActivity rec = openRecordScreen("13800000745");
        recordTake(rec, 500);

        // Gives the device a camera, which the camera entry needs along with the camera permission
        // granted next.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Shadows.shadowOf(rec.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(rec, R.id.layout_add_bg_thumb);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.team_icon_camera).performClick();
        // Waits until the screen has asked for a capture.
        Ui.waitFor("the camera", () -> Shadows.shadowOf(rec).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(rec).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo goes to the file the app reads after a capture, and the result carries no data
        // intent.
        Files.write(CropAvatarUtil.getTempCaptureFile().toPath(), jpeg(800, 600));
        Shadows.shadowOf(rec).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) rec.findViewById(R.id.img_audio_thumb)).getDrawable());

        ((EditText) rec.findViewById(R.id.et_input_title)).setText("相机封面");
        tap(rec, R.id.tv_upload_confirm);
        Ui.waitFor("the post to be published", rec::isFinishing);
        NewsItemData post = latestUpload();
        BufferedImage cover = ImageIO.read(new ByteArrayInputStream(get(post.getPicture())));
        // An 800-wide photo is published at its own width, not widened to 1080.
        assertEquals(800, cover.getWidth());
    }

    @Test
    public void pickedMusicIsDownloadedFirstAndMixedUnderTheVoice() throws Exception {
        UploadAudioActivity rec = openRecordScreen("13800000715");
        tap(rec, R.id.layout_add_bg_music);
        SelectBgMusicActivity picker = Ui.open(SelectBgMusicActivity.class);
        RecyclerView list = picker.findViewById(R.id.recycler_data);
        // Waits for at least four rows from the server before looking at them.
        Ui.waitFor("the music list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4);
        // Ui.layout is called so the rows exist as child views for the texts and clicks below.
        Ui.layout(list);
        List<String> titles = Ui.texts(list);
        assertTrue(titles.containsAll(Arrays.asList("轻快钢琴", "舒缓吉他", "清晨鸟鸣", "夜晚星空")));
        picker.findViewById(R.id.tv_music_confirm).performClick();
        // Confirming with nothing picked shows the pick-first toast and keeps the picker open.
        assertEquals("请先选择一首背景音乐", ShadowToast.getTextOfLatestToast());
        musicRow(list, "轻快钢琴").performClick();
        // Picking a second piece unchecks the first: one choice at a time.
        musicRow(list, "舒缓吉他").performClick();
        // A new layout binds the rows to their new checked state.
        Ui.layout(list);
        assertFalse(((RadioButton) musicRow(list, "轻快钢琴").findViewById(R.id.rb_music_check)).isChecked());
        assertTrue(((RadioButton) musicRow(list, "舒缓吉他").findViewById(R.id.rb_music_check)).isChecked());
        picker.findViewById(R.id.tv_music_confirm).performClick();
        ShadowActivity shadowPicker = Shadows.shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
        String link = shadowPicker.getResultIntent().getStringExtra("bgmusic");
        // The result carries the picked piece's link under "bgmusic".
        assertEquals(Host.server().baseUrl() + "media/music/2.mp3", link);
        // Hands the picker's result to the record screen, as the system would.
        Shadows.shadowOf(rec).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowPicker.getResultIntent());
        assertEquals("舒缓吉他", ((TextView) rec.findViewById(R.id.tv_bg_name)).getText().toString());

        // the first tap fetches the piece's PCM twin, the next one records over it
        tap(rec, R.id.img_status);
        Ui.waitFor("the music download", () -> "背景音乐下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // The music is fetched as raw PCM, from the link with .mp3 replaced by .pcm.
        String pcmLink = link.replace(".mp3", ".pcm");
        // The cache file is named by the MD5 of the PCM link.
        File music = new File(FileUtils.getCacheDirectory(rec), MD5Utils.getMD5Str(pcmLink));
        assertArrayEquals(get(pcmLink), Files.readAllBytes(music.toPath()));
        // The download tap only fetches: the screen is ready to record but not recording.
        assertEquals(UploadAudioActivity.STATUS_NORMAL_RECORD, rec.mainStatus);
        recordTake(rec, 500);

        short[] bg = shorts(music);
        short[] take = shorts(AudioUtil.pcmFile(rec));
        // More than 4000 samples, a quarter second at 16 kHz.
        assertTrue(take.length > 4000);
        for (int i = 0; i < take.length; i++) {
            // Each recording gets a new microphone that starts at sample 0, so sample i of the
            // tone can be computed again here.
            short mic = (short) (3000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            // Each mixed sample is a tenth of the music plus nine tenths of the voice; at i = 0
            // the tone is 0, so a music sample of 500 gives 50.
            assertEquals("sample " + i, (short) ((bg[i] + mic * 9) / 10), take[i]);
        }
        // what lies under the voice is the piece's tune, read as the app reads PCM
        for (int i = 1; i < take.length; i++) {
            // Neighbouring music samples stay within 2000 of each other.
            assertTrue("music sample " + i, Math.abs(bg[i] - bg[i - 1]) < 2000);
        }
    }

    @Test
    public void aFailedMusicDownloadLeavesNoFileAndRecordsNothing() {
        UploadAudioActivity rec = openRecordScreen("13800000725");
        String gone = Host.server().baseUrl() + "media/music/99.mp3";
        // The extras a picker result would hold, handed straight to the screen.
        Intent picked = new Intent().putExtra("bgmusic", gone).putExtra("title", "已下架");
        tap(rec, R.id.layout_add_bg_music);
        // Ui.nextStarted gives the intent that the music button started.
        Shadows.shadowOf(rec).receiveResult(Ui.nextStarted(), Activity.RESULT_OK, picked);
        tap(rec, R.id.img_status);
        Ui.waitFor("the failed download", () -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The download flag and its progress dialog are both reset after the failure.
        assertFalse(rec.isDLing);
        assertFalse(rec.mProgressDialog.isShowing());
        // No partial PCM file is left in the cache under the link's MD5 name.
        assertFalse(new File(FileUtils.getCacheDirectory(rec), MD5Utils.getMD5Str(gone.replace(".mp3", ".pcm"))).exists());
        assertEquals(UploadAudioActivity.STATUS_NORMAL_RECORD, rec.mainStatus);
        // With the download failed, the tap recorded nothing.
        assertFalse(AudioUtil.pcmFile(rec).exists());
    }

    @Test
    public void recordButtonOpensTheRecordScreenBeforeThePlayerIsBound() {
        Ui.logIn("13800000716");
        // The playback service is left unbound when the main screen starts.
        Ui.playerNotBoundYet();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ui.open below picks up the record screen this button starts.
        main.findViewById(R.id.layout_audio).performClick();
        Ui.open(UploadAudioActivity.class);
    }

    @Test
    public void myUploadsPageThatFailedLoadsOnTheNextTryAndThePagesAfterIt() throws Exception {
        Ui.logIn("13800000717");
        // 41 posts make two full pages of 20 and one post on a third.
        for (int i = 1; i <= 41; i++) {
            publishOnServer("上传" + i);
        }
        PostedAudioActivity mine = Robolectric.buildActivity(PostedAudioActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.recycler_data);
        // The first page holds 20 posts.
        Ui.waitFor("the first page", () -> mine.adapterNewsList.size() == 20);
        Ui.layout(list);
        // The next page request fails; scrolling to the end again must load it, 40 rows, and one
        // more scroll the last post, 41.
        Ui.failNextPageThen(list, () -> {
            for (int rows : new int[]{40, 41}) {
                Ui.scrollToEndAgain(list);
                Ui.waitFor(rows + " uploads", () -> mine.adapterNewsList.size() == rows);
            }
        });
        HashSet<String> titles = new HashSet<>();
        for (NewsItemData post : mine.adapterNewsList) {
            titles.add(post.getTitle());
        }
        // 41 different titles: no page was lost or loaded twice.
        assertEquals(41, titles.size());
    }

    @Test
    public void myUploadsListPlayShareAndDeleteOnlyAfterConfirm() throws Exception {
        Ui.logIn("13800000713");
        // Published in this order, so the second is the newest.
        publishOnServer("我的上传一");
        publishOnServer("我的上传二");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_nav).findViewById(R.id.layout_profile).performClick();
        // Runs what the tab tap posted, so the profile tab is shown before its entry is tapped.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.layout_upload_list).performClick();
        PostedAudioActivity mine = Ui.open(PostedAudioActivity.class);
        RecyclerView list = mine.findViewById(R.id.recycler_data);
        Ui.waitFor("my uploads", () -> mine.adapterNewsList.size() == 2);
        Ui.layout(list);
        assertTrue(Ui.texts(list).containsAll(Arrays.asList("我的上传一", "我的上传二")));

        // The newest post is the first in the list.
        View first = newsRow(list, "我的上传二");
        int firstId = mine.adapterNewsList.get(0).getId();
        first.findViewById(R.id.layout_container).performClick();
        // The tap plays the post through the shared player in CommonData.curPlayer.
        Ui.waitFor("the post to play", () -> CommonData.curPlayer.isPlaying()
                && CommonData.curPlayer.getPlayingSong().getId() == firstId);

        first.findViewById(R.id.img_share).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_share_wx).performClick();
        Intent wechat = Ui.nextStarted();
        assertNotNull("nothing sent to WeChat", wechat);
        assertEquals(Host.WECHAT_PACKAGE, wechat.getComponent().getPackageName());

        // On the user's own posts the delete button shows and the like button is hidden.
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_del).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.img_laud).getVisibility());
        first.findViewById(R.id.img_del).performClick();
        assertEquals("确定删除这条音频吗？", dialogText(R.id.tv_core_dlg_msg));
        clickInDialog(R.id.tv_core_dlg_left); // cancel
        // Runs what the cancel posted before checking that nothing changed.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, mine.adapterNewsList.size());
        // The server still has the post too.
        assertTrue(serverTitles().contains("我的上传二"));
        first.findViewById(R.id.img_del).performClick();
        clickInDialog(R.id.tv_core_dlg_right); // confirm
        // After confirming, the deletion shows in the list and then on the server.
        Ui.waitFor("the deletion", () -> mine.adapterNewsList.size() == 1);
        assertEquals("我的上传一", mine.adapterNewsList.get(0).getTitle());
        assertEquals(Collections.singletonList("我的上传一"), serverTitles());
    }

    // ---- helpers ----

    /** Records for about the given time and waits for the take. */
    private static void recordTake(UploadAudioActivity rec, long millis) throws InterruptedException {
        // Starts, waits for the count, records in real time, stops and waits for the take.
        tap(rec, R.id.img_status);
        awaitRecording(rec);
        // Real time, since the microphone hands out samples at a device's pace.
        Thread.sleep(millis);
        tap(rec, R.id.img_status);
        awaitTake(rec);
    }

    /** Waits until the recording thread has started and the screen shows the count. */
    private static void awaitRecording(UploadAudioActivity rec) {
        TextView status = rec.findViewById(R.id.tv_record_status);
        // The status text leaving the start prompt shows the count has been drawn at least once.
        Ui.waitFor("the recording", () -> rec.mainStatus == UploadAudioActivity.STATUS_RECORDING
                && !TO_RECORD.equals(status.getText().toString()));
    }

    /** Waits until the recording thread has closed the take and the screen shows its seconds. */
    private static void awaitTake(UploadAudioActivity rec) {
        TextView status = rec.findViewById(R.id.tv_record_status);
        // All three must hold: the state, the length in seconds derived from the file as in the
        // first test, and the text that shows it.
        Ui.waitFor("the take", () -> rec.mainStatus == UploadAudioActivity.STATUS_RECORDED
                && rec.recordPCMTimeLen == (AudioUtil.pcmFile(rec).length() + 15999) / 16000 / 2
                && status.getText().toString().equals(String.format("00:00/00:%02d", rec.recordPCMTimeLen)));
    }

    /** A tap once ButterKnife takes taps again, while the playback's end report waits in the queue. */
    private static void tapBeforeTheEndReport(Activity activity, int id) throws InterruptedException {
        Shadows.shadowOf(Looper.getMainLooper()).runOneTask(); // ButterKnife's re-enabling, posted first
        // The end report arrives later, so the queue is watched until it holds something, without
        // running it.
        waitWithoutIdling("the playback's end report", () -> !Shadows.shadowOf(Looper.getMainLooper()).isIdle());
        // The click comes before that report is handled.
        activity.findViewById(id).performClick();
    }

    /** Waits for another thread, leaving what it posts to the main looper queued. */
    private static void waitWithoutIdling(String what, BooleanSupplier condition) throws InterruptedException {
        // A five-second limit, checked every 5 ms.
        long end = System.currentTimeMillis() + 5000;
        // Nothing here runs the main looper, so what other threads post stays queued for the test
        // to run later.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    private static UploadAudioActivity openRecordScreen(String phone) {
        Ui.logIn(phone);
        // The main screen's record button opens the record screen, which Ui.open returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_audio).performClick();
        return Ui.open(UploadAudioActivity.class);
    }

    /** The newest post on the "my uploads" screen, once its list has loaded. */
    private static NewsItemData latestUpload() {
        // A new uploads screen loads the list from the server; its first row is the newest post.
        PostedAudioActivity mine = Robolectric.buildActivity(PostedAudioActivity.class).setup().get();
        Ui.waitFor("my uploads", () -> !mine.adapterNewsList.isEmpty());
        return mine.adapterNewsList.get(0);
    }

    /** A tap a moment after the last one: ButterKnife takes clicks again from the next frame. */
    private static void tap(Activity activity, int id) {
        // Idling first runs ButterKnife's re-enabling, so the tap is not dropped.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Either dialog button closes the dialog.
        assertFalse(dialog.isShowing());
    }

    private static View musicRow(RecyclerView list, String title) {
        return rowWith(list, R.id.tv_music_title, title);
    }

    private static View newsRow(RecyclerView list, String title) {
        return rowWith(list, R.id.tv_new_title, title);
    }

    private static View rowWith(RecyclerView list, int textId, String title) {
        // Only rows laid out as children are searched, so Ui.layout must run first.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The system's picker: the user picks a photo, which it hands back as a media content Uri.
     * Robolectric's image decoder can't read a photo through a file descriptor (SDK 35, legacy
     * graphics), so this gallery hands it out as a stream only, which ImageDecoder falls back to.
     */
    private static void answerGallery(Activity activity, byte[] photo) {
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        // A media content Uri like a gallery's; its number is only an id.
        Uri uri = Uri.parse("content://media/external/images/media/4711");
        // Registers Gallery for the "media" authority, so the resolver finds a provider for the
        // Uri.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The image decoder reads the photo from this stream supplier.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(photo));
        // The picker's answer: OK, with the photo's Uri as data.
        Shadows.shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The gallery's media provider, which serves its photos as streams (above). */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Refusing a file descriptor makes the decoder fall back to the stream.
            throw new FileNotFoundException("served as a stream");
        }

        @Override
        public String getType(Uri uri) {
            // Each Uri reports JPEG, as the photo handed out is one.
            return "image/jpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No rows are served; the photo is read only as a stream.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static byte[] jpeg(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A gradient: red grows with x, green with y, blue stays 0x80; at x = 800 of 1600,
                // red is 800 * 255 / 1600 = 127.
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x80);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO encodes the image as JPEG in memory.
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Counts MPEG-2 layer III frames (16 kHz: 72 * bitrate / rate bytes each) from the start. */
    private static int mp3Frames(byte[] mp3) {
        // MPEG-2 layer III bitrates in kbit/s, by the header's four-bit index.
        int[] bitrates = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int frames = 0;
        int at = 0;
        // A frame header is 0xFF, then 0xF2 or 0xF3: the rest of the sync, MPEG-2, layer III, and
        // either value of the protection bit.
        while (at + 4 <= mp3.length && (mp3[at] & 0xFF) == 0xFF && (mp3[at + 1] & 0xFE) == 0xF2) {
            int kbps = bitrates[(mp3[at + 2] >> 4) & 0x0F];
            // A frame is 72 * bitrate / 16000 bytes plus the padding bit; 32 kbps gives 72 * 32000
            // / 16000 = 144 bytes, or 145 when padded.
            at += 72 * kbps * 1000 / 16000 + ((mp3[at + 2] >> 1) & 1);
            frames++;
        }
        // The frames must run exactly to the file's end, with no tag or stray bytes after them.
        assertEquals("frames up to the end", mp3.length, at);
        return frames;
    }

    /** 16-bit PCM as the app reads and writes it (DataInputStream: big-endian). */
    private static short[] shorts(File pcm) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(new FileInputStream(pcm)));
        // One short per two bytes; an odd last byte is left out.
        short[] out = new short[(int) (pcm.length() / 2)];
        for (int i = 0; i < out.length; i++) {
            // readShort reads two bytes, high byte first.
            out[i] = in.readShort();
        }
        in.close();
        return out;
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Sends the same access-token header the app sends.
        c.setRequestProperty("access-token", CommonData.token);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A post of the logged-in user, published straight to the server stand-in. */
    static void publishOnServer(String title) throws IOException {
        // A POST to "article" creates a post for the user of the token.
        HttpURLConnection c = (HttpURLConnection) new URL(Host.server().baseUrl() + "article").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("access-token", CommonData.token);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"title\":\"" + title + "\",\"sourceUrl\":\"" + Host.server().baseUrl()
                    + "media/audio/3.mp3\"}").getBytes(StandardCharsets.UTF_8));
        }
        // 200 means the server stored the post.
        assertEquals(HttpURLConnection.HTTP_OK, c.getResponseCode());
        c.getInputStream().close();
    }

    private static List<String> serverTitles() throws IOException {
        // The user's posts come back as JSON with a "data" array.
        String json = new String(get(Host.server().baseUrl() + "user/articles"), StandardCharsets.UTF_8);
        List<String> titles = new ArrayList<>();
        // Each post's "title" is collected in the order the server lists them.
        for (com.google.gson.JsonElement post : new com.google.gson.JsonParser().parse(json).getAsJsonObject().getAsJsonArray("data")) {
            titles.add(post.getAsJsonObject().get("title").getAsString());
        }
        return titles;
    }
}
