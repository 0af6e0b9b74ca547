/*
 * Streams a radio station through the MediaPlayer owned by TrackPlayer. execute maps each Action
 * to a method. PLAY and PLAY_PAUSE pick between resume, stop and a fresh play based on the current
 * state. play hands M3U files to M3uParser, and onM3uParse plays again with the file the parser
 * returns. Other URLs are prepared asynchronously and started in onPrepared. Every state change
 * goes through changeState, which manages audio focus, posts a RadioStatus event and updates the
 * remote control and notification. seekTo, next and previous do nothing, and position, progress
 * and duration read 0.
 */
package com.galtetro.lite.player;

import android.app.Service;
import android.content.Context;
import android.media.MediaPlayer;

import com.galtetro.lite.R;
import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.api.RemoteControlImageJob;
import com.galtetro.lite.model.Radio;
import com.galtetro.lite.model.UserPreferences;
import com.galtetro.lite.util.Log;
import com.galtetro.lite.util.M3uParser;
import com.galtetro.lite.util.Utils;

import de.greenrobot.event.EventBus;

public class RadioPlayer extends TrackPlayer<Radio> implements M3uParser.Callback {

	private PlayerState mState;
	/**
	 * The last action passed to execute. onM3uParse reads it to decide whether to force playback.
	 */
	private Action mAction;

	public RadioPlayer(Context context, Service service) {
		super(context, service);
	}

	@Override
	public void execute(Action action, Object... args) {
		mAction = action;
		switch (action) {
		case PLAY:
			Radio radio = (Radio) args[0];
			if (mState == PlayerState.PAUSE) {
				resume();
			} else {
				play(radio, false);
			}
			break;
		case PLAY_PAUSE:
			radio = (Radio) args[0];
			// Toggle rules: from PAUSE it resumes, from PLAYING it stops rather than pauses, and
			// from any other state it starts the given radio.
			if (mState == PlayerState.PAUSE) {
				resume();
			} else if (mState == PlayerState.PLAYING) {
				stop();
			} else {
				play(radio, false);
			}
			break;
		case FORCE_PLAY:
			radio = (Radio) args[0];
			// stop only acts from PLAYING or PAUSE. The radio is then played with the Wi-Fi-only
			// check skipped.
			stop();
			play(radio, true);
			break;

		case PAUSE:
			pause();
			break;
		case RESUME:
			resume();
			break;
		case STOP:
			stop();
			break;
		case CLOSE:
			release();
			break;
		}
	}

	@Override
	public void play(Radio radio, boolean forcePlayback) {
		super.play(radio, forcePlayback);
		Log.d("Play radio: " + radio.getFile());
		// The radio is stored so that onM3uParse can replay it with the resolved stream, or
		// onParserFailure reports ERROR.
		if (M3uParser.isM3u(radio.getFile())) {
			M3uParser parser = new M3uParser();
			parser.parse(radio.getFile(), this);
			mCurrentTrack = radio;
		} else {
			
			onRadioChanged(radio);
						
			String url = radio.getFile();
			isForcePlayback = forcePlayback;

			// Wi-Fi-only gate. An unforced http stream on a non-Wi-Fi connection, with the
			// listen-on-Wi-Fi preference set, ends at LISTEN_WIFI without touching the
			// MediaPlayer.
			if (!forcePlayback && url.startsWith("http")) {
				if (!Utils.isWifiOn(mContext) && Utils.hasConnectivity(mContext)) {
					UserPreferences userPrefs = new UserPreferences(mContext);
					if (userPrefs.isListenWifi()) {
						mCurrentTrack = radio;
						changeState(PlayerState.LISTEN_WIFI);
						return;
					}
				}
			}
			MediaPlayer player = getMediaPlayer();
			// reset returns the player to idle so that setDataSource is allowed whatever state it
			// was in.
			player.reset();
			changeState(PlayerState.INITIALIZED);
			try {
				player.setDataSource(url);
				mCurrentTrack = radio;
				// prepareAsync returns at once. PREPARED is reported now, and onPrepared starts
				// playback once the stream is ready.
				player.prepareAsync();
				changeState(PlayerState.PREPARED);
			} catch (Exception e) {
				e.printStackTrace();
				changeState(PlayerState.ERROR);
				return;
			}
			// The Wi-Fi lock is held only for network URLs. Local files release it.
			if (url.startsWith("http"))
				adquireWifiLock();
			else
				releaseWifiLock();
		}
	}

	@Override
	public void seekTo(int position) {
		// No implementado
	}

	/**
	 * Acts only from PLAYING. If the MediaPlayer throws IllegalStateException, the state stays
	 * unchanged.
	 */
	@Override
	public void pause() {
		if (mState == PlayerState.PLAYING) {
			MediaPlayer player = getMediaPlayer();
			try {
				player.pause();
				changeState(PlayerState.PAUSE);
				releaseWifiLock();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void resume() {
		if (mState == PlayerState.PAUSE) {
			MediaPlayer player = getMediaPlayer();
			try {
			player.start();
			changeState(PlayerState.PLAYING);
			adquireWifiLock();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void stop() {
		// Acts only from PLAYING or PAUSE, so a repeated stop does nothing.
		if (mState == PlayerState.PLAYING || mState == PlayerState.PAUSE) {
			MediaPlayer player = getMediaPlayer();
			try {
			player.stop();
			changeState(PlayerState.STOP);
			releaseWifiLock();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void next() {
		// No implementado
	}

	@Override
	public void previous() {
		// No implementado
	}

	@Override
	public int getCurrentPosition() {
		// No implementado
		return 0;
	}

	@Override
	public float getProgressPlayback() {
		// No implementado
		return 0;
	}

	@Override
	public int getAudioDuration() {
		// No implementado
		return 0;
	}

	@Override
	public long getCurrentAudioId() {		
		return mCurrentTrack != null ? mCurrentTrack.getId() : 0;
	}

	@Override
	public PlayerState getState() {
		return mState;
	}

	@Override
	public Type getType() {
		return Type.RADIO;
	}

	/**
	 * The track is cleared for UNINITIALIZED before its id is read, so that state is posted with
	 * id 0. Focus is requested only for PLAYING and given up for PAUSE, STOP and COMPLETED.
	 */
	@Override
	protected void changeState(PlayerState state) {
		if (state == PlayerState.PLAYING) {
			tryToGetAudioFocus();
		} else if (state == PlayerState.PAUSE || state == PlayerState.STOP
				|| state == PlayerState.COMPLETED) {
			giveUpAudioFocus();
		} else if (state == PlayerState.UNINITIALIZED) {
			mCurrentTrack = null;
		} 
		mState = state;

		final long audioId = mCurrentTrack != null ? mCurrentTrack.getId() : 0;

		RadioStatus status = new RadioStatus(audioId, state);
		EventBus.getDefault().post(status);
		changeRemoteControlState(state);
		changeNotificationPlaybackControls(state);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int buffering) {
		// No se usa
	}

	/**
	 * COMPLETED gives up focus and unregisters the remote control before the player is stopped.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		changeState(PlayerState.COMPLETED);
		MediaPlayer mediaPlayer = getMediaPlayer();
		mediaPlayer.stop();
		releaseWifiLock();
	}

	/**
	 * ERROR is reported first. For a dead media server, a fresh MediaPlayer is built, and
	 * initMediaPlayer then reports INITIALIZED. An unknown error stops, resets and fully releases,
	 * ending at UNINITIALIZED. Other codes keep the current player. Returning true marks the error
	 * as handled, so MediaPlayer does not call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		changeState(PlayerState.ERROR);
		releaseWifiLock();
		MediaPlayer player = getMediaPlayer();

		switch (what) {

		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			player.release();
			mPlayer = null;
			initMediaPlayer();
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			try {				
				if (player.isPlaying()) {
					player.stop();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			player.reset();
			release();
			break;

		default:
			break;
		}

		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			mp.start();
			changeState(PlayerState.PLAYING);						
		} catch (IllegalStateException e) {
			e.printStackTrace();
			changeState(PlayerState.ERROR);
		}
	}

	/**
	 * Radios show remote controls without next and previous keys, and the notification shows a
	 * ticker.
	 */
	protected void onRadioChanged(Radio radio) {
		showRemoteControls(radio, false, false);
		showNotification(radio, true);
	}

	@Override
	public void onParserFailure() {
		changeState(PlayerState.ERROR);
	}

	/**
	 * The radio's file is replaced with the parsed stream URL, so the replay normally takes the
	 * non-M3U branch. FORCE_PLAY as the last action skips the Wi-Fi-only check.
	 */
	@Override
	public void onM3uParse(String file) {
		if (mCurrentTrack != null) {
			mCurrentTrack.setFile(file);
			if (mAction != null && mAction == Action.FORCE_PLAY) {
				play(mCurrentTrack, true);
			} else {
				play(mCurrentTrack, false);
			}
		}
	}

	/**
	 * Falls back to the action bar logo when the radio has no image.
	 */
	@Override
	protected void buildNotification(Radio track, boolean ticker) {
		if (track.getImage() != null) {
			mNotification.buildNotification(track.getTitle(), null, track.getImage(), false, false, false, ticker);
		} else {
			mNotification.buildNotification(track.getTitle(), null, R.drawable.ic_actionbar_logo, false, false, false, ticker);
		}			
	}

	/**
	 * The image is loaded by a job on the job manager. Without an image, the radio's default icon
	 * resource is used.
	 */
	@Override
	protected void loadRemoteControlImage(Radio track) {
		RemoteControlImageJob job = null;
		if (track.getImage() != null) 			
			job = new RemoteControlImageJob(mContext, mRemoteControlClientCompat, track.getImage());
		else
			job = new RemoteControlImageJob(mContext, mRemoteControlClientCompat, track.getDefaultIconRes());

		GaltetroJobManager.getInstance(mContext).addJob(job);			
				
	}



}
