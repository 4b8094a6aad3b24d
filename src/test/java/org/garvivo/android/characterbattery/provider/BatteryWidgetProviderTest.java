/*
 * Follows both widget sizes end to end. The provider draws design 0 and the battery percent, and a
 * tap starts the design screen with the matching is_big. A pick on that screen redraws the widget.
 */
package org.garvivo.android.characterbattery.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.characterbattery.R;
import org.garvivo.android.characterbattery.activity.WidgetDesginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetProviderTest {

	private static int imageOf(View widget) {
		return shadowOf(((ImageView)widget.findViewById(R.id.ImageWidget)).getDrawable()).getCreatedFromResId();
	}

	/** Places a widget of the provider, taps it and chooses design 6 in the grid that opens. */
	private static void roundTrip(Class<? extends BatteryWidgetProvider> provider, boolean isBig) {
		Application application = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));
		// createWidget runs onUpdate, so the new widget already shows index 0, img_wgt_001, and
		// 42%.
		int widgetId = widgets.createWidget(provider, R.layout.widget_battery);
		View widget = widgets.getViewFor(widgetId);
		assertEquals(R.drawable.img_wgt_001, imageOf(widget));
		assertEquals("42%", ((TextView)widget.findViewById(R.id.TextBattery)).getText().toString());

		widget.performClick();
		Intent tap = shadowOf(application).getNextStartedActivity();
		assertEquals(WidgetDesginActivity.class.getName(), tap.getComponent().getClassName());
		// The default is the opposite of isBig, so a missing extra fails the check.
		assertEquals(isBig, tap.getBooleanExtra("is_big", !isBig));

		WidgetDesginActivity grid = Robolectric.buildActivity(WidgetDesginActivity.class, tap).setup().get();
		grid.findViewById(R.id.LayoutWidgetItem06).performClick();
		// The PREF_CHANGED broadcast is delivered on the main looper, so the looper must be idled
		// before the provider redraws with index 5, img_wgt_006.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.img_wgt_006, imageOf(widgets.getViewFor(widgetId)));
	}

	@Test
	public void widgetsShowDesignAndBatteryAndTakeNewDesignFromGrid() {
		// Level 21 of scale 50 gives 21 * 100 / 50 = 42 percent in both widgets.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
		roundTrip(BatteryWidgetProvider1_1.class, true);
		// Each round trip places its own widget, so the second one starts again at index 0.
		roundTrip(BatteryWidgetProvider2_2.class, false);
	}
}
