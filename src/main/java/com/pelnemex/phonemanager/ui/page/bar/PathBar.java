/*
 * Rebuilds a row of path buttons on each update and remembers the path for StoragePresenter's back
 * handling. Each button carries the full path it stands for and reports it through the listener
 * when tapped. The row is cleared first, so each update replaces the buttons rather than adding to
 * them.
 */
package com.pelnemex.phonemanager.ui.page.bar;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;

import java.io.File;

/**
 * The storage page's bar: the current path as buttons (the storage list, the root's name, then
 * each folder below the root) and the edit button.
 */
public class PathBar {
    public View root;
    public View editButton;
    private final LinearLayout pathLayout;
    private String currentPath;
    private OnPathClickListener listener;

    public interface OnPathClickListener {
        void onPathClick(String path);
    }

    public PathBar(View parent) {
        root = parent.findViewById(R.id.bar_path);
        editButton = root.findViewById(R.id.iv_bar_edit);
        pathLayout = root.findViewById(R.id.ll_path);
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setOnPathClickListener(OnPathClickListener listener) {
        this.listener = listener;
    }

    public void update(Activity activity, String rootPath, String rootName, String path) {
        // The path is stored even when only the first button is drawn.
        currentPath = path;
        pathLayout.removeAllViews();
        // The storage-list button comes first and points at the separator, the path
        // StoragePresenter treats as the top.
        addButton(activity, activity.getString(R.string.storage_home), File.separator);
        // A path outside rootPath shows only that first button.
        if (TextUtils.isEmpty(path) || File.separator.equals(path) || !path.startsWith(rootPath)) {
            return;
        }
        addButton(activity, rootName != null ? rootName : new File(rootPath).getName(), rootPath);
        // Example: with rootPath /storage/emulated/0 and path /storage/emulated/0/DCIM/Camera, sub
        // is /DCIM/Camera; the empty first part of the split is skipped, and buttons follow for
        // .../DCIM and .../DCIM/Camera.
        String sub = path.substring(rootPath.length());
        String built = rootPath;
        for (String name : sub.split(File.separator)) {
            if (!name.isEmpty()) {
                built = built + File.separator + name;
                addButton(activity, name, built);
            }
        }
    }

    private void addButton(Activity activity, String name, final String path) {
        TextView button = (TextView) activity.getLayoutInflater().inflate(R.layout.item_path, pathLayout, false);
        button.setText(name + " >");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set do nothing; each button keeps its own path.
                if (listener != null) {
                    listener.onPathClick(path);
                }
            }
        });
        pathLayout.addView(button);
    }
}
