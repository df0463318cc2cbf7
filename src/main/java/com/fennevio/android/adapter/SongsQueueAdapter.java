/*
 * Feeds a sectioned list of performance queue entries to an AmazingAdapter list by flattening a
 * list of titled sections into one run of positions. Section 0 is treated as past performances.
 * Its full contents are copied into mPastPerformance and the visible list is cut to its last
 * entry, and a header button swaps between the two. Every position lookup (getItem,
 * getSectionForPosition, getPositionForSection) walks the section sizes in order, so edits to the
 * lists show after notifyDataSetChanged. Rows and headers style themselves by comparing their
 * section title to three string resources, and the applaud button sends a like command through the
 * user's check-in.
 */
package com.fennevio.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.foound.widget.AmazingAdapter;
import com.fennevio.android.Helper.PreActivityHelper;
import com.fennevio.android.business.Queue;
import com.fennevio.android.business.User;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.LikeAPerformanceCommand;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.karaoke.BitmapManager;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioActivity;
import com.fennevio.android.karaoke.FenneVioApplication;
import com.fennevio.android.utils.TimeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SongsQueueAdapter extends AmazingAdapter {

    /**
     * Static, so the hide/show state is shared by every instance of this adapter and outlives any
     * one adapter. While it is true, a click collapses the past section. While it is false,
     * setUpPerformingLayout sets past-section rows GONE.
     */
    public static boolean mHideClick = true;
    /**
     * Sections in display order as (title, entries). Index 0 is treated as past performances, and
     * its list is edited in place by the constructor and the toggle, so the caller's list object
     * changes too.
     */
    List<Pair<String, List<Queue>>> all;
    Context mContext;
    FenneVioActivity mActivity;
    User user;
    PreActivityHelper mActivityHelper;
    private ArrayList<String> names;
    /**
     * Full copy of section 0 taken before it is collapsed; the toggle restores the section from
     * this copy.
     */
    private ArrayList<Queue> mPastPerformance;
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked layout's tag is the Queue that getAmazingView stored on it.
            mActivityHelper.startSongDetailsActivity((Queue) v.getTag());
        }
    };


    private View.OnClickListener mApplaudListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabled before the request so repeated taps cannot send more likes while it runs.
            // Here v is the button itself, because findViewById returns a view whose own id
            // matches.
            v.findViewById(R.id.btn_appleud).setEnabled(false);
            invokeApplaudCommand((Queue) v.getTag());
        }
    };
    /**
     * Taken from whichever header, inline or pinned, was configured last, so the toggle changes
     * the icon on that header.
     */
    private ImageButton mHideButton;

    // Toggles between showing only the last past performance and the full list
    private View.OnClickListener mHideShowListener = new View.OnClickListener() {

        public void onClick(View v) {

            // True collapses section 0 to its last entry; for example, past entries [A, B, C]
            // become [C].
            if (mHideClick) {
                if (mHideButton != null)
                    mHideButton.setBackgroundResource(R.drawable.btn_show);

                if (mPastPerformance.size() > 0) {

                    Queue mQueue = all.get(0).second.get(all.get(0).second.size() - 1);
                    all.get(0).second.clear();
                    all.get(0).second.add(mQueue);
                }
                mHideClick = false;

            } else {
                if (mHideButton != null)
                    mHideButton.setBackgroundResource(R.drawable.btn_hide);

                // Restores only while the section holds exactly one entry, so a repeated restore
                // cannot duplicate entries; the full copy replaces that one entry.
                if (all.get(0).second.size() == 1) {
                    all.get(0).second.clear();
                    all.get(0).second.addAll(mPastPerformance);
                }
                if (all.size() > 2) {
                    if (all.get(2).second.size() > 0) {

                    } else {
                    }
                }

                mHideClick = true;
            }

            v.invalidate();
            // Counts and section offsets are recomputed from the lists on every call, so this
            // refresh is all the list needs after the edit.
            notifyDataSetChanged();
        }
    };
    BitmapManager bitmaps;
    /**
     * Receives the like request's result: errors go to the activity's error display. On success it
     * shows a toast and, if the context is itself a click listener, calls its onClick with a null
     * view.
     */
    CommandHandler likeAPerformanceCommandHandler = new CommandHandler() {
        @Override
        public void onPostExecute(FenneVioApiResponse response) {
            if (response.isError()) {
                mActivity.showError(response.getErrorMessage());

            } else {
                Toast.makeText(mContext, "Applauded Successful", Toast.LENGTH_SHORT).show();
                if (mContext instanceof View.OnClickListener) {

                    ((View.OnClickListener) mContext).onClick(null);
                }
            }
        }

    };

    /**
     * Precondition: all must have at least one section, because section 0 is read unconditionally.
     * After construction, mPastPerformance holds the whole past list and section 0 shows only its
     * last entry.
     */
    public SongsQueueAdapter(List<Pair<String, List<Queue>>> all, Context mContext, FenneVioActivity mActivity, User user, PreActivityHelper mActivityHelper) {
        super();

        this.all = all;
        mPastPerformance = new ArrayList<Queue>();
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.user = user;
        this.mActivityHelper = mActivityHelper;

        bitmaps = FenneVioApplication.getBitmapManager();

        // The snapshot was just created empty, so this copy always runs here.
        if (mPastPerformance.size() == 0)
            mPastPerformance.addAll(all.get(0).second);

        if (mPastPerformance.size() > 0) {

            Queue mQueue = all.get(0).second.get(all.get(0).second.size() - 1);
            all.get(0).second.clear();
            all.get(0).second.add(mQueue);
        }

    }


    public ArrayList<String> getNames() {
        return names;
    }


    public void setNames(ArrayList<String> names) {
        this.names = names;
    }


    @Override
    public int getCount() {

        // Total rows across every section; for example, sizes [1, 1, 3] give 5.
        int res = 0;
        for (int i = 0; i < all.size(); i++) {
            res += all.get(i).second.size();
        }
        return res;

    }

    @Override
    public Object getItem(int position) {
        // Subtracts each section's size in turn to find the entry. With sizes [1, 1, 3], position
        // 3 skips 1+1 and returns index 1 of section 2. Positions below 0 or at or past the total
        // return null.
        int c = 0;
        for (int i = 0; i < all.size(); i++) {
            if (position >= c && position < c + all.get(i).second.size()) {
                return all.get(i).second.get(position - c);
            }
            c += all.get(i).second.size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected void onNextPageRequested(int page) {
    }

    @Override
    protected void bindSectionHeader(View view, int position,
                                     boolean displaySectionHeader) {

        int sectionIndex = getSectionForPosition(position);

        // When displaySectionHeader is false, the header embedded in the row is hidden; otherwise
        // it is shown and styled.
        if (view != null) {
            if (displaySectionHeader) {
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.header);
                layout.setVisibility(View.VISIBLE);

                if (layout != null) setUpHeaderView(view, layout, position, sectionIndex);
            } else {
                if (view.findViewById(R.id.header) != null)
                    view.findViewById(R.id.header).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Styles a header by matching its title, ignoring case, to the past, now-performing and
     * upcoming string resources. A title matching none of them keeps only its text and listener.
     * The layout must contain btnShow, because its listener is set before any check.
     */
    private void setUpHeaderView(View view, RelativeLayout layout, int position, int sectionIndex) {
        TextView lSectionTitle = (TextView) layout.findViewById(R.id.header_title);
        if (lSectionTitle == null) return;

        String mSection = getSections()[sectionIndex];
        View pastPerformers;
        pastPerformers = layout.findViewById(R.id.btnShow);

        // Every header's button gets the toggle, but only the past-performances header makes the
        // button visible.
        pastPerformers.setOnClickListener(mHideShowListener);

        lSectionTitle.setText(mSection);

        if (mSection.equalsIgnoreCase(mContext.getString(R.string.title_header_past_performances))) {
            lSectionTitle.setText(mSection);
            lSectionTitle.setTextColor(Color.WHITE);
            layout.findViewById(R.id.now_performing_icon).setVisibility(View.GONE);
            // Kept so mHideShowListener can switch this button between its show and hide
            // drawables.
            mHideButton = (ImageButton) layout.findViewById(R.id.btnShow);
            layout.findViewById(R.id.btnShow).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.est_time).setVisibility(View.INVISIBLE);
        } else if (mSection.equalsIgnoreCase(mContext.getString(R.string.title_header_now_performing))) {
            lSectionTitle.setText(mSection);
            lSectionTitle.setTextColor(Color.parseColor("#ff00b8"));
            layout.findViewById(R.id.now_performing_icon).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.btnShow).setVisibility(View.INVISIBLE);
            layout.findViewById(R.id.est_time).setVisibility(View.INVISIBLE);
        } else if (mSection.equalsIgnoreCase(mContext.getString(R.string.title_header_upcoming_performances))) {
            lSectionTitle.setText(mContext.getString(R.string.title_header_upcoming_performances));
            lSectionTitle.setTextColor(Color.WHITE);
            layout.findViewById(R.id.est_time).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.now_performing_icon).setVisibility(View.GONE);
            layout.findViewById(R.id.btnShow).setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is never reused, so each row
        // starts from the layout's default visibility.
        View v = mActivity.getLayoutInflater().inflate(
                R.layout.song_queue_row_items, null);

        // Refills the snapshot only if it is empty; while it has entries, this does nothing.
        if (mPastPerformance.size() == 0)
            mPastPerformance.addAll(all.get(0).second);

        Queue queue = (Queue) getItem(position);

        if (queue != null) {

            int sectionIndex = getSectionForPosition(position);

            TextView performerName = (TextView) v.findViewById(R.id.name_events);
            TextView text_metalica = (TextView) v.findViewById(R.id.text_metalica);
            TextView text_instyle = (TextView) v.findViewById(R.id.text_instyle);
            // Any exception while reading the artist name, such as a missing artist, hides the
            // artist and style lines instead of failing the whole row.
            try {
                String nameArtist = queue.getSong().getArtist().getName();

                text_metalica.setText(nameArtist);
            } catch (Exception e) {
                text_metalica.setVisibility(View.GONE);
                text_instyle.setVisibility(View.GONE);
            }

            performerName.setText(queue.getPerformer());
            TextView text_songplaying = (TextView) v.findViewById(R.id.text_songplaying);
            text_songplaying.setText(queue.getSong().getTitle() + "");

            TextView text_people_appluading = (TextView) v.findViewById(R.id.text_people_appluading);
            TextView text_people_appluading_text = (TextView) v.findViewById(R.id.text_people_appluading_text);

            // An ETA containing '-' selects past-tense wording, and any other ETA selects present
            // tense. A count of 1 takes 'person', so 3 likes with no '-' read '3 people
            // applauding'. Zero likes hides both views.
            if (queue.getEta().contains("-")) {
                if (queue.getLikes().length == 0) {
                    text_people_appluading.setVisibility(View.GONE);
                    text_people_appluading_text.setVisibility(View.GONE);
                } else {
                    if (queue.getLikes().length == 1) {
                        text_people_appluading.setText(queue.getLikes().length + " ");
                        text_people_appluading_text.setText("person applauded");

                    } else {
                        text_people_appluading.setText(queue.getLikes().length + " ");
                        text_people_appluading_text.setText("people applauded");
                    }


                }
            } else {
                if (queue.getLikes().length == 0) {
                    text_people_appluading.setVisibility(View.GONE);
                    text_people_appluading_text.setVisibility(View.GONE);
                } else {
                    if (queue.getLikes().length == 1) {
                        text_people_appluading.setText(queue.getLikes().length + " ");
                        text_people_appluading_text.setText("person applauding");

                    } else {
                        text_people_appluading.setText(queue.getLikes().length + " ");
                        text_people_appluading_text.setText("people applauding");
                    }
                }
            }

            // Runs after the applause text is set, so its visibility settings win. For past and
            // now-performing rows, it makes the count views visible again even after they were
            // hidden above for zero likes.
            setUpPerformingLayout(v, sectionIndex, queue);
            // A picture loads only for entries that have a user with a non-empty picture URL,
            // through the shared BitmapManager.
            if(queue.getUser()!=null){
                String url = queue.getUser().getPictureUrl(User.PICTURE_120);
                if (url != null && url.length() > 0) {
                    ImageView picture = (ImageView) v.findViewById(R.id.img_events);
                    bitmaps.fetchBitmapOnThread(url, picture, User.PICTURE_60_DIP_SIZE);
                }
            }

            String[] likes = queue.getLikes();
            Button btn_applaud = (Button) v.findViewById(R.id.btn_appleud);
            // Compares the current user's id, as a string and ignoring case, against each like. A
            // match hides the button, so a user cannot applaud the same entry again from this
            // list.
            boolean applauded = false;
            if (likes != null) {
                for (int i = 0; i < likes.length; i++) {
                    if (likes[i].equalsIgnoreCase(String.valueOf(user.getId()))) {
                        applauded = true;
                        break;
                    }
                }
            }

            if (!applauded) {
                btn_applaud.setOnClickListener(mApplaudListener);
                // The tag carries the entry to mApplaudListener, which passes it to
                // invokeApplaudCommand.
                btn_applaud.setTag(queue);
            } else {
                btn_applaud.setVisibility(View.GONE);
            }

        }
        v.setTag(queue);
        // mClickListener reads the entry from this layout's tag to open its details.
        v.findViewById(R.id.layout_song_queue).setTag(queue);
        v.findViewById(R.id.layout_song_queue).setOnClickListener(mClickListener);
        return v;
    }

    /**
     * Applies per-section row styling with the same title matching as the headers. Past rows show
     * only while mHideClick is true, and now-performing rows only when the entry's isHasToShow is
     * set. Upcoming rows show the ETA text from TimeHelper and hide the applaud button and counts.
     */
    private void setUpPerformingLayout(View v, int sectionIndex, Queue mQueue) {
        String mSection = getSections()[sectionIndex];
        if (mSection.equalsIgnoreCase(mContext.getString(R.string.title_header_past_performances))) {
            v.findViewById(R.id.text_duration).setVisibility(View.GONE);
            v.findViewById(R.id.btn_appleud).setVisibility(View.VISIBLE);
            v.findViewById(R.id.layout_song_queue).setBackgroundColor(Color.BLACK);
            v.findViewById(R.id.layout_song_queue).setVisibility(mHideClick ? View.VISIBLE : View.GONE);
            ((TextView) v.findViewById(R.id.text_songplaying)).setTextColor(Color.parseColor("#ff00b8"));
            v.findViewById(R.id.text_people_appluading).setVisibility(View.VISIBLE);
            v.findViewById(R.id.text_people_appluading_text).setVisibility(View.VISIBLE);
        } else if (mSection.equalsIgnoreCase(mContext.getString(R.string.title_header_now_performing))) {
            v.findViewById(R.id.text_duration).setVisibility(View.GONE);
            v.findViewById(R.id.btn_appleud).setVisibility(View.VISIBLE);
            v.findViewById(R.id.layout_song_queue).setBackgroundResource(R.drawable.bg_stripedgray_with_shadow);
            v.findViewById(R.id.layout_song_queue).setVisibility(mQueue.isHasToShow() ? View.VISIBLE : View.GONE);
            ((TextView) v.findViewById(R.id.text_songplaying)).setTextColor(Color.WHITE);
            ((TextView) v.findViewById(R.id.text_metalica)).setTextColor(Color.parseColor("#ff00b8"));
            v.findViewById(R.id.text_people_appluading).setVisibility(View.VISIBLE);
            v.findViewById(R.id.text_people_appluading_text).setVisibility(View.VISIBLE);
        } else if (mSection.equalsIgnoreCase(mContext.getString(R.string.title_header_upcoming_performances))) {
            v.findViewById(R.id.text_duration).setVisibility(View.VISIBLE);

            String time = TimeHelper.getTimeForETA(mContext, mQueue.getEta());

            ((TextView) v.findViewById(R.id.text_songplaying)).setTextColor(Color.parseColor("#ff00b8"));
            ((TextView) v.findViewById(R.id.text_duration)).setText(time);
            v.findViewById(R.id.btn_appleud).setVisibility(View.GONE);
            v.findViewById(R.id.text_people_appluading).setVisibility(View.GONE);
            v.findViewById(R.id.text_people_appluading_text).setVisibility(View.GONE);
            v.findViewById(R.id.layout_song_queue).setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Sends a like only when the user has a check-in with a location and a non-empty device id;
     * with no user or check-in, it returns without any message. The device id is parsed by
     * Long.valueOf, which throws NumberFormatException for non-numeric text. The command takes its
     * activity from mActivityHelper, and its result goes to likeAPerformanceCommandHandler.
     */
    private void invokeApplaudCommand(Queue mQueue) {
        if (user == null || user.getCheckin() == null)
            return;

        if (user.getCheckin().getLocation() != null && user.getCheckin().getDeviceId() != null && user.getCheckin().getDeviceId().length() > 0) {
            long locationID = user.getCheckin().getLocation().getLocationId();

            Long deviceID = Long.valueOf(user.getCheckin().getDeviceId());
            LikeAPerformanceCommand command = new LikeAPerformanceCommand((FenneVioActivity) mActivityHelper.mActivity, likeAPerformanceCommandHandler, user, locationID, deviceID, mQueue.getId());
            command.execute();
        } else {
            mActivity.showError("Device Not Available");
        }
    }

    @Override
    public void configurePinnedHeader(View view, int position, int alpha) {
        // Captures the pinned header's button so a toggle updates the icon on the pinned copy.
        mHideButton = (ImageButton) view.findViewById(R.id.btnShow);

        RelativeLayout lSectionHeader = (RelativeLayout) view;

        int sectionIndex = getSectionForPosition(position);

        TextView mHeader = (TextView) lSectionHeader.findViewById(R.id.header_title);
        String mHeaderText = getSections()[sectionIndex];
        mHeader.setText(mHeaderText);

        setUpHeaderView(view, lSectionHeader, position, sectionIndex);

    }

    @Override
    public int getPositionForSection(int section) {
        // Clamps out-of-range sections to the first or last. With sizes [1, 1, 3], section 5
        // becomes 2, and the method returns 1+1 = 2.
        if (section < 0)
            section = 0;
        if (section >= all.size())
            section = all.size() - 1;
        int c = 0;
        for (int i = 0; i < all.size(); i++) {
            if (section == i) {
                return (c);
            }
            c += all.get(i).second.size();
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns -1 for a position outside every section; getSections() cannot be indexed with
        // that result.
        int c = 0;
        for (int i = 0; i < all.size(); i++) {
            if (position >= c && position < c + all.get(i).second.size()) {
                return i;
            }
            c += all.get(i).second.size();
        }
        return -1;
    }

    /**
     * No clamping: a negative or too-large section never matches, so the result is the total row
     * count, for example 5 for sizes [1, 1, 3].
     */
    public int getSectionStartPosition(int section) {
        int c = 0;
        for (int i = 0; i < all.size() && section != i; i++) {
            c += all.get(i).second.size();
        }
        return c;
    }

    /**
     * Finds the first section whose title equals alpha, ignoring case, and returns -1 for null or
     * no match.
     */
    public int getSectionForWord(String alpha) {
        if (alpha != null) {
            for (int i = 0; i < all.size(); i++) {
                if (alpha.equalsIgnoreCase(all.get(i).first)) {

                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public String[] getSections() {
        // Titles are rebuilt in section order on every call, so they follow any change to the
        // list.
        String res[] = new String[all.size()];
        for (int i = 0; i < all.size(); i++) {
            res[i] = all.get(i).first;
        }
        return (res);
    }

}
