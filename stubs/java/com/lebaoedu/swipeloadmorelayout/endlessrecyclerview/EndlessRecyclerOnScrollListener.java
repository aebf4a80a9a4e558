/*
 * Stand-in for com.lebaoedu:swipeloadmorelayout (not served): the endless scroll listener. It calls
 * onLoadNextPage when the last item of the list is visible while scrolling down, or when a scroll
 * comes to rest there.
 */
package com.lebaoedu.swipeloadmorelayout.endlessrecyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Direction of the last scroll: true once the list moved down (content up).
     */
    private boolean scrolledDown = false;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            scrolledDown = true;
            if (lastItemVisible(recyclerView)) {
                onLoadNextPage(recyclerView);
            }
        } else if (dy < 0) {
            scrolledDown = false;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolledDown && lastItemVisible(recyclerView)) {
            onLoadNextPage(recyclerView);
        }
    }

    /**
     * Called when the list reaches its last item. Does nothing here; users override it.
     */
    public void onLoadNextPage(View view) {
    }

    private boolean lastItemVisible(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || layoutManager.getChildCount() == 0) {
            return false;
        }
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            return false;
        }
        return lastVisible != RecyclerView.NO_POSITION && lastVisible >= layoutManager.getItemCount() - 1;
    }
}
