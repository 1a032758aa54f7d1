/*
 * Joins several list adapters end to end, in the order they were added. Each per-position method
 * walks the adapters and subtracts each one's count until the position falls inside one, then
 * hands that adapter its local position. For counts 3 and 2, position 4 becomes position 1 of the
 * second adapter. View types are shifted the same way so that different adapters' types never
 * collide.
 */
package com.priroto.adaptxt.lipi.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * One list made of several adapters, one after the other. Rows come from the adapter that holds
 * them, unchanged.
 */
public class KPTMergeAdapter extends BaseAdapter {

	private final ArrayList<ListAdapter> mAdapters = new ArrayList<ListAdapter>();

	public void addAdapter(ListAdapter adapter) {
		mAdapters.add(adapter);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter adapter : mAdapters) {
			count += adapter.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (ListAdapter adapter : mAdapters) {
			if (position < adapter.getCount()) {
				return adapter.getItem(position);
			}
			position -= adapter.getCount();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter adapter : mAdapters) {
			count += adapter.getViewTypeCount();
		}
		// The platform list needs at least one view type, even with no adapters.
		return Math.max(count, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for (ListAdapter adapter : mAdapters) {
			if (position < adapter.getCount()) {
				int type = adapter.getItemViewType(position);
				// Each adapter's types are offset by the type counts of the adapters before it. If
				// the first has 2 types, the second's type 0 becomes 2. Negative values such as
				// IGNORE_ITEM_VIEW_TYPE pass through unshifted.
				return type < 0 ? type : typeOffset + type;
			}
			position -= adapter.getCount();
			typeOffset += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row, which forwards to the owning
		// adapter.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (ListAdapter adapter : mAdapters) {
			if (position < adapter.getCount()) {
				return adapter.isEnabled(position);
			}
			position -= adapter.getCount();
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter adapter : mAdapters) {
			if (position < adapter.getCount()) {
				return adapter.getView(position, convertView, parent);
			}
			position -= adapter.getCount();
		}
		return null;
	}
}
