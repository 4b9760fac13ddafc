/*
 * On any broadcast, starts Notifier with an action-less intent, so Notifier decides by its enabled
 * preference.
 */
package digi.intel.ultimate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startnotiServiceIntent = new Intent(context, Notifier.class);
		context.startService(startnotiServiceIntent);
	}
}
