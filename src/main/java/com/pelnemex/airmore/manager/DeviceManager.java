package com.pelnemex.airmore.manager;

import android.text.TextUtils;

import com.pelnemex.airmore.data.DeviceInfo;

/**
 * A web client is trusted when it sends the serial number of the QR code that the phone scanned.
 */
public class DeviceManager {

    private static class InstanceHolder {
        public static final DeviceManager INSTANCE = new DeviceManager();
    }

    public static DeviceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isTrustedDevice(String id) {
        return !TextUtils.isEmpty(id) && id.equals(DeviceInfo.getInstance().getSn());
    }
}
