/*
 * Renders each Location as a wallet row showing its name, its first address line, the user's
 * credit count and a logo that is fetched on another thread. A fresh row is inflated on every call
 * and convertView is ignored, so nothing carries over from an earlier row.
 */
package com.fennevio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.android.business.Location;
import com.fennevio.android.karaoke.BitmapManager;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WalletLocationAdapter extends ItemsArrayAdapter<Location> {

	/**
	 * Obtained once in the constructor and reused for each row.
	 */
	LayoutInflater vi;

	public WalletLocationAdapter(Context context, int textViewResourceId, ArrayList<Location> items) {
		super(context, textViewResourceId, items);
		vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = vi.inflate(R.layout.wallet_location_row, parent, false);

		Location location = items.get(position);
		TextView locationName = (TextView) v.findViewById(R.id.location_name);
		locationName.setText(location.getName());
		TextView address = (TextView) v.findViewById(R.id.address1);
		address.setText(location.getAddress1());

		TextView checkedInCredits = (TextView) v.findViewById(R.id.checkedin_credits);
		TextView creditWord = (TextView) v.findViewById(R.id.credit);
		// The pattern "00" pads to at least two digits, so 5 becomes "05", 0 becomes "00" and 123
		// stays "123".
		DecimalFormat df = new DecimalFormat("00");
		checkedInCredits.setText(df.format(location.getUserCredits()));
		// Only a count of exactly 1 switches to the singular word; every other count keeps the
		// text from the layout, which is safe because each row is newly inflated.
		if(location.getUserCredits()==1)
		{
			creditWord.setText("CREDIT");
		}
		ImageView image = (ImageView) v.findViewById(R.id.location_image);
		BitmapManager bitmaps = FenneVioApplication.getBitmapManager();
		bitmaps.fetchBitmapOnThread(location.getLogo(Location.LOGO_70), image, Location.LOGO_40_DIP_SIZE);
		return v;
	}
}
