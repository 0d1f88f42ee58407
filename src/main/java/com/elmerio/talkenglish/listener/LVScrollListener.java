/*
 * Turns list scroll callbacks into up and down calls by comparing the first visible row with the
 * last one seen.
 */
package com.elmerio.talkenglish.listener;

import android.widget.AbsListView;

/**
 * Tells whether a list moves up or down as it scrolls, by its first visible row.
 */
public class LVScrollListener implements AbsListView.OnScrollListener {

    public interface OnScrollListener {
        void onScrollUp();

        void onScrollDown();
    }

    private final OnScrollListener listener;
    /**
     * Starts at 0, so the first scroll that shows row 3 at the top reports up.
     */
    private int lastFirstVisibleItem;

    public LVScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Rows leaving at the top mean the content moves up; rows coming back mean it moves down.
        if (firstVisibleItem > lastFirstVisibleItem) {
            listener.onScrollUp();
        } else if (firstVisibleItem < lastFirstVisibleItem) {
            listener.onScrollDown();
        }
        // Scrolling within one row keeps the same first row and reports nothing. For example,
        // going from 5 to 4 reports down.
        lastFirstVisibleItem = firstVisibleItem;
    }
}
