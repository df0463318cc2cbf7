/*
 * Shows the user's wallet balance, the location they are checked in to with its credits, and their
 * location history minus that location. onCreate builds the layout and starts the history fetch
 * through GetUserLocationHistoryCommand. onResume re-reads the user from settings and refreshes
 * the balance each time the screen appears. Rows and the checked-in panel open location details. A
 * long press builds a context menu whose handler relies on contextMenuLocation captured when the
 * menu was built. RESULT_RETURN_TO_BASE from child screens is passed upward and closes this
 * screen.
 */
package com.fennevio.android.karaoke;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.android.adapter.WalletLocationAdapter;
import com.fennevio.android.business.Location;
import com.fennevio.android.command.AddFavoriteLocationCommand;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetUserLocationHistoryCommand;
import com.fennevio.android.command.RemoveFavoriteLocationCommand;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.utils.LocationHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WalletActivity extends FenneVioActivity {
	private RelativeLayout view;
	private CommandHandler locationHistoryHandler;
	private ListView locationsList;
	private GetUserLocationHistoryCommand getUserLocationHistoryCommand;
	private ProgressDialog loadingDialog;
	/**
	 * Set in onCreateContextMenu and read in onContextItemSelected, so it always refers to the row
	 * that was long-pressed.
	 */
	private Location contextMenuLocation;
	private TextView creditCount;
	private RelativeLayout noResultsLayout;
	public static final String WALLET_AFTER_PURCHASE_TRANSFER_CREDIT = "transferCredit";
	private LinearLayout creditCountProgress;
	/**
	 * Filtered copy of the history; item clicks index into it by position, matching the adapter
	 * built from it.
	 */
	private ArrayList<Location> locations;
	/**
	 * Balance parsed from the user's wallet string on each resume.
	 */
	private double wallet;
	RelativeLayout checkedInLocLayOut;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			returnToBase = intent.getBooleanExtra("returnToBase", false);
		}
		
		flurryId = "wallet";

		view = (RelativeLayout) View.inflate(this, R.layout.wallet, null);
		
		// These device models use a dedicated layout
		String devicename = Build.MODEL;
		// Build.MODEL is matched exactly and case-sensitively against these two names.
		if ( (devicename.equals("Droid Pro")) || (devicename.equals("HTC Hero"))  )
		{
			view = (RelativeLayout) View.inflate(this, R.layout.wallet_motro,
					null);
		}
		else
			view = (RelativeLayout) View.inflate(this, R.layout.wallet, null);
		
		creditCountProgress = ((LinearLayout) view
				.findViewById(R.id.credit_count_spinner));
		creditCount = ((TextView) view.findViewById(R.id.creditCount));
		// The credit spinner stays hidden; the loading indicator stays visible until the history
		// response arrives.
		creditCountProgress.setVisibility(View.GONE);
		ViewGroup loading = (LinearLayout) view.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		noResultsLayout = (RelativeLayout) view.findViewById(R.id.no_results);
		locationsList = (ListView) view.findViewById(android.R.id.list);
		checkedInLocLayOut = (RelativeLayout) view
				.findViewById(R.id.layout_addcredits);
		// A long press on a row triggers onCreateContextMenu.
		registerForContextMenu(locationsList);

		// Without a check-in, both the checked-in panel and its title are hidden.
		if (!user.isCheckedIn()) {
			checkedInLocLayOut.setVisibility(View.GONE);
			TextView title = (TextView) view
					.findViewById(R.id.layout_title_add_credits);
			title.setVisibility(View.GONE);
		} else {
			ImageView img = (ImageView) view.findViewById(R.id.location_image);
			// The logo loads on another thread straight into the image view.
			FenneVioApplication.getBitmapManager().fetchBitmapOnThread(
					user.getLocation().getLogo(100), img);

			TextView tv = (TextView) view.findViewById(R.id.user);
			tv.setText(user.getLocation().getName());

			TextView address = (TextView) view.findViewById(R.id.address1);
			address.setText(user.getLocation().getAddress1());
			// The tag carries the location so mCurrentCreditLocationListener can read it back from
			// the clicked view.
			checkedInLocLayOut.setTag(user.getLocation());
			checkedInLocLayOut.setOnClickListener(mCurrentCreditLocationListener);

			TextView creditsText = (TextView) view
					.findViewById(R.id.checkedin_location_credits);
			TextView creditword = (TextView) view.findViewById(R.id.credit);

			// Pads to at least two digits, e.g. 5 becomes "05" and 12 stays "12".
			DecimalFormat df = new DecimalFormat("00");

			// Prefer the credits of the current check-in when available
			if ((user.getCheckin() != null)
					&& (user.getCheckin().getLocation() != null)) {
				creditsText.setText(user.getCheckin().getCredits());
				if (user.getCheckin().getCredits().trim().equals("1")) {
					creditword.setText("CREDIT");
				}
			} else {
				creditsText.setText(df.format(user.getCheckedInCredits()));
			}
		}
		setContentView(view);
		headerTitle.setText(R.string.title_mywallet);
		setTabState();
		// Runs after the content view is set, because it looks up the loading view inside it.
		getLocationHistory();
	}

	@Override
	protected void onResume() {
		// Reloaded on every resume so changes made on other screens, such as a purchase, show up.
		user = FenneVioApplication.getSettings().getUser();
		// Double.valueOf throws NumberFormatException if the wallet string is not numeric.
		wallet = Double.valueOf(user.getWallet());

		// This local is the dollars label, not the creditCount field; its text gets a trailing "S"
		// for any balance other than exactly 1, including 0.
		if (wallet != 1) {
			TextView creditCount = (TextView)view.findViewById(R.id.dollars_txt);
			creditCount.setText(getString(R.string.wallet_ttdollars_box_txt2) + "S");
		}
		
		// The cast truncates, so comparing it back detects whole amounts: 25.0 shows "25", while
		// 12.5 goes to "#.00" and shows "12.50".
		int intAmount = (int) wallet;

		if (wallet == (double) intAmount) {
			// Text longer than four characters is shrunk, e.g. 12345 (five digits) or "12.50"
			// (five characters).
			if (Integer.toString(intAmount).length() > 4) {
				creditCount.setTextSize(23);
			}
			creditCount.setText(Integer.toString(intAmount));
		} else {
			DecimalFormat twoDForm = new DecimalFormat("#.00");

			if (twoDForm.format(wallet).length() > 4) {
				creditCount.setTextSize(23);
			}
			creditCount.setText(twoDForm.format(wallet));
		}
		creditCount.setVisibility(View.VISIBLE);
		
		// Unconfirmed accounts can't use the wallet
		if (user.isUnconfirmed()) {
			showMessage("Before you can use this feature you must activate your account", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
		
		// The base resume runs last, after the balance refresh.
		super.onResume();
	}

	private void setTabState() {
		imgBtnHome.setBackgroundResource(R.drawable.ic_home_hover);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child returning RESULT_RETURN_TO_BASE makes this screen pass the same code upward
		// and close, whatever returnToBase holds.
		if (resultCode == RESULT_RETURN_TO_BASE)
		{
			Intent intent = new Intent();
		    setResult(RESULT_RETURN_TO_BASE, intent);
		    finish();
		}
		
		// Opens the home screen without finishing this one.
		if (resultCode == RETURN_TO_HOME)
		{
			Intent myIntent = new Intent(this, HomeActivity.class);
			startActivity(myIntent);
		}
		else if (resultCode == CHECK_PINS && requestCode == REQUEST_CODE_PIN_POPUPS) {
			LocationHelper.checkForCheckInPopUps(data,this);
		}
	}

	public void onAddCreditsClick(View v) {
		Intent newIntent = new Intent(v.getContext(),
				WalletTransferActivity.class);
		// The transfer screen inherits this screen's returnToBase flag.
		newIntent.putExtra("returnToBase", returnToBase);
		startActivityForResult(newIntent, 0);
	}

	public void onBuyMoreClick(View v) {
		// Buying goes through password verification first, which then opens the amount selection
		// screen named here.
		Intent intent = new Intent(v.getContext(), VerifyUserActivity.class);
		intent
				.putExtra("destination",
						WalletSelectAmountActivity.class.getName());

		// Always true, so the purchase chain reports RESULT_RETURN_TO_BASE back here and
		// onActivityResult closes this screen.
		intent.putExtra("returnToBase", true);

		startActivityForResult(intent, 0);
	}

	private void getLocationHistory() {

		ViewGroup loading = (LinearLayout) view.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);

		// Callback for the history command: hides the loading indicator, then shows either the
		// error or the list.
		locationHistoryHandler = new CommandHandler() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void onPostExecute(FenneVioApiResponse response) {
				ViewGroup loading = (LinearLayout) view
						.findViewById(R.id.loading);
				loading.setVisibility(View.GONE);

				if (response.isError()) {
					showError(response.getErrorMessage());
				} else {
					showLocationsList(response.getLocations());
				}

			}
		};

		getUserLocationHistoryCommand = new GetUserLocationHistoryCommand(this,
				locationHistoryHandler, user, true);
		getUserLocationHistoryCommand.execute();
	}

	public void showLocationsList(ArrayList<Location> resultLocs) {

		// An empty result shows the no-results panel; the list still gets an adapter over an empty
		// list.
		if (resultLocs.size() == 0) {
			noResultsLayout.setVisibility(View.VISIBLE);
		}

		// A new list is built on each call, replacing the previous one the click listener reads.
		locations = new ArrayList<Location>();
		for (Location loc : resultLocs) {
			if (user.isCheckedIn()
					&& (user.getLocation().getLocationId() == loc
							.getLocationId())) {
				// Don't add the one you're checked in to the list
			} else {
				locations.add(loc);
			}
		}

		locationsList.setAdapter(new WalletLocationAdapter(this,
				R.layout.wallet_location_row, locations));

		locationsList.setTextFilterEnabled(true);
		locationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("synthetic-access")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position is within the filtered list, which is also what the adapter shows.
				Intent myIntent = new Intent(view.getContext(),
						LocationsDetails.class);
				myIntent.putExtra("com.fennevio.android.location", (Parcelable)locations
						.get(position));
				startActivityForResult(myIntent, 0);
			}
		});
	}

	public void onCheckedInLocClick(View vi) {
		// Opens the locations screen, not the details screen, with the checked-in location in a
		// bundle.
		Intent intent = new Intent(WalletActivity.this, LocationsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("com.fennevio.android.location", user.getLocation());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/* Context Menu Methods */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Logged-in users get item 0 shown for other locations or item 1 for the checked-in one;
		// item 2 is titled by favourite state. Otherwise item 2 is hidden.
		if (user.isLoggedIn()) {
			MenuInflater inflater = getMenuInflater();
			contextMenu = menu;
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// info.position is the long-pressed row, resolved through the list's adapter.
			contextMenuLocation = (Location) locationsList
					.getItemAtPosition(info.position);
			inflater.inflate(R.menu.locations_context_menu, menu);
			if (user.isCheckedIn()
					&& (contextMenuLocation.getLocationId() == user
							.getLocation().getLocationId())) {
				if (user.isLoggedIn()) {
					MenuItem item = contextMenu.getItem(1);
					item.setVisible(true);
				}
			} else {
				MenuItem item = contextMenu.getItem(0);
				item.setVisible(true);
			}

			MenuItem favItem = contextMenu.getItem(2);
			// Favourites are keyed by location id, so the title reflects whether this location is
			// already one.
			if (user.getFavoriteLocations().containsKey(
					contextMenuLocation.getLocationId())) {
				favItem.setTitle(R.string.remove_from_favorites);
			} else {
				favItem.setTitle(R.string.add_to_favorites);
			}
		} else {
			MenuItem item = contextMenu.getItem(2);
			item.setVisible(false);
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Check-in and add-credits are matched by id; any other item is treated as the favourites
		// item and told apart by its title, compared case-insensitively.
		int menuItemIndex = item.getItemId();
		if (menuItemIndex == R.id.checkin) {
			LocationHelper.prepareCheckin(user, contextMenuLocation, this);
		} else if (menuItemIndex == R.id.add_credits) {
			startActivityForResult(new Intent(view.getContext(),
					WalletTransferActivity.class), 0);
		} else {
			// Add or remove Favorites
			if (item.getTitle().toString().equalsIgnoreCase(
					getString(R.string.add_to_favorites))) {
				// No handler is passed, so nothing here reacts when the command finishes.
				AddFavoriteLocationCommand cmd = new AddFavoriteLocationCommand(
						this, null, user, contextMenuLocation, loadingDialog);
				cmd.execute();
			} else if (item.getTitle().toString().equalsIgnoreCase(
					getString(R.string.remove_from_favorites))) {
				RemoveFavoriteLocationCommand cmd = new RemoveFavoriteLocationCommand(
						this, null, user, contextMenuLocation, loadingDialog);
				cmd.execute();
			}
		}

		// Every selection is reported as consumed.
		return true;
	}

	/**
	 * Listener for the Current Credit Location information.
	 * Show the current credit location (for the user logged in) if
	 * it is clicked on.
	 */
	private View.OnClickListener mCurrentCreditLocationListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Reads the location stored as the panel's tag in onCreate.
			Location mLocation = (Location) v.getTag();
			Intent myIntent = new Intent(view.getContext(),
					LocationsDetails.class);
			myIntent.putExtra(getString(R.string.location_intent), (Parcelable)mLocation);
			startActivityForResult(myIntent, 0);
		}
	};

}
