/*
 * Contract for views that ask a Pageable for more items while showing a loading indicator.
 */
package com.github.dorlevex.pagedlistview;

import android.view.View;

public interface PagedView {
    void setPageable(Pageable pageable);

    boolean isLoading();

    void setLoading(boolean isLoading);

    void setLoadingView(View loadingView);

    interface Pageable {
        void onLoadMoreItems();
        boolean hasMoreItems();
    }
}
