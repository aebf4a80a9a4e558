/*
 * Records microphone audio into a PCM file, optionally mixed with a background PCM track, lets the
 * user play the take back, then encodes it to MP3 and uploads it with a title and an optional
 * cover image. The four-value mainStatus drives the whole screen: the worker-thread record loops
 * run while it equals STATUS_RECORDING, and recordHandler ticks on the main thread every 500 ms to
 * refresh the time label and end recording at 60 s. Both playback threads are stopped through the
 * shared isPlayingPCM flag. Upload is a callback chain: encode, handler result, token, cover
 * compress and upload, audio upload, server save, finish.
 */
package com.soltatra.hurecord.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.audiorecord.DataEncodeThread;
import com.soltatra.hurecord.data.BaseObserver;
import com.soltatra.hurecord.data.RspData;
import com.soltatra.hurecord.data.RxJavaAction;
import com.soltatra.hurecord.listener.DlgActionListener;
import com.soltatra.hurecord.permission.PermissionHelper;
import com.soltatra.hurecord.permission.RuntimeRationale;
import com.soltatra.hurecord.popwin.ImageSelectMenuPopwindow;
import com.soltatra.hurecord.qiniu.ImageCompressUtils;
import com.soltatra.hurecord.qiniu.QiniuUtils;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.router.RouterPath;
import com.soltatra.hurecord.utils.AsyncPlayerUtil;
import com.soltatra.hurecord.utils.AudioUtil;
import com.soltatra.hurecord.utils.CommonDlgUtil;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.CropAvatarUtil;
import com.soltatra.hurecord.utils.FileUtils;
import com.soltatra.hurecord.utils.MD5Utils;
import com.soltatra.hurecord.utils.TimeUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.zhihu.matisse.Matisse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 上传音频类
 */
@Route(path = RouterPath.Page_AUDIO_RECORD)
public class UploadAudioActivity extends BaseDLActivity {

    public static final String RECORD_MP3 = "RECORD_MP3";
    public static final String RECORD_LEN = "RECORD_LEN";

    @BindView(R.id.img_record)
    ImageView imgRecord;
    @BindView(R.id.tv_record)
    TextView tvRecord;
    @BindView(R.id.img_status)
    ImageView imgStatus;
    @BindView(R.id.tv_record_status)
    TextView tvRecordStatus;
    @BindView(R.id.layout_container)
    LinearLayout layoutContainer;
    @BindView(R.id.et_input_title)
    EditText etInputTitle;
    @BindView(R.id.img_audio_thumb)
    ImageView imgAudioThumb;
    @BindView(R.id.layout_add_bg_thumb)
    LinearLayout layoutAddBgThumb;
    @BindView(R.id.tv_upload_confirm)
    TextView tvUploadConfirm;
    @BindView(R.id.layout_add_title)
    LinearLayout layoutAddTitle;
    @BindView(R.id.layout_add_bg_music)
    LinearLayout layoutAddBgMusic;
    @BindView(R.id.icon_back)
    ImageView iconBack;
    @BindView(R.id.tv_bg_name)
    TextView tvBgName;

    /**
     * The usual cycle is NORMAL to RECORDING (set on the worker thread once the microphone
     * starts), RECORDING to RECORDED through stopRecord, then RECORDED and RECORDED_PLAYING
     * toggling on each tap; a recording error drops back to NORMAL.
     */
    public static final int STATUS_NORMAL_RECORD = 0;   // 普通音频录制状态
    public static final int STATUS_RECORDING = 1;   // 音频录制中的状态
    public static final int STATUS_RECORDED = 2;    // 录制完成，未播放状态
    public static final int STATUS_RECORDED_PLAYING = 3;    // 录制完成，正在播放状态
    /**
     * Both handler ticks measure elapsed whole seconds from this value, truncated: 7.6 s after the
     * start gives 7.
     */
    public long startRecordTime = 0;    // 开始录制时间,或者开播放时间
    public int mainStatus = STATUS_NORMAL_RECORD;  // 默认是非录制状态
    /**
     * Stays 60 while recording without music; micRecord sets it from the background file size and
     * every finished take sets it from the recorded file size, and the label and the playback tick
     * compare against it.
     */
    public int recordPCMTimeLen = MAX_RECORD_AUDIO_LEN;     // 录制的PCM时间长度,录音状态是60s,结束录音后变为实际录制长度
    public static final int MAX_RECORD_AUDIO_LEN = 60;  // 录音最长时长为60s

    /**
     * Request code for the music picker; the result arrives in onActivityResult under this value.
     */
    private final int REQUEST_BG_MUSIC = 10001; //选择背景音乐
    private String uploadAudioUrl;
    private String uploadThumbUrl;
    /**
     * Fetched once by fetchUploadToken and then reused for every later cover and audio upload on
     * this screen.
     */
    public String audioBucketToken;
    /**
     * Created with the activity, so messages are handled on the main thread; all UI changes made
     * from worker threads go through it or runOnUiThread.
     */
    public Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 100 and 101 come from the DataEncodeThread started in compressAudio2MP3, which
                // is given this handler.
                case 100:
                    // 转码成功
                    compressMP3Result(1);
                    break;
                case 101:
                    // 转码失败
                    compressMP3Result(0);
                    break;
                // Playback progress tick; once the state leaves RECORDED_PLAYING it is not
                // rescheduled, so the loop ends by itself.
                case 2:
                    if (mainStatus == STATUS_RECORDED_PLAYING) {
                        // 播放中的
                        int recordPlayLen = (int) ((System.currentTimeMillis() - startRecordTime) / 1000);
                        // Strict greater-than: with recordPCMTimeLen 12 the label shows 12 of 12
                        // and the state only returns to RECORDED at elapsed 13.
                        if (recordPlayLen > recordPCMTimeLen) {
                            mainStatus = STATUS_RECORDED;
                            chgIconStatus();
                        } else {
                            // 播放状态更新
                            tvRecordStatus.setText(recordStrFormat(recordPlayLen, recordPCMTimeLen));
                            recordHandler.sendEmptyMessageDelayed(2, 500);
                        }
                    }
                    break;
                // Recording tick, rescheduled every 500 ms while the state stays RECORDING.
                case 0:
                    // 通知录制状态
                    // 录制时间超过60s,自动为录制完成
                    if (mainStatus == STATUS_RECORDING) {
                        int recordPlayLen = (int) ((System.currentTimeMillis() - startRecordTime) / 1000);
                        // Checked only on ticks, so the stop lands up to half a second after 60 s;
                        // at elapsed 60.2 s the value is 60 and stopRecord runs.
                        if (recordPlayLen >= MAX_RECORD_AUDIO_LEN) {
                            stopRecord();
                        } else {
                            // 处于录制状态
                            tvRecordStatus.setText(recordStrFormat(recordPlayLen, recordPCMTimeLen));
                            recordHandler.sendEmptyMessageDelayed(0, 500);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_audio;
    }

    @Override
    public void initViews() {
        // mainStatus is still NORMAL here, so this shows the start-recording icon and label.
        chgIconStatus();
        AudioUtil.initAction(this);
    }

    /**
     * 根据不同的状态,做不同的操作
     */
    private void doMainAction() {
        // Handles taps on the main icon: record, stop, play or pause, depending on the current
        // state.
        if (mainStatus == STATUS_NORMAL_RECORD) {
            // 录制音频
            checkRecordAudio();
        } else if (mainStatus == STATUS_RECORDING) {
            // 正在录制,点击停止录制
            stopRecord();
        } else if (mainStatus == STATUS_RECORDED) {
            // 录制完成,url播放停止状态
            tvUploadConfirm.setTextColor(getResources().getColor(R.color.baseColor));
            // The end-of-playback callback in threadPlayPCM only resets the state if it is still
            // RECORDED_PLAYING, so a pause made earlier is not overridden.
            mainStatus = STATUS_RECORDED_PLAYING;
            chgIconStatus();
            // 播放已经录制的PCM文件
            playPcmFile(AudioUtil.pcmFilePath(this), true);
            // 记录开始播放的时间,定时更新播放进度
            startRecordTime = System.currentTimeMillis();
            // Starts the message-2 progress tick against the fresh startRecordTime.
            recordHandler.sendEmptyMessageDelayed(2, 500);
        } else if (mainStatus == STATUS_RECORDED_PLAYING) {
            // 录制完成,url播放开始状态,点击暂停播放
            mainStatus = STATUS_RECORDED;
            chgIconStatus();
            // 停止播放录制的音频
            tryToStopPCMPlay();
        }
    }

    /**
     * 停止录制声音
     */
    public void stopRecord() {
        // 状态改变后录制线程会退出循环
        mainStatus = STATUS_RECORDED;
        // 停止背景音乐播放
        tryToStopPCMPlay();
        chgIconStatus();
    }

    /**
     * 改变图标的状态
     */
    public void chgIconStatus() {
        // The re-record controls are hidden first and shown again only in the two recorded states.
        imgRecord.setVisibility(View.INVISIBLE);
        tvRecord.setVisibility(View.INVISIBLE);
        if (mainStatus == STATUS_NORMAL_RECORD) {
            // 点击开始录制
            imgStatus.setImageResource(R.drawable.icon_record);
            tvRecordStatus.setText(R.string.str_hw_audio_record);
        } else if (mainStatus == STATUS_RECORDING) {
            // 点击结束录制
            imgStatus.setImageResource(R.drawable.icon_record);
            // A running take starts at 0 against the 60 s maximum.
            tvRecordStatus.setText(recordStrFormat(0, MAX_RECORD_AUDIO_LEN));
        } else if (mainStatus == STATUS_RECORDED_PLAYING) {
            // 播放停止键
            imgStatus.setImageResource(R.drawable.icon_detail_pause);
            tvRecord.setVisibility(View.VISIBLE);
            imgRecord.setVisibility(View.VISIBLE);
            tvRecordStatus.setText(recordStrFormat(0, recordPCMTimeLen));
        } else if (mainStatus == STATUS_RECORDED) {
            // 播放开始键
            imgRecord.setVisibility(View.VISIBLE);
            tvRecord.setVisibility(View.VISIBLE);
            imgStatus.setImageResource(R.drawable.icon_detail_play);
            tvRecordStatus.setText(recordStrFormat(0, recordPCMTimeLen));
        }
    }

    /**
     * 录制音频
     * 检测录制音频权限
     */
    private void checkRecordAudio() {
        // On grant recording starts; on denial the settings dialog appears only if the permission
        // is permanently denied, otherwise nothing happens and the user can tap again.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.RECORD_AUDIO)
                .rationale(new RuntimeRationale(R.string.str_permission_deny_audio_content))
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        startToRecord();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (AndPermission.hasAlwaysDeniedPermission(UploadAudioActivity.this, Manifest.permission.RECORD_AUDIO)) {
                            PermissionHelper.showSettingDialog(UploadAudioActivity.this, R.string.str_permission_deny_audio_content, null);
                        }
                    }
                })
                .start();
    }

    /**
     * 音频压缩成MP3
     * 1:成功
     * 0:失败
     */
    private void compressMP3Result(int result) {
        // 0 hides the progress and reports an encode failure; any other value continues to the
        // upload.
        if (result == 0) {
            setProgressVisibility(false);
            CommonUtil.showToast(R.string.str_compress_mp3_error);
        } else {
            // 音频转码完成
            uploadMP32Qiniu();
        }
    }

    /**
     * 格式化音频时长显示
     */
    private String recordStrFormat(int playLen, int recordLen) {
        return TimeUtils.formatAudioLen(playLen, recordLen);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends a running take or playback; NORMAL and RECORDED are left as they
        // are.
        if (mainStatus == STATUS_RECORDING) {
            // 录制状态时停止录制
            stopRecord();
        } else if (mainStatus == STATUS_RECORDED_PLAYING) {
            // 播放状态
            mainStatus = STATUS_RECORDED;
            chgIconStatus();
            // 结束播放
            tryToStopPCMPlay();
        }
    }

    /**
     * 返回检测
     */
    private void checkBackPress() {
        // The hardware back key reaches here in every state; the on-screen back icon only reaches
        // it outside RECORDING and RECORDED_PLAYING.
        if (mainStatus == STATUS_RECORDING) {
            // 录制中则停止录制
            stopRecord();
        } else if (mainStatus == STATUS_RECORDED_PLAYING) {
            // 结束播放
            mainStatus = STATUS_RECORDED;
            chgIconStatus();
            // 结束播放
            tryToStopPCMPlay();
        } else if (mainStatus == STATUS_RECORDED) {
            // 已经录制完的状态,弹框询问是否删除
            CommonDlgUtil.showConfirmCancelDlg(this, R.string.str_confirm_del_recorded, new DlgActionListener() {
                @Override
                public void cancelBtnClick() {
                }

                @Override
                public void confirmBtnClick() {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the default finish never runs and checkBackPress decides
        // instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.icon_back, R.id.layout_add_bg_music, R.id.img_status, R.id.img_record, R.id.layout_add_bg_thumb, R.id.tv_upload_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                // 录制中用户的提示
                if (mainStatus == STATUS_RECORDING) {
                    CommonUtil.showToast(R.string.str_stop_record_first);
                } else if (mainStatus == STATUS_RECORDED_PLAYING) {
                    CommonUtil.showToast(R.string.str_stop_record_first);
                } else {
                    checkBackPress();
                }
                break;
            case R.id.layout_add_bg_music:
                // 背景音乐
                ARouter.getInstance().build(RouterPath.Page_SELECTBGMUSIC).navigation(this,REQUEST_BG_MUSIC);
                break;
            case R.id.layout_add_bg_thumb:
                // 从照相或者相册选择
                new ImageSelectMenuPopwindow(this).doShow(this, layoutContainer);
                break;
            case R.id.tv_upload_confirm:
                // Upload is also allowed during playback; only a running take blocks it here.
                if (mainStatus == STATUS_RECORDING) {
                    CommonUtil.showToast(R.string.str_stop_record_first);
                } else {
                    checkAndUploadMusic();
                }
                break;
            case R.id.img_status:
                // 做录制或者播放的动作
                doMainAction();
                break;
            case R.id.img_record:
                // 重新录制
                tryToStopPCMPlay();
                AudioUtil.initAction(this);
                startToRecord();
                break;
        }
    }

    /**
     * 检测上传音频
     */
    private void checkAndUploadMusic() {
        // Checks run in order: title first, then that a take exists; only then does encoding
        // start.
        if (TextUtils.isEmpty(CommonUtil.getEditTextStr(etInputTitle))) {
            CommonUtil.showToast(R.string.str_input_title_first);
            return;
        }
        if (mainStatus == STATUS_NORMAL_RECORD) {
            CommonUtil.showToast(R.string.str_record_audio_first);
            return;
        }
        compressAudio2MP3();
    }

    protected void startToRecord() {
        // 正在配乐不能录制音频
        if (isDLing) {
            CommonUtil.showToast(R.string.str_dl_hw_bgm);
            return;
        }
        // 没有选择背景音乐
        if (TextUtils.isEmpty(bgMusicPCMUrl)) {
            readyForRecord();
        } else {
            // 选择自己喜欢的背景音乐 , 有可能已经下载了
            dlMD5Name = MD5Utils.getMD5Str(bgMusicPCMUrl);
            // 后续判断如果不是纯跟读,需要插入原有数据的背景音乐
            File dlFile = new File(FileUtils.getCacheDirectory(this), dlMD5Name);
            // Set even when the download is still pending, so readyForRecord later takes the
            // background-music path.
            dlPcmPath = dlFile.getAbsolutePath();
            if (dlFile.exists()) {
                readyForRecord();
            } else {
                // 下载背景音乐
                setProgressVisibility(true);
                mProgressDialog.setCancelable(true);
                setProgressMsg(R.string.str_dl_hw_bgm);
                setProgressVisibility(true);
                tryToDLAudioFile(this, bgMusicPCMUrl);
            }
        }
    }

    /**
     * 准备录制
     */
    private void readyForRecord() {
        // 有背景音乐时先在后台播放
        if (!TextUtils.isEmpty(dlPcmPath)) {
            // Background music starts on its own thread with status updates off, so the track
            // ending on its own does not change mainStatus; it is not synchronized with the
            // microphone thread.
            playPcmFile(dlPcmPath, false);
        }
        // 开始录音
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decided by dlPcmPath, not bgMusicPCMUrl: a set path mixes the track into the
                // recording.
                if (TextUtils.isEmpty(dlPcmPath)) {
                    // 没有设置背景音乐
                    onlyRecord();
                } else {
                    // 有选择背景音乐
                    micRecord();
                }
            }
        }).start();
    }

    /**
     * 压缩转码
     */
    protected void compressAudio2MP3() {
        // The encoder reads the PCM file and writes the MP3 file on its own thread, then reports
        // 100 or 101 through recordHandler.
        setProgressMsg(R.string.str_compress_pcm2mp3);
        new DataEncodeThread(AudioUtil.pcmFilePath(this), AudioUtil.mp3FilePath(this), recordHandler).start();
    }

    static {
        // Loaded once when the class is initialized; if the library is missing, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("lamemp3");
    }

    @Override
    protected void dlFileSuc(String fileFullPath) {
        // Only informs the user; the next tap on the record icon starts recording with the cached
        // file.
        CommonUtil.showToast(R.string.str_dl_hw_bgm_suc);
    }

    /**
     * Volatile because it is written on the main thread and polled by playback threads; background
     * music and recorded playback share it, so one stop ends both.
     */
    private volatile boolean isPlayingPCM = false;   // 是否正在播放

    /**
     * 开始录制音频 ，但后台播放音頻
     */
    public void micRecord() {
        // If the file already exists createNewFile just returns false, and the output stream
        // opened below truncates it, so each take overwrites the last.
        File pcmFile = AudioUtil.pcmFile(this);
        try {
            pcmFile.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Create File fail:" + pcmFile.toString());
        }
        try {
            FileInputStream fis = new FileInputStream(dlPcmPath);
            BufferedInputStream bis = new BufferedInputStream(fis);
            DataInputStream dis = new DataInputStream(bis);

            FileOutputStream fos = new FileOutputStream(pcmFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            DataOutputStream dos = new DataOutputStream(bos);
            int bufferSize = AudioRecord.getMinBufferSize(AudioUtil.FREQUENCY, AudioUtil.CHANNELS, AudioUtil.AUDIO_ENCODING);
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioUtil.FREQUENCY, AudioUtil.CHANNELS,
                    AudioUtil.AUDIO_ENCODING, bufferSize);
            short[] buffer = new short[bufferSize];
            short original = 0;
            boolean bgMusicEnded = false;//背景音乐是否已读完
            audioRecord.startRecording();//开始录制
            // Set on this worker thread only after the microphone started, so a failure before
            // this point leaves the state at NORMAL.
            mainStatus = STATUS_RECORDING;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 计算出录制的PCM实际时间
                    countPCMFileLen(new File(dlPcmPath).length());
                    startRecordTime = System.currentTimeMillis();
                    chgIconStatus();
                    recordHandler.sendEmptyMessageDelayed(0, 500);
                }
            });
            // 开始录音,有音频点击则不停止
            while (mainStatus == STATUS_RECORDING) {
                int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
                CommonUtil.trackLogDebug("RECORD = " + bufferReadResult);
                // Each recorded sample consumes at most one background sample, so the output has
                // exactly as many samples as the microphone delivered.
                for (int i = 0; i < bufferReadResult; i++) {
                    // Once the background stream is used up, bgMusicEnded stays true, and every later
                    // sample is written as microphone only, with no further reads from dis.
                    if (bgMusicEnded || dis.available() <= 0) {
                        dos.writeShort(buffer[i]);
                        bgMusicEnded = true;
                    } else {
                        original = dis.readShort();
                        // Weighted mix done in int arithmetic, then truncated back to short:
                        // background 1000 and microphone 2000 give (1000 + 18000) / 10 = 1900.
                        original = (short) ((original + buffer[i] * 9) / 10);
                        dos.writeShort(original);
                    }
                }
            }
            dis.close();
            audioRecord.stop();
            audioRecord.release();
            dos.close();
            // Runs on this worker thread; the finally block then posts chgIconStatus so the label
            // shows the recorded length.
            countPCMFileLen(pcmFile.length());
        } catch (Throwable t) {
            CommonUtil.trackLogDebug(t.getMessage());
            CommonUtil.trackLogDebug("Record Fail");
            // Any failure, including an unavailable microphone, returns the screen to the
            // not-recorded state.
            mainStatus = STATUS_NORMAL_RECORD;
        } finally {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chgIconStatus();
                }
            });
        }
    }

    /**
     * 录制但不播放音频
     */
    private void onlyRecord() {
        // Same flow as micRecord without the background input; each microphone sample is written
        // unchanged as a big-endian short.
        File pcmFile = AudioUtil.pcmFile(this);
        try {
            pcmFile.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Create File fail:" + pcmFile.toString());
        }
        try {
            FileOutputStream fos = new FileOutputStream(pcmFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            DataOutputStream dos = new DataOutputStream(bos);
            int bufferSize = AudioRecord.getMinBufferSize(AudioUtil.FREQUENCY, AudioUtil.CHANNELS, AudioUtil.AUDIO_ENCODING);
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioUtil.FREQUENCY, AudioUtil.CHANNELS,
                    AudioUtil.AUDIO_ENCODING, bufferSize);
            short[] buffer = new short[bufferSize];
            audioRecord.startRecording();//开始录制
            mainStatus = STATUS_RECORDING;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // a new take counts up to the maximum again, not to the previous take's length
                    recordPCMTimeLen = MAX_RECORD_AUDIO_LEN;
                    startRecordTime = System.currentTimeMillis();
                    chgIconStatus();
                    recordHandler.sendEmptyMessageDelayed(0, 500);
                }
            });
            // 开始录音,有音频点击则不停止
            while (mainStatus == STATUS_RECORDING) {
                //从bufferSize中读取字节，返回读取的short个数
                int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
                CommonUtil.trackLogDebug("RECORD = " + bufferReadResult);
                for (int i = 0; i < bufferReadResult; i++) {
                    dos.writeShort(buffer[i]);
                }
            }
            audioRecord.stop();
            audioRecord.release();
            dos.close();
            countPCMFileLen(pcmFile.length());
        } catch (Throwable t) {
            CommonUtil.trackLogDebug(t.getMessage());
            CommonUtil.trackLogDebug("Record Fail");
            mainStatus = STATUS_NORMAL_RECORD;
        } finally {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chgIconStatus();
                }
            });
        }
    }

    /**
     * 计算pcm文件的录制长度
     *
     * @param fileByteLen 文件字节数
     */
    private void countPCMFileLen(long fileByteLen) {
        // Rounds the byte count up to whole units of FREQUENCY, then halves; with FREQUENCY 16000,
        // 960000 bytes give (960000 + 15999) / 16000 = 60, then 30 s.
        recordPCMTimeLen = (int) ((fileByteLen + AudioUtil.FREQUENCY - 1) / AudioUtil.FREQUENCY / 2);
    }

    protected void playPcmFile(final String pcmPath, final boolean isUpdateStatus) {
        // Set before the thread starts, so a stop that comes first is not undone by it.
        isPlayingPCM = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null path would fail in the File constructor here, so threadPlayPCM's own null
                // check never sees it.
                threadPlayPCM(new File(pcmPath), isUpdateStatus);
            }
        }).start();
    }

    /**
     * Streams the file in chunks of up to 8000 shorts: a 20000-sample file plays as 8000, 8000 and
     * 4000 samples.
     */
    private void threadPlayPCM(File pcmFile, final boolean isUpdateStatus) {
        if (pcmFile == null) {
            return;
        }
        final short[] buffer = new short[8000];
        try {
            FileInputStream fis = new FileInputStream(pcmFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
            DataInputStream dis = new DataInputStream(bis);
            int bufferSize = AudioRecord.getMinBufferSize(AudioUtil.FREQUENCY, AudioUtil.CHANNELS, AudioUtil.AUDIO_ENCODING);
            // Each call replaces the shared audioTrack field, so the field only refers to the
            // latest playback.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AudioUtil.FREQUENCY, AudioUtil.CHANNELS, AudioUtil.AUDIO_ENCODING, bufferSize,
                    AudioTrack.MODE_STREAM);
            audioTrack.play();
            // The flag is checked per sample and per chunk, so a stop takes effect within one
            // read.
            while (isPlayingPCM && dis.available() > 0) {
                int i = 0;
                while (isPlayingPCM && dis.available() > 0 && i < buffer.length) {
                    buffer[i] = dis.readShort();
                    i++;
                }
                //边读边写边
                if (isPlayingPCM) {
                    audioTrack.write(buffer, 0, i);
                } else {
                    // A stop in the middle of a chunk discards it and any queued audio instead of
                    // writing it.
                    audioTrack.flush();
                }
            }
            dis.close();
            audioTrack.stop();
            audioTrack.release();
            isPlayingPCM = false;
            // 播放完毕修改对应的状态
            if (isUpdateStatus) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mainStatus == STATUS_RECORDED_PLAYING) {
                            mainStatus = STATUS_RECORDED;
                            chgIconStatus();
                        }
                    }
                });
            }
        } catch (Throwable t) {
            // Errors end playback silently, with only a debug log.
            CommonUtil.trackLogDebug("PLAY ERROR msg = " + t.getMessage());
        }
    }

    private AudioTrack audioTrack;// 配乐生声

    public String returnMP3FilePath() {
        return AudioUtil.mp3FilePath(this);
    }

    /**
     * Only signals the playback threads; they exit at their next flag check, not right away.
     */
    protected void tryToStopPCMPlay() {
        isPlayingPCM = false;
    }

    //获取背景音乐的pcm文件
    private String dlMD5Name;
    /**
     * Empty or null means no background track; readyForRecord and micRecord both rely on it.
     */
    private String dlPcmPath;
    /**
     * Holds the PCM URL made by replacing .mp3 with .pcm in the picked track's URL.
     */
    public String bgMusicPCMUrl = "";    // 背景音乐

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped first, so none reach this handler after it is nulled.
        recordHandler.removeCallbacksAndMessages(null);
        recordHandler = null;
        if (asyncPlayer == null) {
            tryToStopPCMPlay();
        } else {
            asyncPlayer.stop();
        }
        tryToStopPCMPlay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ImageSelectMenuPopwindow.REQUEST_CODE_CHOOSE_IMAGE:
                    // 相册选择
                    if (data == null) {
                        return;
                    }
                    // Only the first selected image is used as the cover.
                    thumbUri = Matisse.obtainResult(data).get(0);
                    showThumb();
                    break;
                case ImageSelectMenuPopwindow.REQUEST_CAPTURE:
                    // 拍照
                    if (CropAvatarUtil.getTempCaptureUri(this) == null) {
                        CommonUtil.showToast(R.string.take_picture_error);
                        return;
                    }
                    thumbUri = CropAvatarUtil.getTempCaptureUri(this);
                    showThumb();
                    break;
                case REQUEST_BG_MUSIC: //背景音乐
                     bgMusicPCMUrl = data.getStringExtra(SelectBgMusicActivity.EXTRA_BG_MUSIC);
                     String musicTitle=data.getStringExtra(SelectBgMusicActivity.EXTRA_TITLE);
                     tvBgName.setText(musicTitle);
                     if(!TextUtils.isEmpty(bgMusicPCMUrl)) {
                         // Empty results stay empty, so startToRecord treats the choice as no
                         // background music.
                         bgMusicPCMUrl = bgMusicPCMUrl.replace(".mp3", ".pcm");
                     }
                    break;
            }
        }
    }

    /**
     * Null means no cover; tryToUploadMedia then skips straight to the audio upload.
     */
    private Uri thumbUri;   // 录制音频的头像

    /**
     * 显示的图片头像
     */
    private void showThumb() {
        imgAudioThumb.setImageURI(thumbUri);
    }

    private void uploadMP32Qiniu() {
        // The token is fetched only when none is cached; fetchUploadToken continues to
        // tryToUploadMedia itself on success.
        if (TextUtils.isEmpty(audioBucketToken)) {
            // 获取上传音频的token
            fetchUploadToken();
        } else {
            tryToUploadMedia();
        }
    }

    /**
     * 先上传封面,再上传音频
     */
    private void tryToUploadMedia() {
        if (thumbUri != null) {
            compressThumb();
        } else {
            tryToUploadAudio();
        }
    }

    /**
     * 压缩封面图片
     */
    private void compressThumb() {
        String sourcePath = CommonUtil.getFileFullPath(this, thumbUri);
        // onError posts to the main thread before touching views; onSuccess calls tryToUploadThumb
        // directly.
        ImageCompressUtils
                .from(this)
                .load(sourcePath)
                .execute(new ImageCompressUtils.OnCompressListener() {
                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        tryToUploadThumb(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setProgressVisibility(false);
                                CommonUtil.showToast(R.string.str_post_class_pics_fail);
                            }
                        });
                    }
                });
    }

    /**
     * One counter for both cover and audio uploads, reset only when a token is fetched; one cover
     * failure leaves 1, so the first audio failure then gives up.
     */
    private int retryCnt = 0;

    /**
     * 上传头像
     */
    private void tryToUploadThumb(final File thumbFile) {
        QiniuUtils.from(this)
                .queue(thumbFile, 0, new QiniuUtils.UploadListener() {
                    @Override
                    public void onSuccess(File picFile, String key) {
                        // The public address is the host from the hurecord.audio.host system
                        // property, or the built-in default, followed by the returned key.
                        uploadThumbUrl = System.getProperty("hurecord.audio.host", "http://audios.cdn.example/") + key;
                        CommonUtil.trackLogDebug("SAVE PIC = " + uploadThumbUrl);
                        tryToUploadAudio();
                    }

                    @Override
                    public void onError(File picFile, int errorCode) {
                        // Two failures in total end the chain: the first failure retries, the
                        // second hides the progress and shows an error.
                        retryCnt++;
                        if (retryCnt >= 2) {
                            setProgressVisibility(false);
                            CommonUtil.showToast(R.string.str_post_class_pics_fail);
                        } else {
                            tryToUploadThumb(thumbFile);
                        }
                    }
                }, audioBucketToken);
    }

    /**
     * 获取上传audio的token
     * 注意该参数是音频的上传参数,与发布动态的凭证不是同一个
     */
    private void fetchUploadToken() {
        // This token is for the audio bucket and is also passed to the cover upload.
        RetrofitConfig.createService().fetchUploadToken("custom").compose(RxJavaAction.setThread())
                .subscribe(new BaseObserver<String>(UploadAudioActivity.this, false, false) {
            @Override
            protected void onSuccess(RspData<String> value) {
                audioBucketToken = value.data;
                // A new token resets the retry budget for the following uploads.
                retryCnt = 0;
                tryToUploadMedia();
            }

            @Override
            protected void onFailAction() {
                super.onFailAction();
                setProgressVisibility(false);
                CommonUtil.showToast(R.string.str_retry_upload);
            }
        });
    }

    /**
     * 上传音频
     */
    private void tryToUploadAudio() {
        // Uploads the MP3 written by the encoder; success moves on to saving the record on the
        // server.
        File audioFile = new File(returnMP3FilePath());
        QiniuUtils.from(this)
                .queueAudio(audioFile, 0, new QiniuUtils.UploadListener() {
                    @Override
                    public void onSuccess(File audioFile, String key) {
                        uploadAudioUrl = System.getProperty("hurecord.audio.host", "http://audios.cdn.example/") + key;
                        CommonUtil.trackLogDebug("SAVE AUDIO = " + uploadAudioUrl);
                        saveInfo2Server();
                    }

                    @Override
                    public void onError(File audioFile, int errorCode) {
                        retryCnt++;
                        if (retryCnt >= 2) {
                            setProgressVisibility(false);
                            CommonUtil.showToast(R.string.str_post_audio_fail);
                        } else {
                            tryToUploadAudio();
                        }
                    }
                }, audioBucketToken);
    }

    /**
     * 保存音频信息到服务器
     */
    private void saveInfo2Server() {
        // picture is sent only when a cover was uploaded; title and sourceUrl are always sent.
        callParams.clear();
        // 组装信息
        callParams.put("title", CommonUtil.getEditTextStr(etInputTitle));
        if (!TextUtils.isEmpty(uploadThumbUrl)) {
            callParams.put("picture", uploadThumbUrl);
        }
        callParams.put("sourceUrl", uploadAudioUrl);
        BaseObserver baseObserver = new BaseObserver(this, false, true) {
            @Override
            protected void onSuccess(RspData entity) {
                setProgressVisibility(false);
                // Finishing is the last step of the chain and leaves the screen without setting a
                // result.
                finish();
            }

            @Override
            protected void onFailAction() {
                super.onFailAction();
                setProgressVisibility(false);
                CommonUtil.showToast(R.string.str_post_audio_fail);
            }
        };
        // The assembled map is sent as a single JSON string.
        RetrofitConfig.createService().uploadAudio(CommonUtil.obj2Json(callParams))
                .compose(RxJavaAction.setThread())
                .subscribe(baseObserver);
    }

    private AsyncPlayerUtil asyncPlayer;// 异步播放音频未用 预留
}
