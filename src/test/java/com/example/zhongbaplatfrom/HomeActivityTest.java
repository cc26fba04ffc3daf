/*
 * Checks HomeActivity's list with a login already saved in preferences. Its first row shows a text
 * chosen by the user's group. Tapping the first or the second row opens MainActivity and finishes
 * the screen, and only the second tap also clears the saved login.
 */
package com.example.zhongbaplatfrom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ShopCase {

	/**
	 * Saves a complete login before building the activity, so the activity starts logged in as the
	 * given group.
	 */
	HomeActivity launch(String group) {
		user().edit().putString("name", "user").putString("group", group)
				.putString("loginkey", "key").commit();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	String header(HomeActivity activity) {
		return ((TextView) activity.homelist.getAdapter().getView(0, null,
				activity.homelist)).getText().toString();
	}

	@Test
	public void headerShowsTheGroup() {
		// A group outside the first four, shown here by "other", is expected to give
		// R.string.geren.
		String[] groups = { "admin", "supplier", "seller", "customer", "other" };
		int[] texts = { R.string.ht, R.string.ghs, R.string.jxs, R.string.xfz,
				R.string.geren };
		for (int i = 0; i < groups.length; i++) {
			HomeActivity activity = launch(groups[i]);
			assertEquals(activity.getString(texts[i]), header(activity));
		}
	}

	@Test
	public void headerReturnsAndFooterLogsOut() {
		HomeActivity activity = launch("admin");
		activity.homelist.performItemClick(null, 0, 0);
		assertEquals(MainActivity.class.getName(), shadowOf(activity)
				.getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The first row leaves the login in place.
		assertTrue(user().contains("loginkey"));

		activity = launch("admin");
		activity.homelist.performItemClick(null, 1, 1);
		assertEquals(MainActivity.class.getName(), shadowOf(activity)
				.getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(user().getAll().isEmpty());
	}
}
