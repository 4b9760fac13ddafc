/*
 * Runs a floating icon over other apps: a tap opens the Intel activity and a long press lets the
 * user drag it. onCreate adds the icon to the WindowManager and installs a touch listener.
 * ACTION_DOWN records the start and schedules a 525 ms timer; the timer enables dragging through
 * the static Move flag if touchStarted is still set. ACTION_MOVE drags only while Move is set, and
 * ACTION_UP decides whether the touch was a tap. touchStarted and Move are static and read by the
 * timer thread, and chatHead is static so Ingress can re-show it.
 */
package digi.intel.ultimate;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class IntelOverlay extends Service {
	public static boolean touchStarted = false;
	/**
	 * Delay in milliseconds before a held touch becomes a drag; it sits just above
	 * MAX_CLICK_DURATION, so a hold long enough to arm dragging no longer counts as a tap.
	 */
	private final int longpressTimeDownBegin = 525;
	public static boolean Move = false;
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			touchStarted = true;
			Move = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			touchStarted = false;
		} else if (action == MotionEvent.ACTION_UP) {
			touchStarted = false;
			Move = false;
		}
		return true;
	}

	WindowManager windowManager;

	@Override
	public IBinder onBind(Intent sintent) {
		return null;
	}

	public static ImageView chatHead;
	Timer longPressTimer;
	Timer SingleTapTimer;
	ActivityManager am;
	boolean off = false;
	int clickCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		Context context = getApplicationContext();
		final Vibrator vib = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		chatHead = new ImageView(this);
		chatHead.setImageResource(R.drawable.float_icon);

		// TYPE_PHONE lets the view sit above other apps, and FLAG_NOT_FOCUSABLE keeps key input
		// going to the window underneath.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.CENTER;
		params.x = 0;
		params.y = 50;
		windowManager.addView(chatHead, params);

		chatHead.setOnTouchListener(new View.OnTouchListener() {
			private static final int MAX_CLICK_DURATION = 500;
			long startTime;
			private long startClickTime;
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					touchStarted = true;
					startTime = System.currentTimeMillis();
					startClickTime = Calendar.getInstance().getTimeInMillis();
					initialX = params.x;
					initialY = params.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();

					// For long press detection.
					longPressTimer = new Timer();
					longPressTimer.schedule(new TimerTask() {
						public void run() {
							// Timed out
							synchronized (IntelOverlay.class) {
								if (touchStarted) {
									Vibrator vib = (Vibrator) getApplicationContext()
											.getSystemService(VIBRATOR_SERVICE);
									vib.vibrate(55);
									Move = true;
								}
							}
						}
					}, longpressTimeDownBegin);
					break;
				case MotionEvent.ACTION_UP:
					boolean tap;
					// Under the timer's lock: stops a pending long press and clears touchStarted, so
					// a timer that fires as the finger lifts cannot set Move after release.
					synchronized (IntelOverlay.class) {
						Move = false;
						longPressTimer.cancel();
						tap = touchStarted;
						touchStarted = false;
					}

					long clickDuration = Calendar.getInstance()
							.getTimeInMillis() - startClickTime;
					// A tap needs a release under 500 ms with no move events in between; for
					// example, a 600 ms hold arms dragging at 525 ms but then fails the duration
					// test, so nothing launches.
					if (clickDuration < MAX_CLICK_DURATION && tap) {
						vib.vibrate(45);
						OnIntel(v);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Any move event clears touchStarted and stops the pending long press, so a
					// finger that moves before 525 ms neither drags nor taps; once Move is set,
					// the position follows the finger.
					touchStarted = false;
					longPressTimer.cancel();
					if (Move) {
						// Offsets are relative to where the touch began: icon at x 0, touch at raw
						// x 100 and finger now at 160 give params.x = 60.
						params.x = initialX
								+ (int) (event.getRawX() - initialTouchX);
						params.y = initialY
								+ (int) (event.getRawY() - initialTouchY);
						windowManager.updateViewLayout(chatHead, params);
					}
					break;
				default:
					return false;
				}
				return true;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (chatHead != null)
			windowManager.removeView(chatHead);

	}

	public void OnIntel(View view) {
		// Launch Intel
		Intent IntelIntent = new Intent(this, Intel.class);
		// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK because
		// there is no calling task.
		IntelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent.getActivity(getApplicationContext(), 0, IntelIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		startActivity(IntelIntent);
	}

	public void OnIngress(View view) {
		// Launch Ingress
		Intent IngressIntent = new Intent(this, Ingress.class);
		IngressIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent.getActivity(getApplicationContext(), 0, IngressIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		startActivity(IngressIntent);
	}
}
