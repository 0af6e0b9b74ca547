/*
 * Lists the comments of one audio, whose id comes from the intent extra "id", reading them from
 * the content provider through a CursorLoader. Each start queues a permission check and a fetch of
 * the current comment page as background jobs. Their results arrive over the event bus and are
 * posted to the main thread, where the permission decides whether the publish action and the
 * no-comments text appear, and the page result goes to the loading-footer base class. A successful
 * publish response resets to page 1 and refetches. Tapping a row toggles its comment between two
 * lines and its full length by resizing the row.
 */
package com.galtetro.lite.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtetro.lite.R;
import com.galtetro.lite.adapters.CommentsAdapter;
import com.galtetro.lite.api.CommentsJob;
import com.galtetro.lite.api.GetCommentPermissionJob;
import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.api.PublishCommentJob;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.tables.CommentTable;
import com.galtetro.lite.manager.LoginManagerImpl;
import com.galtetro.lite.model.Comment;
import com.galtetro.lite.util.Log;

import de.greenrobot.event.EventBus;

public class CommentsActivity extends LoadingFooterActivity implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	private Handler mHandler;
	private CommentsAdapter mAdapter;

	private ListView listView;
	private LinearLayout noCommentsLayout;
	private TextView textViewFirst;
	private TextView anyBodyTextView;

	/**
	 * 0 is the value of Toast.LENGTH_SHORT.
	 */
	private int duration = 0;
	/**
	 * Null until the permission event arrives, then true or false; the checks tell all three
	 * states apart.
	 */
	private Boolean permissions;
	/**
	 * Stays null when the intent has no extras.
	 */
	private Long idAudio;

	/**
	 * Kept so a permission event that arrives after the menu exists can show the publish action.
	 */
	private Menu actionMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_comments);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			idAudio = bundle.getLong("id");
		}

		listView = (ListView) findViewById(R.id.listview_comments);
		noCommentsLayout = (LinearLayout) findViewById(R.id.no_comments_layout);
		textViewFirst = (TextView) findViewById(R.id.textview_first);
		anyBodyTextView = (TextView) findViewById(R.id.anybody_text);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		mAdapter = new CommentsAdapter(this, null);
		initFooter();

		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		mHandler = new Handler();

		// The loader id is matched again in onLoadFinished.
		getSupportLoaderManager().restartLoader(R.id.loader_comments_audio, null, this);

	}

	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);

		// Permission is checked again on every start, so the publish action follows the current
		// session.
		GetCommentPermissionJob jobPermissions = new GetCommentPermissionJob(this, LoginManagerImpl.getInstance().getSessionId(), idAudio);
		GaltetroJobManager.getInstance(this).addJob(jobPermissions);

		// Hidden until a fetch shows the first page is empty.
		noCommentsLayout.setVisibility(View.GONE);
		refreshData();
	}

	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle bundle;
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			return true;
		case R.id.publish_action:
			bundle = new Bundle();
			// AddCommentActivity is given the id under the key "idAudio", not "id".
			bundle.putLong("idAudio", idAudio);
			Intent intent = new Intent(this, AddCommentActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void onEvent(final CommentsJob.Response response) {
		mHandler.post(new Runnable() {

			public void run() {

				// An empty first page shows the no-comments layout and skips onFinishLoadData; a
				// null list goes to the else branch and reports no more pages.
				if (response.getData() != null && response.getData().size() == 0 && mPageIndex == 1) {
					noCommentsLayout.setVisibility(View.VISIBLE);

					if (permissions != null && !permissions) {
						textViewFirst.setVisibility(View.GONE);
						// Without permission the invitation to comment first is replaced by a text
						// saying the user can't comment.
						anyBodyTextView.setText(getString(R.string.no_comments_permissions_text));
					}
				} else {
					onFinishLoadData(response.getStatus(), response.getData() != null && response.getData().size() > 0, mPageIndex + 1);
				}
			}
		});

	}

	public void onEvent(final GetCommentPermissionJob.Code code) {
		mHandler.post(new Runnable() {

			public void run() {

				// Codes 0 and 5 grant publishing. A menu created later shows the action from
				// permissions.
				if (code.code == 0 || code.code == 5) {
					if (actionMenu != null) actionMenu.findItem(R.id.publish_action).setVisible(true);
					permissions = true;
				} else {
					// Any other code denies publishing; a menu that is already visible keeps its
					// current state.
					permissions = false;
				}
			}
		});

	}

	public void onEvent(final PublishCommentJob.Response response) {
		mHandler.post(new Runnable() {

			public void run() {

				// Only the status "error" counts as failure; any other value triggers the reload.
				if (response.stat.equals("error")) {
					Toast toast = Toast.makeText(CommentsActivity.this, getResources().getString(R.string.error_publish_comment), duration);
					toast.show();
				} else {
					// The published comment is the newest, so the list reloads from its first page.
					mPageIndex = 1;
					refreshData();
				}
			}
		});

	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

		// Null for rows that are not comments, such as a footer, which the check skips.
		Comment commentAux = (Comment) getListView().getItemAtPosition(position);

		if (commentAux != null) {

			final TextView comment = (TextView) view.findViewById(R.id.comment_textview);
			final ImageView imageSpan = (ImageView) view.findViewById(R.id.image_span);
			Boolean flagSpan = false;
			// getMaxLines needs API 16; older devices tell the collapsed state from the down-arrow
			// bitmap instead.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				try {
					flagSpan = comment.getMaxLines() <= 2;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// this is for less than 4.1 sdk devices
				BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_down_item);
				if (bitmapDrawable.getBitmap() == ((BitmapDrawable) imageSpan.getDrawable()).getBitmap()) {
					flagSpan = true;
				}
			}

			// Rows whose arrow is hidden don't toggle.
			if (imageSpan.getVisibility() == View.VISIBLE) {
				if (flagSpan) {

					Paint textPaint = comment.getPaint();
					float textWidth = textPaint.measureText(comment.getText().toString());

					final int LINE = 2;
					// The text needs more than two lines when its width exceeds two line widths;
					// e.g. 750 px of text in a 300 px view gives 750 > 600, so the row expands.
					if (textWidth > comment.getMeasuredWidth() * LINE) {

						final int initSize = view.getHeight();
						comment.setMaxLines(Integer.MAX_VALUE);
						// Posted so the line count is read after the TextView lays out again
						// without the two-line limit.
						comment.post(new Runnable() {

							@Override
							public void run() {
								int numMoreLines = comment.getLineCount() - LINE;
								// Extra height is the extra lines times the line height; e.g. 5
								// lines at 40 px add 3 × 40 = 120 px to the row.
								int height = numMoreLines * comment.getLineHeight();
								comment.setMaxLines(Integer.MAX_VALUE);
								view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, initSize + height));
								imageSpan.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_item));
							}
						});
					}
				} else {
					final int initSize = view.getHeight();
					comment.post(new Runnable() {
						@Override
						public void run() {
							int numMoreLines = comment.getLineCount() - 2;
							int height = numMoreLines * comment.getLineHeight();
							// Collapsing subtracts the same extra height from the current row
							// height, then limits the text to two lines again.
							view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, initSize - height));
							comment.setMaxLines(2);
							imageSpan.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_item));
						}
					});

				}
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.comments, menu);
		// Boolean.TRUE.equals keeps the action hidden while permissions is still null.
		menu.findItem(R.id.publish_action).setVisible(Boolean.TRUE.equals(permissions));
		actionMenu = menu;
		return true;
	}

	@Override
	public void refreshData() {
		// Fetches the current page for this session and audio; the result comes back as a
		// CommentsJob.Response.
		CommentsJob job = new CommentsJob(this, LoginManagerImpl.getInstance().getSessionId(), idAudio, mPageIndex);
		GaltetroJobManager.getInstance(this).addJob(job);

	}

	@Override
	protected ListView getListView() {
		return listView;
	}

	@Override
	protected BaseAdapter getListAdapter() {
		return mAdapter;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Comments of this audio, highest _id first.
		String where = "audioid = ?";
		String[] selectionArgs = { String.valueOf(idAudio) };
		String sortOrder = "_id DESC";
		return new CursorLoader(getApplication(), Provider.COMMENT_CONTENT_URI, CommentTable.ALL_COLUMNS, where, selectionArgs, sortOrder);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// Every cursor from the comments loader replaces the adapter data, an empty one too: the
		// loader closes the one it replaces.
		if (cursorLoader.getId() == R.id.loader_comments_audio) {
			Log.d("load");
			mAdapter.swapCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		// Drops the adapter's reference before the loader closes the old cursor.
		mAdapter.swapCursor(null);
	}

}
