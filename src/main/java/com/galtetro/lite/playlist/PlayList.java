/*
 * Process-wide singleton holding the current playlist as a map from audio id to Audio, plus an
 * index to the current entry. Creating it queues LoadDbPlaylistJob, which calls back
 * clearPlayListMemory, putAudio and syncPlaylistDownloaded. The sync job then sets file paths and
 * play positions, sets the index to 0 and posts PLAYLIST_LOADED. playAudio queues a SyncAudioJob,
 * whose finishAudioSync replaces the list with that single audio and asks PlayerService to play
 * it. Every read or write of the map and index takes the PlayList class lock, and database changes
 * go out through StorePlayerJob and DeletePlayerJob.
 */
package com.galtetro.lite.playlist;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.api.JobImpl;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.jobs.StoreAudioDownloadedJob;
import com.galtetro.lite.database.tables.AudioDownloadTable;
import com.galtetro.lite.database.tables.AudioTable;
import com.galtetro.lite.downloader.DownloadChangedEvent;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.AudioDownload;
import com.galtetro.lite.model.PlaylistStatus;
import com.galtetro.lite.player.Action;
import com.galtetro.lite.player.DeletePlayerJob;
import com.galtetro.lite.player.PlayerState;
import com.galtetro.lite.player.StorePlayerJob;
import com.galtetro.lite.service.PlayerService;
import com.galtetro.lite.util.Log;
import com.galtetro.lite.util.Utils;
import com.path.android.jobqueue.Job;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PlayList implements PlayListCallback {

    //region Variables
    private static PlayList sInstance = null;
    private Context mContext;
    /**
     * ArrayMap keeps its keys ordered by hash code, not by insertion, so positions used with index
     * and valueAt follow that order.
     */
    private ArrayMap<Long, Audio> mPlayList = new ArrayMap<>();
    /**
     * -1 means no current audio; any value from 0 to size-1 selects an entry by map position.
     */
    private int index;
    //endregion

    //region Constructor

    private PlayList(Context context){
        // Keeping only the application context stops the long-lived singleton from holding an
        // Activity.
        mContext = context.getApplicationContext();
        index  = -1;
        // The load is asynchronous, so the map stays empty and index stays -1 until the queued job
        // runs.
        loadPlaylistFromDb();
        // Registration lets EventBus deliver DownloadChangedEvent to onEvent. The singleton
        // ensures this happens once.
        EventBus.getDefault().register(this);
    }
    //endregion

    //region Methods

    public static PlayList getInstance(Context context) {
        createInstance(context);
        return sInstance;
    }

    /**
     * The second null check inside the lock stops two racing first calls from both constructing.
     * Each construction would queue a load and register on EventBus.
     */
    private static void createInstance(Context context) {
        if (sInstance == null) {
            synchronized (PlayList.class) {
                if (sInstance == null) {
                    sInstance = new PlayList(context);
                }
            }
        }
    }

    public boolean isAudioPlaying(){
        return getCurentAudio() != null;
    }

    /**
     * Returns null for index -1 and also when a removal has left index equal to size.
     */
    public Audio getCurentAudio(){
        synchronized (PlayList.class){
            if(index > -1 && index < mPlayList.size())
                return mPlayList.valueAt(index);
        }
        return null;
    }

    public void playNextAudio(){

    }

    /**
     * Only queues the sync. Playback starts later, from finishAudioSync on the job thread.
     */
    public void playAudio(Audio audio, boolean forcePlayback){
        SyncAudioJob job = new SyncAudioJob(mContext, audio, this, forcePlayback);
        GaltetroJobManager.getInstance(mContext).addJob(job);
    }

    public void playAudio(Audio audio){
        playAudio(audio, false);
    }

    public boolean hasNext(){
        return false;
    }

    public boolean hasPrevious(){
        return false;
    }

    public void addAudio(Audio audio){
        addAudio(audio, false);
    }

    @Override
    public void clearPlayListMemory() {
        synchronized (PlayList.class){
            mPlayList.clear();
            index = -1;
        }
    }

    /**
     * Incrementing after put makes a list cleared to -1 point at its first entry: after clear, one
     * add gives index 0. deleteAll is passed through to StorePlayerJob.
     */
    public void addAudio(Audio audio, boolean deleteAll){
        synchronized (PlayList.class){
            mPlayList.put(audio.getId(), audio);
            index++;
        }
        StorePlayerJob job = new StorePlayerJob(mContext, audio.getId(), deleteAll);
        GaltetroJobManager.getInstance(mContext).addJob(job);
    }

    public void removeAudio(Audio audio){
        if(audio == null || audio.getId() == null) return;
        synchronized (PlayList.class) {
            // Only removing the current audio or one before it moves the current position.
            int removed = mPlayList.indexOfKey(audio.getId());
            mPlayList.remove(audio.getId());
            if (removed > -1 && removed <= index) index--;
        }
        DeletePlayerJob job = new DeletePlayerJob(mContext,audio.getId());
        GaltetroJobManager.getInstance(mContext).addJob(job);
    }

    private void loadPlaylistFromDb(){
        LoadDbPlaylistJob job = new LoadDbPlaylistJob(mContext, this);
        GaltetroJobManager.getInstance(mContext).addJob(job);
    }

    @Override
    public void syncPlaylistDownloaded() {
        // The update runs as its own queued job, so the content-provider queries stay off the
        // caller's thread.
        Job job = new JobImpl(0) {

            @Override
            public void onRun() throws Throwable {

                Log.d("UPDATE AUDIO DOWNLOAD");

                ArrayList<Long> audiosId;
                synchronized (PlayList.class) {
                    // The keys are copied under the lock so the queries below run without holding
                    // it. The copy also tracks which ids still lack a download row.
                    audiosId = new ArrayList<>(mPlayList.keySet());
                }
                String selection = "audioid IN (" + TextUtils.join(",", audiosId) + ")";
                Cursor c = mContext.getContentResolver().query(Provider.AUDIODOWNLOAD_CONTENT_URI, AudioDownloadTable.ALL_COLUMNS, selection, null, null);
                if (c != null) {
                    try {
                        while (c.moveToNext()) {
                            AudioDownload audioDownload = new AudioDownload(c);
                            Audio audio;
                            synchronized (PlayList.class) {
                                audio = mPlayList.get(audioDownload.getAudioId());
                            }
                            if(audio != null) {
                                String file = audioDownload.getFile();
                                // A valid download path is copied onto the playlist's Audio.
                                // Otherwise the download record is reset (no file, progress 0) and
                                // stored with ERROR status.
                                if (Utils.isValidFile(file)) {
                                    audio.setFile(audioDownload.getFile());
                                } else {
                                    audioDownload.setFile(null);
                                    audioDownload.setProgress(0);
                                    StoreAudioDownloadedJob storeAudioDownloadedJob = StoreAudioDownloadedJob.generateJob(mContext, audio.getId(), Audio.Status.ERROR, audioDownload);
                                    GaltetroJobManager.getInstance(mContext).addJob(storeAudioDownloadedJob);
                                }
                            }
                            if(audio != null) {
                                // Each audio costs one extra query to read its saved play
                                // position.
                                int position = getPlayPosition(mContext, audio);
                                audio.setPlayPosition(position);
                            }
                            // Boxing selects remove(Object), which deletes the id value. A
                            // primitive argument would select remove(int) and remove by list
                            // position instead.
                            audiosId.remove(Long.valueOf(audioDownload.getAudioId()));
                        }
                    } finally {
                        c.close();
                    }
                }
                // The remaining ids had no download row, so they take their file from the audio
                // table when it is non-empty, and their saved play position.
                selection = "_id IN (" + TextUtils.join(",", audiosId) + ")";
                c = mContext.getContentResolver().query(Provider.AUDIO_CONTENT_URI, AudioTable.ALL_COLUMNS, selection, null, null);
                if (c != null) {
                    try {
                        while (c.moveToNext()) {
                            Audio audio = new Audio(c);
                            Audio audioPlaylist;
                            synchronized (PlayList.class) {
                                audioPlaylist = mPlayList.get(audio.getId());
                            }
                            if(audioPlaylist != null && !TextUtils.isEmpty(audio.getFile()))
                                audioPlaylist.setFile(audio.getFile());
                            if(audioPlaylist != null) {
                                int position = getPlayPosition(mContext, audioPlaylist);
                                audioPlaylist.setPlayPosition(position);
                            }
                        }
                    } finally {
                        c.close();
                    }
                }
                synchronized (PlayList.class) {
                    // With an empty playlist, index stays -1 and no PLAYLIST_LOADED event is
                    // posted.
                    if(mPlayList.size() > 0) {
                        index = 0;
                        EventBus.getDefault().post(PlaylistStatus.PLAYLIST_LOADED);
                    }
                }

            }
        };
        GaltetroJobManager.getInstance(mContext).addJob(job);
    }

    @Override
    public void finishAudioSync(Audio audio, boolean forcePlayback) {
        // The whole list is replaced by the one synced audio: clear sets index to -1 and the add
        // moves it to 0. forcePlayback doubles as the deleteAll flag sent to StorePlayerJob.
        clearPlayListMemory();
        addAudio(audio, forcePlayback);
        PlayerService.executeAudioAction(mContext, forcePlayback ? Action.FORCE_PLAY : Action.PLAY);
    }

    @Override
    public void putAudio(Audio audio) {
        synchronized (PlayList.class){
            mPlayList.put(audio.getId(), audio);
        }
    }

    /**
     * Also used by SyncAudioJob. Returns 0 when the cursor is null or the audio has no row.
     */
    static int getPlayPosition(Context context, Audio audio){
        int position = 0;
        String[] args = new String[]{String.valueOf(audio.getId())};
        Cursor c = context.getContentResolver().query(Provider.AUDIO_CONTENT_URI, new String[]{"play_position"}, "_id=?", args, null);
        if (c != null) {
            try {
                if(c.moveToFirst())
                    position = c.getInt(c.getColumnIndex("play_position"));
            } finally {
                c.close();
            }
        }
        return position;
    }

    @Override
    public void stopPlayback() {
        PlayerService.executeAudioAction(mContext, Action.STOP);
    }

    /**
     * EventBus calls this by method name. Status is copied to any matching playlist entry. When
     * the current audio becomes DOWNLOADED during playback, its live progress is saved and it is
     * synced again, so SyncAudioJob picks up the downloaded file and keeps that position. If the
     * player is paused, playback is stopped instead.
     */
    public void onEvent(DownloadChangedEvent event) {
        Audio audio;
        synchronized (PlayList.class) {
            audio = mPlayList.get(event.id);
        }
        if(audio != null)
            audio.setStatus(event.status);

        Audio currentAudio = getCurentAudio();
        if(currentAudio != null && currentAudio.getId().longValue() == event.id && event.status == Audio.Status.DOWNLOADED){
            if(PlayerService.getPlayerState() == PlayerState.PLAYING){
                int progress = PlayerService.getPlaybackProgress(currentAudio.getId());
                currentAudio.setPlayPosition(progress);
                currentAudio.setStatus(Audio.Status.DOWNLOADED);
                playAudio(currentAudio);
            }
            else if(PlayerService.getPlayerState() == PlayerState.PAUSE)
                stopPlayback();
        }
    }
    //endregion
}
