/*
 * Robolectric tests of PagedRecyclerView's paging, where the test class itself is the Pageable: it
 * counts load requests in mLoads and answers hasMoreItems from mHasMore. Each test builds a view
 * with laidOut, which attaches a layout manager and a fixed-height adapter, lays the view out,
 * then registers the test. The test then scrolls and checks how many requests were made and the
 * loading state. JUnit makes a new instance for each test method, so the counter starts at zero in
 * every test.
 */
package com.github.dorlevex.pagedlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagedRecyclerViewTest implements PagedView.Pageable {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Counts calls to onLoadMoreItems; the assertions compare against this number.
     */
    private int mLoads;
    /**
     * Starts true so reaching the end asks for more; a test sets it false to check that no request
     * follows.
     */
    private boolean mHasMore = true;

    @Override
    public void onLoadMoreItems() {
        mLoads++;
    }

    @Override
    public boolean hasMoreItems() {
        return mHasMore;
    }

    // Items of 100px in a 500px tall view: five rows show at a time. The first layout comes before
    // setPageable, as a list may be shown before it has one.
    private PagedRecyclerView laidOut(PagedRecyclerView view, RecyclerView.LayoutManager layout, final int items) {
        view.setLayoutManager(layout);
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View item = new View(mContext);
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(item) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return items;
            }
        });
        // A 500px tall exact measure with the 100px item height is what gives five visible rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 500);
        view.setPageable(this);
        return view;
    }

    @Test
    public void linearPagingAsksOnceAtTheEndWhileNotLoading() {
        // Ten 100px rows make 1000px of content in a 500px view, so scrolling can go at most
        // 500px.
        PagedRecyclerView view = laidOut(new PagedRecyclerView(mContext), new LinearLayoutManager(mContext), 10);
        // At offset 300 the rows from 300 to 800 show, which are items 3 to 7, so the last item
        // (9) is not yet visible.
        view.scrollBy(0, 300);
        assertEquals(0, mLoads);

        // The scroll stops at 500, which brings item 9 into view and triggers the first request.
        view.scrollBy(0, 1000);
        assertEquals(1, mLoads);
        assertTrue(view.isLoading());
        // While loading, moving within the end region must not ask again.
        view.scrollBy(0, -10);
        assertEquals(1, mLoads);

        view.setLoading(false);
        view.scrollBy(0, 10);
        assertEquals(2, mLoads);

        mHasMore = false;
        view.setLoading(false);
        // Item 9 is still visible at offset 480, so the only thing blocking a request here is
        // hasMoreItems returning false.
        view.scrollBy(0, -10);
        assertEquals(2, mLoads);
    }

    @Test
    public void staggeredPagingAsksAtTheEnd() {
        PagedRecyclerView view = laidOut(new PagedRecyclerView(mContext),
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL), 20);
        view.scrollBy(0, 300);
        assertEquals(0, mLoads);
        view.scrollBy(0, 1000);
        assertEquals(1, mLoads);
    }

    @Test
    public void loadingViewShowsOnlyWhileLoading() {
        PagedRecyclerView view = laidOut(new PagedRecyclerView(mContext), new LinearLayoutManager(mContext), 10);
        View loading = new View(mContext);
        view.setLoadingView(loading);
        assertEquals(View.GONE, loading.getVisibility());

        view.scrollBy(0, 1000);
        assertEquals(View.VISIBLE, loading.getVisibility());
        view.setLoading(false);
        assertEquals(View.GONE, loading.getVisibility());

        // Loading is set before the view is swapped in, to check that a new view takes on the
        // current state even if it was GONE before.
        view.setLoading(true);
        View later = new View(mContext);
        later.setVisibility(View.GONE);
        view.setLoadingView(later);
        assertEquals(View.VISIBLE, later.getVisibility());
    }

    @Test
    public void onlyLinearAndStaggeredLayoutManagersAreAccepted() {
        PagedRecyclerView view = new PagedRecyclerView(mContext);
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> view.setLayoutManager(new RecyclerView.LayoutManager() {
                    @Override
                    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                        return null;
                    }
                }));
        assertEquals("This LayoutManager is not supported!", refused.getMessage());
        // A null layout manager is accepted without an exception.
        view.setLayoutManager(null);
    }

    @Test
    public void viewsInflatedFromAttributesPageToo() {
        laidOut(new PagedRecyclerView(mContext, Robolectric.buildAttributeSet().build()),
                new LinearLayoutManager(mContext), 10).scrollBy(0, 1000);
        laidOut(new PagedRecyclerView(mContext, Robolectric.buildAttributeSet().build(), 0),
                new LinearLayoutManager(mContext), 10).scrollBy(0, 1000);
        // Both views report to this same instance, so one request from each gives 2.
        assertEquals(2, mLoads);
    }
}
