/*
 * Shows the audios of one podcast in a list filled from the local content provider, while
 * background jobs fetch pages from the server and report back over the event bus. onStart
 * registers for events and queues a fetch of the current page. The job's Response event is posted
 * to the main thread, where it ends the swipe progress and hands the page result to the
 * loading-footer base class, while the CursorLoader supplies the rows from the provider. Embedded
 * under a HomeFragment, it loads a fake header and reports its scroll to the parent's parallax
 * header; otherwise it shows its own podcast header and acts as its own swipe container.
 */
package com.galtetro.lite.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtetro.lite.R;
import com.galtetro.lite.adapters.AudioAdapter;
import com.galtetro.lite.api.AudiosPodcastJob;
import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.tables.AudioTable;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.Podcast;
import com.galtetro.lite.model.ResponseStatus;
import com.galtetro.lite.ui.dialog.InfoAudioDialogFragment;
import com.galtetro.lite.ui.interfaces.BackActions;
import com.galtetro.lite.util.FragmentUtils;
import com.galtetro.lite.util.ParallaxHeader;
import com.galtetro.lite.util.SwipeToRefreshUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class AudioPodcastListFragment extends LoadingFooterFragment
		implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener, ParallaxHeader.ScrollableParallaxHeader, AbsListView.OnScrollListener, SwipeToRefreshUtils.SwipeContainer {

	/**
	 * Argument keys written by newInstance and read back in onActivityCreated.
	 */
	public static final String PODCAST = "podcast";
	public static final String POSITION = "position";

	private AudioAdapter mAdapter;
	/**
	 * Bound to the thread that creates the fragment; event handlers post their UI work here
	 * because EventBus onEvent methods run on the posting thread.
	 */
	private Handler mHandler = new Handler();
	private Podcast podcast;
	/**
	 * Index passed to the parent's translationHeader; stays 0 when the arguments lack POSITION.
	 */
	private int position;

	/**
	 * After onCreateView exactly one of mHeader and mFakeHeader is set: mFakeHeader under a
	 * HomeFragment, mHeader otherwise.
	 */
	private ViewGroup mHeader;
	private View mFakeHeader;

	/* Swipe To Refresh */
	private SwipeRefreshLayout mRefreshLayout;
	private LinearLayout noConnectionLayout, emptyView, parentEmptyViewLayout;
	private ProgressBar progressBar;
	private TextView retryTextView;

	private ImageView imageHeader;
	private TextView textTitlePodcast;
	private TextView numPodcastTextview;
	private ParallaxHeader.HeaderContainer parentHeaderContainer;

	/**
	 * Either the parent container or this fragment; resolved only in onActivityCreated, so
	 * onScroll checks it for null.
	 */
	private SwipeToRefreshUtils.SwipeContainer swipeContainer;

	protected ListView mListView;

	View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.retry_textview:
				// Shows the retry spinner, which the failure branch of onEvent hides again, and
				// refetches the same page.
				progressBar.setVisibility(View.VISIBLE);
				refreshData();
				break;

			default:
				break;
			}
		}
	};

	public static AudioPodcastListFragment newInstance(Podcast podcast, int position) {
		Bundle args = new Bundle();
		args.putParcelable(PODCAST, podcast);
		args.putInt(POSITION, position);
		AudioPodcastListFragment af = new AudioPodcastListFragment();
		af.setArguments(args);
		return af;

	}

	public static AudioPodcastListFragment newInstance(Podcast podcast) {
		return newInstance(podcast, 0);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The result of super.onCreateView is discarded; this layout replaces it.
		View v = inflater.inflate(R.layout.fragment_audio_podcast, container, false);

		mListView = (ListView) v.findViewById(android.R.id.list);
		emptyView = (LinearLayout) v.findViewById(R.id.emptyViewLayout);
		// Visible from the start, so an empty list shows the empty view until a failure swaps in
		// the no-connection layout.
		emptyView.setVisibility(View.VISIBLE);

		mRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout_listView);
		SwipeToRefreshUtils.onCreateSwipeToRefresh(this, mRefreshLayout);

		noConnectionLayout = (LinearLayout) v.findViewById(R.id.no_connection_relative);
		retryTextView = (TextView) v.findViewById(R.id.retry_textview);
		retryTextView.setOnClickListener(clickListener);
		progressBar = (ProgressBar) v.findViewById(R.id.progress_retry);

		parentEmptyViewLayout = (LinearLayout) v.findViewById(R.id.emptyview_parent_layout);

		HomeFragment parent = FragmentUtils.getParent(this, HomeFragment.class);

		if (parent != null) {
			mFakeHeader = ParallaxHeader.loadFakeHeader(getActivity(), mListView);
			
			int padding = getResources().getDimensionPixelSize(R.dimen.radio_home_header_height);
			// Pushes the empty view below the parent's header, which overlaps the top of the list.
			parentEmptyViewLayout.setPadding(0, padding, 0, 0);
			
		} else {
			mHeader = (ViewGroup) inflater.inflate(R.layout.header_list_audios, mListView, false);

			imageHeader = (ImageView) mHeader.findViewById(R.id.podcast_image);
			textTitlePodcast = (TextView) mHeader.findViewById(R.id.podcast_title);
			numPodcastTextview = (TextView) mHeader.findViewById(R.id.num_podcast);

			// Not selectable, and it takes list position 0, so onListItemClick shifts positions
			// down by one.
			mListView.addHeaderView(mHeader, null, false);
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both parent lookups run here rather than in onCreateView, once the fragment is attached
		// to its parent.
		this.parentHeaderContainer = FragmentUtils.getParent(this, ParallaxHeader.HeaderContainer.class);

		this.swipeContainer = FragmentUtils.getParent(this, SwipeToRefreshUtils.SwipeContainer.class);
		if (swipeContainer == null) {
			// Standalone use: the fragment serves as its own swipe container and sets the action
			// bar, which needs an activity implementing BackActions or the cast throws.
			swipeContainer = this;

			((BackActions) getActivity()).setActionBarTitle(getTitle(getActivity()));
			((BackActions) getActivity()).setDisplayUsUpEnable();

		}

		Bundle bundle = getArguments();
		podcast = bundle.getParcelable(PODCAST);
		if (bundle.containsKey(POSITION)) {
			position = bundle.getInt(POSITION);
		}

		setHasOptionsMenu(true);

		// Starts without a cursor; onLoadFinished supplies one.
		mAdapter = new AudioAdapter(getActivity(), null);

		setListAdapter(mAdapter);

		if (mHeader != null) {
			// Header views exist only in standalone mode, hence the mHeader check.
			Picasso.with(getActivity()).load(podcast.getImage()).fit().centerCrop().into(imageHeader);

			textTitlePodcast.setText(podcast.getName());
			numPodcastTextview.setText(podcast.getNumaudios() + " " + getResources().getString(R.string.num_audios_in_podcast));
		}

		getListView().setEmptyView(parentEmptyViewLayout);

		// restartLoader drops any loader already under this id and builds a new one through
		// onCreateLoader.
		getLoaderManager().restartLoader(hashCode(), null, this);

	}

	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
		// Every start refetches the current page and shows the spinner until a Response arrives.
		refreshData();
		showSwipeProgress();
	}

	public void onStop() {
		super.onStop();
		// Pairs with the register call in onStart, so no events arrive while the fragment is
		// stopped.
		EventBus.getDefault().unregister(this);
	}

	public void onSaveInstanceState(Bundle outState) {

	}

	public void onEvent(final AudiosPodcastJob.Response response) {
		mHandler.post(new Runnable() {

			public void run() {

				if (response.getStatus() == ResponseStatus.SUCCESS) {
					noConnectionLayout.setVisibility(View.GONE);

					// More pages are expected only when this page brought data; e.g. on page 2
					// with 10 items this passes (SUCCESS, true, 3).
					onFinishLoadData(response.getStatus(), response.getData() != null && response.getData().size() > 0, mPageIndex + 1);

					swipeContainer.onRefreshEnded();
				} else {
					// Failure shows the no-connection layout with its retry link and keeps the
					// page index, so a retry asks for the same page.
					emptyView.setVisibility(View.GONE);
					noConnectionLayout.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					onFinishLoadData(response.getStatus(), false, mPageIndex);
					swipeContainer.onRefreshEnded();
				}
			}
		});

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mListView == null) {
			return;
		}

		// Only the embedded mode has both a parent header and a fake header to drive.
		if (parentHeaderContainer != null && mFakeHeader != null) {
			int scrolly = ParallaxHeader.getScrollY(mListView, mFakeHeader);
			parentHeaderContainer.translationHeader(scrolly, position);
		}

		if (swipeContainer != null) {
			// Pull-to-refresh is allowed only when the list is empty or its first visible child is
			// the first row, not cut off at the top. Otherwise a downward swipe would compete with
			// scrolling.
			swipeContainer.setSwipeEnabled(mListView.getChildCount() == 0 || (mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= 0));
		}

		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the list header
		if (position != 0) {
			// Adapter rows start after the header at list position 0.
			Audio audio = mAdapter.getItem(position - 1);
			if (audio != null) {
				InfoAudioDialogFragment dialog = InfoAudioDialogFragment.newInstance(audio.getId());
				dialog.setStyle(InfoAudioDialogFragment.STYLE_NO_TITLE, 0);
				dialog.show(getChildFragmentManager(), "error");
				
			}
		}
	}

	@Override
	protected void refreshData() {
		// The page number comes from the base class; the result comes back as an
		// AudiosPodcastJob.Response handled in onEvent.
		AudiosPodcastJob job = new AudiosPodcastJob(getActivity().getApplication(), podcast.getId(), mPageIndex);
		GaltetroJobManager.getInstance(getActivity().getApplication()).addJob(job);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Keeps audios that appear in the audiopodcast table and belong to this podcast, with the
		// highest uploadvalue first.
		String where = "_id IN (SELECT audioid FROM audiopodcast)";
		where += " AND podcastid = ?";
		String[] selectionArgs = { String.valueOf(podcast.getId()) };

		String sortOrder = "uploadvalue DESC";
		return new CursorLoader(getActivity().getApplication(), Provider.AUDIO_CONTENT_URI, AudioTable.ALL_COLUMNS, where, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// An empty cursor is swapped in too: the loader closes the one it replaces.
		mAdapter.swapCursor(cursor);

	}

	/**
	 * Static so the title can be read without an instance; used here for the standalone action
	 * bar.
	 */
	public static String getTitle(Context context) {
		return context.getResources().getString(R.string.audio_podcast_audio_title);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the old cursor.
		mAdapter.swapCursor(null);

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from page 1; swipe is then turned off to block a second pull,
		// and the next onScroll works it out again.
		mPageIndex = 1;
		refreshData();
		showSwipeProgress();
		setSwipeEnabled(false);
	}

	@Override
	public void setSwipeEnabled(boolean enabled) {
		mRefreshLayout.setEnabled(enabled);
	}

	@Override
	public void showSwipeProgress() {
		mRefreshLayout.setRefreshing(true);
	}

	@Override
	public void hideSwipeProgress() {
		mRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onRefreshEnded() {
		hideSwipeProgress();
	}

	/**
	 * Called by the parallax container to line this list up with the shared header offset; e.g.
	 * 120 places row 1 120 px below the list top.
	 */
	@Override
	public void adjustScroll(int scrollHeight) {
		if (mListView == null) {
			return;
		}

		// Offset 0 with the list already scrolled past row 0 leaves the current scroll as it is.
		if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
			return;
		}

		mListView.setSelectionFromTop(1, scrollHeight);
	}

}
