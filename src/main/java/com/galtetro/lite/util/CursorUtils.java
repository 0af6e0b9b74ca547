/*
 * Joins two cursors on one key column each and returns an in-memory cursor holding the combined
 * rows. For each matched pair of rows, reflection builds a model object from each cursor and asks
 * it for its ContentValues. The two value sets are merged and written into a row whose columns are
 * the first cursor's columns followed by the second's.
 */
package com.galtetro.lite.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.database.MatrixCursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CursorUtils {

    /**
     * CursorJoiner expects both cursors to be sorted ascending on their join columns. Each model
     * class must have a public constructor taking a Cursor and must declare a no-argument
     * getContentValues itself, since getDeclaredMethod does not find inherited methods.
     * estimatedSize only sets the initial row capacity.
     */
    public static MatrixCursor mergeCursor(Cursor cursor1, String field1, String modelClass1, Cursor cursor2, String field2, String modelClass2, int estimatedSize) {
        String[] columnNames1 = cursor1.getColumnNames();
        String[] columnNames2 = cursor2.getColumnNames();
        String[] columnNames = Arrays.copyOf(columnNames1, columnNames1.length + columnNames2.length);
        System.arraycopy(columnNames2, 0, columnNames, columnNames1.length, columnNames2.length);
        MatrixCursor cursor = new MatrixCursor(columnNames, estimatedSize);

        CursorJoiner joiner = new CursorJoiner(cursor1, new String[]{field1}, cursor2, new String[]{field2});
        ContentValues values1, values2;
        // When there is nothing to join, the method returns null rather than an empty cursor.
        if (!joiner.hasNext()) {
            cursor = null;
        }

        try {
            for (CursorJoiner.Result joinerResult : joiner) {
                switch (joinerResult) {
                    // Only keys found in both cursors produce a row; LEFT and RIGHT results fall
                    // through the switch and are dropped.
                    case BOTH:
                        Class[] noparams1 = {};
                        Class<?> instantiateClass1 = Class.forName(modelClass1);
                        Constructor<?> cons1 = instantiateClass1.getConstructor(Cursor.class);
                        // The entity is built from cursor1 at its current position, where the
                        // joiner has placed the matched row.
                        Object entity1 = cons1.newInstance(cursor1);
                        Method method1 = instantiateClass1.getDeclaredMethod("getContentValues", noparams1);
                        values1 = (ContentValues) method1.invoke(entity1);

                        Class[] noparams2 = {};
                        Class<?> instantiateClass2 = Class.forName(modelClass2);
                        Constructor<?> cons2 = instantiateClass2.getConstructor(Cursor.class);
                        Object entity2 = cons2.newInstance(cursor2);
                        Method method2 = instantiateClass2.getDeclaredMethod("getContentValues", noparams2);
                        values2 = (ContentValues) method2.invoke(entity2);

                        //combine both
                        Set<Map.Entry<String, Object>> valuesSet = new HashSet<Map.Entry<String, Object>>();
                        // ContentValues may hand out one reused entry while iterating (ArrayMap
                        // does), so each entry is copied before it is kept.
                        for (Map.Entry<String, Object> entry : values1.valueSet()) {
                            valuesSet.add(new AbstractMap.SimpleEntry<String, Object>(entry));
                        }
                        for (Map.Entry<String, Object> entry : values2.valueSet()) {
                            valuesSet.add(new AbstractMap.SimpleEntry<String, Object>(entry));
                        }

                        // For example, with 3 columns in cursor1 and 2 in cursor2, each row has 5
                        // slots, and a slot whose column receives no value stays null.
                        String[] rowValues = new String[columnNames.length];
                        // Each value is placed by column name, so the order of the merged set does
                        // not matter, and a value with no column is left out. Values are stored as
                        // strings, and a null value becomes the text "null".
                        for (Map.Entry<String, Object> keyValues : valuesSet) {
                            int index = cursor.getColumnIndex(keyValues.getKey());
                            if (index > -1) {
                                rowValues[index] = String.valueOf(keyValues.getValue());
                            }
                        }
                        cursor.addRow(rowValues);
                        break;
                }
            }
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
        } catch (final InvocationTargetException e) {
            e.printStackTrace();
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        } catch (final java.lang.InstantiationException i) {
            i.printStackTrace();
        } catch (final IllegalArgumentException i) {
            i.printStackTrace();
        }
        return cursor;
    }
}
