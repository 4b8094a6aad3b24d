/*
 * Checks that WebActivity loads the URL and shows the title passed as extras, that its back image
 * finishes it, and that destroying it destroys the WebView.
 */
package org.garvivo.android.characterbattery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.garvivo.android.characterbattery.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Test
	public void loadsUrlShowsTitleAndCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra(WebActivity.EXTRA_URL, "http://localhost/help.html")
				.putExtra(WebActivity.EXTRA_URL_TITLE, "Help");
		// setup runs the activity through create, start and resume, so the URL is already loaded
		// when it is checked.
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
		WebActivity activity = controller.get();
		WebView webView = activity.findViewById(R.id.WebContent);

		assertEquals("http://localhost/help.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals("Help", ((TextView)activity.findViewById(R.id.TextTitle)).getText().toString());

		activity.findViewById(R.id.ImageBack).performClick();
		assertTrue(activity.isFinishing());
		// Finishing alone does not destroy the activity under Robolectric, so the controller walks
		// it to destroy before the WebView is checked.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(webView).wasDestroyCalled());
	}
}
