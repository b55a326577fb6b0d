package device.usb.link;

import com.pelnemex.assistant.AppContext;

/**
 * Ends the PC link: the connection state is reset and the phone shows its connect screen again.
 */
public class LinkManager {
    private static final LinkManager INSTANCE = new LinkManager();

    public static LinkManager getInstance() {
        return INSTANCE;
    }

    public void stop() {
        AppContext.getInstance().disconnect();
    }
}
