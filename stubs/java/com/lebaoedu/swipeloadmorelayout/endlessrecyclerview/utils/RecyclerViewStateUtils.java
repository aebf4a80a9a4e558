/*
 * Stand-in for com.lebaoedu:swipeloadmorelayout (not served): reads and sets the load-more footer
 * of a RecyclerView whose adapter is a HeaderAndFooterRecyclerViewAdapter.
 */
package com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.utils;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.weight.LoadingFooter;

public class RecyclerViewStateUtils {

    /**
     * Sets the footer's state, adding the footer first if the list has none. A list with fewer
     * items than pageSize holds a single page and gets no footer. The list scrolls to the footer
     * so the state shows. errorListener is the footer's click action in NetWorkError.
     */
    public static void setFooterViewState(Activity activity, RecyclerView recyclerView, int pageSize,
                                          LoadingFooter.State state, View.OnClickListener errorListener) {
        if (activity == null || activity.isFinishing() || recyclerView == null) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter adapter = outerAdapter(recyclerView);
        if (adapter == null || adapter.getInnerAdapter().getItemCount() < pageSize) {
            return;
        }
        LoadingFooter footerView;
        if (adapter.getFooterViewsCount() > 0 && adapter.getFooterView() instanceof LoadingFooter) {
            footerView = (LoadingFooter) adapter.getFooterView();
            footerView.setState(state);
        } else {
            footerView = new LoadingFooter(activity);
            footerView.setState(state);
            adapter.addFooterView(footerView);
        }
        if (state == LoadingFooter.State.NetWorkError) {
            footerView.setOnClickListener(errorListener);
        }
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Sets the state of an existing footer; a list without a footer is left as it is.
     */
    public static void setFooterViewState(RecyclerView recyclerView, LoadingFooter.State state) {
        LoadingFooter footerView = footer(recyclerView);
        if (footerView != null) {
            footerView.setState(state);
        }
    }

    /**
     * The footer's state, or Normal when the list has no footer.
     */
    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        LoadingFooter footerView = footer(recyclerView);
        return footerView == null ? LoadingFooter.State.Normal : footerView.getState();
    }

    private static HeaderAndFooterRecyclerViewAdapter outerAdapter(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        return adapter instanceof HeaderAndFooterRecyclerViewAdapter ? (HeaderAndFooterRecyclerViewAdapter) adapter : null;
    }

    private static LoadingFooter footer(RecyclerView recyclerView) {
        HeaderAndFooterRecyclerViewAdapter adapter = outerAdapter(recyclerView);
        if (adapter == null || !(adapter.getFooterView() instanceof LoadingFooter)) {
            return null;
        }
        return (LoadingFooter) adapter.getFooterView();
    }
}
