/*
 * Callback that commands use to hand back an API response.
 */
package com.fennevio.android.command;

public interface CommandHandler {



	public void onPostExecute(FenneVioApiResponse response);

}
