/*
 * Stores favourites through a FavoriteDao over FavoriteRecord and moves them to and from a JSON
 * file. The constructor sets the shared DbUtils config and database options, creates the DAO and
 * runs an initial select of all columns with no filter. backup() refreshes the DAO and writes each
 * record's toString() JSON into <tableName>.json. restore() reads that same file name, swaps the
 * table rows inside one SQLite transaction and refreshes the DAO again. Both methods find the file
 * only through tableName, so a backup matches a restore only if tableName is the same.
 */
package org.alradex.videoplayer.favorites.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.common.core.SettingsProvider;
import com.common.core.SharedSettings;
import com.database.property.Database;
import com.d.property.DbUtils;
import com.d.property.FavoriteDao;
import com.d.property.exception.MappingException;

import org.alradex.videoplayer.favorites.model.FavoriteRecord;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class FavoritesManager extends Database {
    public FavoriteDao<FavoriteRecord> favoriteDao;

    public FavoritesManager(Context context) throws MappingException {
        super(context);

        // The shared config and options are set before the DAO is created.
        DbUtils.config = SharedSettings.databaseConfig;
        options = SettingsProvider.databaseOptions();

        this.favoriteDao = new FavoriteDao<FavoriteRecord>(FavoriteRecord.class, this);
        this.favoriteDao.select(null, this.favoriteDao.tableName, this.favoriteDao.columns, Boolean.valueOf(false), null, null, null, null, null);
    }

    /**
     * Writes every favourite, as a JSON array of the records' JSON, to one file in dir.
     */
    public void backup(File dir) throws Exception {
        this.favoriteDao.refresh();
        JSONArray records = new JSONArray();
        // Works from favoriteDao.result, which the refresh just above reloads from the table.
        for (FavoriteRecord record : this.favoriteDao.result)
            records.put(new JSONObject(record.toString()));
        FileOutputStream out = new FileOutputStream(new File(dir, this.favoriteDao.tableName + ".json"));
        try {
            out.write(records.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Replaces the table's rows, ids included, with the records of the file that backup wrote.
     * Any error throws and leaves the rows as they were.
     */
    public void restore(File dir) throws Exception {
        File file = new File(dir, this.favoriteDao.tableName + ".json");
        // The buffer is sized from the file length, and readFully fails if the file ends before it
        // is filled.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        JSONArray records = new JSONArray(new String(data, "UTF-8"));
        SQLiteDatabase database = this.favoriteDao.config.openHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete(this.favoriteDao.tableName, null, null);
            for (int i = 0; i < records.length(); i++) {
                JSONObject item = records.getJSONObject(i);
                FavoriteRecord record = new FavoriteRecord();
                // A missing text key gives null, but a missing "id" makes getLong throw, which
                // aborts the transaction below.
                record.name = item.optString("name", null);
                record.uri = item.optString("uri", null);
                record.classname = item.optString("classname", null);
                // Every restored row is saved with status 1, whatever status it had when it was
                // backed up.
                record.setStatus(Integer.valueOf(1));
                ContentValues id = new ContentValues();
                id.put(FavoriteDao.ID_COLUMN, Long.valueOf(item.getLong("id")));
                this.favoriteDao.saveRecord(database, record, id);
            }
            database.setTransactionSuccessful();
        } finally {
            // endTransaction without setTransactionSuccessful rolls back, so the delete above is
            // undone whenever an insert throws.
            database.endTransaction();
        }
        this.favoriteDao.refresh();
    }
}
