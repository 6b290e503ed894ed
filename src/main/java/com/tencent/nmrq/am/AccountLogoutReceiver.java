/*
 * Handles the logout broadcast by restarting the app. It schedules MainActivity to start about 100
 * ms later through an alarm, then ends the process.
 */
package com.tencent.nmrq.am;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AccountLogoutReceiver extends BroadcastReceiver {

	private static final String TAG = "AccountLogoutReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive: " + intent.getAction());

		restartApplication(context);
	}
	
	private void restartApplication(Context context) {
		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The system holds the PendingIntent, so it outlives this process.
		PendingIntent pending = PendingIntent.getActivity(context, 0, i, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake a sleeping device, so in that case the relaunch waits until the device
		// wakes.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pending);

		// The alarm must be set before this call, since nothing after exit runs.
		System.exit(0);
	}

}
