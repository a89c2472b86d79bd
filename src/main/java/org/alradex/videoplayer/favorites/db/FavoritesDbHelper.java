/*
 * Opens favorites.db at schema version 1 and creates its one favorites table. Any upgrade drops
 * that table and recreates it empty, so its stored rows are lost.
 */
package org.alradex.videoplayer.favorites.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class FavoritesDbHelper extends SQLiteOpenHelper {
    public FavoritesDbHelper(Context context) {
        super(context, "favorites.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // _id is assigned automatically, and all three text columns are NOT NULL, so inserting a
        // null value into any of them fails.
        database.execSQL("create table favorites ( _id integer primary key autoincrement, name text not null, uri text not null, classname text not null);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int prevVersion, int currentVersion) {
        database.execSQL("DROP TABLE IF EXISTS favorites");
        onCreate(database);
    }
}
