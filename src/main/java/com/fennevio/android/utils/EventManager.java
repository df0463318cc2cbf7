/*
 * Caches location names by location id and fills a TextView with "<location> is hosting <event> on
 * <date>", the location name in pink. fetchEventOnThread checks the cache on a background thread;
 * on a miss it calls the location API and posts the response to a Handler that stores the name and
 * updates the view, and on a hit it posts an empty message so the view is filled from the cache.
 * Both maps drop their oldest entry once they pass 400 entries, and the location cache is guarded
 * by the instance lock.
 */
package com.fennevio.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennevio.android.business.Event;
import com.fennevio.android.business.Location;
import com.fennevio.android.business.User;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class EventManager {

    /**
     * Static, so every EventManager shares the context passed to the most recently built instance;
     * the worker thread reads it to get the API instance.
     */
    private static Context context;
    private final CustomLinkedHashMap<Long, String> locationMap = new CustomLinkedHashMap<Long, String>();
    private final CustomLinkedHashMap<Long, Integer> eventMap = new CustomLinkedHashMap<Long, Integer>();

    public EventManager(Context context) {
        EventManager.context = context;
    }

    /*********************** M E T H O D S ****************************/
    public synchronized String fetchEventLocationName(long locationId) {
        if (locationMap.containsKey((Long.valueOf(locationId)))) {
            // Runs under the instance lock, the same one the response handler takes when it writes
            // locationMap, so lookups and inserts from the worker and main threads don't
            // interleave.
            return locationMap.get(Long.valueOf(locationId));
        }
        else {
            return null;
        }
    }


    public int fetchEventAttendingFriends(long eventId) {
        if (eventMap.containsKey(Long.valueOf(eventId))) {
            return eventMap.get(Long.valueOf(eventId));
        }
        else {
            // -1 marks an event with no cached count, distinct from a count of 0.
            return -1;
        }
    }


    public void fetchEventOnThread(TextView txtFriendsAttending, TextView txtEventName, final long locationId, final User user,
                                    final String eventName, final long eventId, final boolean scheduledEvent, final Event event) {

        // Held weakly so a pending network call does not keep the view alive; if the view is gone
        // when the reply arrives, the update is skipped.
        final WeakReference<TextView> txtEventNameReference = new WeakReference<TextView>(txtEventName);
        // A Handler built with no arguments binds to the Looper of the calling thread, so this
        // method must be called from a thread with a Looper, normally the main thread, and both
        // handlers then run the view updates there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                FenneVioApiResponse response = (FenneVioApiResponse) msg.obj;
                if (response != null) {
                    Location location = response.getLocation();
                    if (location != null) {
                        synchronized (EventManager.this) {
                            locationMap.put(locationId, location.getName());
                        }
                        if (txtEventNameReference != null) {
                            final TextView tev = txtEventNameReference.get();
                            if (tev != null) {
                                populateLocationName(tev, location.getName(), eventName, event);
                            }
                        }
                    }
                }
            }
        };
        final Handler updateEventNameHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (txtEventNameReference != null) {
                    final TextView tev = txtEventNameReference.get();
                    if (tev != null) {
                        populateLocationName(tev, fetchEventLocationName(locationId), eventName, event);
                    }

                }
            }
        };
        Thread t = new Thread() {
            public void run() {
                // Scheduled events do no lookup at all, so their view is left untouched.
                if (!scheduledEvent) {
                    String locationName = fetchEventLocationName(locationId);
                    if (locationName == null) {
                        FenneVioApi api = FenneVioApi.getInstance(context);
                        FenneVioApiResponse response = api.locationGetInfo(locationId, user);
                        Message msg = handler.obtainMessage(1, response);
                        handler.sendMessage(msg);
                    }
                    else {
                        updateEventNameHandler.sendEmptyMessage(1);
                    }
                }
            }
        };
        t.start();

    }

    public void populateLocationName(TextView textView, String locationName, String eventName, Event event) {
        String locationText = locationName;
        String ishostingText = " is hosting ";

        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append(locationText);
        sbuilder.append(ishostingText);
        sbuilder.append(eventName);
        sbuilder.append(" on ");
        sbuilder.append(EventHelper.getEventDate(event.getStartDate()));

        SpannableStringBuilder sb = new SpannableStringBuilder(sbuilder.toString());
        ForegroundColorSpan pinkbg = new ForegroundColorSpan(Color.rgb(255, 0, 184));
        ForegroundColorSpan whitebg = new ForegroundColorSpan(Color.rgb(255, 255, 255));

        // The pink span covers the location name and the white span the rest, e.g. "Bar" gives
        // pink over 0-3 and white from 3 to the end; locationName must be non-null because its
        // length sets the boundary.
        sb.setSpan(pinkbg, 0, locationText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(whitebg, locationText.length(), sbuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        textView.setText(sb);


    }

    public void fetchFriendsOnThread(final LinearLayout loading, final TextView textView, final long eventId, final User user) {
        Thread t = new Thread() {
            public void run() {
            }
        };
        t.start();
    }

    // LinkedHashMap that keeps at most MAX_ENTRIES entries, dropping the eldest
    private class CustomLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
        /**
         * With insertion order, putting the 401st distinct key removes the first-inserted one;
         * putting an existing key again keeps its position.
         */
        private static final int MAX_ENTRIES = 400;
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > MAX_ENTRIES;
        }
    }
}
