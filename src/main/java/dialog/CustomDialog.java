/*
 * Titleless Dialog whose caller supplies the entire content view.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Dialog without a title, whose whole content is the view handed to setDialogView.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		// Window features must be requested before content is set, hence the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setDialogView(View view) {
		setContentView(view);
	}
}
