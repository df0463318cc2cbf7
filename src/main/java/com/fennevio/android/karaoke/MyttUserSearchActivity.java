/*
 * Searches other users by text typed into a box, either as autocomplete while typing or as an
 * explicit search from the keyboard's search action. Both paths go through doSearchClick, which
 * resets paging and sends a GetMyttUserSearchCommand whose handler passes the users to
 * showUsersList. Explicit searches can page: onScroll asks for the next 25 near the end of the
 * list, reusing the last search's handler, and showUsersList appends those pages instead of
 * replacing the adapter. The autoComplete flag, offset, moreResultsLoading and noMoreResults are
 * shared by all these paths, so each new search resets them before sending. The context menu on a
 * user offers adding them as a friend.
 */
package com.fennevio.android.karaoke;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.android.adapter.UserAdapter;
import com.fennevio.android.business.User;
import com.fennevio.android.command.CommandHandler;
import com.fennevio.android.command.GetMyttUserSearchCommand;
import com.fennevio.android.command.FenneVioApiResponse;
import com.fennevio.android.utils.UserHelper;

import java.util.ArrayList;

/**
 * The search mytt user screen.
 */
public class MyttUserSearchActivity extends FenneVioActivity implements AbsListView.OnScrollListener
{
    private EditText idBox;
    private ListView usersList;
    private RelativeLayout noResultsLayout;
    private ProgressDialog loadingDialog;
    private LinearLayout moreResultsLoader;
    private GetMyttUserSearchCommand command;
    private ArrayList<User> users;
    private UserAdapter userAdapter;
    /**
     * Page size for explicit searches, and also the text-length cutoff that autocomplete checks
     * before searching.
     */
    private final int MORE_RESULT_LIMIT = 25;
    /**
     * Smaller page used for autocomplete; autocomplete results never page.
     */
    private final int AUTO_COMPLETE_RESULT_LIMIT = 20;
    /**
     * True while the results come from typing and false after an explicit search. It chooses the
     * page size, turns off paging and the no-results panel, and together with offset decides
     * whether a reply replaces or appends.
     */
    private boolean autoComplete;
    /**
     * Row picked when the context menu was built, kept so onContextItemSelected knows which user
     * the menu was opened on.
     */
    private User contextMenuUser;
    private RelativeLayout view = null;
    /**
     * Replaced by each doSearchClick that sends a request; paging only starts once a reply has
     * filled the list, so onScroll finds it set by then.
     */
    private CommandHandler getMyttUserSearchHandler;
    /**
     * Paging state. onScroll advances offset by 25 per page. moreResultsLoading blocks a page
     * request while a search or page is pending. noMoreResults stops paging after a short page.
     */
    private int offset = 0;
    private boolean moreResultsLoading = false;
    private boolean noMoreResults = false;
    /**
     * Text seen at the last edit; comparing against it means an unchanged text sends nothing.
     */
    private String lastSearchText;

    /** 
     * Called when the activity is first created. 
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        flurryId = "mytt_user_search";

        /*
         * Load the view, save it piecewise for later reference and 
         * reregister lists for context menus.
         */
        view = (RelativeLayout) View.inflate(this, R.layout.search_mytt_user, null);
        moreResultsLoader = (LinearLayout) view.findViewById(R.id.loading_more);
        noResultsLayout = (RelativeLayout) view.findViewById(R.id.no_results);
        noResultsLayout.setVisibility(View.INVISIBLE);
        
        usersList = (ListView) view.findViewById(android.R.id.list);
        // The activity itself is the scroll listener that drives paging.
        usersList.setOnScrollListener(this);
        this.registerForContextMenu(usersList);
        
        LinearLayout loadingLayout = (LinearLayout) view.findViewById(R.id.loading);
        loadingLayout.setVisibility(View.INVISIBLE);

        /*
         * Get text field, set the onEditorAction listener that executes
         * the search on the enter key.
         */
        idBox = (EditText) view.findViewById(R.id.manual_id);
        idBox.setOnEditorActionListener(new EditText.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Only the search action runs a search; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    onManualSearchClick(idBox);
                    handled = true;
                }
                return handled;

            }
        });
        
        /*
         * Add TextWatcher to autocomplete the manual search
         */
        lastSearchText = "";
        idBox.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
            	 cancelRuningTask();
                 setRunningTask(null);

                 String newText = idBox.getText().toString();
                 if (newText != null && !newText.equals(lastSearchText))
                 {
                	 // needsupdate records whether the previous text had 3 or more characters.
                	 // Shrinking from "abc" to "ab" clears the list once, while a further edit to
                	 // "a" leaves it alone.
                	 boolean needsupdate = false;
                	 if (lastSearchText.length() >= 3) needsupdate = true;
                     lastSearchText = newText;
                     if (lastSearchText.length() >= 3)
                     {
                         // Only start the search if the text is at most MORE_RESULT_LIMIT characters.
                         if (lastSearchText.length() <= MORE_RESULT_LIMIT)
                         {
                        	 // Typing switches back to autocomplete mode, which limits results to
                        	 // 20 and disables paging.
                        	 autoComplete = true;
                        	 // A 25-character text gets past the check above, but doSearchClick
                        	 // only sends an autocomplete search for fewer than 25 characters, so
                        	 // it resets the paging state and sends nothing.
                        	 doSearchClick(idBox);
                         }
                     }
                     else if (needsupdate)
                     {
                    	 if (users != null)
                		 {
                    		 // Clearing users and handing it back to the adapter empties the
                    		 // visible list.
                    		 users.clear();
                		 }
                    	 if (userAdapter != null && users!=null)
                		 {
                    		 userAdapter.setItems(users);
                    		 userAdapter.notifyDataSetChanged();
                		 }
                     }
                 }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
        
        setupFooter();

        // The view is built and wired before it becomes the content, so later findViewById calls
        // find these same views.
        setContentView(view);

    }


    /**
     * Invokes search_mytt_use service request for the user typed id.
     * @param view
     */
    public void onManualSearchClick(View view)
    {
    	// An empty box does nothing, not even hiding the keyboard.
    	if(idBox.getText().length() != 0)
        {
            LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loading);
            loadingLayout.setVisibility(View.VISIBLE);
    		// Remove software keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(idBox.getWindowToken(), 0);
            // A manual search leaves autocomplete mode, so paging and the no-results panel apply
            // to its results. An autocomplete answer still on its way is dropped.
            autoComplete = false;
            cancelRuningTask();
            doSearchClick(view);
        }
    }

    private void doSearchClick(View view) {
        // Hidden here; showUsersList shows it again only for an empty explicit result.
        noResultsLayout.setVisibility(View.GONE);
        // A new search starts again at its first page.
        offset = 0;
        noMoreResults = false;
        // The old list stays on screen until this search's first page arrives, and must not
        // page meanwhile.
        moreResultsLoading = true;
        moreResultsLoader.setVisibility(View.INVISIBLE);
    	// Execute the search_mytt_user command
        String searchString = idBox.getText().toString();
        // Autocomplete searches skip long texts and texts containing "@"
        if ((searchString.length() < MORE_RESULT_LIMIT && !searchString.contains("@")) || !autoComplete)
    	{
	    		// A new handler for each search. Its reply hides the loading panel and, on
	    		// success, passes the users to showUsersList, which decides whether to replace or
	    		// append.
	    		getMyttUserSearchHandler = new CommandHandler()
	            {
	                public void onPostExecute(FenneVioApiResponse response)
	                {
	                
	                	LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loading);
	                	loadingLayout.setVisibility(View.GONE);
	                    if (response.isError())
	                    {
	                        showError(response.getErrorMessage());
	                    }
	                    else
	                    {
	                    	showUsersList(response.getSearchUsers());
	                    }
	                }
	            };
	            // An explicit search asks for 25 users from offset 0; autocomplete asks for 20.
	            int limit = MORE_RESULT_LIMIT;
	            if (autoComplete)
	            {
	            	limit = AUTO_COMPLETE_RESULT_LIMIT;
	            }
	            // The signed-in user's access token and token type are sent with the search text.
	            command = new GetMyttUserSearchCommand(this, getMyttUserSearchHandler, searchString, offset, limit, user.getAccessToken(), user.getTokenType());
	            command.execute();
    	}
    }
    
   
    
    public void showUsersList(ArrayList<User> resultUsers)
    {
        // An empty explicit result shows the no-results panel; autocomplete stays silent.
        if (resultUsers.size() == 0 && !autoComplete)
        {
            noResultsLayout.setVisibility(View.VISIBLE);
        }
        ArrayList<User> filtereduserList = new ArrayList<User>();
        if (resultUsers.size() > 0)
        {
        	for (User resultUser : resultUsers)
        	{
        		// The signed-in user is dropped from the results by id.
        		if (resultUser.getId() != user.getId()) {
        			filtereduserList.add(resultUser);
        		}
        	}
        }
        // Checks the raw page size before filtering, so a full page of 25 that contained the
        // signed-in user still allows another page, while 24 or fewer ends paging.
        if (!autoComplete && (resultUsers.size() < MORE_RESULT_LIMIT) )
        {
        	noMoreResults = true;
        }
        // Cleared on every reply, which lets onScroll ask for the next page.
        moreResultsLoading = false;
        // offset is above 0 only after onScroll has requested a page, so such a reply is appended:
        // with offset 25 the second page joins the first 25 rows. Every other reply replaces the
        // list and builds a new adapter.
        if (!autoComplete && offset>0 )
        {
        	users.addAll(filtereduserList);
        	userAdapter.setItems(users);
        	userAdapter.notifyDataSetChanged();
        	moreResultsLoader.setVisibility(View.INVISIBLE);
        }
        else
        {
	        users = filtereduserList;
	        // The adapter also gets the last known location and the signed-in user.
	        userAdapter = new UserAdapter(view.getContext(), R.layout.friends_detail_row,
	        		users, application.getLocationListener().getLastKnownLocation(), user);
	        usersList.setAdapter(userAdapter);
	    	 
	        usersList.setTextFilterEnabled(true);
	        
	        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {
	
	             public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
	             {
	            	 // The detail screen receives both the signed-in user and the tapped user as
	            	 // parcelables.
	            	 Intent intent = new Intent(MyttUserSearchActivity.this, UserInfoActivity.class);
					 intent.putExtra("com.fennevio.android.user", (Parcelable) user);
	            	 intent.putExtra(getString(R.string.friend_intent), (Parcelable) usersList.getItemAtPosition(position));
	            	 MyttUserSearchActivity.this.startActivity(intent);
	             }
	
	        });
        }
    }

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// No paging for autocomplete, while a request is out, or after a short page.
		if (!autoComplete && !moreResultsLoading && !noMoreResults)
		{
			// visibleItemCount below totalItemCount requires the list to overflow the screen, so a
			// list that fits on screen never pages.
			if(totalItemCount > 0 && visibleItemCount < totalItemCount)
			{
				// Triggers when the last visible row is within 3 of the end: with 25 items, 10
				// visible and the first visible at 12, 12 + 10 + 3 = 25 >= 25, so the next page
				// loads.
				boolean loadMore = firstVisibleItem + visibleItemCount + 3 >= totalItemCount;
    			if (loadMore)
    			{
    				moreResultsLoading = true;
    				// Show loading footer
    				offset += MORE_RESULT_LIMIT;
    				TextView tv = (TextView) findViewById(R.id.txt_loading_more);
            		tv.setText(getText(R.string.loading_more_users));
    				moreResultsLoader.setVisibility(View.VISIBLE);
    				cancelRuningTask();
    				
    				// The page reuses the box's current text and the last search's handler, so its
    				// reply reaches showUsersList with offset above 0 and is appended.
    				command = new GetMyttUserSearchCommand(this, getMyttUserSearchHandler, idBox.getText().toString(), offset, MORE_RESULT_LIMIT, user.getAccessToken(), user.getTokenType());
    	            command.execute();
    				
    			}
			}
		}
	}


	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}
	 /**
     * Called when the context menu button is clicked.  Opens the context menu.
     * @param view The button.
     */
    public void onShowContextMenuClick(View view)
    {
         // Remove software keyboard
         InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.hideSoftInputFromWindow(idBox.getWindowToken(), 0);
        openContextMenu(view);
        //This will trigger onCreateContextMenu
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {

        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
    	// menuInfo carries the pressed row's position; the user at that position is kept for the
    	// item callback.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        contextMenuUser = (User) usersList.getItemAtPosition(info.position);
        onContextMenuAddUser(menu, menuInfo, inflater, contextMenuUser, usersList);
    }

    protected void onContextMenuAddUser(ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo, MenuInflater inflater, User contextMenuUser, ListView userList)
    {
    	boolean isFriend = false;
        // Friend ids are checked only for a logged-in user; otherwise isFriend stays false and
        // adding is offered.
        if (user.isLoggedIn())
        {
        	int[] friendsId = user.getFriendIdsList();
            for(int i = 0; i < friendsId.length; i++)
            {
                if(friendsId[i] == contextMenuUser.getId())
                {
                	isFriend = true;
                    break;
                }
            }
           
        }
        // Only "add friend" is handled (onContextItemSelectedUser), so a friend gets no menu.
        inflater.inflate(R.menu.adduser_context_menu, menu);
        // For a friend both items end up hidden.
        menu.findItem(R.id.add_user).setVisible(!isFriend);
        menu.findItem(R.id.remove_friend).setVisible(false);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Always reports the item as handled.
        onContextItemSelectedUser(item, contextMenuUser, view, this);
        return true;
    }

    protected void onContextItemSelectedUser(MenuItem item, User searchUser, ViewGroup view, Activity activityObj)
    {
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(idBox.getWindowToken(), 0);
        
        switch (item.getItemId())
        {
            case R.id.add_user:
                cancelRuningTask();
                setRunningTask(null);
                LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loading);
                loadingLayout.setVisibility(View.GONE);
                // A progress dialog covers the add and is passed to UserHelper.doAddTTFriend
                // together with the settings' user and the chosen user.
                loadingDialog = ProgressDialog.show(view.getContext(), "", getString(R.string.adding_friend), true);
                UserHelper.doAddTTFriend(FenneVioApplication.getSettings().getUser(), this, loadingDialog, searchUser);
                break;

            default:
                cancelRuningTask();
                setRunningTask(null);            
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Paging state is released on pause, so a page request that never reported back cannot
        // keep onScroll blocked after the user returns.
        if (moreResultsLoader != null)
        {
            moreResultsLoader.setVisibility(View.INVISIBLE);
            moreResultsLoading = false;
        }
    }
    
   
}
