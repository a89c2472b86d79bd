/*
 * Checks that FavoritesManager.backup writes the favourites to a folder and that restore reads
 * them back, comparing rows as a newly built manager loads them. A plain Application replaces the
 * app's own, so only the manager and its DAO run. The failure cases check that restore throws on a
 * missing or broken backup and leaves the stored rows as they were.
 */
package org.alradex.videoplayer.favorites.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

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
    public void restoreBringsBackTheBackedUpRecords() throws Exception {
        add("One", "http://host/1");
        add("[b]Two[/b]", "channel-2");
        // A record with a null name is included, so backup and restore must carry nulls through.
        add(null, "channel-3");
        List<String> before = stored();
        File dir = folder.newFolder();
        manager.backup(dir);
        // A copy is walked so that removing records does not change the list being iterated; save
        // then writes the removals so a new manager reads nothing.
        for (FavoriteRecord record : new ArrayList<FavoriteRecord>(manager.favoriteDao.result))
            manager.favoriteDao.remove(record);
        manager.favoriteDao.save();
        assertTrue(stored().isEmpty());

        manager.restore(dir);
        assertEquals(before, stored());
        // restore must also reload the manager's own list, not only the table.
        assertEquals(before.size(), manager.favoriteDao.result.size());
    }

    @Test
    public void restoreFromMissingOrBrokenFileThrowsAndKeepsRows() throws Exception {
        add("One", "http://host/1");
        List<String> before = stored();
        File dir = folder.newFolder();
        // The new folder is empty, so there is no backup file for restore to read.
        assertThrows(Exception.class, () -> manager.restore(dir));

        // The second record lacks its id: the first is already inserted when it fails.
        manager.backup(dir);
        // backup leaves one file in the folder, which is overwritten here with two records.
        FileOutputStream out = new FileOutputStream(dir.listFiles()[0]);
        out.write("[{\"id\":9,\"classname\":\"local\",\"name\":\"x\",\"uri\":\"y\"},{\"name\":\"z\"}]".getBytes("UTF-8"));
        out.close();
        assertThrows(Exception.class, () -> manager.restore(dir));
        // The record with id 9 inserted before the failure is not kept and the original row is
        // still there, so a failed restore leaves the table unchanged.
        assertEquals(before, stored());
    }
}
