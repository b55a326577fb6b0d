/*
 * Lets the user browse folders starting at the first storage root, create subfolders, and send the
 * chosen folder back to the caller. The delegate's pathHistory works as a stack: entries are
 * pushed for the root and for new folders, and back pops the last one and reloads the one before
 * it, leaving the activity once only the root remains. Save returns the delegate's current folder
 * as the "path" extra with result code 1.
 */
package com.pelnemex.phonemanager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelnemex.common.StringUtils;
import com.pelnemex.common.storage.StoragePaths;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.ui.delegate.SelectPathDelegate;
import com.pelnemex.phonemanager.ui.dialog.InputDialog;
import com.base.app.manager.ActivityStackManager;

import java.io.File;
import java.util.List;

public class SelectPathActivity extends PresenterActivity<SelectPathDelegate> {
    /**
     * Read when the instance is built; get(0) below needs at least one storage path or
     * construction throws.
     */
    private List<String> rootPaths = StoragePaths.getPaths();
    private String currentPath = rootPaths.get(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityStackManager.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Class<SelectPathDelegate> getDelegateClass() {
        return SelectPathDelegate.class;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();

        viewDelegate.backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                synchronized (this) {
                    int historySize = viewDelegate.pathHistory.size();
                    // With more than one entry, the last is popped and the previous reloaded, e.g.
                    // [root, root/DCIM] loads root again; with one entry the history is cleared
                    // and the activity closes.
                    if (historySize > 1) {
                        viewDelegate.pathHistory.remove(historySize - 1);
                        // historySize was read before the removal, so size minus 2 is now the last
                        // index.
                        String parentPath = viewDelegate.pathHistory.get(historySize - 2);
                        viewDelegate.loadPath(parentPath);
                    } else {
                        viewDelegate.pathHistory.clear();
                        leaveActivity();
                    }
                }
            }
        });

        // The root is pushed before the first load so that back at the root leaves the activity.
        viewDelegate.pathHistory.add(currentPath);
        viewDelegate.loadPath(currentPath);

        viewDelegate.saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an empty path no result is set, and the caller gets the default canceled
                // result.
                String path = viewDelegate.currentPath;
                if (!TextUtils.isEmpty(path)) {
                    Intent intent = new Intent();
                    intent.putExtra("path", path);
                    setResult(1, intent);
                }
                leaveActivity();
            }
        });

        //添加文件夹
        viewDelegate.addDirView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {

                final InputDialog inputDialog = new InputDialog(SelectPathActivity.this);
                inputDialog.setNegativeListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        inputDialog.dismiss();
                    }
                });

                inputDialog.setPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String folderName = inputDialog.getText();

                        // Errors return before dismiss, so the dialog stays open for another try.
                        if (TextUtils.isEmpty(folderName)) {
                            viewDelegate.showMessage(getString(R.string.folder_name_null));
                            return;
                        } else if (StringUtils.containsIllegalChars(folderName)) {
                            viewDelegate.showMessage(getString(R.string.folder_name_illegal));
                            return;
                        }

                        createFolder(folderName);
                        inputDialog.dismiss();
                    }
                });
                inputDialog.show();

                // Posted so the keyboard request runs after show has taken effect.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        inputDialog.showKeyboard();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The transition is then applied by leaveActivity.
        super.onBackPressed();
        leaveActivity();
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Creates one level inside the delegate's current folder (mkdir does not create missing
     * parents); an existing name or a failed mkdir shows a message, and success pushes the new
     * folder and opens it.
     */
    private void createFolder(String folderName) {

        String createPath = viewDelegate.currentPath;

        if (TextUtils.isEmpty(createPath)) {
            viewDelegate.showMessage(getString(R.string.folder_create_failed));
            return;
        }

        File newDir = new File(createPath, folderName);

        if (newDir.exists()) {
            viewDelegate.showMessage(getString(R.string.folder_exist));
        } else {
            if (newDir.mkdir()) {
                String newDirPath = newDir.getAbsolutePath();
                viewDelegate.pathHistory.add(newDirPath);
                viewDelegate.loadPath(newDirPath);
            } else {
                viewDelegate.showMessage(getString(R.string.folder_create_failed));
            }
        }

    }

    private void leaveActivity() {
        finish();
        // The slide transition is set right after finish so it applies to this close.
        overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
    }

}
