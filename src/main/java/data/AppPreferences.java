/*
 * Keeps one app-wide store that maps each widget id to its chosen design index in a private
 * SharedPreferences file; init must run before getInstance, which returns null until then.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The design chosen for each widget id, kept in SharedPreferences. The Application hands it its
 * context at start, before any activity or widget provider asks for the instance.
 */
public class AppPreferences {

	private static final String PREFS_NAME = "app_preferences";
	private static final String KEY_WIDGET_ITEM = "widget_item_";

	private static AppPreferences instance;

	private final SharedPreferences preferences;

	private AppPreferences(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		// Takes the application context so the singleton never holds an activity; a second call
		// replaces the instance.
		instance = new AppPreferences(context.getApplicationContext());
	}

	public static AppPreferences getInstance() {
		return instance;
	}

	/**
	 * Returns the design index saved for the widget, or 0 when none is.
	 */
	public int getWidgetItem(int widgetId) {
		// The key is the prefix plus the id, so widget 7 reads widget_item_7.
		return preferences.getInt(KEY_WIDGET_ITEM + widgetId, 0);
	}

	public void setWidgetItem(int widgetId, int item) {
		preferences.edit().putInt(KEY_WIDGET_ITEM + widgetId, item).apply();
	}
}
