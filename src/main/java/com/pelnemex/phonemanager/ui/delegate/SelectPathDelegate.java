/*
 * A folder picker screen that lists only the subfolders of the current path and opens a subfolder
 * when it is tapped. Each tapped folder is appended to pathHistory before loadPath reloads the
 * list. In edit mode a tap toggles that row's selection instead. initViews must run before
 * loadPath, because loadPath uses backView and adapter.
 */
package com.pelnemex.phonemanager.ui.delegate;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnemex.common.file.FileUtils;
import com.pelnemex.mvpframe.view.Callback;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.data.AppSettings;
import com.pelnemex.phonemanager.ui.adapter.FileAdapter;
import com.pelnemex.phonemanager.util.CacheDirs;
import com.pelnemex.phonemanager.util.FileOpenUtils;
import com.device.data.model.FileEntry;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class SelectPathDelegate extends ScreenDelegate {

    public TextView backView;
    public ImageView addDirView;
    public ListView dirListView;
    public Button saveButton;

    public FileAdapter adapter;
    /**
     * Each folder opened by a tap is appended here. Nothing in this class removes entries.
     */
    public List<String> pathHistory = new LinkedList<>();
    public String currentPath;

    private Activity activity;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_path;
    }

    @Override
    public void initViews() {
        super.initViews();

        activity = this.getActivity();

        backView = (TextView) findView(R.id.tv_back);
        addDirView = (ImageView) findView(R.id.iv_add_dir);
        dirListView = (ListView) findView(R.id.lv_dir_list);
        saveButton = (Button) findView(R.id.btn_save);

        adapter = new FileAdapter(activity);
        adapter.setSelectionListener(selectionListener);
        // The list starts empty and stays empty until the first loadPath call.
        adapter.getItems().clear();
        dirListView.setAdapter(adapter);
        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.isEditMode()) {
                    adapter.toggleSelection(position);
                    updateSelectionCount();
                } else {
                    FileEntry fileItem = (FileEntry) adapter.getItem(position);
                    // A row whose path equals the folder already shown is ignored, so the same
                    // path is never pushed twice in a row.
                    if (fileItem.path.equals(currentPath)) {
                        return;
                    }
                    File file = new File(fileItem.path);
                    if (file.isDirectory()) {
                        String newPath = file.getAbsolutePath();
                        pathHistory.add(newPath);
                        loadPath(newPath);
                    } else {
                        FileOpenUtils.openFile(getActivity(), fileItem.path);
                    }
                }
            }
        });
    }

    /**
     * currentPath and the title are set first, even for an empty or null path. In that case the
     * list is left cleared and edit mode is not reset.
     */
    public void loadPath(String pathName) {
        currentPath = pathName;
        backView.setText(FileUtils.getFileName(currentPath));
        adapter.clearItems();
        if (!TextUtils.isEmpty(pathName)) {
            // Only folders are requested. Dot-named entries such as ".cache" are left out unless
            // the settings allow hidden files. Folders come back sorted by name, ignoring case.
            List<FileEntry> list = CacheDirs.listFileItems(new File(pathName), true, !AppSettings.getInstance().isDisplayHiddenFiles());
            adapter.setItems(list);
            // Edit mode is turned off on each load, so a selection does not carry over into the
            // new folder.
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateSelectionCount() {
        // Reads the selected and total item counts; the results are not used
        adapter.getSelectedItems().size();
        adapter.getItems().size();
    }

    /**
     * The adapter calls this when a selection changes. Outside edit mode it does nothing.
     */
    private Callback<Integer> selectionListener = new Callback<Integer>() {
        @Override
        public void onCallback(Integer data) {
            if (adapter.isEditMode()) {
                updateSelectionCount();
            }
        }
    };

}
