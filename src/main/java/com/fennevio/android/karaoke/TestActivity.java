/*
 * Displays the payment information layout on creation, adding nothing beyond the inherited
 * activity setup.
 */
package com.fennevio.android.karaoke;

import android.os.Bundle;

public class TestActivity extends FenneVioActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_information);
	}

}
