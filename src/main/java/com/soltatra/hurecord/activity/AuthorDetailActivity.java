/*
 * Shows one author's profile and a paged list of that author's articles, and ties each row to the
 * shared audio player. On the first resume it loads the author by userId and fills the header,
 * then requests the article page at pageIdx. Later pages come from the base class's load-more
 * hook, and each reply is appended to adapterNewsList. Row actions queue songs, while likes and
 * follows go through the server, and the local item changes only after a successful reply. Player
 * progress and completion events on the main thread rewrite each row's play status and progress,
 * matching songs to this list through the category type set in initViews.
 */
package com.soltatra.hurecord.activity;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.adapter.NewsAdapter;
import com.soltatra.hurecord.data.BaseNewsObserver;
import com.soltatra.hurecord.data.BaseObserver;
import com.soltatra.hurecord.data.RspData;
import com.soltatra.hurecord.data.RxJavaAction;
import com.soltatra.hurecord.listener.ShareListener;
import com.soltatra.hurecord.musicplay.PlayList;
import com.soltatra.hurecord.pojo.AuthorDetail;
import com.soltatra.hurecord.pojo.LaudPostPojo;
import com.soltatra.hurecord.pojo.NewsItemData;
import com.soltatra.hurecord.pojo.NewsRspData;
import com.soltatra.hurecord.popwin.ShareSelectMenuPopwindow;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.router.RouterPath;
import com.soltatra.hurecord.utils.BaseEvents;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.GlideLoadUtil;
import com.soltatra.hurecord.utils.PlayListActions;
import com.soltatra.hurecord.utils.StringUtil;
import com.soltatra.hurecord.utils.WechatShareUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = RouterPath.Page_AUTHORDETAIL)
public class AuthorDetailActivity extends BasePullMoreActivity implements ShareListener {

    @BindView(R.id.layout_appbar)
    AppBarLayout layoutAppbar;
    @BindView(R.id.img_avatar)
    ImageView imgAvatar;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_social)
    TextView tvUserSocial;
    @BindView(R.id.tv_focus_status)
    TextView tvFocusStatus;
    @BindView(R.id.recycler_data)
    RecyclerView recyclerData;
    @BindView(R.id.main_content)
    CoordinatorLayout mainContent;
    private NewsAdapter mAdapter;
    /**
     * Makes the detail request run on the first onResume only; later resumes keep what is already
     * shown.
     */
    private boolean shouldFetchData = true;
    @Autowired
    public int userId;
    /**
     * Stays null until the detail request succeeds; the focus click handler returns early while it
     * is null.
     */
    private AuthorDetail userDetail;
    private ArrayList<NewsItemData> adapterNewsList = new ArrayList<>();
    /**
     * Remembers the row whose share dialog was opened, so the later shareToWX and
     * shareToWXTimeline callbacks know which item to share.
     */
    private int waitSharePos;
    /**
     * Tags playlists built from this list and is compared with the playing song's category type to
     * decide whether player events concern these rows.
     */
    private int type;

    @Override
    public void initViews() {
        type = 5;
        createDataAdapter();
    }

    public void createDataAdapter() {
        // The null guard means repeated calls build no second adapter and add no second divider.
        if (mAdapter == null) {
            mAdapter = new NewsAdapter(this, R.layout.layout_category_new_item, adapterNewsList) {
                @Override
                public void addSongToPlayList(int position) {
                    // Three cases: when nothing is playing, the list is queued from this row; when
                    // the playing song is this same row of this list, the tap toggles pause and
                    // play; in any other case the list is queued from this row.
                    NewsItemData playingSong = CommonData.curPlayer.getPlayingSong();
                    if (playingSong == null) {
                        addListSongs(position, false);
                    } else {
                        if (playingSong.getCategoryType() == type) {
                            if (playingSong.getListPos() == position) {//同一歌曲
                                NewsItemData data = adapterNewsList.get(position);
                                if (CommonData.curPlayer.isPlaying()) {
                                    // Status 1 is set when pausing and 2 when resuming, and the
                                    // row is redrawn with "chg" passed as the bind payload.
                                    data.setPlayStatus(1);
                                    CommonData.curPlayer.pause();
                                } else {
                                    data.setPlayStatus(2);
                                    CommonData.curPlayer.play();
                                }
                                mAdapter.notifyItemChanged(position, "chg");
                            } else {
                                addListSongs(position, false);
                            }
                        } else {
                            addListSongs(position, false);
                        }
                    }
                }

                @Override
                public void playOrGotoDetailPage(int position) {
                    NewsItemData data = adapterNewsList.get(position);
                    // Any nonzero status means this row is the playing or paused song, so the tap
                    // opens the play page with the item; otherwise it queues the list as the play
                    // button does.
                    if (data.getPlayStatus() > 0) {
                        ARouter.getInstance().build(RouterPath.Page_PLAYAUDIO).withParcelable("data", data).navigation();
                    } else {
                        addSongToPlayList(position);
                    }
                }

                @Override
                public void showShareDlg(int position) {
                    // The position is stored before the dialog shows, because the chosen share
                    // target comes back later through shareToWX or shareToWXTimeline.
                    waitSharePos = position;
                    ShareSelectMenuPopwindow menuPopwindow = new ShareSelectMenuPopwindow(AuthorDetailActivity.this, 0, true);
                    menuPopwindow.doShow(AuthorDetailActivity.this, mainContent);
                }

                @Override
                public void changeNewsLaud(int pos) {
                    NewsItemData item = adapterNewsList.get(pos);
                    // The request toggles the like on the server only; after success the local
                    // flag and count flip, e.g. a liked item with 7 likes becomes unliked with 6,
                    // and a failure leaves the row unchanged.
                    RetrofitConfig.createService().chgLaudPostAction(item.getId())
                            .compose(RxJavaAction.setThread())
                            .subscribe(new BaseObserver<LaudPostPojo>(AuthorDetailActivity.this, false, true) {
                                @Override
                                protected void onSuccess(RspData<LaudPostPojo> data) {
                                    if (item != null) {
                                        if (item.isLaudFlag()) {
                                            item.setLaudFlag(false);
                                            item.setLaudNum(item.getLaudNum() - 1);
                                        } else {
                                            item.setLaudFlag(true);
                                            item.setLaudNum(item.getLaudNum() + 1);
                                        }
                                        // pos is the index captured at tap time, so the redraw
                                        // targets that row.
                                        mAdapter.notifyItemChanged(pos, "chg");
                                    }
                                }

                                @Override
                                protected void onFailAction() {
                                    super.onFailAction();
                                }
                            });
                }
            };
            setAdapterFrame(mAdapter);
            // Adds an opaque gray divider of gap_timeline_item thickness, and turns off change
            // animations so the frequent "chg" updates from player progress redraw rows in place
            // instead of cross-fading.
            getRecyclerView().addItemDecoration(CommonUtil.createDivideLiner(0xff999999, getResources().getDimensionPixelSize(R.dimen.gap_timeline_item)));
            ((SimpleItemAnimator) getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldFetchData) {
            shouldFetchData = false;
            fetchUserDetail(userId);
        }
    }

    private void fetchUserDetail(int id) {
        RetrofitConfig.createService().fetchAuthorDetailInfo(id)
                .compose(RxJavaAction.setThread())
                .subscribe(new BaseObserver<AuthorDetail>(this, false, true) {
                    @Override
                    protected void onSuccess(RspData<AuthorDetail> data) {
                        // userDetail must be set before refreshUI reads it, and articles are
                        // requested only after the author loads, so a failed detail request leaves
                        // the list empty.
                        userDetail = data.data;
                        refreshUI();
                        fetchPageContent();
                    }

                    @Override
                    protected void onFailAction() {
                        super.onFailAction();
                    }
                });

    }

    private void refreshUI() {
        tvUserName.setText(userDetail.getNickName());
        // On the signed-in user's own page the focus button is hidden, though its text and
        // activated state are still set below.
        if (CommonData.mUserInfo != null && CommonData.mUserInfo.getId() == userDetail.getId()) {
            tvFocusStatus.setVisibility(View.GONE);
        }
        tvFocusStatus.setText(userDetail.isFocusFlag() ? R.string.str_other_focused : R.string.str_other_focus);
        tvFocusStatus.setActivated(userDetail.isFocusFlag());
        tvUserSocial.setText(StringUtil.CpStrInt2Para(R.string.str_user_social_num,
                userDetail.getFocusNum(), userDetail.getFocusingNum()));
        // A null or empty avatar leaves the image view as it is.
        if (!TextUtils.isEmpty(userDetail.getAvatar()))
            GlideLoadUtil.getInstance().loadCircle(this, userDetail.getAvatar(), imgAvatar);
    }

    @OnClick(R.id.tv_focus_status)
    public void onViewClicked() {
        if (userDetail == null) {
            return;
        }
        // The request uses the userId extra rather than userDetail's id; on success the local
        // focus flag flips and the button text and activated state follow it.
        RetrofitConfig.createService().chgFocusAuthorStatus(userId)
                .compose(RxJavaAction.setThread())
                .subscribe(new BaseObserver(this, false, false) {
                    @Override
                    protected void onSuccess(RspData data) {
                        userDetail.setFocusFlag(!userDetail.isFocusFlag());
                        tvFocusStatus.setText(userDetail.isFocusFlag() ? R.string.str_other_focused : R.string.str_other_focus);
                        tvFocusStatus.setActivated(userDetail.isFocusFlag());
                    }

                    @Override
                    protected void onFailAction() {
                        super.onFailAction();
                    }
                });
    }

    @Override
    public void doLoadMoreAction() {
        // pageIdx is advanced before the request, and onErrorAction steps it back when that
        // request fails.
        pageIdx++;
        fetchPageContent();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerData;
    }

    private void fetchPageContent() {
        RetrofitConfig.createService().fetchFocusSingleAuthorArticles(userId, pageIdx)
                .compose(RxJavaAction.setThread())
                .subscribe(new BaseNewsObserver<ArrayList<NewsItemData>>(this, false, true) {
                    @Override
                    protected void onSuccess(NewsRspData<ArrayList<NewsItemData>> data) {
                        // extra carries the total count, rounded up to pages of 20.
                        pageCnt = (data.extra + 20 - 1) / 20;
                        // pageCnt is set before setEndFooterStatus runs, so the footer reflects
                        // this reply's count; e.g. extra 45 gives (45 + 19) / 20 = 3 pages, and
                        // extra 40 gives 2.
                        setEndFooterStatus();
                        // Each reply is appended to the end of the list; nothing clears the list
                        // first.
                        adapterNewsList.addAll(data.data);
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
                        // A failure at pageIdx 1 or below keeps the index and shows no error
                        // footer.
                        if (pageIdx > 1) {
                            // The page is asked for again at the next bottom reach.
                            pageIdx--;
                            showErrorFooterView();
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_detail;
    }

    @Override
    public void shareToWX(int shareType) {
        // Reads the row saved by showShareDlg; the text fills str_share_news_content with the
        // author's nickname and the title, and the link is built from the item's id.
        NewsItemData data = adapterNewsList.get(waitSharePos);
        String content = StringUtil.CpStrStr2Para(R.string.str_share_news_content, data.getNickName(), data.getTitle());
        WechatShareUtils.getInstance().sendToWeiXin(this, data.getTitle(), content, WechatShareUtils.shareNewsUrl(data.getId()));
    }

    @Override
    public void shareToWXTimeline(int shareType) {
        // Same title, text and link as shareToWX, sent to the timeline instead.
        NewsItemData data = adapterNewsList.get(waitSharePos);
        String content = StringUtil.CpStrStr2Para(R.string.str_share_news_content, data.getNickName(), data.getTitle());
        WechatShareUtils.getInstance().sendToWeiXinTimeline(this, data.getTitle(), content, WechatShareUtils.shareNewsUrl(data.getId()));
    }

    private void addListSongs(int position, boolean shouldPlay) {
        // The playlist is built from the whole adapter list starting at position and tagged with
        // type; the event carries shouldPlay, which every call in this class passes as false.
        PlayList list = PlayListActions.addDataToPlayList(position, adapterNewsList, type);
        EventBus.getDefault().post(new BaseEvents.PlaySongListEvent(list, shouldPlay));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvSongPlayEvent(BaseEvents.PlayingSongProgressEvent event) {
        // Within this list, only the row whose id matches the playing song keeps a status; every
        // other row with a nonzero status is reset to 0 with zero progress.
        if (CommonData.curPlayer != null) {
            NewsItemData playingSong = CommonData.curPlayer.getPlayingSong();
            if (playingSong.getCategoryType() == type) {//列表数据
                int listPos = playingSong.getListPos();
                int id = playingSong.getId();
                int size = adapterNewsList.size();
                for (int i = 0; i < size; i++) {
                    NewsItemData data = adapterNewsList.get(i);
                    if (data.getId() == id) {
                        // A row first seen playing gets status 2 and is scrolled into view; later
                        // progress events only update its progress.
                        if (data.getPlayStatus() == 0) {
                            data.setPlayStatus(2);
                            smoothMoveToPosition(i);
                        }
                        data.setProgress(CommonData.curPlayer.getProgress());
                        // The redraw uses the playing song's stored listPos rather than the loop
                        // index i.
                        mAdapter.notifyItemChanged(listPos, "chg");
                    } else {
                        if (data.getPlayStatus() > 0) {
                            data.setPlayStatus(0);
                            data.setProgress(0);
                            mAdapter.notifyItemChanged(i, "chg");
                        }
                    }
                }
            } else {//非列表数据
                // When the playing song comes from another list, every row here is cleared and the
                // whole list is redrawn once.
                for (NewsItemData data : adapterNewsList) {
                    if (data.getPlayStatus() > 0) {
                        data.setPlayStatus(0);
                        data.setProgress(0);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvCompleteReset(BaseEvents.PlayCompleteSong song) {
        if (CommonData.curPlayer != null) {
            // On completion every row with a nonzero status goes back to 0 with zero progress;
            // rows of this list are redrawn one by one, otherwise the whole list is redrawn at
            // once.
            if (CommonData.curPlayer.getPlayingSong().getCategoryType() == type) {
                int size = adapterNewsList.size();
                for (int i = 0; i < size; i++) {
                    NewsItemData data = adapterNewsList.get(i);
                    if (data.getPlayStatus() > 0) {
                        data.setPlayStatus(0);
                        data.setProgress(0);
                        mAdapter.notifyItemChanged(i, "chg");
                    }
                }
            } else {
                for (NewsItemData data : adapterNewsList) {
                    if (data.getPlayStatus() > 0) {
                        data.setPlayStatus(0);
                        data.setProgress(0);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 使指定的item滚动到可视区域
     *
     * @param position 要滚动到的item位置
     */
    private void smoothMoveToPosition(int position) {
        // 第一个可见位置
        int firstItem = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition();
        // 最后一个可见位置
        int lastItem = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findLastVisibleItemPosition();
        // Both casts above require a LinearLayoutManager; a position equal to the first visible
        // one also goes through smoothScrollToPosition.
        if (position <= firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            getRecyclerView().smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            int movePosition = position - firstItem;
            // getChildAt counts only attached children, so the child index is the offset from the
            // first visible row; e.g. first visible 3 and position 5 give child 2, and scrolling
            // by its top brings that row to the top of the list.
            int top = getRecyclerView().getChildAt(movePosition).getTop();
            getRecyclerView().smoothScrollBy(0, top);
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            getRecyclerView().smoothScrollToPosition(position);
        }
    }
}
