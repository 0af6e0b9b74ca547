/*
 * A started service that owns the single music or radio player and runs commands sent to it as
 * intents. onStartCommand reads the action name and player type from each intent, replaces or
 * creates the player to match that type, then either arms a sleep timer or passes the command and
 * its extra to the player. The player and the sleep value are static, so the static getters can
 * report progress, duration, state and radio status without binding. The static execute helpers
 * build the intents that onStartCommand decodes.
 */
package com.galtetro.lite.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;

import com.galtetro.lite.model.Radio;
import com.galtetro.lite.player.Action;
import com.galtetro.lite.player.AudioPlayer;
import com.galtetro.lite.player.IPlayer;
import com.galtetro.lite.player.PlayerState;
import com.galtetro.lite.player.RadioPlayer;
import com.galtetro.lite.player.RadioStatus;
import com.galtetro.lite.util.Log;

public class PlayerService extends Service {

    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_PARAMS = "extra_params";

    /**
     * Created when the service object is built, so the sleep runnable is posted to that thread's
     * looper.
     */
    private Handler mSleepHandler = new Handler();

    /**
     * Null before the first command and after the sleep timer or onDestroy has cleared it; the
     * static getters check for null first.
     */
    private static IPlayer mPlayer;
    /**
     * Delay in milliseconds of the last SLEEP command, as passed to postDelayed; 0 means no timer
     * is armed.
     */
    private static int mSleepValue;
    private AudioManager mAudioManager;

    /**
     * Runs when the sleep delay ends: it stops and frees the player, then clears the sleep value
     * so the UI sees no timer.
     */
    private Runnable mSleepRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
            mSleepValue = 0;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; they reach the service only through
        // startService, as the helpers below do.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSleepValue = 0;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("ON UNBIND");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getStringExtra(EXTRA_TYPE);
            IPlayer.Type playerType = IPlayer.Type.UNKNOWN;
            // valueOf throws for names outside the enum; the helpers only ever send AUDIO or
            // RADIO.
            if (type != null)
                playerType = IPlayer.Type.valueOf(type);
            Action command = Action.fromName(action);
            // A player of the other type is stopped and released, unless it never left
            // UNINITIALIZED, and is then replaced. For example, if a song is playing and a RADIO
            // command arrives, the audio player is released and a new RadioPlayer takes its place.
            if (playerType == IPlayer.Type.RADIO) {
                if (mPlayer != null && mPlayer.getType() != IPlayer.Type.RADIO) {
                    if (mPlayer.getState() != PlayerState.UNINITIALIZED) {
                        mPlayer.stop();
                        mPlayer.release();
                    }
                    mPlayer = new RadioPlayer(this, this);
                }
                // Also covers a first command and a player of the right type that is still
                // UNINITIALIZED.
                if (mPlayer == null || mPlayer.getState() == PlayerState.UNINITIALIZED)
                    mPlayer = new RadioPlayer(this, this);
            } else if (playerType == IPlayer.Type.AUDIO) {
                if (mPlayer != null && mPlayer.getType() != IPlayer.Type.AUDIO) {
                    if (mPlayer.getState() != PlayerState.UNINITIALIZED) {
                        mPlayer.stop();
                        mPlayer.release();
                    }
                    mPlayer = new AudioPlayer(this, this);
                }
                if (mPlayer == null || mPlayer.getState() == PlayerState.UNINITIALIZED)
                    mPlayer = new AudioPlayer(this, this);
            } else {
                // Commands with no type keep whatever player exists and create an AudioPlayer only
                // when there is none.
                if (mPlayer == null || mPlayer.getState() == PlayerState.UNINITIALIZED)
                    mPlayer = new AudioPlayer(this, this);
            }
            // Removing the pending runnable first keeps at most one timer alive. For example,
            // SLEEP 60000 followed by SLEEP 30000 stops playback 30000 ms after the second
            // command, and SLEEP 0 only cancels.
            if (command == Action.SLEEP) {
                int sleepTime = intent.getIntExtra(EXTRA_PARAMS, 0);
                if (sleepTime == 0) {
                    mSleepHandler.removeCallbacks(mSleepRunnable);
                } else {
                    mSleepHandler.removeCallbacks(mSleepRunnable);
                    mSleepHandler.postDelayed(mSleepRunnable,
                            sleepTime);
                }
                mSleepValue = sleepTime;
            } else {
                Log.d("COMMAND: " + command);
                Object args = null;
                // Radio commands carry a Parcelable Radio. The audio progress int comes back as a
                // boxed Integer, and untyped commands yield null.
                if (playerType == IPlayer.Type.RADIO) {
                    args = intent.getParcelableExtra(EXTRA_PARAMS);
                } else {
                    args = intent.getSerializableExtra(EXTRA_PARAMS);
                }
                mPlayer.execute(command, args);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static field makes the getters report that no player exists after the
        // service is gone.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mSleepHandler.removeCallbacks(mSleepRunnable);
    }

    /**
     * The Action's name travels as the intent action and is turned back into an Action by
     * Action.fromName.
     */
    public static void executeAction(Context context, Action action) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(action.name());
        context.startService(intent);
    }

    public static void executeAudioAction(Context context, Action action) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(action.name());
        intent.putExtra(EXTRA_TYPE, IPlayer.Type.AUDIO.name());
        context.startService(intent);
    }

    public static void executeRadioAction(Context context, Action action, Radio radio) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(action.name());
        intent.putExtra(EXTRA_TYPE, IPlayer.Type.RADIO.name());
        intent.putExtra(EXTRA_PARAMS, radio);
        context.startService(intent);
    }

    public static void executeAudioAction(Context context, Action action, int progress) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(action.name());
        intent.putExtra(EXTRA_TYPE, IPlayer.Type.AUDIO.name());
        intent.putExtra(EXTRA_PARAMS, progress);
        context.startService(intent);
    }

    /**
     * Reports a position only for the audio id that is loaded right now; any other id gets 0.
     */
    public static int getPlaybackProgress(long id) {
        if (mPlayer != null && mPlayer.getCurrentAudioId() == id) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    public static PlayerState getPlayerState() {
        return mPlayer != null ? mPlayer.getState() : null;
    }

    /**
     * Never returns null: if there is no radio player the result is id 0 with UNINITIALIZED, and a
     * null state is also mapped to UNINITIALIZED.
     */
    public static RadioStatus getRadioStatus() {
        if (mPlayer != null && mPlayer.getType() == IPlayer.Type.RADIO) {
            long id = mPlayer.getCurrentAudioId();
            PlayerState state = mPlayer.getState();
            state = state != null ? state : PlayerState.UNINITIALIZED;
            return new RadioStatus(id, state);
        }
        return new RadioStatus(0, PlayerState.UNINITIALIZED);
    }

    public static int getAudioDuration(long id) {

        if (mPlayer != null && mPlayer.getCurrentAudioId() == id) {
            return mPlayer.getAudioDuration();
        }
        return 0;
    }

    public static int getSleepValue() {
        return mSleepValue;
    }
}
