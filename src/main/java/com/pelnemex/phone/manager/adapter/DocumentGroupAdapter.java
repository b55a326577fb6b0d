/*
 * Backs an expandable list: each FileGroup is a group row with its name and file count, and each
 * FileInfoNew in its files list is a child row with name, path and check box. Both kinds of row
 * use the same layout, reused when a view is offered.
 */
package com.pelnemex.phone.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.bean.FileGroup;
import com.pelnemex.phone.manager.bean.FileInfoNew;

import java.util.List;

/** The grouped document list: one group per extension, its files as children. */
public class DocumentGroupAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List groups;

	public DocumentGroupAdapter(Context context, List groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((FileGroup) groups.get(groupPosition)).files.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((FileGroup) groups.get(groupPosition)).files.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within a group only, so children of different groups share ids;
		// hasStableIds returning false tells the list not to rely on them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = row(convertView, parent);
		FileGroup group = (FileGroup) getGroup(groupPosition);
		((TextView) v.findViewById(R.id.row_title)).setText(group.name);
		((TextView) v.findViewById(R.id.row_summary)).setText(String.valueOf(group.files.size()));
		// Both views set the check box visibility on every bind, since a row handed back for reuse
		// keeps whatever its last binding left.
		v.findViewById(R.id.row_check).setVisibility(View.GONE);
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View v = row(convertView, parent);
		FileInfoNew info = (FileInfoNew) getChild(groupPosition, childPosition);
		((TextView) v.findViewById(R.id.row_title)).setText(info.displayName);
		((TextView) v.findViewById(R.id.row_summary)).setText(info.path);
		CheckBox check = (CheckBox) v.findViewById(R.id.row_check);
		check.setVisibility(View.VISIBLE);
		check.setChecked(info.isSelected());
		return v;
	}

	private View row(View convertView, ViewGroup parent) {
		return convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.old_item_row, parent, false);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets taps on child rows reach the list's child-click handling.
		return true;
	}
}
