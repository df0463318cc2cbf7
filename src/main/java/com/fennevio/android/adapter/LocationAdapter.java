/*
 * Shows venues as list rows with name, address and distance, plus a status and logo that load
 * asynchronously. The constructor takes the unit label and the divisor that converts the stored
 * distance into that unit, and creates one EventDownloader that serves all rows. getView inflates
 * a new row on each call and formats the address and distance locally. It shows "Loading.." in the
 * time view, then hands the clock image and time view to the downloader and the logo view to the
 * application's BitmapManager, which fill them later.
 */
package com.fennevio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.android.business.Location;
import com.fennevio.android.business.User;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.karaoke.EventDownloader;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioActivity;
import com.fennevio.android.karaoke.FenneVioApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LocationAdapter extends ItemsArrayAdapter<Location> {
    /**
     * Location.getDistance() is divided by this to express it in measurementUnit; a quotient below
     * 1 switches the display to feet.
     */
    private double divisionFactor;
    private String measurementUnit="";
    FenneVioActivity mActivity;
    LayoutInflater vi;
    User user;

    EventDownloader mDownloader;


    public LocationAdapter(FenneVioActivity activity, Context context, User user , int textViewResourceId,
            ArrayList<Location> items,String _measurementUnit, double _divisionFactor) {
        super(context, textViewResourceId, items);
        this.user = user;
        this.mActivity = activity;

        vi = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        measurementUnit=_measurementUnit;
        divisionFactor=_divisionFactor;
        mDownloader = new EventDownloader(activity , context, user);
    }
    
    CommandHandler locationEventInfoCommandHandler = new CommandHandler() {

        @Override
        public void onPostExecute(FenneVioApiResponse response) {

            if (response.isError()) {

            } else {

            }
        }
    };

	public View getView(int position, View convertView, ViewGroup parent) {
		Location location = items.get(position);
        View v =  vi.inflate(
				R.layout.locations_list_item_row, parent, false);
		TextView locationName = (TextView) v.findViewById(R.id.txt_location_name);
		locationName.setText(location.getName());
		// The suffix starts with a space and adds "city, " and then the uppercased short state
		// plus a space, each only when present. Address1 A, city C and state "s" give "A C, S ";
		// with neither city nor state, the text is A followed by one space.
		String locationAddressString=" " ;
		String city = location.getCity(),
			   state = location.getStateShort() != null ? location.getStateShort().toUpperCase() : null;
        if (city!=null && !city.equalsIgnoreCase("")) {
        	locationAddressString += city + ", ";
        }
        if (state!=null && !state.equalsIgnoreCase("")) {
        	locationAddressString += state + " ";
        }

        ImageView img_clock=(ImageView)v.findViewById(R.id.img_clock);
        TextView txtLocationVicinity = (TextView) v.findViewById(R.id.txt_location_address);
		txtLocationVicinity.setText(location.getAddress1() + locationAddressString);
		String distanceStr;
		// The pattern "#.##" keeps at most two decimals and drops trailing zeros, so 2.50 shows as
		// "2.5".
		DecimalFormat df = new DecimalFormat("#.##");
		
		// Below one unit, the distance in metres is converted to feet (3.2808399 feet a metre). With
		// factor 1000, a distance of 500 gives 0.5, which shows as "1640.42 feet", while 2500 gives "2.5 "
		// plus measurementUnit. A factor of 0 makes the quotient infinite or NaN, which is never
		// below 1.
		if(location.getDistance()/divisionFactor<1.0){
			String dist=df.format(location.getDistance()*3.2808399);
			distanceStr = dist + " feet";
		}else{
			distanceStr = df.format(location.getDistance()/divisionFactor) + " " + measurementUnit;
		}

		TextView text_distance= (TextView)v.findViewById(R.id.text_distance);
		TextView text_time= (TextView)v.findViewById(R.id.text_time);
		text_distance.setText(distanceStr);
		text_time.setText("Loading..");

		// The time view reads "Loading.." until the downloader replaces it for this location id.
		mDownloader.download(img_clock, text_time, location.getLocationId(), user);

		ImageView locationLogo = (ImageView) v.findViewById(R.id.img_location);

		// The logo URL for the 100 size is requested, but the image is drawn at the 60-dip size.
		String url = location.getLogo(Location.LOGO_100);
		FenneVioApplication.getBitmapManager().fetchBitmapOnThread(url, locationLogo,
		                                                    Location.LOGO_60_DIP_SIZE);
		location.getDeviceId();
        return v;
	}
}
