package com.pelnemex.common.file;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import com.pelnemex.common.CommonApplication;
import com.pelnemex.common.log.Logger;
import com.pelnemex.common.storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File work on a removable (SD) storage, where java.io may not write: it goes through the storage
 * access framework with the folder tree that the user granted (saveTreeUri). Without a grant the
 * host is asked for one through the AuthorizationCallback.
 */
public class FileOperations {
    private static final String PREFS = "sd_card";
    private static final String KEY_TREE_URI = "tree_uri";
    private static final FileOperations instance = new FileOperations();
    private static AuthorizationCallback authorizationCallback;
    private static Context context;

    /** The host asks the user to grant the SD card's folder tree. */
    public interface AuthorizationCallback {
        /** Asks and waits for the answer; true when granted. */
        boolean awaitAuthorization();

        /** Asks without waiting. */
        void requestAuthorization();
    }

    public static FileOperations getInstance() {
        return instance;
    }

    public static void setAuthorizationCallback(AuthorizationCallback callback) {
        authorizationCallback = callback;
    }

    /** The context for the grant's preferences and the host's callback. */
    public static void setListener(Context ctx, AuthorizationCallback callback) {
        context = ctx.getApplicationContext();
        authorizationCallback = callback;
    }

    private static Context context() {
        return context != null ? context : CommonApplication.getContext();
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The storage access framework's folder trees exist from Android 5.0 (API 21) on. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isStorageAccessSupported() {
        return isSupported();
    }

    public static boolean isDocumentAccessSupported() {
        return isSupported();
    }

    public static boolean needsPermission() {
        return isSupported();
    }

    /** The removable storage root that holds the path, or null. */
    private static String sdRootOf(String path) {
        if (path == null) {
            return null;
        }
        for (String root : StoragePaths.getSdPaths()) {
            if (path.equals(root) || path.startsWith(root + File.separator)) {
                return root;
            }
        }
        return null;
    }

    public static boolean isOnSdCard(String path) {
        return sdRootOf(path) != null;
    }

    public static boolean isExternalPath(String path) {
        return isOnSdCard(path);
    }

    public static boolean isRestrictedPath(String path) {
        return isOnSdCard(path);
    }

    public static boolean needsDocumentAccess(String path) {
        return isOnSdCard(path);
    }

    /** Stores the granted tree and keeps its permission across restarts. */
    public static void saveTreeUri(Context ctx, Uri treeUri) {
        ctx.getContentResolver().takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        prefs(ctx).edit().putString(KEY_TREE_URI, treeUri.toString()).apply();
    }

    private static Uri treeUri() {
        String text = prefs(context()).getString(KEY_TREE_URI, null);
        return TextUtils.isEmpty(text) ? null : Uri.parse(text);
    }

    /** A tree was granted and its write permission is still held. */
    public static boolean hasPermission() {
        Uri tree = treeUri();
        if (tree == null) {
            return false;
        }
        for (android.content.UriPermission p : context().getContentResolver().getPersistedUriPermissions()) {
            if (p.getUri().equals(tree) && p.isWritePermission()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSdCardAccess() {
        return hasPermission();
    }

    public static boolean hasDocumentAccess() {
        return hasPermission();
    }

    public static boolean canAccess(String path) {
        return isOnSdCard(path) && hasPermission();
    }

    /** Asks the host for the grant, without waiting. */
    public static void requestPermission(String path) {
        Logger.info("FileOperations request SD card access for " + path);
        if (authorizationCallback != null) {
            authorizationCallback.requestAuthorization();
        }
    }

    public static void requestSdCardAccess(String path) {
        requestPermission(path);
    }

    public static void requestDocumentAccess(String path) {
        requestPermission(path);
    }

    /** Without a grant, asks the host and waits for the answer. */
    private static boolean ensurePermission() {
        if (hasPermission()) {
            return true;
        }
        return authorizationCallback != null && authorizationCallback.awaitAuthorization() && hasPermission();
    }

    /**
     * The document of a file on a removable storage, under the granted tree. With create, the
     * missing folders are made and, when asked, the file itself (as a folder with isDir).
     */
    private static Uri documentUri(Context ctx, File file, boolean create, boolean isDir) throws IOException {
        String root = sdRootOf(file.getAbsolutePath());
        if (root == null || !ensurePermission()) {
            throw new IOException("no SD card access for " + file);
        }
        Uri tree = treeUri();
        ContentResolver resolver = ctx.getContentResolver();
        String treeDocId = DocumentsContract.getTreeDocumentId(tree);
        String volume = treeDocId.substring(0, treeDocId.indexOf(':') + 1);
        String relative = file.getAbsolutePath().substring(root.length());
        Uri current = DocumentsContract.buildDocumentUriUsingTree(tree, volume);
        String docId = volume;
        String[] parts = relative.split(File.separator);
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            String childId = docId.endsWith(":") ? docId + parts[i] : docId + "/" + parts[i];
            Uri child = DocumentsContract.buildDocumentUriUsingTree(tree, childId);
            if (!exists(resolver, child)) {
                if (!create) {
                    throw new IOException("not found: " + file);
                }
                boolean last = i == parts.length - 1;
                String mime = !last || isDir ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream";
                child = DocumentsContract.createDocument(resolver, current, mime, parts[i]);
                if (child == null) {
                    throw new IOException("create fail: " + file);
                }
                childId = DocumentsContract.getDocumentId(child);
            }
            current = child;
            docId = childId;
        }
        return current;
    }

    private static boolean exists(ContentResolver resolver, Uri uri) {
        try (Cursor c = resolver.query(uri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
            return c != null && c.getCount() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean mkdirs(Context ctx, File dir) {
        if (dir.exists() || dir.mkdirs()) {
            return true;
        }
        try {
            documentUri(ctx, dir, true, true);
            return true;
        } catch (IOException e) {
            Logger.error(e, "FileOperations mkdirs");
            return false;
        }
    }

    public static boolean createDirWithPermission(Context ctx, File dir) {
        return mkdirs(ctx, dir);
    }

    public static OutputStream openOutputStream(Context ctx, File file) throws IOException {
        if (FileUtils.isDirectlyWritable(file.getAbsolutePath()) || !isOnSdCard(file.getAbsolutePath())) {
            return new FileOutputStream(file);
        }
        OutputStream out = ctx.getContentResolver().openOutputStream(documentUri(ctx, file, true, false));
        if (out == null) {
            throw new IOException("open fail: " + file);
        }
        return out;
    }

    public static boolean delete(Context ctx, File file) {
        if (file.delete() || !file.exists()) {
            return true;
        }
        try {
            return DocumentsContract.deleteDocument(ctx.getContentResolver(), documentUri(ctx, file, false, false));
        } catch (Exception e) {
            Logger.error(e, "FileOperations delete");
            return false;
        }
    }

    public static boolean deleteFile(Context ctx, File file) {
        return delete(ctx, file);
    }

    /** Deletes and tells the media store. */
    public static boolean deleteFileAndSync(Context ctx, File file) {
        boolean deleted = delete(ctx, file);
        if (deleted) {
            MediaScanner.scanFiles(ctx, new String[]{file.getAbsolutePath()}, true);
        }
        return deleted;
    }

    /** Copies a file onto the target path, through the granted tree when java.io may not write there. */
    public static boolean copy(Context ctx, File source, File target) {
        try (InputStream in = new FileInputStream(source); OutputStream out = openOutputStream(ctx, target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.error(e, "FileOperations copy");
            return false;
        }
    }
}
