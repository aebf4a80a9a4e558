/*
 * Base screen for lists that load further pages as the user scrolls down. A subclass supplies the
 * RecyclerView and the page-loading action, then calls setAdapterFrame or setAdapterFrameGrid.
 * Those wrap its adapter in a header/footer adapter and attach the shared scroll listener. When
 * the end of the list is reached, the listener skips while the footer already shows Loading.
 * Otherwise it shows the loading footer and calls doLoadMoreAction, but only if the list is
 * scrolled past its first item and pageIdx is below pageCnt. pageIdx and pageCnt are public state
 * that both the load check and setEndFooterStatus read.
 */
package com.soltatra.hurecord.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soltatra.hurecord.utils.CommonUtil;
import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.EndlessRecyclerOnScrollListener;
import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.utils.RecyclerViewStateUtils;
import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.weight.LoadingFooter;

public abstract class BasePullMoreActivity extends BaseActivity {
    public HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    /**
     * pageIdx starts at 1 and pageCnt at 0, so hasMorePageData stays false until pageCnt is set
     * above pageIdx.
     */
    public int pageIdx = 1, pageCnt = 0;
    public View animationView;

    public abstract RecyclerView getRecyclerView();

    public abstract void doLoadMoreAction();

    /**
     * Example: pageIdx 3 and pageCnt 3 show TheEnd, while pageIdx 1 and pageCnt 1 hide the footer,
     * so a single-page list never shows an end marker.
     */
    public void setEndFooterStatus() {
        if (pageIdx >= pageCnt && pageIdx > 1)
            this.showEndFooterView();
        else hideFooterView();
    }

    private void showLoadFooterView() {
        // Passes getMaxPageCnt() and the activity to the footer utility with no click listener
        // (null).
        RecyclerViewStateUtils.setFooterViewState(this, getRecyclerView(), getMaxPageCnt(), LoadingFooter.State.Loading, null);
    }

    public void hideFooterView() {
        RecyclerViewStateUtils.setFooterViewState(getRecyclerView(), LoadingFooter.State.Normal);
    }

    public void showEndFooterView() {
        RecyclerViewStateUtils.setFooterViewState(getRecyclerView(), LoadingFooter.State.TheEnd);
    }

    public void invisibleLoadView() {
        RecyclerViewStateUtils.setFooterViewState(getRecyclerView(), LoadingFooter.State.Invisible);
    }

    public void showErrorFooterView() {
        RecyclerViewStateUtils.setFooterViewState(getRecyclerView(), LoadingFooter.State.NetWorkError);
    }

    /**
     * Compares against a fixed 20, not getMaxPageCnt(), so overriding the page size does not
     * change this check.
     */
    public boolean itemCntMoreThanPageCnt() {
        return (getRecyclerView().getAdapter().getItemCount() >= 20);
    }

    public int getMaxPageCnt() {
        return 20; // 默认20条
    }

    public boolean hasMorePageData() {
        return pageIdx < pageCnt;
    }

    /**
     * Returns true only when the layout manager is a LinearLayoutManager (GridLayoutManager
     * included, as a subclass) whose first visible item is not position 0. Any other layout
     * manager gives false and so blocks auto-loading.
     */
    private boolean viewHgtMoreThanOnePage() {
        RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() != 0)
                return true;
        }
        return false;
    }

    /**
     * Each call adds mOnScrollListener again, so calling it twice on the same RecyclerView
     * registers the listener twice.
     */
    public void setAdapterFrame(RecyclerView.Adapter mInnerAdapter) {
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mInnerAdapter);
        getRecyclerView().addOnScrollListener(mOnScrollListener);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        getRecyclerView().setLayoutManager(mLayoutManager);
        getRecyclerView().setAdapter(mHeaderAndFooterRecyclerViewAdapter);
    }

    public void setAdapterFrameGrid(RecyclerView.Adapter mInnerAdapter, int spanCount) {
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mInnerAdapter);
        getRecyclerView().addOnScrollListener(mOnScrollListener);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, spanCount);
        getRecyclerView().setLayoutManager(mLayoutManager);
        getRecyclerView().setAdapter(mHeaderAndFooterRecyclerViewAdapter);
    }


    /**
     * Shared by both setup methods; this is the only place where doLoadMoreAction is triggered.
     */
    public EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // Reading the footer state stops scroll events that arrive during a load from starting
            // a second request.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(getRecyclerView());
            if (state == LoadingFooter.State.Loading) {
                CommonUtil.trackLogDebug("the state is Loading, just wait..");
                return;
            }
            // 这里的意思是listview本身的数据不足一页 或者首页还在显示状态则不进行自动加载数据的动作
            if (viewHgtMoreThanOnePage() && hasMorePageData()) {
                // The footer is set to Loading before the load starts, so the check above rejects
                // later scroll events until the footer state is changed again.
                showLoadFooterView();
                doLoadMoreAction();
            }
        }
    };
}
