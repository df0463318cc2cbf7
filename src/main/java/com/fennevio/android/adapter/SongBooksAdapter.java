/*
 * Lists CuratedPlaylist items, with each row built by a private static helper that inflates the
 * simple_search_songs_item layout. The stored Activity supplies the LayoutInflater.
 */
package com.fennevio.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennevio.android.business.CuratedPlaylist;
import com.fennevio.android.karaoke.R;

import java.util.ArrayList;

public class SongBooksAdapter extends ItemsArrayAdapter<CuratedPlaylist> {

	protected Activity activity;

	public SongBooksAdapter(Context context, int textViewResourceId,
	        ArrayList<CuratedPlaylist> items, Activity act) {

		super(context, textViewResourceId, items);
		activity = act;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CuratedPlaylist playlist = items.get(position);
		// The activity passed at construction must be non-null, since the helper asks it for the
		// inflater service.
		return getQuickView(convertView, parent, playlist, activity, R.layout.simple_search_songs_item);
	}

	private static View getQuickView(View v, ViewGroup parent, CuratedPlaylist playlist,
	        Activity act, int rowResource) {

		LayoutInflater vi = (LayoutInflater) act
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call, so convertView is never reused.
		v = vi.inflate(rowResource, parent, false);
		return v;

	}
}
