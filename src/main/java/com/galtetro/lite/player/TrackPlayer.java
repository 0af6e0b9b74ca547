/*
 * Base player, generic over the track type. It owns one lazily created MediaPlayer plus a Wi-Fi
 * lock, audio focus, the notification and the lock-screen remote control client. MediaPlayer
 * callbacks arrive here. Subclasses report each state through changeState, which in RadioPlayer
 * drives focus, remote control and notification updates. When a non-forced http stream buffers
 * without Wi-Fi and the user prefers Wi-Fi-only listening, playback moves to LISTEN_WIFI and a
 * handler-posted checker polls a limited number of times. It replays the track once Wi-Fi is back
 * and the player is paused or stopped. Subclasses call super.play first so that a pending checker
 * is cancelled.
 */
package com.galtetro.lite.player;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.galtetro.lite.model.Track;
import com.galtetro.lite.model.UserPreferences;
import com.galtetro.lite.player.notification.NotificationHelper;
import com.galtetro.lite.player.remote.MediaButtonHelper;
import com.galtetro.lite.player.remote.MusicIntentReceiver;
import com.galtetro.lite.player.remote.RemoteControlClientCompat;
import com.galtetro.lite.player.remote.RemoteControlHelper;
import com.galtetro.lite.util.Utils;

import de.greenrobot.event.EventBus;

public abstract class TrackPlayer<T extends Track> implements IPlayer<T>, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MusicFocusable
{
	/**
	 * Delay between Wi-Fi checks, in milliseconds.
	 */
	private static final long WIFI_CHECKER_PERIOD = 5000;
	private static final int WIFI_ATTEMPS = 10;
	protected Context mContext;
	protected Service mService;
	protected WifiManager.WifiLock mWifiLock;
	protected MediaPlayer mPlayer;
	protected T mCurrentTrack;
	protected Handler mHandler;
	/**
	 * When true, onBufferingUpdate skips the Wi-Fi-only check, and the checker replays with the
	 * same flag.
	 */
	protected boolean isForcePlayback;
	protected RemoteControlClientCompat mRemoteControlClientCompat;
	private ComponentName mMediaButtonReceiverComponent;
	protected AudioFocusHelper mAudioFocusHelper;
	/**
	 * Set only when losing focus paused playback, so that only such a pause is resumed when focus
	 * returns.
	 */
	private boolean callInterrupted;
	protected final NotificationHelper mNotification;
	private AudioManager mAudioManager;
	/**
	 * Counts checker runs. It is reset to 0 each time onBufferingUpdate starts the checker.
	 */
	private int mWifiAttemps;

	
	public TrackPlayer(Context context, Service service) 
	{
		mContext = context;
		mService = service;
		mHandler = new Handler();
		isForcePlayback = false;

		// TODO Mirar cuando no hay conexion wifi.
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi locks are reference-counted by default. The isHeld checks in adquireWifiLock and
		// releaseWifiLock keep this one at a single acquisition, however often they are called.
		mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

		// Audio focus exists from API 8. Below that, mAudioFocusHelper stays null and the focus
		// methods do nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			mAudioFocusHelper = new AudioFocusHelper(mContext.getApplicationContext(), this);

		mNotification = new NotificationHelper(context, mService);
		mMediaButtonReceiverComponent = new ComponentName(mContext, MusicIntentReceiver.class);
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}



	/**
	 * Builds the player on first use, or after release or a server death set mPlayer to null. The
	 * reset puts the new player in the idle state.
	 */
	protected MediaPlayer getMediaPlayer() 
	{
		if (mPlayer == null) 
		{
			initMediaPlayer();
			mPlayer.reset();		
		}
		return mPlayer;
	}

	/**
	 * Registers this object for all four MediaPlayer callbacks. A partial wake lock keeps the CPU
	 * running during playback. Ends by reporting INITIALIZED, so every new player, including one
	 * recreated after an error, notifies listeners.
	 */
	protected void initMediaPlayer() 
	{
		mPlayer = new MediaPlayer();
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setWakeMode(mContext.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		changeState(PlayerState.INITIALIZED);
	}

	/**
	 * A pause the user asked for stays paused. Only a pause caused by focus loss is resumed.
	 */
	@Override
	public void onGainedAudioFocus() 
	{
		if (getState() == PlayerState.PAUSE && callInterrupted) 
		{
			callInterrupted = false;
			resume();
		}
	}

	/**
	 * The Wi-Fi lock is released in every case. Any loss pauses a playing track, whether or not
	 * ducking is allowed.
	 */
	@Override
	public void onLostAudioFocus(boolean canDuck) 
	{
		releaseWifiLock();
		if (getState() == PlayerState.PLAYING) 
		{
			pause();
			callInterrupted = true;
		}
	}	

	protected void releaseWifiLock() 
	{
		if (mWifiLock.isHeld()) 		
			mWifiLock.release();	
	}

	protected void adquireWifiLock() 
	{
		if (!mWifiLock.isHeld()) 	
			mWifiLock.acquire();	
	}

	protected void tryToGetAudioFocus() 
	{
		if (mAudioFocusHelper != null)	
			mAudioFocusHelper.requestFocus();	
	}

	protected void giveUpAudioFocus() 
	{
		if (mAudioFocusHelper != null) 
			mAudioFocusHelper.abandonFocus();
	}

	/**
	 * Requests audio focus before building the notification. A null track does nothing.
	 */
	protected void showNotification(T track, boolean ticker) 
	{
		if (track != null)
		{			
			tryToGetAudioFocus();
			buildNotification(track, ticker);
		}
	}

	protected abstract void buildNotification(T track, boolean ticker);

	/**
	 * Only cancels a pending Wi-Fi checker. Subclasses do the actual playing after calling this.
	 */
	@Override
	public void play(T track, boolean forcePlayback) 
	{
		stopWifiTimers();
	}

	protected abstract void changeState(PlayerState state);	


	/**
	 * Teardown order: cancel the checker, drop the remote control, then stop and release the
	 * MediaPlayer. A stop in a state that forbids it is caught. mPlayer is cleared so the next
	 * getMediaPlayer builds a new player, then UNINITIALIZED is reported. If mPlayer is already
	 * null, getMediaPlayer creates one just to release it.
	 */
	@Override
	public void release() 
	{
		stopWifiTimers();
		unregisterRemoteControl();			
		MediaPlayer player = getMediaPlayer();

		try  
		{
			player.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		player.release();		
		mPlayer = null;
		changeState(PlayerState.UNINITIALIZED);
		releaseWifiLock();
		dismissNotification();
	}

	protected void dismissNotification() 
	{
		mNotification.dismissNotification();
	}

	protected void changeNotificationPlaybackControls(PlayerState state) 
	{
		boolean isPlaying = state == PlayerState.PLAYING;
		mNotification.changePlaybackControls(isPlaying);
	}

	/**
	 * Re-registers the media button receiver on each call and sets PLAYING. The client advertises
	 * play, pause and stop, plus next and previous only when asked. For example, enableNext true
	 * with enablePrev false adds only the next key. The album field carries the channel title.
	 */
	protected void showRemoteControls(T track, boolean enableNext, boolean enablePrev) 
	{
		if (track != null) 
		{
			MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager,	mMediaButtonReceiverComponent);
			// The client is created and registered when there is none, then reused for later tracks.
			if (mRemoteControlClientCompat == null) 
			{
				Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);
				mRemoteControlClientCompat = new RemoteControlClientCompat(PendingIntent.getBroadcast(mContext, 0, mediaButtonIntent, 0));
				RemoteControlHelper.registerRemoteControlClient(mAudioManager,	mRemoteControlClientCompat);
			}

			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

			int flags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP;

			if (enableNext) 
				flags = flags | RemoteControlClient.FLAG_KEY_MEDIA_NEXT;

			if (enablePrev) 
				flags = flags | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS;

			mRemoteControlClientCompat.setTransportControlFlags(flags);

			RemoteControlClientCompat.MetadataEditorCompat metadataEditor = mRemoteControlClientCompat.editMetadata(true);
			metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, track.getChanneltitle());
			metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, track.getTitle());
			metadataEditor.apply();

			loadRemoteControlImage(track);
		}

	}

	protected abstract void loadRemoteControlImage(T track);

	/**
	 * INITIALIZED and PREPARED show as paused. Any state without a case here, such as ERROR,
	 * COMPLETED, UNINITIALIZED, LISTEN_WIFI or BUFFERING, unregisters the client and the media
	 * button receiver.
	 */
	protected void changeRemoteControlState(PlayerState state) 
	{
		switch (state) 
		{
		case PLAYING:
			if (mRemoteControlClientCompat != null)			
				mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);					
			break;
		case PAUSE:
			if (mRemoteControlClientCompat != null)			
				mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);			
			break;
		case STOP:
			if (mRemoteControlClientCompat != null)			
				mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);			
			break;
		case INITIALIZED:
			if (mRemoteControlClientCompat != null)			
				mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);			
			break;
		case PREPARED:
			if (mRemoteControlClientCompat != null)			
				mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);			
			break;
		default:
			unregisterRemoteControl();			
		}
	}

	/**
	 * Safe to call repeatedly. The receiver is unregistered each time, and the client part runs
	 * only while a client exists.
	 */
	protected void unregisterRemoteControl() 
	{
		MediaButtonHelper.unregisterMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);
		if (mRemoteControlClientCompat != null) 
		{
			RemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
			// The next showRemoteControls creates and registers a new client.
			mRemoteControlClientCompat = null;
		}
	}

	/**
	 * For a non-forced http track with Wi-Fi off and the Wi-Fi-only preference set, playback goes
	 * to LISTEN_WIFI and the checker restarts with a zero count. Otherwise a BUFFERING
	 * PlayerStatus with the percentage is posted. Nothing happens without a current track.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int buffering) 
	{
		if (mCurrentTrack != null) 
		{
			if (!isForcePlayback) 
			{
				if (mCurrentTrack.getFile().startsWith("http")) 
				{
					if (!Utils.isWifiOn(mContext)) 
					{
						UserPreferences userPrefs = new UserPreferences(mContext);					
						if (userPrefs.isListenWifi()) 
						{
							changeState(PlayerState.LISTEN_WIFI);
							stop();
							// Cancels any earlier checker so that only one is pending.
							stopWifiTimers();
							mWifiAttemps = 0;
							mHandler.postDelayed(mWifiChecker, WIFI_CHECKER_PERIOD);
							return;
						}
					}
				}
			}

			PlayerStatus status = new PlayerStatus(mCurrentTrack.getId(), PlayerState.BUFFERING, buffering);
			EventBus.getDefault().post(status);
		}

	}
	
	protected void stopWifiTimers() 
	{
		mHandler.removeCallbacks(mWifiChecker);
	}

	// Reanuda la reproducción cuando vuelve la wifi, reintentando un número limitado de veces
	private Runnable mWifiChecker = new Runnable() 
	{		
		@Override
		public void run() 
		{			
			if (Utils.isWifiOn(mContext) && Utils.hasConnectivity(mContext) && mCurrentTrack != null 
					&& (getState() == PlayerState.PAUSE || getState() == PlayerState.STOP))
			{
				// play already cancels pending callbacks. The following removeCallbacks repeats
				// this in case play posted a new one.
				play(mCurrentTrack, isForcePlayback);
				stopWifiTimers();
			}
			else if (mCurrentTrack != null && WIFI_ATTEMPS > mWifiAttemps++) 
			{				
				mHandler.postDelayed(mWifiChecker, WIFI_CHECKER_PERIOD);
			}
		}
	};

}
