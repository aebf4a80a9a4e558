/*
 * One feed tab built on BaseNewsFragment: newInstance stores the feed type in the arguments,
 * difAction copies it to type, and fetchPageContentCall picks the request from it. The first page
 * loads only when the tab first becomes visible to the user.
 */
package com.soltatra.hurecord.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.soltatra.hurecord.R;
import com.soltatra.hurecord.activity.BaseNewsFragment;
import com.soltatra.hurecord.pojo.NewsItemData;
import com.soltatra.hurecord.pojo.NewsRspData;
import com.soltatra.hurecord.retrofit.RetrofitConfig;

import io.reactivex.Observable;

import java.util.ArrayList;

/**
 *  新闻列表
 */

public class NewsCategoryFragment extends BaseNewsFragment {
  @BindView(R.id.recycler_data)
  RecyclerView recyclerData;
  @BindView(R.id.layout_swiperefresh)
  SwipeRefreshLayout layoutSwiperefresh;
  @BindView(R.id.parent_layout)
  LinearLayout parentLayout;

  private boolean shouldeLoadData ;

  public NewsCategoryFragment() {
    shouldeLoadData = true;
  }

  /**
   * Arguments are kept when the system recreates a fragment, so the type survives where a plain
   * field would not.
   */
  public static NewsCategoryFragment newInstance(int mainType) {
    Bundle args = new Bundle();
    NewsCategoryFragment fragment = new NewsCategoryFragment();
    args.putInt("maintype" , mainType);
    fragment.setArguments(args);
    return fragment;
  }


  @Override
  public void difAction() {
    // Relies on the fragment having been made by newInstance; without arguments getArguments
    // returns null.
    type = getArguments().getInt("maintype");
  }

  @Override
  public ViewGroup getParentLayout() {
    return parentLayout;
  }

  @Override
  public SwipeRefreshLayout getLayoutSwipeRefresh() {
    return layoutSwiperefresh;
  }

  @Override
  public Observable<NewsRspData<ArrayList<NewsItemData>>> fetchPageContentCall() {
    // Builds page pageIdx with 20 per page after clearing old keys; the request is returned, not
    // run.
    callParams.clear();
    callParams.put("page", pageIdx);
    callParams.put("size", 20);
    // type 0 is the recommend tab, any other type loads the square feed
    if (type == 0)
      return RetrofitConfig.createService().fetchRecommendData(callParams);
    else
      return RetrofitConfig.createService().fetchSquareData(callParams);
  }

  @Override
  public RecyclerView getRecyclerView() {
    return recyclerData;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // The flag limits this to the first visible call, so later visible calls do not fetch again.
    if (shouldeLoadData && isVisibleToUser) {
      fetchPageContent(false);
      shouldeLoadData = false;
    }
  }
}
