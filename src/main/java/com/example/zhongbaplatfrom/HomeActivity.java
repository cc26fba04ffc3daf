/*
 * Home screen: a ListView backed by HomeAdapter over slist, with a footer and a header whose text
 * depends on the user group stored in the "user" preferences. A click on position 0 opens
 * MainActivity, and a click on position 1 logs out by removing the stored name, group and login
 * key before opening MainActivity. Both paths finish this activity.
 */
package com.example.zhongbaplatfrom;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.HomeAdapter;

import java.util.ArrayList;

public class HomeActivity extends Activity {
	 ListView homelist;
	 HomeAdapter adapter;
	 Resources res;
	 ArrayList<String> slist=new ArrayList<String>();
	 SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		sp=getSharedPreferences("user", MODE_PRIVATE);
		res=getResources();
		initView();	
	}
	

	public void initView(){
		homelist=(ListView) findViewById(R.id.home_list);
		adapter=new HomeAdapter(this, slist);
		View footView=View.inflate(this, R.layout.home_foot, null);
		View headView=View.inflate(this, R.layout.home_head, null);
		  // The default "null" matches none of the four groups, so with no stored group the header
		  // keeps its layout text.
		  if(sp.getString("group", "null").equals("admin")){
		    	TextView tv=(TextView) headView.findViewById(R.id.home_h_tv);
		    	tv.setText(res.getString(R.string.ht));
		    }
		    if(sp.getString("group", "null").equals("supplier")){
		    	 TextView tv=(TextView) headView.findViewById(R.id.home_h_tv);
		    	 tv.setText(res.getString(R.string.ghs));
		    }
		    if(sp.getString("group", "null").equals("seller")){
		    	 TextView tv=(TextView) headView.findViewById(R.id.home_h_tv);
		    	 tv.setText(res.getString(R.string.jxs));
		    }
		    if(sp.getString("group", "null").equals("customer")){
		    	 TextView tv=(TextView) headView.findViewById(R.id.home_h_tv);
		    	 tv.setText(res.getString(R.string.xfz));
		    }
		  
		homelist.addFooterView(footView);
		// The header is added before setAdapter, which older platform versions require.
		homelist.addHeaderView(headView);
		homelist.setAdapter(adapter);
		homelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions count the header first, so 0 is the header and 1 is the next row: the
				// first adapter item, or the footer when the adapter is empty.
				switch (position) {
				case 0:
					Intent intent=new Intent(HomeActivity.this,MainActivity.class);
					startActivity(intent);
					// Finishing keeps Back from returning to this screen.
					finish();
					break;
					
				case 1:
					// Log out: clear the stored user data
					Intent intent2=new Intent(HomeActivity.this,MainActivity.class);
					SharedPreferences.Editor editor=sp.edit();
					editor.remove("name");
					editor.remove("group");
					editor.remove("loginkey");
					// commit writes synchronously, so MainActivity already sees the removed keys
					// when it starts.
					editor.commit();
					startActivity(intent2);
					finish();
					break;
				default:
					break;
				}
				
			}
		});
		
	}
	  
}
