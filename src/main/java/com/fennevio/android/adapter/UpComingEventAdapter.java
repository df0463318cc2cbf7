/*
 * Shows a karaoke line-up, one row per Queue entry from the adapter's items list. Each row shows
 * the performer, the song title and an applause count. Clicking the row asks the helper passed in
 * at construction to open that entry's details. Rows are recycled, so every bind rewrites the
 * texts, the tag and the listener.
 */
package com.fennevio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennevio.android.Helper.PreActivityHelper;
import com.fennevio.android.business.Queue;
import com.fennevio.android.karaoke.R;

import java.util.ArrayList;

public class UpComingEventAdapter extends ItemsArrayAdapter<Queue> {

    /**
     * Receives the clicked Queue; the adapter only forwards to it.
     */
    private PreActivityHelper mActivityHelper;

    /**
     * The adapter keeps its own reference to the list. getView reads from it, and so do getCount
     * and getItem.
     */
    public UpComingEventAdapter(Context context, int textViewResourceId,
                               ArrayList<Queue> items, PreActivityHelper mActivityHelper) {
        super(context, textViewResourceId, items);
        this.mActivityHelper = mActivityHelper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A layout is inflated only when the list view has no row to reuse. attachToRoot is false
        // because the list view adds the row itself.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.upcoming_performance_lineup_row, parent,
                    false);
        }
        // Reads the field inherited from ItemsArrayAdapter, the same list getCount measures, so
        // positions match after setItems.
        final Queue queue = items.get(position);
        if (queue != null) {

            TextView performerName = (TextView) v
                    .findViewById(R.id.name_events);
            performerName.setText(queue.getPerformer());
            TextView text_songplaying = (TextView) v.findViewById(R.id.text_songplaying);
            text_songplaying.setText(queue.getSong().getTitle() + "");

            TextView peopleApplauding = (TextView) v.findViewById(R.id.text_people_appluading);

            // Not every row layout may contain the applause view; without it the count is skipped.
            if (peopleApplauding != null) {
                // A null likes array counts as zero. The plural wording is used for every count.
                peopleApplauding.setText((queue.getLikes() != null ? queue.getLikes().length : 0) + " people applauding");
            }

        }

        // The tag carries the whole Queue so code holding only the row view can reach its item.
        v.setTag(queue);
        // A fresh listener is attached on every bind. It captures this row's item, so a recycled
        // view opens the item it now shows.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivityHelper.startSongDetailsActivity(queue);

            }
        });
        return v;
    }

}
