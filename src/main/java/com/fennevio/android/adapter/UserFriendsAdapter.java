package com.fennevio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.BitmapManager;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioApplication;

import java.util.ArrayList;

/**
 * Shows each user's username and avatar. Rows use pending_detail_row unless setCustomRow picked
 * another layout.
 */
public class UserFriendsAdapter extends ItemsArrayAdapter<User> {

	private BitmapManager bitmaps;
	private boolean useCustomizedRow = false;
	/**
	 * Stays -1 until setSelectedPosition is called.
	 */
	private int selectedPos = -1;
	private int row_id;
	
	public UserFriendsAdapter(Context context, int textViewResourceId, ArrayList<User> items) {
		super(context, textViewResourceId, items);
		
		this.bitmaps = FenneVioApplication.getBitmapManager();
	}
		
	public void setSelectedPosition(int pos){
		selectedPos = pos;
		// inform the view of this change
		notifyDataSetChanged();
	}

	public int getSelectedPosition(){
		return selectedPos;
	}
	
	/**
	 * Only rows inflated after this call use the new layout, because recycled rows keep theirs.
	 * The layout must contain pendingFriendName and userImage.
	 */
	public void setCustomRow(int row_id) {
		this.row_id = row_id;
		useCustomizedRow = true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(useCustomizedRow) 
				v = vi.inflate(row_id, parent, false);
			else
				v = vi.inflate(R.layout.pending_detail_row, parent, false);
		}
		
		User user = items.get(position);
		TextView userName = (TextView) v.findViewById(R.id.pendingFriendName);
		userName.setText(user.getUsername());
		
		String url = user.getPictureUrl(User.PICTURE_120);
		// A null or empty URL skips the fetch and clears the avatar a recycled row may still show.
		if(url != null && url.length() > 0){
			ImageView userAvatar = (ImageView) v.findViewById(R.id.userImage);
			bitmaps.fetchBitmapOnThread(url, userAvatar, User.PICTURE_60_DIP_SIZE);
		}else{
			((ImageView) v.findViewById(R.id.userImage)).setImageBitmap(null);
		}
		
		return v;
	}
}
