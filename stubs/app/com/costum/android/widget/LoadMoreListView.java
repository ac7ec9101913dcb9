// Small replacement for an outside list widget (not served by any registry): a ListView that
// calls its OnLoadMoreListener when the last row comes into view, shows a loading footer while
// it loads, and hides it on onLoadMoreComplete().
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean isLoadingMore = false;
    private final ProgressBar footer;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new ProgressBar(context);
        footer.setVisibility(View.GONE);
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // the footer is the last item, so the last row is in view when the footer is
        if (onLoadMoreListener != null && !isLoadingMore && totalItemCount > 1
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            isLoadingMore = true;
            footer.setVisibility(View.VISIBLE);
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onLoadMoreComplete() {
        isLoadingMore = false;
        footer.setVisibility(View.GONE);
    }
}
