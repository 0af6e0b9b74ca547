/*
 * Lists downloaded audios and lets the user delete several at once. Three loaders run together:
 * one for download rows, one for the audios those rows point to, and one for audios in the
 * downloading state. The first two results are kept in fields and merged into one MatrixCursor for
 * the adapter only after both have arrived. The third starts or stops a two-second progress timer.
 * The edit menu item, shown only when the list has rows, opens a contextual action mode that
 * switches the list to multiple choice and deletes the checked ids. Leaving the screen stops the
 * timer and closes the action mode.
 */
package com.galtetro.lite.ui;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galtetro.lite.R;
import com.galtetro.lite.adapters.DownloadAudioAdapter;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.tables.AudioDownloadTable;
import com.galtetro.lite.database.tables.AudioTable;
import com.galtetro.lite.downloader.DownloadProgressRunnable;
import com.galtetro.lite.manager.AudioManager;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.AudioDownload;
import com.galtetro.lite.ui.dialog.InfoAudioDialogFragment;
import com.galtetro.lite.util.CursorUtils;
import com.galtetro.lite.util.Log;
import com.galtetro.lite.util.Utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        ActionMode.Callback, AdapterView.OnItemLongClickListener {

    private DownloadAudioAdapter mAdapter;
    private LinearLayout noDownloadsLayout;
    private Cursor mDownloadsCursor;
    private Cursor mAudiosCursor;

    private ScheduledThreadPoolExecutor mExecutor;
    /**
     * Row count last seen from the downloading loader; onStart uses it to decide whether to
     * restart the timer when the fragment comes back.
     */
    private int downloadingAudios;

    // Contextual Action Mode
    private ActionMode mActionMode;

    //
    // Public methods
    //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_downloads, container, false);

        noDownloadsLayout = (LinearLayout) view.findViewById(R.id.no_downloads_layout);

        return view;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        ((MainActivity) getActivity()).showTopBarImage(false);

        downloadingAudios = 0;

        mAdapter = new DownloadAudioAdapter(getActivity(), null);

        // Only before Honeycomb does the adapter get the list view; onDestroyView clears that
        // reference again.
        if (!Utils.isHoneycomb()) {
            mAdapter.setListView(getListView());
        }

        getListView().setAdapter(mAdapter);

        getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        getListView().setOnItemLongClickListener(this);

        // Load the downloads
        getLoaderManager().restartLoader(R.id.loader_downloads, null, this);
        // Load the audios of the downloads
        getLoaderManager().restartLoader(R.id.loader_downloads_audio, null, this);
        // Load the downloading audios
        getLoaderManager().restartLoader(R.id.loader_downloading_audio, null, this);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Only if there is downloading audios
        if (downloadingAudios > 0) {
            startProgressTimer();
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // Stopping here and restarting in onStart keeps the progress task from running while the
        // fragment is not visible.
        stopProgressTimer();

        if (mActionMode != null) {
            // Finishing the mode triggers onDestroyActionMode, which resets the choice mode and
            // the selection.
            mActionMode.finish();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the list view reference handed to the adapter so it does not outlive the view.
        mAdapter.setListView(null);

    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (mActionMode != null) {

            // In action mode a tap only changes the checked state, so the mode is invalidated to
            // recount the selection and retitle it.
            Log.d("check " + getListView().isItemChecked(position));
            mActionMode.invalidate();

        } else {

            Audio audio = mAdapter.getItem(position);
            if (audio != null) {

                // Outside action mode a tap opens the info dialog for that audio's id.
                InfoAudioDialogFragment dialog = InfoAudioDialogFragment.newInstance(audio.getId());
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialog.show(getChildFragmentManager(), "error");
            }
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than the three loaders leaves this null.
        CursorLoader cursorLoader = null;

        switch (id) {
            // Downloading audios
            case R.id.loader_downloading_audio:
                cursorLoader = new CursorLoader(getActivity().getApplication(),
                        Provider.AUDIO_CONTENT_URI, AudioTable.ID_COLUMN,
                        "status=?",
                        new String[]{String.valueOf(Audio.Status.DOWNLOADING.getCode())}, null);
                break;
            case R.id.loader_downloads:
                cursorLoader = new CursorLoader(getActivity().getApplication(),
                        Provider.AUDIODOWNLOAD_CONTENT_URI, AudioDownloadTable.ALL_COLUMNS_NO_ID_NO_DOWNLOAD_AT, null, null, "download_at DESC");
                break;

            // Load the audios in the download
            case R.id.loader_downloads_audio:
                // Picks audios whose _id appears as audioid in any audiodownload row, so only
                // downloaded audios come back.
                cursorLoader = new CursorLoader(getActivity().getApplication(),
                        Provider.AUDIO_CONTENT_URI, AudioTable.ALL_COLUMNS,
                        "_id IN (SELECT audioid FROM audiodownload)",
                        null, "download_at DESC");
                break;

        }
        return cursorLoader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, final Cursor data) {
        if (cursorLoader.getId() == R.id.loader_downloading_audio) {
            if (data != null && data.getCount() > 0) {
                // startProgressTimer ignores repeat calls while an executor exists, so each new
                // result with rows keeps a single task running.
                startProgressTimer();
                downloadingAudios = data.getCount();
            } else {
                stopProgressTimer();
                // With no downloading rows the timer stops and the count drops to zero, so onStart
                // will not restart it.
                downloadingAudios = 0;
            }
        } else {
            // An empty result from either list loader shows the empty layout and empties the
            // list; a merged list with rows hides it.
            if (data.getCount() == 0) {
                // No hay descargas
                noDownloadsLayout.setVisibility(View.VISIBLE);
                mAdapter.swapCursor(null);
            } else {
                switch (cursorLoader.getId()) {

                    case R.id.loader_downloads:
                        mDownloadsCursor = data;
                        break;
                    case R.id.loader_downloads_audio:
                        mAudiosCursor = data;
                        break;
                }

                // Nothing is merged until both list loaders have delivered; after that, each new
                // result from either loader replaces its field and rebuilds the merged cursor.
                if (mDownloadsCursor != null && mAudiosCursor != null) {
                    if (!mDownloadsCursor.isClosed() && !mAudiosCursor.isClosed()) {
                        String audioClsName = Audio.class.getName();
                        String downloadClsName = AudioDownload.class.getName();

                        // The audio cursor goes in with _id as its key column and the download
                        // cursor with audioid, each tagged with its model class name, along with
                        // the download row count.
                        MatrixCursor cursor = CursorUtils.mergeCursor(
                                mAudiosCursor,
                                "_id", audioClsName,
                                mDownloadsCursor,
                                "audioid", downloadClsName, mDownloadsCursor.getCount());

                        mAdapter.swapCursor(cursor);
                        noDownloadsLayout.setVisibility(View.GONE);
                    }
                }
            }
            // Refreshing the menu lets onPrepareOptionsMenu show or hide the edit item for the new
            // row count.
            getActivity().supportInvalidateOptionsMenu();

        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Nulling both fields stops a later result from merging with a cursor the loader has
        // released.
        mAdapter.swapCursor(null);
        mAudiosCursor = null;
        mDownloadsCursor = null;
    }

    //
    // Menu
    //
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.downloads_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The edit item is visible only when the adapter holds at least one row.
        if ((mAdapter != null) && (mAdapter.getCount() > 0)) {
            // display edit item
            menu.findItem(R.id.edit_downloads).setVisible(true);
        } else {
            // hide edit item
            menu.findItem(R.id.edit_downloads).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.edit_downloads:
                showContextualActionMode();
                handled = true;
                break;

        }
        return handled;
    }

    /**
     * Start the runnable to show the download progress
     */
    private void startProgressTimer() {
        // The null check makes starting idempotent: one single-thread executor runs
        // DownloadProgressRunnable at once and then every two seconds until stopProgressTimer
        // shuts it down.
        if (mExecutor == null) {
            mExecutor = new ScheduledThreadPoolExecutor(1);
            mExecutor.scheduleAtFixedRate(new DownloadProgressRunnable(getActivity()), 0L, 2L, TimeUnit.SECONDS);
        }
    }


    /**
     * Stop the runnable to show the download progress
     */
    private void stopProgressTimer() {
        if (mExecutor != null) {
            // when this method is used, any queued tasks are never executed.
            mExecutor.shutdownNow();
            // Clearing the field lets the next start create a fresh executor, since an executor
            // that has been shut down cannot take new tasks.
            mExecutor = null;
        }
    }

    //
    // Action Mode
    //
    private void showContextualActionMode() {
        if (mActionMode == null) {
            // startSupportActionMode calls onCreateActionMode before it returns, while this field
            // is still null, which is why that callback accepts the mode; the title then starts at
            // zero selected items in the third_color_resources color.
            mActionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(this);
            mActionMode.setTitle(Html.fromHtml("<font color='" + getResources().getColor(R.color.third_color_resources) + "'>" + getString(R.string.downloads_selected_items, 0) + "</font>"));
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        boolean handled = false;

        // Returning false when a mode already exists makes the framework refuse to start a second
        // one.
        if (mActionMode == null) {
            mode.getMenuInflater().inflate(R.menu.downloads_context_menu, menu);
            getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

            handled = true;
        }
        return handled;
    }


    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return onPrepareActionMode();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean onPrepareActionMode() {
        boolean handled = true;

        if (mActionMode != null) {

            int numChecks;
            // Honeycomb and later count the checks directly; earlier versions count the checked
            // item ids instead.
            if (Utils.isHoneycomb()) {
                numChecks = getListView().getCheckedItemCount();
            } else {
                long checked[] = getListView().getCheckedItemIds();
                numChecks = checked.length;
            }
            mActionMode.setTitle(Html.fromHtml("<font color='" + getResources().getColor(R.color.third_color_resources) + "'>" + getString(R.string.downloads_selected_items, numChecks) + "</font>"));

        } else {
            handled = false;
        }

        return handled;
    }


    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.delete:

                // The ids are read before the mode is finished because onDestroyActionMode clears
                // every choice.
                long[] ids = getListView().getCheckedItemIds();
                mActionMode.finish();
                AudioManager.deleteDownload(getActivity(), ids);

                handled = true;
                break;
        }

        return handled;
    }


    @Override
    public void onDestroyActionMode(ActionMode mode) {
        getListView().clearChoices();
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        // Setting the adapter again after clearing choices redraws every row without its checked
        // state; the options menu is then rebuilt so the edit item can reappear.
        getListView().setAdapter(mAdapter);

        mActionMode = null;

        getActivity().supportInvalidateOptionsMenu();
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mActionMode == null) {
            // start selection
            showContextualActionMode();
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // After the pressed row is checked, performItemClick routes through onListItemClick,
            // which now sees the mode and invalidates it so the title count is recomputed.
            getListView().setItemChecked(position, true);
            getListView().performItemClick(view, position, id);

        }
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
