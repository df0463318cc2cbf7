/*
 * Process-wide application object holding state that every activity shares: the settings store, a
 * random session key, the location listener, the one-time GPS warning flag and flags for popups
 * already shown. onCreate must run before the static getters are useful, since it creates the
 * settings and stores the instance that the lazily built bitmap and event managers receive. A
 * check of the package signature decides whether crash reporting is registered, and that answer is
 * cached for the process.
 */
package com.fennevio.android.karaoke;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.nullwire.trace.ExceptionHandler;
import com.fennevio.android.command.FenneVioLocationListener;
import com.fennevio.android.utils.EventManager;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class FenneVioApplication extends Application 
{
    private static Settings settings;
    private static BitmapManager bitmaps;
    private static EventManager eventManager;
    private String sessionKey;
    private static FenneVioApplication instance;
    private boolean gpsWarningDone = false;
    /**
     * Null means not yet checked; isDebugBuild fills it on its first call.
     */
    public static Boolean isDebugBuild = null; 
    public static boolean dataIsValid = false;
    private boolean noCreditsDisplayed = false;
    private boolean notCheckedInDisplayed = false;
    private boolean postToSocialByDefault = false;
    /**
     * Signature hash codes that mark a build as a debug build.
     */
    protected static final List<Integer> debugHashes = Arrays.asList(
    		726318010, -349812131,  618461670,  1748487694, 609328506,
    		780756371, -344098307, 1065104439, 1905274796, 2067466549,
    		-195270651, -1133194566, -1774955425);
    private boolean notLoggedInDisplayed = false;
    private boolean showWizardPopup = false;
    private boolean showSharePopup = true;

 
	public boolean isShowSharePopup() {
		return showSharePopup;
	}

	public void setShowSharePopup(boolean showSharePopup) {
		this.showSharePopup = showSharePopup;
	}


	@Override
    public void onCreate()
    {
		if (!FenneVioApplication.isDebugBuild(this)) {
			ExceptionHandler.register(this, "http://api-sandbox.jukebox.example/android_exceptions.php");
		}

        settings = new Settings( this );
        // A random UUID with its four hyphens removed, which gives 32 hex characters; a new key is
        // made on each process start.
        sessionKey = UUID.randomUUID().toString().replaceAll( "-", "" );
        locationListener = new FenneVioLocationListener( this.getApplicationContext() );
        
        // Until this runs, getContext returns null and the lazy managers would be built with a
        // null context.
        instance = this;
    }
 
    public String getSessionKey()
    {
        return sessionKey;
    }
 
    public static Settings getSettings()
    {
        return settings;
    }
    
    public static BitmapManager getBitmapManager()
    {
    	// Built on first use and reused afterwards; this needs onCreate to have set instance.
    	if ( bitmaps == null )
    	{    		
    		bitmaps = new BitmapManager( instance );
    	}
    	return bitmaps;
    }
    
    public static EventManager getEventManager()
    {
    	if ( eventManager == null )
    	{    		
    		eventManager = new EventManager( instance );
    	}
    	return eventManager;
    }
    
    public static void resetEventManager() {
    	// The next getEventManager call builds a fresh manager.
    	eventManager = null;
    }
    
    /* A build is a debug build if it is signed with one of the known debug signatures */
    public static Boolean isDebugBuild(Context ctx) {
        // Computed once per process. False is stored before the lookup, so a missing package
        // leaves the cached answer false.
        if (isDebugBuild == null) {
            try {
            	isDebugBuild = false;
                
	    		for (Signature sig : ctx.getPackageManager().getPackageInfo(
	            	    ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {

	    			// Writes each signature to standard output.
	    			System.out.println("**tester: " + sig);
	    			
	            	// Compares Signature.hashCode values against the list; the first match settles
	            	// the answer.
	            	if (debugHashes.contains(sig.hashCode())) {
	            		isDebugBuild = true;
	            		break;
	            	}        		

	            }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return isDebugBuild;
    }
    public FenneVioLocationListener locationListener;
    
    public boolean isGpsWarningDone() 
    {
    	return gpsWarningDone;
    }
    
    public void setGpsWarningDone() 
    {
    	// One-way: nothing in this class clears it, so the GPS warning stays suppressed for the
    	// rest of the process.
    	gpsWarningDone = true;
    }
    public FenneVioLocationListener getLocationListener() 
    {
    	return this.locationListener;
    }
    
	public boolean isUserNoCreditsDisplayed() {
		return noCreditsDisplayed;
	}

	public void setUserNoCreditsDisplayed(boolean val) {
		this.noCreditsDisplayed = val;
	}

	public boolean isNotCheckedInDisplayed() {
		return notCheckedInDisplayed;
	}

	public void setNotCheckedInDisplayed(boolean notCheckedInDisplayed) {
		this.notCheckedInDisplayed = notCheckedInDisplayed;
	}
	
	public boolean isPostToSocialByDefault() {
		return postToSocialByDefault;
	}

	public void setPostToSocialByDefault(boolean postToSocialByDefault) {
		this.postToSocialByDefault = postToSocialByDefault;
	}
   public static Context getContext(){
    	return instance;
    	
    }
   public boolean isNotLoggedInDisplayed() {
		return notLoggedInDisplayed;
	}

	public void setNotLoggedInDisplayed(boolean notLoggedInDisplayed) {
		this.notLoggedInDisplayed = notLoggedInDisplayed;
	}

	public boolean isShowWizardPopup() {
		return showWizardPopup;
	}

	public void setShowWizardPopup(boolean showWizardPopup) {
		this.showWizardPopup = showWizardPopup;
	}

}
