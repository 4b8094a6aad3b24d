/*
 * Maps a zero-based design index to its drawable and says whether the design is free; both answers
 * are plain arithmetic on the index.
 */
package data;

import org.garvivo.android.characterbattery.R;

/**
 * The 111 widget designs (index 0..110) and their images. The first FREE_ITEM_COUNT designs are
 * free; the others are locked.
 */
public class WidgetItemProvider {

	public static final int FREE_ITEM_COUNT = 10;

	private static final WidgetItemProvider instance = new WidgetItemProvider();

	public static WidgetItemProvider getInstance() {
		return instance;
	}

	public boolean isAvailable(int item) {
		return item < FREE_ITEM_COUNT;
	}

	/**
	 * Index 5 gives img_wgt_006, since the names start at 001.
	 */
	public int getImageResource(int item) {
		// aapt numbers a type's resources in name order, so img_wgt_001..img_wgt_111 have
		// consecutive ids.
		return R.drawable.img_wgt_001 + item;
	}
}
