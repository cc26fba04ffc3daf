/*
 * Drives MainActivity against the local ShopSite server, which serves 25 goods in pages of 10. The
 * tests cover the first page, the load-more footer, paging on scroll, the category popup, adding
 * to the cart with and without a login, logout, and the login button. launch builds the activity
 * and waits until the list holds ten goods. Expected names come from the server's own goods list
 * through siteNames.
 */
package com.example.zhongbaplatfrom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubs.ShopSite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ShopCase {

	MainActivity activity;
	ListView list;

	void launch() throws InterruptedException {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.list);
		// names counts only Goods items, so the footer row does not count toward the 10.
		waitFor(() -> names(list.getAdapter()).size() == 10);
	}

	void tapLoadMore() {
		// While it is attached, the footer is the last adapter position, and its bt_load button
		// asks for the next page.
		int footer = list.getAdapter().getCount() - 1;
		list.getAdapter().getView(footer, null, list)
				.findViewById(R.id.bt_load).performClick();
	}

	@Test
	public void browseShowsFirstPage() throws Exception {
		launch();
		assertEquals(activity.getString(R.string.dl),
				((Button) activity.findViewById(R.id.login)).getText());
		for (int i = 0; i < 10; i++) {
			View row = list.getAdapter().getView(i, null, list);
			String[] item = site.goods.get(i);
			assertEquals(item[1], ((TextView) row.findViewById(R.id.goosdname))
					.getText().toString());
			assertEquals(item[3], ((TextView) row
					.findViewById(R.id.goodunitprice)).getText().toString());
		}
	}

	@Test
	public void loadMoreAppendsPagesUntilAllAreListed() throws Exception {
		launch();
		tapLoadMore();
		waitFor(() -> names(list.getAdapter()).size() == 20);
		assertEquals(siteNames(null, 0, 20), names(list.getAdapter()));
		tapLoadMore();
		// The third page holds only the last 5 of the 25 goods, after which the footer is removed
		// and R.string.jzwb is toasted.
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(siteNames(null, 0, 25), names(list.getAdapter()));
		assertEquals(activity.getString(R.string.jzwb),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scrollToTheEndLoadsMoreInPlace() throws Exception {
		// Binding and then closing a socket gives a port that was just freed, so the first
		// launch's page request through the proxy fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// a scroll while page 1 is missing
		activity.onScrollStateChanged((ListView) activity
				.findViewById(R.id.list), OnScrollListener.SCROLL_STATE_IDLE);

		// Points the proxy back at the ShopSite port before the launch that is measured.
		System.setProperty("http.proxyPort", "" + site.getPort());
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		launch();
		list.setSelection(10);
		// With goods at positions 0 to 9, position 10 is the footer, so having it last visible
		// means the end of the list is on screen.
		waitFor(() -> list.getLastVisiblePosition() == 10);
		int first = list.getFirstVisiblePosition();
		activity.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> names(list.getAdapter()).size() == 20);
		waitFor(() -> !list.isLayoutRequested());
		assertEquals(siteNames(null, 0, 20), names(list.getAdapter()));
		// The appended page must not move the list: the first visible row stays where the scroll
		// left it.
		assertEquals(first, list.getFirstVisiblePosition());
	}

	@Test
	public void categoriesListOneCategoryThenAll() throws Exception {
		launch();
		activity.findViewById(R.id.fenlei).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow();
		ExpandableListView fenleilist = (ExpandableListView) pop
				.getContentView().findViewById(R.id.fenleilist);
		// The menu comes from a request, so the adapter is set only after the reply arrives.
		waitFor(() -> fenleilist.getExpandableListAdapter() != null);
		assertEquals(ShopSite.MENU.length, fenleilist
				.getExpandableListAdapter().getGroupCount());
		String[] last = ShopSite.MENU[ShopSite.MENU.length - 1];
		assertEquals(last[0], fenleilist.getExpandableListAdapter().getGroup(
				ShopSite.MENU.length - 1));

		fenleilist.expandGroup(ShopSite.MENU.length - 1);
		// Child 1 of the last group is last[2], the 7th of 7 categories, so it holds items 7, 14
		// and 21, fewer than a page, and the footer must go away.
		fenleilist.performItemClick(null, fenleilist
				.getFlatListPosition(ExpandableListView.getPackedPositionForChild(
						ShopSite.MENU.length - 1, 1)), 0);
		List<String> category = siteNames(last[0] + "-" + last[2], 0, 10);
		waitFor(() -> names(list.getAdapter()).equals(category));
		waitFor(() -> list.getFooterViewsCount() == 0);

		// The all button goes back to the first page of every category, and the footer returns
		// because 25 goods exceed one page.
		pop.getContentView().findViewById(R.id.all).performClick();
		waitFor(() -> names(list.getAdapter()).equals(siteNames(null, 0, 10)));
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void tapOnGoodsAddsToCartOnlyWhenLoggedIn() throws Exception {
		launch();
		// With no saved login, the tap is expected to toast R.string.hmdl.
		list.performItemClick(null, 0, 0);
		assertEquals(activity.getString(R.string.hmdl),
				ShadowToast.getTextOfLatestToast());

		logIn("xfz", ShopSite.PASSWORD);
		waitFor(() -> user().contains("loginkey"));
		launch();
		String name = site.goods.get(1)[1];
		// ShopSite keeps one cart count per loginkey, so two taps with the same login give counts
		// 1 and then 2.
		list.performItemClick(null, 1, 1);
		waitFor(() -> ("已将" + name + "加入购物车，购物车共1件")
				.equals(ShadowToast.getTextOfLatestToast()));
		list.performItemClick(null, 1, 1);
		waitFor(() -> ("已将" + name + "加入购物车，购物车共2件")
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logoutRemovesTheLogin() throws Exception {
		user().edit().putString("name", "xfz").putString("group", "customer")
				.putString("loginkey", "key").commit();
		launch();
		// Clicking img_sele must empty the user preferences and toast the logout text.
		activity.findViewById(R.id.img_sele).performClick();
		assertTrue(user().getAll().isEmpty());
		assertEquals("注销", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginButtonOpensLoginOrHome() throws Exception {
		launch();
		activity.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity)
				.getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// A saved name alone is enough for MainActivity to show R.string.geren and to open
		// HomeActivity.
		user().edit().putString("name", "xfz").commit();
		launch();
		assertEquals(activity.getString(R.string.geren),
				((Button) activity.findViewById(R.id.login)).getText());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.login).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(activity)
				.getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
