/*
 * Drives the app by polling in one loop of about 20 ms per round. Each round advances the main
 * looper's clock, presses the policy's Agree button if it is shown, builds the next activity and
 * the next service the app asked for, and saves a screenshot on request. Built activities are kept
 * in start order, and the last one not finishing is the current screen used for both the policy
 * check and the screenshot. Once two services have started, the ports are printed a single time
 * and a first screenshot is saved.
 */
package com.pelnemex.phonemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnemex.assistant.util.AppConfig;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.view.dialog.PolicyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Not a test: "mvn -Prun test" runs only this. It starts the app under Robolectric from the
 * manifest's launcher (the Application, SplashActivity, then HomeActivity and the services it
 * starts), prints where the servers listen on this machine, and keeps the main looper running until
 * -Dpm.seconds pass or the stop file appears. Touching the screenshot trigger file saves a PNG of
 * the current screen. Robolectric has no user: RunApp grants the permissions the manifest asks for
 * and presses "Agree" on the privacy policy, as a person would at the first start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    /**
     * Activities built so far, in start order; finishing ones are dropped before each use, so the
     * last entry is the screen in front.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("pm.seconds", 600);
        // The paths are relative to the working directory and made absolute, so the printed paths
        // can be touched from any folder.
        File stopFile = new File(System.getProperty("pm.stopFile", "target/stop")).getAbsoluteFile();
        File shotTrigger = new File(System.getProperty("pm.screenshotTrigger", "target/screenshot")).getAbsoluteFile();
        File shotFile = new File(System.getProperty("pm.screenshot", "target/screen.png")).getAbsoluteFile();
        // A stop file left from an earlier run would end the loop before its first round.
        stopFile.delete();

        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // The launcher intent names the manifest's launcher activity, which is then built like any
        // later activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        startActivity(launch);

        boolean serversShown = false;
        int services = 0;
        // Deadline on the monotonic clock: the default 600 s puts it 600_000_000_000 ns from now.
        long deadline = System.nanoTime() + seconds * 1_000_000_000L;
        while (System.nanoTime() < deadline && !stopFile.exists()) {
            // the app's clock follows the real one: delayed posts run when their time comes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            agreeToPolicy();
            // Robolectric only records the activities the app starts; each round builds at most
            // one, and a second queued one waits for the next round.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                startActivity(next);
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                // The service class comes from the intent's component; asSubclass throws
                // ClassCastException for a class that is not a Service.
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // Runs onCreate, then onStartCommand with flags 0 and a start id that counts from
                // 1 over all services started here.
                Robolectric.buildService(type, service).create().startCommand(0, ++services);
                System.out.println("RunApp: service " + type.getName() + " started");
            }
            // Runs once, after the second service has started; the half-second real pause lets
            // threads started by those services run before the ports are printed and the first
            // screenshot is taken.
            if (!serversShown && services >= 2) {
                serversShown = true;
                Thread.sleep(500);
                System.out.println("RunApp: web connection (airmore) page: http://127.0.0.1:"
                        + com.pelnemex.airmore.iJetty.server.WebService.port + "/");
                System.out.println("RunApp: PC connection (assistant) code link: tcp 127.0.0.1:" + AppConfig.socketPort
                        + " (its command 107 starts the HTTP server on port " + AppConfig.httpPort + ")");
                System.out.println("RunApp: running; save the screen: touch " + shotTrigger + " ; stop: touch " + stopFile
                        + " (or after " + seconds + " s)");
                saveScreen(shotFile);
            }
            // Deleting the trigger first means one touch gives one screenshot; a later touch
            // overwrites the same PNG.
            if (shotTrigger.exists()) {
                shotTrigger.delete();
                saveScreen(shotFile);
            }
            // Keeps the loop from spinning a core between rounds.
            Thread.sleep(20);
        }
        System.out.println("RunApp: stopping (" + (stopFile.exists() ? "stop file" : "time limit") + ")");
    }

    /**
     * setup takes the activity through create, start and resume before it is added as the newest
     * screen; a class that is not an Activity throws ClassCastException.
     */
    private void startActivity(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.removeIf(Activity::isFinishing);
        activities.add(Robolectric.buildActivity(type, intent).setup().get());
        System.out.println("RunApp: " + type.getName() + " is up");
    }

    /**
     * Null when no activity has been built yet or every built one is finishing.
     */
    private Activity current() {
        activities.removeIf(Activity::isFinishing);
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Tried on every round: it presses Agree only while a PolicyDialog tagged "policy" exists with
     * its view created, so a dialog not yet laid out is tried again on a later round.
     */
    private void agreeToPolicy() {
        Activity activity = current();
        if (activity instanceof FragmentActivity) {
            Fragment policy = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("policy");
            if (policy instanceof PolicyDialog && policy.getView() != null) {
                System.out.println("RunApp: the privacy policy is shown; pressing Agree");
                policy.requireView().findViewById(R.id.btn_policy_agree).performClick();
            }
        }
    }

    /**
     * Draws the showing dialog's window if there is one, otherwise the current activity's; nothing
     * is saved while no activity is current.
     */
    private void saveScreen(File png) throws Exception {
        Activity activity = current();
        if (activity == null) {
            return;
        }
        View view = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            view = dialog.getWindow().getDecorView();
        }
        // createBitmap rejects a zero width or height, so a view not yet laid out gives a 1 by 1
        // image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is absolute, so getParentFile is not null; mkdirs creates any missing folders.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("RunApp: screen of " + activity.getClass().getSimpleName() + " saved to " + png);
    }
}
