/*
 * Obtains write access to removable storage through the system document-tree picker and reports
 * the answer through a static volatile AuthState that other code polls or reads. Callers start it
 * with Bundle_Key 1 through waitForAuthorization, which blocks and polls, or launchAuthorization,
 * which returns at once. onCreate shows an explanatory dialog, and the positive button opens the
 * tree picker. onActivityResult accepts only a volume-root tree that is not primary storage,
 * persists its permission and uri, and sets YES; a refusal or rejected choice sets NO, and the
 * activity then finishes.
 */
package com.pelnemex.phonemanager.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pelnemex.common.file.FileOperations;
import com.pelnemex.common.log.Logger;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.phonemanager.ui.dialog.AuthDialog;

public class MicrosdHostActivity extends Activity {

    /**
     * Written on the main thread by the dialog and result callbacks and read by the polling loop
     * on another thread, hence volatile; NORMAL means no answer yet.
     */
    public static volatile AuthState authResult = AuthState.NORMAL;
    /**
     * Stops a second dialog from opening while one is pending; onStop resets it.
     */
    private static boolean authRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int flag = intent.getIntExtra("Bundle_Key", -1);
        // The break sits inside the if, so a launch before Lollipop or while a request is pending
        // falls through to default and just closes.
        switch (flag) {
            case 1: {
                if (isLollipopOrLater() && !authRequested) {
                    authRequested = true;
                    final AuthDialog dialog = new AuthDialog(this);
                    dialog.setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            authResult = AuthState.NO;
                            closeSelf();
                        }
                    });
                    dialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (isLollipopOrLater()) {
                                requestTreeAccess();
                            } else {
                                closeSelf();
                            }
                        }
                    });

                    dialog.show();
                    break;
                }
            }
            default:
                closeSelf();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls return it.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the pending flag once the activity stops, e.g. when the picker covers it or it
        // finishes, so a later launch can ask again.
        authRequested = false;
    }

    @SuppressLint("InlinedApi")
    private void requestTreeAccess() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Request code 1 is the one onActivityResult checks.
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            Logger.error(e, "OPEN_DOCUMENT_TREE fail");
            Toast.makeText(getApplicationContext(), R.string.extsd_auth_not_support, Toast.LENGTH_SHORT).show();
            closeSelf();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                String path = uri != null ? uri.getPath() : null;
                Logger.debug("onActivityResult uri:" + uri);
                Logger.debug("onActivityResult path:" + path);
                // Rejects a missing uri, the primary storage tree, and any subfolder: a path must
                // end with ":" to be a volume root, so "/tree/XXXX-XXXX:" passes while
                // "/tree/XXXX-XXXX:DCIM" fails.
                if (uri == null || path == null) {
                    authResult = AuthState.NO;
                    showAuthFailure();
                    return;
                } else if (path.startsWith("/tree/primary:")) {
                    authResult = AuthState.NO;
                    showAuthFailure();
                    return;
                } else if (!path.endsWith(":")) {
                    authResult = AuthState.NO;
                    showAuthFailure();
                    return;
                }
                int takeFlags = data.getFlags();
                // Keeps only the read and write grant bits from the result flags before persisting
                // them.
                takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                ContentResolver resolver = getContentResolver();
                // Persisting the grant keeps access after restarts; the uri is saved next so file
                // operations can use it.
                resolver.takePersistableUriPermission(uri, takeFlags);
                FileOperations.saveTreeUri(getApplication(), uri);
                Toast.makeText(this, R.string.extsd_auth_succeed, Toast.LENGTH_SHORT).show();
                authResult = AuthState.YES;
                Logger.debug("onActivityResult getPersistedUriPermissions():" + resolver.getPersistedUriPermissions());
            } else {
                authResult = AuthState.NO;
                showAuthFailure();
                return;
            }
        }
        // Other request codes also end here and close the activity.
        closeSelf();
    }

    private void showAuthFailure() {
        Toast.makeText(this, R.string.extsd_auth_fail, Toast.LENGTH_SHORT).show();
        closeSelf();
    }

    private void closeSelf() {
        finish();
    }

    /**
     * Blocks the calling thread while polling, so it needs a thread other than the main one, where
     * the dialog and result callbacks run.
     */
    public static boolean waitForAuthorization() {
        Intent intent = new Intent(GlobalApplication.getAppContext(), MicrosdHostActivity.class);
        intent.putExtra("Bundle_Key", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.getAppContext().startActivity(intent);
        authResult = AuthState.NORMAL;
        // Poll for the user's answer for up to about 20 seconds
        for (int ms = 20 * 1000; ms >= 0; ms -= 500) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (authResult.equals(AuthState.NORMAL)) {
                continue;
            } else if (authResult.equals(AuthState.YES)) {
                return true;
            } else if (authResult.equals(AuthState.NO)) {
                return false;
            }
        }
        // On timeout the answer counts as refused, and authResult stays NORMAL.
        return false;
    }

    /**
     * Starts the same flow without waiting; the caller reads authResult later.
     */
    public static void launchAuthorization() {
        Intent intent = new Intent(GlobalApplication.getAppContext(), MicrosdHostActivity.class);
        intent.putExtra("Bundle_Key", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.getAppContext().startActivity(intent);
        authResult = AuthState.NORMAL;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public enum AuthState {
        NORMAL, YES, NO
    }
}
