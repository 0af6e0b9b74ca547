/*
 * Shows one audio item, chosen by id, in a sliding player panel that has a collapsed thumbnail
 * view and an expanded view with controls. A loader reads the audio row from the content provider,
 * and fillData then starts a second loader for the row of its podcast. Loader results and panel
 * changes are posted to a shared Handler, which applies them to the views. Playback state comes in
 * as EventBus PlayerStatus events, filtered by audio id. While the panel is expanded, a
 * self-rescheduling runnable polls PlayerManager for position and duration. Control clicks go to
 * PlayerManager, the job manager, the download service or other activities.
 */
package com.galtetro.lite.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.galtetro.lite.R;
import com.galtetro.lite.api.AddToLikeJob;
import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.tables.AudioTable;
import com.galtetro.lite.database.tables.PodcastTable;
import com.galtetro.lite.downloader.DownloadService;
import com.galtetro.lite.manager.ILoginManager;
import com.galtetro.lite.manager.LoginManagerImpl;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.Podcast;
import com.galtetro.lite.player.PlayerContainer;
import com.galtetro.lite.player.PlayerManager;
import com.galtetro.lite.player.PlayerState;
import com.galtetro.lite.player.PlayerStatus;
import com.galtetro.lite.service.PlayerService;
import com.galtetro.lite.util.CircleTransformation;
import com.galtetro.lite.util.DialogUtils;
import com.galtetro.lite.util.Utils;
import com.galtetro.lite.widget.DownloadTextView;
import com.galtetro.lite.widget.SleepTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class PlayerFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>, SlidingUpPanelLayout.PanelSlideListener, View.OnTouchListener {

	/**
	 * Argument key written by newInstance and read back in onActivityCreated to set mAudioId.
	 */
	public static final String AUDIO_ID = "audio_id";

	/**
	 * Delay between progress polls; mProgressRunnable posts itself again with this delay after
	 * each update.
	 */
	private static final long PROGRESS_TIMER_PERIOD = 1000; // 1 seg
	/**
	 * Converts the sleep widget's minutes to milliseconds and back, for example 15 minutes becomes
	 * 900000 ms.
	 */
	private static final int MILLIS_IN_MINUTE = 60000;

	private ImageView mPlayPause;
	private ImageView mAudioImage;
	private CircleTransformation mCircleTransformation;
	private ImageView mPodcastImage;
	private ImageView mThumbnail;
	private ImageView actionbarLogo;
	private TextView mThumbnailTitle;
	private TextView mThumbnailSubtitle;
	private TextView mAudioTitle;
	private TextView mPodcastTitle;
	private DownloadTextView mDownloadTitle;
	private View mCollapsedView;
	private View mExpandedView;
	private View mainView;
	private TextView mDurationText;
	private TextView mProgressText;
	private TextView mBadgeLikes;
	private TextView mBadgeComments;
	private SeekBar mProgressBar;
	private SleepTextView mSleepText;
	private View mLikesButton;
	/**
	 * Shared queue for the progress runnable and all posted view updates; stopProgressTimer
	 * removes only mProgressRunnable, so other posted runnables still run.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Stays null until the audio loader delivers a row, so the click handlers and dialog callback
	 * check it before acting.
	 */
	private Audio mAudio;
	private View mTopBarLayout;
	private ScrollView mScrollView;
	private LinearLayout mBannerLayout;
	private PublisherAdView mAdView;
	/**
	 * Set from the arguments and used for three things: the audio query, matching PlayerStatus
	 * events, and asking PlayerManager for progress and duration.
	 */
	private long mAudioId;
	private View mProgressView;
	/**
	 * Wi-Fi dialog last shown; it lets LISTEN_WIFI avoid stacking dialogs, and every button
	 * callback sets it back to null.
	 */
	private MaterialDialog mAlertDialog;
	/**
	 * Assigned in onActivityCreated; the fillData runnables skip image loads while it is still
	 * null.
	 */
	private Picasso mPicasso;

	/**
	 * One listener for all player buttons, dispatched by view id; unknown ids are ignored.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.likes_button:
					if (mAudio != null) {
						ILoginManager loginManager = LoginManagerImpl.getInstance();
						// The like job runs through the job manager, and its outcome comes back
						// later as an AddToLikeJob.Response event on this fragment.
						AddToLikeJob job = new AddToLikeJob(getActivity(), loginManager.getSessionId(), mAudio);
						GaltetroJobManager.getInstance(getActivity()).addJob(job);
					}
					break;
				case R.id.comments_button:
					// start comments activity, once the audio has loaded
					if (mAudio != null) {
						Intent commentsIntent = new Intent (getActivity(), CommentsActivity.class);
						commentsIntent.putExtra("id",mAudio.getId());
						startActivity(commentsIntent);
					}
					break;
				case R.id.seek_prev_10:
					// Positions are milliseconds because updatePlaybackProgress sets the bar's max
					// to the duration in ms. At 25000 this seeks to 15000; at 8000 or exactly
					// 10000 the result is not positive, so no seek happens.
					int currentPosition = mProgressBar.getProgress() - 10000;
					if (currentPosition > 0) {
						PlayerManager.getInstance(getActivity())
								.seekTo(currentPosition);
					}
					break;
				case R.id.seek_next_30:
					// Adds 30 seconds and passes the sum unchanged to seekTo, for example 60000
					// becomes 90000.
					currentPosition = mProgressBar.getProgress() + 30000;
					PlayerManager.getInstance(getActivity())
							.seekTo(currentPosition);
					break;
				case R.id.play_pause:
					if (mAudio != null) {
						PlayerManager.getInstance(getActivity()).togglePlayPause();
					}
					break;
				case R.id.sleep_button:
					// changeState advances the widget's sleep setting; its minute value is then
					// converted, so 30 minutes is sent as 1800000 ms.
					mSleepText.changeState();
					int timeInMillis = mSleepText.getSleepValue()
							* MILLIS_IN_MINUTE;
					PlayerManager.getInstance(getActivity()).sleep(timeInMillis);
					break;
                case R.id.download_button:
					// Enqueues nothing while the download label is disabled or no audio has
					// loaded.
					if (mAudio != null && mDownloadTitle.isEnabled()){
                        DownloadService.enqueueDownload(getActivity(), mAudio, false);
                    }
					break;
                case R.id.share_button:
                    if (mAudio != null) Utils.shareAudio(getActivity(),getActivity().getString(R.string.share_audio_text) + mAudio.getShareurl());
                    break;
				case R.id.expanded_info:
					// Casts the host activity to PlayerContainer; onStart, onTouch, fillData and
					// onPanelChanged rely on the same cast.
					PlayerContainer container = (PlayerContainer) getActivity();
					container.hidePlayer();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Touching the bar toggles once at the start and once at the end, with the seek in between, so
	 * the play state is the same after the drag. If playing, audio pauses during the drag and
	 * resumes; if paused, it starts and then pauses again after seeking.
	 */
	SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			PlayerManager manager = PlayerManager.getInstance(getActivity());
			manager.seekTo(seekBar.getProgress());
			manager.togglePlayPause();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			PlayerManager.getInstance(getActivity()).togglePlayPause();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Nothing
		}
	};

	/**
	 * Runs until removeCallbacks takes it off mHandler, because each run queues the next one.
	 */
	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			updatePlaybackProgress();
			mHandler.postDelayed(this, PROGRESS_TIMER_PERIOD);
		}

	};

	/**
	 * Puts the id into the argument bundle so it is kept when the framework recreates the
	 * fragment.
	 */
	public static PlayerFragment newInstance(long id) {
		Bundle bundle = new Bundle();
		bundle.putLong(AUDIO_ID, id);
		PlayerFragment playerFragment = new PlayerFragment();
		playerFragment.setArguments(bundle);

		return playerFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Only finds views and wires listeners here; the text and images are filled later from the
		// loader results.
		View view = inflater.inflate(R.layout.fragment_player, container, false);
		mThumbnailTitle = (TextView) view
				.findViewById(R.id.player_thumbnail_title);
		// Selected state is set once for the thumbnail title; the audio title's selected state
		// follows panel expansion in onPanelChanged.
		mThumbnailTitle.setSelected(true);

		mThumbnail = (ImageView) view.findViewById(R.id.player_thumbnail);
		mAudioImage = (ImageView) view.findViewById(R.id.player_image);
		mAudioTitle = (TextView) view.findViewById(R.id.audio_title);
		mPodcastTitle = (TextView) view.findViewById(R.id.podcast_title);
        mDownloadTitle = (DownloadTextView)view.findViewById(R.id.download_text);
        mPodcastImage = (ImageView) view.findViewById(R.id.podcast_image);
		mThumbnailSubtitle = (TextView) view
				.findViewById(R.id.player_thumbnail_subtitle);
		mBadgeLikes = (TextView) view.findViewById(R.id.badge_likes);
		mBadgeComments = (TextView) view.findViewById(R.id.badge_comments);
		mCollapsedView = view.findViewById(R.id.collapse_info);
		mExpandedView = view.findViewById(R.id.expanded_info);

		mPlayPause = (ImageView) view.findViewById(R.id.play_pause);
		mPlayPause.setOnClickListener(clickListener);

		mProgressBar = (SeekBar) view.findViewById(R.id.progress_bar);
		mProgressBar.setOnSeekBarChangeListener(mSeekBarListener);
		// The initial max of 100 holds until updatePlaybackProgress gets a positive duration and
		// replaces it with the duration in milliseconds.
		mProgressBar.setMax(100);
		mProgressText = (TextView) view.findViewById(R.id.progress_text);
		mDurationText = (TextView) view.findViewById(R.id.duration_text);
		mSleepText = (SleepTextView) view.findViewById(R.id.sleep_text);

		mLikesButton = view.findViewById(R.id.likes_button);

		mProgressView = view.findViewById(R.id.progressBar);
		mProgressView.setVisibility(View.GONE);
		mTopBarLayout = view.findViewById(R.id.top_bar);
		mScrollView = (ScrollView) view.findViewById(R.id.scroll);
		// onTouch decides for each event whether the scroll view or the sliding panel consumes it.
		mScrollView.setOnTouchListener(this);
		mainView = view.findViewById(R.id.player_frame);

		actionbarLogo = (ImageView) view.findViewById(R.id.image_actionbar_logo);
		mBannerLayout = (LinearLayout) view.findViewById(R.id.banner_layout);

		view.findViewById(R.id.comments_button).setOnClickListener(
				clickListener);
		mLikesButton.setOnClickListener(clickListener);
		view.findViewById(R.id.sleep_button).setOnClickListener(clickListener);
        view.findViewById(R.id.download_button).setOnClickListener(clickListener);
		view.findViewById(R.id.seek_prev_10).setOnClickListener(clickListener);
		view.findViewById(R.id.seek_next_30).setOnClickListener(clickListener);

		view.findViewById(R.id.sleep_button).setOnClickListener(clickListener);

        view.findViewById(R.id.share_button).setOnClickListener(clickListener);

        mExpandedView.setOnClickListener(clickListener);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// configureAds has an empty body in this class.
		configureAds(mBannerLayout);
        mPicasso = Picasso.with(getActivity().getApplication());
		// Queued before the loader restarts, so any fillData runnable posted later on the same
		// handler runs after this reset and is not overwritten by the placeholders.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				int millis = PlayerService.getSleepValue();
				// Integer division truncates: 90000 ms gives 1 minute.
				int minutes = millis / MILLIS_IN_MINUTE;
				mSleepText.setSleepValue(minutes);

                mPicasso.load(R.drawable.ic_actionbar_logo).into(actionbarLogo);
                mPicasso.load(R.drawable.image_placeholder).into(mPodcastImage);
                mPicasso.load(R.drawable.image_placeholder).into(mThumbnail);
                mPicasso.load(R.drawable.image_placeholder).into(mAudioImage);
				mThumbnailTitle.setText("");
				mThumbnailSubtitle.setText("");
                mAudioTitle.setText("");
                mPodcastTitle.setText("");
			}

		});

		mCircleTransformation = new CircleTransformation();
		mAudioId = getArguments().getLong(AUDIO_ID);
		// restartLoader discards any earlier result for this loader id and queries again with the
		// current mAudioId.
		getLoaderManager().restartLoader(R.id.loader_player_audio, null, this);
	}

	@Override
	public void onStart() {
		super.onStart();

		PlayerContainer container = (PlayerContainer) getActivity();
		// The timer starts here only if the panel is already expanded; otherwise onPanelChanged
		// starts it on expansion.
		if (container.isPanelExpanded()) {
			startProgressTimer();
		}
		// Events reach the onEventMainThread handlers only between this call and the unregister in
		// onStop.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeAds();
	}

	@Override
	public void onPause() {
		super.onPause();
		pauseAds();
	}

	@Override
	public void onStop() {
		super.onStop();
		stopProgressTimer();
		EventBus.getDefault().unregister(this);
	}

	protected void configureAds(LinearLayout layout) {

	}

	protected void resumeAds() {
		if (mAdView != null) {
			mAdView.resume();
		}

	}

	protected void pauseAds() {
		if (mAdView != null) {
			mAdView.pause();
		}

	}

	/**
	 * Two loaders share this method, chosen by id. The podcast loader needs a bundle holding "id";
	 * any other id, including the audio loader, queries the audio table for mAudioId.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> loader;
		String clause;
		String[] selectionArgs;
		if (id == R.id.loader_player_podcast) {

			long podcastId = bundle.getLong("id");

			// The id is bound as a selection argument rather than concatenated into the clause.
			clause = "_id=?";
			selectionArgs = new String[1];
			selectionArgs[0] = String.valueOf(podcastId);

			loader = new CursorLoader(getActivity().getApplication(),
					Provider.PODCAST_CONTENT_URI, PodcastTable.ALL_COLUMNS,
					clause, selectionArgs, null);

		} else {

			clause = "_id=?";
			selectionArgs = new String[1];
			selectionArgs[0] = String.valueOf(mAudioId);

			loader = new CursorLoader(getActivity().getApplication(),
					Provider.AUDIO_CONTENT_URI, AudioTable.ALL_COLUMNS, clause,
					selectionArgs, null);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Only the first row is read; a null or empty cursor leaves the current data and views as
		// they are.
		if (loader.getId() == R.id.loader_player_audio) {
			if (cursor != null && cursor.moveToFirst()) {
				mAudio = new Audio(cursor);
				fillData(mAudio);
			}
		} else if (loader.getId() == R.id.loader_player_podcast) {
			if (cursor != null && cursor.moveToFirst()) {
				Podcast podcast = new Podcast(cursor);
				fillData(podcast);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// nothing to do
	}

	/**
	 * Events for other audio ids are dropped. fillData also calls this method directly with the
	 * player's current state to sync the controls after data loads.
	 */
	public void onEventMainThread(PlayerStatus status) {
		//if audio id equals
		if (status.getAudioId() == mAudioId) {
			PlayerState state = status.getState();
			if (state != null) {
				switch (state) {
					case PLAYING:
						changePlayerControls(true);
						break;
					case PAUSE:
					case STOP:
						changePlayerControls(false);
						break;
					case PREPARED:
						// Swaps the play button for the spinner until a later PLAYING, PAUSE,
						// STOP, ERROR or unlisted state calls changePlayerControls.
						mProgressView.setVisibility(View.VISIBLE);
						mPlayPause.setVisibility(View.GONE);
						break;

					case LISTEN_WIFI:
						Activity activity = getActivity();
						if (activity != null) {
							// A new Wi-Fi dialog appears only when none is tracked or the tracked
							// one is no longer showing.
							boolean canShowDialog = (mAlertDialog == null || !mAlertDialog.isShowing());
							if (canShowDialog) {
								mAlertDialog = DialogUtils.showListenOnlyWifi(activity, mDialogCallback);
							}
						}
						break;
					case DOWNLOAD_WIFI:
						break;
					case ERROR:
						changePlayerControls(false);
						activity = getActivity();
						if (activity != null) {
							DialogUtils.showPlayingError(activity);
						}
						break;
					case BUFFERING:
						// Scales the buffer percent to the bar's current max: 40 percent of 100
						// gives 40, and 40 percent of a 200000 ms duration gives 80000.
						float maxProgress = mProgressBar.getMax();
						float percentageDownloaded = status.getBufferPercent() / 100f;
						int progress = Math.round(percentageDownloaded * maxProgress);
						mProgressBar.setSecondaryProgress(progress);
                        break;
					default:
						changePlayerControls(false);
				}
			}
		}

	}

	/**
	 * Restores the play/pause button with the matching icon and hides the spinner that PREPARED
	 * shows.
	 */
	private void changePlayerControls(boolean isPlaying) {
		mPlayPause.setImageResource(isPlaying ? R.drawable.player_pause : R.drawable.player_play);
		mPlayPause.setVisibility(View.VISIBLE);
		mProgressView.setVisibility(View.GONE);
	}

	/**
	 * OK and ERROR both disable the likes button. CONNECTION_ERROR leaves it enabled, so another
	 * tap queues a new job.
	 */
	public void onEventMainThread(AddToLikeJob.Response response) {
		switch (response.getStat()) {
			case OK:
				Toast.makeText(getActivity(),
						R.string.player_add_to_like_audio, Toast.LENGTH_LONG)
						.show();

				mLikesButton.setEnabled(false);
				break;
			case ERROR:
				Toast.makeText(getActivity(),
						R.string.player_add_to_like_error, Toast.LENGTH_LONG)
						.show();
				mLikesButton.setEnabled(false);
				break;
			case CONNECTION_ERROR:

				Toast.makeText(getActivity(), R.string.player_connection_error,
						Toast.LENGTH_LONG).show();
				break;
		}
	}

	private void startProgressTimer() {
		// Removing first means repeated starts keep a single polling chain instead of running two
		// in parallel.
		mHandler.removeCallbacks(mProgressRunnable);
		mHandler.postDelayed(mProgressRunnable, 0);
	}

	private void stopProgressTimer() {
		mHandler.removeCallbacks(mProgressRunnable);
	}

	/**
	 * Polls position and duration for mAudioId on each tick.
	 */
	private void updatePlaybackProgress() {
		int progress = PlayerManager.getInstance(getActivity())
				.getPlaybackProgress(mAudioId);
		int duration = PlayerManager.getInstance(getActivity())
				.getAudioDuration(mAudioId);

		// The max and duration text change only when the duration is known (positive) and differs.
		// A duration of 0 keeps the old max, so the progress still scales against 100 or the last
		// known value.
		if (duration > 0 && mProgressBar.getMax() != duration) {
			mProgressBar.setMax(duration);
			mDurationText.setText(Utils.formatMilliseconds(duration));
		}

		mProgressBar.setProgress(progress);
		mProgressText.setText(Utils.formatMilliseconds(progress));
	}

	/**
	 * Posts the view update to mHandler. After the texts and images, it starts the podcast loader,
	 * syncs the controls with the current player state, and reapplies the panel state, which also
	 * starts or stops the timer.
	 */
	private void fillData(final Audio audio) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A fragment removed before this runs has no loader manager or activity to fill.
				if (!isAdded()) return;
				mThumbnailTitle.setText(audio.getTitle());
				mThumbnailSubtitle.setText(audio.getPodcasttitle());
				if (mPicasso != null) {
					mPicasso.load(audio.getThumbnail()).fit()
							.centerCrop().transform(mCircleTransformation)
							.error(R.drawable.logo_placeholder)
							.into(mThumbnail);

					mPicasso.load(audio.getImage()).fit().centerCrop()
							.transform(mCircleTransformation)
							.error(R.drawable.logo_placeholder)
							.into(mAudioImage);
				}

                mAudioTitle.setText(audio.getTitle());
                // Each badge shows its count and is hidden when the count is zero or less.
                mBadgeLikes.setText(String.valueOf(audio.getNumrecommends()));
                mBadgeLikes.setVisibility(audio.getNumrecommends() > 0 ? View.VISIBLE : View.GONE);
                mBadgeComments.setText(String.valueOf(audio.getNumcomments()));
                mBadgeComments.setVisibility(audio.getNumcomments() > 0 ? View.VISIBLE : View.GONE);

                // Chains the second loader; its result arrives through onLoadFinished and the
                // Podcast overload of fillData.
                loadPodcast(audio.getPodcastid());
                mDownloadTitle.updateState(audio.getStatus());
                mProgressView.setVisibility(View.GONE);

				Activity activity = getActivity();
				if (activity != null) {
                    PlayerState state = PlayerManager.getInstance(getActivity()).getPlayerState();
                    // The status is built with mAudioId so it passes the id check in
                    // onEventMainThread.
                    onEventMainThread(new PlayerStatus(mAudioId, state));
                    PlayerContainer container = (PlayerContainer) getActivity();
                    onPanelChanged(container.isPanelExpanded());
				}
			}

		});
	}

	/**
	 * Applies the podcast name and image on the handler, and only while the fragment is still
	 * added.
	 */
	private void fillData(final Podcast podcast) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					mPodcastTitle.setText(podcast.getName());
					if (mPicasso != null) {
						mPicasso.load(podcast.getImage()).fit()
								.centerCrop()
								.transform(mCircleTransformation)
								.error(R.drawable.logo_placeholder)
								.into(mPodcastImage);
					}

				}
			}

		});
	}

	/**
	 * restartLoader with a fresh bundle makes a changed podcast id trigger a new query instead of
	 * reusing the old result.
	 */
	private void loadPodcast(long podcastId) {
		Bundle bundle = new Bundle();
		bundle.putLong("id", podcastId);
		getLoaderManager().restartLoader(R.id.loader_player_podcast, bundle,
				this);
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		// nothing
	}

	@Override
	public void onPanelCollapsed(View panel) {
		onPanelChanged(false);
	}

	@Override
	public void onPanelExpanded(View panel) {
		onPanelChanged(true);
	}

	/**
	 * Switches between the expanded and collapsed views and starts or stops polling. It also picks
	 * the panel's drag view: if the scroll content fits, the whole player frame drags; otherwise
	 * only the top bar drags, so the content can scroll. For example, panel height 1000 and panel
	 * header 100 leave 900, so content of 850 fits.
	 */
	private void onPanelChanged(final boolean isExpanded) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mExpandedView.setVisibility(isExpanded ? View.VISIBLE
						: View.GONE);
				mCollapsedView.setVisibility(!isExpanded ? View.VISIBLE
						: View.GONE);

				if (isExpanded) {
					startProgressTimer();
				} else {
					stopProgressTimer();
				}

				mAudioTitle.setSelected(isExpanded);

				Activity activity = getActivity();
				if (activity != null){
					SlidingUpPanelLayout slidingPanel =  ((PlayerContainer) activity).getSlidingUpPanelLayout();
					if (slidingPanel != null){
						int contentHeight = mScrollView.getChildAt(0).getHeight();
						int availableHeight = slidingPanel.getHeight() - slidingPanel.getPanelHeight();
						//Set drag view
						if (contentHeight <= availableHeight) {
							slidingPanel.setDragView(mainView);
						} else {
							slidingPanel.setDragView(mTopBarLayout);
						}
					}

				}
			}
		});
	}

	@Override
	public void onPanelAnchored(View panel) {
		// nothing
	}

	@Override
	public void onPanelHidden(View panel) {
		// when the player is not visible stop timer
		stopProgressTimer();
	}

	/**
	 * Uses the same fit test as onPanelChanged. When the content fits, the panel handles the
	 * touch, and an IllegalArgumentException from the panel is printed before the event falls back
	 * to the scroll view. When it doesn't fit, the scroll view handles it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		PlayerContainer container = (PlayerContainer) getActivity();
		SlidingUpPanelLayout slidingPanel = container.getSlidingUpPanelLayout();

		int contentHeight = mScrollView.getChildAt(0).getHeight();
		int availableHeight = slidingPanel.getHeight() - slidingPanel.getPanelHeight();

		// if no scroll necesary scroll the panel instead of the linear layout
		if (contentHeight <= availableHeight){
			try {
				return slidingPanel.onTouchEvent(event);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return mScrollView.onTouchEvent(event);
	}

	/**
	 * Each button clears mAudioId's dialog reference so the next LISTEN_WIFI event can show a
	 * fresh dialog. Positive passes the loaded audio to forceAudioPlayback, and neutral opens the
	 * settings screen.
	 */
	private MaterialDialog.ButtonCallback mDialogCallback = new MaterialDialog.ButtonCallback() {

		@Override
		public void onPositive(MaterialDialog materialDialog) {
			if (mAudio != null) {
				PlayerManager.getInstance(getActivity()).forceAudioPlayback(getActivity(), mAudio);
			}
			mAlertDialog = null;
		}

		@Override
		public void onNegative(MaterialDialog materialDialog) {
			mAlertDialog = null;
		}

		@Override
		public void onNeutral(MaterialDialog materialDialog) {
			SettingsActivity.startActivity(getActivity());
			mAlertDialog = null;
		}
	};


}
