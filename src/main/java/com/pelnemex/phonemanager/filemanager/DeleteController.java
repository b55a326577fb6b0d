/*
 * Runs a delete from the UI. confirmDelete stores the items and shows a confirmation dialog.
 * Confirming shows a loading dialog and passes the items to the shared FileDeleter. When the
 * deleter finishes, the reported paths are matched back to the chosen items and passed to
 * DeleteCallback on the UI thread.
 */
package com.pelnemex.phonemanager.filemanager;

import android.app.Activity;
import android.view.View;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.ui.dialog.DeleteConfirmDialog;
import com.pelnemex.phonemanager.ui.dialog.LoadingDialog;
import com.storage.data.model.FileItem;

import java.util.ArrayList;
import java.util.List;

public class DeleteController {

    private FileDeleter fileDeleter;
    private DeleteConfirmDialog confirmDialog;
    private LoadingDialog progressDialog;
    private DeleteCallback callback;
    private List<? extends FileItem> items;
    private Activity activity;

    public interface DeleteCallback {
        void onDeleted(List<FileItem> items);
    }

    public DeleteController(Activity activity) {
        this.activity = activity;
        setup();
    }

    /**
     * FileDeleter is one process-wide instance, so constructing another controller replaces this
     * context and listener, and only the newest controller receives results.
     */
    private void setup() {
        fileDeleter = FileDeleter.getInstance();
        fileDeleter.setContext(activity);
        fileDeleter.setListener(new FileDeleter.DeleteListener() {
            @Override
            public void onFinished(List<String> deletedPaths) {
                // The match runs here, on the deleter's background thread, because the deleter
                // clears this same path list with reset() as soon as this callback returns.
                final List<FileItem> deletedItems = new ArrayList<FileItem>();
                if (items != null) {
                    ArrayList<FileItem> itemsCopy = new ArrayList<FileItem>(items);
                    for (FileItem item : itemsCopy) {
                        if (deletedPaths.contains(item.path)) {
                            deletedItems.add(item);
                        }
                    }
                }
                // Dialogs and the callback must be touched on the UI thread. The callback gets
                // only the items whose path was reported deleted, which may be an empty list.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (callback != null) {
                            callback.onDeleted(deletedItems);
                        }
                    }
                });
            }
        });
        confirmDialog = new DeleteConfirmDialog(activity);
        confirmDialog.setTitle(R.string.dialog_delete_hint);
        confirmDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // A null or empty selection just closes the dialog, without starting a task or
                // calling back.
                if (items != null && items.size() > 0) {
                    progressDialog.show();
                    fileDeleter.delete(items);
                }
            }
        });
        progressDialog = new LoadingDialog(activity, activity.getString(R.string.dialog_deleting_hint));
    }

    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    public void confirmDelete(List<? extends FileItem> items) {
        this.items = items;
        confirmDialog.show();
    }
}
