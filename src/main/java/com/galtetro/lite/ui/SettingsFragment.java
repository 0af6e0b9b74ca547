/*
 * Shows the app preferences and saves the wifi-only choices for downloading and listening through
 * UserPreferences. Two loaders fetch the audios whose status is DOWNLOADING and the download rows
 * of those audios, and the download checkbox stays disabled until both cursors have arrived. When
 * the download choice changes, both cursors are read into model lists and handed to a
 * RestartDownloadJob, so the downloads in progress are restarted under the new setting. A further
 * preference opens a fixed web page in an external viewer.
 */
package com.galtetro.lite.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.preference.PreferenceFragment;
import android.text.TextUtils;

import com.galtetro.lite.R;
import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.tables.AudioDownloadTable;
import com.galtetro.lite.database.tables.AudioTable;
import com.galtetro.lite.downloader.jobs.RestartDownloadJob;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.AudioDownload;
import com.galtetro.lite.model.UserPreferences;

import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        Preference.OnPreferenceChangeListener {

    private CheckBoxPreference mDownloadPref;
    private CheckBoxPreference mListenPref;

    /**
     * Loaded cursors of downloading audios and their downloads, used to restart downloads.
     */
    private Cursor mAudioCursor;
    private Cursor mDownloadCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Disable download preference until the download cursors are loaded
        mDownloadPref = (CheckBoxPreference) getPreferenceManager().findPreference("DownloadPref");
        mDownloadPref.setEnabled(false);
        mDownloadPref.setOnPreferenceChangeListener(this);

        mListenPref = (CheckBoxPreference) getPreferenceManager().findPreference("ListenPref");
        mListenPref.setOnPreferenceChangeListener(this);
        Preference galteTroPref = getPreferenceManager().findPreference("galteTroPref");
        // Only this preference gets the click listener; the two checkboxes use the change
        // listener.
        galteTroPref.setOnPreferenceClickListener(preferenceClickListener);

        /**
         * Load downloading audios and their downloads. The wifi download
         * preference is enabled once both are loaded.
         */
        getLoaderManager().restartLoader(R.id.loader_settings_audios, null, this);
        getLoaderManager().restartLoader(R.id.loader_settings_downloads, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Loader<Cursor> loader = null;
        switch (i) {
            case R.id.loader_settings_audios:
                String selection = "status=?";
                // Selection arguments are strings, so the status code is converted; the query
                // keeps only rows in the DOWNLOADING state.
                String[] selectionArgs = { String.valueOf(Audio.Status.DOWNLOADING.getCode()) };
                loader = new CursorLoader(getActivity(), Provider.AUDIO_CONTENT_URI, AudioTable.ALL_COLUMNS,
                        selection, selectionArgs, null);
                break;
            case R.id.loader_settings_downloads:
                // The subquery comes from AudioTable and takes no arguments, so this loader
                // returns the downloads belonging to the same downloading audios.
                selection = "audioid IN (" + AudioTable.SELECT_AUDIO_WHERE_DOWNLOADING + ")";
                loader = new CursorLoader(getActivity(), Provider.AUDIODOWNLOAD_CONTENT_URI, AudioDownloadTable.ALL_COLUMNS,
                        selection, null, null);
            	break;
        }
        // Any other id yields null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A reload replaces the stored cursor, so each field always holds the latest result for
        // its query.
        switch(loader.getId()) {
            case R.id.loader_settings_audios:
                mAudioCursor = cursor;
                break;
            case R.id.loader_settings_downloads:
                mDownloadCursor = cursor;
                break;
        }

        
        // Both cursors must be present before the checkbox is enabled, whichever of them arrives
        // first.
        if (mAudioCursor != null && mDownloadCursor != null)
        	enableWifiPreferences();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { }

	private void enableWifiPreferences() {
		mDownloadPref.setEnabled(true);
	}

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean handled = false;

        if (TextUtils.equals(preference.getKey(), "DownloadPref")) {
            if (mAudioCursor != null && mDownloadCursor != null) {

                ArrayList<Audio> audios = new ArrayList<Audio>(mAudioCursor.getCount());
                // Rewinds before reading because an earlier change may have left the cursor at its
                // end; moveToNext then visits every row from the first.
                mAudioCursor.moveToPosition(-1);
                while (mAudioCursor.moveToNext()) {
                    Audio audio = new Audio(mAudioCursor);
                    audios.add(audio);
                }
                ArrayList<AudioDownload> downloads = new ArrayList<AudioDownload>(mDownloadCursor.getCount());
                mDownloadCursor.moveToPosition(-1);
                while (mDownloadCursor.moveToNext()) {
                    AudioDownload download = new AudioDownload(mDownloadCursor);
                    downloads.add(download);
                }

                // A CheckBoxPreference passes its new value as a Boolean.
                boolean onlyWifi = (Boolean) newValue;
                UserPreferences preferences = new UserPreferences(getActivity());
                preferences.setWifiDownload(onlyWifi);

                // The job gets both lists together and is queued on the shared job manager.
                RestartDownloadJob job = new RestartDownloadJob(getActivity(), audios, downloads);
                GaltetroJobManager.getInstance(getActivity()).addJob(job);
            }
            // Returning true lets the checkbox keep its new state, even when the cursors were
            // missing and no job was queued.
            handled = true;
        } else if (TextUtils.equals(preference.getKey(), "ListenPref")) {
            boolean onlyWifi = (Boolean) newValue;
            UserPreferences preferences = new UserPreferences(getActivity());
            preferences.setListenWifi(onlyWifi);
            handled = true;
        }

        // Returning false for any other key rejects the change.
        return handled;
    }
    
    Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            boolean handled = false;
            // Opens the page with ACTION_VIEW and consumes the click only for this key.
            if (TextUtils.equals(preference.getKey(), "galteTroPref")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galtetro.app"));
                startActivity(intent);
                handled = true;
            }
            return handled;
        }
    };
}
