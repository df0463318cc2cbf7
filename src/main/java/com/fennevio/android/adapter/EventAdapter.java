/*
 * Builds event list rows for an ItemsArrayAdapter of Event. getView inflates either the default
 * around-me row or a layout set through setCustomRow. It then fills the event name (only for
 * scheduled events, through populateEventName), the start and end time text, and a
 * friends-attending line. It also passes the name and friends views, with the event and the user,
 * to fetchEventOnThread on the EventManager obtained in the constructor. setCustomRow is read on
 * each getView call, so rows built after it is called use that layout.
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

import com.fennevio.android.business.Event;
import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioApplication;
import com.fennevio.android.utils.EventHelper;
import com.fennevio.android.utils.EventManager;

import java.util.ArrayList;

public class EventAdapter extends ItemsArrayAdapter<Event> {
    private EventManager eventManager;
    /**
     * Used only when useCustomizedRow is true; setCustomRow sets both at once.
     */
    private int row_id;
    private boolean scheduledEvent;
    private User user;
    private boolean useCustomizedRow = false;
    
    public void setCustomRow(int id){
        row_id = id;
        useCustomizedRow = true;
    }


    public EventAdapter(Context context, int textViewResourceId,
            ArrayList<Event> items , boolean scheduledEvent , User user) {
        super(context, textViewResourceId, items);
        this.scheduledEvent = scheduledEvent;
        this.user = user;

        // getEventManager is read only after resetEventManager has run for this adapter.
        FenneVioApplication.resetEventManager();
        eventManager = FenneVioApplication.getEventManager();
    }
    
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		final Event event = items.get(position);
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		if (useCustomizedRow) {
			v = vi.inflate(row_id, parent, false);
		} else {
			v = vi.inflate(R.layout.karaoke_events_aroundme_row, parent, false);
		}
		
		TextView txtNameEvents = (TextView) v.findViewById(R.id.name_events);
		TextView txtFriendsAttending = (TextView) v.findViewById(R.id.text_friendsAttending);
		TextView txtTime = (TextView) v.findViewById(R.id.text_time);

		
		// For a non-scheduled event this adapter writes no name, though the name view is still
		// handed to fetchEventOnThread below.
		if (scheduledEvent) {
			populateEventName(txtNameEvents, event.getEventName(),
					EventHelper.getEventDate(event.getStartDate()));
		}

		// The start time is followed by a space and the end time gets a leading " to ". Start A
		// and end B give "A  to B" with two spaces, start alone gives "A ", end alone gives " to
		// B", and neither gives an empty string.
		String eventTime = "";
		if (event.getStartTime() != null && !event.getStartTime().equalsIgnoreCase("")) {
			eventTime += EventHelper.getEventTimeNoZero(event.getStartTime())
					+ " ";
		}
		if (event.getEndTime() != null && !event.getEndTime().equalsIgnoreCase("")) {
			eventTime += " to " + EventHelper.getEventTimeNoZero(event.getEndTime());
		}
		
		txtTime.setText(eventTime);

		eventManager.fetchEventOnThread(txtFriendsAttending, txtNameEvents, event.getLocationId(), user, event.getEventName(), event.getId(), scheduledEvent, event);
		// This text is written after fetchEventOnThread received the same view. If either attendee
		// array is null, the view keeps its inflated text here.
		if (event.getAttending_users() != null && event.getAttending_friends() != null) {
			// userAttending is true when the user's id, compared case-insensitively as text, appears in
			// attending_users.
			boolean userAttending = false;
			for (int i = 0; i < event.getAttending_users().length; i++) {
				// user must be non-null once both arrays are present, since its id is read for the
				// comparison.
				if (String.valueOf(user.getId()).equalsIgnoreCase(
						event.getAttending_users()[i])) {
					userAttending = true;
					break;
				}
			}
			// One friend uses the singular and more use the plural, each prefixed "you & " when
			// userAttending is set. With no friends, text is set only when userAttending is true.
			if (event.getAttending_friends().length > 0) {
				if (event.getAttending_friends().length == 1) {
					if (userAttending) {
						txtFriendsAttending.setText("you & "
								+ event.getAttending_friends().length
								+ " friend is attending");
					} else {
						txtFriendsAttending
								.setText(event.getAttending_friends().length
										+ " friend is attending");
					}
				} else {
					if (userAttending) {
					    txtFriendsAttending.setText("you & "
								+ event.getAttending_friends().length
								+ " friends are attending");
					} else {
					    txtFriendsAttending
								.setText(event.getAttending_friends().length
										+ " friends are attending");
					}
				}
			} else {
				if (userAttending) {
				    txtFriendsAttending.setText("Only you are attending");
				}
			}
		}

		return v;
	}

    
    /**
     * Joins the name, " on " and eventDate into one string, then colours it with two spans.
     * eventName must be non-null, because its length sets the boundary between the spans.
     */
    public void populateEventName(TextView txtEventName, String eventName , String eventDate){

        String separator = " on ";
        StringBuilder sbuilder = new StringBuilder();
    	sbuilder.append(eventName);
    	sbuilder.append(separator);
    	sbuilder.append(eventDate);
        
        // For the name "Quiz" and a date D, the text is "Quiz on D". The pink span covers indexes
        // 0 to 4 and the white span runs from 4 to the end, so the separator shows in white.
        final SpannableStringBuilder sb = new SpannableStringBuilder(sbuilder.toString());
    
        // Span to set text color to some RGB value
        final ForegroundColorSpan pinkbg = new ForegroundColorSpan(Color.rgb(255, 0, 184));
        final ForegroundColorSpan whitebg = new ForegroundColorSpan(Color.rgb(255, 255, 255));
    
        // Event name in pink, the rest in white
        sb.setSpan(pinkbg, 0, eventName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(whitebg, eventName.length(), sbuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    
        txtEventName.setText(sb);
    }
    
    static class ViewHolder{
    	TextView txtNameEvents;
    	TextView txtFriendsAttending;
    	TextView txtTime;
    }
}
