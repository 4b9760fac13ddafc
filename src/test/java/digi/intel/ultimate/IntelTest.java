/*
 * Builds the Intel activity and checks its two startup effects: the map address loaded in its
 * WebView and the request to start the floating icon service.
 */
package digi.intel.ultimate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntelTest {

	@Test
	public void showsIntelMapAndStartsFloatingIcon() {
		Intel intel = Robolectric.buildActivity(Intel.class).setup().get();
		ViewGroup content = intel.findViewById(android.R.id.content);
		// setContentView makes the WebView the only child of the content frame, so it is child 0.
		WebView web = (WebView) content.getChildAt(0);
		assertEquals("https://intel.ingress.com/intel", shadowOf(web).getLastLoadedUrl());
		assertEquals(IntelOverlay.class.getName(),
				shadowOf(intel).getNextStartedService().getComponent().getClassName());
	}
}
