/*
 * Opens a local file with ACTION_VIEW. The file is shared through the app's FileProvider with read
 * permission granted, and its MIME type is taken from the file extension. A toast is shown when no
 * app can take the intent or access is refused.
 */
package com.pelnemex.phonemanager.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelnemex.phone.manager.R;

import java.io.File;
import java.util.Locale;

/**
 * Opens a file in the app that handles its type.
 */
public class FileOpenUtils {

    public static void openFile(Activity activity, String path) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match the provider declared as packageName + ".fileprovider". A file
        // outside that provider's configured paths makes getUriForFile throw before the try block.
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(activity, R.string.open_file_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
