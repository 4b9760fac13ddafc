/*
 * Shows or removes the app's ongoing notification, chosen by the start intent's action and the
 * shared preference under ENABLED_KEY. onStartCommand routes NOTIFY_OFF to cancelNotification and
 * leaves TOGGLE_NOTI without effect. Any other action reads the preference, true when unset, to
 * pick displayNotification or cancelNotification. Both paths address the same NOTIFICATION_ID, so
 * a later display replaces the earlier notification and a cancel removes it, and each one sends an
 * analytics event.
 */
package digi.intel.ultimate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Notifier extends Service {

	/**
	 * One id serves both notify and cancel, so repeated displays update a single notification
	 * rather than stacking new ones.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String TOGGLE_NOTI = "TOGGLE_NOTI";
	private static final String NOTIFY_OFF = "NOTIFY_OFF";
	public static final String ENABLED_KEY = "enabled";

	@Override
	public IBinder onBind(Intent intent) {
		// Not used; binding not allowed on this Service.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Turn notification on or off depending on the action and preference
		if (TOGGLE_NOTI.equals(intent.getAction())) {
		} else if (NOTIFY_OFF.equals(intent.getAction())) {

			cancelNotification();
		} else if (PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean(ENABLED_KEY, true)) {

			displayNotification();
		} else {

			cancelNotification();
		}
		// START_NOT_STICKY stops the system from recreating the service after it is killed; all
		// its work is done within this call, so no restart is needed.
		return START_NOT_STICKY;
	}

	private void displayNotification() {
		// Launch Intel
		Intent IntelIntent = new Intent(this, Intel.class);
		IntelIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// The three PendingIntents share request code 0 but target different activity classes, so
		// they stay distinct and FLAG_UPDATE_CURRENT only refreshes extras on a matching one.
		PendingIntent pendingIntelIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, IntelIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Launch Ingress
		Intent IngressIntent = new Intent(this, Ingress.class);
		IngressIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		PendingIntent pendingIngressIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, IngressIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Launch Settings
		Intent SettingsIntent = new Intent(this, Settings.class);
		SettingsIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		PendingIntent pendingMainIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, SettingsIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Display notification for API 16+ without using deprecation methods
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// On API 16 and up the notification gets two action buttons: one opens Ingress, and
			// one, labelled turn_off, opens Settings. setOngoing keeps the notification from being
			// swiped away, and PRIORITY_MIN places it low in the shade.
			Notification noti = new Notification.Builder(getApplicationContext())
					.setContentTitle(getText(R.string.app_name))
					.setContentIntent(pendingIntelIntent)
					.setAutoCancel(false)
					.setOngoing(true)
					.setContentText(getText(R.string.Intel_map))
					.addAction(R.drawable.ingress_notify,
							getText(R.string.Launch_Ingress), pendingIngressIntent)
					.setSmallIcon(R.drawable.ongoing_notify)
					.addAction(R.drawable.ingress_notify,
							getText(R.string.turn_off), pendingMainIntent)
					.setSmallIcon(R.drawable.ongoing_notify).setWhen(0)
					.setPriority(Notification.PRIORITY_MIN).build();

			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(NOTIFICATION_ID, noti);

			// Send usage stats to Google Analytics
			Tracker t = GoogleAnalytics
					.getInstance(getApplicationContext())
					.newTracker(PROPERTY_ID);
			t.send(new HitBuilders.EventBuilder().setCategory("UX")
					.setAction("Click")
					.setLabel("Notification Toggle On").build());

			// Display notification for lower APIs with the deprecated
			// NotificationCompat methods
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			// Below API 16 only this branch runs; NotificationCompat here builds the same ongoing
			// notification without action buttons, via the deprecated getNotification.
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification;
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this);
			builder.setContentTitle(getText(R.string.app_name))
					.setContentIntent(pendingIntelIntent)
					.setAutoCancel(false)
					.setOngoing(true)
					.setContentText(getText(R.string.Intel_map))
					.setSmallIcon(R.drawable.ongoing_notify);
			notification = builder.getNotification();
			nm.notify(NOTIFICATION_ID, notification);

			// Send usage stats to Google Analytics
			Tracker t = GoogleAnalytics
					.getInstance(getApplicationContext())
					.newTracker(PROPERTY_ID);
			t.send(new HitBuilders.EventBuilder().setCategory("UX")
					.setAction("Click")
					.setLabel("Notification Toggle On API 16 and lower")
					.build());
		}

	}

	private void cancelNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling by the shared id removes whatever displayNotification last posted; cancelling
		// when nothing is shown has no effect.
		nm.cancel(NOTIFICATION_ID);

		// Send usage stats to Google Analytics
		Tracker t = GoogleAnalytics.getInstance(getApplicationContext())
				.newTracker(PROPERTY_ID);
		t.send(new HitBuilders.EventBuilder().setCategory("UX")
				.setAction("Click").setLabel("Notification Toggle Off")
				.build());
	}

	public static final String PROPERTY_ID = "UA-00000000-0";
}
