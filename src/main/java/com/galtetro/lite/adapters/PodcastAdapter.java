/*
 * Binds rows of a podcast cursor to list item views. newView inflates the row layout once and
 * caches its four child views in a ViewHolder tag. bindView reads a Podcast from the cursor at its
 * current row and fills those cached views, loading the cover image through Picasso. getItem and
 * getItemId build a Podcast from the same cursor the adapter holds, so they share its current
 * position with binding.
 */
package com.galtetro.lite.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetro.lite.R;
import com.galtetro.lite.model.Podcast;
import com.squareup.picasso.Picasso;

public class PodcastAdapter extends CursorAdapter {

	private LayoutInflater mInflater;

	public PodcastAdapter(Context context, Cursor cursor) {
		// FLAG_REGISTER_CONTENT_OBSERVER makes the adapter observe the cursor for content changes.
		super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// With no cursor set, the list reports zero rows instead of failing.
		return getCursor() != null ? getCursor().getCount() : 0;
	}

	@Override
	public Podcast getItem(int position) {
		Podcast item = null;
		Cursor cursor = getCursor();
		// A missing cursor or a position outside 0 to count minus 1 gives null rather than
		// throwing. Moving the cursor here also changes its current row.
		if (cursor != null && position >= 0 && position < cursor.getCount()) {
			cursor.moveToPosition(position);
			item = new Podcast(cursor);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		Podcast item = getItem(position);
		// A missing item maps to id 0.
		return (item != null ? item.getId() : 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View retView = mInflater.inflate(R.layout.adapter_podcast, parent,
				false);

		ViewHolder holder = new ViewHolder();
		holder.image =  (ImageView) retView.findViewById(R.id.podcast_img);
		holder.title = (TextView) retView.findViewById(R.id.podcast_title);
        holder.date = (TextView) retView.findViewById(R.id.podcast_date);
        holder.numAudios = (TextView) retView.findViewById(R.id.num_audios_textview);

		// bindView reads this holder back from the tag, so recycled views skip the findViewById
		// lookups.
		retView.setTag(holder);
		return retView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Podcast row = new Podcast(cursor);
		ViewHolder holder = (ViewHolder) view.getTag();

		holder.title.setText(row.getName());
		Picasso.with(context).load(row.getImage())
                .fit().centerCrop()
                .placeholder(R.drawable.image_placeholder)
				.into(holder.image);
        // getUpdateValue is multiplied by 1000 because formatDateTime takes milliseconds, so the
        // value is treated as seconds: 1500 becomes 1500000. FORMAT_NO_YEAR leaves the year out of
        // the text.
        String lastUpdateDate = DateUtils.formatDateTime(context, row.getUpdateValue() * 1000L, DateUtils.FORMAT_NO_YEAR);
        holder.date.setText(context.getResources().getString(R.string.updated_at, lastUpdateDate));
        holder.numAudios.setText(context.getResources().getString(R.string.audios, row.getNumaudios()));
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
        TextView date;
        TextView numAudios;
	}
}
