/*
 * Shows the live radio banner image in the parent's header and, when Constants.HAS_RADIO is set, a
 * play/pause toggle for a Radio built from BuildConfig values. Tapping either the image or the
 * toggle asks PlayerManager to toggle playback. The toggle's look follows RadioStatus, read once
 * in onStart and then taken from EventBus events while the fragment is started. From onStart to
 * onStop the image is lent to the enclosing HeaderContainer for its parallax effect.
 */
package com.galtetro.lite.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.galtetro.lite.BuildConfig;
import com.galtetro.lite.R;
import com.galtetro.lite.model.Radio;
import com.galtetro.lite.player.PlayerManager;
import com.galtetro.lite.player.RadioStatus;
import com.galtetro.lite.util.Constants;
import com.galtetro.lite.util.FragmentUtils;
import com.galtetro.lite.util.Log;
import com.galtetro.lite.util.ParallaxHeader;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class LiveImageFragment extends Fragment {

    private RelativeLayout liveImageLayout;
    private ToggleButton buttonLive;
    private ImageView imageLive;
    /**
     * Built in onActivityCreated with id 0 and the build-time radio name and URL.
     */
    private Radio mRadio;
    /**
     * Status updates are posted through this handler to the thread that created the fragment.
     */
    private Handler mHandler = new Handler();
    private View mBufferingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_live_image, container, false);

        buttonLive = (ToggleButton) view.findViewById(R.id.button_live);
        mBufferingView = view.findViewById(R.id.radio_buffering);

        liveImageLayout = (RelativeLayout) view.findViewById(R.id.relative_live_image);
        imageLive = (ImageView) view.findViewById(R.id.image_live);

        // Without radio the button is hidden and no click listener is attached, so a tap on the
        // image does nothing.
        if (Constants.HAS_RADIO) {

            Log.d("HAS RADIO");

            buttonLive.setVisibility(View.VISIBLE);
            buttonLive.setOnClickListener(clickListener);
            liveImageLayout.setOnClickListener(clickListener);

        } else {
            buttonLive.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mRadio = new Radio(0L, BuildConfig.RADIO_NAME, BuildConfig.RADIO_URL, null);

        Picasso.with(getActivity()).load(R.drawable.promo_agenciarom).fit().centerCrop()
                .into(imageLive);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (Constants.HAS_RADIO) {
            // The current status is applied directly so the button matches the player before any
            // event arrives.
            RadioStatus status = PlayerManager.getInstance(getActivity()).getRadioStatus();
            onEvent(status);
        }

        // The image goes to the nearest ancestor implementing HeaderContainer; HomeFragment's
        // setParallaxHeader stores it for translationHeader to move.
        ParallaxHeader.HeaderContainer parent = FragmentUtils.getParent(this,
                ParallaxHeader.HeaderContainer.class);
        parent.setParallaxHeader(imageLive);

        if (Constants.HAS_RADIO) {
            // Registered only after the initial status is applied.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared so the parent stops moving the image of a stopped fragment.
        FragmentUtils.getParent(this, ParallaxHeader.HeaderContainer.class)
                .setParallaxHeader(null);

        if (Constants.HAS_RADIO) {
            EventBus.getDefault().unregister(this);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.relative_live_image:
                    // Forwarded as a click on the toggle, so both views reach the same
                    // togglePlayPause call. The toggle's own checked flip is later overwritten by
                    // refreshPlayPauseButton from the reported status.
                    buttonLive.performClick();
                    break;
                case R.id.button_live:
                    PlayerManager.getInstance(getActivity()).togglePlayPause(mRadio);
                    break;
                default:
                    break;
            }
        }
    };


    public void onEvent(final RadioStatus status) {
        // EventBus calls onEvent on the posting thread, so the view changes are posted to the
        // handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (status.getState()) {
                    case PLAYING:
                        refreshPlayPauseButton(true);
                        break;
                    case PAUSE:
                        refreshPlayPauseButton(false);
                        break;
                    case STOP:
                        refreshPlayPauseButton(false);
                        break;
                    // Shows the buffering view in place of the button until a later state calls
                    // refreshPlayPauseButton, which restores them.
                    case PREPARED:
                        mBufferingView.setVisibility(View.VISIBLE);
                        buttonLive.setVisibility(View.GONE);
                        break;
                    // An error leaves both views as they are.
                    case ERROR:
                        break;
                    default:
                        refreshPlayPauseButton(false);
                        break;
                }
            }
        });
    }

    private void refreshPlayPauseButton(boolean checked) {
        // Skipped when detached, since getResources would throw without an activity.
        if (getActivity() != null) {
            // The checked state is set and then read back to choose the icon: pause while playing,
            // play otherwise.
            buttonLive.setChecked(checked);
            if (buttonLive.isChecked()) {
                buttonLive
                        .setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pause_directo),
                                null, null, null);
            } else {
                buttonLive
                        .setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_play_directo),
                                null, null, null);
            }
            buttonLive.setVisibility(View.VISIBLE);
            mBufferingView.setVisibility(View.GONE);
        }
    }

}
