/*
 * Holds the photo list and a selection list. setItems, setEditMode, selectAll and clearSelection
 * each redraw the grid, but no selection count is reported, unlike in FileAdapter. Each bind
 * attaches a fresh click listener that captures that cell's photo, toggles it while edit mode is
 * on, and then forwards the clicked view to the listener.
 */
package com.pelnemex.phonemanager.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.media.library.model.PhotoItem;
import com.pelnemex.mvpframe.view.Callback;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.ui.media.PhotoGridItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Photos as PhotoGridItem cells. A click selects the cell in edit mode, then reports the cell
 * (tagged with its position under R.id.tag_data) to the item click listener.
 */
public class PhotoAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<PhotoItem> items = new ArrayList<>();
    private final List<PhotoItem> selectedItems = new ArrayList<>();
    private boolean editMode;
    private Callback<View> itemClickListener;

    public PhotoAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItemClickListener(Callback<View> listener) {
        this.itemClickListener = listener;
    }

    public List<PhotoItem> getItems() {
        return items;
    }

    /**
     * A null list empties the grid. The selection is left as it is.
     */
    public void setItems(List<PhotoItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public List<PhotoItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Clearing first keeps photos that are already selected from being added twice.
     */
    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PhotoGridItem cell;
        if (convertView == null) {
            cell = new PhotoGridItem();
            cell.create(activity.getLayoutInflater(), parent, null);
            convertView = cell.getRootView();
            // The holder goes in the plain tag and the position in the R.id.tag_data slot, so
            // neither overwrites the other.
            convertView.setTag(cell);
        } else {
            cell = (PhotoGridItem) convertView.getTag();
        }
        final PhotoItem item = items.get(position);
        cell.bind(item, editMode);
        cell.setChecked(selectedItems.contains(item));
        // Rewritten on each bind because a recycled view may still carry another position; the
        // click listener reads it to find the photo.
        convertView.setTag(R.id.tag_data, position);
        // A new listener replaces the old one on each bind, so item and cell always match the
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editMode is read at click time, not bind time, so a mode change applies even
                // before the grid redraws.
                if (editMode) {
                    if (!selectedItems.remove(item)) {
                        selectedItems.add(item);
                    }
                    // Only this cell is updated; the grid is not notified.
                    cell.setChecked(selectedItems.contains(item));
                }
                // Called in both modes and after any toggle, so the listener sees the updated
                // selection.
                if (itemClickListener != null) {
                    itemClickListener.onCallback(v);
                }
            }
        });
        return convertView;
    }
}
