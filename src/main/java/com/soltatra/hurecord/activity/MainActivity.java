/*
 * Hosts the main screen: four tab fragments share one container, and switching tabs shows one
 * fragment and hides the rest. A bound PlaybackService acts as the player. EventBus events from
 * the fragments and from hardware media keys (routed through a MediaSession or
 * RemoteControlClient) drive play, pause, next and previous on it. After a PlayingSongEvent, a 500
 * ms handler loop posts progress events and, while Bluetooth A2DP is on, pushes the current
 * track's metadata to the media session. At start it takes one location fix for a logged-in user
 * and uploads it, and a second back press within two seconds finishes it.
 */
package com.soltatra.hurecord.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.data.BaseObserver;
import com.soltatra.hurecord.data.RspData;
import com.soltatra.hurecord.data.RxJavaAction;
import com.soltatra.hurecord.fragments.FocusFragment;
import com.soltatra.hurecord.fragments.HistoryFragment;
import com.soltatra.hurecord.fragments.HomeFragment;
import com.soltatra.hurecord.fragments.ProfileFragment;
import com.soltatra.hurecord.musicplay.IPlayback;
import com.soltatra.hurecord.musicplay.PlayList;
import com.soltatra.hurecord.musicplay.PlaybackService;
import com.soltatra.hurecord.pojo.NewsItemData;
import com.soltatra.hurecord.receiver.MediaButtonIntentReceiver;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.router.RouterPath;
import com.soltatra.hurecord.utils.BaseEvents;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Opened by other screens through RouterPath under the main-page path; it registers itself as the
 * player's IPlayback.Callback once the service binds, though each callback body here is empty.
 */
@Route(path = RouterPath.Page_MAIN)
public class MainActivity extends BaseActivity implements IPlayback.Callback {

    @BindView(R.id.fragment_container)
    FrameLayout fragmentContainer;
    @BindView(R.id.layout_audio)
    LinearLayout layoutAudio;
    @BindView(R.id.bottom_nav)
    LinearLayout bottomNav;

    /**
     * Static tab count that selectFragment loops over when toggling tab views; createFragments
     * resets it to the number of fragments created (4), and it must not exceed the size of
     * layoutTabs or get() throws.
     */
    private static int TAB_NUM = 4;
    /**
     * Order matches fragmentList: 0 home, 1 focus, 2 history, 3 profile, so selectFragment(i)
     * activates the tab view and shows the fragment at the same index.
     */
    @BindViews({R.id.layout_main, R.id.layout_focus, R.id.layout_history, R.id.layout_profile})
    List<LinearLayout> layoutTabs;

    /**
     * Filled once by createFragments; every fragment stays added to the container and only its
     * visibility changes afterwards.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private FragmentManager fragmentManager;
    /**
     * Set as soon as bindService is called rather than when the connection arrives, so onDestroy
     * unbinds exactly once.
     */
    private boolean mIsServiceBound = false;

    /**
     * When true, the next onResume clears it and resumes the player if it is not playing.
     */
    private boolean backPlayAudio = false;
    /**
     * Casts the binder to PlaybackService.LocalBinder to reach the service object directly, then
     * hands it to onPlaybackServiceBound, which makes it the player.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlaybackService.LocalBinder binder = (PlaybackService.LocalBinder) service;
            mPlaybackService = binder.getService();
            onPlaybackServiceBound(mPlaybackService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when the service connection is lost, not on unbindService; it
            // clears both references to the service.
            mPlaybackService = null;
            onPlaybackServiceUnbound();
        }
    };

    /**
     * mPlayer and mPlaybackService point to the same service object through two types: the
     * IPlayback interface for play control and the concrete class for notifications and
     * getPlayingSong.
     */
    private IPlayback mPlayer;
    private PlaybackService mPlaybackService;

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Self-rescheduling tick: each message posts a progress event and queues the next message 500
     * ms later before any other check, so the loop keeps running even with no player or song. It
     * stops only when its messages are removed.
     */
    private Handler songHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            EventBus.getDefault().post(new BaseEvents.PlayingSongProgressEvent());
            songHandler.sendEmptyMessageDelayed(0, 500);

            if (CommonData.curPlayer == null) return;
            final NewsItemData info = CommonData.curPlayer.getPlayingSong();

            if (null == info) {

                return;
            }
            // Broadcasts the playing item's source as "artist", plus the play state and duration,
            // under the action string below.
            Intent intent = new Intent("com.android.music.metachanged");
            intent.putExtra("artist", info.getFrom());
            intent.putExtra("playing", CommonData.curPlayer.isPlaying());
            intent.putExtra("duration", CommonData.curPlayer.getDuration());
            sendBroadcast(intent);
            // Position is derived from a percentage: with duration 200000 ms and progress 25,
            // position = 200000 * 25 / 100 = 50000 ms; multiplying before dividing keeps the
            // integer result exact.
            trackMedia(mPlayer.getPlayingSong(), mPlayer.getDuration(),
                    mPlayer.getDuration() * mPlayer.getProgress() / 100);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Order matters: the fragment manager must be set before createFragments uses it, and the
        // fragments must exist before selectFragment(0) shows one.
        fragmentManager = getSupportFragmentManager();
        createFragments();

        // Binding completes asynchronously, so mPlayer stays null until onServiceConnected runs
        // later on the main thread.
        bindService(new Intent(this, PlaybackService.class), mConnection, BIND_AUTO_CREATE);
        mIsServiceBound = true;

        selectFragment(0);
        initLocation();

        // Registers the media-button receiver and sets up the media session whose callback turns
        // key presses into EventBus events.
        registerMediaOnlyBtn();
    }

    /**
     * The record button requires login, pauses any playing item, and then opens the recording
     * page; the four tab views map to fragment indices 0 to 3.
     */
    @OnClick({R.id.layout_main, R.id.layout_focus, R.id.layout_history, R.id.layout_profile, R.id.layout_audio})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_audio: {
                if (!CommonData.userLogined()) {
                    RouterPath.GoToActivity(RouterPath.Page_LOGIN);
                    return;
                }

                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                }

                RouterPath.GoToActivity(RouterPath.Page_AUDIO_RECORD);
                break;
            }
            case R.id.layout_main: {
                selectFragment(0);
                break;
            }
            case R.id.layout_focus: {
                selectFragment(1);
                break;
            }
            case R.id.layout_history: {
                selectFragment(2);
                break;
            }

            case R.id.layout_profile: {
                selectFragment(3);
                break;
            }
        }
    }

    /**
     * Adds all four fragments in one transaction, so every tab is created up front and later
     * switches only show or hide; the order of fragmentList defines the tab indices.
     */
    public void createFragments() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        HomeFragment homeFragment = new HomeFragment();
        fragmentList.add(homeFragment);
        transaction.add(R.id.fragment_container, homeFragment);

        FocusFragment focusFragment = new FocusFragment();
        fragmentList.add(focusFragment);
        transaction.add(R.id.fragment_container, focusFragment);

        HistoryFragment historyFragment = new HistoryFragment();
        fragmentList.add(historyFragment);
        transaction.add(R.id.fragment_container, historyFragment);

        ProfileFragment profileFragment = new ProfileFragment();
        fragmentList.add(profileFragment);
        transaction.add(R.id.fragment_container, profileFragment);

        transaction.commit();
        MainActivity.TAB_NUM = fragmentList.size();
    }

    /**
     * Tabs 1 and 2 need a logged-in user: without one it opens login and leaves the current tab
     * and its highlight untouched. Otherwise it activates only the chosen tab view and, in one
     * transaction, shows that fragment and hides the others. An index outside 0 to 3 hides all of
     * them and activates none.
     */
    public void selectFragment(int selectIndex) {
        if ((selectIndex == 1 || selectIndex == 2) && !CommonData.userLogined()) {
            RouterPath.GoToActivity(RouterPath.Page_LOGIN);
            return;
        }

        for (int i = 0; i < TAB_NUM; i++) {
            layoutTabs.get(i).setActivated(i == selectIndex);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            if (i == selectIndex) {
                transaction.show(fragmentList.get(i));
            } else {
                transaction.hide(fragmentList.get(i));
            }
        }
        transaction.commit();

    }

    /**
     * Makes the bound service the active player, publishes it through CommonData.curPlayer so
     * songHandler can read it, and registers this activity for player callbacks.
     */
    public void onPlaybackServiceBound(PlaybackService service) {
        mPlayer = service;
        CommonData.curPlayer = this.mPlayer;

        mPlayer.registerCallback(this);
    }

    /**
     * Drops the callback registration and the local player reference.
     */
    public void onPlaybackServiceUnbound() {
        mPlayer.unregisterCallback(this);
        mPlayer = null;
    }

    /**
     * Wraps the single item in a new PlayList and plays it with the append flag false, unlike
     * onPlaySongListEvent, which lets the event choose.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaySongEvent(BaseEvents.PlaySongEvent event) {

        PlayList list = new PlayList(event.song);
        mPlayer.play(list, false);
    }

    /**
     * Ignores events without a list; otherwise the event's appendEnd decides whether the list is
     * added to the end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaySongListEvent(BaseEvents.PlaySongListEvent event) {
        if (null == event.songList) return;
        mPlayer.play(event.songList, event.appendEnd);
    }

    /**
     * Toggles between play and pause. The centre control and the play, pause, stop, headset-hook
     * and play/pause keys from MediaSessionCallback all arrive here; the notification is refreshed
     * before the toggle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChgPlaySongStatusEvent(BaseEvents.CenterClickEvent event) {

        if (mPlaybackService != null) {
            mPlaybackService.updateNotification();
        }

        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.play();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBtmClickPlayEvent(BaseEvents.BottomClickEvent event) {

        if (mPlaybackService != null) {
            mPlaybackService.updateNotification();
        }

        // The notification is refreshed whenever the service is bound, but the track only changes
        // while isResumeState is set.
        if (isResumeState) {
            playNextSong();
        }
    }

    /**
     * Same pattern as onBtmClickPlayEvent but steps to the previous item; the previous-track key
     * arrives here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreClickPlayEvent(BaseEvents.PreItemEvent event) {

        if (mPlaybackService != null) {
            mPlaybackService.updateNotification();
        }

        if (isResumeState) {
            playPreSong();
        }
    }

    /**
     * The null check covers next/previous events that arrive before the service binds or after it
     * unbinds.
     */
    private void playNextSong() {
        if (mPlayer == null) return;
        mPlayer.playNext();
    }

    private void playPreSong() {
        if (mPlayer == null) return;
        mPlayer.playPre();
    }

    /**
     * Unbinds once using mIsServiceBound, stops the progress loop and drops the handler, stops the
     * location client if initLocation created one, and releases media-button handling.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mIsServiceBound) {
            mIsServiceBound = false;
            unbindService(mConnection);
        }

        if (null != songHandler) {
            songHandler.removeCallbacksAndMessages(null);
            songHandler = null;
        }

        if (null != mLocationClient) {
            // Exceptions from the location client are printed and swallowed so the rest of
            // teardown still runs.
            try {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        unregisterMediaOnlyBtn();
    }

    /**
     * Stops the progress loop, refreshes the notification and, for a logged-in user, reports a
     * read of the playing item by its id; a success response is ignored and failures go to
     * BaseObserver's default handling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvWaitReset(BaseEvents.WaitResetEvent event) {
        songHandler.removeCallbacksAndMessages(null);
        mPlaybackService.updateNotification();

        if (!CommonData.userLogined()) return;
        RetrofitConfig.createService().countPostReadNum(mPlaybackService.getPlayingSong().getId())
                .compose(RxJavaAction.setThread())
                .subscribe(new BaseObserver<RspData>(this, false, false) {
                    @Override
                    protected void onSuccess(RspData data) {

                    }

                    @Override
                    protected void onFailAction() {
                        super.onFailAction();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvStartPlayEvent(BaseEvents.PlayingSongEvent event) {

        // Starts the 500 ms progress loop when playback begins.
        songHandler.sendEmptyMessageDelayed(0, 500);

        mPlaybackService.updateNotification();
    }

    /**
     * On completion, stops the progress loop and refreshes the notification, like a wait reset but
     * without the read report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvCompleteReset(BaseEvents.PlayCompleteSong song) {
        songHandler.removeCallbacksAndMessages(null);
        mPlaybackService.updateNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (backPlayAudio) {
            backPlayAudio = false;

            if (null != mPlayer && !mPlayer.isPlaying()) {
                mPlayer.play();
            }
        }
    }


    /**
     * True during the two-second window after a first back press.
     */
    private boolean bShowExit = false;

    /**
     * Back twice to exit: message 0 toggles bShowExit. The first press shows a toast and schedules
     * message 1 in 2000 ms to close the window. A second press inside the window drops the handler
     * and finishes. Example: back at 0 ms shows the toast and back at 1500 ms finishes, but a back
     * at 2500 ms arrives after message 1 reset the flag and shows the toast again.
     */
    private Handler exitHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    bShowExit = !bShowExit;
                    if (bShowExit) {
                        CommonUtil.showToast(R.string.str_exit_again);
                        if (exitHandler != null) {
                            exitHandler.sendEmptyMessageDelayed(1, 2000);
                        }
                    } else {
                        if (null != exitHandler) {
                            exitHandler.removeCallbacksAndMessages(null);
                            // With the handler set to null, any later back press in onKeyDown
                            // finishes directly.
                            exitHandler = null;
                        }
                        MainActivity.this.finish();
                    }
                    break;
                }
                case 1: {
                    bShowExit = false;
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every back press is consumed here, so the activity does not close on the first press
        // while exitHandler exists; other keys take the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null == exitHandler) {
                finish();
            } else {
                exitHandler.sendEmptyMessage(0);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Created only by initLocation for a logged-in user, so it stays null otherwise and onDestroy
     * skips it.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * On success, uploads the address and then stops and destroys the client, matching the
     * single-fix option set in initLocation; errors are only logged.
     */
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (null != aMapLocation) {
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    double latitude = aMapLocation.getLatitude();//获取纬度
                    double longitude = aMapLocation.getLongitude();//获取经度

                    String address = aMapLocation.getAddress();

                    if (TextUtils.isEmpty(address)) {
                        // Example: with an empty address, province P and city C, the uploaded
                        // address is "P-C".
                        address = aMapLocation.getProvince() + "-" + aMapLocation.getCity();
                    }

                    tryToUploadLocation(address, latitude, longitude);

                    mLocationClient.stopLocation();//停止定位
                    mLocationClient.onDestroy();//销毁定位客户端

                } else {
                    CommonUtil.trackLogDebug("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * Requests one battery-saving fix, with the once-location and latest-fix options set and a 10
     * s interval; skipped entirely when no user is logged in.
     */
    private void initLocation() {

        if (false == CommonData.userLogined()) {
            return;
        }

        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(mAMapLocationListener);

        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setInterval(10 * 1000);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationClient.setLocationOption(mLocationOption);

        mLocationClient.startLocation();
    }

    /**
     * Serialises address, longitude and latitude into JSON and posts them; the result is ignored
     * and failures use BaseObserver's default handling.
     */
    private void tryToUploadLocation(String location, double lat, double lng) {

        // callParams is shared, so it is cleared to keep keys from an earlier request out of this
        // upload.
        callParams.clear();

        callParams.put("address", location);
        callParams.put("longitude", lng);
        callParams.put("latitude", lat);

        RetrofitConfig.createService().uploadUserAddress(CommonUtil.obj2Json(callParams))
                .compose(RxJavaAction.setThread())
                .subscribe(new BaseObserver<RspData>(this, false, false) {
                    @Override
                    protected void onSuccess(RspData data) {

                    }

                    @Override
                    protected void onFailAction() {
                        super.onFailAction();
                    }
                });
    }

    /**
     * Left empty; playback changes in this class are driven by the EventBus handlers instead.
     */
    @Override
    public void onPlayStatusChanged(boolean isPlaying) {

    }

    @Override
    public void onSwitchLast(@Nullable NewsItemData last) {

    }

    @Override
    public void onSwitchNext(@Nullable NewsItemData next) {

    }

    @Override
    public void onComplete(@Nullable NewsItemData next) {


    }


    /**
     * Clears isProcessingMedia when its delayed message fires, ending the one-second key debounce
     * that MediaSessionCallback starts; as a static field, the flag is shared by every instance of
     * this activity.
     */
    private static Handler mediaHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            isProcessingMedia = false;
            super.dispatchMessage(msg);
        }
    };
    private static boolean isProcessingMedia = false;

    /**
     * mAudioManager is created lazily in initBLEMedia and read by trackMedia; mRemoteControlClient
     * is used below API 21 and mMediaSession from 21.
     */
    private AudioManager mAudioManager;
    private RemoteControlClient mRemoteControlClient;
    private MediaSession mMediaSession;

    /**
     * Registers MediaButtonIntentReceiver as the media-button target through AudioManager, then
     * sets up the control object for this API level; unregisterMediaOnlyBtn undoes both.
     */
    private void registerMediaOnlyBtn() {
        AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        am.registerMediaButtonEventReceiver(new ComponentName(getPackageName(),
                MediaButtonIntentReceiver.class.getName()));

        initBLEMedia();
    }

    private void unregisterMediaOnlyBtn() {
        AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        am.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(),
                MediaButtonIntentReceiver.class.getName()));

        destroyBLEMedia();
    }


    /**
     * Below API 21 it registers a RemoteControlClient whose PendingIntent broadcasts
     * ACTION_MEDIA_BUTTON. From 21 it creates an active MediaSession that handles buttons and
     * transport controls through MediaSessionCallback. The null checks make repeated calls reuse
     * the existing object.
     */
    private void initBLEMedia() {

        if (null == mAudioManager) {
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (null == mRemoteControlClient) {
                CommonUtil.trackLogDebug("API " + Build.VERSION.SDK_INT + " lower then 21");
                CommonUtil.trackLogDebug("Using RemoteControlClient API.");

                mRemoteControlClient = new RemoteControlClient(
                        PendingIntent.getBroadcast(this, 0, new Intent(Intent.ACTION_MEDIA_BUTTON), 0));
                mAudioManager.registerRemoteControlClient(mRemoteControlClient);
            }
        } else {
            if (null == mMediaSession) {
                CommonUtil.trackLogDebug("API " + Build.VERSION.SDK_INT + " greater or equals 21");
                CommonUtil.trackLogDebug("Using MediaSession API.");

                mMediaSession = new MediaSession(this, "PlayerServiceMediaSession");
                mMediaSession.setCallback(new MediaSessionCallback());
                mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
                        | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
                mMediaSession.setActive(true);
            }
        }
    }

    /**
     * Publishes title, artist, album, duration and track number, plus a playing state at the given
     * position with speed 1.0, on whichever object initBLEMedia created for this API level.
     */
    private void onTrackChanged(String title, String artist, String album, long duration, long position, long number) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // < api 21
            RemoteControlClient.MetadataEditor editor = mRemoteControlClient.editMetadata(true);
            editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title);
            editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
            editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
            editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
            editor.putLong(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, number);
            editor.apply();
            mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING, position, 1.0f);
        } else {

            MediaMetadata metadata = new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadata.METADATA_KEY_ALBUM, album)
                    .putLong(MediaMetadata.METADATA_KEY_DURATION, duration)
                    .putLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER, number)
                    .build();

            mMediaSession.setMetadata(metadata);

            // Reported as playing, with ACTION_PLAY as the only advertised action; the
            // elapsedRealtime timestamp lets the system extrapolate the position from the moment
            // of the update.
            PlaybackState state = new PlaybackState.Builder()
                    .setActions(PlaybackState.ACTION_PLAY)
                    .setState(PlaybackState.STATE_PLAYING, position, 1.0f, SystemClock.elapsedRealtime())
                    .build();

            mMediaSession.setPlaybackState(state);
        }
    }

    /**
     * Releases whichever of the two control objects this API level uses.
     */
    public void destroyBLEMedia() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (null != mAudioManager && mRemoteControlClient != null) {
                mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
            }
        } else {
            if (null != mMediaSession) {
                mMediaSession.release();
            }
        }
    }

    /**
     * Pushes metadata only while Bluetooth A2DP audio is on, using the item's nickname as artist,
     * an empty album and its id as track number; songHandler calls it every 500 ms.
     */
    public void trackMedia(NewsItemData info, int duration, int position) {

        boolean bConnect = mAudioManager.isBluetoothA2dpOn();

        if (bConnect) {
            CommonUtil.trackLogDebug("isBluetoothA2dpOn() = true");

            onTrackChanged(info.getTitle(), info.getNickName(), "", duration,
                    position, info.getId());
        }
    }


    /**
     * Translates hardware media keys into the same EventBus events the on-screen controls use,
     * with a one-second debounce shared through isProcessingMedia; every path returns true, so the
     * session never falls back to default handling.
     */
    private class MediaSessionCallback extends MediaSession.Callback {

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

            // Check for KeyEvent's actions.
            if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                KeyEvent keyEvent = mediaButtonEvent
                        .getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                // If there is no key passed to receiver, do nothing.
                if (null == keyEvent) {
                    return true;
                }

                int keycode = keyEvent.getKeyCode();
                // The key action is not checked, so a key-up within the second is dropped here
                // just like a repeated press.
                if (isProcessingMedia) return true;

                // Ignore further key presses for one second
                isProcessingMedia = true;
                // Example: play/pause at t=0 posts one CenterClickEvent, another at t=0.6 s is
                // ignored, and one at t=1.2 s toggles again.
                mediaHandler.sendEmptyMessageDelayed(0, 1000);

                CommonUtil.trackLogDebug("press key:" + keycode);

                // Play, pause, stop, headset hook and play/pause all toggle through
                // CenterClickEvent; previous and next post the events handled by
                // onPreClickPlayEvent and onBtmClickPlayEvent.
                switch (keycode) {

                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        EventBus.getDefault().post(new BaseEvents.CenterClickEvent());
                        return true;

                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        EventBus.getDefault().post(new BaseEvents.PreItemEvent());
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        EventBus.getDefault().post(new BaseEvents.BottomClickEvent());
                        return true;

                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        EventBus.getDefault().post(new BaseEvents.CenterClickEvent());
                        return true;

                    default:
                        // There nothing to do with other keys, so do nothing.
                        break;
                }
            }

            return true;
        }
    }



}
