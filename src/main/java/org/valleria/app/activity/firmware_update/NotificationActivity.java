/*
 * Empty activity that only runs default creation; DfuService names it as its notification's tap
 * target.
 */
package org.valleria.app.activity.firmware_update;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
