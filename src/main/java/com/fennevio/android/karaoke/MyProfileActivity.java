/*
 * Shows the signed-in user's profile: name, picture, a sentence of karaoke stats and a list of
 * past performances. onResume looks up the views, fills in the name fields and sends two
 * asynchronous commands, one for stats and one for history, each answering into its own
 * CommandHandler. Both handlers share the loading panel. The stats handler hides it on any reply,
 * and the history handler hides it when it shows either the list or the no-results panel. The
 * options menu opens the edit-account screen or, for a logged-in user only, the wallet.
 */
package com.fennevio.android.karaoke;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.android.Helper.SpannableBuildHelper;
import com.fennevio.android.adapter.KaraokeHistoryAdapter;
import com.fennevio.android.business.Queue;
import com.fennevio.android.business.User;
import com.fennevio.android.business.UserKaraokeStats;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetUserKaraokeHistoryCommand;
import com.fennevio.android.command.GetUserKaraokeStatsCommand;
import com.fennevio.android.command.FenneVioApiResponse;

import java.util.ArrayList;

public class MyProfileActivity extends FenneVioActivity
{
    private ListView userKaraokeHistoryList;
    private KaraokeHistoryAdapter karaokeHistoryAdapter;
    private LinearLayout loading;
    private TextView songCount;
    /**
     * Passed unchanged as the last two arguments of GetUserKaraokeHistoryCommand; nothing here
     * changes them, so every resume requests the same window of history.
     */
    private int MAX_LIMIT = 100;
    private int MAX_OFFSET = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile);
	}
	
	/**
     * Calls the get user karaoke history API
     */
	private void invokeGetUserKaraokeHistoryCommand()
	{
		// The reply goes to mGetUserkaraokeHistoryHandler, which fills the list or shows the
		// no-results panel.
		GetUserKaraokeHistoryCommand command = new GetUserKaraokeHistoryCommand(this, mGetUserkaraokeHistoryHandler,
				user,MAX_LIMIT,MAX_OFFSET );
		command.execute();
	}
	
	private RelativeLayout noResultsLayout;
	
	@Override
    protected void onResume()
	{
		super.onResume();
		
		TextView name = (TextView) findViewById(R.id.header_title);
		name.setText(R.string.title_myprofile);
		
        TextView txtUserName = (TextView)findViewById(R.id.text_username);
        txtUserName.setText(user.getUsername());
        
        TextView txtFullName = (TextView)findViewById(R.id.txtFullName);
        // Built from whichever name parts are present: first "F" and last "L" give "F L", only
        // first gives "F " with a trailing space, and neither gives an empty string.
        String fullName = "";
       
        if ((user.getFirstName() != null) && !user.getFirstName().equalsIgnoreCase("")) {
        	fullName  = fullName +  user.getFirstName() + " " ;
        }
        if ((user.getLastName() != null) && !user.getLastName().equalsIgnoreCase("")) {
        	fullName  = fullName +  user.getLastName();
        }
        txtFullName.setText(fullName);
        
        ImageView userIcon = (ImageView)findViewById(R.id.img_user);
        loading = (LinearLayout) findViewById(R.id.loading);
        // Shown on every resume until the stats reply arrives or the history handler settles the
        // list.
        loading.setVisibility(View.VISIBLE);
        noResultsLayout = (RelativeLayout) findViewById(R.id.no_results);
        userKaraokeHistoryList = (ListView) findViewById(R.id.userKaraokeHistory);
        songCount = (TextView) findViewById(R.id.text_sang);

        BitmapManager bitmapManager = FenneVioApplication.getBitmapManager();
        // The picture is fetched only when the 120 URL is non-null and non-empty; otherwise the
        // image view is left as the layout set it.
        if ((user.getPictureUrl(User.PICTURE_120) != null) && !user.getPictureUrl(User.PICTURE_120).equalsIgnoreCase(""))
        {
        	bitmapManager.fetchBitmapOnThread(user.getPictureUrl(User.PICTURE_120),userIcon,User.PICTURE_67_DIP_SIZE);
        }
        
        // Stats and history requests run independently, so their replies can arrive in either
        // order; each handler touches only its own views plus the shared loading panel.
        invokeGetUserKaraokeStatsCommand();
    	
        invokeGetUserKaraokeHistoryCommand();
        
        if ((user.getPictureUrl(User.PICTURE_120) != null) && !user.getPictureUrl(User.PICTURE_120).equalsIgnoreCase(""))
        {
        	bitmapManager.fetchBitmapOnThread(user.getPictureUrl(User.PICTURE_120),userIcon,User.PICTURE_67_DIP_SIZE);
        }

    }
	
	/**
	 * The reply goes to mGetUserkaraokeStatsHandler, which writes the summary sentence into
	 * songCount.
	 */
	private void invokeGetUserKaraokeStatsCommand()
	{
		GetUserKaraokeStatsCommand command = new GetUserKaraokeStatsCommand(this, mGetUserkaraokeStatsHandler,
				user);
		command.execute();
	}
	
	/**
     * Create the static menu for the activity
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.myprofile_options_menu, menu);

        return true;
    }
    
    /**
     * Responds to user clicking on one of the Options menu items. 
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items not matched here still return true, so every selection counts as consumed.
        switch (item.getItemId())
        {
            case R.id.edit:
            	mActivityHelper.startEditAccountScreen();
                break;

        	case R.id.wallet:
                // The wallet needs a logged-in user; otherwise a dialog is shown instead of
                // opening it.
                if (user.isLoggedIn())
                {
                	mActivityHelper.startWalletScreen();
                }
                else
                {
                	mDialogHandler.showNotLoggedInDialog();
                }
                break;
                
            default:
                break;
        }

        return true;
    }

	/**
	 * Handles the history reply. A non-empty list goes to showEventsList, and a null or empty list
	 * shows the no-results panel. On an error only the message is shown, and the loading panel
	 * stays as the stats reply left it.
	 */
	private CommandHandler mGetUserkaraokeHistoryHandler = new CommandHandler()
	{
		public void onPostExecute(FenneVioApiResponse response)
		{
			if (!response.isError())
			{
				ArrayList<Queue> mQueues = response.getLocationsQueue();
				if (mQueues != null && mQueues.size() > 0)
				{
					showEventsList(mQueues);
				}
				else
				{
					 loading.setVisibility(View.GONE);
			         noResultsLayout.setVisibility(View.VISIBLE);
			         userKaraokeHistoryList.setVisibility(View.GONE);
				}
			}
			else
			{
				showError(response.getErrorMessage());
			}
    	}
	};
	
	/**
	 * Builds a sentence such as "You sang 3 songs in 1 location" with both numbers in bold. Counts
	 * of 0 or 1 take the singular word, so 0 songs gives "0 song". A null stats object leaves
	 * songCount unchanged.
	 */
	private CommandHandler mGetUserkaraokeStatsHandler = new CommandHandler()
    {
    	public void onPostExecute(FenneVioApiResponse response)
    	{
    		// Hidden before the error check, so a failed stats call still clears the spinner.
    		loading.setVisibility(View.GONE);
    		
    		if (!response.isError())
    		{
    			UserKaraokeStats ukeStats = response.getUserKaraokeStats();
    			if (ukeStats!=null)
    			{
	    			 SpannableBuildHelper spannable = new SpannableBuildHelper(getApplicationContext());
	    			 spannable.append("You sang ");
	    			 spannable.append(String.valueOf(ukeStats.getSongsSang()), Typeface.BOLD);
	    			 if (ukeStats.getSongsSang()<=1)
	    			 {
	    				 spannable.append(" song in ");
	    			 }
	    			 else
	    			 {
	    				 spannable.append(" songs in ");
	    			 }
	    			 spannable.append(String.valueOf(ukeStats.getNbLocationPerformed()), Typeface.BOLD);
	    			 if (ukeStats.getNbLocationPerformed()<=1)
	    			 {
	    				 spannable.append(" location");
	    			 }
	    			 else
	    			 {
	    				 spannable.append(" locations");
	    			 }
	    			 songCount.setText(spannable.toSpannableString());
    			}
    			
    		}
    		else
    		{
    			showError(response.getErrorMessage());
    		}
    	}
    };
	
	 public void showEventsList(ArrayList<Queue>   resultQueues) {
    	 // The empty branch matches the handler's no-results case; the handler only calls this
    	 // with a non-empty list, but another caller could pass an empty one.
    	 if (resultQueues.size()==0)
    	 {
    		 loading.setVisibility(View.GONE);
             noResultsLayout.setVisibility(View.VISIBLE);
             userKaraokeHistoryList.setVisibility(View.GONE);
    	 }
    	 else
    	 {
    		 loading.setVisibility(View.GONE);
    		 noResultsLayout.setVisibility(View.GONE);
    		 userKaraokeHistoryList.setVisibility(View.VISIBLE);
    		 
    		 // A fresh adapter replaces any list built on an earlier resume.
    		 karaokeHistoryAdapter = new KaraokeHistoryAdapter(this, R.layout.karaoke_history_list_row, 
             		resultQueues, user);
    		 userKaraokeHistoryList.setAdapter(karaokeHistoryAdapter);
    	 	 userKaraokeHistoryList.setTextFilterEnabled(true);
    	 	
    	 	 userKaraokeHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener()
             {
                  public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
                  {
               	   // The row is read back through the list view, so the position maps to the
               	   // adapter's entry at that index.
               	   Queue queue = (Queue) userKaraokeHistoryList.getItemAtPosition(position);
               	   mActivityHelper.startSongDetailsFromHistoryActivity(queue);
                  }
              });
    	 }
     }
}
