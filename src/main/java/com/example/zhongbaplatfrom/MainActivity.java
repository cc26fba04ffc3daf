/*
 * Shows a paged product list fetched over HTTP with Volley, lets a logged-in user add a product to
 * the cart by tapping it, and offers a popup category menu that reloads the list for one group and
 * child category. The page field tracks what to fetch next: the initial load and the "all" button
 * fetch page 1 and move it forward, the footer or scrolling to the bottom calls loadMoreDate for
 * pages 2 and 3, and picking a category resets it to 1. MaxNum holds the server's total so
 * onScroll can drop the footer once every item is displayed. Login state comes from the "user"
 * shared preferences, whose "name" and "loginkey" entries decide the button label, whether cart
 * requests are sent, and which activity the login button opens.
 */
package com.example.zhongbaplatfrom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.adapter.MyExpandableListAdapter;
import com.example.adapter.ShowGoodAdapter;
import com.example.application.MyApplication;
import com.example.entity.Goods;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnClickListener,
		OnScrollListener {
	private ImageView img_sele;
	private Button fenlei;
	private ListView list;
	private Button login;
	private ProgressBar pg;
	private TextView loadText;
	private ArrayList<Goods> glist;
	private View moreView;
	/**
	 * Position of the last visible row, updated in onScroll; with no header it equals
	 * adapter.getCount() exactly when the footer row is on screen.
	 */
	private int lastVisibleIndex;
	ShowGoodAdapter adapter;
	private Handler handler = new Handler();
	/**
	 * Total item count reported by the server for the current listing; onScroll compares it with
	 * the list's row count to decide when the footer goes.
	 */
	private int MaxNum;
	/**
	 * Next page number; loadMoreDate only requests it while it is 2 or 3.
	 */
	private int page = 1;
	private ExpandableListView fenleilist;
	private List<String> groupData;
	/**
	 * Child category names keyed by the index of their group in groupData, which is how the child
	 * click listener looks them up.
	 */
	private Map<Integer, List<String>> childData;
	private List<String> childItems;
	private MyExpandableListAdapter myAdapter;
	private String pageStr;
	private SharedPreferences sp;
	private String jzwb;
	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		// res must be assigned before initString, which reads a string through it.
		res = getResources();
		initString();
		initView();
	}

	/* 获取值 */
	public void initString() {
		jzwb = res.getString(R.string.jzwb);
	}

	public void initView() {
		img_sele = (ImageView) findViewById(R.id.img_sele);
		img_sele.setOnClickListener(this);
		fenlei = (Button) findViewById(R.id.fenlei);
		fenlei.setOnClickListener(this);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		// The default "null" is a literal string, so a missing "name" key and a stored "null" both
		// count as logged out.
		if (!sp.getString("name", "null").equals("null")) {
			login.setText(res.getString(R.string.geren));
		} else {
			login.setText(res.getString(R.string.dl));
		}

		list = (ListView) findViewById(R.id.list);
		// 点添加到购物车
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Without a loginkey no request is sent and the hmdl string is toasted instead.
				if (sp.getString("loginkey", null) != null) {
					StringRequest addListRequest = new StringRequest(
							Request.Method.POST,
							"http://www.shop-platform.example/index.php/product_buy",
							new Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										JSONObject json = new JSONObject(
												response);
										// Only a "yes" status shows the server's message; any
										// other status is ignored without feedback.
										if (json.getString("status").equals(
												"yes")) {
											Toast.makeText(MainActivity.this,
													json.getString("msg"),
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(MainActivity.this,
											res.getString(R.string.wlcw),
											Toast.LENGTH_SHORT).show();
								}
							}) {
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							Map<String, String> mMap = new HashMap<String, String>();
							mMap.put("rqsfrom", "mobile");
							mMap.put("loginkey",
									sp.getString("loginkey", null));
							// position indexes glist, the same list the adapter shows; the final
							// parameter lets getParams read it later on the request thread.
							mMap.put("id", glist.get(position).getId());
							// Each tap adds exactly one unit.
							mMap.put("qty", "1");
							return mMap;
						}
					};
					MyApplication.getQueue().add(addListRequest);
				} else {
					Toast.makeText(MainActivity.this,
							res.getString(R.string.hmdl), Toast.LENGTH_SHORT)
							.show();

				}
			}
		});
		// The footer holds the load text and progress bar and is attached before any adapter is
		// set, since the adapter arrives later in the response callback.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		loadText = (TextView) moreView.findViewById(R.id.bt_load);
		loadText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap shows the spinner, hides the text, then after one second runs loadMoreDate
				// and swaps them back.
				pg.setVisibility(View.VISIBLE);
				loadText.setVisibility(View.GONE);

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						loadMoreDate();
						loadText.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
					}
				}, 1000);
			}
		});
		// pg is assigned after the listener is created, but the listener only runs on a later tap,
		// so pg is set by then.
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		list.addFooterView(moreView);
		list.setOnScrollListener(this);
		// Without a method argument this StringRequest is a GET for page 1.
		StringRequest getListRequest = new StringRequest(
				"http://www.shop-platform.example/index.php?page=1&rqsfrom=mobile",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A fresh list replaces any earlier one; if parsing fails partway, the
						// items parsed so far are still handed to the adapter.
						glist = new ArrayList<Goods>();
						try {
							JSONObject json = new JSONObject(response)
									.getJSONObject("product");
							MaxNum = Integer.parseInt(json.getString("total"));
							JSONArray jsArray = json.getJSONArray("data");
							for (int i = 0; i < jsArray.length(); i++) {
								Goods goods = new Goods();
								JSONObject jsOneObj = new JSONObject(jsArray
										.getString(i));
								goods.setId(jsOneObj.getString("id"));
								goods.setName(jsOneObj.getString("title"));
								// The category is split on "-": the first part becomes the
								// material and the second the type, so "a-b" gives material "a"
								// and type "b".
								String[] cate = jsOneObj.getString("category")
										.split("-");
								goods.setType(cate[1]);
								goods.setMaterial(cate[0]);
								goods.setUnitprice(jsOneObj.getString("price"));
								String imgurl = jsOneObj.getString("pic");
								// The pic field is itself a JSON array in a string; every pass of
								// the inner loop stores element 0, so the stored image URL is the
								// first one.
								JSONArray imgList = new JSONArray(imgurl);
								for (int k = 0; k < imgList.length(); k++) {
									goods.setImgurl(imgList.get(0).toString());
								}
								glist.add(goods);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						adapter = new ShowGoodAdapter(MainActivity.this, glist);
						list.setAdapter(adapter);
						// Moving page from 1 to 2 only once page 1 has arrived makes the next
						// loadMoreDate fetch page 2.
						page++;
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MainActivity.this,
								res.getString(R.string.wlcw),
								Toast.LENGTH_SHORT).show();
					}
				});
		// Shares the "showgood" tag with the load-more request so both can be handled as one group
		// in the queue.
		getListRequest.setTag("showgood");
		MyApplication.getQueue().add(getListRequest);
	}

	/**
	 * 弹出分类
	 * 
	 * @param islook
	 */

	public void upPop(boolean islook) {
		// A new popup and category list are built on every call.
		View popView = View.inflate(this, R.layout.pop_layout, null);
		final PopupWindow popupWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fenleilist = (ExpandableListView) popView.findViewById(R.id.fenleilist);
		final Button all = (Button) popView.findViewById(R.id.all);
		if (islook) {
			all.setVisibility(View.VISIBLE);
			all.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// No footer means onScroll removed it after the last item showed, so a new
					// footer with the same tap behaviour is built before reloading.
					if (list.getFooterViewsCount() == 0) {
						moreView = getLayoutInflater().inflate(
								R.layout.moredata, null);
						loadText = (TextView) moreView
								.findViewById(R.id.bt_load);
						loadText.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								pg.setVisibility(View.VISIBLE);
								loadText.setVisibility(View.GONE);

								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										loadMoreDate();
										loadText.setVisibility(View.VISIBLE);
										pg.setVisibility(View.GONE);
									}
								}, 1000);
							}
						});
						pg = (ProgressBar) moreView.findViewById(R.id.pg);
						MaxNum = 0;// 第1页返回总数前不移除加载更多
						list.addFooterView(moreView);
					}
					// Reloads page 1 the same way as the initial load, except that page is
					// advanced right after enqueuing instead of in the response.
					StringRequest getallListRequest = new StringRequest(
							"http://www.shop-platform.example/index.php?page=1&rqsfrom=mobile",
							new Listener<String>() {
								@Override
								public void onResponse(String response) {
									glist = new ArrayList<Goods>();
									try {
										JSONObject json = new JSONObject(
												response)
												.getJSONObject("product");
										MaxNum = Integer.parseInt(json
												.getString("total"));
										JSONArray jsArray = json
												.getJSONArray("data");
										for (int i = 0; i < jsArray.length(); i++) {
											Goods goods = new Goods();
											JSONObject jsOneObj = new JSONObject(
													jsArray.getString(i));
											goods.setId(jsOneObj
													.getString("id"));
											goods.setName(jsOneObj
													.getString("title"));
											String[] cate = jsOneObj.getString(
													"category").split("-");
											goods.setType(cate[1]);
											goods.setMaterial(cate[0]);
											goods.setUnitprice(jsOneObj
													.getString("price"));
											String imgurl = jsOneObj
													.getString("pic");
											JSONArray imgList = new JSONArray(
													imgurl);
											for (int k = 0; k < imgList.length(); k++) {
												goods.setImgurl(imgList.get(0)
														.toString());
											}
											glist.add(goods);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									adapter = new ShowGoodAdapter(
											MainActivity.this, glist);
									list.setAdapter(adapter);
								}
							}, new ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(MainActivity.this,
											res.getString(R.string.wlcw),
											Toast.LENGTH_SHORT).show();
								}
							});
					MyApplication.getQueue().add(getallListRequest);
					page++;
				}
			});
		} else if (!islook) {
			all.setVisibility(View.GONE);
		}
		// initDatas is asynchronous: myAdapter may still be null or from an earlier popup here,
		// and its response callback sets the new adapter on fenleilist itself.
		initDatas();
		fenleilist.setAdapter(myAdapter);
		fenleilist.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				// glist is replaced at click time and again when the response arrives.
				glist = new ArrayList<Goods>();
				// Both names are URL-encoded and joined with "-", so group "x" and child "y"
				// request /cat/x-y?page=1&rqsfrom=mobile.
				String fenzu = getUrl(groupData.get(groupPosition).toString())
						+ "-"
						+ getUrl(childData.get(groupPosition)
								.get(childPosition).toString());

				String url = "http://www.shop-platform.example/cat/" + fenzu
						+ "?page=1&rqsfrom=mobile";
				StringRequest fenleiRequest = new StringRequest(url,
						new Listener<String>() {
							@Override
							public void onResponse(String response) {
								glist = new ArrayList<Goods>();
								try {
									JSONObject json = new JSONObject(response)
											.getJSONObject("product");
									MaxNum = Integer.parseInt(json
											.getString("total"));
									JSONArray jsArray = json
											.getJSONArray("data");
									for (int i = 0; i < jsArray.length(); i++) {
										Goods goods = new Goods();
										JSONObject jsOneObj = new JSONObject(
												jsArray.getString(i));
										goods.setId(jsOneObj.getString("id"));
										goods.setName(jsOneObj
												.getString("title"));
										String[] cate = jsOneObj.getString(
												"category").split("-");
										goods.setType(cate[1]);
										goods.setMaterial(cate[0]);
										goods.setUnitprice(jsOneObj
												.getString("price"));
										String imgurl = jsOneObj
												.getString("pic");
										JSONArray imgList = new JSONArray(
												imgurl);
										for (int k = 0; k < imgList.length(); k++) {
											goods.setImgurl(imgList.get(0)
													.toString());
										}
										glist.add(goods);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								adapter = new ShowGoodAdapter(MainActivity.this,
										glist);
								list.setAdapter(adapter);
							}
						}, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(MainActivity.this,
										res.getString(R.string.wlcw),
										Toast.LENGTH_SHORT).show();
							}
						});
				MyApplication.getQueue().add(fenleiRequest);
				// With page at 1, loadMoreDate takes its else branch and sends nothing, so a
				// category listing is not extended by scrolling.
				page = 1;
				// Returning true marks the child click as handled.
				return true;
			}
		});
		// Focusable plus outside touchable with a background drawable lets a touch outside the
		// popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(all);
		list.setOnScrollListener(this);
	}

	/**
	 * Re-reads the default-charset bytes as UTF-8, then URL-encodes them, so "a b" becomes "a+b";
	 * if either step throws, null is returned.
	 */
	public String getUrl(String urlstr) {
		String encoded = null;
		try {
			encoded = new String(urlstr.getBytes(), "UTF-8");
			encoded = URLEncoder.encode(encoded, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encoded;
	}

	/**
	 * 获取分类列表
	 */
	private void initDatas() {
		// New containers on every call; groupData and childData fill only when the POST response
		// arrives.
		groupData = new ArrayList<String>();
		childData = new HashMap<Integer, List<String>>();

		// 获取分类，组_子菜单
		StringRequest getListFlRequest = new StringRequest(Request.Method.POST,
				"http://www.shop-platform.example/mobile_menu",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject json = null;
						try {
							json = new JSONObject(response);
							JSONArray jsArray = json.getJSONArray("msg");
							for (int i = 0; i < jsArray.length(); i++) {
								JSONObject jsonfz = jsArray.getJSONObject(i);
								groupData.add(jsonfz.getString("name"));
								JSONArray jar = jsonfz.getJSONArray("bmenu");
								childItems = new ArrayList<String>();
								for (int j = 0; j < jar.length(); j++) {
									JSONObject json1 = jar.getJSONObject(j);
									childItems.add(json1.getString("name"));
								}
								// Each child list is stored under its group's index i, keeping
								// childData aligned with groupData.
								childData.put(i, childItems);
							}
							myAdapter = new MyExpandableListAdapter(
									MainActivity.this, groupData, childData);
							// Targets the fenleilist of the most recent upPop call.
							fenleilist.setAdapter(myAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MainActivity.this,
								res.getString(R.string.wlcw),
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> mMap = new HashMap<String, String>();
				mMap.put("rqsfrom", "mobile");
				return mMap;
			}
		};
		MyApplication.getQueue().add(getListFlRequest);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Removes the three login entries; the login button label set in initView keeps its text
		// until the activity is created again.
		case R.id.img_sele:// 注销
			Toast.makeText(this, "注销", Toast.LENGTH_SHORT).show();
			Editor edt_sele = sp.edit();
			edt_sele.remove("name");
			edt_sele.remove("group");
			edt_sele.remove("loginkey");
			edt_sele.commit();
			break;
		case R.id.fenlei:// 分类
			// islook always ends true, so both branches call upPop(true) and show the "all"
			// button; the else branch first resets page to 1.
			if (page == 1) {
				boolean islook = false;
				if (islook == true) {
					islook = false;
				} else {
					islook = true;
				}
				upPop(islook);
			} else {
				page = 1;
				boolean islook = false;
				if (islook == true) {
					islook = false;
				} else {
					islook = true;
				}
				upPop(islook);
			}

			break;
		case R.id.login:
			// Opens LoginActivity when logged out and HomeActivity otherwise, finishing this
			// activity in both cases so it leaves the back stack.
			if (sp.getString("name", "null").equals("null")) {
				Intent intent = new Intent(MainActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(MainActivity.this,
						HomeActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * listview滚动事件
	 */
	@Override
	public void onScroll(AbsListView view, int first, int visibleCount,
			int totalCount) {
		// For example, first 5 and visibleCount 4 give index 8.
		lastVisibleIndex = first + visibleCount - 1;
		// With MaxNum 25, the check holds once 25 items plus the footer are in the list; the
		// footer is removed and the jzwb string toasted.
		if (totalCount == MaxNum + 1) {// +1表示最后有加载更多按钮加载更多
			list.removeFooterView(moreView);
			Toast.makeText(MainActivity.this, jzwb, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading starts only when scrolling stops with the footer visible and an adapter present,
		// using the same one-second delay as the footer tap.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& adapter != null && lastVisibleIndex == adapter.getCount()) {

			pg.setVisibility(View.VISIBLE);
			loadText.setVisibility(View.GONE);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadMoreDate();
					loadText.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
				}
			}, 1000);
		}
	}

	private void loadMoreDate() {
		// Only pages 2 and 3 are requested; once page reaches 4 the next call resets it to 1 and
		// every later call sends nothing.
		if (page <= 3 && page > 1) {
			pageStr = page + "";
			StringRequest mloadRequest = new StringRequest(
					"http://www.shop-platform.example/index.php?page=" + pageStr + "&rqsfrom=mobile",
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							JSONObject json;
							try {
								json = new JSONObject(response)
										.getJSONObject("product");
								JSONArray jsArray = json.getJSONArray("data");
								for (int i = 0; i < jsArray.length(); i++) {
									Goods goods = new Goods();
									JSONObject jsOneObj = new JSONObject(
											jsArray.getString(i));
									goods.setId(jsOneObj.getString("id"));
									goods.setName(jsOneObj.getString("title"));
									String[] cate = jsOneObj
											.getString("category").split("-");
									goods.setType(cate[1]);
									goods.setMaterial(cate[0]);
									goods.setUnitprice(jsOneObj
											.getString("price"));
									String imgurl = jsOneObj.getString("pic");
									JSONArray imgList = new JSONArray(imgurl);
									for (int k = 0; k < imgList.length(); k++) {
										goods.setImgurl(imgList.get(0)
												.toString());
									}
									// Appending to glist, which the adapter wraps, is why
									// notifyDataSetChanged is enough to show the new rows; MaxNum
									// is not updated here.
									glist.add(goods);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							adapter.notifyDataSetChanged();
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(MainActivity.this,
									res.getString(R.string.wlcw),
									Toast.LENGTH_SHORT).show();
						}
					});
			mloadRequest.setTag("showgood");
			MyApplication.getQueue().add(mloadRequest);
			// page advances when the request is enqueued, not when its response arrives.
			page++;
		} else {
			page = 1;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets page to its starting value as the activity is destroyed.
		page = 1;
	}
	
}
