package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.news.R;

/**
 * A ListView with a small refresh header as its first header view (not selectable, so item
 * positions still map through the list's header count). Pulling the list down from its top past
 * a threshold and releasing shows the refreshing state and calls the OnRefreshListener; the
 * screen ends it with onRefreshComplete. The header also shows the last-updated text. Pulling is
 * read from touch events, so the screens keep setOnScrollListener to themselves.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int IDLE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private final View mHeader;
    private final View mHeaderContent;
    private final View mHeaderProgress;
    private final TextView mHeaderText;
    private final TextView mHeaderUpdated;
    private final int mThreshold;
    private OnRefreshListener mOnRefreshListener;
    private int mState = IDLE;
    /** Where the pull started, or -1 while the list is not being pulled from its top. */
    private float mDownY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = LayoutInflater.from(context).inflate(R.layout.sqt_pull_to_refresh_header, this, false);
        mHeaderContent = mHeader.findViewById(R.id.refresh_content);
        mHeaderProgress = mHeader.findViewById(R.id.refresh_progress);
        mHeaderText = (TextView) mHeader.findViewById(R.id.refresh_text);
        mHeaderUpdated = (TextView) mHeader.findViewById(R.id.refresh_updated);
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        addHeaderView(mHeader, null, false);
        setState(IDLE, 0);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public void setLastUpdated(CharSequence lastUpdated) {
        mHeaderUpdated.setText(lastUpdated);
        mHeaderUpdated.setVisibility(lastUpdated == null ? View.GONE : View.VISIBLE);
    }

    /** Shows the refreshing state; the screens call it when a refresh starts. */
    public void prepareForRefresh() {
        setState(REFRESHING, 0);
    }

    public void onRefreshComplete(CharSequence lastUpdated) {
        setLastUpdated(lastUpdated);
        onRefreshComplete();
    }

    public void onRefreshComplete() {
        setState(IDLE, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = isAtTop() ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mState != REFRESHING) {
                if (mDownY < 0 && isAtTop()) {
                    mDownY = ev.getY();
                }
                if (mDownY >= 0) {
                    int distance = (int) (ev.getY() - mDownY) / 2;
                    setState(distance <= 0 ? IDLE : distance > mThreshold ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, distance);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mDownY = -1;
            if (mState == RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
                prepareForRefresh();
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh();
                }
            } else if (mState != REFRESHING) {
                setState(IDLE, 0);
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    /** The header is collapsed while idle; while pulled its top padding follows the finger. */
    private void setState(int state, int pullDistance) {
        mState = state;
        mHeaderContent.setVisibility(state == IDLE ? View.GONE : View.VISIBLE);
        mHeaderProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        mHeaderText.setText(state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
                : state == REFRESHING ? R.string.pull_to_refresh_refreshing_label : R.string.pull_to_refresh_pull_label);
        mHeader.setPadding(0, Math.max(0, pullDistance - mThreshold / 2), 0, 0);
    }
}
