/*
 * Shows a login form and, on the button's click, posts the user name and password, with
 * rqsfrom=mobile, through the shared Volley queue. When the reply is JSON, its msg is toasted
 * first. Only when status is "yes" are name, group and loginkey stored in the private "user"
 * preferences, after which MainActivity starts and this screen finishes. A network error toasts
 * R.string.wlcw instead, and a reply that fails to parse only has its stack trace printed.
 */
package com.example.zhongbaplatfrom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.application.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener {
	private EditText username;
	private EditText password;
	private Button bt_login;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		initView();
	}

	public void initView() {
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(this);
	}

	/**
	 * 登录
	 */
	@Override
	public void onClick(View v) {
		// Each click builds and queues a new request, so repeated clicks send repeated logins.
		StringRequest loginRequest = new StringRequest(Request.Method.POST,
				"http://www.shop-platform.example/index.php/login",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							Toast.makeText(LoginActivity.this,
									json.getString("msg"), Toast.LENGTH_SHORT)
									.show();
							// A missing status or msg key throws JSONException, which the catch
							// below takes, so nothing is stored and no screen changes.
							if (json.getString("status").equals("yes")) {
								Editor edt = sp.edit();
								edt.putString("name", json.getString("name"));
								edt.putString("group", json.getString("group"));
								edt.putString("loginkey",
										json.getString("loginkey"));
								// commit writes before returning, so the saved login is in place
								// before the next screen starts.
								edt.commit();
								Intent intent = new Intent(LoginActivity.this,
										MainActivity.class);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(LoginActivity.this, R.string.wlcw,
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> mMap = new HashMap<String, String>();
				mMap.put("rqsfrom", "mobile");
				mMap.put("username", username.getText().toString());
				mMap.put("password", password.getText().toString());
				return mMap;
			}
		};
		MyApplication.getQueue().add(loginRequest);
	}

}
