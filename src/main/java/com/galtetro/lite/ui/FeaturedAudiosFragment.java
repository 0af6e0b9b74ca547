/*
 * Shows featured audios, read from the content provider by a cursor loader, under a header that
 * holds a banner and a button linking to an app store page. onStart registers with the EventBus
 * and queues a FeaturedAudioJob. The job's Response, delivered on the main thread, stops the
 * spinners and re-enables swipe; only on success does it attach the adapter to the list. The
 * loader fills the adapter's cursor on its own, so rows show once both the cursor and a successful
 * response have arrived. The four swipe helpers each set both SwipeRefreshLayouts, the list one
 * and the empty one, together.
 */
package com.galtetro.lite.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galtetro.lite.R;
import com.galtetro.lite.adapters.FeaturedAudioAdapter;
import com.galtetro.lite.api.FeaturedAudioJob;
import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.tables.AudioTable;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.ResponseStatus;
import com.galtetro.lite.ui.dialog.InfoAudioDialogFragment;
import com.galtetro.lite.ui.interfaces.BackActions;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class FeaturedAudiosFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener,
        BackActions {
    /**
     * Tried first; the http Play Store address below is used when no activity can handle the
     * market scheme.
     */
    private final static String MARKET_GALTETRO_APP_TARGET =
            "market://details?id=com.galtetro.app&hl=es";
    private final static String PLAY_STORE_APP_TARGET =
            "http://play.google.com/store/apps/details?id=com.galtetro.app&hl=es";

    private SwipeRefreshLayout mRefreshLayout;
    private SwipeRefreshLayout mEmptyLayout;
    private FeaturedAudioAdapter mAdapter;
    private ProgressBar emptyView;
    private ImageView bannerImage;
    private RelativeLayout downloadGaltetro;
    private View header;


    public static String getTitle(Context context) {
        return context.getResources().getString(R.string.featured_audio_title);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);

        View view = layoutInflater.inflate(R.layout.fragment_featured_audios,
                viewGroup,
                false);

        // Inflated with no parent so it can be added to the list view later, in onActivityCreated;
        // its child views are looked up now so the click listener and banner image can be attached
        // there.
        header = LayoutInflater.from(getActivity()).inflate(R.layout.header_feature_audios, null,
                false);

        bannerImage = (ImageView) header.findViewById(R.id.banner_image);

        downloadGaltetro = (RelativeLayout) header.findViewById(R.id.download_galtetro);

        emptyView = (ProgressBar) view.findViewById(R.id.emptyView);
        // Stays visible until the first successful job response hides it; a failed response leaves
        // it showing.
        emptyView.setVisibility(View.VISIBLE);

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_listView);

        mEmptyLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_empty_listView);

        // Both layouts report to this fragment, so a pull on either the filled list or the empty
        // view calls refreshData.
        onCreateSwipeToRefresh(mRefreshLayout);
        onCreateSwipeToRefresh(mEmptyLayout);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        ((BackActions) getActivity()).setActionBarTitle(getTitle(getActivity()));

        setHasOptionsMenu(true);

        downloadGaltetro.setOnClickListener(clickListener);

        Picasso.with(getActivity()).load(R.drawable.promo_galtetro).into(bannerImage);

        // Added before any adapter is set, since ListView before API 19 rejects headers added
        // after setAdapter.
        getListView().addHeaderView(header);

        // Starts with no cursor; onLoadFinished supplies one, and the adapter is only put on the
        // list by a successful response.
        mAdapter = new FeaturedAudioAdapter(getActivity(), null);

        // While the list has no rows the empty swipe layout is shown instead, so pull to refresh
        // still works before anything loads.
        getListView().setEmptyView(mEmptyLayout);

        ((BackActions)getActivity()).setDisplayUsUpEnable();

        // restartLoader drops any existing loader with this id and runs the query again.
        getLoaderManager().restartLoader(R.id.loader_comments_audio, null, this);
    }

    /**
     * The BackActions methods are empty here; this fragment only calls them on its activity.
     */
    @Override
    public void setDisplayUsUpEnable() {

    }

    @Override
    public void setActionBarTitle(String title) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered before refreshData queues the job, so its response can reach
        // onEventMainThread; after unregistering in onStop, responses are no longer delivered
        // here.
        EventBus.getDefault().register(this);
        refreshData();
        showSwipeProgress();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Disabling swipe on both layouts blocks another pull from queuing a second job until the
     * response re-enables it.
     */
    public void refreshData() {
        FeaturedAudioJob featuredJob = new FeaturedAudioJob(getActivity());
        GaltetroJobManager.getInstance(getActivity()).addJob(featuredJob);
        showSwipeProgress();
        disableSwipe();
    }

    private void onCreateSwipeToRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.secondary_color, R.color.main_color,
                R.color.secondary_color, R.color.main_color);
    }

    /**
     * On the main thread. Both branches stop the spinners and re-enable swipe, but only SUCCESS
     * attaches the adapter and hides the progress bar.
     */
    public void onEventMainThread(FeaturedAudioJob.Response response) {
        if (response.getStatus() == ResponseStatus.SUCCESS) {
            getListView().setAdapter(mAdapter);
            emptyView.setVisibility(View.GONE);
            hideSwipeProgress();
            enableSwipe();
        } else {
            hideSwipeProgress();
            enableSwipe();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Selects audio rows whose _id appears in the audiofeatured table, highest uploadvalue
        // first, with all AudioTable columns.
        return new CursorLoader(getActivity(),
                Provider.AUDIO_CONTENT_URI,
                AudioTable.ALL_COLUMNS, "_id IN (SELECT audioid FROM audiofeatured)",
                null, "uploadvalue DESC");
    }


    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // An empty cursor is swapped in too: the loader closes the one it replaces.
        if (cursorLoader.getId() == R.id.loader_comments_audio) {
            mAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the cursor on reset so the adapter no longer reads from it.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {

        // position 0 is the list header
        if(position != 0)
        {
            // The header takes list position 0, so adapter indexes are one less: a tap on the
            // first audio row comes in as position 1 and reads adapter item 0.
            position = position - 1;
            Audio item = mAdapter.getItem(position);
            if (item != null) {
                System.out.println(item.getId());
                InfoAudioDialogFragment infoAudioFragment = InfoAudioDialogFragment.newInstance(item.getId());
                infoAudioFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                // Shown through the child fragment manager under the tag "error".
                infoAudioFragment.show(getChildFragmentManager(), "error");
            }
        }


    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Acts only on the download view; any other view id falls through to default and does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.download_galtetro:
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(MARKET_GALTETRO_APP_TARGET)));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(PLAY_STORE_APP_TARGET)));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void enableSwipe() {
        mRefreshLayout.setEnabled(true);
        mEmptyLayout.setEnabled(true);
    }

    public void disableSwipe() {
        mRefreshLayout.setEnabled(false);
        mEmptyLayout.setEnabled(false);
    }

    public void showSwipeProgress() {
        mRefreshLayout.setRefreshing(true);
        mEmptyLayout.setRefreshing(true);
    }

    public void hideSwipeProgress() {
        mRefreshLayout.setRefreshing(false);
        mEmptyLayout.setRefreshing(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, including the up arrow, acts as a back press.
        getActivity().onBackPressed();
        return true;
    }
}
