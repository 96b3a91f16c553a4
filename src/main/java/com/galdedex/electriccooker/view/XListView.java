/*
 * All pull detection happens in onTouchEvent, which tracks how far the finger has moved down since
 * the press and updates the single header TextView through showHeader. mRefreshing stops that
 * tracking from the moment a refresh starts until the caller calls stopRefresh. Every event is
 * still passed on to ListView, so normal scrolling keeps working.
 */
package com.galdedex.electriccooker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdedex.electriccooker.R;

/**
 * A ListView with pull to refresh: pulling down from the top by more than a set distance and
 * letting go calls onRefresh; a header shows the state and the last refresh time until
 * stopRefresh. Loading more at the bottom is not offered.
 */
public class XListView extends ListView {

    /**
     * This is compared with raw screen-pixel distances, so it is not scaled for screen density.
     */
    private static final int PULL_DISTANCE = 120;
    private TextView mHeader;
    private IXListViewListener mListener;
    private boolean mPullRefresh = true;
    private boolean mRefreshing;
    /**
     * -1 means no press has been recorded; a move sets it when the press was not seen, for example
     * while a refresh was running.
     */
    private float mDownY = -1;
    private String mTime = "";
    /**
     * The current header text, or null when the header is hidden, kept so setRefreshTime can
     * redraw it with the new time.
     */
    private String mState;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(0, 20, 0, 20);
        mHeader.setVisibility(View.GONE);
        box.addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The header is row 0 and cannot be selected, so getFirstVisiblePosition() == 0 means the
        // list is at its top, and item click positions count this row.
        addHeaderView(box, null, false);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefresh = enable;
    }

    /** Loading more is not offered; callers only turn it off. */
    public void setPullLoadEnable(boolean enable) {
    }

    public void setRefreshTime(String time) {
        mTime = time;
        showHeader(mState);
    }

    public void stopRefresh() {
        mRefreshing = false;
        showHeader(null);
    }

    private void showHeader(String state) {
        mState = state;
        mHeader.setVisibility(state == null ? View.GONE : View.VISIBLE);
        if (state != null) mHeader.setText(state + "\n" + mTime);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPullRefresh && !mRefreshing) {
            // getAction() also carries the pointer index for extra fingers, so those events match
            // no case.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mDownY < 0) mDownY = ev.getRawY();
                    if (getFirstVisiblePosition() == 0 && ev.getRawY() - mDownY > 0) {
                        // A press at 300 dragged to 380 moves 80, under 120, so the normal hint
                        // shows; dragged to 450, the 150 gap shows the ready hint.
                        showHeader(getContext().getString(ev.getRawY() - mDownY > PULL_DISTANCE
                                ? R.string.header_hint_refresh_ready : R.string.header_hint_refresh_normal));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only a lift past the distance starts a refresh; a cancel always just hides
                    // the header.
                    if (ev.getAction() == MotionEvent.ACTION_UP && mDownY >= 0
                            && getFirstVisiblePosition() == 0 && ev.getRawY() - mDownY > PULL_DISTANCE) {
                        mRefreshing = true;
                        showHeader(getContext().getString(R.string.header_hint_refresh_loading));
                        if (mListener != null) mListener.onRefresh();
                    } else {
                        showHeader(null);
                    }
                    mDownY = -1;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        /**
         * Implementers must still supply onLoadMore, though this class only calls onRefresh.
         */
        void onRefresh();

        void onLoadMore();
    }
}
