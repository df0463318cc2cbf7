/*
 * Shows the user's friends in three tabs: confirmed, pending and sent. All three are loaded with
 * GetUserFriendsCommand. Each tab listener re-highlights its tab image, shows the loading view and
 * starts the command with its own handler. Every handler, when userFriendUser is null, rewrites
 * the user's friend id list from the confirmed friends, and each handler saves the user to
 * settings. Pending rows carry accept and ignore actions whose commands share
 * approveFriendsCommandHandler, which reloads the pending tab when it succeeds.
 */
package com.fennevio.android.karaoke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.android.adapter.UserAdapter;
import com.fennevio.android.adapter.UserPendingFriendsAdapter;
import com.fennevio.android.business.User;
import com.fennevio.android.command.ApproveFriendsCommand;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetUserFriendsCommand;
import com.fennevio.android.command.IgnoreFriendsCommand;
import com.fennevio.android.command.FenneVioApiResponse;

import java.util.ArrayList;

public class MyFriendsActivity extends FenneVioActivity{
 
	
	/**
	 * Adapter for the pending tab, built with acceptListener and ignoreListener.
	 */
	private UserPendingFriendsAdapter pendingFriendsAdapter;
    private UserAdapter userAdapter;
	
    /**
     * These hold the latest lists from the server. The confirmed and pending handlers set them;
     * the sent handler does not.
     */
    private ArrayList<User> userFriends;
    private ArrayList<User> pendingFriends;
    private ArrayList<User> sentFriends;
    
    private Button btnFindMore;

    /**
     * When non-null, every friends request is made for this user's id, and the signed-in user's
     * stored friend ids are not rewritten.
     */
    private User userFriendUser;

	private ListView usersList;
	private ImageView btnFriends;
	private ImageView btnPending;
	private ImageView btnSent;
	private LinearLayout loading;
	private RelativeLayout noResultsLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfriends);
		setTabState();
		TextView titleHeader = (TextView) this.findViewById(R.id.header_title);
		btnFriends = (ImageView) this.findViewById(R.id.btnFriends);
		btnPending = (ImageView) this.findViewById(R.id.btnPending);
		btnSent = (ImageView) this.findViewById(R.id.btnSent);
		
		btnFriends.setOnClickListener(friendsListener);
		btnPending.setOnClickListener(pendingListener);
		btnSent.setOnClickListener(sentListener);
		
		// The confirmed tab starts highlighted, which matches the first request below, since that
		// request reports to userFriendsCommandHandler.
		btnFriends.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_friends_hover));
		btnPending.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pending_normal));
		btnSent.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sent_normal));
		
		usersList = (ListView)  this.findViewById(R.id.list_friends);
		
		titleHeader.setText(getString(R.string.friends_menu));
		loading =  (LinearLayout) this.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		noResultsLayout = (RelativeLayout) this.findViewById(R.id.no_results);
		
		btnFindMore = (Button) findViewById(R.id.btnFindMore);
		btnFindMore.setOnClickListener(findMoreListener);
		
		headerTitle.setText(R.string.myfriends);

		GetUserFriendsCommand command;
		// The same choice between this user's friends and userFriendUser's friends is repeated in
		// every request in this class.
		if(userFriendUser != null) {
			command = new GetUserFriendsCommand(this, userFriendsCommandHandler, user, userFriendUser.getId());
		} else {
			command = new GetUserFriendsCommand(this, userFriendsCommandHandler, user);
		}
		command.execute();
	}
	
	
	private void setTabState() {
		imgBtnHome.setBackgroundResource(R.drawable.ic_home_hover);
	}


	CommandHandler userFriendsCommandHandler = new CommandHandler() {
		public void onPostExecute(FenneVioApiResponse response) {
			loading.setVisibility(View.GONE);
			if (response.isError())
				showError(response.getErrorMessage());
			else {
				if (userFriendUser == null) {
					// Ids are narrowed to int by the cast. For example, confirmed friends with ids
					// 5, 9 and 12 give currentFriends {5, 9, 12}.
					ArrayList<User> userFriends = response.getConfirmedFriends();
					int[] currentFriends = new int[userFriends.size()];
					for(int i=0;i<userFriends.size();i++) {
						currentFriends[i] = (int)userFriends.get(i).getId();
					}
					user.setFriendIdsList(currentFriends);
				}
				// Save changes in settings
				application.getSettings().setUser(user);

				// All three lists are stored, but only the confirmed one is shown. It is shown
				// with showInviteAsFriend false, which turns on long-press removal.
				userFriends = response.getConfirmedFriends();
				pendingFriends = response.getPendingFriends();
				sentFriends = response.getSentFriends();
				showUsersList(response.getConfirmedFriends(), false);

			}
		}
	};

	/**
	 * Refreshes and saves the friend ids like the other handlers, then only displays the sent
	 * list, leaving the stored list fields unchanged.
	 */
	CommandHandler userSentFriendsCommandHandler = new CommandHandler() {
		public void onPostExecute(FenneVioApiResponse response) {
			loading.setVisibility(View.GONE);
			if (response.isError())
				showError(response.getErrorMessage());
			else {
				if (userFriendUser == null) {
					ArrayList<User> userFriends = response.getConfirmedFriends();
					int[] currentFriends = new int[userFriends.size()];
					for(int i=0;i<userFriends.size();i++) {
						currentFriends[i] = (int)userFriends.get(i).getId();
					}
					user.setFriendIdsList(currentFriends);
				}
				// Save changes in settings
				application.getSettings().setUser(user);

				showUsersList(response.getSentFriends(), false);

			}
		}
	};

	/**
	 * Serves the pending tab and also runs after an accept or ignore succeeds, so the answered
	 * request drops out of the refreshed list.
	 */
	CommandHandler userPendingFriendsCommandHandler = new CommandHandler() {
		public void onPostExecute(FenneVioApiResponse response) {
			loading.setVisibility(View.GONE);
			if (response.isError())
				showError(response.getErrorMessage());
			else {
				if (userFriendUser == null) {
					ArrayList<User> userFriends = response.getConfirmedFriends();
					int[] currentFriends = new int[userFriends.size()];
					for(int i=0;i<userFriends.size();i++) {
						currentFriends[i] = (int)userFriends.get(i).getId();
					}
					user.setFriendIdsList(currentFriends);
				}
				// Save changes in settings
				application.getSettings().setUser(user);

				userFriends = response.getConfirmedFriends();
				pendingFriends = response.getPendingFriends();
				sentFriends = response.getSentFriends();
				showUserPendingFriendsList(response.getPendingFriends());

			}
		}
	};

	/**
	 * A null list only hides the loading view and leaves the current list on screen. An empty list
	 * shows the no-results view. Otherwise a new UserAdapter is bound. showInviteAsFriend is
	 * passed on to UserInfoActivity, and when it is false, long-press removal is also enabled.
	 */
	public void showUsersList(ArrayList<User> resultUsers,
			boolean showInviteAsFriend) {
		loading.setVisibility(View.GONE);

		if (resultUsers != null) {
			try {
				if (resultUsers.size() == 0) {
					noResultsLayout.setVisibility(View.VISIBLE);
					usersList.setVisibility(View.GONE);
				} else{
					noResultsLayout.setVisibility(View.GONE);
					usersList.setVisibility(View.VISIBLE);
					userAdapter = new UserAdapter(this, R.layout.friends_detail_row, resultUsers, application.getLocationListener().getLastKnownLocation(), user);
					usersList.setAdapter(userAdapter);
					usersList.setTextFilterEnabled(true);

					usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> a, View v,int position, long id) {
							Intent intent = new Intent(MyFriendsActivity.this, UserInfoActivity.class);
							intent.putExtra(getString(R.string.friend_intent),
									(Parcelable) usersList.getItemAtPosition(position));
							intent.putExtra(
									getString(R.string.intent_show_invite_friend),
									showInviteAsFriend);
							startActivity(intent);
						}
					});
					// A long press opens a confirm-removal dialog with the friend's id as a
					// string. Returning true consumes the press, so the item click does not also
					// fire.
					if (!showInviteAsFriend){
						usersList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							public boolean onItemLongClick(AdapterView<?> a,
									View v, int position, long id) {
								User friend = (User) usersList
										.getItemAtPosition(position);

								// Show Dialog.
								mDialogHandler.showConfirmRemoveFriendDialog(user,
										friend.getId()+"");
								return true;
							}
	
	
						});	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public void showUserPendingFriendsList(ArrayList<User> resultUsers) {
		try {
			// resultUsers must be non-null. If it is null, size() throws, the catch only prints
			// the stack trace, and the previous list stays visible.
			if (resultUsers.size() == 0) {
				noResultsLayout.setVisibility(View.VISIBLE);
				usersList.setVisibility(View.GONE);
			} else {
				noResultsLayout.setVisibility(View.GONE);
				usersList.setVisibility(View.VISIBLE);
				// The accept and ignore listeners read the clicked view's tag as the friend id, so
				// the adapter's buttons must carry that tag.
				pendingFriendsAdapter = new UserPendingFriendsAdapter(this, R.layout.pending_detail_row,
						resultUsers, acceptListener, ignoreListener);
				usersList.setAdapter(pendingFriendsAdapter);
				usersList.setTextFilterEnabled(true);
				// A pending request is answered with its buttons, not removed as a friend.
				usersList.setOnItemLongClickListener(null);

				usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v,int position, long id) {
						Intent intent = new Intent(MyFriendsActivity.this, UserInfoActivity.class);
						intent.putExtra(getString(R.string.friend_intent),(Parcelable) usersList.getItemAtPosition(position));
						intent.putExtra(getString(R.string.intent_show_invite_friend),false);
						startActivity(intent);
					}
				});
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	/**
	 * Selects the confirmed tab. It finds the loading and no-results views again, which point to
	 * the same ids as in onCreate, then reloads through userFriendsCommandHandler.
	 */
	public View.OnClickListener friendsListener = new View.OnClickListener() {

		public void onClick(View v) {
			btnFriends.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_friends_hover));
			btnPending.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pending_normal));
			btnSent.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sent_normal));
			loading = (LinearLayout) findViewById(R.id.loading);
			loading.setVisibility(View.VISIBLE);
			noResultsLayout = (RelativeLayout) findViewById(R.id.no_results);

			GetUserFriendsCommand command;
			if(userFriendUser != null) {
				command = new GetUserFriendsCommand(MyFriendsActivity.this,userFriendsCommandHandler, user, userFriendUser.getId());
			} else {
				command = new GetUserFriendsCommand(MyFriendsActivity.this,userFriendsCommandHandler, user);
			}
			command.execute();
		}
	};
	
	public View.OnClickListener pendingListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The pending and sent listeners look up the three tab images again before restyling,
			// so only the chosen tab shows its hover drawable.
			btnFriends = (ImageView) findViewById(R.id.btnFriends);
			btnPending = (ImageView) findViewById(R.id.btnPending);
			btnSent = (ImageView) findViewById(R.id.btnSent);
			
			btnFriends.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_friends_normal));
			btnPending.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pending_hover));
			btnSent.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sent_normal));
			loading = (LinearLayout) findViewById(R.id.loading);
			loading.setVisibility(View.VISIBLE);
			noResultsLayout = (RelativeLayout) findViewById(R.id.no_results);

			GetUserFriendsCommand command;
			if(userFriendUser != null) {
				command = new GetUserFriendsCommand(MyFriendsActivity.this,userPendingFriendsCommandHandler, user, userFriendUser.getId());
			} else {
				command = new GetUserFriendsCommand(MyFriendsActivity.this,userPendingFriendsCommandHandler, user);
			}
			command.execute();
		}
	};
	
	public View.OnClickListener sentListener = new View.OnClickListener() {

		public void onClick(View v) {
			btnFriends = (ImageView) findViewById(R.id.btnFriends);
			btnPending = (ImageView) findViewById(R.id.btnPending);
			btnSent = (ImageView) findViewById(R.id.btnSent);
			
			btnFriends.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_friends_normal));
			btnPending.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pending_normal));
			btnSent.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_sent_hover));
			loading = (LinearLayout) findViewById(R.id.loading);
			loading.setVisibility(View.VISIBLE);
			noResultsLayout = (RelativeLayout) findViewById(R.id.no_results);

			GetUserFriendsCommand command;
			if(userFriendUser != null) {
				command = new GetUserFriendsCommand(MyFriendsActivity.this,userSentFriendsCommandHandler, user, userFriendUser.getId());
			} else {
				command = new GetUserFriendsCommand(MyFriendsActivity.this,userSentFriendsCommandHandler, user);
			}
			command.execute();
		}
	};
	
	/**
	 * This handler is shared by accept and ignore. It does not show the loading view itself. On
	 * success it starts a fresh fetch that reports to userPendingFriendsCommandHandler, which
	 * hides loading and redraws the pending list.
	 */
	CommandHandler approveFriendsCommandHandler = new CommandHandler() {
		public void onPostExecute(FenneVioApiResponse response) {

			if (response.isError())
				showError(response.getErrorMessage());
			else {
				GetUserFriendsCommand command;
				if(userFriendUser != null) {
					command = new GetUserFriendsCommand(MyFriendsActivity.this,userPendingFriendsCommandHandler, user, userFriendUser.getId());
				} else {
					command = new GetUserFriendsCommand(MyFriendsActivity.this,userPendingFriendsCommandHandler, user);
				}
				command.execute();
			}
		}
	};
	
	public View.OnClickListener acceptListener = new View.OnClickListener() {
		public void onClick(View v) {
			// String.valueOf turns the tag into the id string sent to the server. A view with no
			// tag would send "null".
			ApproveFriendsCommand command = new ApproveFriendsCommand(MyFriendsActivity.this, approveFriendsCommandHandler,user,String.valueOf(v.getTag()));
			command.execute();
		}
	};
	
	public View.OnClickListener ignoreListener = new View.OnClickListener() {
		public void onClick(View v) {
			IgnoreFriendsCommand command = new IgnoreFriendsCommand(MyFriendsActivity.this, approveFriendsCommandHandler,user,String.valueOf(v.getTag()));
			command.execute();
		}
	};
	
	public View.OnClickListener findMoreListener = new View.OnClickListener() {

		public void onClick(View v) {
                 // Opens the screen for finding more friends and keeps this activity on the back
                 // stack.
                 Intent intent = new Intent(MyFriendsActivity.this, FindFriendSourcesActivity.class);
                 startActivity(intent);
		}
	};


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The menu comes from myfriends_option_menu. Returning true makes the menu visible.
		inflater.inflate(R.menu.myfriends_option_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.wallet_option:
			mActivityHelper.startWalletScreen();
			break;
		}
		return true;
	}	


}
