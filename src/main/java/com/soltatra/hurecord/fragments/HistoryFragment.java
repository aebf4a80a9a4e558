/*
 * Lists posts fetched through fetchBrowsePosts as a paged list on top of BaseNewsFragment,
 * supplying its views, its page request and its setup step. The first page is fetched only when
 * the fragment is first shown.
 */
package com.soltatra.hurecord.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.soltatra.hurecord.R;
import com.soltatra.hurecord.activity.BaseNewsFragment;
import com.soltatra.hurecord.pojo.NewsItemData;
import com.soltatra.hurecord.pojo.NewsRspData;
import com.soltatra.hurecord.retrofit.RetrofitConfig;

import io.reactivex.Observable;

import java.util.ArrayList;

/**
 *  浏览历史。
 */

public class HistoryFragment extends BaseNewsFragment {
  @BindView(R.id.recycler_data)
  RecyclerView recyclerData;
  @BindView(R.id.layout_swiperefresh)
  SwipeRefreshLayout layoutSwiperefresh;
  @BindView(R.id.parent_layout)
  LinearLayout parentLayout;
  @BindView(R.id.tv_title)
  TextView tvTitle;
  private boolean shouldeLoadData = true;


  @Override
  public RecyclerView getRecyclerView() {
    return recyclerData;
  }

  @Override
  public SwipeRefreshLayout getLayoutSwipeRefresh() {
    return layoutSwiperefresh;
  }

  @Override
  public Observable<NewsRspData<ArrayList<NewsItemData>>> fetchPageContentCall() {
    // Only builds the request for page pageIdx with 20 per page; nothing here subscribes to it.
    // The parameters are cleared first so earlier keys do not carry over.
    callParams.clear();
    callParams.put("page", pageIdx);
    callParams.put("size", 20);
    return RetrofitConfig.createService().fetchBrowsePosts(callParams);
  }

  @Override
  public void difAction() {
    tvTitle.setVisibility(View.VISIBLE);
    tvTitle.setText(R.string.str_tab_history);
    type = 3;
    layoutSwiperefresh.setEnabled(false);
  }

  @Override
  public ViewGroup getParentLayout() {
    return parentLayout;
  }


  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // The flag limits this fetch to the first time the fragment is shown.
    if (shouldeLoadData && !hidden) {
      fetchPageContent(false);
      shouldeLoadData = false;
    }
  }
}
