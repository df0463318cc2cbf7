package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stand-in for the old Facebook Android SDK's Facebook object (sign-in service: plain stand-in, no
 * network). authorize() signs in at once with an access token made from the app id, and the Graph
 * path "me" answers a profile whose id is derived from that token.
 */
public class Facebook {
	private final String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = appId + "|" + Long.toHexString(System.currentTimeMillis());
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	/** authorize() answers at once, so no activity result is awaited. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** The Graph answer as JSON text: the "me" profile, or an error object Util.parseJson throws on. */
	public String request(String graphPath) throws IOException {
		if (accessToken == null) {
			return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used.\"}}";
		}
		// Any Graph path other than "me" gets an error in this stub, whereas the SDK sends any
		// path to the Graph API.
		if (!graphPath.equals("me")) {
			return "{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"Unsupported get request.\"}}";
		}
		return "{\"id\":\"" + (accessToken.hashCode() & 0x7fffffffL) + "\"}";
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
