/*
 * Runs a runtime-permission request for a caller and reports the outcome as the activity result.
 * One of the two start methods packs the permission names and the hint flag into the intent.
 * onCreate finishes at once when nothing is missing, else asks the system, and
 * onRequestPermissionsResult turns the answer into RESULT_GRANTED or RESULT_DENIED, on the way
 * through the settings dialog when the hint flag is set. Every outcome ends through finishWith,
 * which sets the result before finishing.
 */
package com.pelnemex.permission.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.pelnemex.permission.util.PermissionUtil;
import com.pelnemex.phone.manager.R;

/**
 * Asks the user for the permissions it is started with. Its result is RESULT_GRANTED (0) when all
 * are granted, else RESULT_DENIED (1). Started with showHint, a denial first shows a dialog that
 * leads to the app's settings page.
 */
public class PermissionsActivity extends Activity {
    public static final int RESULT_GRANTED = 0;
    public static final int RESULT_DENIED = 1;
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_SHOW_HINT = "show_hint";
    private static final int REQUEST_CODE = 0;

    /**
     * The outcome comes back to the caller's onActivityResult under the requestCode given here.
     */
    public static void start(Activity activity, boolean showHint, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_SHOW_HINT, showHint);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * For callers without an Activity, such as a service: starting from a non-Activity context
     * needs FLAG_ACTIVITY_NEW_TASK, and no result reaches the caller this way.
     */
    public static void start(Context context, boolean showHint, String... permissions) {
        Intent intent = new Intent(context, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_SHOW_HINT, showHint);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // A missing extra counts as nothing to ask for, so the screen closes with RESULT_GRANTED
        // without showing anything.
        if (permissions == null || !PermissionUtil.lacksPermissions(this, permissions)) {
            finishWith(RESULT_GRANTED);
        } else if (savedInstanceState == null) {
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
        // An empty array, which the platform delivers when a request is interrupted, starts and
        // stays false and so counts as denied; for example [GRANTED, DENIED] also ends false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            finishWith(RESULT_GRANTED);
        } else if (getIntent().getBooleanExtra(EXTRA_SHOW_HINT, false)) {
            showHintDialog();
        } else {
            finishWith(RESULT_DENIED);
        }
    }

    private void showHintDialog() {
        // The dialog cannot be dismissed with back or an outside tap, so the user must press one
        // of the two buttons, and each of them ends the screen.
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_denied_hint)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWith(RESULT_DENIED);
                    }
                })
                .setPositiveButton(R.string.permission_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        // The result stays RESULT_DENIED because nothing is granted yet when
                        // settings opens, so the caller has to check again later.
                        finishWith(RESULT_DENIED);
                    }
                }).show();
    }

    private void finishWith(int result) {
        // setResult must come before finish for the caller to receive the code.
        setResult(result);
        finish();
    }
}
