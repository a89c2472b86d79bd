/*
 * A single flag that Database.open copies into each store; it decides whether FavoriteDao.persist
 * wraps its saves in one SQLite transaction.
 */
package com.common.core;

/**
 * Settings shared by every part of the app that uses the database layer.
 */
public final class SharedSettings {
    /**
     * Default database configuration: DAO saves run inside a transaction.
     */
    public static final SharedSettings databaseConfig = new SharedSettings(true);

    public final boolean useTransactions;

    public SharedSettings(boolean useTransactions) {
        this.useTransactions = useTransactions;
    }
}
