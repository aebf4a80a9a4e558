/*
 * Base fragment that adds paged "load more" to a RecyclerView its subclass supplies.
 * setAdapterFrame wraps the subclass adapter in a header/footer adapter, attaches
 * mOnScrollListener and sets a vertical linear layout. When the listener reports the bottom, it
 * goes on only if the footer is not already Loading, the first visible item is not position 0 and
 * pageIdx < pageCnt. It then shows the Loading footer and calls doLoadMoreAction. The public
 * pageIdx and pageCnt fields drive both that check and setEndFooterStatus, and getRecyclerView
 * must return the list before setAdapterFrame runs.
 */
package com.soltatra.hurecord.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soltatra.hurecord.utils.CommonUtil;
import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.EndlessRecyclerOnScrollListener;
import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.utils.RecyclerViewStateUtils;
import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.weight.LoadingFooter;

public abstract class ZHBasePullMoreFragment extends ZHBaseFragment {
    public HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;

    /**
     * Starts at 1 with pageCnt at 100, so hasMorePageData is true until these are changed.
     */
    public int pageIdx = 1;
    public int pageCnt = 100;

    /**
     * The value handed to the footer library by showLoadFooterView; subclasses may override it.
     */
    public int getMaxPageCnt(){
        return 20;
    }

    /**
     * Built as a field initializer, so it already exists when setAdapterFrame registers it.
     */
    public EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Any scroll, in either direction, hides and drops the current animation view.
            goneAnimView();
        }

        /**
         * if recyclerview has been scrolled to bottom
         * then call the method of load data
         */
        @Override
        public void onLoadNextPage(final View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(getRecyclerView());
            // The footer state doubles as an in-flight flag: while it reads Loading, further
            // bottom events are ignored, so doLoadMoreAction is not called twice for one page.
            if(state == LoadingFooter.State.Loading) {
                CommonUtil.trackLogDebug("the state is Loading, just wait..");
                return ;
            }

            /**
             * the moment on the bottom and has more data
             */
            if (viewHgtMoreThanOnePage() && hasMorePageData()) {
                //set the footer is loading
                showLoadFooterView();
                // Reached only after the footer was set to Loading, which makes the guard above
                // hold until the footer state is changed again.
                doLoadMoreAction();
            }
        }
    };

    public void setEndFooterStatus(){
        // Example: pageIdx 1, pageCnt 1 hides the footer (Invisible); pageIdx 3, pageCnt 3 shows
        // TheEnd; pageIdx 2, pageCnt 5 gives Normal. pageIdx 1 with pageCnt 0 also gives Normal,
        // since the second test needs pageIdx > 1.
        if(pageIdx == 1 && pageIdx == pageCnt){
            invisibleFooterView();
        }else if(pageIdx >= pageCnt && pageIdx > 1){
            showEndFooterView();
        }else{
            hideFooterView();
        }
    }

    public void showLoadFooterView(){
        RecyclerViewStateUtils.setFooterViewState(getActivity(), getRecyclerView(), getMaxPageCnt(), LoadingFooter.State.Loading, null);
    }

    public void hideFooterView(){
        RecyclerViewStateUtils.setFooterViewState(getRecyclerView(), LoadingFooter.State.Normal);
    }

    public void invisibleFooterView(){
        RecyclerViewStateUtils.setFooterViewState(getRecyclerView(), LoadingFooter.State.Invisible);
    }

    public void showEndFooterView(){
        RecyclerViewStateUtils.setFooterViewState(getRecyclerView(), LoadingFooter.State.TheEnd);
    }

    public void showErrorFooterView(){
        RecyclerViewStateUtils.setFooterViewState(getRecyclerView(), LoadingFooter.State.NetWorkError);
    }

    public abstract void doLoadMoreAction();

    public boolean hasMorePageData(){
        // Example: pageIdx 2, pageCnt 2 gives false, so no further load is started.
        return pageIdx < pageCnt;
    }

    public boolean itemCntMoreThanPageCnt(){
        // Uses the fixed count 20 and does not read getMaxPageCnt or pageCnt.
        return getRecyclerView().getAdapter().getItemCount() >= 20;
    }

    /**
     * if the list has been scrolled past its first item
     * @return
     */
    public boolean viewHgtMoreThanOnePage() {
        RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager){
            int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            // findFirstVisibleItemPosition returns -1 when nothing is shown, which also counts as
            // "not 0" here and gives true.
            if(firstVisiblePosition != 0){
                return true;
            }else{
                return false;
            }
        }else{
            // With any other layout manager bottom loads never start. setAdapterFrame installs a
            // LinearLayoutManager, though.
            return false;
        }
    }

    public void setAdapterFrame(RecyclerView.Adapter mAdapter){
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
        // The list gets the wrapper, so getRecyclerView().getAdapter() returns the wrapper from
        // here on, not the adapter passed in.
        getRecyclerView().setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        getRecyclerView().addOnScrollListener(mOnScrollListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        getRecyclerView().setLayoutManager(linearLayoutManager);
    }

    public abstract RecyclerView getRecyclerView();

    @Override
    public void onStop() {
        super.onStop();
        // Hides the animation view when the fragment stops, as a scroll does.
        goneAnimView();
    }

    /**
     * hide and release the animation view when scrolling or stopping
     */
    public View animationView;
    /**
     * Nulling the field after hiding means later calls do nothing until a new view is assigned.
     */
    private void goneAnimView(){
        if(animationView != null){
            animationView.setVisibility(View.GONE);
            animationView = null;
        }
    }
}
