/*
 * Binds SocialFriend items into friends_detail_row views. Each row gets the friend's name, and the
 * friend's picture URL is handed to the application-wide BitmapManager, fetched once at
 * construction and kept in a field, through fetchBitmapOnThread.
 */
package com.fennevio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.android.business.SocialFriend;
import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.BitmapManager;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioApplication;

import java.util.ArrayList;

public class SocialFriendAdapter extends ItemsArrayAdapter<SocialFriend> {

	private BitmapManager bitmaps;

	public SocialFriendAdapter(Context context, boolean requestedFriends,
	        ArrayList<SocialFriend> items) {

		super(context, R.layout.friends_detail_row, items);

		bitmaps = FenneVioApplication.getBitmapManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// A recycled row is reused, and a new one is inflated only when none is supplied; the name
		// text is then overwritten, so no earlier friend's name stays on the row.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
			        Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(R.layout.friends_detail_row, parent, false);
		}

		SocialFriend friend = items.get(position);

		TextView friendName = (TextView) v.findViewById(R.id.txtUsername);
		friendName.setText(friend.getName());

		ImageView picture = (ImageView) v.findViewById(R.id.userImage);
		// The picture is requested at User.PICTURE_60_DIP_SIZE and targets the userImage view of
		// this row.
		bitmaps.fetchBitmapOnThread(friend.getPictureUrl(), picture, User.PICTURE_60_DIP_SIZE);

		return v;
	}
}
