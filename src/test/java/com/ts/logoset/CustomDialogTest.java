/*
 * Checks under Robolectric that a CustomDialog built from a layout is showing once created and
 * finds that layout's views, and that after dismissal it is hidden and finds none.
 */
package com.ts.logoset;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

	@Test
	public void showsItsLayoutAndDismissesOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomDialog dlg = new CustomDialog(R.layout.mytoast, activity);
		AlertDialog shown = dlg.getDlg();
		assertTrue(shown.isShowing());
		assertNotNull((TextView) dlg.findViewById(R.id.message));

		dlg.dismiss();
		// The second dismiss must not throw, and afterwards findViewById is expected to return
		// null.
		dlg.dismiss();
		assertFalse(shown.isShowing());
		assertNull(dlg.findViewById(R.id.message));
	}
}
