/*
 * Posts a comment to the chosen social services and, if foursquare is chosen, checks in at the
 * location passed in the intent. onShareClick checks the choices and the text, shows a progress
 * dialog and starts one of two background tasks. PostMessageTask posts to facebook and/or twitter,
 * then chains a SocialCheckInTask when foursquare is also chosen; foursquare alone goes straight
 * to SocialCheckInTask. Each task reads the comment box and the signed-in user on the background
 * thread. The last step dismisses the shared progress dialog and shows a message whose button
 * closes the screen.
 */
package com.fennevio.android.karaoke;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennevio.android.business.Location;
import com.fennevio.android.command.FenneVioApi;
import com.fennevio.android.command.FenneVioApiResponse;

public class PostToSocialActivity extends FenneVioActivity{

    public static final int ACTIVITY_TYPE_PLAY = 0;
    public static final int ACTIVITY_TYPE_CHECKIN = 1;
    
    private Location location;
    private EditText commentBox;
    private ProgressDialog loadingDialog;
   
    
    private boolean isFacebookChosen = false;
    private boolean isTwitterChosen = false;
    private boolean isFoursquareChosen = false;
    private String socialServices;
    
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read from the intent extra "locationName"; the check-in task sends its id.
		location  = (Location) getIntent().getParcelableExtra("locationName");
		flurryId = "post_to_social";
		
	}

	
	public void onShareClick(View v){
		FenneVioApplication app = (FenneVioApplication)getApplicationContext();
	    // The post-by-default setting is turned on at every Share tap, before any validation.
	    app.setPostToSocialByDefault(true);
	    
	    if (!isTwitterChosen && !isFacebookChosen && !isFoursquareChosen){
	    	showError(getString(R.string.post_to_social_non_selected));
	    }else if ((commentBox.getText().toString()!=null && commentBox.getText().toString().equalsIgnoreCase(""))){
			showError(getString(R.string.posting_empty_message));
	    }else{
	     
	    	StringBuilder sb= new StringBuilder();
	    	
	    	loadingDialog= ProgressDialog.show(v.getContext(), "", getText(R.string.posting_in_progress), true);
	    	
	    	// Facebook and twitter share one post request; foursquare is handled by a separate
	    	// check-in.
	    	if (isFacebookChosen || isTwitterChosen){
	    		
	    		if (isFacebookChosen){
	    			sb.append("facebook");
	    			sb.append(",");
	    		}
	    		if (isTwitterChosen){
	    			sb.append("twitter");
	    			sb.append(",");
	    		}
	       
    			// Drops the trailing comma: both chosen give "facebook,twitter", and twitter alone
    			// gives "twitter".
    			socialServices= sb.substring(0,sb.length()-1);
	    		setRunningTask(new PostMessageTask().execute());
	    	}else{
	    		setRunningTask(new SocialCheckInTask().execute());
	    	}
	    }
	}
	
	public void onCloseClick(View v){
	    finish();
	}
	
	private class SocialCheckInTask extends AsyncTask<String, Void, FenneVioApiResponse>
    {
    	
    	@Override
    	protected FenneVioApiResponse doInBackground(String... params)
    	{
            FenneVioApi api = FenneVioApi.getInstance(getApplication());
            // Check-ins always go to "foursquare" with the location's id.
            return api.socialCheckIn(commentBox.getText().toString(),"foursquare",location.getLocationId(),user);
    	}
    	
    	@Override
    	protected void onPostExecute(FenneVioApiResponse response)
    	{
    		// Success and failure both end in a dialog whose button finishes the activity.
    		loadingDialog.dismiss();
    		if(!response.isError())
    		{
    			showMessage(getText(R.string.posting_message_success), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
	        	});
    		}
    		else
    		{
    			showMessage(response.getErrorMessage(), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
	        	});
    		}
    	}
    }
	
	private class PostMessageTask extends AsyncTask<String, Void, FenneVioApiResponse>
    {
    	
    	@Override
    	protected FenneVioApiResponse doInBackground(String... params)
    	{
              FenneVioApi api = FenneVioApi.getInstance(getApplication());
              return api.postMessage(commentBox.getText().toString(),socialServices,user);
    	}
    	
    	@Override
    	protected void onPostExecute(FenneVioApiResponse response)
    	{
    		
    		if(!response.isError())
    		{
    			// With foursquare also chosen, the progress dialog stays up; the chained check-in
    			// dismisses it and shows the final message.
    			if (isFoursquareChosen){
    				
    				//Do foursquare check in and dismiss
    				setRunningTask(new SocialCheckInTask().execute());
    				
    			}
    			else{
    				
    				loadingDialog.dismiss();
    				showMessage(getText(R.string.posting_message_success), new DialogInterface.OnClickListener(){
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();
    						finish();
    					}
    	        	});
    			}
    		}
    		else
    		{
    			loadingDialog.dismiss();
    			// A failed post stops here, so a chosen foursquare check-in is not attempted.
    			showMessage(response.getErrorMessage(), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
	        	});
    			
    		}
    	}
    }
	
}
