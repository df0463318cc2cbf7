/*
 * Runs as a JUnit test only to drive the app by hand. The server from AppTestSupport is started
 * before the app so the start talks to it, and it is stopped once the screen has been printed.
 * print walks the view tree depth first and prints every non-empty text of a visible view.
 */
package com.fennevio.android.karaoke;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fennevio.stub.ApiServer;

/**
 * The start command (see README), an example and not a test: starts the API stand-in, points the
 * app at it, launches the manifest's launcher activity in Robolectric, lets the splash run and
 * prints the screen that opened with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiServer server = AppTestSupport.startServer();
		System.out.println("API stand-in at " + server.baseUrl());
		HomeActivity home = AppTestSupport.startApp();
		System.out.println("Screen: " + home.getClass().getSimpleName());
		print(home.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		// A hidden view returns before its children are visited, so nothing inside a GONE or
		// INVISIBLE group is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
