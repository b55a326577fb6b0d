package com.pelnemex.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Locale;

/**
 * Network state, this phone's IPv4 address and the connect code shown to the user.
 */
public class NetworkUtils {
    private static final String NO_IP = "0.0.0.0";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The Wi-Fi IPv4 address, else the first other non-loopback IPv4 address, else "0.0.0.0". */
    public static String getIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wm == null ? 0 : wm.getConnectionInfo() == null ? 0 : wm.getConnectionInfo().getIpAddress();
        if (ip != 0) {
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface: no address
        }
        return NO_IP;
    }

    public static String getLocalIp(Context context) {
        return getIpAddress(context);
    }

    /**
     * Each octet of an IPv4 address as two upper-case hex digits: "192.168.1.5" gives "C0A80105".
     * Empty without an address, so the caller shows its placeholder.
     */
    public static String encodeIp(String ip) {
        if (ip == null || NO_IP.equals(ip)) {
            return "";
        }
        String[] parts = ip.split("\\.");
        if (parts.length != 4) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(String.format(Locale.US, "%02X", Integer.parseInt(part) & 0xff));
        }
        return sb.toString();
    }

    /**
     * The code that a computer types to reach this phone: the encoded address ("192.168" dropped),
     * followed by the port in hex when it is not the default port. Empty without an address.
     */
    public static String getConnectCode(String ip, int port, int defaultPort) {
        if (ip == null || ip.isEmpty() || NO_IP.equals(ip)) {
            return "";
        }
        String code = encodeIp(ip);
        if (ip.startsWith("192.168") && code.length() > 4) {
            code = code.substring(4);
        }
        if (port != defaultPort) {
            code = code + Integer.toHexString(port).toUpperCase(Locale.US);
        }
        return code;
    }

    public static boolean isPortInUse(int port) {
        try {
            new ServerSocket(port).close();
            return false;
        } catch (IOException e) {
            return true;
        }
    }
}
