/*
 * Stand-in for com.lebaoedu:swipeloadmorelayout (not served): the list footer that shows the
 * load-more state. Its views are built in code, with the library's own short texts.
 */
package com.lebaoedu.swipeloadmorelayout.endlessrecyclerview.weight;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingFooter extends LinearLayout {

    public enum State {
        /** an empty footer row */
        Normal,
        /** no more pages */
        TheEnd,
        /** a page is being loaded */
        Loading,
        /** the last load failed; a click may retry */
        NetWorkError,
        /** the footer is not shown at all */
        Invisible
    }

    private static final String TEXT_LOADING = "加载中...";
    private static final String TEXT_THE_END = "没有更多了";
    private static final String TEXT_NETWORK_ERROR = "网络不给力，点击重试";

    private State mState = State.Normal;
    private final int mPadding;
    private final ProgressBar mProgressBar;
    private final TextView mTextView;

    public LoadingFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mPadding = dp(context, 10);

        int barSize = dp(context, 18);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setIndeterminate(true);
        LayoutParams barParams = new LayoutParams(barSize, barSize);
        barParams.rightMargin = dp(context, 8);
        addView(mProgressBar, barParams);

        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTextView.setTextColor(0xff999999);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setState(State.Normal);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state == null ? State.Normal : state;
        // A list row is measured even when GONE, so the invisible footer also drops its padding
        // and takes no height.
        boolean invisible = mState == State.Invisible;
        setVisibility(invisible ? GONE : VISIBLE);
        int padding = invisible ? 0 : mPadding;
        setPadding(padding, padding, padding, padding);
        switch (mState) {
            case Loading:
                setOnClickListener(null);
                mProgressBar.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.VISIBLE);
                mTextView.setText(TEXT_LOADING);
                break;
            case TheEnd:
                setOnClickListener(null);
                mProgressBar.setVisibility(View.GONE);
                mTextView.setVisibility(View.VISIBLE);
                mTextView.setText(TEXT_THE_END);
                break;
            case NetWorkError:
                mProgressBar.setVisibility(View.GONE);
                mTextView.setVisibility(View.VISIBLE);
                mTextView.setText(TEXT_NETWORK_ERROR);
                break;
            default:
                setOnClickListener(null);
                mProgressBar.setVisibility(View.GONE);
                mTextView.setVisibility(View.GONE);
                mTextView.setText("");
                break;
        }
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
