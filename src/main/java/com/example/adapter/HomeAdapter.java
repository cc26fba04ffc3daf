package com.example.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Adapter of the home screen's list: one platform row per string.
 */
public class HomeAdapter extends ArrayAdapter<String> {

	/**
	 * Rows use the platform's one-text layout, so each item shows its toString().
	 */
	public HomeAdapter(Context context, ArrayList<String> slist) {
		super(context, android.R.layout.simple_list_item_1, slist);
	}

}
