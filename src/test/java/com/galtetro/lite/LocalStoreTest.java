/*
 * Exercises the app's content provider and database directly through the application's
 * ContentResolver, with no screen open. The tests insert, query, update and delete news rows
 * through both table and item URIs, and they check the MIME types and the rejection of an unknown
 * path. They also run the database upgrade to confirm that it empties the data while every listed
 * table still exists.
 */
package com.galtetro.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.Database;
import com.galtetro.lite.database.DatabaseHelper;

import org.junit.Test;

public class LocalStoreTest extends HostedTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri insertNews(String title, String link) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("link", link);
        return resolver.insert(Provider.NEWS_CONTENT_URI, values);
    }

    private int count(Uri uri, String selection, String[] args) {
        // The cursor is closed even when getCount throws.
        Cursor c = resolver.query(uri, null, selection, args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void insertQueryUpdateAndDeleteThroughTheProvider() {
        Uri first = insertNews("uno", "http://a");
        Uri second = insertNews("dos", "http://b");
        assertEquals(Provider.NEWS_CONTENT_URI + "/" + ContentUris.parseId(first), first.toString());
        // A count of two means the table started empty, which follows from the process reset after
        // each test.
        assertEquals(2, count(Provider.NEWS_CONTENT_URI, null, null));
        assertEquals(1, count(first, null, null));

        ContentValues values = new ContentValues();
        values.put("title", "cambiado");
        // The item URI and the title selection together match one row, and update returns that
        // count.
        assertEquals(1, resolver.update(first, values, "title=?", new String[]{"uno"}));
        assertEquals(1, count(Provider.NEWS_CONTENT_URI, "title=?", new String[]{"cambiado"}));
        // A selection on the second item's URI also narrows the query to that item, which still
        // holds its own title.
        assertEquals(1, count(second, "title=?", new String[]{"dos"}));

        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(0, count(first, null, null));
        assertEquals(1, count(Provider.NEWS_CONTENT_URI, null, null));
    }

    @Test
    public void typesAndUnknownUris() {
        assertTrue(resolver.getType(Provider.AUDIO_CONTENT_URI).startsWith("vnd.android.cursor.dir"));
        assertTrue(resolver.getType(ContentUris.withAppendedId(Provider.AUDIO_CONTENT_URI, 3)).startsWith("vnd.android.cursor.item"));
        Uri unknown = Uri.withAppendedPath(Provider.AUTHORITY_URI, "unknown");
        try {
            resolver.query(unknown, null, null, null, null);
            // This AssertionError is not an IllegalArgumentException, so the catch below lets it
            // fail the test.
            throw new AssertionError("an unknown URI was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void upgradeDropsAndRecreatesEveryTable() {
        insertNews("vieja", "http://old");
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        // Calls onUpgrade from version 5 to 6 directly on the open database of the helper.
        Database.getInstance(RuntimeEnvironment.getApplication()).onUpgrade(db, 5, 6);
        assertEquals(0, count(Provider.NEWS_CONTENT_URI, null, null));
        // Each of the eight table names must still be found in sqlite_master after the upgrade.
        for (String table : new String[]{"podcast", "audio", "playing", "audiopodcast", "audiodownload", "audiofeatured", "comment", "news"}) {
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
            assertFalse(table, c.getCount() == 0);
            c.close();
        }
    }
}
