/*
 * Lists news rows read from the content provider through a cursor loader, and starts a network
 * news job when the fragment starts, on a swipe, or on a retry tap. Views are bound in
 * onCreateView, then onActivityCreated finds the parent containers, attaches the adapter and
 * restarts the loader, whose cursors flow into the adapter. The job's response comes back as an
 * EventBus event on the main thread, which switches between the list and the no-connection layout
 * and stops the swipe spinner. Scroll callbacks move a parent parallax header and allow
 * swipe-to-refresh only while the list is at its top.
 */
package com.galtetro.lite.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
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

import com.galtetro.lite.R;
import com.galtetro.lite.adapters.NewsAdapter;
import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.api.NewsJob;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.tables.NewsTable;
import com.galtetro.lite.model.News;
import com.galtetro.lite.model.ResponseStatus;
import com.galtetro.lite.util.FragmentUtils;
import com.galtetro.lite.util.ParallaxHeader;
import com.galtetro.lite.util.SwipeToRefreshUtils;

import de.greenrobot.event.EventBus;

public class NewsFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, ParallaxHeader.ScrollableParallaxHeader, LoaderManager.LoaderCallbacks<Cursor> {

    private LinearLayout emptyView;

    /**
     * Created in onActivityCreated with no cursor; rows appear only once onLoadFinished swaps a
     * cursor in.
     */
    public NewsAdapter mAdapter;
    private ListView mListView;
    private View mFakeHeader;
    private LinearLayout noConnectionLayout;
    private TextView retryTextView;
    private ProgressBar progressBar;

    /**
     * Both parent containers are looked up in onActivityCreated and stay null when no ancestor
     * implements the interface, so every use checks for null first.
     */
    private ParallaxHeader.HeaderContainer parentHeaderContainer;
    private SwipeToRefreshUtils.SwipeContainer swipeContainer;
    private LinearLayout parentEmptyViewLayout;

    /**
     * Page index passed to the header container so it can tell which page scrolled; it stays 0
     * when no arguments were set.
     */
    private int position;
    /**
     * Passing the index through the arguments bundle under "position" lets a recreated fragment
     * read it back in onActivityCreated.
     */
    public static NewsFragment newInstance(int position) {
        Bundle b = new Bundle();
        b.putInt("position", position);

        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(b);

        return fragment;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.retry_textview:
                    // The spinner shown here is hidden again only in the failure branch of
                    // onEventMainThread.
                    progressBar.setVisibility(View.VISIBLE);
                    refreshData();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        emptyView = (LinearLayout) view.findViewById(R.id.emptyViewLayout);
        emptyView.setVisibility(View.VISIBLE);

        mListView = (ListView) view.findViewById(android.R.id.list);
        // Both onListItemClick and onScroll depend on whether this fake header is non-null.
        mFakeHeader = ParallaxHeader.loadFakeHeader(getActivity(), mListView);

        noConnectionLayout = (LinearLayout) view.findViewById(R.id.no_connection_relative);
        retryTextView = (TextView) view.findViewById(R.id.retry_textview);
        retryTextView.setOnClickListener(clickListener);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_retry);

        parentEmptyViewLayout = (LinearLayout) view.findViewById(R.id.emptyview_parent_layout);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parentHeaderContainer = FragmentUtils.getParent(this, ParallaxHeader.HeaderContainer.class);
        swipeContainer = FragmentUtils.getParent(this, SwipeToRefreshUtils.SwipeContainer.class);
        if (getArguments() != null) position = getArguments().getInt("position");

        getListView().setOnScrollListener(this);
        // The list shows this layout while the adapter is empty, and the padding set below pushes
        // its content down by the header height.
        getListView().setEmptyView(parentEmptyViewLayout);

        mAdapter = new NewsAdapter(getActivity(), null);
        getListView().setAdapter(mAdapter);

        int paddingTopList = getResources().getDimensionPixelSize(R.dimen.radio_home_header_height);
        parentEmptyViewLayout.setPadding(0, paddingTopList, 0,0);

        // restartLoader discards any existing loader with this id, so a recreated activity always
        // gets a fresh query.
        getLoaderManager().restartLoader(R.id.loader_news, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering before refreshData means the job's response can reach this fragment; once
        // onStop unregisters it, later responses are not delivered here.
        EventBus.getDefault().register(this);
        refreshData();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The fake parallax header occupies the first row
        if (mFakeHeader != null) position--;
        // With the header present, tapping list row 3 becomes adapter item 2; a null item is
        // ignored below.
        News news = mAdapter.getItem(position);

        if (news != null) {
            DetailNewsFragment detailNewsFragment = DetailNewsFragment.newInstance(news);

            // Adding the replacement to the back stack lets Back return to this list.
            getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, detailNewsFragment)
                .addToBackStack(null)
                .commit();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    public void refreshData() {
        // A new job object is built on every call, and nothing here checks whether one is already
        // pending.
        NewsJob jobNews = new NewsJob(getActivity());
        GaltetroJobManager.getInstance(getActivity()).addJob(jobNews);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mListView == null) return;

        if (parentHeaderContainer != null && mFakeHeader != null) {
            // Offset of the list measured against the fake header, sent together with the page
            // index.
            int scrollY = ParallaxHeader.getScrollY(mListView, mFakeHeader);
            parentHeaderContainer.translationHeader(scrollY, position);
        }

        if (swipeContainer != null) {
            // An empty list counts as being at the top. A first child that is not the first row,
            // or whose top is negative, means the list is scrolled, so swipe-to-refresh is allowed
            // only while the list sits at its top.
            int top = (mListView.getChildCount() == 0) ? 0 : mListView.getChildAt(0).getTop();
            swipeContainer.setSwipeEnabled(top >= 0 && mListView.getFirstVisiblePosition() == 0);
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        if (mListView == null) return;
        // If the header is fully expanded (0) while the list is already past row 0, the list is
        // left where it is so the user's scroll is kept.
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        // Row 1 is the first real item after the fake header; for example, scrollHeight 120 places
        // it 120 pixels below the list top.
        mListView.setSelectionFromTop(1, scrollHeight);
    }

    /**
     * On success the error UI is cleared. On failure the empty view is hidden so that the retry
     * layout shows instead, and the retry spinner shown by the click handler is stopped. The swipe
     * spinner stops either way.
     */
    public void onEventMainThread(NewsJob.Response response){

        if(response.getStatus() == ResponseStatus.SUCCESS) {

            noConnectionLayout.setVisibility(View.GONE);
        }
        else {

            // Hiding the empty view keeps it from overlapping the no-connection layout with its
            // retry link.
            emptyView.setVisibility(View.GONE);
            noConnectionLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        // Looks up the parent again instead of using the swipeContainer field, and skips the call
        // when no swipe container exists.
        SwipeToRefreshUtils.SwipeContainer container = FragmentUtils.getParent(this, SwipeToRefreshUtils.SwipeContainer.class);
        if (container != null)
            container.hideSwipeProgress();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // With no selection, arguments or sort order, every row is loaded in the provider's
        // default order.
        return new CursorLoader(
                getActivity(),
                Provider.NEWS_CONTENT_URI,
                NewsTable.ALL_COLUMNS,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        // A null cursor leaves the current one, and the rows already shown, in place.
        if (cursor != null) {
            mAdapter.swapCursor(cursor);
            mAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Dropping the cursor reference stops the adapter from reading a cursor the loader is
        // about to release.
        mAdapter.swapCursor(null);
        mAdapter.notifyDataSetChanged();
    }
}
