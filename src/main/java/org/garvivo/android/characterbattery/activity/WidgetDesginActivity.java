/*
 * Lets the user pick which of 111 item images a home-screen battery widget shows. onCreate reads
 * the widget id and an is_big flag from the launching intent and loads that widget's saved item
 * index from AppPreferences. initViews then binds the 111 cells from the two parallel id tables
 * and marks the saved one. A tap goes to selectItem, which refuses a locked item or a missing
 * widget id with a dialog. Otherwise it moves the highlight, saves the index for this widget and
 * broadcasts ACTION_PREF_CHANGED to the matching widget provider. The view arrays, the id tables
 * and every loop share the index range 0 to 110.
 */
package org.garvivo.android.characterbattery.activity;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import data.AppPreferences;
import data.WidgetItemProvider;

import base.BaseActivity;

import dialog.CustomDialog;

import org.garvivo.android.characterbattery.R;
import org.garvivo.android.characterbattery.ad.AdLoader;
import org.garvivo.android.characterbattery.provider.BatteryWidgetProvider;
import org.garvivo.android.characterbattery.provider.BatteryWidgetProvider1_1;
import org.garvivo.android.characterbattery.provider.BatteryWidgetProvider2_2;

public class WidgetDesginActivity extends BaseActivity {

	private WidgetItemProvider itemProvider;
	/**
	 * Stays INVALID_APPWIDGET_ID when the activity starts without a widget id extra; items can
	 * then be viewed but never selected or highlighted.
	 */
	private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * True sends update broadcasts to BatteryWidgetProvider1_1, false to BatteryWidgetProvider2_2.
	 */
	private boolean isBig;
	
	/**
	 * Index of the chosen item, 0 to 110, used directly as an index into itemLayouts.
	 */
	private int selectedItem;

	// index is 0 origin (0..110)
	private static final int[] layoutItemIds = new int[]{
		R.id.LayoutWidgetItem01,
		R.id.LayoutWidgetItem02,
		R.id.LayoutWidgetItem03,
		R.id.LayoutWidgetItem04,
		R.id.LayoutWidgetItem05,
		R.id.LayoutWidgetItem06,
		R.id.LayoutWidgetItem07,
		R.id.LayoutWidgetItem08,
		R.id.LayoutWidgetItem09,
		R.id.LayoutWidgetItem10,
		R.id.LayoutWidgetItem11,
		R.id.LayoutWidgetItem12,
		R.id.LayoutWidgetItem13,
		R.id.LayoutWidgetItem14,
		R.id.LayoutWidgetItem15,
		R.id.LayoutWidgetItem16,
		R.id.LayoutWidgetItem17,
		R.id.LayoutWidgetItem18,
		R.id.LayoutWidgetItem19,
		R.id.LayoutWidgetItem20,
		R.id.LayoutWidgetItem21,
		R.id.LayoutWidgetItem22,
		R.id.LayoutWidgetItem23,
		R.id.LayoutWidgetItem24,
		R.id.LayoutWidgetItem25,
		R.id.LayoutWidgetItem26,
		R.id.LayoutWidgetItem27,
		R.id.LayoutWidgetItem28,
		R.id.LayoutWidgetItem29,
		R.id.LayoutWidgetItem30,
		R.id.LayoutWidgetItem31,
		R.id.LayoutWidgetItem32,
		R.id.LayoutWidgetItem33,
		R.id.LayoutWidgetItem34,
		R.id.LayoutWidgetItem35,
		R.id.LayoutWidgetItem36,
		R.id.LayoutWidgetItem37,
		R.id.LayoutWidgetItem38,
		R.id.LayoutWidgetItem39,
		R.id.LayoutWidgetItem40,
		R.id.LayoutWidgetItem41,
		R.id.LayoutWidgetItem42,
		R.id.LayoutWidgetItem43,
		R.id.LayoutWidgetItem44,
		R.id.LayoutWidgetItem45,
		R.id.LayoutWidgetItem46,
		R.id.LayoutWidgetItem47,
		R.id.LayoutWidgetItem48,
		R.id.LayoutWidgetItem49,
		R.id.LayoutWidgetItem50,
		R.id.LayoutWidgetItem51,
		R.id.LayoutWidgetItem52,
		R.id.LayoutWidgetItem53,
		R.id.LayoutWidgetItem54,
		R.id.LayoutWidgetItem55,
		R.id.LayoutWidgetItem56,
		R.id.LayoutWidgetItem57,
		R.id.LayoutWidgetItem58,
		R.id.LayoutWidgetItem59,
		R.id.LayoutWidgetItem60,
		R.id.LayoutWidgetItem61,
		R.id.LayoutWidgetItem62,
		R.id.LayoutWidgetItem63,
		R.id.LayoutWidgetItem64,
		R.id.LayoutWidgetItem65,
		R.id.LayoutWidgetItem66,
		R.id.LayoutWidgetItem67,
		R.id.LayoutWidgetItem68,
		R.id.LayoutWidgetItem69,
		R.id.LayoutWidgetItem70,
		R.id.LayoutWidgetItem71,
		R.id.LayoutWidgetItem72,
		R.id.LayoutWidgetItem73,
		R.id.LayoutWidgetItem74,
		R.id.LayoutWidgetItem75,
		R.id.LayoutWidgetItem76,
		R.id.LayoutWidgetItem77,
		R.id.LayoutWidgetItem78,
		R.id.LayoutWidgetItem79,
		R.id.LayoutWidgetItem80,
		R.id.LayoutWidgetItem81,
		R.id.LayoutWidgetItem82,
		R.id.LayoutWidgetItem83,
		R.id.LayoutWidgetItem84,
		R.id.LayoutWidgetItem85,
		R.id.LayoutWidgetItem86,
		R.id.LayoutWidgetItem87,
		R.id.LayoutWidgetItem88,
		R.id.LayoutWidgetItem89,
		R.id.LayoutWidgetItem90,
		R.id.LayoutWidgetItem91,
		R.id.LayoutWidgetItem92,
		R.id.LayoutWidgetItem93,
		R.id.LayoutWidgetItem94,
		R.id.LayoutWidgetItem95,
		R.id.LayoutWidgetItem96,
		R.id.LayoutWidgetItem97,
		R.id.LayoutWidgetItem98,
		R.id.LayoutWidgetItem99,
		R.id.LayoutWidgetItem100,
		R.id.LayoutWidgetItem101,
		R.id.LayoutWidgetItem102,
		R.id.LayoutWidgetItem103,
		R.id.LayoutWidgetItem104,
		R.id.LayoutWidgetItem105,
		R.id.LayoutWidgetItem106,
		R.id.LayoutWidgetItem107,
		R.id.LayoutWidgetItem108,
		R.id.LayoutWidgetItem109,
		R.id.LayoutWidgetItem110,
		R.id.LayoutWidgetItem111
	};
	
	/**
	 * Parallel to layoutItemIds: entry i is the image view inside the cell whose layout id is
	 * entry i there, so both tables must keep the same order and length.
	 */
	private static final int[] imageItemIds = new int[]{
		R.id.ImageWidgetItem01,
		R.id.ImageWidgetItem02,
		R.id.ImageWidgetItem03,
		R.id.ImageWidgetItem04,
		R.id.ImageWidgetItem05,
		R.id.ImageWidgetItem06,
		R.id.ImageWidgetItem07,
		R.id.ImageWidgetItem08,
		R.id.ImageWidgetItem09,
		R.id.ImageWidgetItem10,
		R.id.ImageWidgetItem11,
		R.id.ImageWidgetItem12,
		R.id.ImageWidgetItem13,
		R.id.ImageWidgetItem14,
		R.id.ImageWidgetItem15,
		R.id.ImageWidgetItem16,
		R.id.ImageWidgetItem17,
		R.id.ImageWidgetItem18,
		R.id.ImageWidgetItem19,
		R.id.ImageWidgetItem20,
		R.id.ImageWidgetItem21,
		R.id.ImageWidgetItem22,
		R.id.ImageWidgetItem23,
		R.id.ImageWidgetItem24,
		R.id.ImageWidgetItem25,
		R.id.ImageWidgetItem26,
		R.id.ImageWidgetItem27,
		R.id.ImageWidgetItem28,
		R.id.ImageWidgetItem29,
		R.id.ImageWidgetItem30,
		R.id.ImageWidgetItem31,
		R.id.ImageWidgetItem32,
		R.id.ImageWidgetItem33,
		R.id.ImageWidgetItem34,
		R.id.ImageWidgetItem35,
		R.id.ImageWidgetItem36,
		R.id.ImageWidgetItem37,
		R.id.ImageWidgetItem38,
		R.id.ImageWidgetItem39,
		R.id.ImageWidgetItem40,
		R.id.ImageWidgetItem41,
		R.id.ImageWidgetItem42,
		R.id.ImageWidgetItem43,
		R.id.ImageWidgetItem44,
		R.id.ImageWidgetItem45,
		R.id.ImageWidgetItem46,
		R.id.ImageWidgetItem47,
		R.id.ImageWidgetItem48,
		R.id.ImageWidgetItem49,
		R.id.ImageWidgetItem50,
		R.id.ImageWidgetItem51,
		R.id.ImageWidgetItem52,
		R.id.ImageWidgetItem53,
		R.id.ImageWidgetItem54,
		R.id.ImageWidgetItem55,
		R.id.ImageWidgetItem56,
		R.id.ImageWidgetItem57,
		R.id.ImageWidgetItem58,
		R.id.ImageWidgetItem59,
		R.id.ImageWidgetItem60,
		R.id.ImageWidgetItem61,
		R.id.ImageWidgetItem62,
		R.id.ImageWidgetItem63,
		R.id.ImageWidgetItem64,
		R.id.ImageWidgetItem65,
		R.id.ImageWidgetItem66,
		R.id.ImageWidgetItem67,
		R.id.ImageWidgetItem68,
		R.id.ImageWidgetItem69,
		R.id.ImageWidgetItem70,
		R.id.ImageWidgetItem71,
		R.id.ImageWidgetItem72,
		R.id.ImageWidgetItem73,
		R.id.ImageWidgetItem74,
		R.id.ImageWidgetItem75,
		R.id.ImageWidgetItem76,
		R.id.ImageWidgetItem77,
		R.id.ImageWidgetItem78,
		R.id.ImageWidgetItem79,
		R.id.ImageWidgetItem80,
		R.id.ImageWidgetItem81,
		R.id.ImageWidgetItem82,
		R.id.ImageWidgetItem83,
		R.id.ImageWidgetItem84,
		R.id.ImageWidgetItem85,
		R.id.ImageWidgetItem86,
		R.id.ImageWidgetItem87,
		R.id.ImageWidgetItem88,
		R.id.ImageWidgetItem89,
		R.id.ImageWidgetItem90,
		R.id.ImageWidgetItem91,
		R.id.ImageWidgetItem92,
		R.id.ImageWidgetItem93,
		R.id.ImageWidgetItem94,
		R.id.ImageWidgetItem95,
		R.id.ImageWidgetItem96,
		R.id.ImageWidgetItem97,
		R.id.ImageWidgetItem98,
		R.id.ImageWidgetItem99,
		R.id.ImageWidgetItem100,
		R.id.ImageWidgetItem101,
		R.id.ImageWidgetItem102,
		R.id.ImageWidgetItem103,
		R.id.ImageWidgetItem104,
		R.id.ImageWidgetItem105,
		R.id.ImageWidgetItem106,
		R.id.ImageWidgetItem107,
		R.id.ImageWidgetItem108,
		R.id.ImageWidgetItem109,
		R.id.ImageWidgetItem110,
		R.id.ImageWidgetItem111
	};

	/**
	 * Sized 111 to match the id tables and filled only in initViews, so every method that indexes
	 * them must run after it.
	 */
	private LinearLayout[] itemLayouts = new LinearLayout[110+1];
	private ImageView[] itemImages = new ImageView[110+1];
	
	/**
	 * Both defaults are replaced in onCreate from the intent and saved preferences.
	 */
	public WidgetDesginActivity() {
		this.selectedItem = 0;
		this.isBig = false;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent != null) {
			widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			// Missing extras give INVALID_APPWIDGET_ID and false.
			isBig = intent.getBooleanExtra("is_big", false);
		}
		
		// The saved item is looked up even for an invalid id, but highlightItem will not draw it
		// in that case.
		selectedItem = AppPreferences.getInstance().getWidgetItem(widgetId);
		// Must be set before initViews, which asks it which items are available.
		itemProvider = WidgetItemProvider.getInstance();
		
		initViews();

		new AdLoader(this).load();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}
	
	private void refresh() {
		
	}
	
	/**
	 * Resets every cell, not only the previous selection, to the dummy background, so after
	 * selectItem the new cell is the only one highlighted.
	 */
	private void clearItemBackgrounds() {
		for(int i=0; i<=110; ++i) {
			itemLayouts[i].setBackgroundResource(R.drawable.dummy);
		}
	}
	
	/**
	 * The broadcast is explicit, addressed to the one provider class chosen by isBig, and carries
	 * the id of the widget being edited.
	 */
	private void notifyWidgetUpdate() {
		Intent outIntent;
		if(isBig) {
			outIntent = new Intent(this, BatteryWidgetProvider1_1.class);
		}
		else {
			outIntent = new Intent(this, BatteryWidgetProvider2_2.class);
		}
		outIntent.setAction(BatteryWidgetProvider.ACTION_PREF_CHANGED);
		outIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		
		sendBroadcast(outIntent);		
	}
	
	/**
	 * The dialog layouts are inflated with a null parent because they are handed to CustomDialog
	 * instead of being attached to this activity's view tree; SuppressLint silences the lint
	 * warning about that.
	 */
	@SuppressLint("InflateParams")
	private void selectItem(int itemId) {		
		// A locked item shows the cannot-select dialog and changes nothing: no highlight, no saved
		// preference, no broadcast.
		if(!itemProvider.isAvailable(itemId)) {
			View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_cannot_select_widet_item, null);
			final CustomDialog dialog = new CustomDialog(this);

			dialog.setDialogView(dialogView);
			dialog.show();
			
			dialogView.findViewById(R.id.ButtonBack).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					WidgetDesginActivity.this.onClickFeedback();
					dialog.cancel();
				}
			});
			return;
		}
		
		// Without a valid widget id there is nowhere to save the choice, so an error dialog is
		// shown and nothing else changes.
		if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			View dialogView = LayoutInflater.from(this).inflate(R.layout.widget_desgin_error_dialog, null);
			final CustomDialog dialog = new CustomDialog(this);

			dialog.setDialogView(dialogView);
			dialog.show();
			
			dialogView.findViewById(R.id.ButtonBack).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					WidgetDesginActivity.this.onClickFeedback();
					dialog.cancel();
				}
			});
			return;
		}
		
		// Backgrounds are cleared before the new cell is highlighted, and the preference is
		// written before the broadcast, so it already holds the new index when the broadcast goes
		// out.
		clearItemBackgrounds();
		
		selectedItem = itemId;
		this.highlightItem(selectedItem);
		

		AppPreferences.getInstance().setWidgetItem(widgetId, selectedItem);
		
		notifyWidgetUpdate();
	}
	
	/**
	 * Draws the focus background on one cell and does nothing without a valid widget id; index
	 * must lie in 0 to 110.
	 */
	private void highlightItem(int index) {
		if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID ) {
			return;
		}
		itemLayouts[index].setBackgroundResource(R.drawable.img_focus);
	}
	
	private void initViews() {
		setContentView(R.layout.activity_widget_design);
		
		findViewById(R.id.ImageBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WidgetDesginActivity.this.finish();
			}
		});
		
		for(int i=0; i<=110; i++) {
			itemLayouts[i] = findViewById(layoutItemIds[i]);
			// The cell's own index is stored as its tag so each listener can recover which item
			// was tapped; e.g. the cell built at i = 4 (LayoutWidgetItem05) calls selectItem(4).
			itemLayouts[i].setTag(Integer.valueOf(i));
			itemLayouts[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					WidgetDesginActivity.this.onClickFeedback();
					
					int tag = (Integer)v.getTag();
					WidgetDesginActivity.this.selectItem(tag);
				}
			});			
			
			// Looked up inside the cell's own layout rather than the whole activity.
			itemImages[i] = itemLayouts[i].findViewById(imageItemIds[i]);
			// Locked items show img_wgt_key in place of their own picture; tapping them still
			// reaches selectItem, which then shows the cannot-select dialog.
			if(this.itemProvider.isAvailable(i)) {
				itemImages[i].setImageResource(this.itemProvider.getImageResource(i));
			}
			else {
				itemImages[i].setImageResource(R.drawable.img_wgt_key);
			}
		}
		// Marks the saved item only after all cells exist, since highlightItem indexes
		// itemLayouts.
		this.highlightItem(selectedItem);
	}
}
