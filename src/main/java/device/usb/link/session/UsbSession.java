package device.usb.link.session;

import com.pelnemex.assistant.event.EventDispatcher;

/**
 * The PC connection made over the USB cable: the PC is connected and its "ConnectMode" (command
 * 19) is USB_MODE.
 */
public class UsbSession {
    public static final int USB_MODE = 0;

    private static final UsbSession INSTANCE = new UsbSession();

    public static UsbSession getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return EventDispatcher.getInstance().isConnected() && EventDispatcher.getInstance().getConnectMode() == USB_MODE;
    }
}
