/*
 * Fills list rows from a cursor of audios, building an Audio from the cursor's current row for
 * each one. newView inflates a row once and caches its child views in a ViewHolder stored as the
 * view's tag, and bindView reads that tag to fill the row. getItem moves the shared cursor to the
 * requested position before building the Audio, so it changes the cursor's current row.
 * DownloadAudioAdapter and FeaturedAudioAdapter call super.bindView first and then change the same
 * holder fields.
 */
package com.galtetro.lite.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtetro.lite.R;
import com.galtetro.lite.model.Audio;
import com.squareup.picasso.Picasso;

/**
 * Generic Adapter. Shows audios in specific listviews: recents, featured, podcastaudios... The category text shows the 'date' of the audio.
 */
public class AudioAdapter extends CursorAdapter {

	private LayoutInflater mInflater;

	public AudioAdapter(Context context, Cursor c) {
		// The flag registers a content observer, so changes to the cursor's data trigger
		// onContentChanged and the list can refresh.
		super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// With no cursor yet the list is simply empty.
		return (getCursor() != null ? getCursor().getCount() : 0);
	}

	@Override
	public Audio getItem(int position) {
		Audio item = null;
		Cursor cursor = getCursor();
		// Out-of-range positions such as -1 or getCount() return null instead of moving the cursor
		// past its ends.
		if(cursor != null && position >=0 && position < cursor.getCount()){
			cursor.moveToPosition(position);
			item = new Audio(cursor);
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		Audio audio = getItem(position);
		// A position with no row yields id 0.
		return audio != null ? audio.getId() : 0;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.adapter_audio, parent, false);
		// The lookups run once per inflated row, and recycled rows reuse them through the tag.
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.image = (ImageView) v.findViewById(R.id.audio_img);
		viewHolder.title = (TextView) v.findViewById(R.id.audio_title);
		viewHolder.duration = (TextView) v.findViewById(R.id.duration_textview);
		viewHolder.comments = (TextView) v.findViewById(R.id.comments_number);
		viewHolder.likes = (TextView) v.findViewById(R.id.likes_number);
		viewHolder.categoryText = (TextView) v.findViewById(R.id.category_text);
		viewHolder.statusText = (TextView) v.findViewById(R.id.status_textview);
		viewHolder.progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_downloading);
		v.setTag(viewHolder);

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Audio audio = new Audio(cursor);
		ViewHolder holder = (ViewHolder) view.getTag();
		// Rows are recycled, so both are reset here; otherwise a row that last showed a downloaded
		// audio would keep its status text.
		holder.statusText.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.GONE);
		Picasso.with(context).load(audio.getImage()).fit().centerCrop().placeholder(R.drawable.image_placeholder).into(holder.image);
		holder.duration.setText(audio.getDuration());
		holder.comments.setText(Integer.toString(audio.getNumcomments()));
		holder.likes.setText(Integer.toString(audio.getNumrecommends()));
		holder.title.setText(audio.getTitle());

		// Made visible on every bind because subclasses may hide or rewrite this view after this
		// method returns.
		holder.categoryText.setVisibility(View.VISIBLE);
		holder.categoryText.setText(audio.getDate());

		// Status text only for downloaded or failed audios
		if(audio.getStatus() == Audio.Status.DOWNLOADED || audio.getStatus() == Audio.Status.ERROR)
		{
			holder.statusText.setVisibility(View.VISIBLE);
			// DOWNLOADED is shown in green and ERROR in the delete-dialog color; every other
			// status keeps the status text hidden from the reset above.
			if (audio.getStatus() == Audio.Status.DOWNLOADED)
			{
				holder.statusText.setText(context.getResources().getString(R.string.audio_podcast_download));
				holder.statusText.setTextColor(context.getResources().getColor(R.color.green_dialogs_button));
			}
			else
			{
				holder.statusText.setText(context.getResources().getString(R.string.audio_podcast_error));
				holder.statusText.setTextColor(context.getResources().getColor(R.color.delete_dialog_button));
			}
		}
	}

	/**
	 * Protected, with package-level fields, so subclasses can read the views cached here.
	 */
	protected static class ViewHolder {

		ImageView image;
		TextView title;
		TextView categoryText;
		TextView duration;
		TextView comments;
		TextView likes;
		TextView statusText;
		ProgressBar progressBar;
	}
}
