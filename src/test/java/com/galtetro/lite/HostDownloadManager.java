/*
 * Replaces the query answer of Robolectric's download manager shadow with a cursor that carries
 * more columns. It runs the parent query, reads the private requests list off the cursor that
 * query returns, and copies each request's shadow values into a MatrixCursor row, in the column
 * order declared below.
 */
package com.galtetro.lite;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The host's download manager: Robolectric's, whose query answers every column a device's does
 * (Robolectric's own leaves the local file name out).
 */
@Implements(DownloadManager.class)
public class HostDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        Cursor found = super.query(query);
        MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                DownloadManager.COLUMN_LOCAL_FILENAME, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_TITLE});
        try {
            // The parent's cursor keeps the enqueued requests in a private field named requests,
            // and reading it by reflection is what lets each row be rebuilt. A missing field fails
            // the test with an AssertionError.
            Field requests = found.getClass().getDeclaredField("requests");
            requests.setAccessible(true);
            for (Object request : (List<?>) requests.get(found)) {
                ShadowRequest shadow = Shadow.extract(request);
                cursor.addRow(new Object[]{shadow.getId(), shadow.getStatus(), shadow.getTotalSize(), shadow.getBytesSoFar(),
                        shadow.getDestination().getPath(), shadow.getUri().toString(), shadow.getTitle()});
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            // The parent's cursor is closed on every path, because only the new MatrixCursor is
            // returned.
            found.close();
        }
        return cursor;
    }
}
