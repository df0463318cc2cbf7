/*
 * Builds song rows, with static helpers that other adapters, such as the search section adapter,
 * call directly with their own layout. getView passes each Song with the song_row layout to
 * getQuickView. That helper fills the jacket, explicit icon, song, album and artist fields, or
 * inflates a footer layout for footer songs. getQuickAutoCompView instead builds a one-line "title
 * By artist" row.
 */
package com.fennevio.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.android.business.Album;
import com.fennevio.android.business.Song;
import com.fennevio.android.karaoke.BitmapManager;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioApplication;

import java.util.ArrayList;

public class SongAdapter extends ItemsArrayAdapter<Song> {

	protected BitmapManager bitmaps;
	protected Activity activity;

	public SongAdapter(Context context, int textViewResourceId,
	        ArrayList<Song> items, Activity act) {
		super(context, textViewResourceId, items);
		activity = act;

		bitmaps = FenneVioApplication.getBitmapManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Song song = items.get(position);
		return getQuickView(convertView, parent, bitmaps, song, activity,
			        R.layout.song_row);
	}

	/**
	 * A new view is inflated for every non-footer song, so the recycled view passed in as v is
	 * replaced.
	 */
	public static View getQuickView(View v, ViewGroup parent, BitmapManager bitmaps,Song song, Activity act, int rowResource) {
		LayoutInflater vi = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// If it's a not a footer
		if (!song.isFooter()) {
			
			v = vi.inflate(rowResource, parent, false);
			
			ImageView img = (ImageView) v.findViewById(R.id.album_jacket);
			ImageView explicit = (ImageView) v.findViewById(R.id.explicit_icon);
			TextView songName = (TextView) v.findViewById(R.id.song_name);
			TextView albumName = (TextView) v.findViewById(R.id.album_name);
			TextView artistName = (TextView) v.findViewById(R.id.artist_name);

			// The explicit icon is set only for explicit songs; otherwise the view keeps its
			// background from the layout.
			if (song.getExplicit()) {
				explicit.setBackgroundResource(R.drawable.v2_explicit_icon);
			}

			Album album = song.getAlbum();

			// Without an album, the jacket image and album name stay as inflated.
			if (album != null) {
				String url = album.getJacketUrl(Album.JACKET_100);
				bitmaps.fetchBitmapOnThread(url, img, Album.JACKET_60_DIP_SIZE);
				albumName.setText(album.getTitle());
			}

			if (song.getArtist() != null)
				artistName.setText(song.getArtist().getName());

			songName.setText(song.getTitle());

			// If it's a list footer
		} else {
			// If it's a no-results footer
			if (song.getFooterType() == 1) {
				v = vi.inflate(R.layout.search_noresults, parent, false);
				// If it's a songs footer
			} else if (song.getFooterType() == 0) {
				v = vi.inflate(R.layout.search_list_footer_songs, parent,
				        false);
			}
		}

		return v;
	}
	
	public static View getQuickAutoCompView(View v, ViewGroup parent, BitmapManager bitmaps,Song song, Activity act, int rowResource) {
		LayoutInflater vi = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.simple_search_row, parent, false);
		TextView songName = (TextView) v.findViewById(R.id.result_text);
		// If it's a not a footer
		if (!song.isFooter()) {
				String byArtist = "";
				// A missing artist throws inside the try, the stack trace is printed, and the
				// suffix stays empty, so the row shows just the title.
				try{
					byArtist = " By " + song.getArtist().getName();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			
			songName.setText(song.getTitle() +byArtist );
			
		}
		return v;
	}
}
