/*
 * Keeps two lists: items backs the rows, and selectedItems holds entries picked in edit mode,
 * matched by equals. Selection changes go through notifySelection, which redraws the list and
 * reports the new count. setItems and clearItems do neither, so callers refresh the list
 * themselves. getView reuses FolderItem holders kept in each row's tag.
 */
package com.pelnemex.phonemanager.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.device.data.model.FileEntry;
import com.pelnemex.mvpframe.view.Callback;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.filemanager.FileIconMapper;
import com.pelnemex.phonemanager.ui.media.FolderItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Files and folders as FolderItem rows; in edit mode rows carry a radio and can be selected.
 */
public class FileAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<FileEntry> items = new ArrayList<>();
    /**
     * Entries stay in pick order; a second toggle of the same entry removes it rather than adding
     * it again.
     */
    private final List<FileEntry> selectedItems = new ArrayList<>();
    private boolean editMode;
    private boolean selectable;
    private Callback<Integer> selectionListener;

    public FileAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setSelectionListener(Callback<Integer> listener) {
        this.selectionListener = listener;
    }

    public List<FileEntry> getItems() {
        return items;
    }

    /**
     * Clears before copying, so null empties the adapter. The selection is left as it is and
     * nothing is notified.
     */
    public void setItems(List<FileEntry> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    /**
     * Unlike setItems, this also drops the selection, still without notifying.
     */
    public void clearItems() {
        items.clear();
        selectedItems.clear();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Whether the listed entries are the storage roots (true) or a folder's children.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public List<FileEntry> getSelectedItems() {
        return selectedItems;
    }

    /**
     * remove returns false when the entry was not selected, and only then is it added. Tapping row
     * 2 twice with nothing else selected reports 1, then 0.
     */
    public void toggleSelection(int position) {
        FileEntry item = items.get(position);
        if (!selectedItems.remove(item)) {
            selectedItems.add(item);
        }
        notifySelection();
    }

    /**
     * Clearing first keeps entries that are already selected from being listed twice.
     */
    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(items);
        notifySelection();
    }

    public void clearSelection() {
        selectedItems.clear();
        notifySelection();
    }

    private void notifySelection() {
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onCallback(selectedItems.size());
        }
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
        // The position serves as the id, so an id follows the row, not the entry, after setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderItem row;
        if (convertView == null) {
            row = new FolderItem();
            row.create(activity.getLayoutInflater(), parent, null);
            convertView = row.getRootView();
            convertView.setTag(row);
        } else {
            row = (FolderItem) convertView.getTag();
        }
        FileEntry item = items.get(position);
        // Storage roots all get the same storage icon; otherwise FileIconMapper picks an icon from
        // the file at the entry's path.
        row.bind(item, editMode, selectable ? R.mipmap.storage_df : FileIconMapper.getIcon(new File(item.path)));
        // Set on every bind because a recycled row would otherwise keep the previous entry's
        // checked state.
        row.setChecked(selectedItems.contains(item));
        return convertView;
    }
}
