/*
 * Displays the sqt_guide layout; it holds no state and handles no input.
 */
package com.bellatro.client.android.news;

import android.app.Activity;
import android.os.Bundle;

public class GuideActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sqt_guide);
	}
	

}
