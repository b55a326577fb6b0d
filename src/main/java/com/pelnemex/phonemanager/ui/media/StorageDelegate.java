/*
 * Browses the device's storage: first a list of storage roots, then the folders and files under a
 * chosen root, with a path bar above the list. Tapping a folder saves the list's scroll position
 * under the current path's depth, then loads the folder with the position stored for its own
 * depth. Tapping a file opens it, and path bar clicks jump back up. currentRoot follows the last
 * root tapped and sets how far up a folder list may go before the root list is shown again. Edit
 * mode, select-all and deletion work through the select and delete bars, and updateEmptyState
 * resets them after every load.
 */
package com.pelnemex.phonemanager.ui.media;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelnemex.common.storage.StoragePaths;
import com.pelnemex.mvpframe.view.BaseDelegate;
import com.pelnemex.mvpframe.view.Callback;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.data.AppSettings;
import com.pelnemex.phonemanager.filemanager.DeleteController;
import com.pelnemex.phonemanager.ui.adapter.FileAdapter;
import com.pelnemex.phonemanager.ui.page.bar.DeleteBar;
import com.pelnemex.phonemanager.ui.page.bar.PathBar;
import com.pelnemex.phonemanager.ui.page.bar.SelectBar;
import com.pelnemex.phonemanager.util.CacheDirs;
import com.pelnemex.phonemanager.util.FileOpenUtils;
import com.device.data.model.FileEntry;
import com.storage.data.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储
 */
public class StorageDelegate extends BaseDelegate {
    private String tag = "StorageDelegate";

    /**
     * Read once when the delegate is built. currentRoot starts as the first root, so the list must
     * not be empty.
     */
    private List<String> rootPaths = StoragePaths.getRootPaths();
    private String currentRoot = rootPaths.get(0);

    private RelativeLayout emptyHint;
    private ListView listView;
    public FileAdapter adapter;

    public PathBar pathBar;
    private SelectBar selectBar;
    private DeleteBar deleteBar;

    private boolean initialized = false;

    public void refresh () {
        if (!initialized) return;

        if (adapter != null) {
            adapter.setEditMode(false);
            adapter.clearSelection();
        }

        updateEmptyState();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_storage;
    }

    @Override
    public void initViews() {
        super.initViews();

        selectBar = new SelectBar(getRootView());
        deleteBar = new DeleteBar(getRootView());
        pathBar = new PathBar(getRootView());

        emptyHint = (RelativeLayout) findView(R.id.rl_empty_hint);
        listView = (ListView) findView(R.id.lv_list);
        adapter = new FileAdapter(getActivity());
        adapter.setSelectionListener(selectionListener);
        adapter.getItems().clear();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (adapter.isEditMode()) {
                    adapter.toggleSelection(position);
                    updateSelectionCount();
                } else {
                    FileEntry item = (FileEntry) adapter.getItem(position);
                    // Tapping a root entry makes it the current root, which loadDirectory then
                    // uses as the shortest path it will list as a folder.
                    if (rootPaths.contains(item.path)) {
                        currentRoot = item.path;
                    }

                    File file = new File (item.path);
                    if (file.isDirectory()) {
                        // 记录滑动的位置
                        int targetPosition = listView.getFirstVisiblePosition ();
                        View firstView = listView.getChildAt(0);
                        int top = 0;
                        if (firstView != null) {
                            top = firstView.getTop();
                        }
                        saveScrollState(pathBar.getCurrentPath(), targetPosition, top);

                        // 读取文件夹
                        String path = file.getAbsolutePath();
                        loadDirectory(path, getScrollState(path));
                    } else {
                        FileOpenUtils.openFile(getActivity(), item.path);
                    }
                }
            }
        });

        // The first load starts from the root list. getScrollState returns null here because no
        // depth slots exist yet, so the list starts at the top, and loadDirectory then fills the
        // slots.
        loadDirectory(File.separator, getScrollState(File.separator));
        bindListeners();
        updateSelectionCount();
        initialized = true;
    }

    /**
     * A null state scrolls to the top; otherwise the list is restored to the given position and
     * pixel offset.
     */
    public void loadDirectory(String path, StorageDelegate.ScrollState state) {
        adapter.clearItems();

        // A folder is listed only when its path is at least as long as the current root. For
        // example, with current root "/a/b", the path "/a/b/c" lists that folder, while "/a" is
        // shorter and falls back to the root list. Hidden files are left out unless the setting
        // shows them.
        if (!TextUtils.isEmpty(path) && !File.separator.equals(path) && path.length() >= currentRoot.length()) {
            adapter.setItems(CacheDirs.listFileItems(new File(path), false, !AppSettings.getInstance().isDisplayHiddenFiles()));
            adapter.setSelectable(false);
            pathBar.editButton.setVisibility(View.VISIBLE);
        } else {
            adapter.setItems(getRootEntries());
            adapter.setSelectable(true);
            // The bar then stands on the list of storages, where the next back leaves the page.
            path = File.separator;
            pathBar.editButton.setVisibility(View.INVISIBLE);

            // Returning to the root list zeroes every saved scroll position, so the next walk into
            // a storage starts at the top.
            resetScrollStates();
        }

        adapter.notifyDataSetChanged();

        // 设置滚动条
        if (state == null) {
            listView.setSelectionFromTop(0, 0);
        } else {
            // The adapter is set again before the position is restored. setSelectionFromTop takes
            // the row index and top pixel offset saved in ScrollState.
            listView.setAdapter (adapter);
            Log.d(tag, "refreshList : " + state.position + ", " + state.offset);
            listView.setSelectionFromTop (state.position, state.offset);
        }

        adapter.notifyDataSetChanged();

        String rootName = null;
        // The path bar's label is the phone name when the path contains the phone path. Failing
        // that, it is the SD name when the path contains the first SD path; otherwise it is null.
        if (!TextUtils.isEmpty(path)) {
            if (path.contains(StoragePaths.getPhonePath())) {
                rootName = getActivity().getResources().getString(R.string.space_phone);
            } else if (StoragePaths.getSdPaths().size() > 0 && path.contains(StoragePaths.getSdPaths().get(0))) {
                rootName = getActivity().getResources().getString(R.string.space_sd);
            }
        }

        pathBar.update(getActivity(), currentRoot, rootName, path);
        // Every load ends by leaving edit mode and updating the empty hint.
        updateEmptyState();
    }

    private Callback<Integer> selectionListener = new Callback<Integer>() {
        @Override
        public void onCallback(Integer integer) {
            // Selection changes outside edit mode leave the select bar untouched.
            if (adapter.isEditMode()) {
                updateSelectionCount();
            }
        }
    };

    private void updateSelectionCount() {
        int selected = adapter.getSelectedItems().size();
        int count = adapter.getItems().size();
        // When selected equals total, including 0 of 0, select-all shows as selected; the count
        // reads like "3/12".
        selectBar.selectAll.setSelected(selected == count);
        selectBar.countView.setText(selected + "/" + count);
    }

    private  void bindListeners () {
        pathBar.setOnPathClickListener(new PathBar.OnPathClickListener() {
            @Override
            public void onPathClick(String path) {
                loadDirectory(path, getScrollState(path));
            }
        });
        pathBar.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });

        selectBar.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEmptyState();
            }
        });

        selectBar.selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectBar.selectAll.isSelected()) {
                    adapter.clearSelection();
                    selectBar.selectAll.setSelected(false);
                } else {
                    adapter.selectAll();
                    selectBar.selectAll.setSelected(true);
                }
                updateSelectionCount();
            }
        });

        deleteBar.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<FileEntry> selectedItems = adapter.getSelectedItems();
                // A press with nothing selected does nothing. DeleteController receives the
                // selected entries and reports the deleted files back through the callback.
                if (selectedItems.size() > 0) {
                    DeleteController controller = new DeleteController(getActivity());
                    controller.setCallback(new DeleteController.DeleteCallback() {
                        // Only the adapter's list is updated, and only with the items whose files
                        // were deleted. Edit mode only ends when the list becomes empty.
                        @Override
                        public void onDeleted(List<FileItem> deleted) {
                            if (deleted.size() > 0) {
                                adapter.getItems().removeAll(deleted);
                            }
                            adapter.clearSelection();
                            updateSelectionCount();
                            if (adapter.getItems().size() == 0) {
                                updateEmptyState();
                            }
                        }
                    });
                    controller.confirmDelete(selectedItems);
                }
            }
        });
    }

    /**
     * Ends edit mode, clears the selection, and shows the empty hint in place of the list when
     * there are no entries. The edit button is only enabled or disabled here, so the visibility
     * loadDirectory gave it is kept.
     */
    private void updateEmptyState() {
        selectBar.root.setVisibility(View.INVISIBLE);
        deleteBar.root.setVisibility(View.GONE);
        pathBar.root.setVisibility(View.VISIBLE);

        adapter.setEditMode(false);
        adapter.clearSelection();
        selectBar.selectAll.setSelected(false);

        boolean noData = adapter.getItems().size() == 0;
        if (noData) {
            emptyHint.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            emptyHint.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        pathBar.editButton.setEnabled(!noData);
    }

    private void enterEditMode() {
        selectBar.root.setVisibility(View.VISIBLE);
        deleteBar.root.setVisibility(View.VISIBLE);
        pathBar.root.setVisibility(View.INVISIBLE);
        adapter.setEditMode(true);
        updateSelectionCount();
    }

    /**
     * Builds the root list from rootPaths, skipping any root that does not exist or that
     * FileEntry.fromFile does not turn into an entry. The phone path and any SD path get their
     * localized names; other roots keep the name fromFile gave them.
     */
    public List<FileEntry> getRootEntries() {

        List<FileEntry> entries = new ArrayList<>();
        for (String rootPath: rootPaths) {
            File file = new File (rootPath);
            if (file.exists()) {

                FileEntry entry = FileEntry.fromFile(file);
                if (entry != null) {
                    if (StoragePaths.getPhonePath().equals(entry.path)) {
                        entry.showName = getActivity().getResources().getString(R.string.space_phone);
                    } else if (StoragePaths.getSdPaths().contains(entry.path)) {
                        entry.showName = getActivity().getResources().getString(R.string.space_sd);
                    }

                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    // 按目录深度保存的滚动位置
    private final List<ScrollState> scrollStates = new ArrayList<>();
    /**
     * Depth is the length of the absolute path split on the separator: "/a/b" splits into "", "a"
     * and "b" and uses slot 3. Paths with 20 or more parts are neither saved nor restored.
     */
    private final int maxDepth = 20;
    /**
     * Fills exactly maxDepth zeroed slots; saveScrollState and getScrollState both index into
     * these slots.
     */
    public void resetScrollStates () {
        scrollStates.clear();

        for (int i = 0; i < maxDepth; ++i) {
            scrollStates.add(new ScrollState(0, 0));
        }
    }
    /**
     * Only existing paths are stored. After the slot for this depth is written, every deeper slot
     * is zeroed, so a folder opened from here starts at the top while this level keeps its place.
     * For example, saving at "/a/b" writes slot 3 and zeroes slots 4 to 19.
     */
    public void saveScrollState (String path, int position, int offset) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File (path);
            if (file.exists()) {
                String[] names = file.getAbsolutePath().split(File.separator);
                if (names != null && names.length < maxDepth) {
                    ScrollState state = scrollStates.get(names.length);
                    state.position = position;
                    state.offset = offset;
                    Log.d(tag, "set: " + path);
                    Log.d(tag, "set: " + state.position + ", " + state.offset);

                    for (int i = names.length + 1; i < maxDepth; ++i) {
                        state = scrollStates.get(i);
                        state.position = 0;
                        state.offset = 0;
                    }
                }
            }
        }
    }
    /**
     * Returns the stored slot object itself, so a later save at the same depth changes what an
     * earlier caller holds. It returns null for an empty or missing path, and for any path while
     * the slots are still empty. "/" splits into an empty array and maps to slot 0.
     */
    public ScrollState getScrollState (String path) {
        ScrollState state = null;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                String[] names = file.getAbsolutePath().split(File.separator);
                if (names != null && names.length < scrollStates.size()) {
                    ScrollState newState = scrollStates.get(names.length);
                    Log.d(tag, "get: " + path);
                    Log.d(tag, "get: " + newState.position + ", " + newState.offset);
                    state = scrollStates.get(names.length);
                }
            }
        }

        return state;
    }
    /**
     * position is the adapter index of the first visible row, and offset is that row's top in
     * pixels, as captured when a folder is tapped.
     */
    public static class ScrollState {
        public int position;
        public int offset;
        public ScrollState (int position, int offset) {
            this.position = position;
            this.offset = offset;
        }
    }
}
