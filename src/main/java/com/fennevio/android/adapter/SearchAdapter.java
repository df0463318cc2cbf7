/*
 * Serves a sectioned list to a pinned-header list view from the list of (title, rows) pairs given
 * at construction. Every flat position is found by walking the sections in order and adding up
 * their sizes. getItem, getSectionForPosition and getSectionStartPosition each do this walk on
 * every call, so the cost grows with the number of sections. getAmazingView splits each row's text
 * into title and artist. bindSectionHeader and configurePinnedHeader label rows with the titles
 * from getSections.
 */
package com.fennevio.android.adapter;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.fennevio.android.karaoke.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The A to Z list of names: one section per letter, each a list of name Strings. A name may be
 * "title*artist"; the row then shows both and is tagged with the title alone. Every row's tag is
 * the name its click handler looks up.
 */
public class SearchAdapter extends AmazingAdapter {

	/**
	 * Section order is display order: first is the section title shown in headers, second the rows
	 * of that section.
	 */
	private List<Pair<String, List<Object>>> all;
	private Activity mActivity;
	private ArrayList<String> names;

	public SearchAdapter(List<Pair<String, List<Object>>> all, Activity act) {
		this.all = all;
		this.mActivity = act;
	}

	public ArrayList<String> getNames() {
		return names;
	}

	public void setNames(ArrayList<String> names) {
		this.names = names;
	}

	@Override
	public int getCount() {
		// The total is the sum of all section sizes, so sections of 3 and 2 rows give 5.
		int res = 0;
		for (int i = 0; i < all.size(); i++) {
			res += all.get(i).second.size();
		}
		return res;
	}

	@Override
	public Object getItem(int position) {
		// c is the flat position where section i starts. For example, position 4 with sections of
		// 3 and 2 rows skips section 0 (c becomes 3) and returns row 1 of section 1.
		int c = 0;
		for (int i = 0; i < all.size(); i++) {
			if (position >= c && position < c + all.get(i).second.size()) {
				return all.get(i).second.get(position - c);
			}
			c += all.get(i).second.size();
		}
		// A position past the last row matches no section.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever rows are added or removed before it.
		return position;
	}

	@Override
	protected void onNextPageRequested(int page) {
	}

	/**
	 * The in-row letter header shows on the first row of a section only.
	 */
	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
		// A row layout without a header view is left as it is.
		TextView header = (TextView) view.findViewById(R.id.header);
		if (header != null) {
			if (displaySectionHeader) {
				header.setVisibility(View.VISIBLE);
				header.setText(getSections()[getSectionForPosition(position)]);
			} else {
				header.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mActivity.getLayoutInflater().inflate(R.layout.simple_search_songs_item, parent, false);
		}
		String name = String.valueOf(getItem(position));
		String artist = null;
		// lastIndexOf splits at the last star, so "a*b*c" gives title "a*b" and artist "c". With
		// star > 0, a leading star at index 0 is not a separator and the whole text stays the
		// title.
		int star = name.lastIndexOf('*');
		if (star > 0) {
			artist = name.substring(star + 1);
			name = name.substring(0, star);
		}
		((TextView) v.findViewById(R.id.song_name)).setText(name);
		TextView artistView = (TextView) v.findViewById(R.id.artist_name);
		artistView.setText(artist);
		// setText(null) and GONE together clear a recycled row that last showed an artist.
		artistView.setVisibility(artist != null ? View.VISIBLE : View.GONE);
		// The tag is the title without the artist part, even when the row shows both.
		v.setTag(name);
		return v;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// A position outside every section gives -1, and the header keeps whatever text it had.
		int section = getSectionForPosition(position);
		if (section >= 0) {
			((TextView) header.findViewById(R.id.header_text)).setText(getSections()[section]);
		}
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped, so with 3 sections a request for 7 becomes 2. With no
		// sections the value ends as -1, and the start position is 0.
		if (section < 0)
			section = 0;
		if (section >= all.size())
			section = all.size() - 1;
		return getSectionStartPosition(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		int c = 0;
		for (int i = 0; i < all.size(); i++) {
			if (position >= c && position < c + all.get(i).second.size()) {
				return i;
			}
			c += all.get(i).second.size();
		}
		return -1;
	}

	/**
	 * The number of rows before the given section, the list position where it starts.
	 */
	public int getSectionStartPosition(int section) {
		int c = 0;
		// The loop stops at the requested section, so section 0 gives 0. A section number past the
		// end sums every row and gives the total count.
		for (int i = 0; i < all.size() && i != section; i++) {
			c += all.get(i).second.size();
		}
		return c;
	}

	/**
	 * The index of the section with this title, ignoring case; -1 if none.
	 */
	public int getSectionForWord(String letter) {
		for (int i = 0; i < all.size(); i++) {
			// The first matching title wins if two sections share it.
			if (all.get(i).first.equalsIgnoreCase(letter)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String[] getSections() {
		// A new array is built on every call from the current section titles.
		String res[] = new String[all.size()];
		for (int i = 0; i < all.size(); i++) {
			res[i] = all.get(i).first;
		}
		return res;
	}
}
