/*
 * Shows a song's lyrics under a title, both read from the launching intent's extras: a Parcelable
 * song and a song_name string. The songs-queue tab button always gets its hover background.
 */
package com.fennevio.android.karaoke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennevio.android.business.Song;

public class LyricsActivity extends FenneVioActivity {
	private TextView lyrics;
	private Song song;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.lyrics);
	    
        /* Change the hover and selected image states */
        View imageButton = this.findViewById(R.id.songs_queue);
        imageButton.setBackgroundResource(R.drawable.ic_songsqueue_hover);
	    
	    Intent intent = getIntent();
	    Bundle bundle = intent.getExtras();
	    if(bundle != null)
	    {
	    	song = bundle.getParcelable("com.fennevio.android.song");
	    	String song_name = bundle.getString("song_name");
	    	TextView title = (TextView) this.findViewById(R.id.header_title);
	    	title.setText(song_name);
	    }
	    
	    lyrics = (TextView) this.findViewById(R.id.txt_lyrics);
	    // With no extras or no song, the lyrics view keeps whatever text the layout gives it.
	    if( song != null)
	    	lyrics.setText(song.getLyrics());
	    
	}
}
