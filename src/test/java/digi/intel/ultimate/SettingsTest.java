/*
 * Drives the Settings screen the way a user does: the box starts checked, and each click on its
 * list row makes Settings request Notifier again. After each change the test runs that request and
 * checks that notification id 1 follows the box: posted, then removed, then posted again.
 */
package digi.intel.ultimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the launcher activity, found from the manifest, is the Settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = app.getSystemService(NotificationManager.class);

	@Test
	public void launcherShowsCheckboxThatTurnsNotificationOnAndOff() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Settings settings = Robolectric.buildActivity(Settings.class, launch).setup().get();
		CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(Notifier.ENABLED_KEY);
		// The box is checked before any click, so its stored default is on.
		assertTrue(box.isChecked());
		// This first request comes from onCreate, not from a click.
		runStartedNotifier(settings);
		assertNotNull(shadowOf(nm).getNotification(1));

		ListView list = settings.getListView();
		// The checkbox is the first row in the list; clicking it flips the value and calls
		// onPreferenceChange, which requests Notifier.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertFalse(box.isChecked());
		runStartedNotifier(settings);
		assertNull(shadowOf(nm).getNotification(1));

		list.performItemClick(list.getChildAt(0), 0, 0);
		runStartedNotifier(settings);
		assertNotNull(shadowOf(nm).getNotification(1));
	}

	private void runStartedNotifier(Settings settings) {
		// Started services are taken out oldest first, so each call consumes exactly one request,
		// and calls must follow the order in which Settings made them.
		Intent started = shadowOf(settings).getNextStartedService();
		assertEquals(Notifier.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(Notifier.class, started).create().startCommand(0, 1);
	}
}
