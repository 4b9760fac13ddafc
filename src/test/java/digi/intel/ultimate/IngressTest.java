/*
 * Runs the Ingress activity under Robolectric against a faked package manager and checks its three
 * paths. With the game's package installed, it launches that package, makes the floating icon
 * visible again and finishes. Without it, a dialog leads to the store: a web page while only a
 * browser is present, and a store-app link once that app is installed. Back clears keep-screen-on
 * and finishes.
 */
package digi.intel.ultimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class IngressTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Activities added through install go into this shadow, so within a test they decide which
	 * intents resolve.
	 */
	private final ShadowPackageManager pm = shadowOf(app.getPackageManager());

	/** Stands in another app's activity that takes the given intent. */
	private void install(String pkg, String action, String category, String scheme) {
		// Each fake package gets one activity named package plus ".Main"; addActivityIfNotPresent
		// keeps a repeat install from adding a second one.
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		// A null scheme leaves the filter without data, as the launcher entry needs; the view
		// filters need a scheme to match https or market links.
		if (scheme != null) {
			filter.addDataScheme(scheme);
		}
		pm.addActivityIfNotPresent(cn);
		pm.addIntentFilterForActivity(cn, filter);
	}

	private Ingress launch() {
		// setup() drives the activity through create, start and resume, so whatever Ingress does
		// on launch has already happened.
		return Robolectric.buildActivity(Ingress.class).setup().get();
	}

	private static void clickOk(AlertDialog dialog) {
		// The dialog delivers the button press through the main looper, so idling it runs the
		// listener before the test looks for a started activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void installedGameIsLaunchedAndFloatingIconShown() {
		install("com.nianticproject.ingress", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
		Robolectric.setupService(IntelOverlay.class);
		// Hiding the icon first means the VISIBLE check below can only pass if launching Ingress
		// shows it again.
		IntelOverlay.chatHead.setVisibility(View.GONE);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, IntelOverlay.class);
		// Registering the overlay as a running service makes the activity manager report it to any
		// caller that asks.
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

		Ingress ingress = launch();
		assertEquals("com.nianticproject.ingress",
				shadowOf(ingress).getNextStartedActivity().getComponent().getPackageName());
		assertEquals(View.VISIBLE, IntelOverlay.chatHead.getVisibility());
		assertTrue(ingress.isFinishing());
	}

	@Test
	public void missingGameOffersWebPageThenStore() {
		// With checking on, starting an activity no installed filter resolves throws, so the store
		// link the test sees depends on which fake apps are present.
		shadowOf(app).checkActivities(true);
		install("web.browser", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "https");
		Ingress ingress = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getText(R.string.dialogtitle), shadowOf(dialog).getTitle());
		assertEquals(app.getText(R.string.dialogcontent), shadowOf(dialog).getMessage());
		clickOk(dialog);
		assertEquals("https://play.google.com/store/apps/details?id=com.nianticproject.ingress",
				shadowOf(ingress).getNextStartedActivity().getDataString());
		assertTrue(ingress.isFinishing());

		// After the store app is installed, the test expects a market link aimed at that package
		// instead of the web page.
		install("com.android.vending", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "market");
		ingress = launch();
		clickOk(ShadowAlertDialog.getLatestAlertDialog());
		Intent store = shadowOf(ingress).getNextStartedActivity();
		assertEquals("market://search?q=pname:com.nianticproject.ingress", store.getDataString());
		assertEquals("com.android.vending", store.getPackage());
		assertTrue(ingress.isFinishing());
	}

	@Test
	public void backClearsKeepScreenOnAndFinishes() {
		Ingress ingress = launch();
		// The keep-screen-on flag is expected to be set by launch alone, before any user action.
		assertTrue((ingress.getWindow().getAttributes().flags & LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		ingress.onBackPressed();
		assertEquals(0, ingress.getWindow().getAttributes().flags & LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertTrue(ingress.isFinishing());
	}
}
