/*
 * Builds one list row per User with username, full name, picture, check-in venue and distance from
 * a given Location. Each getView call inflates a fresh row, either from a caller-set custom layout
 * or the default one, and fills it from the user. Distance is computed only when both the user's
 * check-in location and the adapter's location exist. It switches to feet under one display unit
 * and reads 'Current Location' when the logged-in user is checked in at the same location id.
 */
package com.fennevio.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.BitmapManager;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioApplication;
import com.fennevio.android.utils.LocationHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class UserAdapter extends ItemsArrayAdapter<User> {

    /**
     * Set by setCustomRow; when true, getView inflates row_id instead of the default row layout.
     */
    private boolean useCustomizedRow = false;
    private int row_id;
    private Location location;
    private Context context;
    private User loggedinUser;
    private BitmapManager bitmaps;

    public UserAdapter(Context context, int textViewResourceId,
                       ArrayList<User> items, Location location,
                       User loggedinUser) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.location = location;
        this.loggedinUser = loggedinUser;

        bitmaps = FenneVioApplication.getBitmapManager();
    }

    /**
     * A custom layout must contain txtUsername, txtFullname, txtCheckedInAt and txtDistance,
     * because getView sets text on them without null checks.
     */
    public void setCustomRow(int rowId) {
        row_id = rowId;
        useCustomizedRow = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored: each call inflates a new row and a new ViewHolder, and the
        // stored holder is never read back here.
        User user = items.get(position);

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v;
        if (useCustomizedRow) {
            v = vi.inflate(row_id, parent, false);
        } else {
            v = vi.inflate(R.layout.friends_detail_row, parent, false);
        }

        ViewHolder holder = new ViewHolder();
        holder.txtUserName = (TextView) v.findViewById(R.id.txtUsername);
        holder.txtFullname = (TextView) v.findViewById(R.id.txtFullname);
        holder.txtCheckInAt = (TextView) v.findViewById(R.id.txtCheckedInAt);
        holder.txtDistance = (TextView) v.findViewById(R.id.txtDistance);
        v.setTag(holder);

        holder.txtUserName.setText(user.getUsername());

        // Joins non-empty first and last names with a space. A first name alone keeps a trailing
        // space, as in 'Ann ', and with neither name the text is empty.
        String fullname = "";
        if (user.getFirstName() != null
                && !user.getFirstName().equalsIgnoreCase("")) {
            fullname += user.getFirstName() + " ";
        }

        if (user.getLastName() != null
                && !user.getLastName().equalsIgnoreCase("")) {
            fullname += user.getLastName();
        }
        holder.txtFullname.setText(fullname);

        String url = user.getPictureUrl(User.PICTURE_120);
        if (url != null && url.length() > 0) {
            ImageView picture = (ImageView) v.findViewById(R.id.userImage);
            bitmaps.fetchBitmapOnThread(url, picture, User.PICTURE_60_DIP_SIZE);

        }

        if (user.getCheckin() != null
                && user.getCheckin().getLocation() != null) {

            populateLocationName(holder.txtCheckInAt, user.getCheckin()
                    .getLocation().getName());

            Location friendLocation = new Location("");
            friendLocation.setLatitude(user.getCheckin().getLocation()
                    .getLatitude());
            friendLocation.setLongitude(user.getCheckin().getLocation()
                    .getLongitude());

            String measurementUnit = LocationHelper
                    .getDistanceMeasurementUnit(user, context);
            double divisionFactor = LocationHelper
                    .getDistanceMeasurementDivisonFactor(user, context);

            // Formats with at most two decimals and drops trailing zeros.
            DecimalFormat df = new DecimalFormat("#.##");

            // With no reference location, the distance view keeps whatever text the layout gives
            // it.
            if (location != null) {
                String distanceStr;
                // Below one display unit the distance is shown in feet. For example, if the factor
                // were 1000 and distanceTo gave 250 m, then 0.25 < 1 and 250 × 3.2808399 prints as
                // 820.21 feet. Otherwise the meters are divided by the factor and labelled with
                // the unit.
                if (location.distanceTo(friendLocation) / divisionFactor < 1.0) {

                    // distanceTo() returns meters; convert to feet
                    String dist = df.format(location
                            .distanceTo(friendLocation) * 3.2808399);

                    distanceStr = dist + " feet";
                } else {
                    String dist = df.format(location
                            .distanceTo(friendLocation) / divisionFactor);
                    distanceStr = dist + " " + measurementUnit;
                }

                // A logged-in user with no checked-in location always sees the distance. A
                // matching location id replaces it with 'Current Location'.
                if (loggedinUser.getCheckin() == null
                        || loggedinUser.getCheckin().getLocation() == null) {
                    holder.txtDistance.setText(distanceStr);
                } else if (loggedinUser.getCheckin().getLocation()
                        .getLocationId() == user.getCheckin().getLocation()
                        .getLocationId()) {
                    holder.txtDistance.setText("Current Location");
                } else {
                    holder.txtDistance.setText(distanceStr);
                }
            }
        }

        return v;
    }

    /**
     * Colours the fixed prefix white and the venue name pink. The prefix is 14 characters long, so
     * the white span covers 0 to 14 and the pink span covers 14 to the end.
     */
    public void populateLocationName(TextView txtCheckInAt, String locationName) {

        String checkedInText = "Checked in at ";

        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append(checkedInText);
        sbuilder.append(locationName);

        SpannableStringBuilder sb = new SpannableStringBuilder(
                sbuilder.toString());

        ForegroundColorSpan pinkbg = new ForegroundColorSpan(Color.rgb(255, 0,
                184));
        ForegroundColorSpan whitebg = new ForegroundColorSpan(Color.rgb(255,
                255, 255));

        sb.setSpan(whitebg, 0, checkedInText.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(pinkbg, checkedInText.length(), sbuilder.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        txtCheckInAt.setText(sb);

    }

    /**
     * Created for each row in getView and stored as that row's tag.
     */
    static class ViewHolder {
        TextView txtUserName;
        TextView txtFullname;
        TextView txtCheckInAt;
        TextView txtDistance;
    }

}
