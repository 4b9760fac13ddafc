/*
 * Tests the floating icon service through its static chatHead view, which create() adds to the
 * window manager at x 0 and y 50. Touches dispatched to that view choose the outcome: a quick tap
 * vibrates and opens Intel, while a hold vibrates differently, lets a move drag the icon and opens
 * nothing on release. Destroying the service removes the view, and OnIngress starts Ingress.
 */
package digi.intel.ultimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class IntelOverlayTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new test instance per test, so each test gets a freshly created service.
	 */
	private final ServiceController<IntelOverlay> controller =
			Robolectric.buildService(IntelOverlay.class).create();
	private final IntelOverlay overlay = controller.get();

	private void touch(int action, float rawX) {
		// Arguments are down time 0, current event time, action, x, y 100 and meta state 0; the
		// event is sent with no offset, so x is also the raw x.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, rawX, 100, 0);
		IntelOverlay.chatHead.dispatchTouchEvent(event);
	}

	private WindowManager.LayoutParams params() {
		return (WindowManager.LayoutParams) IntelOverlay.chatHead.getLayoutParams();
	}

	private long vibrated() {
		// Reads the length of the latest vibration the shadow recorded.
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	@Test
	public void iconFloatsAndQuickTapOpensIntel() {
		ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf(
				(WindowManager) overlay.getSystemService(Context.WINDOW_SERVICE));
		assertEquals(IntelOverlay.chatHead, wm.getViews().get(0));
		assertEquals(0, params().x);
		assertEquals(50, params().y);

		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_UP, 100);
		assertEquals(45, vibrated());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intel.class.getName(), started.getComponent().getClassName());

		controller.destroy();
		assertTrue(wm.getViews().isEmpty());
	}

	@Test
	public void holdThenMoveDragsAndSlowReleaseOpensNothing() throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, 100);
		// The 55 ms hold vibration is expected after this real-time wait alone, before any further
		// touch arrives.
		Thread.sleep(700);
		assertEquals(55, vibrated());
		touch(MotionEvent.ACTION_UP, 100);
		assertNull(shadowOf(app).getNextStartedActivity());

		touch(MotionEvent.ACTION_DOWN, 100);
		Thread.sleep(700);
		touch(MotionEvent.ACTION_MOVE, 160);
		// Moving from 100 to 160 after the hold shifts x by 60 from its start at 0.
		assertEquals(60, params().x);
	}

	@Test
	public void onIngressStartsIngress() {
		overlay.OnIngress(null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Ingress.class.getName(), started.getComponent().getClassName());
		// Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK, since a service has no
		// task of its own.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
