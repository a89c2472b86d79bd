package org.alradex.videoplayer.favorites.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;

import com.d.property.FavoriteDao;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.alradex.videoplayer.favorites.model.FavoriteRecord;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoritesManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private FavoritesManager manager;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new FavoritesManager(activity);
    }

    /** The add-URL flow of FavoriteFragment. */
    private void add(String name, String uri) throws Exception {
        FavoriteRecord record = new FavoriteRecord();
        record.name = name;
        record.classname = "local";
        record.uri = uri;
        record.setStatus(Integer.valueOf(1));
        manager.favoriteDao.save(record);
        manager.favoriteDao.refresh();
    }

    /** The rows as a newly built manager reads them. */
    private List<String> stored() throws Exception {
        List<String> records = new ArrayList<String>();
        for (FavoriteRecord record : new FavoritesManager(activity).favoriteDao.result)
            records.add(record.toString());
        return records;
    }

    @Test
    public void addRenameAndDeleteAreStoredAndShown() throws Exception {
        ArrayAdapter<FavoriteRecord> adapter = new ArrayAdapter<FavoriteRecord>(activity, android.R.layout.simple_list_item_1);
        FavoriteDao<FavoriteRecord> dao = manager.favoriteDao;
        dao.bindAdapter(adapter);
        add("One", "http://host/1");
        add("Two", "http://host/2");
        assertEquals(2, adapter.getCount());
        assertEquals("{\"id\":1,\"classname\":\"local\",\"name\":\"One\",\"uri\":\"http:\\/\\/host\\/1\"}", stored().get(0));

        // Rename as FavoriteFragment does it: status 2, saveRecord in a transaction.
        FavoriteRecord first = adapter.getItem(0);
        first.name = "Renamed";
        first.setStatus(Integer.valueOf(2));
        SQLiteDatabase database = dao.config.openHelper.getWritableDatabase();
        database.beginTransaction();
        dao.saveRecord(database, first, null);
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
        assertEquals(first.toString(), stored().get(0));

        // Delete as FavoritesAdapter does it.
        dao.remove(adapter.getItem(1));
        dao.save();
        assertEquals(1, adapter.getCount());
        assertEquals(1, stored().size());
    }

    @Test
    public void restoreBringsBackTheBackedUpRecords() throws Exception {
        add("One", "http://host/1");
        add("[b]Two[/b]", "channel-2");
        List<String> before = stored();
        File dir = folder.newFolder();
        manager.backup(dir);
        for (FavoriteRecord record : new ArrayList<FavoriteRecord>(manager.favoriteDao.result))
            manager.favoriteDao.remove(record);
        manager.favoriteDao.save();
        assertTrue(stored().isEmpty());

        manager.restore(dir);
        assertEquals(before, stored());
        assertEquals(before.size(), manager.favoriteDao.result.size());
    }

    @Test
    public void restoreFromMissingOrBrokenFileThrowsAndKeepsRows() throws Exception {
        add("One", "http://host/1");
        List<String> before = stored();
        File dir = folder.newFolder();
        assertThrows(Exception.class, () -> manager.restore(dir));

        // The second record lacks its fields: the first is already inserted when it fails.
        manager.backup(dir);
        FileOutputStream out = new FileOutputStream(dir.listFiles()[0]);
        out.write("[{\"id\":9,\"classname\":\"local\",\"name\":\"x\",\"uri\":\"y\"},{\"id\":10}]".getBytes("UTF-8"));
        out.close();
        assertThrows(Exception.class, () -> manager.restore(dir));
        assertEquals(before, stored());
    }
}
