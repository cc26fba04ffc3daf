/*
 * Opens whichever activity the package's launch intent names, with the local ShopSite server
 * behind the proxy settings from ShopCase. It waits until the list holds at least one goods item,
 * then prints the login button's text and each goods row's name and price. Beyond that wait it
 * asserts nothing.
 */
package com.example.zhongbaplatfrom;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the stand-in site and the app's launcher activity, then prints what the
 * screen shows. Run it with mvn test -Dtest=ShopStart.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopStart extends ShopCase {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(
				app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName())
						.asSubclass(Activity.class), launch).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		waitFor(() -> !names(list.getAdapter()).isEmpty());
		System.out.println("login button: "
				+ ((Button) activity.findViewById(R.id.login)).getText());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows without goosdname, such as the load-more footer, are skipped.
			if (row.findViewById(R.id.goosdname) != null) {
				System.out.println(((TextView) row.findViewById(R.id.goosdname))
						.getText() + "  " + ((TextView) row
						.findViewById(R.id.goodunitprice)).getText());
			}
		}
	}
}
