/*
 * Shows the activity_main layout when the activity is created, and does nothing else.
 */
package com.melvovan.odbc;

import android.app.Activity;
import android.os.Bundle;

import com.pelnemex.phone.manager.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

}
