/*
 * List adapter that turns playlist entries held as JSON objects into row or grid views. For each
 * entry, getView reads the title, index, group and URI. It then looks up a saved playback position
 * and duration, stored in shared preferences under a hash of the URI, to draw a watched-progress
 * bar. It also loads a thumbnail through the image loader. When an entry has no thumb, the
 * thumbnail address is built from the base address set in the constructor and the Base64 form of
 * the title. The selected row gets a border, and time text comes from a formatter that all calls
 * share.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.device.metrics.AppConfig;
import com.device.metrics.DeviceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.R;
import d.d.HtmlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlaylistAdapter extends ArrayAdapter<JSONObject> implements
        Filterable {
    public Context context = null;
    /**
     * -1 means no row is highlighted; getView compares this value with each position, so a change
     * takes effect as rows are next bound.
     */
    public int selectedPosition = -1;
    private LayoutInflater inflater;
    /**
     * Chooses the grid row layout over the list one and hides the URI line. A recycled view keeps
     * the layout it was first inflated with, so a change only affects newly inflated rows.
     */
    boolean gridMode = false;
    private boolean hasPendingLoad = false;
    private DeviceInfo deviceInfo;

    /**
     * Shared by formatTime, which clears the builder before each use; the formatter writes into
     * the builder using the default locale.
     */
    StringBuilder timeBuilder;
    Formatter timeFormatter;
    boolean showUri = false;
    private ArrayList<JSONObject> items;
    /**
     * Static, so every adapter shares one value, and each constructor overwrites it.
     */
    public static String baseUrl="";
    /**
     * Caches a row's child views on the row through setTag, so recycled rows skip the findViewById
     * lookups. The progress fields stay null when the layout has no progress group.
     */
    final class ViewHolder {
        public Integer lastPosition = -1;
        public TextView nameView = null;
        public ImageView iconView = null;
        public TextView groupView = null;
        public TextView uriView = null;
        public TextView indexView = null;
        public LinearLayout progressGroup;
        public TextView playedTimeView;
        public TextView durationView;
        public ProgressBar progressBar;
    }
    /**
     * Passes a simple platform row layout to the superclass, but getView inflates its own layouts
     * and never uses that one.
     */
    public PlaylistAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        items = new ArrayList<JSONObject>();
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        deviceInfo = new DeviceInfo(context);
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        baseUrl = AppConfig.decryptParam(AppConfig.encodedPathA);
    }

    public final Filter getFilter() {
        Filter filter = new Filter() {
   
            protected final Filter.FilterResults performFiltering(
                    CharSequence constraint) {
                for(int i=0;i<getCount();i++){
                   
                    }
                
                return null;
            }

            protected final void publishResults(
                    CharSequence constraint,
                    FilterResults results) {
            }
        };
        return filter;
    }

    /**
     * Ids are the positions themselves, which matches hasStableIds reporting false.
     */
    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
      
            
        ViewHolder viewHolder = null;
        // A new row is inflated without a parent and its views are cached in a holder; a recycled
        // row reuses the holder stored in its tag.
        if (convertView == null) {            
            viewHolder = new ViewHolder();
            View view = null;
            if (!gridMode)
                view = inflater.inflate(R.layout.playlist_item, null);
            else
                view = inflater.inflate(R.layout.playlist_item_grid, null);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.icon);
            viewHolder.nameView = (TextView) view
                    .findViewById(R.id.textViewName);
            viewHolder.groupView = (TextView) view
                    .findViewById(R.id.textViewGroup);
            viewHolder.uriView = (TextView) view
                    .findViewById(R.id.textViewUri);
            viewHolder.indexView = (TextView) view
                    .findViewById(R.id.textid);
         
            viewHolder.progressGroup = (LinearLayout) view
                    .findViewById(R.id.VodProgressGroup);
            // Only layouts that contain the progress group get the time and progress views; later
            // code checks progressGroup before touching them.
            if (viewHolder.progressGroup != null) {
                   viewHolder.playedTimeView = (TextView) view
                           .findViewById(R.id.PlayedTime);
                   viewHolder.durationView = (TextView) view
                           .findViewById(R.id.DurationTime);
                   viewHolder.progressBar = (ProgressBar) view
                           .findViewById(R.id.VodProgress);
           }
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Drawable draw = null;
        if (position == selectedPosition) {
            draw = ContextCompat.getDrawable(
                    this.getContext(), R.drawable.shaped_border_selected);
        }
        // The background is set on every bind, either to the border or to null, so a recycled row
        // does not keep an old highlight.
        convertView.setBackground(draw);
        String thumb = "";
        String title = "";
        String group="";
        try {
            title = getItem(position).getString("title");
            // Only the first '@' splits the text: the part before it becomes the group and the
            // rest becomes the title. Example: "News @ Channel 1" gives group "News" and, after
            // trimming, title "Channel 1".
            if (title.indexOf("@") >= 0) {
                group=title.substring(0, title.indexOf("@")).trim();
                title = title.substring(title.indexOf("@") + 1);
            }           
            title = title.trim();
            // The title is HTML-escaped and then parsed back, so any markup shows as literal text;
            // on N and later the overload with a mode flag is used.
            String str = HtmlUtils.escapeHtml(title);
            Html.fromHtml(str);
            Spanned spanned= null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned= Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
              } else {
                  spanned = Html.fromHtml(str);
              }
           
            // Shows the zero-based "ida" field as a one-based label, so ida 4 gives "5.". A
            // missing ida throws JSONException, and the rest of this block is skipped.
            viewHolder.indexView.setText((getItem(position).getInt("ida") + 1) + ".");
            Integer.valueOf(getItem(position).getInt("ida") + 1);
            viewHolder.nameView.setText(trimNewlines(spanned));

            try {
                // A missing "group" key leaves the group line empty. This text comes from that
                // key, while the thumbnail address uses the group parsed from the title.
                viewHolder.groupView.setText(getItem(position).getString("group"));
            } catch (Exception e) {
                viewHolder.groupView.setText("");
            }          
             // The URI line appears only in list mode with showUri on, and it is hidden otherwise
             // so recycled rows do not keep it.
             if ((showUri) && !gridMode) {                
                  
                    viewHolder.uriView.setText(getItem(position).optString("uri"));
                    viewHolder.uriView.setVisibility(View.VISIBLE);
                } else {
                     viewHolder.uriView.setVisibility(View.GONE);
                }
            
             if (viewHolder.progressGroup != null) {
                 // Progress is keyed by a digest of the URI. getSavedPosition and getSavedDuration
                 // read "pos" and "dur" in milliseconds from preferences named with that digest
                 // plus "vod".
                 str = DeviceInfo.hexDigest(getItem(position).optString("uri"));
                 int savedPosition = getSavedPosition(str);
                 int savedDuration = getSavedDuration(str);
                
                 // A position of 0 hides the progress group. Example with duration 60000: position
                 // 59700 lies within 500 ms of the end, so it becomes 60000 and the bar shows 100,
                 // while position 30000 shows 50. An unknown duration shows "--:--" and an empty
                 // bar.
                 if (savedPosition > 0) {
                        viewHolder.progressGroup.setVisibility(View.VISIBLE);
                        viewHolder.playedTimeView.setText(formatTime(savedPosition));
                        if (savedDuration > 0) {
                              viewHolder.durationView.setText(formatTime(savedDuration));
                             // Treat the last half second as fully watched
                             if (savedDuration - 500 < savedPosition)
                                   savedPosition = savedDuration;
                             int percent = (int) (((float) savedPosition / savedDuration) * 100);
                             viewHolder.progressBar.setProgress(percent);
                         } else {
                               viewHolder.durationView.setText("--:--");
                               viewHolder.progressBar.setProgress(0);
                         }
                     } else {
                               viewHolder.progressGroup.setVisibility(View.GONE);
                     }
             }
             
            // A missing "thumb" throws here and leaves thumb empty, so the generated address is
            // used; the icon's position tag is set only when thumb exists.
            thumb = getItem(position).getString("thumb");
            viewHolder.iconView.setTag(position);
        } catch (JSONException e) {
        }
        
        // With no thumb, the image address is baseUrl plus the Base64 of the trimmed title, with
        // the group as the "cc" parameter, both URL-encoded.
        if (!thumb.isEmpty()){
            ImageLoader.getInstance().displayImage(thumb, viewHolder.iconView);
        } else {
            try {
                // The Base64 bytes are plain ASCII, so reading them as UTF-8 loses nothing.
                // Example: title "Hi" encodes to "SGk=", which URL-encodes to "SGk%3D".
                byte[] data = title.getBytes();
                byte[] base64 = Base64.encode(data, Base64.NO_WRAP);
                String base = new String(base64, "UTF-8");
                String purl=baseUrl+URLEncoder.encode(base, "UTF-8")+"&cc="+URLEncoder.encode(group, "UTF-8");
                ImageLoader.getInstance().displayImage(purl, viewHolder.iconView);
            } catch (UnsupportedEncodingException e) {
            }
            
        }
        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }
    /**
     * Any failure yields 0, which callers treat as no saved
     * position.
     */
    private int getSavedPosition(String hash) {
        // The preferences open in multi-process mode so values written by another process are read
        // again. The int goes through Long.toString and parseInt and comes back unchanged.
        Integer value =0;

        try{

            value = Integer.parseInt(Long.toString(context.
                    getSharedPreferences(hash+"vod", Context.MODE_MULTI_PROCESS).getInt("pos", 0)));

        } catch(Exception e)  { value =0;}
        return value;
    }
    /**
     * Same lookup as getSavedPosition, but for the "dur" key; any exception, including one from a
     * value stored under another type, gives 0.
     */
    private int getSavedDuration(String hash) {
        Integer value =0;
        try{
            value = Integer.parseInt(Long.toString(context.
                    getSharedPreferences(hash+"vod", Context.MODE_MULTI_PROCESS).getInt("dur", 0)));

        } catch(Exception e)  { value =0;}
        return value;
    }

    /**
     * Shows whole seconds only, and hours appear only when nonzero. Examples: 65000 ms gives
     * "01:05", and 3725000 ms gives "1:02:05". The builder is reset first because the formatter
     * appends to it.
     */
    private String formatTime(int timeMs) {

        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        timeBuilder.setLength(0);
        Object formatted = hours > 0 ?
        this.timeFormatter.format("%d:%02d:%02d",
        new Object[] { Integer.valueOf(hours),
                Integer.valueOf(minutes),
                Integer.valueOf(seconds) })
        :
            this.timeFormatter.format("%02d:%02d",
                    new Object[] {
                    Integer.valueOf(minutes),
                    Integer.valueOf(seconds)
                    });
        return formatted.toString();

    }

    /**
     * Strips every trailing newline and then every leading one, so "\nTitle\n\n" becomes "Title".
     * Empty text, or text made only of newlines, makes charAt go out of range; that exception is
     * caught and whatever has been trimmed so far is returned, so "\n\n" yields "". Only '\n' is
     * removed, not other whitespace.
     */
    private static CharSequence trimNewlines(CharSequence text) {
        try{
        while (text.charAt(text.length() - 1) == '\n') {
            text = text.subSequence(0,
                    text.length() - 1);
        }
        while (text.charAt(0) == '\n') {
            text = text.subSequence(1,
                    text.length());
        }
        }catch(Exception ex){}
        return text;
    }


}
