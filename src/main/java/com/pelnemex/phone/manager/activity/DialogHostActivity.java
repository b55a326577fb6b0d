/*
 * Hosts two one-shot prompts chosen by the integer extra "Bundle_Key": 1 shows SettingDialog,
 * whose yes button opens the system settings screen, and 3 asks the user to make this app the
 * default SMS app. Static helpers start the activity from the application context.
 * requestDefaultSmsAndWait then polls the static consentResult, which onActivityResult sets from
 * the system dialog's result code. Before the SMS role is requested, the current default package
 * is saved so that restoreSmsPackage can later ask for it back. Every path ends by finishing the
 * activity.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.pelnemex.assistant.util.DeviceUtils;
import com.pelnemex.phone.manager.sms.SmsDefaultHelper;
import com.pelnemex.phone.manager.dialog.SettingDialog;
import com.pelnemex.phonemanager.GlobalApplication;

public class DialogHostActivity extends Activity {

    /**
     * Shared between the activity and the waiting caller. It is reset to NORMAL before each launch
     * and set to YES or NO only by onActivityResult for request code 1111. It stays NORMAL on
     * timeout or on any other result code.
     */
    public static ConsentState consentResult = ConsentState.NORMAL;

    public enum ConsentState {NORMAL, YES, NO}

    /**
     * Request code for the change-default-SMS intent; onActivityResult maps only results that
     * carry this code.
     */
    private int requestCode = 1111;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Is -1 when the extra is absent, which falls to default and finishes at once.
        int dialogType = intent.getIntExtra("Bundle_Key", -1);
        switch (dialogType) {
            case 1:
                showSettingDialog();
                break;
            case 3:
                requestDefaultSmsRole();
                break;
            default:
                closeActivity();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keeps getIntent() pointing at the latest intent, but the dialog type is read only in
        // onCreate, so a new intent arriving here does not run the switch again.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            // RESULT_OK is -1 and RESULT_CANCELED is 0. Any other code leaves consentResult at
            // NORMAL, so a waiting caller runs until its timeout and gets false.
            if (resultCode == RESULT_OK) {
                consentResult = ConsentState.YES;
            }
            if (resultCode == RESULT_CANCELED) {
                consentResult = ConsentState.NO;
            }
        }
        // Finishes for any request code, so the activity never stays open after a result.
        closeActivity();
    }

    private void requestDefaultSmsRole() {
        // Below API 19 there is no default SMS app to change, so nothing is asked.
        if (!DeviceUtils.isKitKatOrLater()) {
            closeActivity();
            return;
        }
        if (SmsDefaultHelper.isDefaultSmsPackage(this, getPackageName())) {
            closeActivity();
            return;
        }
        // The previous default is saved before the system dialog can change it; restoreSmsPackage
        // reads this saved name back.
        String lastSmsPackage = SmsDefaultHelper.getDefaultSmsPackage(this);
        if (null != lastSmsPackage) {
            SmsDefaultHelper.saveDefaultSmsPackName(this, lastSmsPackage);
        }
        Log.e("DialogHostActivity", "短信授权");
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
        startActivityForResult(intent, requestCode);
    }

    private void showSettingDialog() {
        final SettingDialog dialog = new SettingDialog(this);
        dialog.setYesListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
                closeActivity();
            }
        });
        dialog.setNoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeActivity();
            }
        });
        dialog.show();
    }

    private void closeActivity() {
        this.finish();
    }

    /**
     * Blocks the calling thread with sleeps, so it is meant for a background thread while the
     * activity collects the answer. It returns true without prompting below API 19 or when this
     * app already holds the SMS role; otherwise it returns true only when the user accepted.
     */
    public static boolean requestDefaultSmsAndWait() {
        if (!DeviceUtils.isKitKatOrLater()) {
            return true;
        }
        if (SmsDefaultHelper.isDefaultSmsPackage(GlobalApplication.getAppContext(), GlobalApplication.getAppContext().getPackageName())) {
            return true;
        }

        consentResult = ConsentState.NORMAL;
        Intent intent = new Intent(GlobalApplication.getAppContext(), DialogHostActivity.class);
        intent.putExtra("Bundle_Key", 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.getAppContext().startActivity(intent);
        // Poll every 500 ms for up to 30 s until the user has answered
        int defaultTimeOut = 30000;
        // Starting at 30000 and subtracting 500 before each sleep, the loop passes its check for
        // 30000 down to 0. That is 61 sleeps, or about 30.5 s when no answer arrives.
        while (defaultTimeOut >= 0) {
            defaultTimeOut -= 500;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!consentResult.equals(ConsentState.NORMAL)) {
                break;
            }
        }
        if (consentResult.equals(ConsentState.YES)) {
            return true;
        } else if (consentResult.equals(ConsentState.NO)) {
            return false;
        }
        return false;
    }

    /**
     * Asks for the saved package to become the default SMS app again. Nothing happens below API
     * 19, when no name was saved, or when that package is already the default.
     */
    public static void restoreSmsPackage() {
        if (!DeviceUtils.isKitKatOrLater()) {
            return;
        }
        String lastPackageName = SmsDefaultHelper.loadDefaultSmsPackName(GlobalApplication.getAppContext());
        if (TextUtils.isEmpty(lastPackageName)) {
            return;
        }
        if (SmsDefaultHelper.isDefaultSmsPackage(GlobalApplication.getAppContext(), lastPackageName)) {
            return;
        }
        SmsDefaultHelper.requestDefaultSmsPackage(GlobalApplication.getAppContext(), lastPackageName);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
     * rather than from an activity.
     */
    public static void startWithSettingsDialog() {
        Intent intent = new Intent(GlobalApplication.getAppContext(), DialogHostActivity.class);
        intent.putExtra("Bundle_Key", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.getAppContext().startActivity(intent);
    }
}
