/*
 * Shows a list of podcasts read from the local content provider and keeps it filled by queuing
 * network jobs. A CursorLoader watches the podcast table and feeds PodcastAdapter, while
 * refreshData queues a PodcastsWordsFiltersJob for the current page. The job's response arrives on
 * the EventBus in onEventMainThread, which switches between the list and the no-connection layout
 * and reports the outcome to the base class through onFinishLoadData. Scrolling moves the parent's
 * parallax header and turns swipe-to-refresh on only at the top of the list, and a tap opens the
 * tapped podcast's audios. Views are found in onCreateView; the adapter, loader and bus
 * registration are set up in onActivityCreated and depend on them.
 */
package com.galtetro.lite.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtetro.lite.BuildConfig;
import com.galtetro.lite.R;
import com.galtetro.lite.adapters.PodcastAdapter;
import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.api.PodcastsWordsFiltersJob;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.tables.PodcastTable;
import com.galtetro.lite.model.Podcast;
import com.galtetro.lite.model.ResponseStatus;
import com.galtetro.lite.util.FragmentUtils;
import com.galtetro.lite.util.ParallaxHeader;
import com.galtetro.lite.util.SwipeToRefreshUtils;

import de.greenrobot.event.EventBus;

public class PodcastListFragment extends LoadingFooterFragment implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener,
        ParallaxHeader.ScrollableParallaxHeader, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Ancestor that owns the swipe gesture, found in onActivityCreated; when no ancestor
     * implements SwipeContainer it stays null and onScroll skips the swipe toggling.
     */
    private SwipeToRefreshUtils.SwipeContainer swipeContainer;

    /**
     * The position is stored under "position", read back in onActivityCreated and passed with
     * every header translation in onScroll.
     */
    public static PodcastListFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        PodcastListFragment f = new PodcastListFragment();
        f.setArguments(args);
        return f;
    }

    private ListView mListView;
    private PodcastAdapter mAdapter;
    /**
     * The fake header counts as the list's first row: clicks are shifted down by one and
     * adjustScroll targets row 1.
     */
    private View mFakeHeader;

    private int position;
    private LinearLayout parentEmptyViewLayout;
    private LinearLayout noConnectionLayout;
    private LinearLayout emptyView;
    private TextView retryTextView;
    private ProgressBar progressBar;
    private ParallaxHeader.HeaderContainer parentHeaderContainer;

    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_podcast, container, false);
        mListView = (ListView) view.findViewById(android.R.id.list);
        parentEmptyViewLayout = (LinearLayout) view.findViewById(R.id.emptyview_parent_layout);
        mFakeHeader = ParallaxHeader.loadFakeHeader(getActivity(), mListView);
        emptyView = (LinearLayout) view.findViewById(R.id.emptyViewLayout);
        // The empty view starts visible and is hidden only when a response fails, at which point
        // the no-connection layout replaces it.
        emptyView.setVisibility(View.VISIBLE);
        noConnectionLayout = (LinearLayout) view.findViewById(R.id.no_connection_relative);
        retryTextView = (TextView) view.findViewById(R.id.retry_textview);
        retryTextView.setOnClickListener(clickListener);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_retry);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so job responses reach this fragment
        // only while its views exist.
        EventBus.getDefault().register(this);
        parentHeaderContainer = FragmentUtils.getParent(this, ParallaxHeader.HeaderContainer.class);
        swipeContainer = FragmentUtils.getParent(this, SwipeToRefreshUtils.SwipeContainer.class);
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
        // Pads the empty view's content down by the header height, matching the space the header
        // takes at the top of the list.
        int dpAsPixels = getResources().getDimensionPixelSize(R.dimen.radio_home_header_height);
        parentEmptyViewLayout.setPadding(0, dpAsPixels, 0, 0);
        getListView().setOnScrollListener(this);
        getListView().setEmptyView(parentEmptyViewLayout);
        setHasOptionsMenu(true);
        // The adapter starts without a cursor; onLoadFinished supplies one.
        mAdapter = new PodcastAdapter(getActivity(), null);
        setListAdapter(mAdapter);
        // Using hashCode as the loader id gives each instance of this fragment its own id.
        // restartLoader drops any earlier loader with that id.
        getLoaderManager().restartLoader(hashCode(), null, this);
        // Queues a fetch right away so the server data is refreshed even when the provider already
        // holds rows.
        refreshData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (mFakeHeader != null) {
            // Example: with the fake header, a tap on list row 3 reads adapter item 2, while a tap
            // on the header itself (row 0) becomes -1 and is skipped by the check below.
            position--;
        }
        if(position >= 0) {
            Podcast podcast = mAdapter.getItem(position);
            if(podcast != null) {
                // Replaces the whole content frame with the podcast's audio list; the back-stack
                // entry makes Back return to this list.
                Fragment f = AudioPodcastListFragment.newInstance(podcast);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.addToBackStack(null);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.replace(R.id.content_frame, f, "Audios");
                ft.commit();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(mListView != null) {
            if(parentHeaderContainer != null && mFakeHeader != null) {
                int scrollY = ParallaxHeader.getScrollY(mListView, mFakeHeader);
                parentHeaderContainer.translationHeader(scrollY, position);
            }

            if(swipeContainer != null) {
                // Swipe-to-refresh is enabled only while the first visible child is the first row
                // and its top is at or below 0, meaning the list is scrolled to its top. An empty
                // list counts as being at the top.
                int firstChildTop = (mListView.getChildCount() == 0) ? 0 : mListView.getChildAt(0).getTop();
                // Example: first visible position 0 with child top -12 means the first row is
                // partly scrolled off, so swiping is disabled.
                boolean swipeEnable = firstChildTop >= 0 && mListView.getFirstVisiblePosition() == 0;
                swipeContainer.setSwipeEnabled(swipeEnable);
            }
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * EventBus calls this on the main thread. On success the next page is mPageIndex + 1 and more
     * data is assumed only when the page is non-empty; on failure mPageIndex is kept, so a retry
     * asks for the same page. Example: mPageIndex 2 and 10 items gives onFinishLoadData(SUCCESS,
     * true, 3).
     */
    public void onEventMainThread(PodcastsWordsFiltersJob.Response response) {
        if (response.getStatus() == ResponseStatus.SUCCESS) {
            noConnectionLayout.setVisibility(View.GONE);
            onFinishLoadData(response.getStatus(), response.getData() != null && response.getData().size() > 0,
                    mPageIndex + 1);
        } else {
            emptyView.setVisibility(View.GONE);
            noConnectionLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            onFinishLoadData(response.getStatus(), false, mPageIndex);
        }
        // The refresh indicator is ended for both success and failure.
        SwipeToRefreshUtils.SwipeContainer parent = FragmentUtils.getParent(this, SwipeToRefreshUtils.SwipeContainer.class);
        parent.onRefreshEnded();
    }

    @Override
    protected void refreshData() {
        // The job asks for the page held in mPageIndex at the moment of the call.
        PodcastsWordsFiltersJob job = new PodcastsWordsFiltersJob(getActivity(),
                BuildConfig.CHANNEL_ID, mPageIndex);
        GaltetroJobManager.getInstance(getActivity().getApplication()).addJob(job);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // All podcast columns, highest _id first, with no filter.
        return new CursorLoader(getActivity().getApplication(), Provider.PODCAST_CONTENT_URI, PodcastTable.ALL_COLUMNS,
                null, null, "_id DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Every cursor is swapped in, an empty one too: the loader closes the one it replaces.
        if (data != null && data.moveToFirst()) {
            // When the table holds exactly one podcast, HomeFragment is asked to show its audios
            // directly. This runs on every load with one row, including reloads after the data
            // changes.
            if (data.getCount() == 1) {
                HomeFragment parent = FragmentUtils.getParent(PodcastListFragment.this, HomeFragment.class);
                if (parent != null) {
                    Podcast podcast = new Podcast(data);
                    parent.showAudios(podcast);
                }
            }
        }
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to release.
        mAdapter.swapCursor(null);
    }

    @Override
    public void adjustScroll(int height) {
        // Puts row 1, the first real row, at height pixels from the top. It is skipped only when
        // height is 0 and the list has already scrolled past row 0. Example: height 0 and first
        // visible 5 leaves the list alone; height 0 and first visible 0 calls
        // setSelectionFromTop(1, 0).
        if (mListView != null && (height != 0 || mListView.getFirstVisiblePosition() < 1)) {
            mListView.setSelectionFromTop(1, height);
        }
    }

    @Override
    public void onRefresh() {
        // A pull restarts paging at page 1.
        mPageIndex = 1;
        refreshData();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.retry_textview:
                    // Shows progress while the retry runs; a failed response hides it again in
                    // onEventMainThread.
                    progressBar.setVisibility(View.VISIBLE);
                    refreshData();
                    break;
            }
        }
    };
}
