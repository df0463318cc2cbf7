/*
 * Like the command callback, but it passes a View along with the response.
 */
package com.fennevio.android.command;

import android.view.View;

public interface CommandViewHandler {

	public void onPostExecute(FenneVioApiResponse userTrack,View view);
}
