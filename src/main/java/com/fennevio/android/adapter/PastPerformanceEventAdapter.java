/*
 * Lists past performances (Queue items) with performer, song, artist and applause count, and lets
 * the user open a song's details or applaud. getView reuses convertView when one is given, fills
 * the row, and stores the Queue as the tag on both the row and its applaud button. The two
 * listeners read that tag back. A row click starts the song-details screen through
 * PreActivityHelper. An applaud click sends at most one LikeAPerformanceCommand for the user's
 * checked-in location.
 */
package com.fennevio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennevio.android.Helper.PreActivityHelper;
import com.fennevio.android.business.Device;
import com.fennevio.android.business.Queue;
import com.fennevio.android.business.User;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.LikeAPerformanceCommand;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioActivity;

import java.util.ArrayList;

public class PastPerformanceEventAdapter extends ItemsArrayAdapter<Queue> {
	private User user;
	PreActivityHelper mActivityHelper;
	/**
	 * One listener is shared by every row; the Queue comes from the clicked row's tag, which is
	 * set at the end of getView.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

        	mActivityHelper.startSongDetailsActivity((Queue) v.getTag());
        }
	};
	
	private View.OnClickListener mApplaudListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
        	invokeApplaudCommand((Queue) v.getTag());
        }
	};
	
	
    CommandHandler likeAPerformanceCommandHandler = new CommandHandler() {

        @Override
        public void onPostExecute(FenneVioApiResponse response) {

            if (response.isError()) {
            } else {
                
            }
        }
    };

	public PastPerformanceEventAdapter(Context context, int textViewResourceId,
			ArrayList<Queue> items, PreActivityHelper activityHelper , User user) {
		super(context, textViewResourceId, items);
		this.user = user;
		this.mActivityHelper = activityHelper;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.past_performance_lineup_rows, parent, false);
		}

		Queue queue = items.get(position);

		// For a null item the views keep whatever they showed before, since only the tag and the
		// listener are set below.
		if (queue != null) {
			
			
			TextView performerName = (TextView) v.findViewById(R.id.name_events);
			TextView text_metalica = (TextView) v.findViewById(R.id.text_metalica);
			TextView text_instyle = (TextView) v.findViewById(R.id.text_instyle);
			
			
			
			Button btn_appleud =  (Button) v.findViewById(R.id.btn_appleud);
            btn_appleud.setOnClickListener(mApplaudListener);
            // The button is re-tagged with this row's Queue on every call, so a reused button
            // points at the current item.
            btn_appleud.setTag(queue);
			
            // Any exception while reading the song, its artist or the name hides both the artist
            // view and text_instyle instead of leaving them showing.
            try{

			String nameArtist = queue.getSong().getArtist().getName();
			text_metalica.setText(nameArtist);
			text_metalica.setVisibility(View.VISIBLE);
			text_instyle.setVisibility(View.VISIBLE);
            }catch(Exception e){
            	text_metalica.setVisibility(View.GONE);
            	text_instyle.setVisibility(View.GONE);
            }
			performerName.setText(queue.getPerformer());
			
			TextView text_songplaying= (TextView)v.findViewById(R.id.text_songplaying);
			text_songplaying.setText(""+queue.getSong().getTitle());
			
			TextView textView1= (TextView)v.findViewById(R.id.textView1);
			// A null likes array counts as 0, which gives "0 people applauding".
			textView1.setText((queue.getLikes() != null ? queue.getLikes().length : 0) + " people applauding");
		}
		v.setTag(queue);
		v.setOnClickListener(mClickListener);
		return v;
	}
	
	
	
	/**
	 * Does nothing unless the user is checked in at a location that has devices. It walks the
	 * devices in list order and, because of the break, sends a like for mQueue only to the first
	 * karaoke-enabled one. If no device is enabled, no command is sent. Results go to
	 * likeAPerformanceCommandHandler.
	 */
	private void invokeApplaudCommand(Queue mQueue)
    {
	    if(user!=null)
        {
	        if (user.getCheckin()!=null&&user.getCheckin().getLocation()!=null)
	        {
	            ArrayList<Device> mDevices = user.getCheckin().getLocation().getDevices() ;
	            long locationID = user.getCheckin().getLocation().getLocationId() ;
	            if(mDevices!=null && mDevices.size()>0)
	            {
	                for (Device device : mDevices)
	                {
	                    // check whether device has karaoke enabled
	                    if (device.getKaraokeEnabled()) {
	                        
	                        Long deviceID = Long.valueOf(device.getId()) ;
	                        // mActivityHelper.mActivity must be a FenneVioActivity, or the cast
	                        // throws ClassCastException.
	                        LikeAPerformanceCommand mLikeAPerformanceCommand = new LikeAPerformanceCommand( (FenneVioActivity)mActivityHelper.mActivity, likeAPerformanceCommandHandler ,user, locationID, deviceID, mQueue.getId()) ;
	                        mLikeAPerformanceCommand.execute() ;
	                        break ;                            
	                    }
	                }
	            }
	        }
        }
    }
}
