package com.soltatra.hurecord.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.adapter.NewsAdapter;
import com.soltatra.hurecord.data.BaseFragmentNewsObserver;
import com.soltatra.hurecord.data.BaseFragmentObserver;
import com.soltatra.hurecord.data.RspData;
import com.soltatra.hurecord.data.RxJavaAction;
import com.soltatra.hurecord.listener.ShareListener;
import com.soltatra.hurecord.musicplay.PlayList;
import com.soltatra.hurecord.pojo.LaudPostPojo;
import com.soltatra.hurecord.pojo.NewsItemData;
import com.soltatra.hurecord.pojo.NewsRspData;
import com.soltatra.hurecord.popwin.ShareSelectMenuPopwindow;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.router.RouterPath;
import com.soltatra.hurecord.utils.BaseEvents;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.PlayListActions;
import com.soltatra.hurecord.utils.StringUtil;
import com.soltatra.hurecord.utils.WechatShareUtils;

import io.reactivex.Observable;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Paged list of playable posts with pull to refresh and load more. Subclasses give the request
 * and the views. Rows count as part of this list when the playing song's category type equals
 * type, which difAction sets.
 */
public abstract class BaseNewsFragment extends ZHBasePullMoreFragment implements ShareListener {

    /**
     * Compared with the playing song's getCategoryType() to tell whether the player is working
     * through this list.
     */
    public int type;

    public NewsAdapter mAdapter;
    public ArrayList<NewsItemData> adapterNewsList = new ArrayList<>();
    /**
     * Row whose share dialog is open. shareToWX and shareToWXTimeline read it.
     */
    public int waitSharePos = -1;
    /**
     * Set when a fetch is asked for before the views exist (a pager may make a page visible
     * before creating its view). initViews then runs it.
     */
    private boolean pendingFetch = false;

    public abstract SwipeRefreshLayout getLayoutSwipeRefresh();

    public abstract ViewGroup getParentLayout();

    /**
     * The request for page pageIdx.
     */
    public abstract Observable<NewsRspData<ArrayList<NewsItemData>>> fetchPageContentCall();

    /**
     * Per-screen setup, run once the views are bound. It must set type.
     */
    public abstract void difAction();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_news_list;
    }

    @Override
    public void initViews(View view) {
        difAction();
        createDataAdapter();
        getLayoutSwipeRefresh().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPageContent(true);
            }
        });
        if (pendingFetch) {
            pendingFetch = false;
            fetchPageContent(false);
        }
    }

    /**
     * pageIdx is advanced before the fetch so the request asks for the next page, and passing
     * false appends the rows.
     */
    @Override
    public void doLoadMoreAction() {
        pageIdx++;
        fetchPageContent(false);
    }

    public void createDataAdapter() {
        if (mAdapter == null) {
            mAdapter = new NewsAdapter(getActivity(), R.layout.layout_category_new_item, adapterNewsList) {
                @Override
                public void addSongToPlayList(int position) {
                    if (CommonData.curPlayer == null) return;
                    NewsItemData playingSong = CommonData.curPlayer.getPlayingSong();
                    if (playingSong == null) {
                        addListSongs(position, false);
                    } else {
                        if (playingSong.getCategoryType() == type) {
                            if (playingSong.getListPos() == position) {//同一歌曲
                                NewsItemData data = adapterNewsList.get(position);
                                if (CommonData.curPlayer.isPlaying()) {
                                    // Status values as used here: 0 idle, 1 paused, 2 playing.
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
                    if (data.getPlayStatus() > 0) {
                        ARouter.getInstance().build(RouterPath.Page_PLAYAUDIO).withParcelable("data", data).navigation();
                    } else {
                        addSongToPlayList(position);
                    }
                }

                @Override
                public void showShareDlg(int position) {
                    waitSharePos = position;
                    // This fragment is passed as the ShareListener, so picking a target comes back
                    // to shareToWX or shareToWXTimeline.
                    ShareSelectMenuPopwindow popwindow = new ShareSelectMenuPopwindow(getActivity(), BaseNewsFragment.this, 0, true);
                    popwindow.doShow(getActivity(), getParentLayout());
                }

                @Override
                public void changeNewsLaud(final int pos) {
                    // The server decides the new state: isLaudCancel in the reply picks whether
                    // the count goes down or up by one.
                    RetrofitConfig.createService().chgLaudPostAction(adapterNewsList.get(pos).getId())
                            .compose(RxJavaAction.setThread())
                            .subscribe(new BaseFragmentObserver<LaudPostPojo>(BaseNewsFragment.this, false, true) {
                                @Override
                                protected void onSuccess(RspData<LaudPostPojo> data) {
                                    if (pos >= adapterNewsList.size()) return;
                                    NewsItemData newsItem = adapterNewsList.get(pos);
                                    if (data.data != null && data.data.isLaudCancel()) {
                                        newsItem.setLaudFlag(false);
                                        newsItem.setLaudNum(newsItem.getLaudNum() - 1);
                                    } else {
                                        newsItem.setLaudFlag(true);
                                        newsItem.setLaudNum(newsItem.getLaudNum() + 1);
                                    }
                                    mAdapter.notifyItemChanged(pos, "chg");
                                }
                            });
                }
            };
        }
        // The adapter is wrapped and the list set up only once per view.
        if (getRecyclerView().getAdapter() == null) {
            setAdapterFrame(mAdapter);
            // Change animations are turned off so the frequent notifyItemChanged calls during
            // playback redraw rows without a cross-fade.
            getRecyclerView().addItemDecoration(CommonUtil.createDivideLiner(0xff999999, getResources().getDimensionPixelSize(R.dimen.gap_timeline_item)));
            ((SimpleItemAnimator) getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    /**
     * refresh reloads the first page and replaces the rows; otherwise page pageIdx is appended.
     */
    public void fetchPageContent(final boolean refresh) {
        if (getRecyclerView() == null || mAdapter == null) {
            pendingFetch = true;
            return;
        }
        // Kept so a failed refresh leaves paging where it was.
        final int lastPageIdx = pageIdx;
        if (refresh) {
            pageIdx = 1;
        }
        fetchPageContentCall()
                .compose(RxJavaAction.<NewsRspData<ArrayList<NewsItemData>>>setThread())
                .subscribe(new BaseFragmentNewsObserver<ArrayList<NewsItemData>>(this, false, true) {
                    @Override
                    protected void onSuccess(NewsRspData<ArrayList<NewsItemData>> data) {
                        getLayoutSwipeRefresh().setRefreshing(false);
                        // extra carries the total count, rounded up to pages of 20. For example,
                        // extra = 45 gives (45 + 19) / 20 = 3 pages.
                        pageCnt = (data.extra + 20 - 1) / 20;
                        setEndFooterStatus();
                        ArrayList<NewsItemData> rows = data.data == null ? new ArrayList<NewsItemData>() : data.data;
                        if (refresh) {
                            adapterNewsList.clear();
                            adapterNewsList.addAll(rows);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            int startIdx = adapterNewsList.size();
                            adapterNewsList.addAll(rows);
                            mAdapter.notifyItemRangeInserted(startIdx, rows.size());
                        }
                    }

                    // A failed reply and a failed connection both end here.
                    @Override
                    protected void onErrorAction() {
                        super.onErrorAction();
                        getLayoutSwipeRefresh().setRefreshing(false);
                        if (refresh) {
                            pageIdx = lastPageIdx;
                        } else if (pageIdx > 1) {
                            // The page is asked for again at the next bottom reach.
                            pageIdx--;
                            showErrorFooterView();
                        }
                    }
                });
    }

    private void addListSongs(int position, boolean shouldPlay) {
        // The event hands the queue to the player, which starts it from the tapped post.
        PlayList list = PlayListActions.addDataToPlayList(position, adapterNewsList, type);
        EventBus.getDefault().post(new BaseEvents.PlaySongListEvent(list, shouldPlay));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvSongPlayEvent(BaseEvents.PlayingSongProgressEvent event) {
        if (CommonData.curPlayer == null || mAdapter == null) return;
        NewsItemData playingSong = CommonData.curPlayer.getPlayingSong();
        if (playingSong == null) return;
        if (playingSong.getCategoryType() == type) {//列表数据
            int id = playingSong.getId();
            int size = adapterNewsList.size();
            for (int i = 0; i < size; i++) {
                NewsItemData data = adapterNewsList.get(i);
                if (data.getId() == id) {
                    // Only the first tick for a newly started row scrolls it into view; later
                    // ticks follow pause and resume made elsewhere and update the progress.
                    if (data.getPlayStatus() == 0) {
                        smoothMoveToPosition(i);
                    }
                    data.setPlayStatus(CommonData.curPlayer.isPlaying() ? 2 : 1);
                    data.setProgress(CommonData.curPlayer.getProgress());
                    mAdapter.notifyItemChanged(i, "chg");
                } else {
                    if (data.getPlayStatus() > 0) {
                        data.setPlayStatus(0);
                        data.setProgress(0);
                        // A full rebind, so a played title turns grey.
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        } else {//非列表数据
            resetPlayingRows();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvCompleteReset(BaseEvents.PlayCompleteSong song) {
        if (CommonData.curPlayer == null || mAdapter == null) return;
        resetPlayingRows();
    }

    /**
     * Puts every row that shows a play state back to idle, with a full rebind so played titles
     * turn grey.
     */
    private void resetPlayingRows() {
        int size = adapterNewsList.size();
        for (int i = 0; i < size; i++) {
            NewsItemData data = adapterNewsList.get(i);
            if (data.getPlayStatus() > 0) {
                data.setPlayStatus(0);
                data.setProgress(0);
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * 使指定的item滚动到可视区域
     *
     * @param position 要滚动到的item位置
     */
    private void smoothMoveToPosition(int position) {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
        // 第一个可见位置
        int firstItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // 最后一个可见位置
        int lastItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (position <= firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            View child = recyclerView.getChildAt(position - firstItem);
            if (child != null) {
                recyclerView.smoothScrollBy(0, child.getTop());
            }
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            recyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void shareToWX(int shareType) {
        if (waitSharePos < 0 || waitSharePos >= adapterNewsList.size()) return;
        NewsItemData data = adapterNewsList.get(waitSharePos);
        String content = StringUtil.CpStrStr2Para(R.string.str_share_news_content, data.getNickName(), data.getTitle());
        WechatShareUtils.getInstance().sendToWeiXin(getActivity(), data.getTitle(), content, WechatShareUtils.shareNewsUrl(data.getId()));
    }

    @Override
    public void shareToWXTimeline(int shareType) {
        if (waitSharePos < 0 || waitSharePos >= adapterNewsList.size()) return;
        NewsItemData data = adapterNewsList.get(waitSharePos);
        String content = StringUtil.CpStrStr2Para(R.string.str_share_news_content, data.getNickName(), data.getTitle());
        WechatShareUtils.getInstance().sendToWeiXinTimeline(getActivity(), data.getTitle(), content, WechatShareUtils.shareNewsUrl(data.getId()));
    }
}
