/*
 * Supplies an ExpandableListView with one text row per group and per child, taking group labels
 * from a list and each group's children from a map keyed by the group's position. Every row view
 * comes from getTextView, which inflates a platform one-line layout only when no recycled view is
 * passed in and then shows the item's toString.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Adapter of the category popup: the groups, and the children of each group by its index.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	Context context;
	List<String> groupData;
	/**
	 * Needs a list for every group index from 0 to groupData.size() - 1, because getChildrenCount
	 * and getChild look the group up here by position.
	 */
	Map<Integer, List<String>> childData;

	public MyExpandableListAdapter(Context context, List<String> groupData,
			Map<Integer, List<String>> childData) {
		this.context = context;
		this.groupData = groupData;
		this.childData = childData;
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so they change whenever the lists change, which is why
		// hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return getTextView(android.R.layout.simple_expandable_list_item_1,
				getGroup(groupPosition), convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return getTextView(android.R.layout.simple_list_item_1,
				getChild(groupPosition, childPosition), convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private View getTextView(int layout, Object text, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent,
					false);
		}
		((TextView) convertView).setText(text.toString());
		return convertView;
	}

}
