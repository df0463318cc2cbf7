/*
 * Lists the friends of a user who are attending an event. onCreate reads the event and user from
 * the intent extras, shows the loading view and calls invokeAttendingFriendsCommand. That method
 * either starts a GetFriendsAttendingAnEvent request for the event's attending-friend ids or goes
 * straight to the no-results view. The request's result arrives in attendingFriendsCommandHandler,
 * which builds the user list, removes the viewing user and passes the list to showUsersList for
 * display.
 */
package com.fennevio.android.karaoke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fennevio.android.adapter.UserAdapter;
import com.fennevio.android.business.Event;
import com.fennevio.android.business.User;
import com.fennevio.android.command.CommandViewHandler;
import com.fennevio.android.command.GetFriendsAttendingAnEvent;
import com.fennevio.android.command.FenneVioApiResponse;

import java.util.ArrayList;

public class MyAttendingFriendsActivity extends FenneVioActivity {

	private UserAdapter userAdapter;
	private User user;
	private Event event;
	private LinearLayout loading;
	private RelativeLayout noResultsLayout;
	private ListView attendingFriendsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_attending_friends);
		attendingFriendsList = (ListView) findViewById(R.id.attendingFriendsList);
		loading = (LinearLayout) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		noResultsLayout = (RelativeLayout) this.findViewById(R.id.no_results);
		Bundle extras = null;
		if (getIntent() != null) {
			extras = getIntent().getExtras();
		}

		if (extras != null) {
			// Both extras are optional, and a missing key leaves its field null. A null user or
			// event makes invokeAttendingFriendsCommand show the no-results view without sending a
			// request.
			if (extras.containsKey("com.fennevio.android.karaoke.event")) {
				event = extras
						.getParcelable("com.fennevio.android.karaoke.event");
			}
			if (extras.containsKey("com.fennevio.android.karaoke.user")) {
				user = extras
						.getParcelable("com.fennevio.android.karaoke.user");
			}
		}

		// imgBtnHome is not declared in this class and is highlighted only when it was found.
		if (imgBtnHome != null) {
			imgBtnHome.setBackgroundResource(R.drawable.ic_home_hover);
		}

		this.invokeAttendingFriendsCommand();

	}

	private void invokeAttendingFriendsCommand() {

		// A request is sent only when there is at least one attending-friend id to look up.
		// Otherwise the loading view is swapped for the no-results view at once.
		if (user != null && event != null && event.getAttending_friends() != null
				&& event.getAttending_friends().length > 0) {

			GetFriendsAttendingAnEvent command = new GetFriendsAttendingAnEvent(this,
					attendingFriendsCommandHandler, null, user, event.getAttending_friends());
			command.execute();
		} else {
			loading.setVisibility(View.GONE);
			noResultsLayout.setVisibility(View.VISIBLE);
		}

	}

	public void showUsersList(ArrayList<User> resultUsers) {
		try {
			loading.setVisibility(View.GONE);

			// An empty list hides the ListView and shows the no-results view. Otherwise the list
			// is bound to a new UserAdapter that also gets the last known location and the viewing
			// user.
			if (resultUsers != null && resultUsers.size() == 0) {

				attendingFriendsList.setVisibility(View.GONE);
				noResultsLayout.setVisibility(View.VISIBLE);
			} else {
				attendingFriendsList.setVisibility(View.VISIBLE);
				noResultsLayout.setVisibility(View.GONE);
				userAdapter = new UserAdapter(this, R.layout.friends_detail_row,
						resultUsers, application.getLocationListener()
								.getLastKnownLocation(), user);
				attendingFriendsList.setAdapter(userAdapter);
				attendingFriendsList.setTextFilterEnabled(true);

				attendingFriendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v, int position,
							long id) {
						Intent intent = new Intent(MyAttendingFriendsActivity.this,
								UserInfoActivity.class);
						// The tapped row's User is passed as a Parcelable, and the invite flag is
						// set to false for the profile screen.
						intent.putExtra(
								getString(R.string.friend_intent),
								(Parcelable) attendingFriendsList
										.getItemAtPosition(position));
						intent.putExtra(
								getString(R.string.intent_show_invite_friend),
								false);
						startActivity(intent);
					}
				});
			}

		} catch (Exception e) {

		}
	}

	CommandViewHandler attendingFriendsCommandHandler = new CommandViewHandler() {
		public void onPostExecute(FenneVioApiResponse response, View v) {
			loading.setVisibility(View.GONE);
			ArrayList<User> attendingFriends;
			if (response.isError()) {
				showError(response.getErrorMessage());
				noResultsLayout.setVisibility(View.VISIBLE);

			} else {
				// With one attending-friend id, the response carries a single user in getUser. For
				// example, ids {42} give a one-item list holding that user. With several ids, the
				// list comes from getSearchUsers.
				if (event.getAttending_friends().length == 1) {
					attendingFriends = new ArrayList<User>();
					attendingFriends.add(response.getUser());
				} else {
					attendingFriends = response.getSearchUsers();
				}

				for (int i = 0; i < attendingFriends.size(); i++) {

					User attnUser = attendingFriends.get(i);

					// Entries whose id matches the viewing user's id are removed, so viewers do
					// not see themselves among the attending friends.
					if (attnUser.getId() == MyAttendingFriendsActivity.this.user
							.getId()) {
						attendingFriends.remove(i);
					}

				}

				showUsersList(attendingFriends);
			}
		}
	};

}
