/*
 * Presents a mixed search result list of Artist and Song parcelables as one sectioned
 * AmazingAdapter list. Row building is handed to the static helpers of ArtistAdapter and
 * SongAdapter, in full or auto-complete form as chosen at construction. Section titles follow the
 * search order given to the constructor. Section boundaries come from counting Song entries, so
 * each kind is expected to sit in one contiguous block. Both inline and pinned section headers are
 * hidden whenever they are bound.
 */
package com.fennevio.android.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.fennevio.android.business.Artist;
import com.fennevio.android.business.Song;
import com.fennevio.android.karaoke.BitmapManager;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioApplication;

import java.util.ArrayList;

public class SearchMusicSectionAdapter extends AmazingAdapter {
	private ArrayList<Parcelable> listObjects;
	private String[] sections = {};
	private boolean isAutoComplete;
	protected Activity activity;

	public SearchMusicSectionAdapter(
			ArrayList<Parcelable> searchObject, Activity act, ArrayList<String> searchOrder,boolean isAutoComplete) {
		listObjects = searchObject;
		activity = act;
		this.isAutoComplete = isAutoComplete;
		ArrayList<String> displayStrings = new ArrayList<String>();
		// Only "songs" and "artists" entries, in any letter case, add a localized header, in the
		// order given; for example ["artists","songs"] puts the artists header first, and any
		// other entry adds no section.
		for(String result : searchOrder){
			if (result.equalsIgnoreCase("songs")) {
				displayStrings.add(act.getString(R.string.search_section_header_songs));
			}else if(result.equalsIgnoreCase("artists")){
				displayStrings.add(act.getString(R.string.search_section_header_artists));
			}
		}
		sections = displayStrings.toArray(new String[0]);
	}

	public int getCount() {
		return listObjects.size();
	}

	public Parcelable getItem(int position) {
		return listObjects.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever the list contents
		// shift.
		return position;
	}

	@Override
	protected void onNextPageRequested(int page) {
	}

	@Override
	protected void bindSectionHeader(View view, int position,
	        boolean displaySectionHeader) {
		// The header is hidden whatever displaySectionHeader says, so no row ever shows an inline
		// header.
		if (view.findViewById(R.id.header) != null) {
			view.findViewById(R.id.header).setVisibility(View.GONE);
		}
	}

	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		// Get our object for this position
		Parcelable parcel = listObjects.get(position);

		View row = convertView;
		BitmapManager bitmaps = FenneVioApplication.getBitmapManager();
		// Items that are neither Artist nor Song fall through, and convertView is returned
		// unchanged.
		if (parcel instanceof Artist) {
			if(!isAutoComplete){
				row = ArtistAdapter.getQuickView(row, parent, bitmaps, (Artist)parcel, activity, R.layout.search_artist_row);
			}else{
				row = ArtistAdapter.getQuickAutoCompView(row, parent, bitmaps, (Artist)parcel, activity, R.layout.search_artist_row);
			}
		} else if (parcel instanceof Song) {
			if(!isAutoComplete){
				row = SongAdapter.getQuickView(row, parent, bitmaps, (Song)parcel, activity, R.layout.search_song_row);
			}else{
				row = SongAdapter.getQuickAutoCompView(row, parent, bitmaps, (Song)parcel, activity, R.layout.search_song_row);
			}
			
		}
		return row;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView pinnedText = (TextView) header
		        .findViewById(R.id.header_text);
		pinnedText.setVisibility(View.GONE);
	}

	@Override
	public int getPositionForSection(int section) {
		// With 3 songs followed by 2 artists, section 1 starts at 3 when the first title equals
		// "songs" ignoring case, and otherwise at 5 - 3 = 2, the non-song count; any other section
		// maps to position 0.
		switch (section) {
		case 0:
			return 0;
		case 1:
			if(getSections()[0].equalsIgnoreCase("songs")){
				return getSongsCount(listObjects);
			}
				
			else
				return listObjects.size() - getSongsCount(listObjects);
		default:
			return 0;
		}
	}
	
	/**
	 * The whole list is scanned on each call, so every section lookup costs time linear in the
	 * list size.
	 */
	private int getSongsCount(ArrayList<Parcelable> searchObject) {
		int counter = 0;
		for(Parcelable parcel : searchObject){
			if(parcel instanceof Song)
				counter++;
		}
		return counter;
	}

	@Override
	public int getSectionForPosition(int position) {
		// With exactly one section every position is in section 0; otherwise the song count splits
		// the list, so with 3 songs first, position 3 maps to section 1 and position 2 to section
		// 0.
		if(getSections().length !=1){
			if(getSections()[0].equalsIgnoreCase("songs")) {
				if(position >= getSongsCount(listObjects)){
					return 1;
				}else{
					return 0;
				}
			}else{
				if(position >= listObjects.size() - getSongsCount(listObjects)){
					return 1;
				}else{
					return 0;
				}
			}
		}else{
			return 0;
		}
	}

	
	@Override
	public String[] getSections() {
	    return sections;
	}
	
	public void setSections(ArrayList<String> sections) {
	}
	
	
}
