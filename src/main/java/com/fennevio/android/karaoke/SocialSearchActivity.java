/*
 * Fetches the user's social friends through an asynchronous command, with the isTwitter extra
 * passed along, and shows them in one list with two tabs. One tab holds friends who can be added
 * (request view) and the other friends who can only be invited. Both halves of the fetch result
 * are cached, so switching tabs rebuilds the adapter without a new request. The shared flag
 * bRequestView decides which half is shown, what a row tap does, which context menu is inflated
 * and whether the add action sends a friend request or an invite. onCreateContextMenu stores the
 * chosen friend in contextMenuFriend, which the later item selection acts on, so menu creation
 * must come before selection.
 */
package com.fennevio.android.karaoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fennevio.android.adapter.SocialFriendAdapter;
import com.fennevio.android.business.SocialFriend;
import com.fennevio.android.business.User;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetSocialFriendsCommand;
import com.fennevio.android.command.GetUserInfoCommand;
import com.fennevio.android.command.InviteFacebookFriendCommand;
import com.fennevio.android.command.InviteTwitterFriendCommand;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.utils.UserHelper;

import java.util.ArrayList;

public class SocialSearchActivity extends FenneVioActivity {

	private RelativeLayout view = null;

	private ListView friendsList;
	private SocialFriendAdapter socialFriendAdapter;

	private GetSocialFriendsCommand command;
	private GetUserInfoCommand userInfoCommand;

	/**
	 * Read from the launching intent's extras and left false when there are none; it is passed to
	 * the fetch command and chooses the Twitter or Facebook invite path.
	 */
	private boolean isTwitter = false;

	private ProgressDialog loadingDialog;
	/**
	 * Kept as a field because onContextItemSelected receives only the MenuItem, not the row it was
	 * opened for.
	 */
	private SocialFriend contextMenuFriend;

	/**
	 * True shows requestFriends, false shows inviteFriends; the screen starts on the request tab.
	 */
	private boolean bRequestView = true;
	private ArrayList<SocialFriend> requestFriends;
	private ArrayList<SocialFriend> inviteFriends;
	private RelativeLayout noResultsLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isTwitter = extras.getBoolean("isTwitter");

		}
		// Starting empty means a tab click before the fetch answers shows an empty list rather
		// than failing on null.
		requestFriends = new ArrayList<SocialFriend>();
		inviteFriends = new ArrayList<SocialFriend>();
		
		// The layout is inflated with its loading section visible; the fetch handler hides it when
		// the answer arrives, error or not.
		view = (RelativeLayout) View.inflate(this, R.layout.social_search, null);
		((LinearLayout) view.findViewById(R.id.loading)).setVisibility(LinearLayout.VISIBLE);
		noResultsLayout = (RelativeLayout) view.findViewById(R.id.no_results);
		
		friendsList = (ListView) view.findViewById(android.R.id.list);
		// Needed both for long presses and for the openContextMenu calls below, which go through
		// onCreateContextMenu.
		registerForContextMenu(friendsList);

		// Asynchronous: the list is filled later, in the handler's onPostExecute.
		getFriendsList();

		setupFooter();
		setContentView(view);
	}

	/**
	 * Acts only when the tab actually changes, re-wrapping the cached lists in the two-element
	 * shape showFriendsList expects, with no network call.
	 */
	public void onRequestClick(View v) {
		//only change was in view
		if(!bRequestView) {
			bRequestView = true;
			ArrayList<ArrayList<SocialFriend>> thislist = new ArrayList<ArrayList<SocialFriend>>(2);
			thislist.add(requestFriends);
			thislist.add(inviteFriends);
			showFriendsList(thislist);
		}
	}

	public void onInviteClick(View v) {
		//only change was in view
		if(bRequestView) {
			bRequestView = false;
			ArrayList<ArrayList<SocialFriend>> thislist = new ArrayList<ArrayList<SocialFriend>>(2);
			thislist.add(requestFriends);
			thislist.add(inviteFriends);
			showFriendsList(thislist);
		}		
	}
	
	/**
	 * Looks up the full user for the id and, on success, opens UserInfoActivity carrying the
	 * fetched friend and the current user as parcelables; on error it only shows the message.
	 */
	private void getUserInfo(long userId) {

		CommandHandler handler = new CommandHandler() {
			@Override
			public void onPostExecute(FenneVioApiResponse response) {

				((LinearLayout) findViewById(R.id.loading)).setVisibility(LinearLayout.GONE);

				if (response.isError()) {
					showError(response.getErrorMessage());
				} else {

					User friend = response.getUser();

					Intent intent = new Intent(SocialSearchActivity.this, UserInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable(getString(R.string.friend_intent), friend);
					bundle.putParcelable("com.fennevio.android.user", user);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		};

		userInfoCommand = new GetUserInfoCommand(this, handler, userId, user);
		userInfoCommand.execute();
	}

	private void getFriendsList() {

		CommandHandler handler = new CommandHandler() {

			@Override
			public void onPostExecute(FenneVioApiResponse response) {

				((LinearLayout) findViewById(R.id.loading)).setVisibility(LinearLayout.GONE);

				if (response.isError()) {
					showError(response.getErrorMessage());
				} else {
					showFriendsList(response.getSocialFriends());
				}
			}
		};

		command = new GetSocialFriendsCommand(this, handler, isTwitter, user);
		command.execute();

	}

	/**
	 * Replaces both cached lists and then builds a fresh adapter for the current tab. Example:
	 * three addable and zero invitable friends with bRequestView false gives an empty adapter and
	 * a visible no_results layout. Fewer than two inner lists makes get(1) throw.
	 */
	private void showFriendsList(ArrayList<ArrayList<SocialFriend>> results) {
		//array should contain two arraylists.
		//first is people you can add, second is people you can invite.
		requestFriends = results.get(0);
		inviteFriends = results.get(1);
		ArrayList<SocialFriend> resultsList;
		
		if(bRequestView)
		{
			resultsList = requestFriends;
		}
		else
		{
			resultsList = inviteFriends;
		}
		
		if (resultsList.size() == 0) {
			noResultsLayout.setVisibility(RelativeLayout.VISIBLE);
		} else {
			noResultsLayout.setVisibility(RelativeLayout.GONE);
		}

		// The adapter is told the mode, so it can render rows differently per tab.
		socialFriendAdapter = new SocialFriendAdapter(view.getContext(), bRequestView, resultsList);

		friendsList.setAdapter(socialFriendAdapter);
		friendsList.setTextFilterEnabled(true);

		// bRequestView is read at tap time, so one listener serves both tabs after a switch.
		friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(bRequestView)
				{
					SocialFriend friend = (SocialFriend) friendsList.getItemAtPosition(position);
					// The user lookup takes getMyTTId, while the friend check in the context menu
					// compares getId.
					getUserInfo(friend.getMyTTId());
				}
				else
				{
					// In the invite tab a tap opens the same context menu a long press would, for
					// the tapped row.
					openContextMenu(view);
				}
				
			}
		});

	}

	public void onShowContextMenuClick(View view) {
		openContextMenu(view);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		MenuInflater inflater = getMenuInflater();
		// The cast holds for menus opened from the registered ListView; info.position is the row
		// index used to fetch the friend.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		contextMenuFriend = (SocialFriend) friendsList.getItemAtPosition(info.position);

		onContextMenuAddFriend(menu, menuInfo, inflater, contextMenuFriend, friendsList);
						
	}

	/**
	 * Logged-out users get an empty menu. In the request tab the friend id list is scanned
	 * linearly and one of the first two inflated items is hidden. Example: ids {5, 9} and a friend
	 * with id 9 gives isFriend true, hiding item 0 and leaving item 1.
	 */
	protected void onContextMenuAddFriend(ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo, MenuInflater inflater, SocialFriend contextMenuFriend, ListView friendsList) {
		if (user.isLoggedIn()) 
		{
			if(bRequestView)
			{
				int[] friendsId = user.getFriendIdsList();
				boolean isFriend = false;
				for(int i=0; i<friendsId.length; i++)
				{
					if (friendsId[i]==contextMenuFriend.getId())
					{
						isFriend = true;
						break;
					}
				}
				inflater.inflate(R.menu.adduser_context_menu, menu);
				if(isFriend)
					menu.getItem(0).setVisible(false);
				else
					menu.getItem(1).setVisible(false);
			}
			else //invite friend
			{
				inflater.inflate(R.menu.invitefriend_context_menu, menu);
			}

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns true for every item, so the selection is always reported as handled here.
		onContextItemSelectedFriend(item, contextMenuFriend, view, this);
		return true;
	}

	/**
	 * add_user shows a progress dialog and either sends a friend request or an invite.
	 * remove_friend shows its own dialog and removes the friend. Any other item only calls
	 * cancelRuningTask.
	 */
	protected void onContextItemSelectedFriend(MenuItem item, SocialFriend friend, ViewGroup view, Activity activityObj) {
		int menuItemId = item.getItemId();
		if (menuItemId == R.id.add_user) //REQUEST FRIENDSHIP OR INVITE NEW USER
		{
			cancelRuningTask();
			if(bRequestView)
			{
				// The dialog is handed to the helper below, which dismisses it on the answer.
				loadingDialog = ProgressDialog.show(view.getContext(), "", getResources().getString(R.string.requesting_friend), true);
			}
			else
			{
				loadingDialog = ProgressDialog.show(view.getContext(), "", getResources().getString(R.string.inviting_friend), true);				
			}

			// Requests go by getMyTTId through UserHelper; invites go by getId, through Twitter or
			// Facebook according to isTwitter.
			if(bRequestView)
			{
				UserHelper.doAddTTFriend(user, this, loadingDialog, friend.getMyTTId());
			}
			else
			{
				if (isTwitter)
					doInviteTwitterFriend(user, this, loadingDialog, friend.getId());
				else
					doInviteFacebookFriend(user, this, loadingDialog, friend.getId());
			}
		} 
		else if (menuItemId == R.id.remove_friend) {
			loadingDialog = ProgressDialog.show(view.getContext(), "", getString(R.string.removing_friend), true);
			// Here onContextItemSelected always passes contextMenuFriend as friend, so both refer
			// to the same row.
			UserHelper.doRemoveTTFriend(this, loadingDialog, contextMenuFriend.getId());
		} else {
			cancelRuningTask();
		}

	}
	
	/**
	 * Static, taking the user and activity as arguments, so any FenneVioActivity can send an
	 * invite without this screen.
	 */
	public static void doInviteTwitterFriend(final User user, final FenneVioActivity act, final ProgressDialog loadingDialog, long twitterId) {
		// The progress dialog is dismissed only if it is still showing. A null response counts as
		// failure.
		CommandHandler inviteTwitterFriendHandler = new CommandHandler() {
			@Override
			public void onPostExecute(final FenneVioApiResponse response) {

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				if (response != null && !response.isError()) {
						
						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act);
						alertBuilder.setMessage(response.getErrorMessage()).setCancelable(false);

						AlertDialog alert = alertBuilder.create();

						// The alert's own setMessage replaces the builder's text, so the success
						// string is what appears, with " to {0}" cut out; a resource "Sent to {0}"
						// would show as "Sent".
						alert.setMessage(act.getString(R.string.add_friend_success).replace(" to {0}", ""));
						// The listener does nothing; the button's default dismissal closes the
						// dialog, the only way out since it is not cancelable.
						alert.setButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
							}
						});

						alert.show();
				} else {

					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act);
					String msg = (response != null )? response.getErrorMessage(): "NOT IMPLIMENTED";
					alertBuilder.setMessage(msg).setCancelable(false);

					AlertDialog alert = alertBuilder.create();

					// As on success, the resource text replaces msg, so add_friend_error is shown
					// whatever the response held.
					alert.setMessage(act.getString(R.string.add_friend_error));
					alert.setButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
						}
					});

					alert.show();
				}
			}
		};

		InviteTwitterFriendCommand command = new InviteTwitterFriendCommand(act, inviteTwitterFriendHandler, twitterId, user);
		command.execute();
	}
	
	/**
	 * Mirrors doInviteTwitterFriend step for step; only the command class and the id it sends
	 * differ.
	 */
	public static void doInviteFacebookFriend(final User user, final FenneVioActivity act, final ProgressDialog loadingDialog, long facebookId) {
		CommandHandler inviteFacebookFriendHandler = new CommandHandler() {
			@Override
			public void onPostExecute(final FenneVioApiResponse response) {

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				if (response != null && !response.isError()) {
						
						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act);
						alertBuilder.setMessage(response.getErrorMessage()).setCancelable(false);

						AlertDialog alert = alertBuilder.create();

						alert.setMessage(act.getString(R.string.add_friend_success).replace(" to {0}", ""));
						alert.setButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
							}
						});

						alert.show();
				} else {

					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act);
					String msg = (response != null )? response.getErrorMessage(): "NOT IMPLIMENTED";
					alertBuilder.setMessage(msg).setCancelable(false);

					AlertDialog alert = alertBuilder.create();

					alert.setMessage(act.getString(R.string.add_friend_error));
					alert.setButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
						}
					});

					alert.show();
				}
			}
		};

		InviteFacebookFriendCommand command = new InviteFacebookFriendCommand(act, inviteFacebookFriendHandler, facebookId, user);
		command.execute();
	}
		
}
