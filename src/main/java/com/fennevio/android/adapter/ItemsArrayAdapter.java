/*
 * Keeps its own reference to the rows list and has getCount and getItem read that field instead of
 * ArrayAdapter's internal copy. A subclass's getView can then index items and stay in step with
 * the count the list view asks for, even after setItems swaps the list.
 */
package com.fennevio.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * An ArrayAdapter whose row count and items come from the list its getView reads, so a list
 * handed to setItems replaces the rows, not only their contents.
 */
public abstract class ItemsArrayAdapter<T> extends ArrayAdapter<T> {

	protected ArrayList<T> items;

	protected ItemsArrayAdapter(Context context, int textViewResourceId, ArrayList<T> items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}

	/**
	 * Replaces the list read by getView, getCount and getItem, so the row count follows the new
	 * list.
	 */
	public void setItems(ArrayList<T> items) {
		// ArrayAdapter's own storage still holds the constructor's list, and nothing here calls
		// notifyDataSetChanged, so the caller must do so to redraw.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}
}
