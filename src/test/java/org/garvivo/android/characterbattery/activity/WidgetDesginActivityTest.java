/*
 * Tests the design grid of WidgetDesginActivity against a widget placed in the shadow
 * AppWidgetManager. It checks which image and highlight each cell shows, and that a free pick
 * saves the index and broadcasts PREF_CHANGED to the widget's provider. Locked picks and picks
 * without a widget id must only show a dialog. Cell ids count from 01, while design indexes count
 * from 0.
 */
package org.garvivo.android.characterbattery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import data.AppPreferences;

import org.garvivo.android.characterbattery.R;
import org.garvivo.android.characterbattery.provider.BatteryWidgetProvider;
import org.garvivo.android.characterbattery.provider.BatteryWidgetProvider2_2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetDesginActivityTest {

	/** A placed 2x2 widget, as the grid is opened for; its provider reads the sticky battery state. */
	private int widgetId;

	@Before
	public void setUp() {
		// The provider reads the sticky battery intent when the widget is created; this one has no
		// extras, so it shows 0 of scale 100, which is 0%.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		// createWidget also runs the provider's onUpdate, so the widget is drawn as on a real home
		// screen.
		widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
				.createWidget(BatteryWidgetProvider2_2.class, R.layout.widget_battery);
	}

	/**
	 * Null leaves out both extras, as when the screen is opened without a widget; otherwise is_big
	 * false matches the 2x2 provider.
	 */
	private static WidgetDesginActivity open(Integer widgetId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidgetDesginActivity.class);
		if(widgetId != null) {
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra("is_big", false);
		}
		return Robolectric.buildActivity(WidgetDesginActivity.class, intent).setup().get();
	}

	/**
	 * Returns the resource id the cell's drawable was created from, so tests compare resources
	 * instead of bitmaps.
	 */
	private static int imageOf(WidgetDesginActivity activity, int itemId) {
		return shadowOf(((ImageView)activity.findViewById(itemId)).getDrawable()).getCreatedFromResId();
	}

	private static int backgroundOf(WidgetDesginActivity activity, int layoutId) {
		return shadowOf(activity.findViewById(layoutId).getBackground()).getCreatedFromResId();
	}

	private static List<Intent> prefChangedBroadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(intent -> BatteryWidgetProvider.ACTION_PREF_CHANGED.equals(intent.getAction()))
				.collect(Collectors.toList());
	}

	private static void closeDialogWithBack(int messageId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View back = dialog.findViewById(R.id.ButtonBack);
		// The message is taken to be the first child of the back button's parent in the dialog
		// layout.
		TextView message = (TextView)((ViewGroup)back.getParent()).getChildAt(0);
		assertEquals(RuntimeEnvironment.getApplication().getString(messageId), message.getText().toString());
		back.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void gridShowsFreeAndLockedDesignsAndSavedHighlight() {
		WidgetDesginActivity launcher = open(null);
		assertEquals(R.drawable.img_wgt_001, imageOf(launcher, R.id.ImageWidgetItem01));
		// Index 110 is past the ten free designs, so its cell shows the key image instead of its
		// design.
		assertEquals(R.drawable.img_wgt_key, imageOf(launcher, R.id.ImageWidgetItem111));
		// Opened without a widget id, no cell is highlighted; unselected cells carry the dummy
		// background.
		assertEquals(R.drawable.dummy, backgroundOf(launcher, R.id.LayoutWidgetItem01));

		AppPreferences.getInstance().setWidgetItem(widgetId, 2);
		WidgetDesginActivity fromWidget = open(widgetId);
		// Saved index 2 highlights the third cell and leaves the first plain.
		assertEquals(R.drawable.img_focus, backgroundOf(fromWidget, R.id.LayoutWidgetItem03));
		assertEquals(R.drawable.dummy, backgroundOf(fromWidget, R.id.LayoutWidgetItem01));

		fromWidget.findViewById(R.id.ImageBack).performClick();
		assertTrue(fromWidget.isFinishing());
	}

	@Test
	public void choosingFreeDesignSavesHighlightsAndAnnounces() {
		WidgetDesginActivity activity = open(widgetId);
		activity.findViewById(R.id.LayoutWidgetItem05).performClick();

		assertEquals(R.drawable.img_focus, backgroundOf(activity, R.id.LayoutWidgetItem05));
		assertEquals(R.drawable.dummy, backgroundOf(activity, R.id.LayoutWidgetItem01));
		// Cell 05 is index 4; the broadcast goes to BatteryWidgetProvider2_2 because is_big was
		// false, and it carries the widget id.
		assertEquals(4, AppPreferences.getInstance().getWidgetItem(widgetId));
		Intent sent = prefChangedBroadcasts().get(0);
		assertEquals(BatteryWidgetProvider2_2.class.getName(), sent.getComponent().getClassName());
		assertEquals(widgetId, sent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		// A fresh screen reads the saved index back from AppPreferences.
		assertEquals(R.drawable.img_focus, backgroundOf(open(widgetId), R.id.LayoutWidgetItem05));
	}

	@Test
	public void lockedDesignShowsDialogAndChangesNothing() {
		WidgetDesginActivity activity = open(widgetId);
		activity.findViewById(R.id.LayoutWidgetItem111).performClick();

		closeDialogWithBack(R.string.widget_item_locked);
		assertEquals(0, AppPreferences.getInstance().getWidgetItem(widgetId));
		// Nothing was saved, so the default index 0 still highlights the first cell.
		assertEquals(R.drawable.img_focus, backgroundOf(activity, R.id.LayoutWidgetItem01));
		assertTrue(prefChangedBroadcasts().isEmpty());
	}

	@Test
	public void freeDesignWithoutWidgetIdShowsErrorDialog() {
		WidgetDesginActivity activity = open(null);
		activity.findViewById(R.id.LayoutWidgetItem02).performClick();

		closeDialogWithBack(R.string.widget_design_error);
		// Without a widget id the pick is refused: cell 02 stays unhighlighted and nothing is
		// broadcast.
		assertEquals(R.drawable.dummy, backgroundOf(activity, R.id.LayoutWidgetItem02));
		assertTrue(prefChangedBroadcasts().isEmpty());
	}
}
