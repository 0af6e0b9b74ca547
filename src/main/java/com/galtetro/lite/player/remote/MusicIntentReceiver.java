/*
 * Turns system media broadcasts into player Actions and passes them to
 * PlayerService.executeAction. Audio becoming noisy pauses playback. Media-button key-down events
 * map to play/pause, play, pause, stop, next or previous.
 */
package com.galtetro.lite.player.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.galtetro.lite.player.Action;
import com.galtetro.lite.service.PlayerService;

/**
 * Receiver that just forwards the call to the playerservice
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Any other intent ends up sending CLOSE; a key not listed below is ignored.
        Action action = Action.CLOSE;

        // The system sends this broadcast when audio output is about to fall back to the speaker,
        // for example when a headset is unplugged.
        if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            action = Action.PAUSE;
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

            // Only the key-down half of a press is acted on, so one button press does not fire
            // twice.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;
            switch (event.getKeyCode()) {

                // A single-button headset hook is treated the same as the play/pause toggle.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    action = Action.PLAY_PAUSE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    action = Action.PLAY;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    action = Action.PAUSE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    action = Action.STOP;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    action = Action.NEXT;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    action = Action.PREVIOUS;
                    break;
                default:
                    return;
            }
        }
        PlayerService.executeAction(context, action);
    }
}
