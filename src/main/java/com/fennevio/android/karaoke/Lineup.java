/*
 * Shows the song queue of the location where the user is checked in, split into past, now
 * performing and upcoming sections in a list with pinned headers. Each resume, the refresh menu
 * item and onClick call invokeLocationQueue. It sends a LocationQueueCommand when the check-in has
 * a location and a device id. mNowPerformingHandler then stores the whole queue in mEntireQueue
 * and builds the sections from it. getSongQueues and getOneSection place entries by the sign of
 * their eta and keep at most three past performances.
 */
package com.fennevio.android.karaoke;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.foound.widget.AmazingListView;
import com.fennevio.android.adapter.SongsQueueAdapter;
import com.fennevio.android.business.Queue;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.LocationQueueCommand;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.utils.FenneVioUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lineup : Karaoke Lineup Activity Class
 */
public class Lineup extends FenneVioActivity implements View.OnClickListener {

    private AmazingListView songQueues;
    /**
     * The last queue received. getOneSection reads this field rather than its mQueue parameter, so
     * the field must be set before the sections are built.
     */
    private ArrayList<Queue> mEntireQueue;
    private SongsQueueAdapter mQueueAdapter;


    private CommandHandler mNowPerformingHandler = new CommandHandler() {

        @Override
        public void onPostExecute(FenneVioApiResponse response) {

            findViewById(R.id.loading).setVisibility(View.GONE);

            if (!response.isError()) {
                findViewById(R.id.no_results).setVisibility(View.GONE);

                mEntireQueue = response.getLocationsQueue();

                // A null queue returns early, leaving the loading view hidden and the previous
                // list on screen.
                if (mEntireQueue == null) {
                    return;
                }
                // add sections and headers
                ArrayList<String> mNames = new ArrayList<String>();
                mNames.add(getString(R.string.title_header_past_performances));
                mNames.add(getString(R.string.title_header_now_performing));
                mNames.add(getString(R.string.title_header_upcoming_performances));

                mQueueAdapter = new SongsQueueAdapter(getSongQueues(mNames), Lineup.this, Lineup.this, user, mActivityHelper);
                // This is a static flag on the adapter class, so setting it here affects every
                // SongsQueueAdapter.
                SongsQueueAdapter.mHideClick = false;

                mQueueAdapter.setNames(mNames);

                songQueues.setPinnedHeaderView(LayoutInflater.from(Lineup.this).inflate(R.layout.song_queue_header_item, songQueues, false));

                songQueues.setAdapter(mQueueAdapter);
            } else {
                findViewById(R.id.no_results).setVisibility(View.VISIBLE);
                showError(response.getErrorMessage());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linup);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.title_lineup);
        songQueues = (AmazingListView) findViewById(R.id.songs_books_lists);

        ((ImageButton) findViewById(R.id.songs_queue)).setBackgroundResource(R.drawable.ic_songsqueue_hover);

        findViewById(R.id.no_results).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // An unconfirmed account gets a message instead of a request; otherwise the queue is
        // reloaded on every resume.
        if (user.isUnconfirmed()) {
            showMessage("Before you can use this feature you must activate your account", null);
        } else {
            invokeLocationQueue();
        }
        super.onResume();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.song_queue_menu, menu);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.song_queue_menu, menu);
        return true;
    }

    /**
     * Event Handling for Individual menu item selected Identify single menu item by it's id
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.wallet:
                if (user.isLoggedIn()) {
                    mActivityHelper.startWalletScreen();
                } else {
                    mDialogHandler.showNotLoggedInDialog();
                }
                return true;
            case R.id.refresh:
                invokeLocationQueue();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Requests the queue of the checked-in location, or asks the user to check in first
     */
    private void invokeLocationQueue() {
        if (user != null && user.getCheckin() != null) {
            // An empty device id counts as missing, so the request is sent only with a location
            // and a non-empty id.
            if (user.getCheckin().getLocation() != null && user.getCheckin().getDeviceId() != null && user.getCheckin().getDeviceId().length() > 0) {

                findViewById(R.id.loading).setVisibility(View.VISIBLE);

                LocationQueueCommand mLocationQueueCommand =
                        new LocationQueueCommand(this, mNowPerformingHandler, user, "" + user.getCheckin().getLocation().getLocationId(),
                                "" + user.getCheckin().getDeviceId());
                mLocationQueueCommand.execute();


            } else {
                Toast.makeText(this, "No Device Available", Toast.LENGTH_LONG).show();
            }
        } else {
            // With no check-in, the dialog's button opens the locations screen so the user can
            // check in.
            mDialogHandler.showNotCheckInDialog(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mActivityHelper.startLocationsActivity();
                    dialog.dismiss();
                }
            }, false);
        }
    }

    /**
     * Builds one section per header name
     */
    private List<Pair<String, List<Queue>>> getSongQueues(ArrayList<String> mNames) {

        List<Pair<String, List<Queue>>> res = new ArrayList<Pair<String, List<Queue>>>();

        // Makes one call per name, so three names give three sections in that order.
        for (int i = 0; i < mNames.size(); i++) {
            res.add(getOneSection(i, mEntireQueue, mNames));
        }
        return res;
    }

    private Pair<String, List<Queue>> getOneSection(int section, ArrayList<Queue> mQueue, List<String> mNames) {
        List<Queue> mQueues = new ArrayList<Queue>();

        String currentSection = mNames.get(section);

        ArrayList<Queue> mPastQueues = new ArrayList<Queue>();

        // Walks the whole queue once per section: an eta below 0 is past, exactly 0 is now
        // performing and above 0 is upcoming. Only the entries for the section named by the index
        // are kept.
        for (Queue queue : mEntireQueue) {

            int eta = FenneVioUtil.convertStringToInt(queue.getEta());
            if ((eta < 0) && currentSection.equalsIgnoreCase(getString(R.string.title_header_past_performances))) {
                mPastQueues.add(queue); // For sorting By ETA
                mQueues.add(queue);

            } else if (eta == 0 && currentSection.equalsIgnoreCase(getString(R.string.title_header_now_performing))) {
                mQueues.add(queue);

            } else if (eta > 0 && currentSection.equalsIgnoreCase(getString(R.string.title_header_upcoming_performances))) {
                mQueues.add(queue);
            }
        }


        // When nobody has an eta of 0, the first entry of the whole queue fills the section with
        // its show flag cleared. mTemp holds the same Queue objects, so the flag is set on that
        // entry itself, which can also be listed under past or upcoming. An empty queue leaves the
        // section empty.
        if (currentSection.equalsIgnoreCase(getString(R.string.title_header_now_performing)) && mQueues.size() == 0) {
            ArrayList<Queue> mTemp = new ArrayList<Queue>();
            if (mEntireQueue != null && mEntireQueue.size() > 0) {
                mTemp.addAll(mEntireQueue);
                mTemp.get(0).setHasToShow(false);
                mQueues.add(mTemp.get(0));
            }

        }
        if (currentSection.equalsIgnoreCase(getString(R.string.title_header_past_performances))) {
            // Sorts from the latest past entry down, then cuts to three and reverses. Example:
            // etas -1, -7, -3, -5 sort to -1, -3, -5, -7; the first three, reversed, give -5, -3,
            // -1, so the most recent performance comes last.
            Collections.sort(mPastQueues, new QueueEtaComparator());
            // Drops the entries added in the loop; mPastQueues holds the same ones and replaces
            // them.
            mQueues.clear();
            if (mPastQueues.size() >= 3) {
                mQueues.add(mPastQueues.get(0));
                mQueues.add(mPastQueues.get(1));
                mQueues.add(mPastQueues.get(2));
            } else {
                mQueues = mPastQueues;
            }

            Collections.reverse(mQueues);
        }

        Pair<String, List<Queue>> sectionList = new Pair<String, List<Queue>>(currentSection, mQueues);
        return sectionList;
    }

    @Override
    public void onClick(View v) {
        // Any view that has this activity as its click listener refreshes the queue.
        invokeLocationQueue();
    }

    /**
     * Implementing comparator : Here the sortBY *eta * at the moment: last 3 PastPerformances only have to show
     */
    public static class QueueEtaComparator implements Comparator<Queue> {

        /**
         * Orders by descending eta: with left -5 and right -1 the result is 4, so -1 comes first.
         */
        public int compare(Queue left, Queue right) {
            return (FenneVioUtil.convertStringToInt(right.getEta()) - FenneVioUtil.convertStringToInt(left.getEta()));
        }
    }
}
