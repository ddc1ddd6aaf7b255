/*
 * Drives automatic paging of a list. It remembers where the visible window ends and, when
 * scrolling stops near the end, asks the activity for the next page. After its own handling, each
 * callback is also passed on to the extra scroll listener the activity may hold.
 */
package com.bellatro.client.android.news;

import android.widget.AbsListView;

    class ListScrollListener implements AbsListView.OnScrollListener {
        final AbstractListActivity activity;

        private int visibleEnd;

        ListScrollListener(AbstractListActivity activity) {
            this.activity = activity;
        }

        // 当滑动时触发的事件
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // One past the last visible index. For example, first item 20 with 8 visible gives 28.
            // The value is read later in onScrollStateChanged.
            visibleEnd = firstVisibleItem + visibleItemCount;

            if (activity.hasExternalScrollListener) {
                activity.externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            activity.scrollState = scrollState;

            // 加载下一页
            if (activity.hasFooter() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && !activity.isLastPage() && visibleEnd >= view.getCount() - 3) {

                // Runs only when the list is idle, not on the last page, and the window ends
                // within three rows of the count. For example, with a count of 30 and visibleEnd
                // 28, 28 >= 27 loads more. A scroll that stops earlier does nothing.
                activity.loadMore();
            }

            if (activity.hasExternalScrollListener) {
                activity.externalScrollListener.onScrollStateChanged(view, scrollState);
            }
        }
    }
