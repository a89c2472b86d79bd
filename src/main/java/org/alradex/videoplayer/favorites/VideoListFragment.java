/*
 * Lists the device's videos as a tappable grid. A background task queries MediaStore, drops 3gp
 * files and rows without a positive duration, and stores the resulting InfoEntry list in
 * VideoApplication.instance.videoList so that later views reuse it instead of querying again. For
 * each kept row it queues a ThumbnailTask on the serial executor, which writes a PNG into the
 * cache directory. The file is named from DeviceInfo.hexDigest of the path, and when the last
 * queued task finishes the adapter is refreshed so the image loader picks up the files. Each cell
 * also shows a watch-progress bar read from per-video shared preferences, and a tap opens
 * AlradexPlayer with the video's path and display name.
 */
package org.alradex.videoplayer.favorites;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import co.alradex.player.R;
import com.device.metrics.DeviceInfo;
import org.alradex.videoplayer.VideoApplication;
import org.alradex.videoplayer.AlradexPlayer;

/**
 * Grid of the device's videos read from MediaStore, each with a PNG thumbnail cached under the app
 * cache directory and a bar showing how far it was watched. The static instance is set in
 * onCreate() and cleared in onDestroy().
 */
public final class VideoListFragment extends android.support.v4.app.Fragment {
    /**
     * Queries the video list off the main thread and publishes it to
     * VideoApplication.instance.videoList, which later view setups reuse instead of querying
     * again.
     */
    public final class LoadVideosTask extends AsyncTask {

        /**
         * Builds one InfoEntry per usable row, with the fields holding other data than their names
         * suggest: name gets the file path, version the display name, url the formatted date added
         * and description the duration text. A failing row is skipped on its own, while a failure
         * outside the row loop empties the list.
         */
        private ArrayList<InfoEntry> queryVideos(Context context) {
            ArrayList<InfoEntry> videos = new ArrayList<InfoEntry>();
            try {
                String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.MIME_TYPE};
                // No selection or sort order is passed, so every video on external storage is
                // read, in whatever order the provider returns.
                Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null,null,null);
                if (cursor != null)
                {
                    while(cursor.moveToNext())
                    {
                        try {
                            // A null or non-numeric DURATION makes parseLong throw, and the inner
                            // catch then drops just that row.
                            Long durationMillis = Long.parseLong(cursor.getString(3));
                            // Column 5 is MIME_TYPE. A null value throws and skips the row, as
                            // does a duration of zero or less.
                            if(!cursor.getString(5).contains("3gp") && durationMillis > 0)
                            {
                                InfoEntry entry = new InfoEntry();
                                entry.name =  cursor.getString(0);
                                entry.version =  cursor.getString(1);
                                entry.url =  cursor.getString(2);
                                entry.description = cursor.getString(3);
                                try {
                                    // DATE_ADDED is in seconds, hence the multiplication by 1000.
                                    // If parsing fails, the raw column text stays in url.
                                    java.util.Date time = new java.util.Date(Long.parseLong(entry.url) * 1000);
                                    entry.url = new SimpleDateFormat("HH:mm:ss yyyy/MM/dd").format(time);
                                } catch (Exception e) {

                                }

                                // Splits the milliseconds into whole hours, minutes within the
                                // hour and seconds within the minute. For example, 3723000 ms
                                // gives 1 hour, 62 - 60 = 2 minutes and 3723 - 3720 = 3 seconds,
                                // shown as 01:02:03.
                                entry.description = String.format("%02d:%02d:%02d",
                                        TimeUnit.MILLISECONDS.toHours(durationMillis),TimeUnit.MILLISECONDS.toMinutes(durationMillis) -
                                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMillis)),
                                        TimeUnit.MILLISECONDS.toSeconds(durationMillis) -
                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMillis)));
                                // The task is recorded before it starts so that
                                // ThumbnailTask.onPostExecute can tell when every queued thumbnail
                                // is done. SERIAL_EXECUTOR runs the tasks one at a time in the
                                // order they were queued.
                                ThumbnailTask thumbnailTask = new ThumbnailTask();
                                thumbnailTasks.add(thumbnailTask);
                                thumbnailTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{entry.name});
                                videos.add(entry);
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    cursor.close();
                }
            }

            catch (Exception e)
            {
                // Rows gathered before the failure are discarded, so the caller receives an empty
                // list rather than a partial one; thumbnail tasks already queued still run.
                videos.clear();
            }
            return  videos;
        }

        @Override
        protected Object doInBackground(Object... uris) {
            // The task arguments are ignored, and the query goes through the application context.
            return queryVideos(VideoApplication.instance);
        }
        @Override
        protected void onPostExecute(Object result) {
            ArrayList<InfoEntry> videos = (ArrayList<InfoEntry>) result;
            // progressBar and gridView exist only after onCreateView has run, hence the null
            // checks.
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            if (gridView != null) gridView.setVisibility(View.VISIBLE);
            // Publishing the list application-wide is what lets onViewCreated skip the query for
            // later views.
            VideoApplication.instance.videoList = videos;
            // adapter is assigned in onCreateView right after gridView, so gridView is non-null
            // whenever this branch runs.
            if (adapter != null) {
                adapter.videos = VideoApplication.instance.videoList;
                gridView.clearFocus();
                int count = adapter.getCount();
                // Only a non-empty grid gets a selection.
                if(count > 0)
                    gridView.setSelection(0);

            }
        }
        @Override
        protected void onPreExecute() {
            // The spinner stays visible and the grid hidden until onPostExecute swaps them back.
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            if (gridView != null) gridView.setVisibility(View.GONE);
        }
    }

    public static VideoListFragment instance;
    VideoAdapter adapter;
    ProgressBar progressBar;
    GridView gridView;
    public LoadVideosTask loadTask = null;
    Context context;
    DeviceInfo cache;

    final class ThumbnailTask  extends AsyncTask {
        /**
         * Produces at most one thumbnail per video path. The file is the hexDigest of the path
         * plus .png in the cache directory, the same name getView loads from, and an existing file
         * is left untouched, so reloads skip videos already done. Any Throwable is swallowed, so
         * the task always returns normally and reaches onPostExecute.
         */
        private Void createThumbnail(String... strings) {
            try {
                String path = strings[0];
                String key = DeviceInfo.hexDigest(path);
                File thumbnailFile = new File(VideoApplication.instance.getCacheDir(), key + '.' + "png");
                if (!thumbnailFile.exists()) {
                    Bitmap result = ThumbnailUtils.createVideoThumbnail(path,
                            MediaStore.Video.Thumbnails.MICRO_KIND);
                    try {
                        FileOutputStream stream = new FileOutputStream(thumbnailFile);
                        BufferedOutputStream image = new BufferedOutputStream(stream);
                        try {
                            // PNG is lossless, so the quality value of 100 has no effect.
                            result.compress(Bitmap.CompressFormat.PNG, 100, image);
                            image.flush();
                        } finally {
                            // Closing in finally releases the file handle even when compress
                            // throws.
                            image.close();
                        }
                    } catch (Exception e) {
                        // A failed write, such as of a null thumbnail, leaves no file, so a
                        // later pass builds it again.
                        thumbnailFile.delete();
                    }
                }
            }
            catch (Throwable e){
            }
            return null;
        }
        @Override
        protected Object doInBackground(Object... input) {
            String[] uris = (String[]) input;
            return createThumbnail(uris);
        }
        @Override
        protected void onPostExecute(Object super_ret) {
            try {
                // This runs on the main thread for each finished task, and the grid is refreshed
                // only once, when the list becomes empty. The catch absorbs a null adapter when no
                // view was ever created.
                thumbnailTasks.remove(this);
                if (thumbnailTasks.size() == 0) {
                    adapter.notifyDataSetChanged();
                }
            }
            catch (Exception e) {

            }
        }
    }
    // The query thread adds to it while finished tasks remove from it on the main thread.
    List<ThumbnailTask> thumbnailTasks = Collections.synchronizedList(new ArrayList<ThumbnailTask>());
    StringBuilder builder;
    Formatter formatter;
    final class VideoAdapter extends ArrayAdapter {
        /**
         * Starts empty and is replaced wholesale by the shared videoList. getCount and getItem
         * read this list, not ArrayAdapter's own storage.
         */
        ArrayList<InfoEntry> videos = new ArrayList<InfoEntry>();
        private LayoutInflater inflater = null;
        public VideoAdapter(Context context){
            // The layout id given here is not used for cells, because getView inflates its own
            // layout.
            super(context, android.R.layout.simple_list_item_1);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        private ViewHolder holder = null;
        final class ViewHolder {
            public Integer position = -1;
            public TextView nameView = null;
            public ImageView iconView = null;
            public TextView groupView = null;
            public TextView extraView = null;
            public TextView createdView = null;
            public TextView durationView;
            public ProgressBar progressView;

        }
        @Override
        public Object getItem(int index) {
            return videos.get(index);
        }
        @Override
        public int getCount(){
            return videos.size();
        }
        /**
         * Reads the "pos" int from a preferences file named after the given key plus "vod". A
         * missing file or key yields 0, and so does any exception.
         */
        private int getSavedPosition(String name)
        {
            Integer saved = 0;
            try {
                String strFile = name+"vod";
                SharedPreferences prefs = context.getSharedPreferences(strFile,Context.MODE_MULTI_PROCESS);
                // Passing the int through Long.toString and parseInt returns the same value.
                saved = Integer.parseInt(Long.toString(prefs.getInt("pos", 0)));
                return saved;
            }
            catch (Exception e)
            {
                return saved;
            }
        }
        /**
         * Same lookup as getSavedPosition but for the "dur" int, again falling back to 0.
         */
        private int getSavedDuration(String name)
        {
            Integer saved = 0;
            try {
                String strFile = name+"vod";
                SharedPreferences prefs = context.getSharedPreferences(strFile,Context.MODE_MULTI_PROCESS);
                saved = Integer.parseInt(Long.toString(prefs.getInt("dur", 0)));
                return saved;
            }
            catch (Exception e)
            {
                return saved;
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup){
            // A recycled cell carries its ViewHolder as its tag, so the findViewById lookups run
            // only when a new cell is inflated.
            if (view == null){
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.zeipel_video_item_grid, null);
                holder.iconView = (ImageView)view.findViewById(R.id.icon);
                holder.nameView = (TextView)view.findViewById(R.id.textViewName);
                holder.groupView = (TextView)view.findViewById(R.id.textViewGroup);
                holder.extraView = (TextView)view.findViewById(R.id.textViewGroup);
                holder.createdView = (TextView)view.findViewById(R.id.textViewCreated);
                holder.durationView = (TextView)view.findViewById(R.id.textDuration);
                holder.progressView = (ProgressBar)view.findViewById(R.id.VodProgress);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }
            // This key must match the naming in ThumbnailTask.createThumbnail. A cell bound before
            // its file exists is bound again by the refresh after the last thumbnail task
            // finishes.
            String key = DeviceInfo.hexDigest(videos.get(position).name);
            File thumbnailFile = new File(context.getCacheDir(), key + '.' + "png");
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + thumbnailFile.getAbsolutePath(), holder.iconView);
            holder.nameView.setText(videos.get(position).version);
            holder.createdView.setText(videos.get(position).url);
            holder.durationView.setText(videos.get(position).description);

            // The hex key, not the raw path, names the preferences file read here, so whatever
            // stores playback progress must use that same key with the "vod" suffix.
            int seek = getSavedPosition(key);
            int duration = getSavedDuration(key);
            int percent = 0;
            // The bar shows 0 unless both values are positive. For example, a seek of 59600
            // against a duration of 60000 gives 59500 < 59600, so seek becomes 60000 and the bar
            // shows 100. A seek of 30000 gives 50, and the cast truncates, so 99.9 shows as 99.
            if (seek > 0 && duration > 0) {
                // Within the last half second counts as watched to the end
                if (duration - 500 < seek) {
                    seek = duration;
                }
                float p =  ((float) seek / (float) duration) * 100;
                percent = (int) p;
            }
            holder.progressView.setProgress(percent);
            return view;

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the views and adapter are built here, and loading starts in onViewCreated.
        View root = inflater.inflate(R.layout.zeipel_video_fragment, container, false);
        progressBar = (ProgressBar) root.findViewById(R.id.loadvideos);
        gridView = (GridView) root.findViewById(R.id.gridView1);
        // Uses the context saved in onCreate, which runs before onCreateView.
        adapter = new VideoAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes adapter.videos, the list the grid shows. name carries the path
                // and version the display name, passed as the "path" and "name" extras.
                bundle.putString("path", adapter.videos.get(position).name);
                bundle.putString("name", adapter.videos.get(position).version);
                Intent intent = new Intent(getActivity(), AlradexPlayer.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        return root;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        builder = new StringBuilder();
        formatter = new Formatter(builder, Locale.getDefault());
        // context must be set here, before onCreateView builds the adapter with it.
        instance = this;
        context = getActivity();
        cache = new DeviceInfo(context);
        // Needed for onCreateOptionsMenu to be called, which supplies the reload item handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.main_sub_plugins, menu);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On Android 6.0 and later the read permission is checked at run time. Without it, the
        // method returns without loading and leaves the grid as it was created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = getActivity();
            if (context.checkPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                loadTask = new LoadVideosTask();
                // Queries only while no list is cached in the process. Otherwise the cached list
                // is reused, so newly added videos appear only after the reload menu item.
                if (VideoApplication.instance.videoList == null)
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else if (adapter != null) {
                    adapter.videos = VideoApplication.instance.videoList;
                    progressBar.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    gridView.clearFocus();
                    int count = adapter.getCount();
                    if(count > 0)
                        gridView.setSelection(0);
                }
            }
            return;
        }
        // Below Android 6.0 the permission is granted at install, so the same load-or-reuse steps
        // run without a check.
        loadTask = new LoadVideosTask();
        if (VideoApplication.instance.videoList == null)
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else if (adapter != null) {
            adapter.videos = VideoApplication.instance.videoList;
            gridView.clearFocus();
            int count = adapter.getCount();
            if(count > 0)
                gridView.setSelection(0);
            progressBar.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item_) {
        int id = item_.getItemId();
        if (id != R.id.action_plugins_reload)
            return super.onOptionsItemSelected(item_);
        // Reload always queries again and replaces the shared list, even when one exists.
        // Thumbnails already on disk are kept, and execute() runs on AsyncTask's default executor.
        loadTask = new LoadVideosTask();
        loadTask.execute();
        return true;
    }
    @Override
    public void onDestroy() {
        // cancel(true) may interrupt the query thread. A cancelled AsyncTask skips onPostExecute,
        // so the load task does not update views after the fragment is gone.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        instance = null;
        super.onDestroy();
    }
}
