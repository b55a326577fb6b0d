package com.pelnemex.airmore.data;

/**
 * The serial number of the web client whose QR code this phone scanned (QrScanHandler).
 */
public class DeviceInfo {

    private static class InstanceHolder {
        public static final DeviceInfo INSTANCE = new DeviceInfo();
    }

    public static DeviceInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private String sn;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
