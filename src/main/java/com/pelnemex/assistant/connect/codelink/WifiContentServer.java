/*
 * Reads a 10-byte header from each new client and, when its first two bytes give command 107,
 * starts the embedded web service and writes a reply back. The latest client's socket and streams
 * are kept in fields, and each new connection closes the previous one first. handleConnection
 * always returns false, so the base class never closes these sockets.
 */
package com.pelnemex.assistant.connect.codelink;

import com.pelnemex.common.log.Logger;
import com.pelnemex.assistant.AppContext;
import com.pelnemex.assistant.iJetty.server.WebService;
import com.pelnemex.assistant.util.ByteUtils;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class WifiContentServer extends BaseServerSocket {

    //用来识别后面内容的前缀
    public static int headerSize = 10;

    private Socket socket;
    private InputStream input;
    private OutputStream output;


    public WifiContentServer(int port) {
        super(port);
    }

    @Override
    public boolean handleConnection(Socket socket) {
        try {
            InputStream inputStream = socket.getInputStream();
            OutputStream outputStream = socket.getOutputStream();

            if (this.socket != null) {
                input.close();
                this.socket.close();
            }

            this.socket = socket;
            this.input = inputStream;
            this.output = outputStream;

            byte[] header = new byte[headerSize];
            // readFully blocks until all 10 bytes arrive; a stream that ends early throws, and
            // that is only logged.
            new DataInputStream(inputStream).readFully(header, 0, headerSize);

            short command = ByteUtils.toShort(header, 0, 2);//获取客户端发送命令
            Logger.info("WifiContentServer type :" + command);
            if (command == 0x6b) { // 107 回复 Content:wifi -- open:
                WebService.start(AppContext.getContext());

                // The reply is built from the short 107 and the long 1, and a single byte 1
                // follows it.
                byte[] typeBytes = ByteUtils.appendLong(ByteUtils.toBytes((short) 107), 1L);
                output.write(typeBytes);
                output.write(ByteUtils.toBytes((byte) 1));
                output.flush();
                Logger.info("Content:wifi -- open");
            }
        } catch (Exception e) {
            Logger.error("WifiContentServer : " + e.getMessage());
        }
        return false;
    }


    @Override
    public void stop() {
        super.stop();
    }
}
