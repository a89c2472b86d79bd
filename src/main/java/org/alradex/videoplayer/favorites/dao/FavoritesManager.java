package org.alradex.videoplayer.favorites.dao;

import android.content.Context;

import com.common.core.SettingsProvider;
import com.common.core.SharedSettings;
import com.database.property.Database;
import com.d.property.DbUtils;
import com.d.property.FavoriteDao;
import com.d.property.exception.MappingException;

import org.alradex.videoplayer.favorites.model.FavoriteRecord;

public final class FavoritesManager extends Database {
    public FavoriteDao<FavoriteRecord> dao;

    public FavoritesManager(Context context) throws MappingException {
        super(context);

        // Global DbUtils config and the options are assigned before the dao is built; a
        // MappingException from construction reaches the caller.
        DbUtils.config = SharedSettings.databaseConfig;
        options = SettingsProvider.databaseOptions();

        this.dao = new FavoriteDao<FavoriteRecord>(FavoriteRecord.class, this);
        // Runs an initial select over the dao's own table and columns, with the flag false and the
        // remaining arguments null.
        this.dao.select(null, this.dao.tableName, this.dao.columns, Boolean.valueOf(false), null, null, null, null, null);
    }
}
