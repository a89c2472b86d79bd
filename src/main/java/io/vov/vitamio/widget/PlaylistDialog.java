/*
 * Shows a JSON array of playlist entries in a list or a grid that share one PlaylistAdapter, with
 * a title filter, back navigation through a stack of earlier arrays and an optional exit button.
 * Loading an array writes each entry's index into an "ida" field, and a click reports title, uri,
 * ida and intent to the PlaylistListener before dismissing; a dismissal without a choice reports
 * dismissResult through onDismissed instead. The list or grid choice is stored in the
 * "playlistview" shared preferences, while the filter text and the visible flag are static and
 * outlive any one instance. A key listener on the dialog pages through the current view with
 * configured or default keys, and onStart sizes the window, binds the adapter to both views and
 * restores the selection.
 */
package io.vov.vitamio.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.vov.vitamio.R;
import org.alradex.player.FinishOnCreateFragment;

public final class PlaylistDialog extends FinishOnCreateFragment
{
	/**
	 * Copied into adapter.showUri when the view is created.
	 */
	public boolean compact = false;
	public Context context;
	/**
	 * Reset to false on each onCreateView and set true by an item click, which stops onDismiss
	 * from calling onDismissed.
	 */
	public Boolean itemChosen = false;

	/**
	 * The array currently shown; if it is null, the NullPointerException from the loading loops is
	 * caught and the adapter is left empty.
	 */
	public JSONArray items;
	private Boolean showExitButton = false;
	private boolean attached = false;
	/**
	 * This flag is static, so it is shared by all instances. It is set on attach and cleared on
	 * dismiss, in onDetach() and in onDestroyView().
	 */
	public static boolean visible = false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attached = true;
		visible = true;
	}

	/*
	Listener called when an item in the list is selected
	or when the dialog is dismissed without a choice
	*/
	public interface PlaylistListener {
        /**
         * index is the entry's "ida" value, its position in the array that was loaded; intent is
         * "local" when the entry has no "intent" field.
         */
        void onItemSelected(String title, String uri, int index, String intent);
		/**
		 * Receives dismissResult: initially the showExitButton value, or false after the exit
		 * button.
		 */
		void onDismissed(Boolean result);
    }
	
	PlaylistAdapter adapter;
	/**
	 * The "ida" of the entry to select; findSelectedIndex maps it to an adapter position, and -1
	 * selects the first row.
	 */
	public int selectedId;
	/**
	 * Read by the key listener as {"fw":{"keyCode","scanCode"},"bw":{"keyCode","scanCode"}}; a
	 * missing field falls back to the default paging keys.
	 */
	public JSONObject keyConfig;
	/**
	 * Stack of arrays whose top is the page being shown; the back button is visible only while it
	 * holds more than one.
	 */
	public Stack<JSONArray> history;
	ImageButton backButton;
	private ImageButton exitButton;
	ImageButton imageViewType;
    	
	/**
	 * showExitButton also becomes the initial dismissResult, so with the exit button shown a
	 * dismissal without a choice reports true unless the exit button itself was used.
	 */
	public static PlaylistDialog newInstance(Context context, Boolean showExitButton, JSONObject keyConfig) {
		PlaylistDialog dialog = new PlaylistDialog();
		dialog.showExitButton = showExitButton;
		dialog.dismissResult = showExitButton;
        dialog.context = context;
        dialog.keyConfig = keyConfig;
        return dialog;
	}
	
	
	/**
	 * Used by onDestroyView to find and remove a fragment added under this tag.
	 */
	public String tag = null;
	Boolean dismissResult = false;
	public PlaylistListener listener = null;

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		visible = false;
		if(!itemChosen && listener != null)
			listener.onDismissed(dismissResult);
	}
	
	private int originalOrientation;
	/*
	On the creation of the view we create the list and handle the back, exit and view type buttons
	*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(context == null)
			context = getActivity();
		
		itemChosen = false;
		originalOrientation = ((Activity)context).getRequestedOrientation();
		
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// Installs the paging key handler on the dialog so key presses reach it while the
			// dialog has focus.
			getDialog().setOnKeyListener(keyListener);
		}
        View view = inflater.inflate(R.layout.fragment_playlist_options, container, false);
        
        backButton = (ImageButton) view.findViewById(R.id.imageBack);
        
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is only visible while history holds more than one array, so after the
				// top is removed peek still has an array to return.
				adapter.clear();
				
				// Go back to the previous page of the history
				history.remove(history.size()-1);
				items = history.peek();
				
				if(history != null && history.size() > 1)
					backButton.setVisibility(View.VISIBLE);
				else
					backButton.setVisibility(View.GONE);
				
				// A new page starts with its first row selected and with the filter text dropped.
				selectedId = -1;
				searchText = "";
				
				try {
					for(int i=0;i<items.length();i++){
						try {
							JSONObject jsonObj = items.getJSONObject(i);
							// Renumbers "ida" for this page, so the third entry gets ida 2
							// whatever page it came from.
							jsonObj.put("ida", i);
							adapter.add(jsonObj);
						} catch (JSONException e) {
						}
					}
				} catch (Exception e) {
					adapter.clear();
				}
				
				// Rebinds the refilled adapter to both views before the selection is applied.
				listView.setAdapter(adapter);
				gridView.setAdapter(adapter);
				selectItem(selectedId);
				if(adapter.gridMode)gridView.requestFocus();
				else listView.requestFocus();
			}
		});
        
        exitButton = (ImageButton) view.findViewById(R.id.imageExit);
        
        exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing through the exit button always reports false to onDismissed.
				dismissResult = false;
				dismiss();
			}
		});
        
        if(showExitButton)
        	exitButton.setVisibility(View.VISIBLE);
        
        if(history != null && history.size() > 1)
			backButton.setVisibility(View.VISIBLE);
		else
			backButton.setVisibility(View.GONE);
        
        imageViewType = (ImageButton) view.findViewById(R.id.imageViewType);
        
        imageViewType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Switching stores the mode being entered (true for list) and sets the button icon
				// to the image of the other mode.
				if(adapter != null)
			    {
					if(adapter.gridMode)
					{
						listView.setVisibility(View.VISIBLE);
				    	gridView.setVisibility(View.GONE);
				    	saveListMode(true);
						adapter.gridMode = false;
				    	adapter.notifyDataSetChanged();
				    	imageViewType.setImageResource(R.drawable.mediacontroller_playlis_grid);
					}
					else
					{
						saveListMode(false);
						listView.setVisibility(View.GONE);
				    	gridView.setVisibility(View.VISIBLE);
				    	adapter.gridMode = true;
				    	adapter.notifyDataSetChanged();
				    	imageViewType.setImageResource(R.drawable.mediacontroller_playlist);
				    }
			    }
			}
		});
        
        listView = (ListView) view.findViewById(R.id.playlist);
        gridView = (GridView) view.findViewById(R.id.gridView1);
        
        listView.setOnScrollListener(scrollListener);
        gridView.setOnScrollListener(scrollListener);

        adapter = new PlaylistAdapter(context);
        
        SharedPreferences settings = context.getSharedPreferences("playlistview", Context.MODE_MULTI_PROCESS);
    	
    	// The preference defaults to true, so the list view shows until the user first switches to
    	// the grid.
    	if(settings.getBoolean("list", true))
    	{
    		listView.setVisibility(View.VISIBLE);
        	gridView.setVisibility(View.GONE);
        	adapter.gridMode = false;
        }
    	else
    	{
	    	listView.setVisibility(View.GONE);
	    	gridView.setVisibility(View.VISIBLE);
	    	adapter.gridMode = true;
    	}
    	
    	adapter.notifyDataSetChanged();
        
        adapter.showUri = compact;
        
        gridView.setOnItemClickListener(itemClickListener);
        listView.setOnItemClickListener(itemClickListener);
        
        // A filter left over in the static searchText skips the full load; setting that text into
        // the EditText further down fires onTextChanged, which fills the adapter with only the
        // matching entries.
        if(searchText.isEmpty()){
        	try {
        		for(int i=0;i<items.length();i++){
        			try {
        				JSONObject jsonObj = items.getJSONObject(i);
        				jsonObj.put("ida", i);
        				adapter.add(jsonObj);
        			} catch (JSONException e) {
        			}
        		}
        		adapter.notifyDataSetChanged();
        	} catch (Exception e) {
        		adapter.clear();
        	}
        }
        
        final EditText editTextFilter = (EditText) view.findViewById(R.id.inputSearch);
        
        ((ImageButton) view.findViewById(R.id.btnClearFilter)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editTextFilter.setText("");
				searchText = "";
			}
		});
        
        editTextFilter.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Unlike the filtered branch, this one does not rewrite "ida", so entries keep the
				// index from their last load.
				if(s.length() == 0)
				{
					// Empty filter: show all the items again
					adapter.clear();
					searchText = "";
					try {
						for(int i=0;i<items.length();i++){
							try {
								JSONObject jsonObj = items.getJSONObject(i);
								adapter.add(jsonObj);
							} catch (JSONException e) {
							}
						}
					} catch (Exception e) {
						adapter.clear();
					}
				}
				else
				{
					// Keep only the items whose title contains the filter text
					adapter.clear();
					searchText = s.toString();
					try {
						for(int i=0;i<items.length();i++){
							try {
								JSONObject jsonObj = items.getJSONObject(i);
								jsonObj.put("ida", i);
								// Case-insensitive substring match: the filter "rock" keeps the
								// title "Classic Rock Hits"; an entry with no "title" throws
								// JSONException and is skipped.
								if(jsonObj.getString("title").toLowerCase().contains(s.toString().toLowerCase()))
									adapter.add(jsonObj);
							} catch (JSONException e) {
							}
						}
					} catch (Exception e) {
						adapter.clear();
					}
				}
				adapter.notifyDataSetChanged();
				// Reselects the previously chosen entry by its ida; if the filter removed it, -1
				// is passed and the first row is selected.
				selectItem(findSelectedIndex());
			}
		});
        
        if(!searchText.isEmpty())
        	editTextFilter.setText(searchText);
		
		return view;
	}
	
	/**
	 * Writes synchronously with commit, so the chosen mode is stored by the time this returns.
	 */
	private void saveListMode(Boolean list) {
		SharedPreferences settings = context.getSharedPreferences("playlistview", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("list", list);
		editor.commit();
	}
	
	ListView listView;
	GridView gridView;
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if(listener != null){
				try {
					// An entry missing "title", "uri" or "ida" throws JSONException, so the
					// listener is not called, but the dialog is still dismissed below.
					JSONObject jsonObj = adapter.getItem((int) id);
					String title = jsonObj.getString("title");
					String uri = jsonObj.getString("uri");
					String intent = "local";
					try {
						intent = jsonObj.getString("intent");
					} catch (Exception e) {
					}
					int ida = jsonObj.getInt("ida");
					itemChosen = true;
					listener.onItemSelected(title, uri, ida, intent);
				} catch (JSONException e) {
				}
				// Allowing state loss lets the dismissal happen even after the activity has saved
				// its state.
				dismissAllowingStateLoss();
			}
		}
	};
	
	/* +------------------+
    * |     KeyEvent     |
    * +------------------+*/
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

	    @Override
	    public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
	    	// Keys are matched on both scan code and key code, so the same key code from a
	    	// different scan code does not page.
	    	int scancode=event.getScanCode();
	    	int firstVisible, lastVisible, selectedItem;
        	
        	if(adapter.gridMode)
	    	{
        		firstVisible=gridView.getFirstVisiblePosition();
        		lastVisible=gridView.getLastVisiblePosition();
        		selectedItem=gridView.getSelectedItemPosition();
        	}
        	else
        	{
	            firstVisible=listView.getFirstVisiblePosition();
	            lastVisible=listView.getLastVisiblePosition();
	            selectedItem = listView.getSelectedItemPosition();
        	}
        	
            // Only the first key-down of a press pages; repeats and key-up events fall through to
            // return false.
            if(event.getRepeatCount()==0 && event.getAction()==KeyEvent.ACTION_DOWN){
	            // Page keys configured by the caller
	            if(keyConfig != null)
	            try {
					// Any missing object or field throws here; the exception is caught and the
					// default keys below are checked instead.
					int fwkeyCode = keyConfig.getJSONObject("fw").getInt("keyCode");
					int fwscanCode = keyConfig.getJSONObject("fw").getInt("scanCode");
					
					int bwkeyCode = keyConfig.getJSONObject("bw").getInt("keyCode");
					int bwscanCode = keyConfig.getJSONObject("bw").getInt("scanCode");
					
					if(scancode==fwscanCode && keyCode == fwkeyCode)
					{
						if(adapter.gridMode)
				    	{
							gridView.requestFocus();
							// Forward paging in the grid moves to one past the last visible cell,
							// in the list to the last visible row: a list showing rows 10 to 19
							// selects 19, a grid showing 0 to 11 selects 12.
							firstVisible=lastVisible+1;
				    	}
	            		else
	            		{
	            			listView.requestFocus();
		            		firstVisible=lastVisible;
	            		}
			            if(firstVisible<0)firstVisible=0;
			            // Keeps the target within 0..count-1. With an empty adapter the second
			            // clamp wins and firstVisible ends as -1.
			            if(firstVisible>adapter.getCount()-1)firstVisible=adapter.getCount()-1;
			            
			            if(adapter.gridMode)
				    	{
			            	gridView.setSelection(firstVisible);
				            gridView.smoothScrollToPosition(firstVisible);
				    	}
	            		else
	            		{
	            			listView.setSelection(firstVisible);
				            listView.smoothScrollToPosition(firstVisible);
	            		}
			            return true;
					}
					else if(scancode==bwscanCode && keyCode == bwkeyCode)
					{
						// Backward paging moves back by the visible span from the selection: a
						// list showing rows 20 to 29 with row 25 selected goes to 25-9=16, and the
						// grid goes one further to 15.
						firstVisible=selectedItem-(lastVisible-firstVisible);
						if(adapter.gridMode)
				    	{
							firstVisible=firstVisible-1;
							gridView.requestFocus();
				    	}
	            		else
	            		{
		            		listView.requestFocus();
	            		}
			            // With no selection getSelectedItemPosition returns -1, so the target is
			            // negative and is clamped to 0 here.
			            if(firstVisible<0)firstVisible=0;
			            if(firstVisible>adapter.getCount()-1)firstVisible=adapter.getCount()-1;
			            
			            if(adapter.gridMode)
				    	{
			            	gridView.setSelection(firstVisible);
				            gridView.smoothScrollToPosition(firstVisible);
				    	}
	            		else
	            		{
	            			listView.setSelection(firstVisible);
				            listView.smoothScrollToPosition(firstVisible);
	            		}
			            return true;
					}
				} catch (Exception e) {
				}
	            
	            // Default page keys
	            if(scancode==407 || keyCode==KeyEvent.KEYCODE_BUTTON_R1){
					if(adapter.gridMode)
			    	{
						gridView.requestFocus();
						firstVisible=lastVisible+1;
			    	}
            		else
            		{
            			listView.requestFocus();
	            		firstVisible=lastVisible;
            		}
		            if(firstVisible<0)firstVisible=0;
		            if(firstVisible>adapter.getCount()-1)firstVisible=adapter.getCount()-1;
		            
		            if(adapter.gridMode)
			    	{
		            	gridView.setSelection(firstVisible);
			            gridView.smoothScrollToPosition(firstVisible);
			    	}
            		else
            		{
            			listView.setSelection(firstVisible);
			            listView.smoothScrollToPosition(firstVisible);
            		}
		            return true;
				}
				else if(scancode==412 || keyCode==KeyEvent.KEYCODE_BUTTON_L1){
					firstVisible=selectedItem-(lastVisible-firstVisible);
					if(adapter.gridMode)
			    	{
						firstVisible=firstVisible-1;
						gridView.requestFocus();
			    	}
            		else
            		{
	            		listView.requestFocus();
            		}
		            if(firstVisible<0)firstVisible=0;
		            if(firstVisible>adapter.getCount()-1)firstVisible=adapter.getCount()-1;
		            
		            if(adapter.gridMode)
			    	{
		            	gridView.setSelection(firstVisible);
			            gridView.smoothScrollToPosition(firstVisible);
			    	}
            		else
            		{
            			listView.setSelection(firstVisible);
			            listView.smoothScrollToPosition(firstVisible);
            		}
		            return true;
				}
	        }
            // Unhandled keys return false so the dialog's normal key handling still runs.
            return false;
	    }
	};

	/**
	 * Static, so the filter survives recreation of the fragment and is reapplied by the next
	 * onCreateView.
	 */
	public static String searchText = "";
	/* +---------------------------+
    * |     AbsListView.OnScrollListener     |
    * +---------------------------+ */
	
	int gridScrollPos = -1;
	/**
	 * Both positions are set to the first visible position of whichever view is showing, on every
	 * scroll and in onSaveInstanceState.
	 */
	int listScrollPos = -1;
	
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
    	@Override
    	public void onScrollStateChanged(AbsListView view, int scrollState){
    	}
    	
        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount){
        	if(adapter == null || listView == null || gridView == null)
        		return;
    		if(adapter.gridMode)
	    	{
    			gridScrollPos = gridView.getFirstVisiblePosition();
    			listScrollPos = gridView.getFirstVisiblePosition();
	    	}
    		else
    		{
    			gridScrollPos = listView.getFirstVisiblePosition();
    			listScrollPos = listView.getFirstVisiblePosition();
    		}
        }
    };
    
    /**
     * Linear scan for the adapter row whose "ida" equals selectedId; rows without "ida" are
     * skipped, and -1 means no match.
     */
    int findSelectedIndex(){
    	for(int i=0;i<adapter.getCount(); i++){
    		JSONObject item = adapter.getItem(i); 
    		try {
				if(item.getInt("ida") == selectedId)
					return i;
			} catch (JSONException e) {}
    	}
    	return -1;
    }

	/**
	 * Applies the same position to both the list and the grid so switching modes keeps the
	 * selection; with -1 and an empty adapter nothing changes.
	 */
	void selectItem(int selectedIndex){
		if(selectedIndex==-1){
			if(adapter.getCount()>0){
				listView.setSelection(0);
				listView.smoothScrollToPosition(0);
				gridView.setSelection(0);
				gridView.smoothScrollToPosition(0);
				adapter.selectedPosition = 0;
			}
		}else if(selectedIndex!=-1){
			listView.setSelection(selectedIndex);
			listView.smoothScrollToPosition(selectedIndex);
			gridView.setSelection(selectedIndex);
			gridView.smoothScrollToPosition(selectedIndex);
			adapter.selectedPosition = selectedIndex;
		}
		else
		{
			adapter.selectedPosition = selectedIndex;
			if(gridScrollPos>=0)
			{
				gridView.setSelection(gridScrollPos);
				gridView.smoothScrollToPosition(gridScrollPos);	
			}
			else
			{
				gridView.clearChoices();
				gridView.requestLayout();
			}
			if(listScrollPos>=0)
			{
				listView.setSelection(listScrollPos);
				listView.smoothScrollToPosition(listScrollPos);
			}
			else
			{
				listView.clearChoices();
				listView.requestLayout();	
			}
		}
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
	
	/*
	Clear the attached and visible flags
	*/
	@Override
    public void onDetach() {
		attached = false;
		visible = false;
    	super.onDetach();
    }
	
	/*
	Remove the key listener and the fragment left with the same tag
	*/
	@Override
	public void onDestroyView() {
		// Cleared here as well as in onDismiss and onDetach, so the flag drops however the view
		// goes away.
		visible = false;
		if(getDialog()!=null)
		{
			getDialog().setOnKeyListener(null);
		}
		super.onDestroyView();
		// Runs after super.onDestroyView(); any failure, such as a missing fragment manager, is
		// swallowed.
		try{
			Fragment prev = getFragmentManager().findFragmentByTag(tag);
	        if (prev != null) {
	            getFragmentManager().beginTransaction().remove(prev).commitAllowingStateLoss();
	        }
	    }catch(Exception ee){
	    }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	  super.onConfigurationChanged(newConfig);
	  
	  // Resize the dialog for the new configuration
	  onStart();
    }
	
	@Override
	@SuppressLint("NewApi")
    public void onStart(){
		super.onStart();
		if (getDialog() != null) {
			// Dialog as wide as the screen minus 24dp
	    	int width;
	    	// Display.getSize exists from HONEYCOMB_MR2 on; older versions use the width getter
	    	// instead.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            {
	    		Display display = getActivity().getWindowManager().getDefaultDisplay();
	    		Point size = new Point();
    			display.getSize(size);
    			width = size.x;
            }
            else
            {
            	width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            }
	    	
			// Example: a 1080 px wide screen at density 3 turns 24dp into 72 px, giving a 1008 px
			// dialog; the height keeps the window's current layout value.
			width = width - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, getResources().getDisplayMetrics());
	    	int height = getDialog().getWindow().getAttributes().height;
	        
	    	getDialog().getWindow().setLayout(width, height);
        }
		
		// The adapter is bound here rather than in onCreateView, so every start, including a
		// configuration change, rebinds both views.
		listView.setAdapter(adapter);
        gridView.setAdapter(adapter);
		
		selectItem(findSelectedIndex());
		if(adapter.gridMode)gridView.requestFocus();
		else listView.requestFocus();
	}
	
	/*
	Save the scroll positions into the bundle
	*/
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    int posGrid=gridView.getFirstVisiblePosition();
	    int posList=listView.getFirstVisiblePosition();
	    outState.putInt("posGrid",posGrid);
	    outState.putInt("posList",posList);
	    
	    // Also keeps the saved positions in the fields for use by this instance.
	    gridScrollPos = posGrid;
	    listScrollPos = posList;
	}
	
}
