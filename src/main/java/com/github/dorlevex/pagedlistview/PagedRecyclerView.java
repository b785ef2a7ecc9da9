/*
 * Extends RecyclerView so that scrolling to the end of the list asks a Pageable for the next page.
 * An inner scroll listener reads the visible, total and first-visible counts through a wrapper
 * around the current layout manager, which accepts only linear and staggered-grid managers. When
 * the last item is in view and no load is pending, it sets the shared loading flag, shows the
 * optional loading view and calls onLoadMoreItems. The wrapper is built in setLayoutManager, so
 * the listener relies on that call having been made.
 */
package com.github.dorlevex.pagedlistview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

public class PagedRecyclerView extends RecyclerView implements PagedView {
    private Pageable mPageable;
    private PagedLayoutManagerWrapper mLayoutManager;
    /**
     * Shared with the scroll listener; it is set when a page load starts and cleared only through
     * setLoading, and further loads are blocked until then.
     */
    private boolean mIsLoading;
    private View mLoadingView;

    public PagedRecyclerView(Context context) {
        super(context);
        init();
    }

    public PagedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mIsLoading = false;
        // Registered from every constructor, so paging needs only a layout manager and a pageable.
        super.addOnScrollListener(new PagedScrollListener());
    }

    @Override
    public void setPageable(Pageable pageable) {
        mPageable = pageable;
    }

    @Override
    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public void setLoading(boolean loading) {
        mIsLoading = loading;

        checkAndToggleLoadingVisibility();
    }

    @Override
    public void setLoadingView(View loadingView) {
        mLoadingView = loadingView;
        checkAndToggleLoadingVisibility();
    }

    /**
     * Does nothing until a loading view is set; GONE removes the view from layout rather than just
     * hiding it.
     */
    private void checkAndToggleLoadingVisibility() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(mIsLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Rewrapped on every call, so the wrapper follows the latest manager, including null.
        mLayoutManager = new PagedLayoutManagerWrapper(layout);
    }

    private static final class PagedLayoutManagerWrapper {
        private final LayoutManager mLayoutManager;

        PagedLayoutManagerWrapper(LayoutManager layoutManager) {
            assertSupported(layoutManager);

            mLayoutManager = layoutManager;
        }

        boolean hasLayoutManager() {
            return mLayoutManager != null;
        }

        int findFirstVisibleItemPosition() {
            if (mLayoutManager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
            } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mLayoutManager;
                int[] into = new int[layoutManager.getSpanCount()];

                if (into.length == 0) {
                    throw new IllegalArgumentException("No first visible position can be found for zero spans!");
                }

                // Staggered grids report one position per span; the first span's entry stands in
                // for the whole list.
                layoutManager.findFirstVisibleItemPositions(into);
                return into[0];
            } else {
                throw new IllegalArgumentException("This LayoutManager is not supported!");
            }
        }

        int getChildCount() {
            return mLayoutManager.getChildCount();
        }

        int getItemCount() {
            return mLayoutManager.getItemCount();
        }

        // A null layout manager is allowed; hasLayoutManager() reports it.
        static void assertSupported(LayoutManager layoutManager) {
            if (layoutManager != null
                    && !(layoutManager instanceof LinearLayoutManager)
                    && !(layoutManager instanceof StaggeredGridLayoutManager)) {
                throw new IllegalArgumentException("This LayoutManager is not supported!");
            }
        }
    }

    private class PagedScrollListener extends OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!mLayoutManager.hasLayoutManager()) {
                return;
            }

            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

            if (!mIsLoading && mPageable != null && mPageable.hasMoreItems()) {
                // Example: 10 children visible from position 90 of 100 items gives 100 >= 100, so
                // the next page is requested; from position 89 it would not be.
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                    // Set before calling the pageable so that scroll events during the request
                    // cannot start a second load.
                    mIsLoading = true;

                    checkAndToggleLoadingVisibility();

                    mPageable.onLoadMoreItems();
                }
            }
        }
    }
}
