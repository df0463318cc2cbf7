/*
 * Shows another user's profile, passed in the launching intent as a parcelable under the
 * friend_intent key. onCreate fills the name, header and picture, shows the invite button only
 * when the relationship is "none", and starts the history request. onResume starts the stats
 * request, so the stats reload each time the screen comes back to the front. Each request is a
 * command that reports to a CommandHandler field; the handler hides the loading indicator and
 * either fills the views or passes the server's error message to showError.
 */
package com.fennevio.android.karaoke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennevio.android.Helper.SpannableBuildHelper;
import com.fennevio.android.adapter.KaraokeHistoryAdapter;
import com.fennevio.android.business.Queue;
import com.fennevio.android.business.User;
import com.fennevio.android.business.UserKaraokeStats;
import com.fennevio.android.command.AddTTFriendCommand;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetUserKaraokeHistoryCommand;
import com.fennevio.android.command.GetUserKaraokeStatsCommand;
import com.fennevio.android.command.FenneVioApiResponse;

import java.util.ArrayList;

public class UserInfoActivity extends FenneVioActivity {
	private User friend;
	private KaraokeHistoryAdapter karaokeHistoryAdapter;
	/**
	 * Sent as the limit and offset of the history request, so a single page with limit 100 and
	 * offset 0 is fetched.
	 */
	private int MAX_LIMIT = 100;
	private int MAX_OFFSET = 0;
	private TextView txtSang;
	private RelativeLayout noResultsLayout;
	private ListView userKaraokeHistoryList;
	private LinearLayout loading;
	Button btnInvite;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_info);
		
		findViewById(R.id.home).setBackgroundResource(R.drawable.ic_home_hover);
		
		Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        
        friend = (User)bundle.getParcelable(getString(R.string.friend_intent));
        
        TextView txtUserName = (TextView) findViewById(R.id.text_username);
        txtUserName.setText(friend.getUsername());
        
        TextView txtFullName = (TextView) findViewById(R.id.fullname_user);
        String fullName="";
        // Empty names are skipped: first "Ann" with a null last name gives "Ann ", and first "Ann"
        // with last "Lee" gives "Ann Lee".
        if (friend.getFirstName() != null && friend.getFirstName().equalsIgnoreCase("") == false) {
        	fullName = fullName + friend.getFirstName()+" ";
        }
        if (friend.getLastName() != null && friend.getLastName().equalsIgnoreCase("") == false) {
        	fullName = fullName + friend.getLastName();
        }
        txtFullName.setText(fullName);
        // Only the header and history title fall back to the username; the full-name view was
        // already set and stays empty.
        if(fullName.equals("")) {
        	fullName = fullName + friend.getUsername();
        }
        ( (TextView) findViewById(R.id.header_title) ).setText(fullName);
        
        txtSang = (TextView) findViewById(R.id.text_sang);
      
        TextView txtHistoryHeader = (TextView) findViewById(R.id.history_header);
        txtHistoryHeader.setText(fullName + " HISTORY");
        
        
      
    		 ImageView userIcon = (ImageView) findViewById(R.id.img_user);
    		 loading = (LinearLayout) findViewById(R.id.loading);
    		 loading.setVisibility(View.VISIBLE);
        
	        //no results layout
	      	 noResultsLayout = (RelativeLayout) findViewById(R.id.no_results);
	      	 
	      	userKaraokeHistoryList = (ListView) findViewById(R.id.userKaraokeHistory);
        

        
	     //get bitmap manager class
	     BitmapManager bitmapManager  = FenneVioApplication.getBitmapManager();
	     // The picture is requested only when a 120 URL exists and is not empty; otherwise
	     // userIcon keeps its layout image.
	     if(friend.getPictureUrl(User.PICTURE_120)!=null && !friend.getPictureUrl(User.PICTURE_120).equalsIgnoreCase("")){
	     	bitmapManager.fetchBitmapOnThread(friend.getPictureUrl(User.PICTURE_120), userIcon, User.PICTURE_67_DIP_SIZE);
	     }
        
	     //hide the invite button if user already has relation with user
	     btnInvite = (Button) findViewById(R.id.btn_invite);
	     // The comparison ignores case, and a null relationship hides the button just like any
	     // value other than "none".
	     if (friend.getRelationship() != null && friend.getRelationship().equalsIgnoreCase("none")) {
	    	 btnInvite.setVisibility(View.VISIBLE);
	    	 btnInvite.setOnClickListener(inviteAsFriendClickListener);
	     } 
	     else {
	    	 btnInvite.setVisibility(View.GONE);
	     }
	     
	     //invoke command to get karaoke history
	     invokeGetUserKaraokeHistoryCommand();
		
	}
	

     @Override
     protected void onResume() {
         super.onResume();
         
         //invoke command to get karaoke stats
 	    invokeGetUserKaraokeStatsCommand();
     }
     
 	private CommandHandler mGetUserkaraokeStatsHandler = new CommandHandler() {
 		public void onPostExecute(FenneVioApiResponse response) {
 			// Stats and history share one loading indicator, so whichever response arrives first
 			// hides it.
 			loading.setVisibility(View.GONE);
 			if (!response.isError() ) {
 				UserKaraokeStats karaokeStats = response.getUserKaraokeStats();
 				if (karaokeStats != null) {
 					SpannableBuildHelper spannable=new SpannableBuildHelper(getApplicationContext());
 					spannable.append("Sang ");
 					spannable.append(String.valueOf(karaokeStats.getSongsSang()), 1);
 					// Counts of one or less take the singular: 1 song in 3 places gives "Sang 1
 					// song in 3 locations", and 0 songs also reads "song".
 					if (karaokeStats.getSongsSang() <= 1) {
 						spannable.append(" song in ");
 					}
 					else {
 						spannable.append(" songs in ");
 					}
 					spannable.append(String.valueOf(karaokeStats.getNbLocationPerformed()), 1);
 					if (karaokeStats.getNbLocationPerformed() <= 1) {
 						spannable.append(" location");
 					}
 					else {
 						spannable.append(" locations");
 					}
 					
 					txtSang.setText(spannable.toSpannableString());
 					
 	    	    }
 			}
 			else {
 				showError(response.getErrorMessage());
 			}
 		}
 		
 	};
 	
     
     private CommandHandler mGetUserkaraokeHistoryHandler = new CommandHandler() {
    	 public void onPostExecute(FenneVioApiResponse response) {
    		 loading.setVisibility(View.GONE);
          	// On success the list is shown first and swapped back for the no-results layout below
          	// if nothing came back.
          	if (!response.isError() ) {
	    	     	// hide no results layout and show the history list
	         		noResultsLayout.setVisibility(View.GONE); 
	         		userKaraokeHistoryList.setVisibility(View.VISIBLE);
	         	
	    	        ArrayList<Queue> mQueues = response.getLocationsQueue();
	    	        // Both a null list and an empty list lead to the no-results layout.
	    	        if (mQueues != null && mQueues.size()>0) {
	    	        	showHistoryList(mQueues);
	    	        } 
	    	        else {
	    	        	//shows no results
	             		noResultsLayout.setVisibility(View.VISIBLE); 
	             		userKaraokeHistoryList.setVisibility(View.GONE);
	    	        }
	        }
	        else {
	        	showError(response.getErrorMessage());
	        }
         }
     };

 	
 	private void invokeGetUserKaraokeStatsCommand() {
 		GetUserKaraokeStatsCommand command = new GetUserKaraokeStatsCommand(this,mGetUserkaraokeStatsHandler,friend,user);
 		command.execute();
 		return;
 	}
 	
 	
 	private void invokeGetUserKaraokeHistoryCommand(){
 		GetUserKaraokeHistoryCommand command = new GetUserKaraokeHistoryCommand(this,mGetUserkaraokeHistoryHandler,user,friend,MAX_LIMIT,MAX_OFFSET);
 		command.execute();
 		return;
 	}
	
 	private View.OnClickListener inviteAsFriendClickListener = new View.OnClickListener () {
 		public void onClick(View v) {
 			loading.setVisibility(View.VISIBLE);
 			// Disabled so the request cannot be sent twice while one is pending. An error enables it
 			// again, and after success the button is hidden.
 			btnInvite.setEnabled(false);
 			invokeAddFriendCommand();
 		}
 	};
 	
 	private void invokeAddFriendCommand() {
		AddTTFriendCommand command = new AddTTFriendCommand(this, addFriendCommandHandler,friend.getId(), user);
		command.execute();
	}
 	
 	CommandHandler addFriendCommandHandler = new CommandHandler() {
		public void onPostExecute(FenneVioApiResponse response) {
			loading.setVisibility(View.GONE);
			if (response.isError()) {
				btnInvite.setEnabled(true);
				showError(response.getErrorMessage());
			} else {
				btnInvite.setVisibility(View.GONE);
				// The toast appears only after the server accepts the request, once the button is
				// already hidden.
				Toast.makeText(UserInfoActivity.this, "Friend Request Sent", Toast.LENGTH_SHORT).show();
				
			}
		}
	};
 	
	public void showHistoryList(ArrayList<Queue> resultQueues) {		
		// An empty list shows the no-results layout, the same outcome as the check in the history
		// handler.
		if(resultQueues.size()==0){
			loading.setVisibility(View.GONE);
			noResultsLayout.setVisibility(View.VISIBLE);
			userKaraokeHistoryList.setVisibility(View.GONE);
			
		} else {
			loading.setVisibility(View.GONE);
			noResultsLayout.setVisibility(View.GONE);
			userKaraokeHistoryList.setVisibility(View.VISIBLE);
			int layoutRes = R.layout.karaoke_history_list_row;
			karaokeHistoryAdapter = new KaraokeHistoryAdapter(this, layoutRes, resultQueues, user);
			userKaraokeHistoryList.setAdapter(karaokeHistoryAdapter);
			// Turns on type-to-filter for the list, which depends on how the adapter filters its
			// rows.
			userKaraokeHistoryList.setTextFilterEnabled(true);

			// on click listener
			userKaraokeHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The item is read back from the list's adapter at the clicked position, so it
					// is the Queue entry the row displays.
					Queue queue = (Queue) userKaraokeHistoryList.getItemAtPosition(position);
					mActivityHelper.startSongDetailsFromHistoryActivity(queue);

				}
			});
		}
	}
	
}
