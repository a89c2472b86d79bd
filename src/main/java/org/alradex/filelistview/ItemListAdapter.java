package org.alradex.filelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows `objects` in the list. From a filter's run to the next clear, `allItems` holds the full set
 * and `objects` holds only the last filter result.
 */
public class ItemListAdapter<T> extends BaseAdapter implements Filterable {
    protected int resource;

    /** Application/Activity context */
    Context context;
    /** Inflater used to create views */
    protected LayoutInflater inflater;

    /**
     * Guards copies of `allItems` and `objects`, because `performFiltering` runs off the UI
     * thread.
     */
    final Object lock = new Object();

    private int dropDownResource;

    private boolean notifyOnChange = true;

    private int textViewId = 0;

    /**
     * The list of objects that represent data displayed by the View
     */
    List<T> objects;
    /**
     * The list of all objects that can be in this adapter
     */
    ArrayList<T> allItems;

    private ItemFilter filter;
    
    
    /**
     * Constructor
     *
     * @param context The current context.
     * @param resource The resource to be used for layout nodes
     * @param objects The objects to represent
     */
    public ItemListAdapter(Context context, int resource, List<T> objects) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Drop-down rows use the same layout as normal rows.
        this.dropDownResource = this.resource = resource;
        this.objects = objects;
        this.textViewId = 0;
        this.context = context;
    }

    /**
     * Creates a view from the given layout resource, or reuses {@code convertView},
     * and fills its TextView with the text of the item at {@code position}.
     */
    private View createViewFromResource(int position, View convertView, ViewGroup parent,
            int resource) {

        View view = null;
        
        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        }
        else {
            view = convertView;
        }

        TextView text;

        try {
            // `textViewId` is only ever 0 here, so the root of the row layout must itself be a
            // TextView.
            if (textViewId == 0) {
                // If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) view;
            } else {
                // Otherwise, find the TextView field within the layout
                text = (TextView) view.findViewById(textViewId);
            }
        } catch (ClassCastException e) {
            // A cast failure is rethrown as IllegalStateException that names the layout
            // requirement.
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        T item = getItem(position);
        // A CharSequence is passed as is, so any styling survives. Other items show their
        // toString().
        if (item instanceof CharSequence) {
            text.setText((CharSequence) item);
        } else {
            text.setText(item.toString());
        }

        return view;
    }

    /**
     * Removes all data from this adapter without notifying observers
     */
    public final void clear() {

        synchronized (lock) {
            // Clearing ends the last filter: the emptied full list is displayed again, so the
            // items added next are shown.
            if (allItems != null) {
                allItems.clear();
                objects = allItems;
                allItems = null;
            } else {
                objects.clear();
            }
        }
    }
    
    /**
     * Adds all the elements in {@code collection} into the ArrayAdapter's underlying data
     * collection. Fails if the underlying data collection is immutable.
     *
     * @param collection the elements to add.
     */
    public final void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            if (allItems != null) {
                allItems.addAll(collection);
            } else {
                objects.addAll(collection);
            }
        }
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Sorts the items in the data using a user-provided comparator.
     *
     * @param comparator The sort comparator to be used
     */
    public final void sort(Comparator<? super T> comparator) {

        synchronized (lock) {
            // Sorts the full list once filtering has started, otherwise the displayed list.
            Collections.sort(allItems != null ? allItems : objects, comparator);
        }

        if (notifyOnChange) notifyDataSetChanged();
    }
    
    /**
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        // Counts only the displayed (filtered) items.
        return objects.size();
    }

    /**
     * @see android.widget.SpinnerAdapter#getDropDownView(int, View, ViewGroup)
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, dropDownResource);
    }

    /**
     * @see android.widget.Filterable#getFilter()
     */
    public Filter getFilter() {
        // Created on first use and then reused, so every caller gets the same filter.
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    /**
     * @see android.widget.ListAdapter#getItem(int)
     */
    public T getItem(int position) {

        return objects.get(position);
    }

    /**
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
        // The ID is the position, so an item's ID changes when the list changes.
        return position;
    }

    /**
     * @see android.widget.Adapter#getView(int, View, ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, resource);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Re-enables automatic notification after every notify.
        notifyOnChange = true;
    }
    
    /**
     * <p>
     * 
     * An item filter constrains the elements of the items to those whose text,
     * or any space-separated word of it, starts with the given prefix
     * (case-insensitive).
     * </p>
     * 
     * 
     */
    final class ItemFilter extends Filter {
        protected final FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = new FilterResults();
            // The first filter call after a clear copies `objects` into `allItems`, which is then
            // the master list until the next clear.
            if (allItems == null) {
                synchronized (lock) {
                    allItems = new ArrayList(objects);
                }
            }

            // A null or empty prefix returns a copy of every item.
            if (prefix == null || prefix.length() == 0) {
                ArrayList list;
                synchronized (lock) {
                    // Copying under the lock lets the loop run without holding it while other
                    // threads add items.
                    list = new ArrayList(allItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // With prefix "bo", "Bob.txt" and "my book.pdf" match but "rainbow" does not.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList values;
                synchronized (lock) {
                    values = new ArrayList(allItems);
                }

                final int count = values.size();
                final ArrayList newValues = new ArrayList();

                for (int i = 0; i < count; i++) {
                    final Object value = values.get(i);
                    final String valueText = value.toString().toLowerCase();

                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        // Splits on single spaces only, so words joined by tabs count as one word.
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;

                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(value);
                                // Stops after the first matching word so the item is added once.
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        /**
         * <p>
         * Replaces the displayed items with the filter results and notifies the
         * attached observers; an empty result invalidates the data set.
         * </p>
         */
        @SuppressWarnings("unchecked")
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            // The displayed list becomes a new list, separate from `allItems`.
            objects = (List) results.values;
            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
        		notifyDataSetInvalidated();
        	}
        }
    }    
}
