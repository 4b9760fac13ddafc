/*
 * Tests Notifier, the service that posts or removes notification id 1. A boot broadcast is
 * expected to lead to a started Notifier, which posts an ongoing notification that opens Intel,
 * carries Ingress and turn-off actions, and logs an analytics hit. The second test shows the
 * intent action and the "enabled" preference together decide whether id 1 is posted.
 */
package digi.intel.ultimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = app.getSystemService(NotificationManager.class);

	private void run(Intent intent) {
		// Each call builds a fresh service, then creates and starts it once, so state between runs
		// carries over only through the notification manager and the preferences.
		Robolectric.buildService(Notifier.class, intent).create().startCommand(0, 1);
	}

	private static String target(PendingIntent pending) {
		return shadowOf(pending).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void bootPostsOngoingNotificationWithShortcuts() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered through the main looper; idling runs its receivers before the
		// test looks for the started service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(Notifier.class.getName(), started.getComponent().getClassName());
		run(started);

		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(app.getText(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals(app.getText(R.string.Intel_map), n.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// An ongoing notification without auto-cancel stays up when tapped or swiped.
		assertFalse((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(Intel.class.getName(), target(n.contentIntent));
		assertEquals(app.getText(R.string.Launch_Ingress), n.actions[0].title);
		assertEquals(Ingress.class.getName(), target(n.actions[0].actionIntent));
		assertEquals(app.getText(R.string.turn_off), n.actions[1].title);
		assertEquals(Settings.class.getName(), target(n.actions[1].actionIntent));
		assertFalse(ShadowLog.getLogsForTag("Analytics").isEmpty());
	}

	@Test
	public void actionAndPreferenceDecide() {
		Intent plain = new Intent(app, Notifier.class);
		run(plain);
		// With the preference at its default, a TOGGLE_NOTI run after a plain run still leaves id
		// 1 posted.
		run(new Intent(plain).setAction("TOGGLE_NOTI"));
		assertNotNull(shadowOf(nm).getNotification(1));
		run(new Intent(plain).setAction("NOTIFY_OFF"));
		assertNull(shadowOf(nm).getNotification(1));

		run(plain);
		// commit() writes synchronously, so the next Notifier run reads false.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(Notifier.ENABLED_KEY, false).commit();
		run(plain);
		assertNull(shadowOf(nm).getNotification(1));
		// Once the preference is false, neither a plain run nor TOGGLE_NOTI posts id 1 again.
		run(new Intent(plain).setAction("TOGGLE_NOTI"));
		assertNull(shadowOf(nm).getNotification(1));
	}
}
