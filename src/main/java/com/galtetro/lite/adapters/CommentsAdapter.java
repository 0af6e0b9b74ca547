/*
 * Shows user comments from a cursor, with a round avatar and an extra icon on comments whose text
 * is long. newView inflates a row, caches its views in a ViewHolder tag and also records layout
 * sizes into fields that all rows share. bindView builds a Comment from the cursor, compares the
 * text's measured width with those sizes to decide whether the icon shows, and loads the avatar
 * through Picasso with a circle transform. getItem moves the shared cursor to the requested row.
 */
package com.galtetro.lite.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetro.lite.R;
import com.galtetro.lite.model.Comment;
import com.galtetro.lite.util.CircleTransformation;
import com.galtetro.lite.util.Utils;
import com.squareup.picasso.Picasso;

/**
 * Adapter for show the list of comments in ListViews. Add a round image to the avatar of the user.
 */
public class CommentsAdapter extends CursorAdapter {

	private LayoutInflater mInflater;
	/**
	 * One transformation instance is reused for every avatar load.
	 */
	private CircleTransformation mTransformation = new CircleTransformation();
	/**
	 * These are filled in newView and read in bindView, which always runs on a view that newView
	 * has already created; each newView call stores the same values again.
	 */
	private int paddingLayout, widthImage, marginLayout;
	private float widthScreen;

	public CommentsAdapter(Activity context, Cursor cursor) {
		super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public Comment getItem(int position) {
		Comment item = null;

		Cursor cursor = getCursor();
		if (cursor != null) {
			cursor.moveToPosition(position);

			item = new Comment(cursor);
		}

		return item;
	}

	@Override
	public int getCount() {
		return (getCursor() != null ? getCursor().getCount() : 0);
	}

	@Override
	public long getItemId(int position) {
		Comment comment = getItem(position);
		return comment != null ? comment.getId() : 0;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.adapter_comments, parent, false);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.username = (TextView) v.findViewById(R.id.user_textview);
		viewHolder.comment = (TextView) v.findViewById(R.id.comment_textview);
		viewHolder.image = (ImageView) v.findViewById(R.id.image_comment);
		viewHolder.imageSpan = (ImageView) v.findViewById(R.id.image_span);
		v.setTag(viewHolder);

		//Init data to calculate how many lines use it's long text
		paddingLayout = (int) context.getResources().getDimension(R.dimen.content_padding);
		// The row is not laid out yet, so the image is measured for its own width.
		viewHolder.imageSpan.measure(0, 0);
		widthImage = viewHolder.imageSpan.getMeasuredWidth();
		marginLayout = (int) context.getResources().getDimension(R.dimen.normal_padding);

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Comment comment = new Comment(cursor);
		ViewHolder holder = (ViewHolder) view.getTag();

		holder.imageSpan.setVisibility(View.GONE);

		// A comment with no username is shown under the anonymous-user text.
		if (comment.getUsername() != null)
			holder.username.setText(comment.getUsername());
		else
			holder.username.setText(context.getResources().getString(R.string.anonimous_user));

		holder.comment.setText(comment.getText());
		Paint paint = holder.comment.getPaint();
		float textWidth = paint.measureText(comment.getText());
		// Shows the icon when the text needs more than two lines: the usable width is the screen
		// width minus the image, both paddings and the margin. For example, a 720 px screen with a
		// 48 px image, 16 px padding and 8 px margin gives 720 - (48 + 32 + 8) = 632, so text
		// measuring more than 1264 px shows the icon.
		if (textWidth > (Utils.getWidthScreen(context) - (widthImage + paddingLayout*2 + marginLayout))*2 )
			holder.imageSpan.setVisibility(View.VISIBLE);
		else
			holder.imageSpan.setVisibility(View.GONE);

		//If the user has avatar show it. Else load the default one.
		if (comment.getUserimage().contains("/.jpg") || comment.getUserimage().contains("graph.facebook.com"))
			Picasso.with(context).load(R.drawable.ic_avatar).transform(mTransformation).into(holder.image);
		else
			Picasso.with(context).load(comment.getUserimage()).transform(mTransformation).error(R.drawable.ic_avatar).into(holder.image);
	}

	static class ViewHolder {

		TextView username;
		TextView comment;

		ImageView image;
		ImageView imageSpan;
	}
}
