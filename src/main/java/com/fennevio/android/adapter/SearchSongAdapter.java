/*
 * Shows each Song as a row with its title and its artist's name, inflating a new
 * searchsongs_songs_row view on every call rather than reusing convertView.
 */
package com.fennevio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennevio.android.business.Song;
import com.fennevio.android.karaoke.R;

import java.util.ArrayList;

public class SearchSongAdapter extends ItemsArrayAdapter<Song> {

	public SearchSongAdapter(Context context, int textViewResourceId,
	        ArrayList<Song> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Song song = items.get(position);

		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE);

		View v = vi.inflate(R.layout.searchsongs_songs_row, parent, false);

		TextView songName = (TextView) v.findViewById(R.id.name);
		TextView style = (TextView) v.findViewById(R.id.name_style);

		songName.setText(song.getTitle());
		// The second text view, whose id is name_style, is filled with the artist's name.
		style.setText(song.getArtist().getName());

		return v;
	}

}
