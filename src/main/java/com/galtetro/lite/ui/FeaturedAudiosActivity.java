/*
 * Hosts the featured-audios list in content_frame and a player fragment in player_frame, inside a
 * sliding-up panel that stays hidden and disabled until an audio is played. Between onStart and
 * onStop it registers itself as PlayerManager's player container. On start it reloads the
 * playlist's current audio, collapsed, when that id differs from the one last played here. Panel
 * collapse, expand and hide events are forwarded to whatever fragment sits in player_frame, which
 * must implement PanelSlideListener, and sliding the panel hides the action bar once the parallax
 * offset passes the bar's height.
 */
package com.galtetro.lite.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.View;

import com.galtetro.lite.R;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.player.PlayerContainer;
import com.galtetro.lite.player.PlayerManager;
import com.galtetro.lite.playlist.PlayList;
import com.galtetro.lite.ui.interfaces.BackActions;
import com.galtetro.lite.util.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class FeaturedAudiosActivity extends ActionBarActivity implements BackActions, PlayerContainer, SlidingUpPanelLayout.PanelSlideListener{


    private Fragment mCurrentFragment;
    private SlidingUpPanelLayout mPlayerContainer;
    private View mSlidingChild;
    /**
     * -1 marks that nothing has been played yet, so on the first onStart any current playlist
     * audio differs from it.
     */
    private long mCurrentAudioId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featured_audios);


        mCurrentFragment = new FeaturedAudiosFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, mCurrentFragment);
        ft.commit();

        mPlayerContainer = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        mPlayerContainer.setDragView(findViewById(R.id.top_bar));
        // Child index 1 is the panel content; it stays GONE until showPlayer makes it visible.
        mSlidingChild=mPlayerContainer.getChildAt(1);
        mSlidingChild.setVisibility(View.GONE);

        // Each dimension is read in pixels, turned into dp by Utils.pxToDp, turned back into
        // pixels with the display metrics, then truncated to int.
        mPlayerContainer.setPanelHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Utils.pxToDp(this, getResources().getDimension(R.dimen.sliding_panel_height)), getResources().getDisplayMetrics()));

        mPlayerContainer.setParalaxOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Utils.pxToDp(this, getResources().getDimension(R.dimen.parallax_offset)), getResources().getDisplayMetrics()));
        mPlayerContainer.setShadowHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Utils.pxToDp(this, getResources().getDimension(R.dimen.shadow_height)), getResources().getDisplayMetrics()));

        mPlayerContainer.setPanelSlideListener(this);
        // The panel stays disabled until playAudio enables it.
        mPlayerContainer.setEnabled(false);

        hidePlayer();


        getSupportActionBar().setCustomView(R.layout.actionbar_custom_view_home);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }


    @Override
    protected void onStart() {
        super.onStart();

        PlayerManager.getInstance(this).setPlayerContainer(this);


        Audio audio = PlayList.getInstance(this).getCurentAudio();
        if (audio != null && audio.getId() != mCurrentAudioId) {
            playAudio(audio.getId(), false);
        }

    }


    @Override
    protected void onStop() {
        super.onStop();

        // The registration is cleared only while it still points at this activity, so a container
        // that registered in the meantime is left in place.
        if (PlayerManager.getInstance(this).getPlayerContainer() == this) PlayerManager.getInstance(this).setPlayerContainer(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The featured fragment gets configuration changes passed on directly.
        if (mCurrentFragment != null) {
            mCurrentFragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void setDisplayUsUpEnable() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Makes the panel child visible. With expand false the panel is collapsed.
     */
    public void showPlayer(boolean expand) {

        // Before onCreate has set the panel this does nothing; otherwise the content child is made
        // visible before the panel state changes.
        if (mPlayerContainer != null) {
            mSlidingChild.setVisibility(View.VISIBLE);
            if (expand) {
                mPlayerContainer.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            } else {
                mPlayerContainer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }

    @Override
    public void showPlayer() {
        showPlayer(true);
    }

    @Override
    public void hidePlayer() {
        if (mPlayerContainer != null) {
            mPlayerContainer.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    @Override
    public boolean isPanelExpanded() {
        return mPlayerContainer != null && mPlayerContainer.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    /**
     * Return the sliding up panel layout of this activity
     */
    @Override
    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        return mPlayerContainer;
    }

    private int getActionBarHeight() {
        return getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
    }

    /**
     * When parallax changes, hide the actionbar or show it
     */
    public void setActionBarTranslation(float offset) {
        int actionBarHeight = getActionBarHeight();
        // For example, with a 168-pixel action bar an offset of -170 hides the bar and -100 shows
        // it again; the isShowing checks skip redundant calls.
        if (offset <= -actionBarHeight) {

            if (getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
            }
        } else {
            if (!getSupportActionBar().isShowing()) {
                getSupportActionBar().show();
            }
        }
    }


    @Override
    public void onPanelSlide(View view, float v) {
        // The slide fraction is ignored; only the panel's current parallax offset decides whether
        // the action bar is visible.
        setActionBarTranslation(mPlayerContainer.getCurrentParalaxOffset());
    }


    @Override
    public void onPanelCollapsed(View view) {
        // The fragment is cast to PanelSlideListener, so the player fragment must implement it;
        // when no player fragment exists yet, nothing is forwarded.
        SlidingUpPanelLayout.PanelSlideListener playerFragment = (SlidingUpPanelLayout.PanelSlideListener) getSupportFragmentManager().findFragmentById(R.id.player_frame);
        if (playerFragment != null) {
            playerFragment.onPanelCollapsed(view);
        }
    }


    @Override
    public void onPanelExpanded(View view) {
        SlidingUpPanelLayout.PanelSlideListener playerFragment = (SlidingUpPanelLayout.PanelSlideListener) getSupportFragmentManager().findFragmentById(R.id.player_frame);
        if (playerFragment != null) {
            playerFragment.onPanelExpanded(view);
        }
    }


    /**
     * Anchoring is not forwarded to the player fragment.
     */
    @Override
    public void onPanelAnchored(View view) {

    }


    @Override
    public void onPanelHidden(View view) {
        SlidingUpPanelLayout.PanelSlideListener playerFragment = (SlidingUpPanelLayout.PanelSlideListener) getSupportFragmentManager().findFragmentById(R.id.player_frame);
        if (playerFragment != null) {
            playerFragment.onPanelHidden(view);
        }
    }

    @Override
    public void playAudio(long idAudio) {
        // Plays started from outside expand the panel; the reload in onStart passes false to keep
        // it collapsed.
        playAudio(idAudio, true);

    }

    public void playAudio(long idAudio, boolean expand) {
        mCurrentAudioId = idAudio;

        Fragment playerFragment = PlayerFragment.newInstance(idAudio);
        FragmentManager fm = getSupportFragmentManager();
        // Each call replaces the player fragment with a new instance for this id, even when the
        // same audio is already shown.
        fm.beginTransaction().replace(R.id.player_frame, playerFragment).commit();

        mPlayerContainer.setEnabled(true);
        showPlayer(expand);
    }
}
