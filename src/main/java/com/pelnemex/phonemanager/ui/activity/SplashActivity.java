/*
 * Drives the launch screen: policy consent first, then runtime permissions, then the move to
 * HomeActivity. onCreate shows the policy dialog when PolicyPrefs asks for it. Agreeing records
 * acceptance, initialises SDKs and runs the permission check. Disagreeing opens a confirm dialog
 * whose negative button exits the app and whose positive button acts like agreeing. The permission
 * check either jumps at once, launches PermissionsActivity with request code 9800, or jumps after
 * a two-second delay. onActivityResult finishes the 9800 flow.
 */
package com.pelnemex.phonemanager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnemex.permission.util.PermissionUtil;
import com.pelnemex.common.log.Logger;
import com.pelnemex.permission.ui.PermissionsActivity;
import com.pelnemex.phonemanager.AppPrefs;
import com.pelnemex.phonemanager.GlobalApplication;
import com.pelnemex.phonemanager.PolicyPrefs;
import com.pelnemex.phonemanager.util.AppConstants;
import com.pelnemex.phonemanager.util.MainHandler;
import com.pelnemex.phonemanager.view.dialog.ConfirmDialog;
import com.pelnemex.phonemanager.view.dialog.PolicyDialog;

public class SplashActivity extends AppCompatActivity {
    
    private ConfirmDialog tipsDialog;
    
    private void checkPermissionsAndEnter() {
        // When the platform needs no runtime permissions, the splash leaves immediately with no
        // delay.
        if (!PermissionUtil.needsRuntimePermission()) {
            jumpToHome(false);
            return;
        }
        if (AppPrefs.shouldRequestPermissions(this)) {
            // The permission lookup runs on a new thread. jumpToHome is still safe to call from
            // here because it posts its work to MainHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (PermissionUtil.lacksPermissions(getApplicationContext(), AppConstants.PermissionKeys.permission)) {
                        PermissionsActivity.start(SplashActivity.this, false, 9800, AppConstants.PermissionKeys.permission);
                        // Records when permissions were last requested, for AppPrefs.
                        AppPrefs.saveRequestTime(System.currentTimeMillis());
                    } else {
                        jumpToHome(true);
                    }
                }
            }).start();
        } else {
            jumpToHome(true);
        }
    }
    
    private void showTipsDialog() {
        tipsDialog = new ConfirmDialog(this);
        tipsDialog.setTitle(com.pelnemex.phone.manager.R.string.key_tips_content);
        tipsDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                GlobalApplication.getInstance().exitApp();
            }
        });
        tipsDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acceptance is stored before SDKs start and before permissions are checked,
                // mirroring the policy dialog's agree path.
                PolicyPrefs.accept();
                GlobalApplication.getInstance().initSdks();
                checkPermissionsAndEnter();
                tipsDialog.dismiss();
            }
        });
        tipsDialog.show();
    }
    
    private boolean showTermsDialog() {
        Log.d("SplashActivity-", "showTermsDialog");
        // Returns true when the dialog is shown, so onCreate does not also start the permission
        // flow; that flow then waits for onAgree or the tips dialog.
        if (PolicyPrefs.shouldShowPolicy(getApplicationContext())) {
            Log.d("SplashActivity-", "shouldShowTermsDialog");
            final PolicyDialog policyDialog = new PolicyDialog();
            policyDialog.show(getSupportFragmentManager(), "policy");
            policyDialog.setListener(new PolicyDialog.PolicyDialogListener() {
                @Override
                public void onAgree(View v) {
                    PolicyPrefs.accept();
                    GlobalApplication.getInstance().initSdks();
                    checkPermissionsAndEnter();
                    policyDialog.dismiss();
                }
                
                @Override
                public void onDisagree(View v) {
                    policyDialog.dismiss();
                    showTipsDialog();
                }
            });
            return true;
        }
        return false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("requestCode is " + requestCode + "，resultCode is " + resultCode);
        // Both RESULT_CANCELED and RESULT_FIRST_USER count as granted and jump without delay. Any
        // other result code, including RESULT_OK, leaves the splash open.
        switch (requestCode) {
            case 9800:
                if (resultCode == RESULT_CANCELED) {
                    GlobalApplication.getInstance().onPermissionsGranted();
                    jumpToHome(false);
                } else if (resultCode == RESULT_FIRST_USER) {
                    GlobalApplication.getInstance().onPermissionsGranted();
                    jumpToHome(false);
                }
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelnemex.phone.manager.R.layout.activity_splash);
        if (!showTermsDialog()) {
            checkPermissionsAndEnter();
        }
        
    }
    
    /**
     * The delay is 2000 ms or none. finish removes the splash so back does not return to it.
     */
    private void jumpToHome(boolean delay) {
        MainHandler.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finish();
            }
        }, delay ? 2000 : 0);
    }
}
