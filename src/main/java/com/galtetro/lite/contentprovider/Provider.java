/*
 * Exposes eight SQLite tables (podcast, audio, playing, audiopodcast, audiodownload,
 * audiofeatured, comment, news) through Android's content-provider interface, so other components
 * reach them by content URI instead of opening the database. A static UriMatcher maps each table's
 * directory URI and its numeric item URI to a pair of integer codes. Each of getType, insert,
 * update, delete and query switches on that code to pick a MIME type or table name and, for item
 * URIs, an _id filter. Writes run in a transaction on a connection from the DatabaseHelper
 * singleton set up in onCreate, and writes that change rows notify the ContentResolver so cursors
 * from query, which register on their URI, can reload.
 */
package com.galtetro.lite.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.galtetro.lite.database.DatabaseHelper;
import com.galtetro.lite.database.tables.AudioDownloadTable;
import com.galtetro.lite.database.tables.AudioFeaturedTable;
import com.galtetro.lite.database.tables.AudioPodcastTable;
import com.galtetro.lite.database.tables.AudioTable;
import com.galtetro.lite.database.tables.CommentTable;
import com.galtetro.lite.database.tables.NewsTable;
import com.galtetro.lite.database.tables.PlayingTable;
import com.galtetro.lite.database.tables.PodcastTable;

/**
 * The platform calls onCreate before any other method, which matters because db stays null until
 * then and every CRUD method dereferences it.
 */
public class Provider extends ContentProvider {

	/**
	 * Log tag, used only when insert swallows an exception.
	 */
	private static final String TAG = "com.galtetro.lite.contentprovider.Provider";

	/**
	 * URIs built on this authority are routed here only if it equals the authority the provider is
	 * registered under, so the two must change together.
	 */
	private static final String AUTHORITY = "com.galtetro.lite.agenciarom.provider.defaultname";

	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	public static final Uri PODCAST_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PodcastContent.CONTENT_PATH);
	public static final Uri AUDIO_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, AudioContent.CONTENT_PATH);
	public static final Uri PLAYING_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PlayingContent.CONTENT_PATH);
	public static final Uri AUDIOPODCAST_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, AudioPodcastContent.CONTENT_PATH);
	public static final Uri AUDIODOWNLOAD_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, AudioDownloadContent.CONTENT_PATH);
	public static final Uri AUDIOFEATURED_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, AudioFeaturedContent.CONTENT_PATH);
	public static final Uri COMMENT_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CommentContent.CONTENT_PATH);
	public static final Uri NEWS_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, NewsContent.CONTENT_PATH);

	/**
	 * Built with NO_MATCH, so an unregistered URI makes match return -1 and falls to each switch's
	 * default branch.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Set once in onCreate and shared by all CRUD calls.
	 */
	private DatabaseHelper db;
	/**
	 * Match codes come in pairs, even for a whole table and odd for one row; each value must stay
	 * unique because every switch dispatches on them.
	 */
	private static final int PODCAST_DIR = 0;
	private static final int PODCAST_ID = 1;
	private static final int AUDIO_DIR = 2;
	private static final int AUDIO_ID = 3;
	private static final int PLAYING_DIR = 4;
	private static final int PLAYING_ID = 5;
	private static final int AUDIOPODCAST_DIR = 6;
	private static final int AUDIOPODCAST_ID = 7;
	private static final int AUDIODOWNLOAD_DIR = 8;
	private static final int AUDIODOWNLOAD_ID = 9;
	private static final int AUDIOFEATURED_DIR = 10;
	private static final int AUDIOFEATURED_ID = 11;
	private static final int COMMENT_DIR = 12;
	private static final int COMMENT_ID = 13;
	private static final int NEWS_DIR = 14;
	private static final int NEWS_ID = 15;


	static {
		// The "#" wildcard matches only a numeric segment, so podcast/7 yields PODCAST_ID while
		// podcast/abc matches nothing and is rejected.
		URI_MATCHER.addURI(AUTHORITY, PodcastContent.CONTENT_PATH, PODCAST_DIR);
		URI_MATCHER.addURI(AUTHORITY, PodcastContent.CONTENT_PATH + "/#", PODCAST_ID);
		URI_MATCHER.addURI(AUTHORITY, AudioContent.CONTENT_PATH, AUDIO_DIR);
		URI_MATCHER.addURI(AUTHORITY, AudioContent.CONTENT_PATH + "/#", AUDIO_ID);
		URI_MATCHER.addURI(AUTHORITY, PlayingContent.CONTENT_PATH, PLAYING_DIR);
		URI_MATCHER.addURI(AUTHORITY, PlayingContent.CONTENT_PATH + "/#", PLAYING_ID);
		URI_MATCHER.addURI(AUTHORITY, AudioPodcastContent.CONTENT_PATH, AUDIOPODCAST_DIR);
		URI_MATCHER.addURI(AUTHORITY, AudioPodcastContent.CONTENT_PATH + "/#", AUDIOPODCAST_ID);
		URI_MATCHER.addURI(AUTHORITY, AudioDownloadContent.CONTENT_PATH, AUDIODOWNLOAD_DIR);
		URI_MATCHER.addURI(AUTHORITY, AudioDownloadContent.CONTENT_PATH + "/#", AUDIODOWNLOAD_ID);
		URI_MATCHER.addURI(AUTHORITY, AudioFeaturedContent.CONTENT_PATH, AUDIOFEATURED_DIR);
		URI_MATCHER.addURI(AUTHORITY, AudioFeaturedContent.CONTENT_PATH + "/#", AUDIOFEATURED_ID);
		URI_MATCHER.addURI(AUTHORITY, CommentContent.CONTENT_PATH, COMMENT_DIR);
		URI_MATCHER.addURI(AUTHORITY, CommentContent.CONTENT_PATH + "/#", COMMENT_ID);
		URI_MATCHER.addURI(AUTHORITY, NewsContent.CONTENT_PATH, NEWS_DIR);
		URI_MATCHER.addURI(AUTHORITY, NewsContent.CONTENT_PATH + "/#", NEWS_ID);
	}

	@Override
	public final boolean onCreate() {
		// initializeInstance must precede getInstance; the application context is passed so the
		// helper holds a context that lives as long as the process.
		DatabaseHelper.initializeInstance(getContext().getApplicationContext());
		db = DatabaseHelper.getInstance();
		// Returning true tells the platform the provider loaded.
		return true;
	}

	@Override
	public final String getType(Uri uri) {
		String contentType = null;
		switch (URI_MATCHER.match(uri)) {
		case PODCAST_DIR:
			contentType = PodcastContent.CONTENT_TYPE;
			break;
		case PODCAST_ID:
			contentType = PodcastContent.CONTENT_ITEM_TYPE;
			break;
		case AUDIO_DIR:
			contentType = AudioContent.CONTENT_TYPE;
			break;
		case AUDIO_ID:
			contentType = AudioContent.CONTENT_ITEM_TYPE;
			break;
		case PLAYING_DIR:
			contentType = PlayingContent.CONTENT_TYPE;
			break;
		case PLAYING_ID:
			contentType = PlayingContent.CONTENT_ITEM_TYPE;
			break;
		case AUDIOPODCAST_DIR:
			contentType = AudioPodcastContent.CONTENT_TYPE;
			break;
		case AUDIOPODCAST_ID:
			contentType = AudioPodcastContent.CONTENT_ITEM_TYPE;
			break;
		case AUDIODOWNLOAD_DIR:
			contentType = AudioDownloadContent.CONTENT_TYPE;
			break;
		case AUDIODOWNLOAD_ID:
			contentType = AudioDownloadContent.CONTENT_ITEM_TYPE;
			break;
		case AUDIOFEATURED_DIR:
			contentType = AudioFeaturedContent.CONTENT_TYPE;
			break;
		case AUDIOFEATURED_ID:
			contentType = AudioFeaturedContent.CONTENT_ITEM_TYPE;
			break;
		case COMMENT_DIR:
			contentType = CommentContent.CONTENT_TYPE;
			break;
		case COMMENT_ID:
			contentType = CommentContent.CONTENT_ITEM_TYPE;
			break;
		case NEWS_DIR:
			contentType = NewsContent.CONTENT_TYPE;
			break;
		case NEWS_ID:
			contentType = NewsContent.CONTENT_ITEM_TYPE;
			break;
		// An unknown URI throws rather than returning null.
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return contentType;
	}

	/**
	 * Both directory and item URIs insert into the table; an id in the URI is ignored and SQLite
	 * assigns the new row id.
	 */
	@Override
	public final Uri insert(Uri uri, ContentValues values) {

		long podcastid;
		long audioid;
		long playingid;
		long audiopodcastid;
		long audiodownloadid;
		long audiofeaturedid;
		long commentid;
		long newsid;

		Uri insertUri = null;

		// Opens the connection before the transaction begins, so the finally block can always end
		// it.
		SQLiteDatabase dbConnection = db.openDatabase();

		try {
			// The transaction starts before the switch, so even the unsupported-URI branch passes
			// through the finally block.
			dbConnection.beginTransaction();
			switch (URI_MATCHER.match(uri)) {
			case PODCAST_DIR:
			case PODCAST_ID:
				podcastid = dbConnection.insertOrThrow("podcast", null, values);
				insertUri = ContentUris.withAppendedId(PODCAST_CONTENT_URI, podcastid);
				// Observers are notified with the new row's item URI, not the directory URI that
				// was passed in.
				getContext().getContentResolver().notifyChange(insertUri, null);
				// Without this mark, endTransaction rolls the insert back.
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIO_DIR:
			case AUDIO_ID:
				audioid = dbConnection.insertOrThrow("audio", null, values);
				insertUri = ContentUris.withAppendedId(AUDIO_CONTENT_URI, audioid);
				getContext().getContentResolver().notifyChange(insertUri, null);
				dbConnection.setTransactionSuccessful();
				break;
			case PLAYING_DIR:
			case PLAYING_ID:
				playingid = dbConnection.insertOrThrow("playing", null, values);
				insertUri = ContentUris.withAppendedId(PLAYING_CONTENT_URI, playingid);
				getContext().getContentResolver().notifyChange(insertUri, null);
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIOPODCAST_DIR:
			case AUDIOPODCAST_ID:
				audiopodcastid = dbConnection.insertOrThrow("audiopodcast", null, values);
				insertUri = ContentUris.withAppendedId(AUDIOPODCAST_CONTENT_URI, audiopodcastid);
				getContext().getContentResolver().notifyChange(insertUri, null);
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIODOWNLOAD_DIR:
			case AUDIODOWNLOAD_ID:
				audiodownloadid = dbConnection.insertOrThrow("audiodownload", null, values);
				insertUri = ContentUris.withAppendedId(AUDIODOWNLOAD_CONTENT_URI, audiodownloadid);
				getContext().getContentResolver().notifyChange(insertUri, null);
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIOFEATURED_DIR:
			case AUDIOFEATURED_ID:
				audiofeaturedid = dbConnection.insertOrThrow(
						"audiofeatured", null, values);
				insertUri = ContentUris.withAppendedId(AUDIOFEATURED_CONTENT_URI,
						audiofeaturedid);
				getContext().getContentResolver().notifyChange(insertUri, null);
				dbConnection.setTransactionSuccessful();
				break;
			case COMMENT_DIR:
			case COMMENT_ID:
				commentid = dbConnection.insertOrThrow("comment", null, values);
				insertUri = ContentUris.withAppendedId(COMMENT_CONTENT_URI, commentid);
				getContext().getContentResolver().notifyChange(insertUri, null);
				dbConnection.setTransactionSuccessful();
				break;
			case NEWS_DIR:
			case NEWS_ID:
				newsid = dbConnection.insertOrThrow("news", null, values);
				insertUri = ContentUris.withAppendedId(NEWS_CONTENT_URI, newsid);
				getContext().getContentResolver().notifyChange(insertUri, null);
				dbConnection.setTransactionSuccessful();
				break;

			default:
				throw new IllegalArgumentException("Unsupported URI:" + uri);
			}
		} catch (Exception e) {
			// Every exception lands here, including the unsupported-URI one from the default
			// branch, so insert reports failure by returning null instead of throwing.
			Log.e(TAG, "Insert Exception", e);
			insertUri = null;
		} finally {
			// Commits if the branch marked success, otherwise rolls back.
			dbConnection.endTransaction();
		}
		return insertUri;
	}

	/**
	 * Directory URIs apply the caller's selection as given; item URIs AND it with an _id filter
	 * built from the URI.
	 */
	@Override
	public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int updatecount = 0;
		long podcastId, audioId, playingId, audiopodcastId, audiodownloadId, audiofeaturedId, commentId, newsId;
		SQLiteDatabase dbConnection = db.openDatabase();
		try {
			dbConnection.beginTransaction();
			switch (URI_MATCHER.match(uri)) {
			// A null or empty selection on a directory URI updates every row of the table.
			case PODCAST_DIR:
				updatecount = dbConnection.update("podcast", values, selection,
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;

			case PODCAST_ID:
				// parseId reads the last path segment, so podcast/7 gives 7.
				podcastId = ContentUris.parseId(uri);
				// With selection "title=?" the where clause becomes _id=7 AND (title=?); with an
				// empty selection it is just _id=7, and selectionArgs still bind only the caller's
				// placeholders.
				updatecount = dbConnection.update("podcast", values,
						BaseColumns._ID + "=" + podcastId
						+ (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"),
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIO_DIR:
				updatecount = dbConnection.update("audio", values, selection,
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIO_ID:
				audioId = ContentUris.parseId(uri);
				updatecount = dbConnection.update("audio", values,
						BaseColumns._ID + "=" + audioId
						+ (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"),
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case PLAYING_DIR:
				updatecount = dbConnection.update("playing", values, selection,
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case PLAYING_ID:
				playingId = ContentUris.parseId(uri);
				updatecount = dbConnection.update("playing", values,
						BaseColumns._ID + "=" + playingId
						+ (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"),
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIOPODCAST_DIR:
				updatecount = dbConnection.update("audiopodcast", values, selection,
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;

			case AUDIOPODCAST_ID:
				audiopodcastId = ContentUris.parseId(uri);
				updatecount = dbConnection.update("audiopodcast", values,
						BaseColumns._ID
						+ "="
						+ audiopodcastId
						+ (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"),
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIODOWNLOAD_DIR:
				updatecount = dbConnection.update("audiodownload", values, selection,
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;

			case AUDIODOWNLOAD_ID:
				audiodownloadId = ContentUris.parseId(uri);
				updatecount = dbConnection.update("audiodownload", values,
						BaseColumns._ID
						+ "="
						+ audiodownloadId
						+ (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"),
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIOFEATURED_DIR:
				updatecount = dbConnection.update("audiofeatured", values, selection,
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;

			case AUDIOFEATURED_ID:
				audiofeaturedId = ContentUris.parseId(uri);
				updatecount = dbConnection.update("audiofeatured", values,
						BaseColumns._ID
						+ "="
						+ audiofeaturedId
						+ (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"),
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case COMMENT_DIR:
				updatecount = dbConnection.update("comment", values, selection,
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case COMMENT_ID:
				commentId = ContentUris.parseId(uri);
				updatecount = dbConnection.update("comment", values,
						BaseColumns._ID + "=" + commentId
						+ (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"),
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case NEWS_DIR:
				updatecount = dbConnection.update("news", values, selection,
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case NEWS_ID:
				newsId = ContentUris.parseId(uri);
				updatecount = dbConnection.update("news", values, BaseColumns._ID
						+ "=" + newsId
						+ (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"),
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI:" + uri);
			}
		} finally {
			// Unlike insert, nothing is caught, so a SQL error or unsupported URI reaches the
			// caller after the transaction rolls back.
			dbConnection.endTransaction();
		}
		// Notification fires only when at least one row changed, and uses the URI the caller
		// passed, directory or item.
		if (updatecount > 0) {
			getContext().getContentResolver().notifyChange(uri, null);

		}
		return updatecount;

	}

	/**
	 * For item URIs the id is bound as an argument and the caller's selection and selectionArgs
	 * are ignored.
	 */
	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {
		int deleteCount = 0;
		SQLiteDatabase dbConnection = db.openDatabase();
		try {
			dbConnection.beginTransaction();
			switch (URI_MATCHER.match(uri)) {
			case PODCAST_DIR:
				// A null selection removes every row in the table.
				deleteCount = dbConnection.delete("podcast", selection,
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case PODCAST_ID:
				// getPathSegments().get(1) is the second segment, e.g. "9" for podcast/9; the
				// matcher has already ensured exactly two segments with a numeric second one.
				deleteCount = dbConnection.delete("podcast", BaseColumns._ID + "=?",
						new String[] { uri.getPathSegments().get(1) });
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIO_DIR:
				deleteCount = dbConnection.delete("audio", selection, selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIO_ID:
				deleteCount = dbConnection.delete("audio", BaseColumns._ID + "=?",
						new String[] { uri.getPathSegments().get(1) });
				dbConnection.setTransactionSuccessful();
				break;
			case PLAYING_DIR:
				deleteCount = dbConnection.delete("playing", selection,
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case PLAYING_ID:
				deleteCount = dbConnection.delete("playing", BaseColumns._ID + "=?",
						new String[] { uri.getPathSegments().get(1) });
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIOPODCAST_DIR:
				deleteCount = dbConnection.delete("audiopodcast", selection,
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIOPODCAST_ID:
				deleteCount = dbConnection.delete("audiopodcast", BaseColumns._ID
						+ "=?", new String[] { uri.getPathSegments().get(1) });
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIODOWNLOAD_DIR:
				deleteCount = dbConnection.delete("audiodownload", selection,
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIODOWNLOAD_ID:
				deleteCount = dbConnection.delete("audiodownload", BaseColumns._ID
						+ "=?", new String[] { uri.getPathSegments().get(1) });
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIOFEATURED_DIR:
				deleteCount = dbConnection.delete("audiofeatured", selection,
						selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case AUDIOFEATURED_ID:
				deleteCount = dbConnection.delete("audiofeatured", BaseColumns._ID
						+ "=?", new String[] { uri.getPathSegments().get(1) });
				dbConnection.setTransactionSuccessful();
				break;
			case COMMENT_DIR:
				deleteCount = dbConnection.delete("comment", selection, selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case COMMENT_ID:
				deleteCount = dbConnection.delete("comment", BaseColumns._ID + "=?",
						new String[] { uri.getPathSegments().get(1) });
				dbConnection.setTransactionSuccessful();
				break;
			case NEWS_DIR:
				deleteCount = dbConnection.delete("news", selection, selectionArgs);
				dbConnection.setTransactionSuccessful();
				break;
			case NEWS_ID:
				deleteCount = dbConnection.delete("news", BaseColumns._ID + "=?",
						new String[] { uri.getPathSegments().get(1) });
				dbConnection.setTransactionSuccessful();
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI:" + uri);
			}
		} finally {
			// Ends the transaction even when delete throws; exceptions then propagate to the
			// caller.
			dbConnection.endTransaction();
		}
		// No notification is sent when nothing was deleted.
		if (deleteCount > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return deleteCount;
	}

	/**
	 * Reads run outside a transaction; the returned cursor belongs to the caller, who must close
	 * it.
	 */
	@Override
	public final Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Employ SQLiteQueryBuilder to perform queries
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		Cursor cursor;
		SQLiteDatabase dbConnection = db.openDatabase();
		switch (URI_MATCHER.match(uri)) {

		// The missing break is deliberate: an item case adds its _id filter and then falls into
		// the directory case, which sets the table. For audio/42 the segments are [audio, 42],
		// giving WHERE _id=42 on table audio.
		case PODCAST_ID:
			queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
		case PODCAST_DIR:
			queryBuilder.setTables("podcast");
			break;
		case AUDIO_ID:
			queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
		case AUDIO_DIR:
			queryBuilder.setTables("audio");
			break;
		case PLAYING_ID:
			queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
		case PLAYING_DIR:
			queryBuilder.setTables("playing");
			break;
		case AUDIOPODCAST_ID:
			queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
		case AUDIOPODCAST_DIR:
			queryBuilder.setTables("audiopodcast");
			break;
		case AUDIODOWNLOAD_ID:
			queryBuilder.appendWhere(BaseColumns._ID + "="
					+ uri.getPathSegments().get(1));
		case AUDIODOWNLOAD_DIR:
			queryBuilder.setTables("audiodownload");
			break;
		case AUDIOFEATURED_ID:
			queryBuilder.appendWhere(BaseColumns._ID + "="
					+ uri.getPathSegments().get(1));
		case AUDIOFEATURED_DIR:
			queryBuilder.setTables("audiofeatured");
			break;
		case COMMENT_ID:
			queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
		case COMMENT_DIR:
			queryBuilder.setTables("comment");
			break;
		case NEWS_ID:
			queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
		case NEWS_DIR:
			queryBuilder.setTables("news");
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI:" + uri);

		}
		// The builder joins the appended _id filter and the caller's selection with AND; grouping
		// and having are not used, and a null projection returns all columns.
		cursor = queryBuilder.query(dbConnection, projection, selection, selectionArgs, null, null,
				sortOrder);
		// Registers the cursor on the queried URI, so notifyChange calls from the write methods
		// let its observers reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Podcast table's path segment and MIME types, read by the matcher, the URI constants and
	 * getType.
	 */
	public static final class PodcastContent implements BaseColumns {

		/**
		 * Points to the table class's own column array rather than a copy.
		 */
		public static final String[] ALL_COLUMNS = PodcastTable.ALL_COLUMNS;

		public static final String CONTENT_PATH = "podcast";
		/**
		 * Resolves to vnd.android.cursor.dir/vnd.mdsdacp.podcast; the item type below differs only
		 * in its base type.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.mdsdacp.podcast";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.mdsdacp.podcast";
	}

	/**
	 * Audio table's path segment and MIME types.
	 */
	public static final class AudioContent implements BaseColumns {

		public static final String[] ALL_COLUMNS = AudioTable.ALL_COLUMNS;

		public static final String CONTENT_PATH = "audio";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.mdsdacp.audio";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.mdsdacp.audio";
	}

	/**
	 * Playing table's path segment and MIME types.
	 */
	public static final class PlayingContent implements BaseColumns {

		public static final String[] ALL_COLUMNS = PlayingTable.ALL_COLUMNS;

		public static final String CONTENT_PATH = "playing";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.mdsdacp.playing";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.mdsdacp.playing";
	}

	/**
	 * Audiopodcast table's path segment and MIME types.
	 */
	public static final class AudioPodcastContent implements BaseColumns {

		public static final String[] ALL_COLUMNS = AudioPodcastTable.ALL_COLUMNS;

		public static final String CONTENT_PATH = "audiopodcast";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.mdsdacp.audiopodcast";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.mdsdacp.audiopodcast";
	}

	/**
	 * Audiodownload table's path segment and MIME types.
	 */
	public static final class AudioDownloadContent implements BaseColumns {

		public static final String[] ALL_COLUMNS = AudioDownloadTable.ALL_COLUMNS;

		public static final String CONTENT_PATH = "audiodownload";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.mdsdacp.audiodownload";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.mdsdacp.audiodownload";
	}

	/**
	 * Audiofeatured table's path segment and MIME types.
	 */
	public static final class AudioFeaturedContent implements BaseColumns {

		public static final String[] ALL_COLUMNS = AudioFeaturedTable.ALL_COLUMNS;

		public static final String CONTENT_PATH = "audiofeatured";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.mdsdacp.audiofeatured";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.mdsdacp.audiofeatured";
	}

	/**
	 * Comment table's path segment and MIME types.
	 */
	public static final class CommentContent implements BaseColumns {

		public static final String[] ALL_COLUMNS = CommentTable.ALL_COLUMNS;

		public static final String CONTENT_PATH = "comment";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.mdsdacp.comment";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.mdsdacp.comment";
	}
	
	/**
	 * News table's path segment and MIME types; CONTENT_PATH equals the table name used in the
	 * CRUD switches, as in every class above.
	 */
	public static final class NewsContent implements BaseColumns {

		public static final String[] ALL_COLUMNS = NewsTable.ALL_COLUMNS;

		public static final String CONTENT_PATH = "news";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.mdsdacp.news";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.mdsdacp.news";
	}

}
