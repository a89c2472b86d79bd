/*
 * Shows a dialog listing the fonts found on the device, each row drawn in its own typeface, and
 * reports the chosen font's path and name to a listener. getInstance() keeps one shared fragment
 * and must be called first, because it supplies the Activity context and the initially selected
 * path that onCreateView() relies on. onCreateView() locks the screen to its current orientation,
 * builds parallel path and name lists with the default entry first, and binds them through
 * FontListAdapter. A row click stores the choice and dismisses; onDestroyView() restores the
 * orientation, reports the selection and clears the shared instance.
 */
package org.alradex.font;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FontDialogFragment extends DialogFragment {

    /**
     * Receives the font file path and display name; the default entry arrives as an empty path
     * with defaultLabel as its name.
     */
    public static interface OnFontSelectedListener {
        void onFontSelected(final String path, final String name);
    };

    /**
     * Read only when the list is built in onCreateView(), so a change affects dialogs created
     * afterwards.
     */
    public static String defaultLabel = "System Default";

    private static FontDialogFragment instance;

    /**
     * While an instance exists, later calls return it unchanged and ignore their context and path.
     * The instance is cleared only in onDestroyView().
     */
    public static FontDialogFragment getInstance(Context context, final String selectedFontPath) {
        if (instance == null) {
            instance = new FontDialogFragment();
            instance.context = context;
            instance.selectedPath = selectedFontPath;
        }
        return instance;
    }

    /**
     * Row k shows entry k of the enclosing fragment's fontNames and fontPaths, so the adapter
     * works only after onCreateView() has filled both lists.
     */
    public final class FontListAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return fontNames.size();
        }

        @Override
        public final Object getItem(int index) {
            return fontNames.get(index);
        }

        @Override
        public final long getItemId(int index) {
            return index;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused; only a missing one is inflated from the platform
            // single-choice layout.
            View view = convertView;
            if (view == null) {
                LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inf.inflate(android.R.layout.select_dialog_singlechoice, parent, false);
            }
            if (view != null) {
                CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
                text.setTextColor(textColor);
                text.setChecked(position == selectedIndex);
                Typeface tf = Typeface.DEFAULT;
                // An empty path marks the default row, which keeps Typeface.DEFAULT; other rows
                // load their font file each time the row is bound, with no caching.
                if (!fontPaths.get(position).equals("")) {
                    try {
                        tf = Typeface.createFromFile(fontPaths.get(position));
                    } catch (Exception e) {
                        // unreadable font file: keep the default typeface
                    }
                }
                text.setTypeface(tf);
                text.setText(fontNames.get(position));
            }
            return view;
        }
    }

    public int textColor = Color.WHITE;
    /**
     * Called on a row click and again from onDestroyView(), so one click yields two calls with the
     * same path and name.
     */
    public OnFontSelectedListener listener = null;
    Context context;
    /**
     * Index into the parallel lists; font rows start at 1 because row 0 is the default entry.
     */
    int selectedIndex = 0;
    List<String> fontPaths;
    List<String> fontNames;
    String selectedPath;
    private String selectedName;
    private int originalOrientation;

    FontListAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.common.resources.AppResources.LayoutIds.zeipel_fontdialog_layout, container, false);
        // Saved so onDestroyView() can undo the orientation lock below.
        originalOrientation=((Activity) context).getRequestedOrientation();
        getResources().getConfiguration();
        
        int displayRotation = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getRotation();
        
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
                
                // if the device's natural orientation is portrait:
                boolean isPortrait =
                        (displayRotation == Surface.ROTATION_0
                        || displayRotation == Surface.ROTATION_180)
                        && height > width
                        || (displayRotation == Surface.ROTATION_90
                        || displayRotation == Surface.ROTATION_270)
                        && width > height;
                // lock the current orientation while the dialog is shown
                switch (displayRotation) {
                // Each case locks the fixed orientation matching the current rotation. Example: a
                // phone whose natural orientation is portrait, at ROTATION_90, has width > height,
                // so isPortrait is true and LANDSCAPE is locked; a device whose natural
                // orientation is landscape, at ROTATION_90, has height > width, so
                // REVERSE_PORTRAIT is locked.
                case Surface.ROTATION_0:
                    ((Activity) context).setRequestedOrientation(isPortrait ?
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : 
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_90:
                    ((Activity) context).setRequestedOrientation(isPortrait ?
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : 
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_180:
                    ((Activity) context).setRequestedOrientation(isPortrait ?
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : 
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    ((Activity) context).setRequestedOrientation(isPortrait ?
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE :
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    ((Activity) context).setRequestedOrientation(isPortrait
                                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                }
        // getDialog() is null when the fragment is embedded instead of shown as a dialog; a window
        // feature must be requested before the dialog's content is set.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE); // remove title
        }
        // Fonts keyed by path in ascending name order, or null when none were found.
        HashMap<String, String> map = FontLoader.loadSystemFonts();
        fontPaths = new ArrayList<String>();
        fontNames = new ArrayList<String>();
        // Row 0 is the default entry with an empty path, keeping both lists the same length so
        // index k names the same font in each.
        fontNames.add(defaultLabel);
        fontPaths.add("");
        if (map != null) {
            int i = 0;
            for (String key : map.keySet()) {
                fontPaths.add(key);
                fontNames.add(map.get(key));
                // i counts map entries, so the match is offset by one for the default row: a
                // selectedPath equal to the third key (i = 2) gives selectedIndex 3.
                if (key.equals(selectedPath)) {
                    selectedIndex = i + 1;
                    selectedName = map.get(key);
                }
                i++;
            }
        }
        // selectedPath must not be null here. If it is neither empty nor among the loaded fonts,
        // selectedIndex stays 0 and selectedName stays null, so the default row is checked but
        // onDestroyView() reports a null name.
        if (selectedPath.equals("")) {
            selectedIndex = 0;
            selectedName = defaultLabel;
        }
        adapter = new FontListAdapter();
        ListView lv = (ListView) view.findViewById(com.common.resources.AppResources.ViewIds.listViewFonts);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Without a listener the click only dismisses and the stored selection is left
                // unchanged.
                if (listener != null) {
                    selectedPath = fontPaths.get(position);
                    selectedName = fontNames.get(position);
                    listener.onFontSelected(fontPaths.get(position), fontNames.get(position));
                }
                dismiss();
            }
        });
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
    	((Activity) context).setRequestedOrientation(originalOrientation);
        // If the dialog closed without a row click, this reports the path and name found in
        // onCreateView().
        if (listener != null) {
            listener.onFontSelected(selectedPath, selectedName);
        }
        // The next getInstance() call builds a fresh fragment with the context and path it is
        // given.
        instance = null; // reset singleton
        super.onDestroyView();
    }
}
