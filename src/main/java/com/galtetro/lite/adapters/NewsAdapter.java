/*
 * Fills list rows with news items from a cursor: title, a shortened publication date and an image.
 * getItem reads the inherited mCursor field directly, checks the position range and moves that
 * cursor before building a News. newView caches the row's views in a ViewHolder tag, and bindView
 * builds a News from the current row and fills them, loading the image with Picasso.
 */
package com.galtetro.lite.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetro.lite.R;
import com.galtetro.lite.model.News;
import com.squareup.picasso.Picasso;

/**
 * Simple adapter to show news title, a description and an image (optional)
 */
public class NewsAdapter extends CursorAdapter {

	private LayoutInflater mInflater;

	public NewsAdapter(Activity context, Cursor cursor) {
		super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public News getItem(int position) {
		News item = null;

		// Out-of-range positions return null instead of moving the cursor past its ends.
		if (mCursor != null && position >= 0 && position < mCursor.getCount()) {
			mCursor.moveToPosition(position);

			item = new News(mCursor);
		}

		return item;
	}

	@Override
	public int getCount() {
		return (mCursor != null ? mCursor.getCount() : 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.adapter_news, parent, false);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.titleTextView = (TextView) v.findViewById(R.id.news_title_textview);
		// This view receives the shortened date, not a description.
		viewHolder.dateTextView = (TextView) v.findViewById(R.id.news_description_textview);
		viewHolder.image = (ImageView) v.findViewById(R.id.image_news);
		v.setTag(viewHolder);

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		News news = new News(cursor);
		ViewHolder holder = (ViewHolder) view.getTag();

		//Keep only the first three words of the publication date

		String[] dateFormated = news.getPubDate().split(" ");

		if (news.getTitle() != null)
		{
			holder.titleTextView.setText(news.getTitle());
		}

		String date = "";
		// Joins up to three space-separated pieces, each followed by a space: "Mon, 05 Jan 2015
		// 10:00:00 +0000" becomes "Mon, 05 Jan ", and a shorter date keeps all of its pieces.
		for (int i=0; i<3 && i<dateFormated.length; i++)
			date = date + dateFormated[i] + " ";

		holder.dateTextView.setText(date);

		//If the news has image show it. Else load the default one.
		if (news.getImage() != null)
			Picasso.with(mContext).load(news.getImage()).fit().centerCrop().placeholder(R.drawable.ic_launcher).into(holder.image);
		else
			Picasso.with(mContext).load(R.drawable.ic_launcher).fit().centerCrop().placeholder(R.drawable.ic_launcher).into(holder.image);
	}

	/**
	 * Protected so subclasses can read the cached views.
	 */
	protected static class ViewHolder {

		TextView titleTextView;
		TextView dateTextView;

		ImageView image;
	}
}
