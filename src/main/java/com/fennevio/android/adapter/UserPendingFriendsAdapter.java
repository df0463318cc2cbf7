/*
 * Binds pending friend invitations to list rows, each showing "(username) First Last", an avatar
 * and accept and ignore buttons. On every bind, both buttons get the user's id as a Long tag and
 * the listeners given to the constructor. A shared listener can therefore tell which user a click
 * is for by reading the clicked view's tag. A row is inflated only when Android passes no
 * convertView; otherwise the old row is filled again, so every field and tag is set on every call.
 */
package com.fennevio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.android.business.User;
import com.fennevio.android.karaoke.BitmapManager;
import com.fennevio.android.karaoke.R;
import com.fennevio.android.karaoke.FenneVioApplication;

import java.util.ArrayList;

/**
 * Lists pending friend invitations with accept and ignore buttons.
 */
public class UserPendingFriendsAdapter extends ItemsArrayAdapter<User> {

	private View.OnClickListener acceptListener;
	private View.OnClickListener ignoreListener;
	private BitmapManager bitmaps;
	private boolean useCustomizedRow = false;
	/**
	 * Starts at -1, which is not a valid list position; setSelectedPosition stores the new value
	 * and then asks the list to redraw.
	 */
	private int selectedPos = -1;
	private int row_id;
	
	public UserPendingFriendsAdapter(Context context, int textViewResourceId, ArrayList<User> items, View.OnClickListener acceptListener, View.OnClickListener ignoreListener) {
		super(context, textViewResourceId, items);
		this.acceptListener = acceptListener;
		this.ignoreListener = ignoreListener;
		
		bitmaps = FenneVioApplication.getBitmapManager();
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
	 * Affects only rows inflated after this call, because recycled rows keep their layout; the
	 * layout must contain pendingFriendName, userImage, btnAccept and btnIgnore.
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
			if(useCustomizedRow) {
				v = vi.inflate(row_id, parent, false);
			}
			else {
				v = vi.inflate(R.layout.pending_detail_row, parent, false);
			}
		}
		
		User user = items.get(position);
		TextView pendingFriendName = (TextView) v.findViewById(R.id.pendingFriendName);
		
		// Built by concatenation, e.g. username "ana", first name "Ana" and last name "Ruiz" give
		// "(ana) Ana Ruiz"; an empty name part is left out, since equalsIgnoreCase("") matches
		// only the empty string.
		String friendNameText = "";
		
		// add the username
		friendNameText += "(" + user.getUsername() + ")";
		
		if(user.getFirstName() != null && !user.getFirstName().equalsIgnoreCase(""))
			friendNameText += " "  + user.getFirstName() + " " ;
		
		if(user.getLastName() != null && !user.getLastName().equalsIgnoreCase(""))
			friendNameText += user.getLastName();
				
		pendingFriendName.setText(friendNameText);
		
		//get the user pic image
		String url = user.getPictureUrl(User.PICTURE_120);
		// A null or empty URL skips the fetch and clears the image, so a recycled row does not
		// keep the previous user's avatar.
		if(url != null && url.length() > 0){
			ImageView userAvatar = (ImageView) v.findViewById(R.id.userImage);
			bitmaps.fetchBitmapOnThread(url, userAvatar, User.PICTURE_60_DIP_SIZE);
		}else{
			((ImageView) v.findViewById(R.id.userImage)).setImageBitmap(null);
		}
		
		//update the accept button information and listener
		Button acceptbtn =((Button)v.findViewById(R.id.btnAccept));
		// The tag is replaced on each bind because the button may belong to a recycled row that
		// was tagged with another user's id.
		acceptbtn.setTag(Long.valueOf(user.getId()));
		acceptbtn.setOnClickListener(acceptListener);
		
		//update the ignore button information and listener
		Button ignorebtn =((Button)v.findViewById(R.id.btnIgnore));
		ignorebtn.setTag(Long.valueOf(user.getId()));
		ignorebtn.setOnClickListener(ignoreListener);
		
		return v;
	}
}
