/*
 * Shows one audio's details in a dialog and offers play, like, comment, share and download actions
 * on it. newInstance stores the audio id in the arguments. onActivityCreated reads it and restarts
 * a CursorLoader that queries that single row, and onLoadFinished builds mAudio from the row and
 * fills the views, swapping the spinner for the content. Every action except close reads mAudio,
 * so those actions do nothing until the first load has finished. A like is sent as a queued job,
 * and its result comes back through EventBus to onEvent, which is registered only between onStart
 * and onStop.
 */
package com.galtetro.lite.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtetro.lite.R;
import com.galtetro.lite.api.AddToLikeJob;
import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.tables.AudioTable;
import com.galtetro.lite.manager.AudioManager;
import com.galtetro.lite.manager.ILoginManager;
import com.galtetro.lite.manager.LoginManagerImpl;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.player.PlayerManager;
import com.galtetro.lite.ui.CommentsActivity;
import com.galtetro.lite.util.Log;
import com.galtetro.lite.util.Utils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class InfoAudioDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private TextView audioTitle;
    private ImageView audioImage;
    private TextView podcastTextview;
    private TextView channelTextview;
    private TextView categoryTextview;
    private TextView descriptionText;
    private TextView numLikes;
    private TextView numComments;
    private TextView sizeTextview;
    private TextView durationTextView;
    private RelativeLayout relativeSocial;
    private RelativeLayout relativeSpinner;
    private LinearLayout layoutInfo;
    private LinearLayout layoutDownloadButtons;
    private RelativeLayout buttonDownload;
    private TextView downloadTextview;
    /**
     * Set only by onLoadFinished and null until a row arrives, which is why each click branch that
     * uses it checks for null first.
     */
    private Audio mAudio;
    private ImageButton shareButton;
    /**
     * Copied from the arguments in onActivityCreated before refreshData runs, so onCreateLoader
     * builds its query with the right id.
     */
    private long audioId;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructed it;
     * work posted here is deferred out of the click and event callbacks.
     */
    private Handler mHandler = new Handler();

    /**
     * Use this to create the dialog: onActivityCreated reads the id back under the same "id" key,
     * and a fragment built without these arguments has no arguments to read there.
     */
    public static InfoAudioDialogFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong("id", id);
        InfoAudioDialogFragment f = new InfoAudioDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getDialog returns a dialog only when the fragment is shown as one; the window background
        // is set to color 0 (fully transparent) so only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = inflater.inflate(R.layout.dialog_fragment_info_audio, container, false);
        audioTitle = (TextView) view.findViewById(R.id.audio_title);
        numLikes = (TextView) view.findViewById(R.id.likes_data);
        numComments = (TextView) view.findViewById(R.id.comments_data);
        audioImage = (ImageView) view.findViewById(R.id.audio_img);
        channelTextview = (TextView) view.findViewById(R.id.channel_data_textview);
        categoryTextview = (TextView) view.findViewById(R.id.category_data_textview);
        podcastTextview = (TextView) view.findViewById(R.id.podcast_data_textview);
        descriptionText = (TextView) view.findViewById(R.id.data_description_textview);
        sizeTextview = (TextView) view.findViewById(R.id.size_textview);
        durationTextView = (TextView) view.findViewById(R.id.duration_textview);
        relativeSocial = (RelativeLayout) view.findViewById(R.id.relative_social);
        relativeSpinner = (RelativeLayout) view.findViewById(R.id.relative_spinner);
        layoutInfo = (LinearLayout) view.findViewById(R.id.layout_info);
        layoutDownloadButtons = (LinearLayout) view.findViewById(R.id.relative_buttons);
        buttonDownload = (RelativeLayout) view.findViewById(R.id.download_button);
        downloadTextview = (TextView) view.findViewById(R.id.text_download);
        shareButton = (ImageButton) view.findViewById(R.id.share_button);

        // All clickable views share one listener that switches on the view id.
        numLikes.setOnClickListener(clickListener);
        numComments.setOnClickListener(clickListener);
        buttonDownload.setOnClickListener(clickListener);
        view.findViewById(R.id.listen_button).setOnClickListener(clickListener);
        view.findViewById(R.id.close_dialog).setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This has to come before refreshData, because onCreateLoader reads audioId when the
        // loader is created.
        audioId = this.getArguments().getLong("id");
        Log.d("ID: " + audioId);
        refreshData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because registration follows the started state, like responses that arrive while the
        // dialog is stopped never reach onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void refreshData() {
        // restartLoader, using the fragment's hashCode as the loader id, drops any earlier load
        // under that id and queries again, so calling this after the row changes refreshes the
        // views.
        getLoaderManager().restartLoader(hashCode(), null, this);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.listen_button:
                    // The dialog is dismissed first and the activity is captured now, so the
                    // posted runnable uses that reference instead of calling getActivity later;
                    // playback starts only after this click has been handled.
                    dismiss();
                    final Activity activity = getActivity();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mAudio != null) PlayerManager.getInstance(activity).playAudio(activity.getApplication(), mAudio);
                        }
                    });
                    break;
                case R.id.close_dialog: {
                    dismiss();
                }
                break;
                case R.id.likes_data: {
                    if (mAudio != null) {
                        ILoginManager lm = LoginManagerImpl.getInstance();
                        // The outcome arrives later in onEvent as an AddToLikeJob.Response.
                        AddToLikeJob job = new AddToLikeJob(getActivity(), lm.getSessionId(), mAudio);
                        GaltetroJobManager.getInstance(getActivity()).addJob(job);
                    }
                }
                break;
                case R.id.comments_data: {
                    if (mAudio != null) {
                        Intent intent = new Intent(getActivity(), CommentsActivity.class);
                        // CommentsActivity receives the audio id under the key "id".
                        intent.putExtra("id", mAudio.getId());
                        startActivity(intent);
                    }
                }
                break;
                case R.id.download_button:
                    if (mAudio != null) {
                        AudioManager.performClick(getActivity(), mAudio);
                        // The status is read after performClick returns, so the dialog closes only
                        // when the audio counts as downloaded once the click has been handled.
                        if (mAudio.getStatus() == Audio.Status.DOWNLOADED) {
                            dismiss();
                        }
                    }
                    break;
                case R.id.share_button:
                    // The shared text is the localized prefix joined directly to the audio's share
                    // URL, with nothing in between.
                    if (mAudio != null) Utils.shareAudio(getActivity(), getString(R.string.share_audio_text) + mAudio.getShareurl());
                    break;
            }
        }
    };

    public void onEvent(final AddToLikeJob.Response response) {
        // The response is handled through mHandler because it updates a view and shows toasts.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (response.getStat()) {
                    // OK and ERROR both disable the like control so it cannot be sent again;
                    // CONNECTION_ERROR leaves it enabled so the user can retry.
                    case OK:
                        Toast.makeText(getActivity(), R.string.player_add_to_like_audio, Toast.LENGTH_LONG).show();
                        numLikes.setEnabled(false);
                        break;
                    case ERROR:
                        Toast.makeText(getActivity(), R.string.player_add_to_like_error, Toast.LENGTH_LONG).show();
                        numLikes.setEnabled(false);
                        break;
                    case CONNECTION_ERROR:
                        Toast.makeText(getActivity(), R.string.player_connection_error, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects the single row whose _id equals audioId; the loader is given the application
        // context.
        final String selectionArguments[] = {String.valueOf(audioId)};
        return new CursorLoader(getActivity().getApplication(),
                Provider.AUDIO_CONTENT_URI,
                AudioTable.ALL_COLUMNS,
                "_id = ?",
                selectionArguments,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Only the first row is used; an empty or null result leaves mAudio unchanged and the
        // spinner showing.
        if (cursor != null && cursor.moveToFirst()) {
            mAudio = new Audio(cursor);
            fillViewsWithData(mAudio);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    protected void fillViewsWithData(Audio audio) {
        audioTitle.setText(audio.getTitle());
        // Picasso loads the image asynchronously, so the picture may appear after the text fields.
        Picasso.with(getActivity()).load(audio.getImage()).into(audioImage);
        numComments.setText(Integer.toString(audio.getNumcomments()));
        numLikes.setText(Integer.toString(audio.getNumrecommends()));
        channelTextview.setText(audio.getChanneltitle());
        podcastTextview.setText(audio.getPodcasttitle());
        categoryTextview.setText(audio.getSubcategory());
        descriptionText.setText(audio.getDescription());
        durationTextView.setText(Utils.getTimeInMinutes(audio.getDuration()));
        // The content sections are revealed and the spinner is hidden only here, which is reached
        // only after a row has loaded.
        audioImage.setVisibility(View.VISIBLE);
        relativeSocial.setVisibility(View.VISIBLE);
        relativeSpinner.setVisibility(View.GONE);
        layoutInfo.setVisibility(View.VISIBLE);
        layoutDownloadButtons.setVisibility(View.VISIBLE);

        //Button settings
        setDownloadButtonStatus(audio);
    }

    private void setDownloadButtonStatus(Audio audio) {
        // The starting values match the ONLINE and ERROR case, so any other status also gets the
        // download look; for example, a filesize of 25 gives the size label "25MB".
        int backgroundId = R.drawable.download_dialog_button;
        String sizeText = Integer.toString(audio.getFilesize()) + "MB";
        int downloadTextId = R.string.dialog_fragment_podcast_download;

        switch (audio.getStatus()) {
            // While downloading, the button turns into cancel and the size label shows a
            // downloading message instead of the size.
            case DOWNLOADING:
                backgroundId = R.drawable.cancel_dialog_button;
                sizeText = getResources().getString(R.string.downloading_text);
                downloadTextId = R.string.cancel_text;
                break;
            case DOWNLOADED:
                // Once downloaded, the button offers delete and the size label shows a downloaded
                // message.
                backgroundId = R.drawable.delete_dialog_button;
                downloadTextId = R.string.delete_dialog_text;
                sizeText = getResources().getString(R.string.downloaded_dialog_text);
                break;
            case ONLINE:
            case ERROR:
                backgroundId = R.drawable.download_dialog_button;
                sizeText = Integer.toString(audio.getFilesize()) + "MB";
                downloadTextId = R.string.dialog_fragment_podcast_download;
                break;
        }

        buttonDownload.setBackgroundResource(backgroundId);
        sizeTextview.setText(sizeText);
        downloadTextview.setText(downloadTextId);
    }
}
