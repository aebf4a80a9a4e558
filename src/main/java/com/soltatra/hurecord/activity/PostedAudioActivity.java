/*
 * Lists posted audio items page by page; each row can be played or paused, opened in the play
 * page, shared or deleted. initViews builds the adapter once and requests page one, and each
 * bottom reach raises pageIdx and appends the next page to adapterNewsList. The adapter reads that
 * list directly, so every change to it is followed by a notify call. Playback is handed off by
 * posting a playlist event tagged with this screen's type, and the playing song's type and list
 * position decide whether a tap toggles that song or replaces the playlist. Share and delete each
 * remember a row index that their later callbacks read back.
 */
package com.soltatra.hurecord.activity;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.adapter.NewsAdapter;
import com.soltatra.hurecord.data.BaseNewsObserver;
import com.soltatra.hurecord.data.BaseObserver;
import com.soltatra.hurecord.data.RspData;
import com.soltatra.hurecord.data.RxJavaAction;
import com.soltatra.hurecord.listener.DlgActionListener;
import com.soltatra.hurecord.listener.ShareListener;
import com.soltatra.hurecord.musicplay.PlayList;
import com.soltatra.hurecord.pojo.NewsItemData;
import com.soltatra.hurecord.pojo.NewsRspData;
import com.soltatra.hurecord.popwin.ShareSelectMenuPopwindow;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.router.RouterPath;
import com.soltatra.hurecord.utils.BaseEvents;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.CommonDlgUtil;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.PlayListActions;
import com.soltatra.hurecord.utils.StringUtil;
import com.soltatra.hurecord.utils.WechatShareUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

@Route(path = RouterPath.Page_POSTAUDIOS)
public class PostedAudioActivity extends BasePullMoreActivity implements ShareListener {

    @BindView(R.id.recycler_data) RecyclerView recyclerData;
    @BindView(R.id.layout_container) LinearLayout layoutContainer;

    /**
     * Backing list shared with the adapter by reference; it grows as each page is appended and
     * shrinks on delete.
     */
    public NewsAdapter mAdapter;
    public ArrayList<NewsItemData> adapterNewsList = new ArrayList<>();

    /**
     * Category tag set to 4 in initViews; it goes into the built playlist and is compared with the
     * playing song's category type to tell whether that song came from this list.
     */
    private int type;
    private int waitSharePos;

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_audio;
    }

    @Override
    public void shareToWX(int shareType) {
        // Reads the row chosen in showShareDlg; the text fills a string resource with the poster's
        // nickname and the item title, and the link is built from the item id.
        NewsItemData data = adapterNewsList.get(waitSharePos);
        String content = StringUtil.CpStrStr2Para(R.string.str_share_news_content, data.getNickName(), data.getTitle());
        WechatShareUtils.getInstance().sendToWeiXin(this, data.getTitle(), content, WechatShareUtils.shareNewsUrl(data.getId()));
    }

    @Override
    public void shareToWXTimeline(int shareType) {
        NewsItemData data = adapterNewsList.get(waitSharePos);
        String content = StringUtil.CpStrStr2Para(R.string.str_share_news_content, data.getNickName(), data.getTitle());
        WechatShareUtils.getInstance().sendToWeiXinTimeline(this, data.getTitle(), content, WechatShareUtils.shareNewsUrl(data.getId()));
    }

    @Override
    public void doLoadMoreAction() {
        // The counter is raised before the request, and onErrorAction lowers it again when a later
        // page fails.
        pageIdx++;
        fetchPageContent();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerData;
    }

    @Override
    public void initViews() {
        type = 4;
        createAdapter();
        fetchPageContent();
    }

    private void createAdapter() {
        if(mAdapter == null){
            mAdapter = new NewsAdapter(this, R.layout.layout_category_new_item, adapterNewsList) {
                @Override
                public void addSongToPlayList(int pos) {
                    NewsItemData curSong = CommonData.curPlayer.getPlayingSong();
                    if (curSong == null) {
                        addListSongs(pos, false);
                    } else {
                        if (curSong.getCategoryType() == type) {
                            if (curSong.getListPos() == pos) {
                                NewsItemData playSong = adapterNewsList.get(pos);
                                if(CommonData.curPlayer.isPlaying()){
                                    // Status 1 is stored on pause and 2 on resume;
                                    // playOrGotoDetailPage treats any positive status as already
                                    // loaded into the player.
                                    playSong.setPlayStatus(1);
                                    CommonData.curPlayer.pause();
                                }else{
                                    playSong.setPlayStatus(2);
                                    CommonData.curPlayer.play();
                                }
                                // The payload asks for a partial rebind of this one row instead of
                                // a full redraw.
                                mAdapter.notifyItemChanged(pos, "chg");
                                return;
                            } else {
                                addListSongs(pos, false);
                            }
                        } else {
                            addListSongs(pos, false);
                        }
                    }
                }

                @Override
                public void playOrGotoDetailPage(int pos) {
                    NewsItemData playSong = adapterNewsList.get(pos);
                    // A row with status 0 has not been loaded yet, so the first tap queues it;
                    // later taps open the play page with the item passed as a parcelable under the
                    // key "data".
                    if(playSong.getPlayStatus() > 0){
                        ARouter.getInstance().build(RouterPath.Page_PLAYAUDIO).withParcelable("data", playSong).navigation();
                    }else{
                        addSongToPlayList(pos);
                    }
                }

                @Override
                public void showShareDlg(int pos) {
                    // The position is kept so the share callback, which receives only the share
                    // type, can find the item later.
                    waitSharePos = pos;
                    ShareSelectMenuPopwindow pop = new ShareSelectMenuPopwindow(PostedAudioActivity.this,0,true);
                    pop.doShow(PostedAudioActivity.this, layoutContainer);
                }

                @Override
                public void changeNewsLaud(int pos) {

                }

                @Override
                public void difViewAction(ViewHolder holder, int pos) {
                    // Rows on this screen swap the like icon for a delete icon, and its click
                    // keeps the position from this bind.
                    holder.getView(R.id.img_laud).setVisibility(View.GONE);
                    holder.getView(R.id.img_del).setVisibility(View.VISIBLE);
                    holder.getView(R.id.img_del).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkDelPostAudio(pos);
                        }
                    });
                }
            };
            // Runs only when the adapter is first built; change animations are also turned off
            // there, so each play or pause toggle redraws the row without a cross-fade.
            setAdapterFrame(mAdapter);
            getRecyclerView().addItemDecoration(CommonUtil.createDivideLiner(0xff999999, getResources().getDimensionPixelSize(R.dimen.gap_timeline_item)));
            ((SimpleItemAnimator) getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        }
        setAdapterFrame(mAdapter);
        recyclerData.addItemDecoration(CommonUtil.createDivideLiner(Color.WHITE, CommonUtil.dip2px(this, 6)));
    }

    private void checkDelPostAudio(final int pos) {
        // Nothing happens until the user confirms; cancel leaves the list as it is.
        CommonDlgUtil.showMsgCancelConfirmDlg(PostedAudioActivity.this, R.string.str_del_audio,new DlgActionListener() {
            @Override
            public void confirmBtnClick() {
                // The progress indicator shown here is hidden again in both the success and the
                // failure callback of delPostAudio.
                setProgressVisibility(true);
                delPostAudio(pos);
            }

            @Override
            public void cancelBtnClick() {

            }
        });
    }

    private void delPostAudio(final int pos) {
        // The server id is read from the row at the kept position before the request is sent.
        int postId = adapterNewsList.get(pos).getId();
        RetrofitConfig.createService()
                .delUploadedAudio(postId)
                .compose(RxJavaAction.<RspData>setThread())
                .subscribe(new BaseObserver<RspData>(this, false, true) {
                    @Override
                    protected void onSuccess(RspData t) {
                        setProgressVisibility(false);
                        // Removal shifts every later row up by one, so the whole list is refreshed
                        // instead of one item.
                        adapterNewsList.remove(pos);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailAction() {
                        setProgressVisibility(false);
                    }
                });
    }

    private void addListSongs(int pos, boolean autoPlay){
        // The playlist is built from the whole adapter list, the tapped position and this screen's
        // type, then posted on the default EventBus for whichever subscriber handles
        // PlaySongListEvent.
        PlayList playList = PlayListActions.addDataToPlayList(pos, adapterNewsList, type);
        EventBus.getDefault().post(new BaseEvents.PlaySongListEvent(playList, autoPlay));
    }


    private void fetchPageContent(){
        // callParams is shared, so it is cleared first to drop keys left by an earlier request;
        // each request asks for 20 items of the current page.
        callParams.clear();
        callParams.put("page", pageIdx);
        callParams.put("size", 20);
        RetrofitConfig.createService()
                .fetchUserPostAudios(callParams)
                .compose(RxJavaAction.<NewsRspData<ArrayList<NewsItemData>>>setThread())
                .subscribe(new BaseNewsObserver<ArrayList<NewsItemData>>(this, false, true) {
                    @Override
                    protected void onSuccess(NewsRspData<ArrayList<NewsItemData>> rspResult) {
                        // extra holds the total item count and the division rounds up: 45 items
                        // give (45 + 19) / 20 = 3 pages, 40 give 2 and 0 gives 0.
                        pageCnt = (rspResult.extra + 20 - 1) / 20;
                        setEndFooterStatus();
                        // Pages are appended, never replaced, so the list only grows while
                        // scrolling.
                        adapterNewsList.addAll(rspResult.data);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailAction() {
                        super.onFailAction();
                    }

                    // A failed reply and a failed connection both end here.
                    @Override
                    protected void onErrorAction() {
                        super.onErrorAction();
                        // A failed first page keeps pageIdx as it is and shows no error footer.
                        if (pageIdx > 1) {
                            // The page is asked for again at the next bottom reach.
                            pageIdx--;
                            showErrorFooterView();
                        }
                    }
                });
    }
}
