/*
 * Renders Artist items as list rows. getView hands each item to the static getQuickView with the
 * artist_row layout and the BitmapManager taken from FenneVioApplication. An ordinary artist gets
 * the given row layout with its name filled in. A footer item gets one of two footer layouts,
 * chosen by its footer type. getQuickAutoCompView is a second static builder that always inflates
 * the simple search row and fills in the name only for non-footers.
 */
package com.fennevio.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennevio.android.business.Artist;
import com.fennevio.android.karaoke.BitmapManager;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioApplication;

import java.util.ArrayList;

public class ArtistAdapter extends ItemsArrayAdapter<Artist> {

	private Activity activity;
	private BitmapManager bitmaps;

	public ArtistAdapter(Context context, int textViewResourceId,
			ArrayList<Artist> items, Activity act) {
		super(context, textViewResourceId, items);
		activity = act;
		bitmaps = FenneVioApplication.getBitmapManager();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Artist artist = items.get(position);
		
		return getQuickView(convertView, parent , bitmaps , artist , activity , R.layout.artist_row);
	}
	
	public static View getQuickView(View convertView, ViewGroup parent, BitmapManager bitmaps, Artist artist , Activity activity , int rowType){
        View v = convertView;
        LayoutInflater vi = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each non-footer call inflates rowType anew, so convertView serves only as the value
        // returned when no layout is chosen.
        if (!artist.isFooter()) {            
        
            v = vi.inflate(rowType, parent, false);
            TextView artistName = (TextView) v.findViewById(R.id.artist_name);                
            artistName.setText(artist.getName());
        } else {
            
            // footer type 0: result footer, 1: no results
            if (artist.getFooterType() == 0) {
            	v=vi.inflate(
                        R.layout.search_list_footer_artists, parent,
                        false);
            } else if (artist.getFooterType() == 1) {
            	v=vi.inflate(R.layout.search_noresults, parent, false);
            }
            
        }
        // v is still convertView only for a footer whose type is neither 0 nor 1, so in that case
        // the return value can be null.
        return v;
    }
	
	public static View getQuickAutoCompView(View convertView, ViewGroup parent, BitmapManager bitmaps,
			Artist artist, Activity activity, int searchArtistRow){
		LayoutInflater vi = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A footer item gets this same row with its text left as inflated.
        View v = vi.inflate(R.layout.simple_search_row, parent, false);
        TextView artistName = (TextView) v.findViewById(R.id.result_text);
        if(!artist.isFooter()){
        	artistName.setText(artist.getName());	
        }
        return v;
	}
}
