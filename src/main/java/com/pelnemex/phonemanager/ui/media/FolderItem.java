/*
 * Binds one file-list row: name, modified date, size, a selection marker and an icon chosen by the
 * file's type. For type 1 rows the size is hidden and the date view shows a child count instead.
 * That count is worked out on BackgroundExecutor and posted back through MainThread. Two view tags
 * carry row state: the icon's tag holds the path last loaded, so a rebound row skips reloading,
 * and the date view's tag holds the folder whose count may still land there. initViews must run
 * before bind or setChecked.
 */
package com.pelnemex.phonemanager.ui.media;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.thread.BackgroundExecutor;
import com.pelnemex.mvpframe.view.BaseDelegate;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.data.AppSettings;
import com.pelnemex.phonemanager.filemanager.FileIconMapper;
import com.pelnemex.phonemanager.filemanager.ThumbnailCache;
import com.pelnemex.phonemanager.ui.thumbnail.ThumbnailLoader;
import com.pelnemex.phonemanager.util.MainThread;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.device.data.model.FileEntry;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 文件夹项目
 */
public class FolderItem extends BaseDelegate {
    public ImageView radio;
    public ImageView icon;
    public TextView nameView;
    public TextView dateView;
    public TextView sizeView;
    private Activity activity;

    @Override
    public int getLayoutId() {
        return R.layout.list_item_folder;
    }

    @Override
    public void initViews() {
        super.initViews();
        activity = getActivity();
        radio = (ImageView) findView(R.id.iv_radio);
        icon = (ImageView) findView(R.id.iv_item_icon);
        nameView = (TextView) findView(R.id.tv_item_name);
        dateView = (TextView) findView(R.id.tv_item_date);
        sizeView = (TextView) findView(R.id.tv_item_size);
    }

    /**
     * df is the drawable resource shown when the path is empty, and drawn first while a
     * type-specific thumbnail loads. selectable only toggles the radio's visibility; its checked
     * state comes from setChecked.
     */
    public void bind(FileEntry data, boolean selectable, int df) {
        if (selectable) {
            radio.setVisibility(View.VISIBLE);
        } else {
            radio.setVisibility(View.GONE);
        }

        nameView.setText(data.showName);
        // modifyTime is scaled by 1000 in long arithmetic, so the multiplication cannot overflow
        // int before DateFormatter receives it.
        dateView.setText(DateFormatter.formatDate(data.modifyTime * 1000L));
        sizeView.setText(Formatter.formatFileSize(activity, data.size));

        // Cleared so a count still pending for an earlier folder in this row is dropped.
        dateView.setTag(null);
        String path = data.path;
        // With no path the default icon is shown and the tag is cleared, so the next entry bound
        // with a real path is always loaded.
        if (TextUtils.isEmpty(path)) {
            icon.setImageResource(df);
            icon.setTag(null);
        } else {
            File file = new File(path);
            int type = FileIconMapper.getType(file);
            // For type 1 the date text set above is replaced by a count. The size is made
            // INVISIBLE rather than GONE, so the row keeps its layout.
            if (type == 1) {
                sizeView.setVisibility(View.INVISIBLE);
                loadFileCount(dateView, file);
            } else {
                sizeView.setVisibility(View.VISIBLE);
            }

            String tag = (String) icon.getTag();
            // Reloading is skipped when the icon already shows this path, as when a recycled row
            // is rebound to the same entry. On a change the default is drawn first, so the
            // previous entry's image does not stay visible while the new one loads.
            if (!path.equals(tag)) {
                icon.setImageResource(df);

                switch (type) {
                    case 2:
                        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), icon, ThumbnailCache.getInstance().getAlbumOptions());
                        break;

                    case 3:
                        ThumbnailLoader.create (3,
                                ThumbnailLoader.LoadOrder.LIFO)
                                .load(path, icon, ThumbnailCache.getInstance().getAudioLoader());
                        break;

                    case 4:
                        ThumbnailLoader.create (3,
                                ThumbnailLoader.LoadOrder.LIFO)
                                .load(path, icon, ThumbnailCache.getInstance().getVideoLoader());
                        break;

                    case 10:
                        ThumbnailLoader.create (3,
                                ThumbnailLoader.LoadOrder.LIFO)
                                .load(path, icon, ThumbnailCache.getInstance().getApkLoader());
                        break;

                    // Other types keep the default icon but still record the path, so later binds
                    // of the same entry do nothing to the icon.
                    default:
                }
                icon.setTag(path);
            }
        }
    }

    /**
     * The count starts at 0, and the folder is stored in the tag before the task starts. The
     * posted result is written only if the tag still holds that same File object and the activity
     * is not finishing. Because the check is by identity, any later bind, even for the same path,
     * causes this result to be dropped.
     */
    private void loadFileCount (TextView countView, File folder) {
        countView.setText (activity.getString(R.string.category_count, 0));
        countView.setTag(folder);

        BackgroundExecutor.getInstance().execute(new Runnable () {
            @Override
            public void run() {
                int count;

                // File.list returns null when the path cannot be listed as a directory or reading
                // fails, and that case is shown as 0.
                String[] children = folder.list(visibleFilter);
                count = children == null ? 0 : children.length;

                final int finalCount = count;
                MainThread.getInstance().post(new Runnable () {
                    @Override
                    public void run() {
                        File tagged = (File) countView.getTag();
                        if (activity != null && !activity.isFinishing() && folder == tagged) {
                            countView.setText (activity.getString(R.string.category_count, finalCount));
                        }
                    }
                });
            }
        });
    }

    public static FilenameFilter visibleFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // With hidden files shown, every name counts. Otherwise empty names and names starting
            // with a dot are skipped, so a folder holding ".nomedia" and "a.jpg" counts 1.
            return AppSettings.getInstance().isDisplayHiddenFiles() || (!TextUtils.isEmpty(name) && !name.startsWith("."));
        }
    };

    public void setChecked(boolean checked) {
        radio.setSelected(checked);
    }
}
