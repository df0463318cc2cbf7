/*
 * Renders past karaoke performances (Queue items) as history rows. getView builds one sentence
 * from the song title, artist, location and queued date, colouring the title pink and the rest
 * white. It shows the like count and turns the queued time into a relative "ago" label through
 * TimeHelper. Each call inflates a new row, and the context kept from the constructor supplies the
 * strings for the relative label.
 */
package com.fennevio.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennevio.android.business.Queue;
import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.utils.EventHelper;
import com.fennevio.android.utils.TimeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class KaraokeHistoryAdapter extends ItemsArrayAdapter<Queue> {
	private Context context;
	LayoutInflater vi;

	public KaraokeHistoryAdapter(Context context, int textViewResourceId,
			ArrayList<Queue> items, User user) {
		super(context, textViewResourceId, items);
		this.context = context;
		vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = vi.inflate(R.layout.karaoke_history_list_row, parent, false);
		final Queue queue = items.get(position);
		
		TextView locationName = (TextView)v.findViewById(R.id.txt_location_name);
		StringBuilder sbuilder = new StringBuilder();
		String songTitle ="";
		
		// With no song, the sentence stays empty and songTitle stays "", so both spans have zero
		// length. When a song is present its title must be non-null, because its length sets the
		// span boundary below.
		if(queue.getSong()!=null)
		{
			songTitle = queue.getSong().getTitle();
			sbuilder.append(queue.getSong().getTitle());
			sbuilder.append(" in the style of ");
			// A missing artist or location leaves its slot empty but keeps the words around it,
			// giving for example "T in the style of  at L on D".
			if(queue.getSong().getArtist()!=null)
				sbuilder.append(queue.getSong().getArtist().getName());
			sbuilder.append(" at ");
			if(queue.getLocation()!=null)
				sbuilder.append(queue.getLocation().getName());
			sbuilder.append(" on ");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// The queued time is in seconds, and multiplying by 1000 gives milliseconds for Date,
			// e.g. 1000 becomes 1,000,000. A null time leaves the date out; non-numeric text throws
			// NumberFormatException.
			if(queue.getQueuedTime()!=null)
			{
				long queuedTime = Long.valueOf(queue.getQueuedTime());
				sbuilder.append(EventHelper.getEventDate(formatter.format(new Date(queuedTime * 1000))));
			}
		}
		
		final SpannableStringBuilder sb = new SpannableStringBuilder(sbuilder.toString());
	    
        // Span to set text color to some RGB value
        final ForegroundColorSpan pinkbg = new ForegroundColorSpan(Color.rgb(255, 0, 184));
        final ForegroundColorSpan whitebg = new ForegroundColorSpan(Color.rgb(255, 255, 255));
    
        // Song title in pink, the rest in white
        sb.setSpan(pinkbg, 0, songTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(whitebg, songTitle.length(), sbuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        locationName.setText(sb);

		TextView txtLikes = (TextView) v.findViewById(R.id.txt_Likes);
		// With no likes array, the count text stays as the layout inflated it.
		if (!(queue.getLikes()==null))
			txtLikes.setText(Integer.toString(queue.getLikes().length));
		
		// This runs even when there is no song and parses the same seconds value again. The result
		// is formatted with a numeric zone offset before TimeHelper reads it.
		if(queue.getQueuedTime()!=null){
			
		    long queuedTime = Long.valueOf(queue.getQueuedTime());
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			String time = TimeHelper.getFormattedTimeSince(context, formatter.format(new Date(queuedTime * 1000)));
			// A result equal to "- 1 " plus the minute-ago string is replaced by the just-now
			// string; every other result gets " ago" appended.
			if(time.equalsIgnoreCase("- 1 "+context.getString(R.string.minute_ago_string)))
			{
				time = context.getString(R.string.just_now_string); 
			}else
			{
				time =time + " ago"; 
			}
			
			TextView txtTimes = (TextView) v.findViewById(R.id.text_time);
			txtTimes.setText(time);
			
		}
		
		return v;
	}


}
