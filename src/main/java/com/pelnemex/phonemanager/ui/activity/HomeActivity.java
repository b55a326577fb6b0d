/*
 * Main screen that hosts the presenter's pages, drawer, floating button and menu, and shows the
 * connection state through a connect icon. Two connection sources are tracked: EventDispatcher,
 * shown with the PC icon, and EventCenter, shown with the web icon. Events from both, and from the
 * default EventBus, end in refreshConnectIcon, directly or after a short delay. onCreate records
 * the session start time, and onDestroy saves it with the end time; saved run-time records are
 * uploaded in the background and removed once the server accepts them. initViews wires the icons
 * and the disconnect dialog, registers every listener, and starts the Wi-Fi connect service and
 * the web service.
 */
package com.pelnemex.phonemanager.ui.activity;

import com.corelib.db.store.bean.DataItem;
import com.corelib.db.store.dao.DataItemDao;
import okhttp3.Response;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.base.app.manager.ActivityStackManager;
import com.pelnemex.common.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.pelnemex.common.thread.BackgroundExecutor;
import com.pelnemex.common.log.Logger;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.common.util.SharedPrefs;
import com.pelnemex.airmore.event.EventCenter;
import com.pelnemex.airmore.iJetty.message.MessageBuilder;
import com.pelnemex.airmore.iJetty.handler.SinglePoolMessageChannel;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.airmore.iJetty.session.SessionState;
import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.connect.codelink.WifiConnectService;
import com.pelnemex.assistant.event.EventDispatcher;
import com.pelnemex.mvpframe.presenter.FragmentPresenter;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.permission.ui.PermissionsActivity;
import com.pelnemex.permission.util.PermissionUtil;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.api.ApiParams;
import com.pelnemex.phonemanager.data.AppRunTimeStore;
import com.pelnemex.phonemanager.data.AppSettings;
import com.pelnemex.phonemanager.data.UpdateChecker;
import com.pelnemex.phonemanager.util.CacheDirs;
import com.pelnemex.phonemanager.result.Flag;
import com.pelnemex.phonemanager.event.bus.FabEvent;
import com.pelnemex.phonemanager.scan.QrScanHandler;
import com.pelnemex.phonemanager.ui.dialog.DeleteConfirmDialog;
import com.pelnemex.phonemanager.ui.media.presenter.HomePresenter;
import com.pelnemex.phone.manager.util.ScanState;
import com.pelnemex.phone.manager.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class HomeActivity extends PresenterActivity<HomePresenter> {
    private String logTag = HomeActivity.class.getSimpleName();
    /**
     * Set to this activity in initViews. It is used by the disconnect dialog, the scan intent and
     * the Wi-Fi check in refreshAfterSwitch, so none of these work before initViews has run.
     */
    private Activity activity;
    /**
     * Built once in initDisconnectDialog and shown from the connect icon whenever either
     * connection source reports a connection.
     */
    private DeleteConfirmDialog disconnectDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().addActivity(this);
        // Runs on its own thread, so onCreate carries on at once; the copy may finish after the
        // activity is already visible.
        copyPlatformConfig();
        if (AppSettings.getInstance().isAutoCheckVersion()) {
            checkForUpdate();
        }
        // Start of the run-time span. onDestroy pairs it with endTime and saves both, and
        // uploadPendingRecords later sends saved spans to the server.
        AppRunTimeStore.startTime = System.currentTimeMillis();
        uploadPendingRecords();

        // Runtime permissions are requested only where PermissionUtil says the platform needs them
        // at run time.
        if (PermissionUtil.needsRuntimePermission()) {
            requestPermissions();
        }
    }

    @Override
    protected Class<HomePresenter> getPresenterClass() {
        return HomePresenter.class;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Must be assigned before initDisconnectDialog below, because the dialog is built with
        // this reference.
        activity = this;
        presenter.initPages(getSupportFragmentManager());

        presenter.connectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either connection counts. When one is active, the user is asked to confirm a
                // disconnect; otherwise the drawer opens, presumably to offer ways to connect.
                if (EventDispatcher.getInstance().isConnected() || EventCenter.getInstance().isConnected()) {
                    disconnectDialog.show();
                } else {
                    presenter.drawer.open(true);
                }
            }
        });
        presenter.scanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CaptureActivity.class);
                // Request code 1 is the value matched by the first case in onActivityResult.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.translate_right_in,
                        R.anim.translate_left_out);
            }
        });
        // The dialog, the listeners and both services are set up only after the presenter's pages
        // and icons exist, because the listeners refresh those icons.
        initDisconnectDialog();
        registerListeners();
        startWifiService();
        WebService.start(getApplication());
    }

    private void initDisconnectDialog() {
        disconnectDialog = new DeleteConfirmDialog(activity);
        disconnectDialog.setTitle(R.string.dialog_disconnect_hint);
        disconnectDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectDialog.dismiss();
            }
        });
        disconnectDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each source is checked and closed on its own, so both are torn down when both
                // are connected, and the icon is refreshed afterwards to show the new state.
                disconnectDialog.dismiss();
                if (EventDispatcher.getInstance().isConnected()) {
                    disconnectPc();
                }
                if (EventCenter.getInstance().isConnected()) {
                    stopWebService();
                }
                refreshConnectIcon();
            }
        });
    }

    @Override
    protected void onResume() {
        // Refreshing before super.onResume updates the icon for any connection change that
        // happened while the activity was in the background.
        refreshConnectIcon();
        super.onResume();
    }

    private void requestPermissions() {
        // The permission check runs on a worker thread. PermissionsActivity is started with the
        // application context, and only when at least one of the five permissions is missing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String[] permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                if (PermissionUtil.lacksPermissions(getApplicationContext(), permissions)) {
                    PermissionsActivity.start(getApplicationContext(), true, permissions);
                }
            }
        }).start();
    }

    /**
     * 更新页面连接图标
     */
    private void refreshConnectIcon() {
        // presenter can still be null when this is reached through onResume or a delayed refresh,
        // so the whole refresh is skipped in that case.
        if (presenter != null) {
            presenter.refreshState();
            // A PC connection takes priority: when both sources are connected, the PC icon is
            // shown. In either connected case the drawer is closed; with no connection it is left
            // as it is.
            if (EventDispatcher.getInstance().isConnected()) {
                presenter.connectIcon.setImageResource(R.mipmap.ic_connect_pc);
                presenter.drawer.close(true);
            } else if (EventCenter.getInstance().isConnected()) {
                presenter.connectIcon.setImageResource(R.mipmap.ic_connect_web);
                presenter.drawer.close(true);
            } else {
                presenter.connectIcon.setImageResource(R.mipmap.ic_connect_df);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // eventBus is assigned only in registerListeners, so this relies on initViews having run.
        // Listeners are removed before the activity is torn down so that no event reaches a
        // destroyed screen.
        unregisterListeners();
        ActivityStackManager.getInstance().removeActivity(this);
        AppRunTimeStore.endTime = System.currentTimeMillis();
        AppRunTimeStore.saveRunTime(this, AppRunTimeStore.startTime, AppRunTimeStore.endTime);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back presses are handled in order: close the drawer, then close the menu, then let the
        // current page consume the press, and only then fall back to the default behaviour.
        if (presenter != null && presenter.viewPager != null && presenter.pagerAdapter != null) {
            if (presenter.drawer != null && presenter.drawer.isOpen()) {
                presenter.drawer.close(true);
            } else if (presenter.getMenu().isOpened()) {
                hideMenu();
            } else {
                int currentItem = presenter.viewPager.getCurrentItem();
                // A page that is missing or returns false from handleBackPressed lets the activity
                // handle the press.
                FragmentPresenter pageHolder = (FragmentPresenter) presenter.pagerAdapter.getFragment(currentItem);
                if (null == pageHolder || !pageHolder.handleBackPressed()) {
                    super.onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    public void hideMenu() {
        if (presenter != null && presenter.getMenu().isOpened()) {
            presenter.getMenu().close();
        }
    }

    public void showMenu() {
        if (presenter != null) presenter.getMenu().open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("requestCode is " + requestCode + "，resultCode is " + resultCode);
        switch (requestCode) {
            case 1:
                // Request code 1 matches the scan started from scanIcon. The result is read from
                // the scanner's ScanState.lastResult and cleared right after, so a later call cannot
                // handle the same scan again.
                QrScanHandler.handleScanResult(this, requestCode, resultCode, ScanState.lastResult);
                ScanState.lastResult = null;
                break;
            case 3:
                // For request code 3 the result code chooses the page: 1 goes to page 1, 3 to page
                // 0, 5 to page 2, 7 to page 4 and 9 to page 5. Any other result code leaves the
                // current page unchanged.
                if (requestCode >= 0 && requestCode <= 5) {
                    if (resultCode == 1) {
                        presenter.viewPager.switchPage(1, false);
                    } else if (resultCode == 3) {
                        presenter.viewPager.switchPage(0, false);
                    } else if (resultCode == 5) {
                        presenter.viewPager.switchPage(2, false);
                    } else if (resultCode == 7) {
                        presenter.viewPager.switchPage(4, false);
                    } else if (resultCode == 9) {
                        presenter.viewPager.switchPage(5, false);
                    }
                }
                break;
        }
    }

    /**
     * 启动服务
     */
    public void startWifiService() {
        WifiConnectService.launch(this);
    }

    /**
     * 断开连接，关闭应用
     */
    public void disconnectPc() {
        // Disconnects through AppContext and then calls its exit, so confirming the disconnect
        // dialog while connected to a PC also ends the app.
        AppContext.getInstance().disconnect();
        Logger.info("Call disConnect,AppExit");
        AppContext.getInstance().exit();
    }

    /**
     * 关闭网页连接服务
     */
    public void stopWebService() {
        // The session state is cleared first, then the connection is closed. A close message is
        // posted on the shared channel before the channel is released, so it is queued while the
        // channel is still available.
        SessionState.clear();
        EventCenter.getInstance().closeConnection(true);
        SinglePoolMessageChannel.getInstance().postMessage(MessageBuilder.buildCloseMessage());
        SinglePoolMessageChannel.getInstance().release();
    }

    @Subscribe
    public void onEventMainThread(FabEvent event) {
        Log.d(logTag, "onEventMainThread FabEvent");
        // The presenter's show and hide calls both receive true, so the floating button changes
        // state with animation either way.
        if (event.show) {
            presenter.showFab(true);
        } else {
            presenter.hideFab(true);
        }
    }

    @Subscribe
    public void onEventMainThread(Flag flag) {
        Log.d(logTag, "onEventMainThread MenuEvent");
        // A Flag event opens the menu when its value is true and closes it when false.
        if (flag.value) {
            showMenu();
        } else {
            hideMenu();
        }
    }

    /**
     * Reacts only to the layout-switch event and ignores every other event name.
     */
    private EventDispatcher.EventListener<String> connectListener = new EventDispatcher.EventListener<String>() {
        @Override
        public void onEvent(String eventName, String params) {
            if ("SWITCH_CONNECT_LAYOUT".equals(eventName)) {
                refreshAfterSwitch();
            }
        }
    };

    /**
     * All four event names lead to the same delayed refresh; any other name is ignored.
     */
    private EventCenter.EventListener<Object> airmoreListener = new EventCenter.EventListener<Object>() {
        @Override
        public void onEvent(String eventName, Object params) {
            if ("AUTH_ACCEPT".equals(eventName)) {
                refreshDelayed();
            } else if ("WIFI_CHANGE".equals(eventName)) {
                refreshDelayed();
            } else if ("SERVER_STARTED".equals(eventName)) {
                refreshDelayed();
            } else if ("HOTSPOT_STARTED".equals(eventName)) {
                refreshDelayed();
            }
        }
    };

    /**
     * Default EventBus instance, kept so unregisterListeners can remove this activity from the
     * same bus it was added to.
     */
    protected EventBus eventBus;

    /**
     * Registration happens in initViews and removal in onDestroy, so each listener is added once
     * for each creation of the activity.
     */
    private void registerListeners() {
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        EventDispatcher.getInstance().addListener(connectListener);
        EventCenter.getInstance().addListener(airmoreListener);
    }

    private void unregisterListeners() {
        eventBus.unregister(this);
        EventDispatcher.getInstance().removeListener(connectListener);
        EventCenter.getInstance().removeListener(airmoreListener);
    }

    public void refreshDelayed() {
        // Waits 500 ms so the connection state can settle before the icon is redrawn, and skips
        // the redraw if the activity is already finishing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    refreshConnectIcon();
            }
        }, 500);
    }

    public void refreshAfterSwitch() {
        // The 500 ms wait happens on a worker thread, and the icon refresh is posted back through
        // handler. An interrupt only prints its stack trace, and the refresh is posted anyway.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (EventDispatcher.getInstance().isConnected()) {
                    if (EventDispatcher.getInstance().getConnectMode() == 0) {
                    } else if (EventDispatcher.getInstance().getConnectMode() == 1) {
                    }
                } else {
                    if (NetworkUtils.isWifiConnected(activity)) {
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshConnectIcon();
                    }
                });
            }
        }.start();
    }

    /**
     * 检查版本更新
     */
    private void checkForUpdate() {
        SharedPrefs ps = SharedPrefs.getInstance();
        long lastCheckTime = ps.getLong("base_info", "LAST_CHECK_TIME_KEY", 0L);
        long now = System.currentTimeMillis();
        // A stored time later than now, for example after the clock was set back, is reset to 0,
        // so the next check runs at once.
        lastCheckTime = lastCheckTime > now ? 0 : lastCheckTime;
        long subTime = now - lastCheckTime;
        // 2 * 60 * 60 * 3000 is 21,600,000 ms, which is six hours. A check made three hours
        // earlier gives 10,800,000, which is not greater, so nothing happens.
        if (subTime > 2 * 60 * 60 * 3000l) {
            if (NetworkUtils.isWifiConnected(this)) {
                // The timestamp is saved only on Wi-Fi and before the check runs, so a failed
                // check still waits out the full interval. Without Wi-Fi nothing is saved, and the
                // next launch tries again.
                ps.putLong("base_info", "LAST_CHECK_TIME_KEY", now);
                new UpdateChecker(this).checkUpdate(true);
            }
        }
    }

    /**
     * 软件获取platform.xml文件
     */
    private void copyPlatformConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache and config directories are prepared with 24 hours and 36 hours, given
                // in milliseconds.
                CacheDirs.initDir(CacheDirs.cacheDir, 24 * 60 * 60 * 1000l);
                CacheDirs.initDir(CacheDirs.configDir, 36 * 60 * 60 * 1000l);
                File planformFile = new File(CacheDirs.configDir, "platform.xml");
                // The system platform.xml is copied only when no copy exists in the config
                // directory and the source file is present and readable, so an existing copy is
                // never overwritten.
                if (!planformFile.exists()) {
                    File sourcePlatform = new File("system/etc/permissions/platform.xml");
                    if (sourcePlatform.exists() && sourcePlatform.canRead()) {
                        CacheDirs.copyFile(sourcePlatform.getAbsolutePath(),
                                CacheDirs.configDir);
                    }
                }
            }
        }).start();
    }

    /**
     * Empty marker type. The four subscribers below only log its name when such an event is
     * posted.
     */
    public class HomeEvent {
    }

    @Subscribe
    public void onEvent(HomeEvent e) {
        Log.d(logTag, "onEvent");
    }

    @Subscribe
    public void onEventMainThread(HomeEvent e) {
        Log.d(logTag, "onEventMainThread");
    }

    @Subscribe
    public void onEventBackgroundThread(HomeEvent e) {
        Log.d(logTag, "onEventBackgroundThread");
    }

    @Subscribe
    public void onEventAsync(HomeEvent e) {
        Log.d(logTag, "onEventAsync");
    }

    /**
     * Guards against two upload runs overlapping; it is set and cleared only inside the background
     * task.
     */
    private boolean isUploading = false;

    /**
     * 上传本地保存的运行时长记录
     */
    private void uploadPendingRecords() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Without a network the task returns before setting isUploading, so a later call
                // can still start an upload.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    return;
                }
                if (isUploading) {
                    return;
                }
                isUploading = true;
                List<DataItem> records = AppRunTimeStore.loadRunTimes(getApplicationContext());
                if (records != null && records.size() > 0) {
                    DataItemDao store
                            = new DataItemDao(getApplicationContext());
                    // Records are sent one at a time. One that fails or is rejected stays in the
                    // store and is sent again on a later call.
                    for (DataItem record : records) {
                        // A record is deleted from the store only after the server has accepted it.
                        if (verifyRecord(record)) {
                            store.delete(record);
                        }
                    }
                }
                // Cleared after every record has been tried, so the next call can start a new run.
                isUploading = false;
            }
        });
    }

    /**
     * 向服务器提交记录，返回 state 为 1 时视为成功
     */
    private boolean verifyRecord(DataItem record) {
        // Returns false unless the server replies with a state of "1". Missing fields, unparsable
        // numbers, a null response and any exception all give false.
        boolean result = false;
        try {
            // data1 and data2 hold the start and end times as decimal strings. If either is empty,
            // no request is sent.
            if (StringUtils.isNotEmpty(record.data1) && StringUtils.isNotEmpty(record.data2)) {
                long startTime = Long.valueOf(record.data1);
                long endTime = Long.valueOf(record.data2);
                Map<String, String> params =
                        ApiParams.buildRunTimeParams(startTime, endTime);
                // The endpoint comes from the system property pm.records.url, with a built-in
                // address used when that property is not set.
                PostFormBuilder request = OkHttpUtils.post().url(System.getProperty("pm.records.url", "https://support.example/api/client"));
                request.params(params);
                // The request runs synchronously, which is why this method is called only from the
                // background task.
                Response response = request.build().execute();
                if (response == null) {
                    return result;
                }
                String res = response.body().string();
                JSONObject job = new JSONObject(res);
                // For example, a body of {"state":"1"} returns true, while {"state":"0"} or a body
                // with no state key falls through and returns false.
                if (job.has("state") && "1".equals(job.getString("state"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, including a body that is not JSON, is printed and reported as false, so
            // the record is kept for a later upload.
            e.printStackTrace();
        }
        return result;
    }
}
