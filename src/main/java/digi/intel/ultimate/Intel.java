package digi.intel.ultimate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the Ingress Intel map page, and starts the floating icon that brings it back.
 */
public class Intel extends Activity {

	public static final String INTEL_URL = "https://intel.ingress.com/intel";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// The map is a script page; a plain client keeps its links in this view.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(INTEL_URL);

		startService(new Intent(this, IntelOverlay.class));
	}
}
