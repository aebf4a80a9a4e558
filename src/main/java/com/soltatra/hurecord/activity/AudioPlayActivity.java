/*
 * Full-screen player screen for the post that the shared CommonData.curPlayer is playing.
 * initViews fills the views and starts songHandler, which refreshes the progress, the times and
 * the play icon every 500 ms. The routed data field carries the like state and avatar; when it is
 * null, the details are fetched and refreshUI runs again. The two @Subscribe methods reset or
 * restart the display when playback changes, and clicks drive the player and the follow, like and
 * share actions.
 */
package com.soltatra.hurecord.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.data.BaseObserver;
import com.soltatra.hurecord.data.RspData;
import com.soltatra.hurecord.data.RxJavaAction;
import com.soltatra.hurecord.pojo.AuthorDetail;
import com.soltatra.hurecord.pojo.LaudPostPojo;
import com.soltatra.hurecord.pojo.NewsItemData;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.router.RouterPath;
import com.soltatra.hurecord.utils.BaseEvents;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.GlideLoadUtil;
import com.soltatra.hurecord.utils.StringUtil;
import com.soltatra.hurecord.utils.TimeUtils;
import com.soltatra.hurecord.utils.WechatShareUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = RouterPath.Page_PLAYAUDIO)
public class AudioPlayActivity extends BaseActivity {

    @BindView(R.id.icon_back)
    ImageView iconBack;
    @BindView(R.id.img_thumb)
    ImageView imgThumb;
    @BindView(R.id.img_play_stauts)
    ImageView imgPlayStauts;
    @BindView(R.id.progress_horizontal)
    ProgressBar progressHorizontal;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.tv_duration)
    TextView tvDuration;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_author)
    ImageView imgAuthor;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_laud_num)
    TextView tvLaudNum;
    /**
     * Injected from the "data" extra. Null means the playing post's details still need fetching;
     * refreshUI, addLaudAction and onRecvWaitReset all branch on it.
     */
    @Autowired
    public NewsItemData data;
    @BindView(R.id.tv_focus_status)
    TextView tvFocusStatus;
    @BindView(R.id.img_next_audio)
    ImageView imgNextAudio;
    @BindView(R.id.img_pre_audio)
    ImageView imgPreAudio;
    @BindView(R.id.layout_next_content)
    RelativeLayout layoutNextContent;
    @BindView(R.id.tv_next_title)
    TextView tvNextTitle;
    @BindView(R.id.img_next_thumb)
    ImageView imgNextThumb;
    @BindView(R.id.tv_next_date)
    TextView tvNextDate;
    @BindView(R.id.layout_action_laud)
    LinearLayout layoutActionLaud;
    @BindView(R.id.layout_action_share_wx)
    LinearLayout layoutActionShareWx;
    @BindView(R.id.layout_action_share_timeline)
    LinearLayout layoutActionShareTimeline;
    /**
     * Overrides dispatchMessage, so every message, whatever its what, runs updateProgress and
     * posts another message 500 ms later. Each message sent therefore starts a self-repeating
     * chain that only removeCallbacksAndMessages(null) stops.
     */
    private Handler songHandler=new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            updateProgress();
            songHandler.sendEmptyMessageDelayed(0,500);
        }
    };
    @Override
    public int getLayoutId() {
        return R.layout.activity_play_audio;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏导航栏和状态栏
        View decorView = getWindow().getDecorView();
        // Hides both system bars; with no immersive flag, the system shows them again on the
        // user's next touch.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void initViews() {
        refreshUI();
        songHandler.sendEmptyMessageDelayed(0,500);
    }

    @OnClick({R.id.icon_back, R.id.img_next_audio, R.id.img_play_stauts, R.id.tv_focus_status, R.id.img_pre_audio, R.id.layout_action_laud,R.id.layout_action_share_wx,R.id.layout_action_share_timeline})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.img_next_audio:
                // The screen is not redrawn here; refreshUI runs again from onRecvWaitReset.
                CommonData.curPlayer.playNext();
                break;
            case R.id.img_play_stauts:
                // The icon is set at once here, and updateProgress also resets it from isPlaying
                // on every tick.
                if(CommonData.curPlayer.isPlaying()){
                    CommonData.curPlayer.pause();
                    imgPlayStauts.setImageResource(R.drawable.icon_detail_play);
                }else{
                    CommonData.curPlayer.play();
                    imgPlayStauts.setImageResource(R.drawable.icon_detail_pause);
                }
                break;
            case R.id.img_pre_audio:
                CommonData.curPlayer.playPre();
                break;
            case R.id.tv_focus_status:
                // A guest gets a toast and is sent to the login route instead of any request being
                // made.
                if(!CommonData.userLogined()){
                    CommonUtil.showToast(R.string.str_login_first);
                    RouterPath.GoToActivity(RouterPath.Page_LOGIN);
                    return;
                }
                // Only an author who is not yet followed triggers a request, so a tap on the
                // followed label does nothing.
                if(!CommonData.curPlayer.getPlayingSong().isFocusFlag()){
                    changeFocusStatus(CommonData.curPlayer.getPlayingSong().getUserId());
                }
                break;
            case R.id.layout_action_laud:
                addLaudAction(CommonData.curPlayer.getPlayingSong().getId());
                break;
            case R.id.layout_action_share_wx:
                shareType(0);
                break;
            case R.id.layout_action_share_timeline:
                shareType(1);
                break;
        }
    }

    /**
     * type 0 sends to a WeChat chat and any other value to the timeline. The content fills
     * str_share_news_content with the nickname and title, and the link is built from the post id.
     */
    private void shareType(int type) {
        NewsItemData detail = CommonData.curPlayer.getPlayingSong();
        String content = StringUtil.CpStrStr2Para(R.string.str_share_news_content, detail.getNickName(), detail.getTitle());
        if (type == 0) {
            WechatShareUtils.getInstance().sendToWeiXin(this, detail.getTitle(), content, WechatShareUtils.shareNewsUrl(detail.getId()));
        } else {
            WechatShareUtils.getInstance().sendToWeiXinTimeline(this, detail.getTitle(), content, WechatShareUtils.shareNewsUrl(detail.getId()));
        }
    }

    /**
     * The code treats getProgress as a percentage and getDuration as milliseconds. For a 245000 ms
     * track at 40, totalDuration is 245 s and currentDuration is 40*245/100 = 98 s. Multiplying
     * before dividing keeps precision, since integer division truncates.
     */
    private void updateProgress() {
        progressHorizontal.setProgress(CommonData.curPlayer.getProgress());
        imgPlayStauts.setImageResource(CommonData.curPlayer.isPlaying()?R.drawable.icon_detail_pause: R.drawable.icon_detail_play);
        // An exception here is printed and skips only the time labels, because the progress bar
        // and icon are already set.
        try {
            int totalDuration = CommonData.curPlayer.getDuration()/1000;//获取当前音频的总播放长度
            tvDuration.setText(TimeUtils.formatProgressTime(totalDuration));
            int currentDuration = CommonData.curPlayer.getProgress() * totalDuration/100;
            tvProgress.setText(TimeUtils.formatProgressTime(currentDuration));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the title, picture, name and follow state from the playing post, and the avatar and
     * like state from data. With data null, it shows the post's own like count as not liked and
     * starts a fetch. The fetch's success sets data and calls refreshUI again, which then takes
     * the else branch, so the fetch runs once per null data.
     */
    private void refreshUI(){
        NewsItemData detail = CommonData.curPlayer.getPlayingSong();
        tvTitle.setText(detail.getTitle());
        CommonUtil.trackLogDebug("URL = "+detail.getPicture());
        GlideLoadUtil.getInstance().load(this, detail.getPicture(), imgThumb);
        tvName.setText(detail.getNickName());
        tvLaudNum.setText(""+detail.getLaudNum());
        tvLaudNum.setActivated(data != null && data.isLaudFlag());

        if(data==null){
            fetchCurNewsDetail(detail.getId());
        }else{
            GlideLoadUtil.getInstance().loadCircle(this, data.getAvatar(), imgAuthor);
            tvLaudNum.setText(""+data.getLaudNum());
        }
        tvFocusStatus.setVisibility(View.VISIBLE);
        tvFocusStatus.setText(detail.isFocusFlag()?R.string.str_other_focused:R.string.str_other_focus);
        tvFocusStatus.setActivated(detail.isFocusFlag());
        // The follow label is hidden when the logged-in user is the post's author.
        if(CommonData.userLogined() && CommonData.mUserInfo.getId()==detail.getUserId()) {
            tvFocusStatus.setVisibility(View.GONE);
        }

        NewsItemData nextSong = CommonData.curPlayer.getNextSong();
        if(nextSong==null){
            layoutNextContent.setVisibility(View.GONE);
        }else{
            layoutNextContent.setVisibility(View.VISIBLE);
            tvNextTitle.setText(nextSong.getTitle());
            GlideLoadUtil.getInstance().load(this, nextSong.getPicture(), imgNextThumb);
            tvNextDate.setText(TimeUtils.getTimeElapse(nextSong.getCreateTime()));
            // With an empty source only the elapsed time is shown; otherwise str_news_from_date
            // combines the source and the elapsed time.
            if(TextUtils.isEmpty(nextSong.getFrom())){
                tvNextDate.setText(TimeUtils.getTimeElapse(nextSong.getCreateTime()));
            }else{
                tvNextDate.setText(StringUtil.CpStrStr2Para(R.string.str_news_from_date,nextSong.getFrom(),TimeUtils.getTimeElapse(nextSong.getCreateTime())));
            }
        }
    }

    /**
     * On success data holds the server's details and the screen is redrawn with them. On failure
     * data stays null.
     */
    private void fetchCurNewsDetail(int newsId) {
        RetrofitConfig.createService().fetchDetail(newsId)
                .compose(RxJavaAction.setThread())
                .subscribe(new BaseObserver<NewsItemData>(this,false,false) {
                    @Override
                    protected void onSuccess(RspData<NewsItemData> rspData) {
                        data = rspData.data;
                        refreshUI();
                    }

                    @Override
                    protected void onFailAction() {
                        super.onFailAction();
                    }
                });
    }

    /**
     * The response body is not read: success alone sets the playing post's follow flag to true, so
     * the label then shows str_other_focused.
     */
    public void changeFocusStatus(int authorId){
        RetrofitConfig.createService().chgFocusAuthorStatus(authorId)
                .compose(RxJavaAction.setThread())
                .subscribe(new BaseObserver(this,false,false) {
                    @Override
                    protected void onSuccess(RspData rspData) {
                        NewsItemData curSongInfo = CommonData.curPlayer.getPlayingSong();
                        //关注状态为空，表示可关注状态，点击后修改为关注状态
                        curSongInfo.setFocusFlag(true);
                        tvFocusStatus.setText(curSongInfo.isFocusFlag()?R.string.str_other_focused:R.string.str_other_focus);
                        tvFocusStatus.setActivated(curSongInfo.isFocusFlag());
                    }
                    @Override
                    protected void onFailAction() {
                        super.onFailAction();
                    }
                });
    }

    /**
     * Login is checked here because the click path does not check it. On success the like is
     * toggled locally: a liked post with 12 likes becomes unliked with 11, and an unliked one with
     * 12 becomes liked with 13. With data null, the response changes nothing.
     */
    public void addLaudAction(int postId){
        if(!CommonData.userLogined()){
            CommonUtil.showToast(R.string.str_login_first);
            return;
        }
        RetrofitConfig.createService().chgLaudPostAction(postId)
                .compose(RxJavaAction.setThread())
                .subscribe(new BaseObserver<LaudPostPojo>(this,false,false) {
                    @Override
                    protected void onSuccess(RspData<LaudPostPojo> rspData) {
                        if(data!=null){
                            if(data.isLaudFlag()){
                                data.setLaudFlag(false);
                                data.setLaudNum(data.getLaudNum()-1);
                            }else{
                                data.setLaudFlag(true);
                                data.setLaudNum(data.getLaudNum()+1);
                            }
                            tvLaudNum.setText(""+data.getLaudNum());
                            tvLaudNum.setActivated(data.isLaudFlag());
                        }
                    }
                    @Override
                    protected void onFailAction() {
                        super.onFailAction();
                    }
                });
    }


    /**
     * Stops the progress chain and redraws from the new playing post. The chain restarts only when
     * a PlayingSongEvent arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//订阅事件方法
    public void onRecvWaitReset(BaseEvents.WaitResetEvent event){
        //刷新UI
        songHandler.removeCallbacksAndMessages(null);
        // Another post plays: its details (likes, liked state) are fetched again.
        data = null;
        refreshUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//订阅事件方法
    public void onRecvStartPlayEvent(BaseEvents.PlayingSongEvent event){
        // Starts a progress chain with no initial delay.
        songHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all messages ends the 500 ms chain, so it stops updating this activity's views
        // after destroy.
        songHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The AuthorDetail response is not stored; success only calls refreshUI.
     */
    private void fetchCurAuthorInfo() {
        RetrofitConfig.createService().fetchAuthorDetailInfo(CommonData.curPlayer.getPlayingSong().getUserId())
                .compose(RxJavaAction.setThread())
                .subscribe(new BaseObserver<AuthorDetail>(this,false,true) {
                    @Override
                    protected void onSuccess(RspData<AuthorDetail> authorDetailRspData) {
                        refreshUI();
                    }

                    @Override
                    protected void onFailAction() {
                        super.onFailAction();
                    }
                });

    }
}
