/*
 * Holds a store's file name and schema version; Database.open passes this pair to
 * SQLiteOpenHelper.
 */
package com.common.core;

/**
 * Names and versions of the app's stores.
 */
public final class SettingsProvider {
    public final String name;
    public final int version;

    public SettingsProvider(String name, int version) {
        this.name = name;
        this.version = version;
    }

    /**
     * The favourites database. It is a file of its own, apart from the legacy "favorites.db".
     */
    public static SettingsProvider databaseOptions() {
        return new SettingsProvider("favoritesNew.db", 1);
    }
}
