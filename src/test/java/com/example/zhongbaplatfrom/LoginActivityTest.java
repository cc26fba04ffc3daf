/*
 * Logs in against the local ShopSite server. A refused or empty login must store nothing and leave
 * the screen open. An accepted one saves name, group and loginkey, starts MainActivity, and makes
 * MainActivity's login button show R.string.geren.
 */
package com.example.zhongbaplatfrom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ShopSite;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ShopCase {

	@Test
	public void loginStoresTheUserOnlyWhenTheSiteAccepts() throws Exception {
		LoginActivity refused = logIn("jxs", "wrong");
		// waitFor runs the main looper until Volley's reply has been delivered and its msg
		// toasted.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// An empty user name gets ShopSite's other refusal message, which the next line waits for.
		logIn("", ShopSite.PASSWORD);
		waitFor(() -> "请输入用户名".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());
		assertTrue(user().getAll().isEmpty());

		LoginActivity activity = logIn("jxs", ShopSite.PASSWORD);
		waitFor(() -> activity.isFinishing());
		assertEquals("jxs", user().getString("name", null));
		assertEquals("seller", user().getString("group", null));
		assertTrue(user().contains("loginkey"));
		assertEquals(MainActivity.class.getName(), shadowOf(activity)
				.getNextStartedActivity().getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class)
				.setup().get();
		assertEquals(main.getString(R.string.geren),
				((Button) main.findViewById(R.id.login)).getText());
	}
}
