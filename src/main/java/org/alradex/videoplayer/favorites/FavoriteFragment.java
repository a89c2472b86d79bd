/*
 * Shows the user's saved favorites in a list and opens the player for the one that is tapped. A
 * favorite whose classname is "local" starts the player at once with its stored path; any other
 * classname is treated as a plugin name, and ChannelFetchTask asks that plugin for a stream URL
 * off the UI thread while a loading dialog is shown. A long press opens an item menu whose rename
 * callback saves the new name through the shared favorites DAO. The options menu opens a text
 * input dialog filled with clipboard text, and its callback saves a new local favorite. The
 * adapter and list are set in onViewCreated, and the click handlers and update read them.
 */
package org.alradex.videoplayer.favorites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import co.alradex.player.R;

import com.datastore.property.ErrorReporter;
import com.d.property.FavoriteDao;
import com.datastore.property.TimeFormat;
import com.d.property.UiRefreshTask;
import com.d.property.exception.MappingException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;
import org.alradex.plugin.PluginService;
import org.alradex.videoplayer.ItemMenuDialog;
import org.alradex.videoplayer.LoadDialog;
import org.alradex.videoplayer.TextInputDialog;
import org.alradex.videoplayer.VideoApplication;
import org.alradex.videoplayer.AlradexMainActivity2;
import org.alradex.videoplayer.AlradexPlayer;
import org.alradex.videoplayer.favorites.db.FavoritesStore;
import org.alradex.videoplayer.favorites.db.FavoriteItem;
import org.alradex.videoplayer.favorites.model.FavoriteRecord;
import org.alradex.videoplayer.favorites.ui.FavoritesAdapter;

public final class FavoriteFragment extends android.support.v4.app.Fragment implements Observer, ItemMenuDialog.ItemMenuCallback, TextInputDialog.PlayCallback {
    /**
     * Created in onViewCreated; both click listeners and onRename look favorites up in it by list
     * position.
     */
    FavoritesAdapter adapter;
    /**
     * Loading dialog of the latest channel fetch: onPreExecute replaces it and onPostExecute
     * dismisses and clears it.
     */
    LoadDialog dialog = null;
    private ListView list;
    /**
     * Overwritten on each tap of a non-local favorite; the fetch task keeps its own copy.
     */
    String pluginName;
    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override // android.widget.AdapterView.OnItemLongClickListener
        public final boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
            FavoriteFragment favoriteFragment = FavoriteFragment.this;
            final String name = favoriteFragment.adapter.getFavorite(position).name;
            // The item menu is opened with extendedMenu off and an empty fragment tag, and this
            // fragment receives its callbacks.
            final Boolean extendedMenu = false;
            String tag = "";
            ItemMenuDialog itemMenuDialog = new ItemMenuDialog();
            itemMenuDialog.itemName = name;
            itemMenuDialog.extendedMenu = extendedMenu;
            itemMenuDialog.callback = favoriteFragment;
            itemMenuDialog.position = position;
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state.
            favoriteFragment.getFragmentManager().beginTransaction().add(itemMenuDialog, tag).commitAllowingStateLoss();
            // Returning true consumes the long press, so the item click listener does not also run
            // for it.
            return true;
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override // android.widget.AdapterView.OnItemClickListener
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            FavoriteRecord favorite = FavoriteFragment.this.adapter.getFavorite(position);
            Bundle bundle = new Bundle();
            bundle.putString("path", favorite.uri);
            bundle.putString("name", favorite.name);
            // The plugin lookup here only decides between starting the fetch and showing the
            // missing-plugin toast; the task looks the plugin up again when it runs.
            if (!favorite.classname.equals("local")) {
                FavoriteFragment.this.pluginName = favorite.classname;
                if (VideoApplication.instance.tracker.findPlugin(FavoriteFragment.this.pluginName) != null) {
                    ChannelFetchTask task = new ChannelFetchTask();
                    task.name = favorite.name;
                    task.channel = favorite.uri;
                    task.pluginName = FavoriteFragment.this.pluginName;
                    task.execute(new Void[0]);
                } else {
                    // The toast text is the plugin name followed directly by the resource string,
                    // with no separator added.
                    Toast.makeText(FavoriteFragment.this.getActivity(), FavoriteFragment.this.pluginName + FavoriteFragment.this.getActivity().getString(R.string.dialog_missing_plugin), Toast.LENGTH_SHORT).show();
                }
            }
            // A plugin favorite never reaches this branch because its classname is not changed
            // above.
            if (favorite.classname.equals("local")) {
                Intent intent = new Intent(FavoriteFragment.this.getActivity(), AlradexPlayer.class);
                intent.putExtras(bundle);
                FavoriteFragment.this.startActivity(intent);
            }
        }
    };

    /**
     * Resolves a plugin channel to a stream URL off the UI thread. The plugin name is stored in
     * the task when the favorite is tapped, so a later tap does not change it.
     */
    final class ChannelFetchTask extends AsyncTask {
        public String name = "";
        public String channel = "";
        public String pluginName = "";
        /**
         * Filled in the background with the plugin's info string and parsed as JSON in
         * onPostExecute for the ads settings.
         */
        public String response = "";

        /**
         * Returns null when the plugin cannot be found at run time; otherwise it returns the
         * plugin's value for the channel, and onPostExecute treats a null value as a failed fetch.
         */
        private String fetchChannelUrl() {
            PluginService plugin = VideoApplication.instance.tracker.findPlugin(this.pluginName);
            if (plugin != null) {
                String remoteValue = plugin.getRemoteValue(this.channel);
                synchronized (this.response) {
                    this.response = plugin.getRemoteInfo();
                }
                return remoteValue;
            }
            return null;
        }

        @Override // android.os.AsyncTask
        protected final Object doInBackground(Object[] params) {
            return fetchChannelUrl();
        }

        @Override // android.os.AsyncTask
        protected final void onPostExecute(Object result) {
            String url = (String) result;
            // The loading dialog is closed only while it is still added.
            // Clearing the reference lets the next task create a new dialog.
            if (FavoriteFragment.this.dialog != null && FavoriteFragment.this.dialog.isAdded()) {
                FavoriteFragment.this.dialog.dismissAllowingStateLoss();
                FavoriteFragment.this.dialog = null;
            }
            // A fragment that left its screen while the fetch ran has no activity to show the
            // result in.
            if (FavoriteFragment.this.getActivity() == null) {
                return;
            }
            // A null URL skips the player and shows the failure toast below.
            if (url != null) {
                Bundle bundle = new Bundle();
                bundle.putString("path", url);
                bundle.putString("name", this.name);
                bundle.putString("plugin", this.pluginName);
                bundle.putString("channel", this.channel);
                // Both ads values are read before either is stored, so the bundle gets both
                // adszone and adstime or neither; a response that is not JSON or lacks one key
                // still opens the player, only without ads extras.
                try {
                    JSONObject json = new JSONObject(this.response);
                    String adsZone = json.getString("adskey");
                    int adsTime = json.getInt("mintime");
                    bundle.putString("adszone", adsZone);
                    bundle.putInt("adstime", adsTime);
                } catch (Exception e) {
                }
                Intent intent = new Intent(FavoriteFragment.this.getActivity(), AlradexPlayer.class);
                intent.putExtras(bundle);
                FavoriteFragment.this.startActivity(intent);
                return;
            }
            // Reached when the plugin is gone or gave no URL for the channel.
            Toast.makeText(FavoriteFragment.this.getActivity(), "Addon was unable to fetch channel data\r\nService Temporarily Unavailable ", Toast.LENGTH_SHORT).show();
        }

        @Override // android.os.AsyncTask
        protected final void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is on screen before the
            // plugin call starts.
            android.support.v4.app.FragmentActivity activity = FavoriteFragment.this.getActivity();
            FavoriteFragment.this.dialog = new LoadDialog();
            FavoriteFragment.this.dialog.activity = activity;
            // The status text is the resource string with the favorite name appended directly
            // after it.
            FavoriteFragment.this.dialog.statusMessage = new StringBuilder().append(FavoriteFragment.this.getActivity().getString(R.string.dialogretrievechannel)).append(this.name).toString();
            FavoriteFragment.this.getFragmentManager().beginTransaction().add(FavoriteFragment.this.dialog, "dialog").commitAllowingStateLoss();
        }
    }

    @Override // android.support.v4.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container itself.
        return layoutInflater.inflate(R.layout.zeipel_favorite_fragment, viewGroup, false);
    }

    @Override // android.support.v4.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override // android.support.v4.app.Fragment
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.main_sub_playurl, menu);
        // The shared play-URL item is retitled so that here it reads as adding a URL.
        menu.findItem(R.id.action_play_url).setTitle(R.string.dialog_add_url);
    }

    @Override // android.support.v4.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.list = (ListView) view.findViewById(R.id.FavotiteList);
        this.adapter = new FavoritesAdapter(getActivity());
        // The adapter is handed to the shared DAO before the list starts showing it.
        AlradexMainActivity2.backupManager.favoriteDao.bindAdapter(this.adapter);
        this.list.setAdapter(this.adapter);
        this.list.setOnItemClickListener(this.itemClickListener);
        this.list.setOnItemLongClickListener(this.longClickListener);
    }

    @Override
    public final void onRename(String name, int position) {
        // The position is the one the long-click listener stored in the item menu, so the list
        // must not change between the long press and the rename.
        FavoriteRecord favorite = this.adapter.getFavorite(position);
        try {
            favorite.name = name;
            // Renames are saved with status 2, while playMedia saves new records with status 1.
            favorite.setStatus(Integer.valueOf(2));
            FavoriteDao dao = AlradexMainActivity2.backupManager.favoriteDao;
            Date start = new Date();
            SQLiteDatabase database = null;
            // Save the renamed favorite, inside a transaction when the store uses them
            try {
                // When transactions are on, an exception skips setTransactionSuccessful, so
                // endTransaction in the finally block rolls the save back; the database is closed
                // either way.
                database = dao.config.openHelper.getWritableDatabase();
                if (database != null) {
                    if (dao.config.useTransactions) {
                        database.beginTransaction();
                    }
                    dao.saveRecord(database, favorite, null);
                    if (dao.config.useTransactions) {
                        database.setTransactionSuccessful();
                    }
                }
            } catch (Exception e) {
                ErrorReporter.report(dao, e);
            } finally {
                if (database != null) {
                    if (dao.config.useTransactions && database.inTransaction()) {
                        database.endTransaction();
                    }
                    if (database.isOpen()) {
                        database.close();
                    }
                }
                // This runs in finally, so the UI refresh is posted to the main thread through the
                // DAO's context whether or not the save succeeded.
                if (dao.shouldNotifyUi()) {
                    ((Activity) dao.config.context).runOnUiThread(new UiRefreshTask(dao));
                }
            }
            String elapsed = TimeFormat.between(start, new Date());
            String.format("TOTAL Time to execute Save '%s' command: %s.", dao.modelClass.getSimpleName(), elapsed);
        } catch (MappingException e) {
        }
    }

    @Override
    public final void playMedia(String path, String name) {
        // Called by the text input dialog; the entered path is stored as a local favorite, so a
        // later tap opens the player directly without a plugin.
        FavoriteRecord favoriteRecord = new FavoriteRecord();
        try {
            favoriteRecord.name = name;
            favoriteRecord.classname = "local";
            favoriteRecord.uri = path;
            favoriteRecord.setStatus(Integer.valueOf(1));
            AlradexMainActivity2.backupManager.favoriteDao.save(favoriteRecord);
            // The refresh after the save lets the list show the new favorite.
            AlradexMainActivity2.backupManager.favoriteDao.refresh();
        } catch (MappingException e) {
        }
    }

    @Override
    @SuppressLint("NewApi")
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        CharSequence charSequence;
        // Every other menu item falls through to the default handling.
        if (menuItem.getItemId() != R.id.action_play_url) {
            return super.onOptionsItemSelected(menuItem);
        }
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            ClipData primaryClip = clipboardManager.getPrimaryClip();
            // An empty clipboard, or a first item without text, throws here and ends as null,
            // which then becomes an empty string; a copied address becomes the dialog's starting
            // text.
            charSequence = (primaryClip.getItemCount() > 0 && primaryClip.getItemAt(0) != null) ? primaryClip.getItemAt(0).getText().toString() : null;
        } catch (Exception e) {
            charSequence = null;
        }
        if (charSequence == null) {
            charSequence = "";
        }
        android.support.v4.app.FragmentActivity activity = getActivity();
        String string = getResources().getString(R.string.dialog_add_url);
        String string2 = getResources().getString(R.string.dialog_action_add);
        String clipText = charSequence.toString();
        // This fragment is passed as the callback, so confirming the dialog leads to playMedia.
        TextInputDialog inputDialog = TextInputDialog.newInstance(activity, string, Boolean.FALSE, clipText, this, false);
        inputDialog.actionLabel = string2;
        this.getFragmentManager().beginTransaction().add(inputDialog, "").commitAllowingStateLoss();
        return true;
    }

    @Override // android.support.v4.app.Fragment
    public final void onResume() {
        super.onResume();
        // Reloads when the DAO has no result yet or another screen raised sessionFlag; the flag is
        // cleared first so one raise causes one reload.
        if (AlradexMainActivity2.backupManager.favoriteDao.result == null || AlradexMainActivity2.sessionFlag.booleanValue()) {
            AlradexMainActivity2.sessionFlag = false;
            try {
                FavoriteDao dao = AlradexMainActivity2.backupManager.favoriteDao;
                // The query reuses the DAO's stored filter and filter arguments, with every other
                // option left null.
                dao.find(null, dao.filter, dao.filterArgs, Boolean.FALSE, null, null, null, null, null);
            } catch (MappingException e) {
            }
            // Binding again gives the adapter the freshly loaded result.
            AlradexMainActivity2.backupManager.favoriteDao.bindAdapter(this.adapter);
        }
    }

    @Override // android.support.v4.app.Fragment
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override // java.util.Observer
    public final void update(Observable observable, Object data) {
        // Needs onViewCreated to have run, since the list and its ArrayAdapter are set there.
        ArrayAdapter arrayAdapter = (ArrayAdapter) this.list.getAdapter();
        // The adapter is cleared first and filled only after the whole cursor is read, then
        // notified once.
        arrayAdapter.clear();
        FavoritesStore favoritesStore = VideoApplication.instance.database;
        ArrayList items = new ArrayList();
        // Rows come straight from the favorites table of the application database, not from the
        // DAO.
        Cursor cursor = favoritesStore.database.query("favorites", favoritesStore.columns, null, null, null, null, null);
        // On an empty table moveToFirst fails, isAfterLast is already true, and the loop body
        // never runs, leaving the list empty.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            FavoriteItem favoriteItem = new FavoriteItem();
            // Columns are read by index, so the columns array must list id, name, uri and
            // classname in that order.
            favoriteItem.id = cursor.getLong(0);
            favoriteItem.name = cursor.getString(1);
            favoriteItem.uri = cursor.getString(2);
            favoriteItem.classname = cursor.getString(3);
            items.add(favoriteItem);
        }
        cursor.close();
        for (int i = 0; i < items.size(); i++) {
            arrayAdapter.add(items.get(i));
        }
        arrayAdapter.notifyDataSetChanged();
    }
}
