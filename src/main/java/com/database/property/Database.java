/*
 * Holds the context, options and transaction flag that FavoriteDao reads, and makes the
 * SQLiteOpenHelper lazily in open(). options and DbUtils.config must be set before that first
 * call, and later calls return the same helper.
 */
package com.database.property;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.core.SettingsProvider;
import com.d.property.DbUtils;

/**
 * One SQLite file and the configuration that its DAOs share. Subclasses assign options after the
 * constructor, so the open helper is made on the first DAO's request.
 */
public class Database {
    public Context context;
    public SettingsProvider options;
    public SQLiteOpenHelper openHelper;
    public boolean useTransactions;

    public Database(Context context) {
        this.context = context;
    }

    public SQLiteOpenHelper open() {
        if (openHelper == null) {
            useTransactions = DbUtils.config.useTransactions;
            // Both callbacks are empty, so raising options.version only records the new version,
            // with no migration.
            openHelper = new SQLiteOpenHelper(context, options.name, null, options.version) {
                // Each DAO creates its own table when it is built.
                @Override
                public void onCreate(SQLiteDatabase database) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase database, int prevVersion, int currentVersion) {
                }
            };
        }
        return openHelper;
    }
}
