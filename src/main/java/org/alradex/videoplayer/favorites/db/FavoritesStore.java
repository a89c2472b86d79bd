/*
 * Creates a FavoritesDbHelper for the given context and lists the favorites table's column names;
 * the constructor leaves database null.
 */
package org.alradex.videoplayer.favorites.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Observable;

public final class FavoritesStore extends Observable {
    public FavoritesDbHelper dbHelper;
    public SQLiteDatabase database;

    public FavoritesStore(Context context) {
        this.dbHelper = new FavoritesDbHelper(context);
    }

    /**
     * Same order as the columns in FavoritesDbHelper's create statement.
     */
    public String[] columns =
            new String[] {
                    "_id",
                    "name",
                    "uri",
                    "classname"
            };
}
