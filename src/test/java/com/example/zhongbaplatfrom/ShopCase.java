package com.example.zhongbaplatfrom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.example.entity.Goods;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.ShopSite;

/**
 * Starts the stand-in site once and points the app at it through the HTTP proxy settings.
 */
public abstract class ShopCase {
	static ShopSite site;

	@Before
	public void startSite() throws Exception {
		// Static, so one server starts per JVM and every test shares it.
		if (site == null) {
			site = new ShopSite(0);
		}
		// Set before every test, since a test may change http.proxyPort, as the scroll test does.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + site.getPort());
	}

	/** Runs the main looper, its clock moving on, until done holds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of 100 ms looper time plus 50 ms real sleep for background threads:
		// about 10 s of looper time and 5 s real before failing.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				"user", Context.MODE_PRIVATE);
	}

	static LoginActivity logIn(String name, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class)
				.setup().get();
		((EditText) activity.findViewById(R.id.username)).setText(name);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.bt_login).performClick();
		return activity;
	}

	/** The names of the goods that the list holds. */
	static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		// A null adapter gives an empty list; header and footer rows are skipped, as they are not
		// Goods.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Goods) {
				names.add(((Goods) adapter.getItem(i)).getName());
			}
		}
		return names;
	}

	/** The names of the site's goods from index from, in category (group-child) or all. */
	static List<String> siteNames(String category, int from, int count) {
		List<String> names = new ArrayList<String>();
		for (String[] item : site.goods) {
			if (category == null || item[2].equals(category)) {
				names.add(item[1]);
			}
		}
		// count past the end is clipped, e.g. 0 and 25 of 25 names gives all; a from beyond the
		// match count throws.
		return names.subList(from, Math.min(from + count, names.size()));
	}
}
