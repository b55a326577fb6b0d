/*
 * Checks the connect code that NetworkUtils builds from an address and port. It also checks
 * isPortInUse against a port that is held and one that was just released.
 */
package com.pelnemex.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.ServerSocket;

public class NetworkUtilsTest {

    @Test
    public void theConnectCodeIsTheAddressInHexShortenedFor192168AndPortOnlyWhenNotDefault() {
        // Each octet becomes two hex digits: 192 → C0, 168 → A8, 1 → 01, 5 → 05. getConnectCode
        // then drops the C0A8 prefix for 192.168 addresses.
        assertEquals("C0A80105", NetworkUtils.encodeIp("192.168.1.5"));
        assertEquals("0AFF0001", NetworkUtils.encodeIp("10.255.0.1"));
        assertEquals("", NetworkUtils.encodeIp("0.0.0.0")); // MainActivity then shows "- - - -"
        assertEquals("0105", NetworkUtils.getConnectCode("192.168.1.5", 2333, 2333));
        // A port other than the default, the third argument, is appended in hex: 2334 is 0x91E.
        assertEquals("0105" + "91E", NetworkUtils.getConnectCode("192.168.1.5", 2334, 2333));
        assertEquals("0AFF0001", NetworkUtils.getConnectCode("10.255.0.1", 2333, 2333));
        assertEquals("", NetworkUtils.getConnectCode("0.0.0.0", 2333, 2333));
    }

    @Test
    public void aPortHeldBySomeoneIsInUse() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            assertTrue(NetworkUtils.isPortInUse(socket.getLocalPort()));
        }
        int free;
        // Port 0 lets the system pick a free port, and closing the socket releases it, so the same
        // number must then test as free.
        try (ServerSocket socket = new ServerSocket(0)) {
            free = socket.getLocalPort();
        }
        assertFalse(NetworkUtils.isPortInUse(free));
    }
}
