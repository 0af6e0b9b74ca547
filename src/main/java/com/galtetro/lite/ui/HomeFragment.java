/*
 * Hosts a collapsing header, made of the live radio image and the tab strip, above a ViewPager of
 * child pages, with one SwipeRefreshLayout shared by the pages. Pages report their scroll through
 * translationHeader, which slides the header up no further than mMinHeaderTranslation and moves
 * the parallax image by half as much. On a page change the new page is told how much of the header
 * is showing so its scroll matches. Pull to refresh is forwarded to the current page, and swipe is
 * enabled only when the pager is at rest and the header is fully shown. A PodcastsWordsFiltersJob
 * response with exactly one podcast replaces the tabs with that podcast's audios and news.
 */
package com.galtetro.lite.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.galtetro.lite.R;
import com.galtetro.lite.adapters.SimpleTabsAdapter;
import com.galtetro.lite.api.PodcastsWordsFiltersJob;
import com.galtetro.lite.model.Podcast;
import com.galtetro.lite.util.Constants;
import com.galtetro.lite.util.ParallaxHeader;
import com.galtetro.lite.util.SwipeToRefreshUtils;
import com.galtetro.lite.util.Utils;
import com.nineoldandroids.view.ViewHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener,
        ParallaxHeader.HeaderContainer, SwipeRefreshLayout.OnRefreshListener, SwipeToRefreshUtils.SwipeContainer {

    private ViewPager mPager;
    private SimpleTabsAdapter mAdapter;
    private PagerSlidingTabStrip mIndicator;
    private View mHeaderContainer;
    private int mActionBarHeight;
    /**
     * The most negative header translation, that is, how far up the header may slide; computed
     * once in onActivityCreated.
     */
    private int mMinHeaderTranslation;
    private ImageView mImageHeader;
    private int mPartnerColor, mLightColor, mSecondaryColor;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Bound to the looper of the thread that builds the fragment; onEvent posts its tab change
     * through it.
     */
    private Handler mHandler = new Handler();
    private ImageView minimizePlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        mPager = (ViewPager) view.findViewById(R.id.pager);
        mIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        mHeaderContainer = view.findViewById(R.id.header_container);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_listView);
        minimizePlayer = (ImageView) view.findViewById(R.id.minimize_player);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPartnerColor = getResources().getColor(R.color.main_color);
        mLightColor = getResources().getColor(R.color.dark_grey);
        mSecondaryColor = getResources().getColor(R.color.secondary_color);

        SwipeToRefreshUtils.onCreateSwipeToRefresh(this, mRefreshLayout);

        ((MainActivity) getActivity()).showTopBarImage(true);

        // On this first call mActionBarHeight is still 0, so the value is read from the material
        // action bar dimension and then cached.
        mActionBarHeight = getActionBarHeight();

        int tabsHeight = getResources().getDimensionPixelSize(R.dimen.tabs_height);
        int imageHeaderHeight = getResources().getDimensionPixelSize(R.dimen.home_header_height);
        int contentPaddingSize = 0;
        int buttonLiveHeight = 0;

        if (Constants.HAS_RADIO) {
            buttonLiveHeight = getResources().getDimensionPixelSize(R.dimen.live_button_height);
            contentPaddingSize = getResources().getDimensionPixelSize(R.dimen.content_padding);
        }

        // Without HAS_RADIO, both the padding and live button heights stay 0.
        int topPadding = ((contentPaddingSize * 2) + tabsHeight + buttonLiveHeight) - mActionBarHeight;
        // Action bar and tab heights cancel out, leaving -imageHeaderHeight + 2*contentPadding +
        // buttonLiveHeight. For example, a 200 px image, 8 px padding and a 40 px live button give
        // -200 + 16 + 40 = -144; without radio the result is -200.
        mMinHeaderTranslation = -(imageHeaderHeight + tabsHeight) + mActionBarHeight + topPadding;

        // Page 0 is always podcasts; news is added at position 1 only when HAS_NEWS is set.
        ArrayList<Pair<String, Fragment>> options = new ArrayList<Pair<String, Fragment>>();

        options.add(new Pair<String, Fragment>(getString(R.string.podcasts_label), PodcastListFragment.newInstance(0)));
        if (Constants.HAS_NEWS) {
            options.add(new Pair<String, Fragment>(getString(R.string.news_title), NewsFragment.newInstance(1)));
        }

        mAdapter = new SimpleTabsAdapter(getChildFragmentManager(), options);

        mPager.setAdapter(mAdapter);
        mIndicator.setOnPageChangeListener(this);
        mIndicator.setShouldExpand(true);
        mIndicator.setViewPager(mPager);
        mIndicator.setIndicatorColor(getResources().getColor(R.color.secondary_widget_color));
        mIndicator.setTabBackground(R.drawable.cancel_dialog_button);

        // Runs after setViewPager has built the tab views it recolours.
        updateTabsState(0);

        // Puts the live image fragment into the header's live_image_content container.
        loadRadioFragments();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Handled on the posting thread, so the tab change is posted to mHandler. A response with zero
     * or several podcasts leaves the tabs as they are.
     */
    public void onEvent(PodcastsWordsFiltersJob.Response response) {
        if (response != null) {
            final ArrayList<Podcast> data = response.getData();
            if (data != null && data.size() == 1) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAudios(data.get(0));
                    }
                });
            }
        }
    }

    @Override
    public void translationHeader(int translation, int fragmentpagePosition) {
        // Only the page on screen moves the header; scroll reports from hidden pages are ignored.
        if (mPager.getCurrentItem() == fragmentpagePosition) {

            // The page passes a positive scroll distance, which is negated and clamped. With a
            // minimum of -144, a scroll of 60 gives -60 and a scroll of 300 gives -144.
            translation = Math.max(-translation, mMinHeaderTranslation);

            // View.setTranslationY needs API 11, so older devices use the nineoldandroids
            // ViewHelper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (mHeaderContainer.getTranslationY() != translation) {
                    mHeaderContainer.setTranslationY(translation);
                }
            } else {
                if (ViewHelper.getTranslationY(mHeaderContainer) != translation) {
                    ViewHelper.setTranslationY(mHeaderContainer, translation);
                }
            }

            if ((mImageHeader != null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The image top moves by half the header translation in the other direction, which
                // gives the parallax effect. For example, a translation of -60 sets the top to 30.
                // setTop needs API 11, hence the version check.
                int targetTop = -translation / 2;

                if (mImageHeader.getTop() != targetTop)
                    mImageHeader.setTop(targetTop);
            }
        }
    }

    @Override
    public void showAudios(Podcast podcast) {
        Activity activity = getActivity();
        if (activity != null) {
            if (podcast != null) {

                String audiosTitle = getString(R.string.audios_label);
                ArrayList<Pair<String, Fragment>> options = new ArrayList<>();

                options.add(new Pair<String, Fragment>(audiosTitle, AudioPodcastListFragment.newInstance(podcast)));
                options.add(new Pair<String, Fragment>(getString(R.string.news_title), NewsFragment.newInstance(1)));

                mAdapter = new SimpleTabsAdapter(getChildFragmentManager(), options);
                mAdapter.notifyDataSetChanged();
                mPager.setAdapter(mAdapter);

                setTabLabel(0, audiosTitle);
            }
        }
    }

    public void loadRadioFragments() {
        LiveImageFragment fragment = new LiveImageFragment();

        FragmentManager fm = getChildFragmentManager();
        // replace swaps out any live image fragment already in the container, so repeated calls do
        // not stack them.
        fm.beginTransaction().replace(R.id.live_image_content, fragment).commit();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Swipe is off while the pages are mid-drag. At rest it is on only when the header sits at
        // translation 0, that is, fully shown.
        if (positionOffset > 0)
            setSwipeEnabled(false);
        else {
            int translationY;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                translationY = (int) mHeaderContainer.getTranslationY();
            else
                translationY = (int) ViewHelper.getTranslationY(mHeaderContainer);

            boolean enable = translationY == 0;
            setSwipeEnabled(enable);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPageSelected(int position) {
        updateTabsState(position);

        int translationY;
        if (Utils.isHoneycomb())
            translationY = (int) mHeaderContainer.getTranslationY();
        else
            translationY = (int) ViewHelper.getTranslationY(mHeaderContainer);

        int headerHeight = mHeaderContainer.getHeight();
        // Each page must implement ScrollableParallaxHeader, or this cast throws.
        ParallaxHeader.ScrollableParallaxHeader fragmentToShow = (ParallaxHeader.ScrollableParallaxHeader) mAdapter.getItem(position);

        // Passes the header height still showing. For example, a height of 300 at translation -100
        // gives 200.
        fragmentToShow.adjustScroll(translationY + headerHeight);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public int getActionBarHeight() {
        int actionBarHeight;
        // A cached 0 counts as not yet read.
        if (mActionBarHeight != 0) {
            actionBarHeight = mActionBarHeight;
        } else {
            actionBarHeight = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        }

        return actionBarHeight;
    }

    @Override
    public void setParallaxHeader(ImageView imageHeader) {
        mImageHeader = imageHeader;
    }

    @Override
    public void onRefresh() {
        // The current page must implement OnRefreshListener, or this cast throws. Swipe then stays
        // off with the spinner showing until onRefreshEnded and a later setSwipeEnabled call.
        SwipeRefreshLayout.OnRefreshListener listener =
                (SwipeRefreshLayout.OnRefreshListener) mAdapter.getItem(mPager.getCurrentItem());
        listener.onRefresh();
        showSwipeProgress();
        setSwipeEnabled(false);
    }

    private void updateTabsState(int indexSelected) {
        // Expects the strip's first child to be the row of tab views; any other layout, or any
        // child that is not a TextView, is skipped.
        View v = mIndicator.getChildAt(0);
        if (v instanceof LinearLayout) {
            LinearLayout cell = (LinearLayout) v;

            for (int i = 0; i < cell.getChildCount(); i++) {
                v = cell.getChildAt(i);
                if (v instanceof TextView) {
                    TextView tab = (TextView) v;

                    if (i == indexSelected) {
                        tab.setTextColor(mLightColor);
                    } else {
                        tab.setTextColor(mLightColor);
                    }
                }
            }
        }
    }

    private void setTabLabel(int index, String label) {
        View v = mIndicator.getChildAt(0);
        if (v instanceof LinearLayout) {
            LinearLayout cell = (LinearLayout) v;

            // An index past the last tab is ignored.
            if (index < cell.getChildCount()) {
                v = cell.getChildAt(index);
                if (v instanceof TextView) {
                    TextView tab = (TextView) v;

                    tab.setText(label);
                }
            }
        }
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
}
