/*
 * Shows articles from followed authors as a list paged 20 at a time, and handles each row's like,
 * play, author and share actions. fetchPageContent appends each page to adapterNewsList, the list
 * the adapter was built with, and then notifies the adapter. The first fetch waits for the first
 * show in onHiddenChanged, and later pages come from doLoadMoreAction. A share is split in two
 * steps: showShareDlg records the row in waitSharePos, and shareToWX or shareToWXTimeline read it
 * back.
 */
package com.soltatra.hurecord.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.activity.ZHBasePullMoreFragment;
import com.soltatra.hurecord.adapter.FocusNewsAdapter;
import com.soltatra.hurecord.data.BaseFragmentNewsObserver;
import com.soltatra.hurecord.data.BaseFragmentObserver;
import com.soltatra.hurecord.data.RspData;
import com.soltatra.hurecord.data.RxJavaAction;
import com.soltatra.hurecord.listener.ShareListener;
import com.soltatra.hurecord.pojo.LaudPostPojo;
import com.soltatra.hurecord.pojo.NewsItemData;
import com.soltatra.hurecord.pojo.NewsRspData;
import com.soltatra.hurecord.popwin.ShareSelectMenuPopwindow;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.router.RouterPath;
import com.soltatra.hurecord.utils.BaseEvents;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.StringUtil;
import com.soltatra.hurecord.utils.WechatShareUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 *  关注
 */

public class FocusFragment extends ZHBasePullMoreFragment implements ShareListener {
  @BindView(R.id.recycler_data)
  RecyclerView recyclerData;
  @BindView(R.id.layout_swiperefresh)
  SwipeRefreshLayout layoutSwiperefresh;
  @BindView(R.id.tv_title)
  TextView tvTitle;
  @BindView(R.id.parent_layout)
  LinearLayout parentLayout;


  /**
   * Built once in createDataAdapter, called from initViews; fetch results and onHiddenChanged use
   * it, so the views must be set up first.
   */
  public FocusNewsAdapter mAdapter;
  /**
   * Row of the last opened share menu, -1 until then; the share callbacks index the list with it.
   */
  public int waitSharePos = -1;
  /**
   * Rows change by editing this list and then notifying mAdapter for the same position or range.
   */
  public ArrayList<NewsItemData> adapterNewsList = new ArrayList<>();
  private boolean shouldeLoadData = true;

  @Override
  public void doLoadMoreAction() {
    // Moves to the next page before fetching; onErrorAction steps it back if that page fails.
    pageIdx ++;
    fetchPageContent(false);
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_focus_tab;
  }

  @Override
  public RecyclerView getRecyclerView() {
    return recyclerData;
  }

  public void createDataAdapter(){
    // The null check means a second call neither replaces the adapter nor adds a second divider.
    if (mAdapter == null) {
      mAdapter = new FocusNewsAdapter(getActivity(), R.layout.layout_focus_new_item, adapterNewsList) {
        @Override
        public void changeLaudStatus(int pos) {
          // The request carries only the article id; the reply, not the local flag, decides the
          // new state.
          RetrofitConfig.createService().chgLaudPostAction(adapterNewsList.get(pos).getId())
                  .compose(RxJavaAction.setThread())
                  .subscribe(new BaseFragmentObserver<LaudPostPojo>(FocusFragment.this,false,true) {
                    @Override
                    protected void onSuccess(RspData<LaudPostPojo> data) {
                      // The reply decides the direction, e.g. 5 likes with isLaudCancel true
                      // becomes 4 with the flag cleared, otherwise 6 with it set.
                      NewsItemData newsItem = adapterNewsList.get(pos);
                      if (data.data .isLaudCancel()){
                        newsItem.setLaudFlag(false);
                        newsItem.setLaudNum(newsItem.getLaudNum() - 1);
                      } else {
                        newsItem.setLaudFlag(true);
                        newsItem.setLaudNum(newsItem.getLaudNum() + 1);
                      }
                      // The payload lets RecyclerView pass this to a partial bind of that one row.
                      mAdapter.notifyItemChanged(pos,"chg");
                    }
                  });
        }

        @Override
        public void playSongAndShowDetail(int position) {
          NewsItemData data = adapterNewsList.get(position);
          data.setCategoryType(2);
          data.setListPos(position);
          EventBus.getDefault().post(new BaseEvents.PlaySongEvent(data));
          RouterPath.GoToActivity(RouterPath.Page_PLAYAUDIO);
        }
        @Override
        public void showUserDetail(int position) {
          NewsItemData data = adapterNewsList.get(position);
          ARouter.getInstance().build(RouterPath.Page_AUTHORDETAIL)
                  .withInt("userId", data.getUserId())
                  .navigation();
        }
        @Override
        public void showShareDlg(int position) {
          // Kept because the share callbacks receive only a share type, not the row.
          waitSharePos = position;
          ShareSelectMenuPopwindow popwindow = new ShareSelectMenuPopwindow(getActivity(), FocusFragment.this,0, true);
          popwindow.doShow(getActivity(), parentLayout);
        }
      };
      setAdapterFrame(mAdapter);
      getRecyclerView().addItemDecoration(CommonUtil.createDivideLiner(0xffeeeeee, CommonUtil.dip2px(getActivity(),
              3)));
    }
  }

  @Override
  public void initViews(View view) {
    tvTitle.setVisibility(View.VISIBLE);
    tvTitle.setText(R.string.str_tab_focus);
    layoutSwiperefresh.setEnabled(false);
    createDataAdapter();
  }


  public void fetchPageContent(final boolean refresh) {
    // Cleared first so keys from an earlier request do not carry over.
    callParams.clear();
    callParams.put("page", pageIdx);
    callParams.put("size", 20);
    RetrofitConfig.createService().fetchFocusAuthorAllArticles(callParams)
            .compose(RxJavaAction.<NewsRspData<ArrayList<NewsItemData>>>setThread())
            .subscribe(new BaseFragmentNewsObserver<ArrayList<NewsItemData>>(this, false, true){
              @Override
              protected void onSuccess(NewsRspData<ArrayList<NewsItemData>> data) {
                layoutSwiperefresh.setRefreshing(false);
                // Rounds the total in data.extra up to pages of 20, e.g. 45 gives (45 + 19) / 20 =
                // 3 and 0 gives 0.
                pageCnt = (data.extra + 20 - 1) / 20;
                setEndFooterStatus();
                // Every call shown passes false, which appends and notifies only the new range,
                // e.g. 20 rows held and 20 received inserts 20 at position 20.
                if (refresh) {
                  adapterNewsList.addAll(0,data.data);
                  mAdapter.notifyDataSetChanged();
                } else {
                  int startIdx = adapterNewsList.size();
                  adapterNewsList.addAll(data.data);
                  mAdapter.notifyItemRangeInserted(startIdx, data.data.size());
                }
              }

              @Override
              protected void onFailAction() {
                super.onFailAction();
                layoutSwiperefresh.setRefreshing(false);
              }

              // A failed reply and a failed connection both end here.
              @Override
              protected void onErrorAction() {
                super.onErrorAction();
                // On the first page the index stays and no error footer is shown.
                if (pageIdx > 1) {
                  // The page is asked for again at the next bottom reach.
                  pageIdx--;
                  showErrorFooterView();
                }
              }
            });
  }



  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Only the first show fetches; the flag keeps later shows from fetching again.
    if (shouldeLoadData && !hidden){
      fetchPageContent(false);
      shouldeLoadData = false;
    }
    // Each show with rows already loaded rebinds every row.
    if (!hidden && adapterNewsList.size() > 0){
      mAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void shareToWX(int shareType) {
    // Needs showShareDlg to have set waitSharePos; the text uses the nickname and title, and the
    // link uses the article id.
    NewsItemData data = adapterNewsList.get(waitSharePos);
    String content = StringUtil.CpStrStr2Para(R.string.str_share_news_content,data.getNickName(), data.getTitle());
    WechatShareUtils.getInstance().sendToWeiXin(getActivity(), data.getTitle(), content, WechatShareUtils.shareNewsUrl(data.getId()));
  }

  @Override
  public void shareToWXTimeline(int shareType) {
    NewsItemData data = adapterNewsList.get(waitSharePos);
    String content = StringUtil.CpStrStr2Para(R.string.str_share_news_content,data.getNickName(), data.getTitle());
    WechatShareUtils.getInstance().sendToWeiXinTimeline(getActivity(), data.getTitle(), content, WechatShareUtils.shareNewsUrl(data.getId()));
  }


}
