/*
 * Copies one cursor row of a launcher favourites table into plain fields. Each numeric column is
 * read through getLong, so a missing or NULL column gives 0. The title also serves as
 * contentDescription, and the raw intent string stays private behind getIntentString. print
 * renders all of the fields as one line of text.
 */
package com.velrovio.hexa.catcher;

import android.database.Cursor;

/** One row of another launcher's favourites: an app, shortcut, folder or widget on its home. */
public class FavoritesItem {
    public long id;
    public int itemType;
    public int cellX;
    public int cellY;
    public long container;
    public long screenId;
    public int rank;
    public String title;
    public int spanX;
    public int spanY;
    public CharSequence contentDescription;
    private String intent;

    /** Reads the cursor's current row; a column that the launcher lacks reads as 0 or null. */
    public FavoritesItem(Cursor c) {
        id = getLong(c, "_id");
        // Numeric columns are read as long and then narrowed to int, which keeps only the low 32
        // bits.
        itemType = (int) getLong(c, "itemType");
        cellX = (int) getLong(c, "cellX");
        cellY = (int) getLong(c, "cellY");
        container = getLong(c, "container");
        screenId = getLong(c, "screen");
        rank = (int) getLong(c, "rank");
        spanX = (int) getLong(c, "spanX");
        spanY = (int) getLong(c, "spanY");
        int index = c.getColumnIndex("title");
        title = index < 0 ? null : c.getString(index);
        // This is the same object as title, so it is null whenever the title is null.
        contentDescription = title;
        index = c.getColumnIndex("intent");
        intent = index < 0 ? null : c.getString(index);
    }

    private static long getLong(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getLong(index);
    }

    public String getIntentString() {
        return intent;
    }

    public String print() {
        // For example, this gives "5 Mail type 0 container 3 screen 2 cell 1,4 rank 0 " followed
        // by the intent string, or by null.
        return id + " " + title + " type " + itemType + " container " + container + " screen "
                + screenId + " cell " + cellX + "," + cellY + " rank " + rank + " " + intent;
    }
}
