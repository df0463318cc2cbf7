package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Stand-in for the AmazingListView library's AmazingAdapter: a sectioned BaseAdapter whose rows come
 * from getAmazingView, each told by bindSectionHeader whether it starts its section (none does when
 * there are no sections), and whose pinned header AmazingListView sets up through
 * configurePinnedHeader. onNextPageRequested is the paging hook; the stand-in never asks for a page.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		boolean first = getSections().length > 0 && getPositionForSection(getSectionForPosition(position)) == position;
		bindSectionHeader(view, position, first);
		return view;
	}

	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
