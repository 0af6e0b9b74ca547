/*
 * Declares the callbacks a swipe-to-refresh host provides and wires a SwipeRefreshLayout with a
 * listener and the app colors.
 */
package com.galtetro.lite.util;

import android.support.v4.widget.SwipeRefreshLayout;

import com.galtetro.lite.R;

public class SwipeToRefreshUtils {

    public interface SwipeContainer {
        void onRefreshEnded();
        void showSwipeProgress();
        void hideSwipeProgress();
        void setSwipeEnabled(boolean enabled);
    }

    public static void onCreateSwipeToRefresh(SwipeRefreshLayout.OnRefreshListener listener, SwipeRefreshLayout swipeLayout) {
        swipeLayout.setOnRefreshListener(listener);
        // The progress animation cycles through these four colors, alternating the two app colors.
        swipeLayout.setColorSchemeResources(R.color.secondary_color,
                R.color.main_color,
                R.color.secondary_color,
                R.color.main_color);
    }
}
