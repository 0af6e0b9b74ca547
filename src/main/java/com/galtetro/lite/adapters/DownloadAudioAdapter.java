package com.galtetro.lite.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.galtetro.lite.R;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.AudioDownload;
import com.galtetro.lite.util.Utils;

/**
 * Adapter specific for the audios downloadeds.
 */
public class DownloadAudioAdapter extends AudioAdapter {

	private ListView listView;

	public DownloadAudioAdapter(Context context, Cursor c) {
		super(context, c);
	}

	public void setListView(ListView listView)
	{
		// Used only for highlighting checked rows below Honeycomb. While it is null, that step is
		// skipped.
		this.listView = listView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The base binding runs first, so the settings below override the visibility it chose.
		super.bindView(view, context, cursor);
		ViewHolder holder = (ViewHolder) view.getTag();
		Audio audio = new Audio(cursor);
		AudioDownload audioDownload = new AudioDownload(cursor);

		if (audio.getStatus() == Audio.Status.DOWNLOADING) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(audioDownload.getProgress());
		}

		//Set the selection for API less than 11
		if (!Utils.isHoneycomb() && listView != null) {
			if (listView.isItemChecked(cursor.getPosition())) {
				view.setBackgroundResource(R.color.menu_color_light);
				// 51 of 255 gives roughly 20% opacity over the highlight colour.
				view.getBackground().setAlpha(51);
			} else
				view.setBackgroundResource(android.R.color.transparent);
		}

		//We hide categoryText because we haven't nothing to show when the audio is yet download.
		holder.categoryText.setVisibility(View.GONE);
	}
}
