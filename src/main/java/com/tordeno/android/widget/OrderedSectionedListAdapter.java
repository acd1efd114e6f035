/*
 * Holds items grouped by section key in a TreeMap, so sections come out in key order, and flattens
 * them into one list where each section contributes a header row followed by its items. Position
 * lookups walk the sections, adding header and item counts until the position falls inside one.
 * The first filter call snapshots the current data as the unfiltered set. From then on, additions
 * go to that set and re-run the last constraint, so the shown data stays filtered. getView returns
 * null here, so row views come from an override.
 */
package com.tordeno.android.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

public class OrderedSectionedListAdapter<T extends FilterableElement> extends BaseAdapter implements Filterable {

    /**
     * Created lazily by getFilter. The add methods call it once mUnfilteredData exists, which only
     * happens inside its performFiltering.
     */
    private GenericFilter mFilter;
    /**
     * The data currently shown; filtering replaces it with the filter's result map.
     */
    private TreeMap<String, List<T>> mData = new TreeMap<>();
    /**
     * Null until the first filtering; afterwards it keeps every item regardless of constraint.
     */
    private TreeMap<String, List<T>> mUnfilteredData = null;
    /**
     * The last constraint seen by performFiltering, reused when items are added so new data is
     * shown through the same filter.
     */
    private CharSequence lastConstraint;

    public void addItems(String type, List<T> items) {
        // Once filtering has started, new sections go into the full data set, and the last filter
        // runs again over it. put replaces any existing list under the same key.
        if(mUnfilteredData != null) {
            mUnfilteredData.put(type, items);
            mFilter.publishResults(lastConstraint, mFilter.performFiltering(lastConstraint));
        }
        else {
            mData.put(type, items);
        }
    }

    /**
     * Creates the section list on first use of a key, then appends the item to its end.
     */
    public void append(String type, T item) {
        if(mUnfilteredData != null) {
            if(!mUnfilteredData.containsKey(type)) mUnfilteredData.put(type, new ArrayList<T>());
            mUnfilteredData.get(type).add(item);
            mFilter.publishResults(lastConstraint, mFilter.performFiltering(lastConstraint));
        }
        else {
            if(!mData.containsKey(type)) mData.put(type, new ArrayList<T>());
            mData.get(type).add(item);
        }
    }

    /**
     * Empties both maps without notifying observers.
     */
    public void clear() {
        mData.clear();
        if(mUnfilteredData != null) mUnfilteredData.clear();
    }

    /**
     * Removal applies to both the shown and the full data, so a later re-filter does not bring the
     * item back.
     */
    public void remove(T item) {
        removeInternal(item, mData);
        if(mUnfilteredData != null) removeInternal(item, mUnfilteredData);
    }

    /**
     * Matches by reference, not by equals, and drops a section key whose list ends up empty, so no
     * header row stands alone.
     */
    private void removeInternal(T item, TreeMap<String, List<T>> data) {
        String removableKey = null;
        for (String type : data.keySet()) {
            List<T> items = data.get(type);
            T removableItem = null;
            for (T filterableElement : items) {
                if (filterableElement == item) removableItem = filterableElement;
            }
            if (removableItem != null) items.remove(removableItem);
            if (items.isEmpty()) removableKey = type;
            if (removableItem != null) break;
        }
        if (removableKey != null) data.remove(removableKey);
    }

    // every section takes one row for its header followed by its items
    public boolean isHeader(int position) {
        // Example: sections of 2 and 3 items give the rows H,i,i,H,i,i,i. For position 3, the
        // first pass sees 0 != 3, then itemCount 2 and headerCount 1, and 3 > 3 is false. The next
        // pass sees 2 + 1 = 3, so position 3 is a header.
        Iterator<List<T>> iterator = mData.values().iterator();
        int itemCount = 0;
        int headerCount = 0;
        do {
            if (itemCount + headerCount == position) {
                return true;
            }
            itemCount += iterator.next().size();
            headerCount++;
            if (itemCount + headerCount > position) {
                return false;
            }
        } while (iterator.hasNext());
        return false;
    }

    @Override
    public int getCount() {
        return getCountInternal(mData);
    }

    private int getUnfilteredCount() {
        return getCountInternal(mUnfilteredData);
    }

    /**
     * Total rows are the items plus one per key: sizes 2 and 3 give 5 + 2 = 7. A null map counts
     * as zero, which covers the unfiltered count before any filtering.
     */
    private int getCountInternal(TreeMap<String, List<T>> data) {
        if (data == null) return 0;
        int count = 0;
        for (List<T> list : data.values()) {
            count+= list.size();
        }
        count+= data.keySet().size();
        return count;
    }

    // header rows return the section key, other rows the item
    @Override
    public Object getItem(int position) {
        // Example: section "A" has 2 items and "B" has 3, and the position is 4. At A, 0 != 4,
        // then headerCount 1 and offset 1, and 4 < 3 is false, so itemCount becomes 2. At B, 3 !=
        // 4, then headerCount 2 and offset 4, and 4 < 7, so B's item 0 is returned.
        Iterator<List<T>> iterator = mData.values().iterator();
        int itemCount = 0;
        int headerCount = 0;
        do {
            if (itemCount + headerCount == position) {
                // At this point headerCount equals the index of the current section, so it indexes
                // the key array directly.
                return Objects.requireNonNull(mData.keySet().toArray())[headerCount];
            }
            headerCount++;
            List<T> list = iterator.next();
            int size = list.size();
            int offset = itemCount + headerCount;
            if (position < offset + size) {
                return list.get(position - offset);
            }
            itemCount+= size;
        } while (iterator.hasNext());
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the row position rather than the item across
        // filtering or changes.
        return position;
    }

    @Override
    public Filter getFilter() {
        // A single filter instance is reused, so lastConstraint and the snapshot persist across
        // calls.
        if (mFilter == null) mFilter = new GenericFilter();
        return mFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    private class GenericFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // The first call makes a shallow copy, with the per-section lists shared with mData,
            // so later filtering starts from the full data.
            if (mUnfilteredData == null) mUnfilteredData = new TreeMap<>(mData);

            lastConstraint = constraint;

            // A null or empty constraint returns the full data. Otherwise only matching items are
            // kept, and sections with no match are left out entirely, so they get no header row.
            if(constraint != null && constraint.length() != 0) {
                TreeMap<String, List<T>> filteredData = new TreeMap<>();
                int totalFilteredCount = 0;
                for (String type : mUnfilteredData.keySet()) {
                    for (T item : mUnfilteredData.get(type)) {
                        if (item.matches(constraint)) {
                            if (!filteredData.containsKey(type)) filteredData.put(type, new ArrayList<>());
                            filteredData.get(type).add(item);
                            totalFilteredCount++;
                        }
                    }
                }
                results.values = filteredData;
                // Here count holds matched items only, while the unfiltered count below also
                // includes header rows.
                results.count = totalFilteredCount;
            }
            else {
                results.values = mUnfilteredData;
                results.count = getUnfilteredCount();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast is unchecked; in this adapter results.values comes from performFiltering,
            // which stores a TreeMap there.
            mData = (TreeMap<String, List<T>>) results.values;
            // A count of zero invalidates the data set so the list treats it as empty; otherwise
            // observers are told to refresh.
            if (results.count > 0) {
                notifyDataSetChanged();
            }
            else {
                notifyDataSetInvalidated();
            }
        }
    }
}
