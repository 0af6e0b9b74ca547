/*
 * Reuses AudioAdapter's row binding for featured audios and then replaces the category line. The
 * new line joins the podcast title, a linking word in black and the channel title in the main
 * color, built as HTML font tags and rendered with Html.fromHtml.
 */
package com.galtetro.lite.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;

import com.galtetro.lite.R;
import com.galtetro.lite.model.Audio;

/**
 * Adapter to show the audios which have the flag 'feature'. We show the name of the channel and the category text in the same text.
 */
public class FeaturedAudioAdapter extends AudioAdapter{

	private static final String OPEN_TAG_FONT_COLOR = "<font color='";
	private static final String CLOSE_FONT_COLOR = "'>";
	private static final String CLOSE_TAG_FONT_COLOR = "</font>";

	public FeaturedAudioAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		ViewHolder holder = (ViewHolder) view.getTag();
		Audio audio = new Audio(cursor);

		holder.categoryText.setVisibility(View.VISIBLE);
		// getColor returns a packed ARGB int, and the concatenation writes it into the font tag as
		// decimal text; the titles are inserted as they are, so any markup inside them is parsed
		// along with the tags.
		String html = audio.getPodcasttitle() + " " + OPEN_TAG_FONT_COLOR + context.getResources().getColor(R.color.black) + CLOSE_FONT_COLOR + " " + context.getResources().getString(R.string.category_in_text)  + CLOSE_TAG_FONT_COLOR + " " + OPEN_TAG_FONT_COLOR + context.getResources().getColor(R.color.main_color) + CLOSE_FONT_COLOR + audio.getChanneltitle() + CLOSE_TAG_FONT_COLOR;
		holder.categoryText.setText(Html.fromHtml(html));
	}
}
