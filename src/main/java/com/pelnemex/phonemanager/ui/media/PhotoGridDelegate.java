/*
 * Shows one PhotoFolder's photos in a grid, with a toolbar for browsing and a select bar plus
 * delete bar for edit mode. updateEmptyState puts the page back in browsing mode and shows either
 * the grid or an empty hint; enterEditMode swaps the bars and turns on the adapter's edit mode.
 * Deletions, through DeleteController or removeItem, are applied to both the folder's children and
 * the adapter's list, and the folder's count is reset from the adapter. A tap outside edit mode
 * opens ImageGalleryActivity at the tapped position. initViews must run before bindCategory or
 * removeItem, since both use the adapter and bars it creates.
 */
package com.pelnemex.phonemanager.ui.media;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.pelnemex.mvpframe.view.BaseDelegate;
import com.pelnemex.mvpframe.view.Callback;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.filemanager.DeleteController;
import com.pelnemex.phonemanager.ui.activity.ImageGalleryActivity;
import com.pelnemex.phonemanager.ui.adapter.PhotoAdapter;
import com.pelnemex.phonemanager.ui.model.PhotoFolder;
import com.pelnemex.phonemanager.ui.page.bar.DeleteBar;
import com.pelnemex.phonemanager.ui.page.bar.SelectBar;
import com.pelnemex.phonemanager.ui.page.bar.ToolBar;
import com.storage.data.model.FileItem;
import com.media.library.model.PhotoItem;

import java.util.List;

/**
 * 照片九宫格
 */
public class PhotoGridDelegate extends BaseDelegate {
    private String tag = "PhotoGridDelegate";

    private RelativeLayout emptyHint;
    private GridView gridView;
    public PhotoAdapter adapter;

    public ToolBar toolbar;
    private SelectBar selectBar;
    private DeleteBar deleteBar;

    /**
     * Set at the end of initViews; refresh does nothing until then.
     */
    private boolean initialized = false;

    private PhotoFolder category;

    public Activity activity;

    /**
     * The adapter is emptied and given the folder's children. The selection is then cleared and
     * the page is put back in browsing mode.
     */
    public void bindCategory (PhotoFolder category) {
        this.category = category;
        setTitle (category.title);
        adapter.getItems().clear();
        adapter.setItems(category.children);
        adapter.clearSelection();
        updateEmptyState();
    }

    public void refresh() {
        if (!initialized) return;

        if (adapter != null) {
            adapter.setEditMode(false);
            adapter.clearSelection();
        }

        updateEmptyState();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo;
    }

    @Override
    public void initViews() {
        super.initViews();
        activity = getActivity();

        selectBar = new SelectBar(getRootView());
        deleteBar = new DeleteBar(getRootView());
        toolbar = new ToolBar(getRootView());

        emptyHint = (RelativeLayout) findView(R.id.rl_empty_hint);
        gridView = (GridView) findView(R.id.gv_grid);
        adapter = new PhotoAdapter(activity);
        adapter.setItemClickListener(itemClickListener);

        gridView.setAdapter(adapter);

        bindListeners();
        updateSelectionCount();
        initialized = true;
    }

    /**
     * Select-all shows as selected when the selected count equals the total. With an empty list 0
     * equals 0, so it is selected then too. The count reads as selected over total, such as "2/9".
     */
    private void updateSelectionCount() {
        int selected = adapter.getSelectedItems().size();
        int count = adapter.getItems().size();
        selectBar.selectAll.setSelected(selected == count);
        selectBar.countView.setText(selected + "/" + count);
    }

    private void bindListeners() {
        toolbar.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode ();
            }
        });

        // Cancel leaves edit mode through the full reset in updateEmptyState, which also clears
        // the selection.
        selectBar.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEmptyState();
            }
        });

        selectBar.selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own selected state decides the action: pressing it while selected
                // clears every selection, otherwise it selects every item.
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
                List<PhotoItem> selectedItems = adapter.getSelectedItems();
                // With nothing selected the press does nothing. DeleteController receives the
                // selected items and reports the files it deleted back through the callback.
                if (selectedItems.size() > 0) {
                    DeleteController controller = new DeleteController(activity);
                    controller.setCallback(new DeleteController.DeleteCallback() {
                        @Override
                        public void onDeleted(List<FileItem> deleted) {
                            if (deleted.size() > 0) {
                                // Only the items whose files were deleted are removed.
                                category.children.removeAll(deleted);
                                adapter.getItems().removeAll(deleted);
                            }
                            // The folder's count is taken from the adapter's list, so it matches
                            // the grid even when some files were not deleted. Edit mode stays on
                            // unless the grid became empty.
                            category.count = adapter.getItems().size ();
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
     * Removes one photo from the folder, the selection and the grid. A null item, or a call before
     * bindCategory or initViews, is ignored.
     */
    public void removeItem(PhotoItem item) {
        if (item == null || category == null || adapter == null) return;
        category.children.remove(item);
        adapter.getSelectedItems().remove(item);
        adapter.getItems().remove(item);
        category.count = adapter.getItems().size();
        updateSelectionCount();
        if (adapter.getItems().size() == 0) {
            updateEmptyState();
        }
    }

    /**
     * Used both to leave edit mode and to refresh the empty hint, so every call ends edit mode and
     * drops the selection. The edit button is disabled when there is nothing to edit.
     */
    private void updateEmptyState() {
        selectBar.root.setVisibility(View.INVISIBLE);
        deleteBar.root.setVisibility(View.GONE);
        toolbar.root.setVisibility(View.VISIBLE);

        adapter.setEditMode(false);
        adapter.clearSelection();
        selectBar.selectAll.setSelected(false);

        boolean noData = adapter.getItems().size() == 0;
        if (noData) {
            emptyHint.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);
        } else {
            emptyHint.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }

        toolbar.editButton.setEnabled(!noData);
    }

    private void enterEditMode() {
        selectBar.root.setVisibility(View.VISIBLE);
        deleteBar.root.setVisibility(View.VISIBLE);
        toolbar.root.setVisibility(View.INVISIBLE);
        adapter.setEditMode(true);
        updateSelectionCount();
    }

    private Callback<View> itemClickListener = new Callback<View>() {
        @Override
        public void onCallback(View view) {
            // In edit mode only the count is refreshed here.
            if (adapter.isEditMode()) {
                updateSelectionCount();
            } else {
                // The position is read from the view's tag_data tag and unboxed to int, so that
                // tag must hold an Integer. The list is handed to the gallery through a static
                // setter before the activity starts.
                int position = (int) view.getTag(R.id.tag_data);
                if (activity != null && !activity.isFinishing()) {
                    ImageGalleryActivity.setPhotoList(adapter.getItems());
                    Intent intent = new Intent(activity, ImageGalleryActivity.class);
                    intent.putExtra("position", position);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.fade_in_in, R.anim.fade_in_out);
                }
            }
        }
    };

    public void setTitle(String title) {
        toolbar.titleView.setText(title);
    }
}
