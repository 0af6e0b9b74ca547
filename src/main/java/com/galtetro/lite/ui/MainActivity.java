/*
 * Runs the main screen: a navigation drawer whose menu entries either start an activity or swap a
 * fragment into the content frame, plus a sliding-up panel that holds the player fragment. The
 * checked drawer position is turned into a load by loadFragment when the drawer closes. At
 * creation, onCreate loads entry 0, or entry 1 when started with SHOW_DOWNLOAD_SECTION. Between
 * onStart and onStop the activity is registered on the EventBus and as PlayerManager's player
 * container. Panel callbacks are forwarded to the player fragment, and the panel offset hides or
 * shows the action bar.
 */
package com.galtetro.lite.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.galtetro.lite.R;
import com.galtetro.lite.adapters.MenuAdapter;
import com.galtetro.lite.downloader.DownloadChangedEvent;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.MenuOption;
import com.galtetro.lite.model.PlaylistStatus;
import com.galtetro.lite.model.ResponseStatus;
import com.galtetro.lite.player.PlayerContainer;
import com.galtetro.lite.player.PlayerManager;
import com.galtetro.lite.playlist.PlayList;
import com.galtetro.lite.ui.interfaces.BackActions;
import com.galtetro.lite.util.Configuration;
import com.galtetro.lite.util.DialogUtils;
import com.galtetro.lite.util.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class MainActivity extends ActionBarActivity implements SlidingUpPanelLayout.PanelSlideListener, BackActions, PlayerContainer {

	/**
	 * Intent extra key; when true, onCreate loads menu position 1 instead of 0.
	 */
	public final static String SHOW_DOWNLOAD_SECTION = "show_download";
	/**
	 * Intent extra key read in onStart; when true and a new current audio is found, the panel is
	 * expanded after layout.
	 */
	public final static String SHOW_PLAYER = "show_player";

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private SlidingUpPanelLayout mPlayerContainer;
	/**
	 * Second child of the sliding layout; kept GONE until showPlayer makes it visible.
	 */
	private View mSlidingChild;


	/**
	 * Name of the last fragment loaded; the drawer puts it back as the title when it closes on a
	 * non-zero position.
	 */
	private String mCurrentFragmentTitle;
	private Fragment mCurrentFragment;

	private int fragmentMenu = 0;
	/**
	 * Id of the audio whose player fragment is shown, or -1 for none. onStart and PLAYLIST_LOADED
	 * compare against it so the player is not rebuilt for the same audio.
	 */
	private long mCurrentAudioId = -1;

	private MenuAdapter mMenuAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_main);
		Fabric.with(this, new Crashlytics());

		mPlayerContainer = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		// The panel stays disabled until playAudio enables it, so it cannot be dragged while no
		// player is loaded.
		mPlayerContainer.setEnabled(false);

		mPlayerContainer.setDragView(findViewById(R.id.top_bar));
		// Index 1 is taken to be the panel content, with index 0 the main content.
		mSlidingChild = mPlayerContainer.getChildAt(1);
		mSlidingChild.setVisibility(View.GONE);

		// Each dimension is read in pixels, passed through Utils.pxToDp, then turned back into
		// pixels with applyDimension and the current display metrics.
		mPlayerContainer.setPanelHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Utils.pxToDp(this, getResources().getDimension(R.dimen.sliding_panel_height)), getResources().getDisplayMetrics()));

		mPlayerContainer.setParalaxOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Utils.pxToDp(this, getResources().getDimension(R.dimen.parallax_offset)), getResources().getDisplayMetrics()));
		mPlayerContainer.setShadowHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Utils.pxToDp(this, getResources().getDimension(R.dimen.shadow_height)), getResources().getDisplayMetrics()));
		mPlayerContainer.setPanelSlideListener(this);
		mPlayerContainer.setEnabled(false);
		hidePlayer();


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ArrayList<MenuOption> menuOptions = Configuration.buildMenuOption(this);

		mMenuAdapter = new MenuAdapter(this, R.layout.adapter_menu, menuOptions);

		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerList.setItemsCanFocus(true);
		mDrawerList.setAdapter(mMenuAdapter);
		// Only this extra changes the start position; all other launches open position 0.
		if(getIntent().getBooleanExtra(SHOW_DOWNLOAD_SECTION, false)) {
			fragmentMenu = 1;
		}


		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Selection is applied when the drawer closes, not when an item is clicked.
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
				mDrawerLayout, /* DrawerLayout object */
				R.string.drawer_open, /* "open drawer" description for accessibility */
				R.string.drawer_close /* "close drawer" description for accessibility */
		) 

		{
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);

				// If onDrawerOpened cleared the check and nothing was clicked, this is -1 and no
				// load happens; position 0 keeps whatever title it already has.
				int position = mDrawerList.getCheckedItemPosition();
				if(position != 0) getSupportActionBar().setTitle(mCurrentFragmentTitle);
				if(position >= 0) {
					loadFragment(position);
				}

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				int position = mDrawerList.getCheckedItemPosition();

				if(position >= 0){
					// Clearing the check here is what makes a plain close skip reloading the
					// current screen.
					mDrawerList.setItemChecked(position, false);
				}

				// set a custom title for the action bar
				getSupportActionBar().setTitle(R.string.partner_radio_name);
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// Brought to the front on every slide so the drawer draws over the content and the
				// sliding panel.
				mDrawerLayout.bringChildToFront(drawerView);
				mDrawerLayout.requestLayout();
			}
		};
		// Kept off until loadFragment loads a fragment and turns it on.
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		mDrawerList.setItemChecked(0, true);

		loadFragment(fragmentMenu);


		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Checking the item and closing the drawer triggers onDrawerClosed, which performs
				// the load.
				mDrawerList.setItemChecked(position, true);
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Must stay paired with the unregister in onStop, or EventBus events would reach a stopped
		// activity.
		EventBus.getDefault().register(this);
		PlayerManager.getInstance(this).setPlayerContainer(this);
		Audio audio = PlayList.getInstance(this).getCurentAudio();
		// Skips rebuilding when the same audio is already shown, e.g. on returning from another
		// activity.
		if (audio != null && audio.getId().longValue() != mCurrentAudioId){
			playAudio(audio.getId().longValue(), false);
			// The playback notification asks for the player. The panel opens only once it has
			// been measured, so this waits for the first layout.
			if (getIntent().getBooleanExtra(SHOW_PLAYER, false)) {
				// post runs after pending layout, so the panel has been measured when it expands.
				mPlayerContainer.post(new Runnable() {
					@Override
					public void run() {
						showPlayer(true);
					}
				});
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		// Cleared only if still this activity, so a newer container set in the meantime is kept.
		if (PlayerManager.getInstance(this).getPlayerContainer() == this) PlayerManager.getInstance(this).setPlayerContainer(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case android.R.id.home:
			// After onBackPressed there is no return, so control falls into default and super's
			// result is returned.
			if(mDrawerToggle.isDrawerIndicatorEnabled()){
				return mDrawerToggle.onOptionsItemSelected(item);
			} else {
				onBackPressed();
			}
		default:
			return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null) mDrawerToggle.onConfigurationChanged(newConfig);
		// The current fragment is forwarded the change as well.
		if (mCurrentFragment != null) mCurrentFragment.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {

		// With the panel expanded or anchored, back only collapses it and the press is consumed.
		if(mPlayerContainer != null && (mPlayerContainer.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mPlayerContainer.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)){
			hidePlayer();
			return;
		}

		int entryCount = getSupportFragmentManager().getBackStackEntryCount();
		if(entryCount == 0) {
			finish();
		} else {
			// Popping immediately lets the new top fragment be read at once; its tag becomes the
			// title.
			getSupportFragmentManager().popBackStackImmediate();

			Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if(currentFrag!=null) getSupportActionBar().setTitle(currentFrag.getTag());

			// The drawer indicator shows only at the root of the back stack.
			if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
				mDrawerToggle.setDrawerIndicatorEnabled(true);
			} else {
				mDrawerToggle.setDrawerIndicatorEnabled(false);
			}
		}
	}

	/* --------------------------------------------------------------------------- */
	/* ----------------------------- EventBus --------------------------------------*/
	/* --------------------------------------------------------------------------- */


	public void onEventMainThread(PlaylistStatus playlistStatus_event) {
        // Only PLAYLIST_LOADED is acted on; the player is loaded collapsed and only for a
        // different audio.
        if(playlistStatus_event == PlaylistStatus.PLAYLIST_LOADED ) {
			Audio audio = PlayList.getInstance(this).getCurentAudio();
			if (audio != null && audio.getId().longValue() != mCurrentAudioId){
				playAudio(audio.getId().longValue(), false);
			}
        }
    }


	public void onEventMainThread(ResponseStatus error_event) {
		// Only ERROR shows the toast; other statuses are ignored here.
		if(error_event == ResponseStatus.ERROR) {
			Toast.makeText(this, R.string.error_request_message, Toast.LENGTH_SHORT).show();
		}
	}

	public void onEventMainThread(DownloadChangedEvent downloadEvent) {
		// Only downloads failing as NOT_COMPATIBLE show a dialog.
		if(downloadEvent.status == Audio.Status.ERROR && downloadEvent.reason == DownloadChangedEvent.Reason.NOT_COMPATIBLE ) {
			DialogUtils.showErrorDialog(this, R.string.download_not_compatible);
		}
    }

	/* --------------------------------------------------------------------------- */
	/* ----------------------------- METHODS --------------------------------------*/
	/* --------------------------------------------------------------------------- */

	private void loadFragment(final int position) {


		// Positions past the menu's length are ignored.
		if(position < mDrawerList.getCount()) {

			MenuOption option = mMenuAdapter.getItem(position);

			Class cls = option.getOptionClass();


			if(cls != null) {
				Object optionObject;
				try {
					// The class is instantiated with its no-arg constructor to test its type; for
					// an activity this instance is dropped and the class is started by Intent.
					// Instantiation errors are printed and the selection is ignored.
					optionObject = cls.newInstance();

					if(optionObject instanceof Activity) {
						Intent intent = new Intent(this, cls);
						startActivity(intent);
					} else if(optionObject instanceof Fragment){

						mCurrentFragment = (Fragment) optionObject;

						FragmentManager fm = getSupportFragmentManager();
						// Popping with a null name and INCLUSIVE clears the whole back stack, so
						// the new fragment becomes the root.
						fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

						fm.beginTransaction().replace(R.id.content_frame, mCurrentFragment).commit();

						// Position 0 gets no title here, but its name is still stored for later.
						if(position != 0) getSupportActionBar().setTitle(option.getName());
						mCurrentFragmentTitle = option.getName();

						mDrawerToggle.setDrawerIndicatorEnabled(true);
						mDrawerList.setItemChecked(position, true);
						mDrawerLayout.closeDrawer(Gravity.LEFT);

						// Rebuilds the options menu for the new fragment.
						supportInvalidateOptionsMenu();
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
			}
		}
	}


	@Override
	public void playAudio(long audioId) {
		// Calls from PlayerContainer always expand the panel.
		playAudio(audioId, true);
	}

	public void playAudio(long audioId, boolean showPlayer) {
		// Recorded first so the duplicate checks in onStart and the event handler see the new id.
		mCurrentAudioId = audioId;
		
		Fragment f = PlayerFragment.newInstance(audioId);

		FragmentManager fm = getSupportFragmentManager();
		// replace drops any previous player fragment in the frame.
		fm.beginTransaction().replace(R.id.player_frame, f).commit();

        mPlayerContainer.setEnabled(true);

		showPlayer(showPlayer);
	}

    private int getActionBarHeight() {
        // Height in pixels from the appcompat action bar dimension.
        return getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
    }

    /*
     * Hides the action bar once the panel offset covers its height, shows it otherwise
     */
    public void setActionBarTranslation(float y) {
        // Figure out the actionbar height
        int actionBarHeight = getActionBarHeight();
        // The bar hides once y reaches minus its height: with a height of 56, an offset of -56 or
        // lower hides it and -30 shows it.
        if (y <= -actionBarHeight) {
            if(getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
            }
        } else {
            if(!getSupportActionBar().isShowing()) {
                getSupportActionBar().show();
            }
        }
    }

	/* --------------------------------------------------------------------------- */
	/* ------------------------PANEL LISTENER----------------------------------*/
	/* --------------------------------------------------------------------------- */

	@Override
	public void onPanelSlide(View view, float slideOffset) {
		// The slide fraction is unused; the panel's current parallax offset decides the action bar
		// state.
		setActionBarTranslation(mPlayerContainer.getCurrentParalaxOffset());
	}

	@Override
	public void onPanelCollapsed(View view) {
		// Each collapse unlocks the drawer.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		// The cast requires the player fragment to implement PanelSlideListener; it is null before
		// any audio is played.
		SlidingUpPanelLayout.PanelSlideListener f = (SlidingUpPanelLayout.PanelSlideListener)getSupportFragmentManager().findFragmentById(R.id.player_frame);
		if (f != null){
			f.onPanelCollapsed(view);
		}
	}

	@Override
	public void onPanelAnchored(View view) {
		
	}

	@Override
	public void onPanelExpanded(View view) {
		SlidingUpPanelLayout.PanelSlideListener f = (SlidingUpPanelLayout.PanelSlideListener)getSupportFragmentManager().findFragmentById(R.id.player_frame);
		if (f != null){
			f.onPanelExpanded(view);
		}
	}

	@Override
	public void onPanelHidden(View view) {
		SlidingUpPanelLayout.PanelSlideListener f = (SlidingUpPanelLayout.PanelSlideListener)getSupportFragmentManager().findFragmentById(R.id.player_frame);
		if (f != null){
			f.onPanelHidden(view);
		}

	}



	public void showPlayer(boolean expand) {
		if(mPlayerContainer != null) {
			// The panel content becomes visible on the first show and stays visible afterwards.
			mSlidingChild.setVisibility(View.VISIBLE);
			if(expand) {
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
		// Only collapses the panel; the content made visible by showPlayer stays on screen as the
		// collapsed bar.
		if(mPlayerContainer != null) mPlayerContainer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
	}

	@Override
	public boolean isPanelExpanded() {
		// An anchored panel counts as not expanded.
		return (mPlayerContainer != null) && (mPlayerContainer.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);
	}

	


	@Override
	public void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	@Override
	public void setDisplayUsUpEnable() {
		// Turning the indicator off makes the home button act as back in onOptionsItemSelected.
		mDrawerToggle.setDrawerIndicatorEnabled(false);
	}

	@Override
	public SlidingUpPanelLayout getSlidingUpPanelLayout() {
		return mPlayerContainer;
	}
	
	/* --------------------------------------------------------------------------- */
	/* ---------------------------- CUSTOM TOP BAR ------------------------------*/
	/* --------------------------------------------------------------------------- */
	
	public void showTopBarImage(Boolean flag){
		
		// The flag is a boxed Boolean, so null throws when unboxed.
		if(flag){
			getSupportActionBar().setCustomView(R.layout.actionbar_custom_view_home);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
		} else {
			getSupportActionBar().setDisplayShowCustomEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
		}
	}
}
