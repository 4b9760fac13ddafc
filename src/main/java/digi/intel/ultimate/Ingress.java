/*
 * Opens the target app, or offers to install it when it is absent. onCreate keeps the screen on
 * and logs an analytics event, then tests installation with isPackageInstalled. When the app is
 * present, it starts the app's launcher activity, re-shows the IntelOverlay floating icon if that
 * service is running, and finishes. When it is absent, it shows a one-button dialog whose handler
 * tries the store app, then the store web page, and finishes. The static IntelOverlay.chatHead
 * view is the state shared with the overlay service.
 */
package digi.intel.ultimate;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Ingress extends Activity {

	private CustomAlertDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Send usage stats to Google Analytics
		Tracker t = GoogleAnalytics.getInstance(Ingress.this).newTracker(
				PROPERTY_ID);
		t.send(new HitBuilders.EventBuilder().setCategory("UX").setAction(
				"Click").setLabel("Notification Launch Ingress").build());

		// Launch Ingress
		if (isPackageInstalled("com.nianticproject.ingress")) {
			startLauncherActivity("com.nianticproject.ingress");

			if (isMyServiceRunning()) {
				// chatHead is static and is created in IntelOverlay.onCreate, so the running check
				// keeps this line from touching it before the service exists.
				IntelOverlay.chatHead.setVisibility(View.VISIBLE);
			}

			finish();

		} else {

			mDialog = new CustomAlertDialog(this);
			mDialog.setTitle(R.string.dialogtitle);
			mDialog.setMessage(getResources().getString(R.string.dialogcontent));
			mDialog.setButton(Dialog.BUTTON_POSITIVE,
					getResources().getString(R.string.dialogok),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							String marketuriString = "market://search?q=pname:com.nianticproject.ingress";
							Intent EMarketintent = new Intent(
									Intent.ACTION_VIEW, Uri
											.parse(marketuriString));
							// Pinning the package to the store app makes startActivity throw
							// ActivityNotFoundException when that app is missing, which triggers
							// the browser fallback below.
							EMarketintent.setPackage("com.android.vending");
							EMarketintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							// Attempt to open the Play Store app
							try {
								startActivity(EMarketintent);
							} catch (ActivityNotFoundException e) {
								String link = "https://play.google.com/store/apps/details?id=com.nianticproject.ingress";
								Uri browserUri = Uri.parse(link);
								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW, browserUri);
								browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								// Fall back to the Play Store web page
								try {
									startActivity(browserIntent);
								} catch (ActivityNotFoundException in) {

									in.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// finish runs after the launch attempts above once their exceptions
							// are caught, closing this activity behind the store or browser.
							finish();
						}
					});
			mDialog.show();
		}
	}

	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Passing Integer.MAX_VALUE asks for the full running-service list, and a match is made on
		// IntelOverlay's fully qualified class name.
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (IntelOverlay.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private boolean isPackageInstalled(String packageName) {
		boolean isInstalled = false;

		try {
			// Creating a context for the package serves as an installation probe: it throws
			// NameNotFoundException when no such package exists.
			createPackageContext(packageName, CONTEXT_IGNORE_SECURITY);
			isInstalled = true;
		} catch (NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	class CustomAlertDialog extends AlertDialog {

		public CustomAlertDialog(Context context) {
			super(context);
		}
	}

	@Override
	public void onBackPressed() {
		// clear sleep value
		this.getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

		finish();
		super.onBackPressed();
		// clear sleep value
		this.getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		finish();
	}

	private void startLauncherActivity(String packageName) {
		PackageManager packageMgr = getPackageManager();
		// getLaunchIntentForPackage returns null when the package has no launcher activity; then,
		// as when startActivity fails, nothing is launched.
		Intent launchIntent = packageMgr.getLaunchIntentForPackage(packageName);
		if(launchIntent != null){
			try{
				startActivity(launchIntent);
			} catch (ActivityNotFoundException e) {
				return;
			}
		}
	}

	public static final String PROPERTY_ID = "UA-00000000-0";
}
