/*
 * Base of the older list adapters: getView inflates or reuses a row layout, finds its icon, title,
 * summary and check views, and hands them with the item to the subclass's bind. The items list is
 * held by reference, so a screen that edits it must call notifyDataSetChanged before the rows show
 * the change.
 */
package com.pelnemex.phone.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;

import java.util.List;

/**
 * A list of rows (icon, title, summary, check mark) over a list the screen owns and changes in
 * place; each adapter of the older screens says how one item fills a row.
 */
public abstract class RowAdapter extends BaseAdapter {
	protected final Context context;
	protected List items;

	protected RowAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of failing; getItem has no such guard.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it does not follow an item when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps whatever its last item set, so bind has to set all four views every
		// time.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.old_item_row, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
		TextView title = (TextView) convertView.findViewById(R.id.row_title);
		TextView summary = (TextView) convertView.findViewById(R.id.row_summary);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.row_check);
		bind(getItem(position), icon, title, summary, check);
		return convertView;
	}

	protected abstract void bind(Object item, ImageView icon, TextView title, TextView summary, CheckBox check);

	/**
	 * Formats a byte count as readable size text through the platform Formatter, using the
	 * context's locale.
	 */
	protected String size(long bytes) {
		return android.text.format.Formatter.formatFileSize(context, bytes);
	}
}
